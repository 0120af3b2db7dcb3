/*
 * Raises an entity's position max from its value at start to 66 above the offset of line level,
 * using pow3Out easing over duration, and shows a jump effect at start. At the end it lands
 * exactly on the target, stores level in the ActorState's tickCount, and advances the task.
 */
package app.skill;

import app.battle.GameUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import app.geom.Range;
import systems.Context2;

public class JumpRise extends BaseTask
{
    public final static int typeId82 = IdGenerator.nextId();
    public int level;
    public float duration;
    private float timer;
    private float targetY;
    private float startY, lastY;

    public JumpRise()
    {
        this.typeId = typeId82;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime)
    {
        timer = 0;
        Range range = Components.positions.get(entity);
        startY = range.max;
        targetY = GameUtils.getLineOffset(level) + 66;
        GameUtils.showReflexEffect(entity, "jump", false, true, 1.5f);
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime)
    {
        timer += deltaTime;
        float ratio = timer / duration;
        float ratio2 = Interpolation.pow3Out.apply(ratio);

        Range range = Components.positions.get(entity);

        // pow3Out of a ratio above 1 exceeds 1, so the else branch writes targetY directly rather
        // than an overshooting eased value.
        if (ratio < 1)
        {
            lastY = startY + (targetY - startY) * ratio2;
            range.max = lastY;
        }
        else
        {
            lastY = targetY;
            range.max = lastY;
            GameWorld.hitPool.get(entity).tickCount = level;
            advance(world, context, entity, deltaTime);
        }
    }
}
