/*
 * Moves the owner right at speed per second while its y waves 40 either side of a base value twice
 * a second. variant picks the alien, miss or clone global sprite as target; once the shot's
 * leading point passes the target's x, the owner is destroyed and message event 34 with attackInfo
 * is dispatched to that target. A shot past x 1400 is destroyed too.
 */
package app.skill;

import app.battle2.MessageEvent;
import app.data.LevelTable;
import app.game2.GameGlobals;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.MathUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;

public class SineShotSkill extends BaseTask {
    public LevelTable.LevelInfo attackInfo;
    public float speed;
    public int variant;
    public float delay;
    public float startOffset;
    private float elapsed;
    public static final int skillId = IdGenerator.nextId();

    public SineShotSkill() {
        this.typeId = SineShotSkill.skillId;
    }

    @Override
    protected void onStart(final World world, final Context2 context, final Entity owner, final float delta) {
        this.elapsed = 0.0f;
    }

    @Override
    public void onUpdate(final World world, final Context2 context, final Entity owner, final float delta) {
        this.elapsed += delta;
        final Range transform = Components.positions.get(owner);
        transform.min += delta * this.speed;
        // delay serves as the base y: y = delay + 40·sin(4π·elapsed), so elapsed 0.125 gives delay
        // + 40.
        transform.max = this.delay + MathUtils.sin(this.elapsed * 6.2831855f * 2.0f) * 40.0f;
        final float leadingX = transform.min + 29.0f;
        Entity target = null;
        // Any variant other than 1 to 3 leaves target null, so only the 1400 limit ends the shot.
        switch (this.variant) {
            case 1: {
                target = GameGlobals.alienSprite;
                break;
            }
            case 2: {
                target = GameGlobals.missSprite;
                break;
            }
            case 3: {
                target = GameGlobals.cloneSprite;
                break;
            }
        }
        if (target != null && leadingX > Components.positions.get(target).min) {
            owner.destroy();
            final MessageEvent event = MessageEvent.create(34);
            event.source = this.attackInfo;
            event.target = target;
            world.getSystem(EventSystem.class).dispatchEvent(event);
        }
        if (transform.min > 1400.0f) {
            owner.destroy();
        }
    }
}
