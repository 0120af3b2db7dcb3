package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.MathHelper;
import app.core.CameraEffect;
import app.core.Components;
import app.core.ScreenSize;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.geom.Range;
import app.geom.StateStack;
import app.core.ServiceLocator;
import app.slot.ActorState;
import app.slot.ActorView;
import app.slot.CooldownComponent;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;

/**
 * Behavior that drives the player entity's combat state machine, animations and
 * movement during battle.
 *
 * <p>While idle, sitting or flying it re-rolls the idle/sit animation every 6 seconds,
 * periodically starts a fly attack against a target of the bubble group (with a
 * 5 second cooldown), and updates the tint of the road sprite every 3 seconds.</p>
 *
 * <p>The rush flow is:</p>
 * <ul>
 *   <li>Phase 0/2 (idle/sit) -> Phase 1 (fly) via {@link #startFly()}</li>
 *   <li>Phase 3 (rush toward target) via {@link #startRush(float, float)}</li>
 *   <li>Phase 3 (moving to target) -> Phase 4 (cut attack, sending hit events each frame)</li>
 *   <li>Phase 4 -> Phase 5 (returning to origin) via {@link #startReturn()}</li>
 *   <li>Phase 5 -> Phase 0 (idle) on return completion</li>
 * </ul>
 */
public class PlayerCombatBehavior extends BaseTask {

    /** Unique task type identifier. */
    public static final int typeId47 = IdGenerator.nextId();

    // --- Transient runtime fields ---

    /** View of the owning entity, cached on start. */
    ActorView animState;

    /** Reference to the entity that owns this behavior. */
    Entity owner2;

    /** Time in the current phase; in the idle phases it triggers the idle/sit re-roll every 6 seconds. */
    float attackTimer;
    /** Time since the last fly-attack check; checks run every 0.5 seconds. */
    float hitTimer;
    /** Timer for the road sprite tint update; runs at 3-second intervals. */
    float auraTimer;
    /** Remaining cooldown of the fly attack; a new one can only start once it is below zero. */
    float cooldown;
    /** Delay until the bullet of a started fly attack is spawned. */
    float dashTimer;

    /** Current behavior phase: 0=idle, 1=fly, 2=sit, 3=rush toward target, 4=cut attack, 5=return to origin. */
    int phase;
    /** Accumulated time, reset on start, {@link #startFly()} and {@link #startIdle()}. */
    float phaseTimer;
    /** Target X position for the rush phase. */
    float targetX;
    /** Target Y position for the rush phase. */
    float targetY;
    /** Origin X position saved at {@link #onStart}, used to return to the original spot after the rush. */
    float startX;
    /** Origin Y position saved at {@link #onStart}, used to return to the original spot after the rush. */
    float startY;
    /** Current wave index within the cut attack. */
    int rushWave;
    /** Extra hits per wave of the cut attack, spread evenly over 47 waves. */
    IntArray waveCounts;

    /** Constructs a PlayerCombatBehavior with its registered type ID assigned. */
    public PlayerCombatBehavior() {
        this.typeId = typeId47;
        this.waveCounts = new IntArray();
    }

