/*
 * Plays a rescue somersault on the owner. onStart holds its movement for 5 s, shows the somersault
 * reflex effect, pauses the owner's SwordmanBehavior if it has one and plays a sound. Phase 1
 * lifts y to 1000 over 0.4 s, then moves x to GameData.panelHeight, picks the road sprite's line
 * (or 2), sets the landing y from that line and starts the downthrust animation. Phase 3 drops
 * onto the landing y over 0.3 s; on landing it hits aliens within hitRadius, spawns an explosion,
 * posts 1021 with 0.5, stores the line in tickCount, releases the hold, resumes and stops the
 * SwordmanBehavior and calls advance.
 */
package app.skill;

import com.esotericsoftware.spine.AnimationState;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.geom.Range;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.core.EventBus;
import app.core.ServiceLocator;
import systems.Context2;
import systems.EventSystem;

public class SomersaultSkill extends BaseTask {
    public float knockback;
    public long damageValue;
    public float hitRadius;
    /**
     * Cached in onStart and read and written by every phase.
     */
    Range transform;
    private float elapsed;
    private float phaseDuration;
    private int phase;
    private float startY;
    private float targetY;
    /**
     * The lane line chosen before the drop; copied into the owner's tickCount on landing.
     */
    private int layer;
    public static final int skillId = IdGenerator.nextId();

    public SomersaultSkill() {
        this.typeId = SomersaultSkill.skillId;
    }

    @Override
    protected void onStart(final World world, final Context2 context, final Entity owner, final float delta) {
        final ActorState hitState = GameWorld.hitPool.get(owner);
        hitState.setMoveDelay(5.0f);
        GameUtils.showReflexEffect(owner, "somersault", true, false, 1.5f);
        this.transform = Components.positions.get(owner);
        this.phase = 1;
        this.startY = this.transform.max;
        this.phaseDuration = 0.4f;
        this.elapsed = 0.0f;
        // getTargetBar can yield null here; the pause is then skipped.
        final SwordmanBehavior sb = (SwordmanBehavior)GameUtils.getTargetBar(owner, SwordmanBehavior.ID);
        if (sb != null) {
            sb.setPaused(true);
        }
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_swordman_rescue.mp3");
    }

    @Override
    public void onUpdate(final World world, final Context2 context, final Entity owner, final float delta) {
        this.elapsed += delta;
        switch (this.phase) {
            case 1: {
                final float u = this.elapsed / this.phaseDuration;
                if (u < 1.0f) {
                    final float f = Interpolation.pow2In.apply(u);
                    // pow2In starts slow: from startY 200, u 0.5 gives 0.25 and y = 200 + 800·0.25
                    // = 400.
                    this.transform.max = this.startY + (1000.0f - this.startY) * f;
                    break;
                }
                this.phase = 3;
                this.elapsed = 0.0f;
                this.phaseDuration = 0.3f;
                final ActorView animation = GameWorld.bulletPool.get(owner);
                animation.playAnimation(1, "downthrust", true);
                final AnimationState.TrackEntry te = animation.getTrack(1);
                if (te != null) {
                    // With phaseDuration 0.3 the track's time scale becomes 0.4.
                    te.setTimeScale(this.phaseDuration + 0.1f);
                }
                final Entity roadSprite = GameGlobals.roadSprite;
                if (roadSprite != null && roadSprite.id != -1) {
                    this.layer = GameWorld.coinPool.get(roadSprite).line;
                }
                else {
                    this.layer = 2;
                }
                // fall from above onto the lane's line
                this.targetY = GameUtils.getLineOffset(this.layer) + animation.height / 2.0f;
                this.transform.min = GameData.panelHeight;
                // The drop starts at 1000, the height the lift ended at.
                this.startY = 1000.0f;
                break;
            }
            case 2: {
                // Waits phaseDuration, then sets up the same drop as the end of phase 1 but with a
                // 1.3 s fall and the time scale applied to track 0.
                if (this.elapsed >= this.phaseDuration) {
                    this.phase = 3;
                    this.elapsed = 0.0f;
                    this.phaseDuration = 1.3f;
                    final ActorView animation = GameWorld.bulletPool.get(owner);
                    animation.playAnimation(1, "downthrust", true);
                    final AnimationState.TrackEntry te = animation.getTrack(0);
                    if (te != null) {
                        te.setTimeScale(this.phaseDuration + 0.1f);
                    }
                    final Entity roadSprite2 = GameGlobals.roadSprite;
                    if (roadSprite2 != null && roadSprite2.id != -1) {
                        this.layer = GameWorld.coinPool.get(roadSprite2).line;
                    }
                    else {
                        this.layer = 2;
                    }
                    this.targetY = GameUtils.getLineOffset(this.layer) + animation.height / 2.0f;
                    this.transform.min = GameData.panelHeight;
                    this.startY = 1000.0f;
                    break;
                }
                break;
            }
            case 3: {
                final float u = this.elapsed / this.phaseDuration;
                if (u < 1.0f) {
                    final float f = Interpolation.pow2In.apply(u);
                    // Same pow2In easing downward: targetY 300 at u 0.5 gives 1000 - 700·0.25 =
                    // 825.
                    this.transform.max = this.startY + (this.targetY - this.startY) * f;
                    break;
                }
                // Snapped to the exact landing y before the hit test, so distances are measured
                // from there.
                this.transform.max = this.targetY;
                final ActorView animation = GameWorld.bulletPool.get(owner);
                animation.playAnimation(1, "idle", false);
                animation.getTrack(1).setMixDuration(0.1f);
                final SortableList<Entity> enemies = GameWorld.alienGroup;
                // Squared radius against squared distance; the test is strict, so an alien exactly
                // hitRadius away is missed.
                final float radiusSq = this.hitRadius * this.hitRadius;
                final float ownerX = this.transform.min;
                final float ownerY = this.transform.max;
                final EventSystem eventSystem = world.getSystem(EventSystem.class);
                for (int count = enemies.size(), j = 0; j < count; ++j) {
                    final Entity enemy = enemies.get(j);
                    final Range enemyTf = Components.positions.get(enemy);
                    final float d = Vector2.dst2(ownerX, ownerY, enemyTf.min, enemyTf.max);
                    if (d < radiusSq) {
                        final ActorView enemyAnim = GameWorld.bulletPool.get(enemy);
                        final MessageEvent event = MessageEvent.create(4);
                        event.set(owner, enemy, this.damageValue, 1);
                        eventSystem.queueEvent(event);
                        // Half the enemy's height is passed along with knockback to the hit
                        // effect.
                        GameUtils.applyHitEffect(world, enemy, this.knockback, 0.0f, enemyAnim.height / 2.0f);
                    }
                }
                // The explosion sprite goes 30 right of the owner and half its height below its y.
                EntityFactory.createTweenSprite(world, this.transform.min + 30.0f, this.transform.max - animation.height * 0.5f, "fx_explode2", 269, 240, 34, 0.1f, 0.2f, null);
                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_explosion.mp3");
                ServiceLocator.get().getInstance(EventBus.class).post(1021, 0.5f);
                final ActorState hitState = GameWorld.hitPool.get(owner);
                hitState.tickCount = this.layer;
                hitState.setMoveDelay(0.0f);
                // Looked up again here; the null check covers an owner without that bar.
                final SwordmanBehavior sb = (SwordmanBehavior)GameUtils.getTargetBar(owner, SwordmanBehavior.ID);
                if (sb != null) {
                    sb.setPaused(false);
                    sb.stopSkill();
                }
                this.advance(world, context, owner, delta);
                break;
            }
        }
    }
}
