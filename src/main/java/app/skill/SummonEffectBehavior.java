package app.skill;

import app.battle4.BattleWaveController;
import app.battle4.StageScheduler;
import app.core.Components;
import app.game2.EntityFactory;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.geom.SpriteState;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Plays the summon visual effect.
 *
 * <p>Spawns a summon sprite at ({@link #spawnX}, {@link #spawnY}) and runs a three-stage
 * animation: fade-in (stage 0), a 2 second spinning phase with growing rotation speed
 * (stage 1), and a fade-out (stage 2). At the end of stage 1, if the hero is active, it
 * either extends the {@link StageScheduler} timer or fast-forwards the
 * {@link BattleWaveController}. The owner is removed after the fade-out.</p>
 */
public class SummonEffectBehavior extends BaseTask {

    /** Unique task type identifier. */
    public static final int typeId50 = IdGenerator.nextId();

    // ---- Configuration fields ----

    /** Spawn X coordinate. */
    public float spawnX;

    /** Spawn Y coordinate. */
    public float spawnY;

    // ---- Transient runtime state ----

    /** Current animation stage: 0=fade-in, 1=spin, 2=fade-out. */
    int stage;

    /** Elapsed time within the current stage, in seconds. */
    float timer;

    /** Current rotation speed in degrees per second; starts at 0 and grows during stage 1. */
    float spin;

    /** Reference to the created effect entity, or {@code null} if not yet spawned or already released. */
    Entity effectEntity;

    /** Constructs a SummonEffectBehavior with its registered type ID assigned. */
    public SummonEffectBehavior() {
        this.typeId = typeId50;
    }

    /**
     * Removes the current effect entity from the world and nulls out the reference.
     * Safe to call if no effect entity exists.
     */
    private void releaseEffect() {
        if (effectEntity != null) {
            effectEntity.destroy();
            effectEntity = null;
        }
    }

    /**
     * On start: reset timer and spin, release any existing effect, create a new
     * effect entity at the spawn position, set alpha to 0, reset stage to 0,
     * and play the twine space sound.
     */
    @Override
    protected void onStart(World world, Context2 ctx, Entity owner, float deltaTime) {
        timer = 0f;
        spin = 0f;
        // Any effect from an earlier start is removed first so only one summon sprite exists per
        // task.
        releaseEffect();
        effectEntity = EntityFactory.createBasicEntity(world, spawnX, spawnY, "sprite_summon", 227, 223, 34);
        Components.sprites.get(effectEntity).tintA = 0f;
        stage = 0;

        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_twine_space.mp3");
    }

    /**
     * Per-frame update with three stages:
     * <ul>
     *   <li>Stage 0 (fade-in): alpha 0-1 over 0.4s, then stage 1.</li>
     *   <li>Stage 1 (spin): rotation speed grows by 720 per second; after 2s, boosts the
     *       stage scheduler or the wave controller and moves to stage 2.</li>
     *   <li>Stage 2 (fade-out): alpha 1-0 over 0.4s, then removes the owner.</li>
     * </ul>
     * Rotation advances every frame by the current spin speed.
     */
    @Override
    public void onUpdate(World world, Context2 ctx, Entity owner, float deltaTime) {
        timer += deltaTime;
        SpriteState spriteState = Components.sprites.get(effectEntity);
        // Rotation uses the spin from the previous frame before this frame's increase.
        spriteState.rotation += spin * deltaTime;

        switch (stage) {
            case 0:
                float t = timer / 0.4f;
                if (t < 1f) {
                    spriteState.tintA = t;
                } else {
                    timer = 0f;
                    spriteState.tintA = 1f;
                    stage = 1;
                }
                break;
            case 1:
                // Spin grows linearly, reaching about 1440 degrees per second after the 2 second
                // spin stage.
                spin += deltaTime * 720f;
                if (timer >= 2f) {
                    timer = 0f;
                    stage = 2;

                    BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
                    // The boost happens once, at the end of the spin stage, and only if the hero
                    // is active.
                    if (hero.alive) {
                        // A combo step of 100 extends the scheduler timer; any other step
                        // fast-forwards the waves instead.
                        if (hero.chapter.chapterId == 100) {
                            world.getSystem(StageScheduler.class).advanceClock();
                        } else {
                            BattleWaveController wave = world.getSystem(BattleWaveController.class);
                            wave.fastForward();
                        }
                    }
                }
                break;
            case 2:
                t = timer / 0.4f;
                if (t < 1f) {
                    spriteState.tintA = 1f - t;
                } else {
                    spriteState.tintA = 0f;
                    // Removing the owner ends the task; the effect entity is removed on reset.
                    owner.destroy();
                }
                break;
        }
    }

    /** On reset: delegates to super, then calls {@link #releaseEffect()}. */
    @Override
    public void reset() {
        super.reset();

        releaseEffect();
    }
}