    /**
     * Every 3 seconds, pushes a tint state onto {@link GameGlobals#roadSprite} that matches
     * the lane of the leftmost target, unless a {@link JumpLaunch} is active on it.
     * Does nothing while loading, or when neither replay mode nor the camera effect is active.
     */
    private void updateAura(World world, float deltaTime) {
        if (GameGlobals.isLoading) return;
        if (
            !ServiceLocator.get().getInstance(CameraEffect.class).isEnabled() &&
            !GameGlobals.isReplay
        ) return;

        auraTimer += deltaTime;
        // Subtracting 3 keeps the leftover time, so updates stay on a 3-second cadence even with
        // uneven frames.
        if (auraTimer > 3f) {
            auraTimer -= 3f;

            SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
            BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);

            int cPtState = 2;

            if (
                saveProfile.userData.hasNanSk(2) &&
                hero.comboReady && hero.comboWindow > 0 &&
                !saveProfile.userData.naLks.contains(2)
            ) {
                // A missing road sprite, or one with id -1, ends the update before any lookup on
                // it.
                if (GameGlobals.roadSprite == null || GameGlobals.roadSprite.id == -1) return;

                Entity enemyHead = GameUtils.findLeftmostTarget(GameWorld.alienGroup, GameGlobals.bulletSprite);
                CooldownComponent lastcPtState = GameWorld.coinPool.get(GameGlobals.roadSprite);

                if (enemyHead != null) {
                    ActorState cActor = GameWorld.hitPool.get(enemyHead);
                    // If the target's lane already equals the road's current state nothing
                    // changes.
                    if (cActor.tickCount == lastcPtState.line) return;

                    // A zero tickCount falls back to 2; flag 2 keeps the road's current state,
                    // which then suppresses the push below.
                    cPtState = cActor.tickCount != 0 ? (
                        cActor.hasFlag(2) ? lastcPtState.line : cActor.tickCount
                    ) : cPtState;

                    if (lastcPtState.line != cPtState) {
                        StateStack roadSpriteStates = Components.stateStacks.get(GameGlobals.roadSprite);
                        // A running JumpLaunch on the road sprite blocks the tint so the two
                        // states do not overlap.
                        if (!roadSpriteStates.hasState(JumpLaunch.typeId87)) {
                            roadSpriteStates.pushState(PooledObjects.createTintState(cPtState, 0.3f));
                        }
                    }
                }
            }
        }
    }

    /**
     * On start: reset timers and phase state, cache the player's {@link ActorView}
     * and position, and set the exclusive toggle of its model from the replay flag.
     */
    @Override
    protected void onStart(World world, Context2 ctx, Entity owner, float deltaTime) {
        owner2 = owner;
        attackTimer = 0;

        auraTimer = 0f;
        dashTimer = 0f;

        animState = GameWorld.bulletPool.get(owner);
        phase = 0;
        phaseTimer = 0;
        hitTimer = 0;

        Range range = Components.positions.get(owner);

        // The range holds the position: min is X and max is Y.
        startX = range.min;
        startY = range.max;

        GameUtils.setExclusiveToggle(animState.model, GameGlobals.isReplay);
    }

    /** Per-frame update of the current phase. */
    @Override
    public void onUpdate(World world, Context2 ctx, Entity owner, float deltaTime) {
        attackTimer += deltaTime;
        phaseTimer += deltaTime;
        hitTimer += deltaTime;

        switch (phase) {
            case 3: {
                // The rush lasts 0.5 seconds; pow2Out makes most of the distance covered early.
                float t = attackTimer / 0.5f;
                float eased = Interpolation.pow2Out.apply(t);

                Range range = Components.positions.get(owner);
                if (t >= 1f) {
                    range.min = targetX;
                    range.max = targetY;
                    phase = 4;
                    attackTimer = 0f;
                    animState.playAnimationScaled(0, "cut_attack", true, 5f);
                    // The 1.5 scale matches the end value of the rush scaling below (0.5 * 1 + 1),
                    // so there is no jump on arrival.
                    animState.model.getRootBone().setScale(1.5f);
                    rushWave = 0;
                    waveCounts.clear();

                    // spread the extra hits over 47 waves
                    int hits = Math.min(200, GameUtils.getCutAttackHits(
                        ServiceLocator.get().getInstance(SaveProfile.class).userData.swordPrestige.get()));
                    if (hits < 47) {
                        // With fewer than 47 hits, each wave carries one extra hit and the
                        // remaining waves carry none.
                        for (int i = 0; i < hits; i++) {
                            waveCounts.add(1);
                        }
                    } else {
                        // Example: 100 hits give perWave 2 and rest 6, so the first 6 waves get 3
                        // and the other 41 get 2, summing to 100.
                        int perWave = hits / 47;
                        int rest = hits % 47;
                        for (int i = 0; i < 47; i++) {
                            waveCounts.add(perWave);
                        }
                        for (int i = 0; i < rest; i++) {
                            waveCounts.set(i, waveCounts.get(i) + 1);
                        }
                    }
                } else {
                    range.min = startX + (targetX - startX) * eased;
                    range.max = startY + (targetY - startY) * eased;
                    animState.model.getRootBone().setScale(eased * 0.5f + 1f);
                }
                break;
            }

            // This phase has no exit of its own; it stays active until startReturn is called.
            case 4: {
                // Every frame adds one or two base hits, so the cut attack keeps sending hit
                // events after the 47 waves run out.
                int totalHits = MathHelper.chance(0.3f) ? 2 : 1;
                if (rushWave < waveCounts.size) {
                    totalHits += waveCounts.get(rushWave);
                }
                rushWave++;

                for (int i = 0; i < totalHits; i++) {
                    MessageEvent event = MessageEvent.create(52);
                    // Each hit lands at a random point within 20 units of the target on both axes.
                    event.time = (long) (targetX + MathHelper.randomInt(-20, 20));
                    event.extra1 = (int) (targetY + MathHelper.randomInt(-20, 20));
                    world.getSystem(EventSystem.class).queueEvent(event);
                }
                break;
            }

            case 5: {
                // The return takes 0.8 seconds, longer than the 0.5 second rush.
                float t = attackTimer / 0.8f;
                float eased = Interpolation.pow2Out.apply(t);

                Range range = Components.positions.get(owner);
                if (t >= 1f) {
                    range.min = startX;
                    range.max = startY;
                    phase = 0;
                    attackTimer = 0f;
                    animState.model.getRootBone().setRotation(0f);
                    animState.playAnimation(0, "idle", true);
                    // reset render state
                    animState.model.setFlipY(false);
                    animState.layer = ActorView.RenderLayer.DEFAULT;
                    animState.model.getRootBone().setScale(1f);

                    // notify that the rush has completed
                    GameController ctrl = ServiceLocator.get().getInstance(GameController.class);
                    // The same event type 61 sent by startRush marks the end of the rush here.
                    MessageEvent event = MessageEvent.create(61);
                    ctrl.addListener(event);
                } else {
                    range.min = targetX + (startX - targetX) * eased;
                    range.max = targetY + (startY - targetY) * eased;
                    // Scale shrinks from 1.5 back to 1 as eased goes from 0 to 1.
                    float scale = 1.5f - eased * 0.5f;
                    animState.model.getRootBone().setScale(scale);
                }
                break;
            }

            default: {
                // The bullet is spawned only on the frame the delay crosses zero, 0.6 seconds
                // after the fly attack started.
                if (dashTimer > 0) {
                    dashTimer -= deltaTime;
                    if (dashTimer <= 0) {
                        Range range = Components.positions.get(owner);
                        // The bullet spawns 60 units right and 50 units above the player's current
                        // position.
                        EntityFactory.createNanaBullet(world,
                            range.min + 60.0f,
                            range.max + 50.0f
                        );
                    }
                }

                // The fly phase keeps its animation; only idle and sit are re-rolled.
                if (attackTimer > 6f && phase != 1) {
                    attackTimer -= 6f;
                    updateIdleAnimation();
                }

                // The cooldown keeps falling while negative only through a new attack; it is set
                // to 5 seconds on each attack and counted down here.
                if (cooldown < 0) {
                    if (hitTimer > 0.5f) {
                        // Resetting to 0 rather than subtracting means checks run no more often
                        // than every 0.5 seconds, whatever the frame rate.
                        hitTimer = 0;

                        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);

                        if (saveProfile.userData.hasNanSk(1)) {
                            if (GameWorld.bubbleGroup.size() > 0) {
                                Entity e = GameUtils.findMaxYTarget(GameWorld.bubbleGroup);
                                Range range = Components.positions.get(e);
                                // Only targets whose first coordinate is within 720 units of the
                                // right screen edge qualify, and never while the hero is guarding.
                                if (
                                    range.min > ScreenSize.width - 720 &&
                                    !hero.guard
                                ) {
                                    CurvedFlightAction curvedTask = (CurvedFlightAction) GameUtils.getTargetBar(e, CurvedFlightAction.typeId37);
                                    // Without the curved flight task on the target no attack
                                    // starts and the cooldown stays negative, so the check repeats
                                    // after 0.5 seconds.
                                    if (curvedTask != null && (!curvedTask.target.ad || saveProfile.userData.disableAd)) {
                                        cooldown = 5f;
                                        dashTimer = 0.6f;
                                        GameUtils.showReflexEffect(owner, "fly_attack", false, false, 1.0f);

                                        ServiceLocator.get().getInstance(SoundManager.class).playSound("mizu02.mp3");
                                    }
                                }
                            }
                        }
                    }
                } else {
                    cooldown -= deltaTime;
                }

                // The aura is updated only in the idle, fly and sit phases.
                updateAura(world, deltaTime);
                break;
            }
        }
    }

    /**
     * Updates the idle animation state: randomly decides idle or sit via a coin flip.
     * Uses the alternative animation variant when in replay mode or the camera effect
     * is active, and switches {@link #phase} between idle and sit accordingly.
     */
    public void updateIdleAnimation() {
        boolean sitToggle = MathHelper.randomBoolean();
        CameraEffect camera = ServiceLocator.get().getInstance(CameraEffect.class);

        boolean replay = GameGlobals.isReplay || camera.isEnabled();
        if (sitToggle) {
            // The fly phase is left as is; only idle and sit swap with each other.
            if (phase == 0) {
                phase = 2;
            }
            // Replay mode and the camera effect use the variant animations with a trailing 1.
            animState.playAnimation(0, replay ? "sit1" : "sit", true);
        } else {
            if (phase == 2) {
                phase = 0;
            }
            animState.playAnimation(0, replay ? "idle1" : "idle", true);
        }
    }

    /**
     * Transitions the player into the fly state: sets phase to 1, resets the timers and
     * the pending bullet delay, and plays the "fly" animation.
     */
    public void startFly() {
        phase = 1;
        attackTimer = 0;
        phaseTimer = 0;
        dashTimer = 0;
        animState.playAnimation(0, "fly", true);
    }

    /** Transitions the player back to the idle state, resetting the timers and playing the idle animation. */
    public void startIdle() {
        phase = 0;
        attackTimer = 0;
        phaseTimer = 0;
        animState.playAnimation(0, "idle", true);
    }

    /**
     * Transitions the player into the rush state toward a target position.
     * Sets phase to 3, resets the attack timer, stores the target coordinates, plays the
     * "rush" animation at 3x speed, rotates toward the target, moves the render layer to
     * {@link ActorView.RenderLayer#DECORATOR}, and notifies the {@link GameController}.
     */
    public void startRush(float x, float y) {
        phase = 3;
        attackTimer = 0;

        targetX = x;
        targetY = y;
        animState.playAnimationScaled(0, "rush", false, 3f);

        // get angle to rotate sprite
        Vector2 direction = Pools.obtain(Vector2.class);
        // The angle is measured from the saved origin, not the current position, so it assumes the
        // rush starts at the origin.
        direction.set(x, y);
        direction.sub(startX, startY);
        float angle = direction.nor().angle();
        // The pooled vector is returned right after use; keeping a reference past this point would
        // share it with other users.
        Pools.free(direction);

        animState.model.getRootBone().setRotation(angle);
        animState.layer = ActorView.RenderLayer.DECORATOR;

        MessageEvent event = MessageEvent.create(61);
        ServiceLocator.get().getInstance(GameController.class).addListener(event);
    }

    /**
     * Transitions the player back from the rush position to the origin position.
     * Computes the return angle, sets phase to 5, plays "rush" again, resets the scale
     * and flips the model vertically.
     */
    public void startReturn() {
        // get angle to rotate sprite
        Vector2 direction = Pools.obtain(Vector2.class);
        direction.set(startX, startY);
        direction.sub(targetX, targetY);
        float backAngle = direction.nor().angle();
        Pools.free(direction);

        phase = 5;
        attackTimer = 0;
        animState.model.getRootBone().setRotation(backAngle);
        animState.playAnimation(0, "rush", false);
        animState.model.getRootBone().setScale(1.0f);
        // Flipping vertically keeps the sprite upright while it is rotated back toward the origin.
        animState.model.setFlipY(true);
    }

}
