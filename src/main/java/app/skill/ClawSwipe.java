/*
 * Runs a timed claw combo as a small state machine advanced by timer. onStart plays the skill
 * effect, sets actor flag 1 and sizes the hit box. Each update keeps the actor paused; after waits
 * of 0.4, 0.6 and 0.6 seconds it calls swipeClaws for two normal swipes and one wider rage swipe,
 * each spawning claw sprites over the box and damaging every target inside it. After a final 0.4
 * second wait the flag is cleared, the actor unpaused and the task advances. targets, lengthScale
 * and damage must be set by the creator.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.geom.AnimationState;
import app.geom.Range;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.game2.SoundManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import systems.Context2;
import systems.EventSystem;

public class ClawSwipe extends BaseTask {
    public final static int typeId31 = IdGenerator.nextId();

    /**
     * Read on every swipe; each target inside the hit box is damaged.
     */
    public SortableList<Entity> targets;

    /**
     * Multiplies the box width: 400 per unit for normal swipes and 600 for the rage swipe.
     */
    public float lengthScale;
    public long damage;

    /**
     * Step of the combo: 1 and 2 wait for the normal swipes, 3 for the rage swipe, 5 for the final
     * wait before advancing.
     */
    private int state;
    private float timer;
    /**
     * One rectangle reused by all swipes and resized right before each one.
     */
    private Rectangle hitArea = new Rectangle();

    public ClawSwipe () {
        typeId = typeId31;
    }

    /**
     * Every call in this class passes false for player, so flipX stays false.
     */
    private void swipeClaws (World world, Entity e, boolean player, float length, boolean rage) {
        // Columns are one per 90 units of width, rounded down: width 400 gives 4 columns and width
        // 600 gives 6, times 5 rows, so 20 or 30 sprites; under 90 spawns none, yet damage still
        // applies.
        int count = (int) (length / 90);

        for (int idx = 0; idx < count; idx++) {
            for (int rowIdx = 0; rowIdx < 5; rowIdx++) {
                Entity effect = EntityFactory.createTweenSprite(
                        world,
                        hitArea.x + (idx * 90) + 20, hitArea.y + (rowIdx * 90),
                        rage ? "claw_yellow" : "claw_blue", 180, 180, 34, 0.1f, 0.2f, null);

                AnimationState state = world.createComponent(AnimationState.class);
                // A random start time keeps the claw sprites from animating in step.
                state.stateTime = MathUtils.random();
                effect.add(state);

                Components.sprites.get(effect).flipX = player;

                GameWorld.groups.add(effect, "gp_spell");
            }
        }

        EventSystem eventSystem = world.getSystem(EventSystem.class);

        // The attacker's tickCount is passed to grantCurrency for every hit.
        int tickCount = GameWorld.hitPool.get(e).tickCount;
        // The rage swipe doubles damage, e.g. 150 becomes 300.
        long tmpDamage = rage ? damage * 2 : damage;

        for (int idx = 0, n = targets.size(); idx < n; idx++) {
            Entity target = targets.get(idx);
            Range targetPosition = Components.positions.get(target);

            if (hitArea.contains(targetPosition.min, targetPosition.max)) {
                MessageEvent msg = MessageEvent.create(4);
                // The damage message carries a null source, unlike the other skills, which pass
                // their entity.
                msg.set(null, target, tmpDamage, 2);
                eventSystem.queueEvent(msg);

                GameUtils.grantCurrency(tickCount, tmpDamage);

                if (rage) {
                    // Only the rage swipe adds the hit effect at half the target's height and a
                    // 400-force knockback.
                    GameUtils.applyHitEffect(world, target, 1.5f, 0, GameWorld.bulletPool.get(target).height / 2.0f);
                    GameUtils.applyKnockback(world, target, 400, 0.3f);
                }
            }
        }
    }

    @Override
    protected void onStart (World world, Context2 context, Entity e, float delta) {
        // 显示效果
        ActorState state = GameWorld.hitPool.get(e);

        // The skill3 effect plays when the actor is in state 13, otherwise skill.
        GameUtils.showReflexEffect(e, state.isState(13) ? "skill3" : "skill", false, false, 1.0f);

        timer = 0;
        this.state = 1;

        // Flag 1 stays set until step 5 removes it.
        state.addFlag(1);

        Range position = Components.positions.get(e);
        hitArea.setSize(lengthScale * 400, 400);
        // Centring at x plus half the width puts the box's left edge on the actor, e.g. actor x
        // 200 and width 400 span 200 to 600, centred 80 above the actor's y.
        hitArea.setCenter(position.min + hitArea.width / 2, position.max + 80);
    }

    @Override
    public void onUpdate (World world, Context2 context, Entity e, float delta) {
        timer += delta;

        ActorState state1 = GameWorld.hitPool.get(e);
        // Set on every update so the actor stays paused until step 5 clears it.
        state1.paused = true;

        switch (state) {
            case 1:
                if (timer > 0.4f) {
                    // The timer resets at each step, so swipes land about 0.4, 1.0 and 1.6 seconds
                    // in and the combo ends after about 2.0 seconds.
                    timer = 0;

                    Range position = Components.positions.get(e);
                    hitArea.setSize(lengthScale * 400, 500);
                    hitArea.setCenter(position.min + hitArea.width / 2, position.max + 80);

                    swipeClaws(world, e, false, hitArea.width, false);

                    state = 2;

                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_claw.mp3");
                }
                break;
            case 2:
                if (timer > 0.6f) {
                    timer = 0;

                    Range position = Components.positions.get(e);
                    hitArea.setSize(lengthScale * 400, 500);
                    hitArea.setCenter(position.min + hitArea.width / 2, position.max + 80);

                    swipeClaws(world, e, false, hitArea.width, false);

                    state = 3;

                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_claw.mp3");
                }
                break;
            case 3:
                if (timer > 0.6f) {
                    timer = 0;

                    Range position = Components.positions.get(e);
                    // The rage swipe is 1.5 times as wide as the normal swipes.
                    hitArea.setSize(lengthScale * 600, 500);
                    hitArea.setCenter(position.min + hitArea.width / 2, position.max + 80);

                    swipeClaws(world, e, false, hitArea.width, true);

                    state = 5;

                    EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
                    eventBus.post(1021, 0.5f);

                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_claw_end.mp3");
                }
                break;
            case 5:
                // The timer is not reset here; advance is reached on the first update past 0.4
                // seconds.
                if (timer > 0.4f) {
                    state1.removeFlag(1);
                    state1.paused = false;

                    advance(world, context, e, delta);
                }
                break;
        }
    }

}
