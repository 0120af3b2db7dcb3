/*
 * On start, places a fully transparent punch_shield sprite on the owner, plays a sound and posts
 * 1021 with 0.3 to the EventBus. Each update keeps the shield on the owner's position and steps a
 * phase machine: fade in over 0.05 s, wait 0.15 s and then hit enemies in the groupIndex target
 * list within hitRange on x, fade out over 0.15 s, then call advance. If the shield disappears
 * early the task advances straight away. The shield is held in shieldEntity and destroyed on
 * restart and reset.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.SoundManager;
import app.geom.Range;
import app.geom.SpriteState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.core.EventBus;
import app.core.ServiceLocator;
import systems.Context2;
import systems.EventSystem;

public class PunchShieldSkill extends BaseTask {
    private Entity shieldEntity;
    private Range ownerTransform;
    private float duration;
    private float elapsed;
    /**
     * Runs 1, 3, 2; each change resets elapsed and sets duration so f starts again from 0.
     */
    private int phase;
    /**
     * Sent in the value slot of each hit's message event, where other skills pass damage.
     */
    public long startTime;
    public float knockback;
    public int groupIndex;
    public float hitRange;
    public static final int skillId = IdGenerator.nextId();

    private void releaseShield() {
        if (this.shieldEntity != null) {
            this.shieldEntity.destroy();
            this.shieldEntity = null;
        }
    }

    public PunchShieldSkill() {
        this.typeId = PunchShieldSkill.skillId;
    }

    @Override
    protected void onStart(final World world, final Context2 context, final Entity owner, final float delta) {
        this.releaseShield();
        this.elapsed = 0.0f;
        this.duration = 0.05f;
        this.phase = 1;
        // Cached once; onUpdate reads this same Range each frame to keep the shield on the owner.
        this.ownerTransform = Components.positions.get(owner);
        this.shieldEntity = EntityFactory.createBasicEntity(world, this.ownerTransform.min, this.ownerTransform.max, "punch_shield", 200, 166, 34);
        Components.sprites.get(this.shieldEntity).tintA = 0.0f;
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_two_punch_shield.mp3");
        ServiceLocator.get().getInstance(EventBus.class).post(1021, 0.3f);
    }

    @Override
    public void onUpdate(final World world, final Context2 context, final Entity owner, final float delta) {
        this.elapsed += delta;
        // A null shield or id -1 skips every phase and advances at once.
        if (this.shieldEntity == null || this.shieldEntity.id == -1) {
            this.advance(world, context, owner, delta);
            return;
        }
        final Range shieldTransform = Components.positions.get(this.shieldEntity);
        final SpriteState spriteState = Components.sprites.get(this.shieldEntity);
        final float f = this.elapsed / this.duration;
        shieldTransform.min = this.ownerTransform.min;
        shieldTransform.max = this.ownerTransform.max;
        final int phase = this.phase;
        // 1: fade in, 3: strike, 2: fade out
        switch (phase) {
            case 1: {
                // On the frame f reaches 1 only the phase switches and alpha stays as last set;
                // otherwise pow2Out gives 1-(1-f)², so f 0.5 gives alpha 0.75.
                final boolean v = f < 1.0f;
                if (!v) {
                    this.elapsed = 0.0f;
                    this.phase = 3;
                    this.duration = 0.15f;
                    break;
                }
                spriteState.tintA = Interpolation.pow2Out.apply(f);
                break;
            }
            case 2: {
                final boolean v = f < 1.0f;
                if (v) {
                    // Mirrors the fade-in: f 0.5 gives pow2Out(0.5) = 0.75, approaching 0 as f
                    // nears 1.
                    spriteState.tintA = Interpolation.pow2Out.apply(1.0f - f);
                    break;
                }
                this.advance(world, context, owner, delta);
                break;
            }
            case 3: {
                final boolean v = f >= 1.0f;
                if (!v) {
                    break;
                }
                // The phase moves to fade-out before the hits, so a null target list still leads
                // on to fade-out.
                this.phase = 2;
                this.elapsed = 0.0f;
                this.duration = 0.15f;
                final SortableList<Entity> targets = GameUtils.getTargetListByType(this.groupIndex);
                if (targets != null) {
                    final EventSystem eventSystem = world.getSystem(EventSystem.class);
                    for (int count = targets.size(), i = 0; i < count; ++i) {
                        final Entity enemy = targets.get(i);
                        final Range enemyTf = Components.positions.get(enemy);
                        // Only x distance counts: with hitRange 50 and the shield at x 100, an
                        // enemy at x 140 is hit at any height.
                        if (Math.abs(enemyTf.min - shieldTransform.min) < this.hitRange) {
                            final MessageEvent event = MessageEvent.create(4);
                            event.set(owner, enemy, this.startTime, 1);
                            eventSystem.queueEvent(event);
                            GameUtils.applyKnockback(world, enemy, this.knockback, 0.1f);
                        }
                    }
                    break;
                }
                break;
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.releaseShield();
    }
}
