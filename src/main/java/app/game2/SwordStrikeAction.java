/*
 * A timed task that dashes an entity in a straight line to a target point, hits nearby aliens on
 * arrival, then fades the entity out and destroys it. The caller sets startX/Y, targetX/Y,
 * duration, radius and startTime before the task starts. onStart plays the jump animation at 0.6
 * alpha and the strike sound. onUpdate runs two phases on one elapsed clock: the eased move, then
 * a fixed 0.5 s fade.
 */
package app.game2;

import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.geom.Range;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import ecs.Entity;
import ecs.World;
import app.core.ServiceLocator;
import systems.Context2;
import systems.EventSystem;
import app.core.Components;

public class SwordStrikeAction extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    public SwordStrikeAction() {
        this.typeId = TYPE_ID;
    }

    public float startX;
    public float startY;
    public float targetX;
    public float targetY;
    public float duration;
    public float radius;
    public long startTime;
    /**
     * The entity's position component, where min holds x and max holds y.
     */
    private Range points;
    private int phase;
    private float elapsed;

    @Override
    protected void onStart(final World engine, final Context2 ctx, final Entity entity, final float delta) {
        final ActorView state = GameWorld.bulletPool.get(entity);
        state.playAnimationScaled(0, "attack_jump2", false, 1.0f);
        state.model.getColor().a = 0.6f;
        this.elapsed = 0.0f;
        this.points = Components.positions.get(entity);
        this.points.min = this.startX;
        this.points.max = this.startY;
        this.phase = 1;
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_swordman_strike.mp3");
    }

    @Override
    public void onUpdate(final World engine, final Context2 ctx, final Entity entity, final float delta) {
        this.elapsed += delta;
        float progress = this.elapsed / this.duration;
        switch (this.phase) {
            case 1: {
                if (progress < 1.0f) {
                    // pow2In squares progress, so the dash starts slow and speeds up: with
                    // duration 0.4 s and elapsed 0.2 s, progress 0.5 becomes 0.25 of the way.
                    progress = Interpolation.pow2In.apply(progress);
                    this.points.min = this.startX + (this.targetX - this.startX) * progress;
                    this.points.max = this.startY + (this.targetY - this.startY) * progress;
                    break;
                }
                // Snaps exactly onto the target, because the last frame can push progress past 1.
                this.points.min = this.targetX;
                this.points.max = this.targetY;
                this.elapsed = 0.0f;
                this.duration = 0.5f;
                this.phase = 2;
                final SortableList<Entity> aliens = GameWorld.alienGroup;
                final EventSystem eventSys = engine.getSystem(EventSystem.class);
                // Comparing squared distances avoids a square root: radius 50 gives a threshold of
                // 2500, and an alien exactly on the radius is not hit.
                final float r2 = this.radius * this.radius;
                final int maxp = aliens.size();
                for (int i = 0; i < maxp; ++i) {
                    final Entity entity2 = aliens.get(i);
                    final Range pt = Components.positions.get(entity2);
                    if (Vector2.dst2(pt.min, pt.max, this.targetX, this.targetY) < r2) {
                        final MessageEvent message = MessageEvent.create(4);
                        // Each hit is queued on the EventSystem and not applied here; it carries
                        // this entity, the alien and startTime.
                        message.set(entity, entity2, this.startTime, 1);
                        eventSys.queueEvent(message);
                    }
                }
                // The effect sprite is shifted 49 to the left when the dash went left, and 98 to
                // the right otherwise, including a purely vertical dash.
                final float cx = this.targetX + ((this.targetX < this.startX) ? -49 : 98);
                EntityFactory.createTweenSprite(engine, cx, this.targetY - 20.0f, "fx_black_blue", 309, 168, 34, 0.1f, 0.25f, null);
                break;
            }
            case 2: {
                if (progress >= 1.0f) {
                    entity.destroy();
                    break;
                }
                // Alpha falls linearly from the 0.6 set in onStart: 0.25 s into the 0.5 s fade
                // gives 0.3.
                GameWorld.bulletPool.get(entity).model.getColor().a = (1.0f - progress) * 0.6f;
                break;
            }
        }
    }
}
