/*
 * Raises an entity's position max from its value at start to 66 above the offset of line level,
 * using pow3Out easing over duration, and shows a jump effect. The entity's CooldownComponent is
 * active during the flight. On arrival, its line is set to level, it is deactivated, and the task
 * advances. setLevel can change the destination mid-flight.
 */
package app.skill;

import app.battle.GameUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.geom.Range;
import app.slot.CooldownComponent;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import systems.Context2;

public class JumpLaunch extends BaseTask
{
    public final static int typeId87 = IdGenerator.nextId();
    public int level;
    public float duration;
    private float timer;
    private float targetY;
    private float startY, lastY;

    public JumpLaunch()
    {
        this.typeId = typeId87;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime)
    {
        timer = 0;
        Range range = Components.positions.get(entity);
        startY = range.max;
        targetY = GameUtils.getLineOffset(level) + 66;
        GameUtils.showReflexEffect(entity, "jump", false, true, 1.5f);

        CooldownComponent coin = GameWorld.coinPool.get(entity);
        coin.active = true;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime)
    {
        timer += deltaTime;
        float ratio = timer / duration;
        float ratio2 = Interpolation.pow3Out.apply(ratio);

        Range range = Components.positions.get(entity);

        // For example, ratio 0.5 gives pow3Out 0.875, so the entity is 87.5% of the way to
        // targetY.
        if (ratio < 1)
        {
            lastY = startY + (targetY - startY) * ratio2;
            range.max = lastY;
        }
        else
        {
            lastY = targetY;
            range.max = lastY;
            CooldownComponent coin = GameWorld.coinPool.get(entity);
            coin.line = level;
            coin.active = false;
            advance(world, context, entity, deltaTime);
        }
    }

    public void setLevel(int level)
    {
        // Calling with the same level does nothing, so repeated calls do not cut the jump short.
        if (this.level == level)
        {
            return;
        }

        // Setting timer to duration makes the next update's ratio at least 1, so the entity snaps
        // to the new line instead of easing there.
        this.timer = this.duration;
        this.level = level;
        this.targetY = GameUtils.getLineOffset(level) + 66;
    }
}
