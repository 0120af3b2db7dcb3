/*
 * A spinning attack that lasts lifetime seconds. During the spin it runs the entity's collision
 * push each frame, flickers its view, plays a whirl sound and damages nearby defenders at a fixed
 * interval. onEnter clears the move delay and disables any BladeStormSkill. onStart resets four
 * timers, caches the push state and view, starts the rotate effect and holds movement for the
 * whole spin. The damage radius is the duration field, compared as a squared distance; when
 * lifetime runs out, the task advances.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.geom.Range;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import game.effect.BladeStormSkill;
import game.effect.EffectFactory;
import app.core.ServiceLocator;
import systems.Context2;
import systems.EventSystem;

public class WhirlwindSkill extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    /**
     * The push state is looked up in onStart and run every frame by onUpdate, which calls it
     * without a null check.
     */
    private CollisionPushAction sprite;
    private ActorView animator;

    public long damage;
    public float interval;
    public float duration;
    public float lifetime;

    /**
     * The timers are separate: elapsedHit paces damage, elapsedTick the flicker, hitTimer the
     * sound and elapsedTotal the lifetime.
     */
    private float elapsedHit;
    private float elapsedTick;
    private float elapsedTotal;
    private float hitTimer;

    public WhirlwindSkill() {
        typeId = TYPE_ID;
    }

    @Override
    public void onEnter(World world, Context2 context, Entity entity, float dt) {
        super.onEnter(world, context, entity, dt);
        GameWorld.hitPool.get(entity).setMoveDelay(0.0F);
        BladeStormSkill bladeStormSkill = (BladeStormSkill) GameUtils.getSkillAt(entity, BladeStormSkill.typeId11);
        if (bladeStormSkill != null) {
            bladeStormSkill.setEnabled(false);
        }
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        elapsedTotal = 0.0F;
        elapsedHit = 0.0F;
        elapsedTick = 0.0F;
        hitTimer = 0.0F;
        sprite = ((CollisionPushAction) Components.stateStacks.get(entity).findState(CollisionPushAction.typeId78));
        animator = GameWorld.bulletPool.get(entity);
        GameUtils.showReflexEffect(entity, "rotate", true, false, 1.0F);
        (animator.getTrack(1)).setTrackEnd(lifetime + 0.1F);
        // The rotate track ends 0.1 s after the spin, and the move delay outlasts it by 10 s;
        // onEnter resets the delay to 0 when the task is entered.
        GameWorld.hitPool.get(entity).setMoveDelay(lifetime + 10.0F);
        GameUtils.applyEffectToTarget(world, entity, EffectFactory.obtainColorFlash(567, 437, Color.YELLOW));
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_gold_wick_shout.mp3");
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        elapsedTotal += dt;
        elapsedHit += dt;
        elapsedTick += dt;
        hitTimer += dt;
        // The whirl sound plays every 0.5 s, but not once 0.5 s or less of the spin remains.
        if (hitTimer >= 0.5F && lifetime - elapsedTotal > 0.5F) {
            hitTimer -= 0.5F;
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_sword_whirl_wind.mp3");
        }
        sprite.process(world, context, entity, dt);
        if (elapsedTick > 0.1F) {
            elapsedTick -= 0.1F;
            // Visibility toggles every 0.1 s, giving five on-off cycles per second.
            animator.visible = !animator.visible;
        }
        if (elapsedHit >= interval) {
            elapsedHit -= interval;
            SortableList<Entity> defenderGroup = GameWorld.defenderGroup;
            Range rangeC = Components.positions.get(entity);
            EventSystem eventSystem = world.getSystem(EventSystem.class);
            // duration acts as the radius: 150 gives 22500. A defender 90 across and 120 up sits
            // at exactly 22500 and is not hit, because the test is strict.
            float rangeSq = duration * duration;
            int enemyCount = defenderGroup.size();
            for (int i = 0; i < enemyCount; i++) {
                Entity targetDefender = defenderGroup.get(i);
                Range rangeD = Components.positions.get(targetDefender);
                float distSq = Vector2.dst2(rangeC.min, rangeC.max, rangeD.min, rangeD.max);
                if (distSq < rangeSq) {
                    MessageEvent messageEvent = MessageEvent.create(4);
                    messageEvent.set(entity, targetDefender, damage, 1);
                    eventSystem.queueEvent(messageEvent);
                }
            }
            // The road sprite is also a target if it exists and its id is not -1.
            if (GameGlobals.roadSprite != null && GameGlobals.roadSprite.id != -1) {
                Range rangeRef = Components.positions.get(GameGlobals.roadSprite);
                float distSq = Vector2.dst2(rangeC.min, rangeC.max, rangeRef.min, rangeRef.max);
                if (distSq < rangeSq) {
                    MessageEvent messageEvent = MessageEvent.create(4);
                    messageEvent.set(entity, GameGlobals.roadSprite, damage, 1);
                    eventSystem.queueEvent(messageEvent);
                }
            }
        }
        if (elapsedTotal >= lifetime) {
            // Advance is requested once elapsedTotal reaches lifetime.
            advance(world, context, entity, dt);
        }
    }
}
