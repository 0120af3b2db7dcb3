/*
 * Resolves what an attack or skill animation frame does in battle. castSkill is the entry point:
 * it looks up the actor's cached skill in the save profile's attack-skill table and lets
 * tryCastSpecial handle the special types first. Otherwise it switches on the skill's numeric
 * type, either to a private helper or to an inline case. Effects take the form of spawned sprites
 * and pooled tasks registered in named groups, states pushed onto target StateStacks, knockbacks,
 * and type-4 MessageEvents that are either dispatched at once or queued on the EventSystem. Shared
 * state lives in static pools and globals: GameWorld.hitPool gives each entity's ActorState, whose
 * animator field holds the current target, and the positions Range uses min as x and max as y.
 */
package app.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.collect.SortableList;
import app.data.AttackSkillTable;
import app.data.BulletTable;
import app.data.LevelTable;
import app.data.MonsterTable;
import app.battle2.MessageEvent;
import app.battle3.BattleStats;
import app.bounds.MathHelper;
import app.bounds.UiUtils;
import app.game2.EntityFactory;
import app.game2.GameAssets;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SkillEffects;
import app.game2.SoundManager;
import app.game2.StatsReporter;
import app.game3.BattleHero;
import app.game3.HeroStateResolver;
import app.game3.StatResolver;
import app.geom.Camera2D;
import app.geom.Gravity;
import app.geom.Health;
import app.geom.Range;
import app.geom.StateStack;
import app.geom.Tint;
import app.geom.Vector3Data;
import app.skill.AbstractSkill;
import app.skill.FlashTint;
import app.skill.LeapSkill2;
import app.skill.LifeLinkSkill;
import app.skill.PooledObjects;
import app.slot.ActorState;
import app.slot.ActorView;
import app.slot.CooldownComponent;
import app.slot.MoveTween;
import app.task.BaseTask;
import app.core.ServiceLocator;
import app.core.EventBus;
import app.core.ScreenSize;
import app.core.Components;
import game.effect.EffectFactory;
import ecs.Entity;
import ecs.World;
import systems.EventSystem;

/**
 * Holds only static methods and no fields. Every method works on the given World and reads
 * per-entity data through GameWorld pools and Components mappers, so callers must pass entities
 * that already carry position, view and ActorState components.
 */
public class SpellEffects2 {

    /**
     * Resolves one melee hit from actor on its current target in this order: reach check, dodge
     * roll, damage roll, an attacker-kind branch, reflected fire damage, skill triggers and procs,
     * and finally the main hit event. The early returns (out of reach, dodged, target escaped)
     * each leave the target unhit and send no hit event.
     */
    private static void strikeTarget(World units, Entity actor, boolean isCritical, boolean knockback) {
        ActorState state = GameWorld.hitPool.get(actor);
        Entity target = state.animator;
        // A target whose id is -1 is treated as gone, and the whole method does nothing.
        if (target != null && target.id != -1) {
            Range pos = Components.positions.get(actor);
            Range targetPos = Components.positions.get(state.animator);
            ActorView view = GameWorld.bulletPool.get(actor);
            ActorView targetView = GameWorld.bulletPool.get(state.animator);
            boolean swordmanAttacked = state.hasSwordData();
            // Gap between the two bodies' edges, not their centres. Example:
            // centres at 100 and 300 with widths 40 and 60 give 200 - 20 - 30 = 150.
            float distance = Math.abs(pos.min - targetPos.min) - view.width / 2.0f - targetView.width / 2.0f;
            // The negated test also returns when distance is NaN, because any comparison with NaN
            // is false.
            if (!(distance < state.maxDistance)) {
                return;
            }
            ActorState targetState = GameWorld.hitPool.get(target);
            boolean targetIsSwordman = targetState.hasSwordData();
            // The target's getMoveSpeed value is the probability passed to MathHelper.chance. A
            // success counts as a dodge: a miss effect spawns at half the target's height above
            // its position, and the target's missAnim, if set, plays on the attacker.
            if (MathHelper.chance(targetState.getMoveSpeed())) {
                GameUtils.spawnMissEffect(units, targetPos.min, targetPos.max + targetView.height * 0.5f);
                String attackEffect = targetState.missAnim;
                if (attackEffect != null) {
                    GameUtils.showReflexEffect(actor, attackEffect, false, false, 1.0f);
                }
                return;
            }
            long damage;
            // A critical hit takes the maximum damage. A normal hit uses a fresh roll.
            if (isCritical) {
                damage = (long) state.getMaxDamage();
            } else {
                damage = (long) state.rollDamage();
            }
            int hitType = 0;
            // Attackers with neither monster data nor a skill take this branch and report hitType
            // 5, unless a critical hit below changes it to 3. All other attackers go to the else
            // branch and report 6 or 7.
            if (!state.hasMonsterData() && !state.hasSkill()) {
                hitType = 5;
                // The escape roll needs a nonzero tickCount on the attacker and a target other
                // than GameGlobals.bulletSprite. Its probability is the sum flashTimer +
                // chargeTime.
                if (state.tickCount != 0 && MathHelper.chance(state.flashTimer + state.chargeTime) && GameGlobals.bulletSprite != target) {
                    // the target escapes instead of taking the hit
                    targetState.paused = true;
                    // The escaping target is taken out of every group, and a type-5 message naming
                    // it as source is dispatched immediately, before any reward logic runs.
                    GameWorld.groups.removeFromGroups(target);
                    MessageEvent message = MessageEvent.create(5);
                    message.source = target;
                    EventSystem eventSystem = units.getSystem(EventSystem.class);
                    eventSystem.dispatchEvent(message);
                    if (targetState.hasMonsterData()) {
                        SaveProfile dataInst = ServiceLocator.get().getInstance(SaveProfile.class);
                        MonsterTable.MonsterInfo elite = dataInst.monsters.getMonster(targetState.monsterData.monsterId);
                        StatsReporter statsReporterInst;
                        int eventId;
                        // The stats event id is chosen in priority order: a VIP account logs 21
                        // even for an elite monster, an elite monster logs 17, and anything else
                        // logs 1. Each branch logs a count of 1.
                        if (dataInst.userData.isVip()) {
                            statsReporterInst = ServiceLocator.get().getInstance(StatsReporter.class);
                            eventId = 21;
                        } else if (elite.elite) {
                            statsReporterInst = ServiceLocator.get().getInstance(StatsReporter.class);
                            eventId = 17;
                        } else {
                            statsReporterInst = ServiceLocator.get().getInstance(StatsReporter.class);
                            eventId = 1;
                        }
                        statsReporterInst.logEvent(eventId, 1L);
                        Range bonusPos = Components.positions.get(target);
                        // The bonus message stores the target's x and y as ints in time and
                        // extra1, so fractions are truncated (for example 312.8 becomes 312). It
                        // is queued instead of dispatched, so it is handled after the current
                        // event pass.
                        MessageEvent bonusMessage = MessageEvent.create(47);
                        bonusMessage.time = (int) bonusPos.min;
                        bonusMessage.extra1 = (int) bonusPos.max;
                        bonusMessage.extra2 = targetState.monsterData.bonus;
                        EventSystem eventSystem2 = units.getSystem(EventSystem.class);
                        eventSystem2.queueEvent(bonusMessage);
                    }
                    StateStack stateStack = Components.stateStacks.get(target);
                    // The escaping target is held with a 2-second wait state. If it already has a
                    // state with AbstractSkill.skillId, that state is marked pending instead of
                    // being removed.
                    stateStack.pushState(PooledObjects.waitFor(2.0f));
                    int typeId2 = AbstractSkill.skillId;
                    if (stateStack.hasState(typeId2)) {
                        stateStack.markPending(typeId2);
                    }
                    GameUtils.spawnBingoEffect(units, targetPos.min, targetPos.max + 50.0f);
                    if (targetState.attackEffect != null) {
                        ServiceLocator.get().getInstance(SoundManager.class).playSound(targetState.attackEffect);
                    }
                    MonsterTable.MonsterSpawn monsterSpawn = targetState.monsterData;
                    // Monster targets drop their bonus at their own position. Targets without
                    // monster data play the flee sound instead.
                    if (monsterSpawn != null) {
                        EntityFactory.spawnDrops(units, targetPos.min, targetPos.max, monsterSpawn.bonus);
                    } else {
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_dragon_flee.mp3");
                    }
                    // The escape path returns before any damage is dealt, so no hit event is sent
                    // for this strike.
                    return;
                }
                StatResolver statResolver = ServiceLocator.get().getInstance(StatResolver.class);
                // The backstab bonus applies only when the attacker has sword data, its view is
                // visible and BattleStats.rangeBonus is positive. Damage grows by that fraction:
                // 200 base damage with a bonus of 0.5 gives 200 + 0.5 × 200 = 300.
                if (swordmanAttacked && view.visible) {
                    float heroBonus = ServiceLocator.get().getInstance(BattleStats.class).rangeBonus;
                    if (heroBonus > 0.0f) {
                        float baseDamage = damage;
                        int bulletAtlas = 127;
                        int bulletW = 124;
                        int bulletH = 34;
                        float bulletTime = 0.05f;
                        float spin = 0.16f;
                        Interpolation interpolation = Interpolation.pow2Out;
                        EntityFactory.createTweenSprite(units, targetPos.min, targetPos.max,
                                "hit_backstab", bulletAtlas, bulletW, bulletH, bulletTime, spin, interpolation);
                        damage = (long) (baseDamage + heroBonus * baseDamage);
                    }
                }
                // Knockback from this branch needs the knockback flag, which attackTarget sets
                // when the target lacks flag 1, and is skipped when a visible swordman made the
                // hit. A critical hit pushes 100 over 0.5, a normal hit 15 over 0.1.
                if (isCritical) {
                    hitType = 3;
                    if (knockback && (!swordmanAttacked || !view.visible)) {
                        GameUtils.applyKnockback(units, target, 100.0f, 0.5f);
                    }
                } else if (knockback && (!swordmanAttacked || !view.visible)) {
                    GameUtils.applyKnockback(units, target, 15.0f, 0.1f);
                }
                // Currency is granted under the attacker's tickCount, using the damage after any
                // backstab bonus.
                GameUtils.grantCurrency(state.tickCount, damage);
                if (statResolver.petBonus > 0.0f) {
                    // Life steal is limited by the target's remaining hp, so overkill gives no
                    // extra healing. For example, 500 damage on a target with 120 hp and a
                    // petBonus of 0.1 heals (long)(120 × 0.1) = 12.
                    long heal = (long) (Math.min(damage, Components.healths.get(target).currentHp) * statResolver.petBonus);
                    SaveProfile userData = ServiceLocator.get().getInstance(SaveProfile.class);
                    // The heal text and effect are drawn only when isSkillEffectOn is false. The
                    // heal itself is applied either way, to the attacker's Health if it has one.
                    if (!userData.userData.isSkillEffectOn()) {
                        EntityFactory.createEffect(units, pos.min, pos.max, "fx_redup");
                        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
                        GameUtils.spawnEffectText(units, pos.min, targetPos.max + 30.0f, gameAssets.getGeneratedFont(),
                                "+" + GameUtils.formatCompactNumber(heal), Color.RED);
                    }
                    Health healthComponent = Components.healths.get(actor);
                    if (healthComponent != null) {
                        healthComponent.heal(heal);
                    }
                }
            } else {
                // For monster or skill attackers, pushTargetBack receives a random angle value up
                // to 360 and its return value replaces the damage. Every later step uses that
                // replaced amount.
                damage = (long) GameUtils.pushTargetBack(units, target, MathHelper.randomFloat(360), damage);
                if (isCritical) {
                    if (knockback) {
                        float knockbackDistance2 = 70.0f;
                        // Critical knockback defaults to 70 in the negative direction. For a
                        // swordman target it is cut to the gap to the previous target when that
                        // gap is smaller: a gap of 40 gives a push of 40.
                        if (targetIsSwordman) {
                            float diff = GameUtils.measureGapToPrevTarget(target);
                            if (diff < 70.0f) {
                                knockbackDistance2 = diff;
                            }
                        }
                        GameUtils.applyKnockback(units, target, -knockbackDistance2, 0.5f);
                    }
                    hitType = 7;
                } else {
                    if (knockback) {
                        float knockbackDistance2 = 15.0f;
                        if (targetIsSwordman) {
                            // The non-critical push is the smaller of the gap and 15. Because the
                            // test is negated, a NaN gap also falls back to 15.
                            knockbackDistance2 = GameUtils.measureGapToPrevTarget(target);
                            if (!(knockbackDistance2 < 15.0f)) {
                                knockbackDistance2 = 15.0f;
                            }
                        }
                        GameUtils.applyKnockback(units, target, -knockbackDistance2, 0.1f);
                    }
                    hitType = 6;
                }
            }
            // A positive hitTimer on the target returns part of the damage to the attacker. For
            // example, 400 damage with a hitTimer of 0.25 gives 100 fire damage, credited under
            // the target's tickCount and sent as a hitType 1 message from the target to the actor.
            if (targetState.hitTimer > 0.0f) {
                long fireDamage = (long) (damage * targetState.hitTimer);
                GameUtils.applyEffectToTarget(units, actor, EffectFactory.obtainPulseSprite(0.5f, "fire_point", 57, 56, 0.0f, 0.0f, false));
                GameUtils.grantCurrency(targetState.tickCount, fireDamage);
                MessageEvent fireMessage = MessageEvent.create(4);
                fireMessage.set(state.animator, actor, fireDamage, 1);
                EventSystem eventSystem = units.getSystem(EventSystem.class);
                eventSystem.dispatchEvent(fireMessage);
            }
            // Every hit that got this far, from either attacker branch, runs the skill triggers
            // and healTarget with the final damage.
            SkillEffects skillEffects = ServiceLocator.get().getInstance(SkillEffects.class);
            skillEffects.triggerSkill(units, actor, state.animator, state);
            GameUtils.healTarget(actor, damage);
            if (swordmanAttacked) {
                BattleStats battleStats = ServiceLocator.get().getInstance(BattleStats.class);
                // BattleStats.originX serves as the proc chance and originY as the strength passed
                // to applyHitEffect, which is placed at half the target's height.
                if (battleStats.originX > 0.0f && MathHelper.chance(battleStats.originX)) {
                    float targetBrightness = targetView.height;
                    GameUtils.applyHitEffect(units, target, battleStats.originY, 0.0f, targetBrightness / 2.0f);
                }
                BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
                // The coin drop needs rhythm mode on the battle hero and a successful shieldRatio
                // roll. It drops the profile item stored under key 1011 at the target's position
                // and plays the beat-coin sound.
                if (battleHero.rhythmMode && battleStats.shieldRatio > 0.0f && MathHelper.chance(battleStats.shieldRatio)) {
                    SaveProfile userData = ServiceLocator.get().getInstance(SaveProfile.class);
                    EntityFactory.createDrop(units, targetPos.min, targetPos.max, userData.items.get(1011), true);
                    SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
                    soundManager.playSound("sfx_beat_coin.mp3");
                }
                // The heal effects carry half the damage, using integer division, so 7 damage
                // gives 3.
                if (battleStats.armorRatio > 0.0f && MathHelper.chance(battleStats.armorRatio)) {
                    GameUtils.spawnHealEffects(units, targetPos.min, targetPos.max, damage / 2L);
                }
            }
            // The main hit event goes out last, so it carries the final damage and the hitType
            // chosen above. The blink check runs right after it.
            MessageEvent hitMessage = MessageEvent.create(4);
            hitMessage.set(actor, target, damage, hitType);
            EventSystem eventSystem = units.getSystem(EventSystem.class);
            eventSystem.dispatchEvent(hitMessage);
            GameUtils.applyBlinkIfNeeded(units, target);
        }
    }

    /**
     * Resolves a hit on state.animator when that target is GameGlobals.roadSprite or when
     * attackTarget sees actionId 5. The reach test matches strikeTarget. Dodge and reflect values
     * come from the hero's CooldownComponent and HeroStateResolver, and the hit event is sent to
     * state.animator.
     */
    private static void bossStrike(World units, Entity actor, boolean isCritical) {
        Entity hero;
        ActorState state = GameWorld.hitPool.get(actor);
        Range pos = Components.positions.get(actor);
        Range targetPos = Components.positions.get(state.animator);
        ActorView view = GameWorld.bulletPool.get(actor);
        ActorView targetView = GameWorld.bulletPool.get(state.animator);
        float distance = Math.abs(pos.min - targetPos.min) - view.width / 2.0f - targetView.width / 2.0f;
        // The hero is read inside the condition, so a missing or removed roadSprite ends the
        // method without a hit.
        if (distance < state.maxDistance && (hero = GameGlobals.roadSprite) != null && hero.id != -1) {
            CooldownComponent coin = GameWorld.coinPool.get(hero);
            HeroStateResolver heroStateResolver = ServiceLocator.get().getInstance(HeroStateResolver.class);
            // The dodge chance is the hero component's distance plus atkSpeedAdded. A successful
            // roll spawns a miss effect 50 above the target and returns.
            float totalCooldown = coin.distance + heroStateResolver.atkSpeedAdded;
            if (MathHelper.chance(totalCooldown)) {
                GameUtils.spawnMissEffect(units, targetPos.min, targetPos.max + 50.0f);
                return;
            }
            // A critical hit is a fresh roll times getAttackRange, for example 100 × 1.5 = 150. A
            // normal hit uses the damage average, and both are truncated to long.
            long damage = isCritical ? (long) (state.rollDamage() * state.getAttackRange()) : (long) state.getDamageAverage();
            // The target view is flipped and the pain animation triggered before the hit event is
            // dispatched. Critical hits report hitType 4 and normal hits 6.
            targetView.flipY = true;
            GameUtils.triggerPainAnimation();
            MessageEvent hitMessage = MessageEvent.create(4);
            int hitType = isCritical ? 4 : 6;
            hitMessage.set(actor, state.animator, damage, hitType);
            EventSystem eventSystem = units.getSystem(EventSystem.class);
            eventSystem.dispatchEvent(hitMessage);
            SkillEffects skillEffects = ServiceLocator.get().getInstance(SkillEffects.class);
            skillEffects.triggerSkill(units, actor, state.animator, state);
            // A positive ratio on the hero component reflects damage × ratio as gems, and a
            // hitType 1 message from the target back to the actor is dispatched after the main
            // hit. For example, 300 damage with a ratio of 0.2 gives 60.
            if (coin.ratio > 0.0f) {
                long gemReward = (long) (damage * coin.ratio);
                GameUtils.applyEffectToTarget(units, actor, EffectFactory.obtainPulseSprite(0.5f, "fire_point", 57, 56, 0.0f, 0.0f, false));
                GameUtils.addGems(gemReward);
                MessageEvent message = MessageEvent.create(4);
                message.set(state.animator, actor, gemReward, 1);
                EventSystem eventSystem2 = units.getSystem(EventSystem.class);
                eventSystem2.dispatchEvent(message);
            }
        }
    }

    /**
     * Strikes every defender near the last defender's position with one shared damage value. The
     * value starts at the average and has a getAttackPower chance to gain damageRoller.get() ×
     * getAttackRange, which also marks the hit as critical. Nothing happens when the defender
     * group yields no last target.
     */
    private static void chainLightning(World units, Entity actor, ActorState state, AttackSkillTable.AttackSkillInfo cultivator, String animation, int animationLength) {
        Components.positions.get(actor);
        long damage = (long) state.getDamageAverage();
        int hitType = 0;
        if (MathHelper.chance(state.getAttackPower())) {
            damage = (long) (damage + state.damageRoller.get() * state.getAttackRange());
            hitType = 1;
        }
        Entity lightningTarget = GameUtils.getLastTarget(GameWorld.defenderGroup);
        if (lightningTarget != null) {
            Range targetPos = Components.positions.get(lightningTarget);
            float x = targetPos.min;
            float y = targetPos.max;
            int lightningAtlas = 181;
            int lightningW = 292;
            int lightningH = 18;
            float lightningDelay = 0.2f;
            float lightningDuration = 0.3f;
            Interpolation lightningInterpolation = Interpolation.linear;
            EntityFactory.createTweenSprite(units, x, y, "lightning2", lightningAtlas,
                    lightningW, lightningH, lightningDelay, lightningDuration, lightningInterpolation);
            EventSystem eventSystem = units.getSystem(EventSystem.class);
            SortableList<Entity> targets = GameWorld.defenderGroup;
            // Squared distances are compared, so no square root is needed: a parami1 of 150 gives
            // 22500. The lightning's own anchor target sits at distance 0 and is hit whenever
            // parami1 is nonzero.
            float radiusSquared = cultivator.parami1 * cultivator.parami1;
            int targetCount = targets.size();
            for (int i = 0; i < targetCount; ++i) {
                Entity target = targets.get(i);
                Range targetPos2 = Components.positions.get(target);
                if (!(Vector2.dst2(x, y, targetPos2.min, targetPos2.max) < radiusSquared)) continue;
                MessageEvent message = MessageEvent.create(4);
                // Critical chains send hitType 1 and normal chains 2. All events are queued, not
                // dispatched.
                int hitTypeValue = hitType != 0 ? 1 : 2;
                message.set(actor, target, damage, hitTypeValue);
                eventSystem.queueEvent(message);
            }
        }
    }

    /**
     * Fires a particle burst toward the targets on the actor's line (state.tickCount), but only on
     * animations whose name starts with "attack" and only while the actor has a target.
     */
    private static void shootAttack(World units, Entity actor, ActorState state, AttackSkillTable.AttackSkillInfo wsCenter, String animation, int animationLength) {
        if (state.animator == null) {
            return;
        }
        if (animation.startsWith("attack")) {
            Range pos = Components.positions.get(actor);
            ActorView view = GameWorld.bulletPool.get(actor);
            long damage;
            boolean isCritical;
            // The critical chance is getAttackPower. A critical burst carries the maximum damage,
            // otherwise a fresh roll.
            if (MathHelper.chance(state.getAttackPower())) {
                damage = (long) state.getMaxDamage();
                isCritical = true;
            } else {
                damage = (long) state.rollDamage();
                isCritical = false;
            }
            // The burst starts 20 beyond the right edge of the actor's body at the actor's y, and
            // its speed comes from parami1.
            float projectileX = pos.min + view.width / 2.0f + 20.0f;
            float projectileY = pos.max;
            int speed = wsCenter.parami1;
            int lineId = state.tickCount;
            SortableList<Entity> targets = GameUtils.getTargetLineList(lineId);
            EntityFactory.createParticleBurst(units, projectileX, projectileY, speed,
                    damage, targets, lineId, isCritical, true);
            SkillEffects skillEffects = ServiceLocator.get().getInstance(SkillEffects.class);
            skillEffects.triggerSkill(units, actor, state.animator, state);
        }
    }

    /**
     * Fires a single bullet from the profile's bullet table, keyed by parami1, on the actor's
     * line, but only on "attack" animations. The bullet spawns 10 beyond the actor's left edge,
     * the opposite side from shootAttack.
     */
    private static void projectileAttack(World units, Entity actor, ActorState state, AttackSkillTable.AttackSkillInfo cultivator, String animation, int animationLength) {
        if (animation.startsWith("attack")) {
            Range pos = Components.positions.get(actor);
            long damage = (long) state.getDamageAverage();
            boolean isCritical = false;
            ActorView view = GameWorld.bulletPool.get(actor);
            // A critical shot adds damageRoller.get() × getAttackRange on top of the average,
            // rather than taking the maximum as shootAttack does.
            if (MathHelper.chance(state.getAttackPower())) {
                damage = (long) (damage + state.damageRoller.get() * state.getAttackRange());
                isCritical = true;
            }
            float x = pos.min - view.width / 2.0f - 10.0f;
            float y = pos.max;
            SaveProfile userData = ServiceLocator.get().getInstance(SaveProfile.class);
            BulletTable.Bullet bullet = userData.bullets.get(cultivator.parami1);
            EntityFactory.createParticleEffect(units, x, y, bullet, damage, state.tickCount, isCritical);
            SkillEffects skillEffects = ServiceLocator.get().getInstance(SkillEffects.class);
            skillEffects.triggerSkill(units, actor, state.animator, state);
        }
    }

    /**
     * Skill type 18 maps here and has no effect, but castSkill still clears the cached skill
     * afterward.
     */
    private static void doNothing(World units, Entity actor, ActorState state, AttackSkillTable.AttackSkillInfo cultivator, String animation) {
    }

    /**
     * Places a seal on the actor's line and heals every alien within parami1 of its centre. Each
     * heal is skill.damage percent of rollFinalDamage: a damage of 50 with a final roll of 400
     * heals 200.
     */
    private static void sealArea(World units, Entity actor, ActorState state, AttackSkillTable.AttackSkillInfo cultivator, String animation, int animationLength) {
        Range pos = Components.positions.get(actor);
        // Taking the min means the seal's x never lies to the right of the actor, whatever
        // findBestY returns.
        float centerX = Math.min(GameUtils.findBestY(GameWorld.alienGroup, cultivator.parami1, pos.min), pos.min);
        int lineId = state.tickCount;
        float lineOffset = GameUtils.getLineOffset(lineId);
        float centerY = lineOffset + 50.0f;
        int sealAtlas = 280;
        int sealW = 280;
        int sealH = 34;
        float sealAppearTime = 0.1f;
        float sealRotationTime = 0.4f;
        float sealInitialRotation = 0.3f;
        Interpolation sealInterpolation = Interpolation.pow2Out;
        Entity seal = EntityFactory.createTweenEffect(units, centerX, centerY,
                "seal_orange_bg", sealAtlas, sealW, sealH, sealAppearTime,
                sealRotationTime, sealInitialRotation, sealInterpolation);
        // The seal gets a Vector3Data with z set to -30 after it is created.
        Vector3Data vector3Data = units.createComponent(Vector3Data.class);
        vector3Data.z = -30.0f;
        seal.add(vector3Data);
        SortableList<Entity> targets = GameWorld.alienGroup;
        float radiusSquared = cultivator.parami1 * cultivator.parami1;
        long healAmount = (long) (cultivator.damage * state.rollFinalDamage() / 100.0f);
        int i = 0;
        int alienCount = targets.size();
        while (i < alienCount) {
            Entity alien = targets.get(i);
            Range targetPos = Components.positions.get(alien);
            float distance = Vector2.dst2(targetPos.min, targetPos.max, centerX, centerY);
            if (distance < radiusSquared) {
                GameUtils.healWithEffect(units, alien, healAmount);
            }
            ++i;
        }
    }

    /**
     * Called per animation frame for an actor, it does work only when the game is not loading and
     * animationLength is exactly 1. The cached skill is cleared after a special cast or after the
     * switch. The early returns for loading, frame length and a missing skill skip that clear.
     */
    public static void castSkill(World units, Entity actor, String animation, int animationLength) {
        if (GameGlobals.isLoading) {
            return;
        }
        if (animationLength != 1) {
            return;
        }
        ActorState state = GameWorld.hitPool.get(actor);
        SaveProfile userData = ServiceLocator.get().getInstance(SaveProfile.class);
        AttackSkillTable.AttackSkillInfo skill = userData.attackSkills.get(state.cachedSkill);
        // The move delay is reset before the null check, so it is zeroed even when the cached
        // skill id has no table entry.
        state.setMoveDelay(0.0f);
        if (skill == null) {
            return;
        }
        // Special types get the first chance. When tryCastSpecial returns true, the switch is
        // skipped; when it returns false, the type falls through to the cases below.
        if (tryCastSpecial(units, actor, skill, animation, animationLength)) {
            state.clearCachedSkill();
            return;
        }
        switch (skill.type) {
            case 3: {
                SpellEffects2.projectileAttack(units, actor, state, skill, animation, animationLength);
                break;
            }
            case 15: {
                SpellEffects2.leechTarget(units, actor, state, skill, animation);
                break;
            }
            case 18: {
                SpellEffects2.doNothing(units, actor, state, skill, animation);
                break;
            }
            case 25: {
                SpellEffects2.drainSpell(units, actor, state, skill, animation);
                break;
            }
            case 27: {
                SpellEffects2.chainLightning(units, actor, state, skill, animation, animationLength);
                break;
            }
            case 5: {
                SpellEffects2.shootAttack(units, actor, state, skill, animation, animationLength);
                break;
            }
            case 28: {
                SortableList<Entity> alienGroup2 = GameWorld.defenderGroup;
                if (alienGroup2.size() > 0) {
                    Entity randomTarget = GameUtils.findRightmostTarget(GameWorld.defenderGroup);
                    int lineId = 2;
                    float lineOffset = GameUtils.getLineOffset(lineId);
                    lineOffset += 66.0f;
                    Range alienPos = Components.positions.get(randomTarget);
                    float blackHoleDuration = skill.paramf1;
                    float blackHoleRadius = skill.parami1;
                    float blackHoleDamage = skill.paramf2;
                    float blackHoleX = alienPos.min;
                    float blackHoleY = lineOffset;
                    int blackHoleAtlasW = (int) 273.6f;
                    int blackHoleAtlasH = blackHoleAtlasW;
                    String blackHoleAtlasRegion = "sprite_blackhole";
                    BaseTask task2 = PooledObjects.createBlackHole(blackHoleAtlasRegion, blackHoleDuration, blackHoleRadius, blackHoleDamage, blackHoleX, blackHoleY, blackHoleAtlasW, blackHoleAtlasH, GameWorld.defenderGroup);
                    Entity task18 = UiUtils.spawn(units, task2);
                    GameWorld.groups.add(task18, "gp_spell");
                }
                break;
            }
            case 44: {
                // The life link goes on the actor's own stack and only if it has none yet. It uses
                // long division: a linked maxHp of 1000 with a parami1 of 30 gives 1000 × 30 / 100
                // = 300, and the damage share is computed the same way with parami2.
                Entity lineTarget = GameUtils.getAlienByLine(state.tickCount);
                if (lineTarget != null && lineTarget.id != -1) {
                    ActorState lineState = GameWorld.hitPool.get(lineTarget);
                    StateStack stateStack = Components.stateStacks.get(actor);
                    if (!stateStack.hasState(LifeLinkSkill.TYPE_ID)) {
                        Health health = Components.healths.get(lineTarget);
                        stateStack.pushState(PooledObjects.createLifeLink(lineState.stateId, (long) health.maxHp * skill.parami1 / 100L,
                                lineState.damageRoller.get() * skill.parami2 / 100L));
                    }
                }
                break;
            }
            case 45: {
                // The purple ball starts at the actor and carries a task that attacks the chosen
                // random target parami1 times after a 0.5 delay. The skill is skipped if no live
                // target is found.
                Entity target = GameUtils.pickRandomTarget();
                if (target == null || target.id == -1) {
                    break;
                }
                Range soulPos = Components.positions.get(actor);
                int soulCount = skill.parami1;
                Entity soulEffect = EntityFactory.createBasicEntity(units, soulPos.min, soulPos.max, "sprite_ball_purple", 90, 90, 34);
                StateStack soulStack = units.createComponent(StateStack.class);
                float soulDelay = 0.5f;
                BaseTask soulState = PooledObjects.createAttackTask(soulDelay, soulCount, target);
                soulStack.pushState(soulState);
                soulEffect.add(soulStack);
                GameWorld.groups.add(soulEffect, "gp_spell");
                break;
            }
            case 49: {
                Range pos = Components.positions.get(actor);
                ActorView view = GameWorld.bulletPool.get(actor);
                float actorX = pos.min;
                float actorWidth = view.width;
                // The kick band is as wide as the actor but shifted 30 past its left edge. With x
                // 500 and width 100 it spans 420 to 520. Only defenders on the actor's line are
                // tested.
                float kickLeft = actorX - actorWidth / 2.0f - 30.0f;
                float kickRight = actorWidth + kickLeft;
                SortableList<Entity> targets = GameWorld.defenderGroup;
                int targetCount = targets.size();
                for (int i = 0; i < targetCount; ++i) {
                    Entity target = targets.get(i);
                    ActorState targetState = GameWorld.hitPool.get(target);
                    Range targetPos = Components.positions.get(target);
                    if (targetState.tickCount == state.tickCount) {
                        ActorView targetView = GameWorld.bulletPool.get(target);
                        float targetLeft = targetPos.min - targetView.width / 2.0f;
                        if (UiUtils.overlaps(kickLeft, kickRight, targetLeft, targetView.width + targetLeft)) {
                            StateStack stateStack = Components.stateStacks.get(target);
                            // A target already under a LeapSkill2 state is not kicked again, yet
                            // it still ends the search.
                            if (!stateStack.hasState(LeapSkill2.TYPE_ID)) {
                                long damage = (long) state.rollFinalDamage();
                                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_kick.mp3");
                                stateStack.pushState(PooledObjects.createKnockback(damage, 1.0f, 400.0f, -2000.0f));
                            }
                            // only the first target in reach is kicked
                            break;
                        }
                    }
                }
                break;
            }
            case 51: {
                SortableList<Entity> targets = GameWorld.defenderGroup;
                // Every defender gets a poison popup lasting parami1 at rate paramf1, drawn 10
                // above half its height.
                float poisonDuration = skill.parami1;
                float poisonRate = skill.paramf1;
                int targetCount = targets.size();
                for (int i = 0; i < targetCount; ++i) {
                    Entity target = targets.get(i);
                    GameUtils.applyEffectToTarget(units, target,
                            EffectFactory.obtainTextPopup(poisonDuration, "buff_poison", 0.0f,
                                    GameWorld.bulletPool.get(target).height / 2.0f + 10.0f, poisonRate));
                }
                break;
            }
            case 58: {
                float pulseStrength = skill.paramf1;
                Tint tint = Components.tintMapper.get(actor);
                // An existing Tint is reused and restarted. A new one is created only when
                // missing, and changedInWorld is called after adding it so the world sees the new
                // component.
                if (tint == null) {
                    tint = units.createComponent(Tint.class);
                    actor.add(tint).changedInWorld();
                }
                tint.elapsed = 0.0f;
                tint.enabled = true;
                tint.alpha = 0.8f;
                tint.steps = 5;
                tint.strength = pulseStrength;
                ActorState actorState = GameWorld.hitPool.get(actor);
                // The pulse strength is copied into the actor's ActorState, so both hold the same
                // value.
                actorState.pulse = tint.strength;
                break;
            }
            case 59: {
                float fade = skill.parami1;
                float fadeCurve = skill.paramf1;
                float timer = skill.paramf2;
                SortableList<Entity> targets = GameWorld.alienGroup;
                // The miss task works on the alien group and is filed under "gp_miss" rather than
                // "gp_spell".
                BaseTask task2 = PooledObjects.createMissTask(fade, fadeCurve, timer, targets);
                Entity enemy26 = UiUtils.spawn(units, task2);
                GameWorld.groups.add(enemy26, "gp_miss");
                break;
            }
            case 29: {
                SpellEffects2.summonMonsters(units, actor, state, skill, animation);
                break;
            }
            case 57: {
                Range pos = Components.positions.get(actor);
                float x = pos.min;
                float y = pos.max - 50.0f;
                // The damage is skill.damage percent of a fresh roll. The blue sprite gets a
                // MoveTween and Gravity, so it moves and falls after it spawns.
                long damage = (long) (state.rollDamage() * skill.damage / 100.0f);
                int attackAtlas = 265;
                int attackW = 158;
                int attackH = 34;
                float attackAnim = 0.3f;
                float attackAnimDelay = 0.1f;
                Entity attackEntity = EntityFactory.createTweenSprite(units, x, y, "sprite_hit_blue", attackAtlas, attackW, attackH, attackAnim, attackAnimDelay, null);
                MoveTween moveTween = units.createComponent(MoveTween.class);
                moveTween.weight = 6;
                moveTween.velocityX = 5.0f;
                attackEntity.add(moveTween);
                Gravity gravity = units.createComponent(Gravity.class);
                float gravityForce = 0.6f;
                gravity.force = gravityForce;
                attackEntity.add(gravity);
                SortableList<Entity> targets = GameWorld.defenderGroup;
                // The hit box is 600 by 400 and centred on the sprite's start point, 50 below the
                // actor. For a centre of (300, 200) it covers x 0–600 and y 0–400. Every defender
                // inside it is pushed 600 and gets a queued hitType 2 event.
                Rectangle hitRect = new Rectangle();
                float hitW = 600.0f;
                float hitH = 400.0f;
                hitRect.setSize(hitW, hitH);
                hitRect.setCenter(x, y);
                int targetCount = targets.size();
                for (int i = 0; i < targetCount; ++i) {
                    Entity target = targets.get(i);
                    Range targetPos = Components.positions.get(target);
                    if (!hitRect.contains(targetPos.min, targetPos.max)) continue;
                    float knockbackDistance = -600.0f;
                    float metersPerSecond = 0.3f;
                    GameUtils.applyKnockback(units, target, knockbackDistance, metersPerSecond);
                    MessageEvent message = MessageEvent.create(4);
                    int hitType = 2;
                    message.set(actor, target, damage, hitType);
                    EventSystem eventSystem = units.getSystem(EventSystem.class);
                    eventSystem.queueEvent(message);
                }
                break;
            }
            case 55: {
                Range pos = Components.positions.get(actor);
                long flySoulDemage = (long) (state.rollFinalDamage() * skill.damage / 100.0f);
                // No souls spawn unless roadSprite is live. Each of the two souls follows it
                // through Camera2D with a random delay of 0.4–0.8 and a random offset of up to 100
                // in x and 200 in y, and both carry the same damage.
                Entity enemy = GameGlobals.roadSprite;
                if (enemy == null || enemy.id == -1) {
                    break;
                }
                int soulCount = 2;
                for (int i = 0; i < soulCount; ++i) {
                    int flySoulAtlas = 204;
                    int flySoulW = 134;
                    int flySoulH = 34;
                    Entity flySoulEffect = EntityFactory.createBasicEntity(units, pos.min, pos.max,
                            "sprite_fly_soul1", flySoulAtlas, flySoulW, flySoulH);
                    Camera2D camera2D = units.createComponent(Camera2D.class);
                    camera2D.target = GameGlobals.roadSprite;
                    flySoulEffect.add(camera2D);
                    StateStack flySoulStack = units.createComponent(StateStack.class);
                    float flySoulDelay = MathHelper.randomFloat(0.4f, 0.8f);
                    int flySoulXMin = -100;
                    int flySoulXMax = 100;
                    int flySoulX = MathHelper.randomInt(flySoulXMin, flySoulXMax);
                    int flySoulY = MathHelper.randomInt(-200, 200);
                    float amplitude = 0.0f;
                    int flySoulPathId = 10;
                    Interpolation flySoulInterpolation = Interpolation.pow2Out;
                    BaseTask task = PooledObjects.obtainMissileMove(flySoulDelay, flySoulX, flySoulY,
                            amplitude, flySoulPathId, flySoulDemage, flySoulInterpolation);
                    flySoulStack.pushState(task);
                    flySoulEffect.add(flySoulStack);
                    GameWorld.groups.add(flySoulEffect, "gp_spell");
                }
                break;
            }
            case 50: {
                Range pos = Components.positions.get(actor);
                SortableList<Entity> targets = GameWorld.defenderGroup;
                // Every defender within parami1 of the actor gets the same rolled damage as a
                // queued hitType 4 event, a push of parami2 in the negative direction over 0.1,
                // and a hit effect of strength paramf1.
                float radiusSquared = skill.parami1 * skill.parami1;
                long damage = (long) (state.rollDamage() * skill.damage / 100.0f);
                EventSystem eventSystem = units.getSystem(EventSystem.class);
                int i = 0;
                float knockbackDistance = -skill.parami2;
                float p1 = skill.paramf1;
                int targetCount = targets.size();
                while (i < targetCount) {
                    Entity target = targets.get(i);
                    Range targetPos = Components.positions.get(target);
                    float distance = Vector2.dst2(targetPos.min, targetPos.max, pos.min, pos.max);
                    System.out.println("dst2=" + distance);
                    if (distance < radiusSquared) {
                        ActorView targetView = GameWorld.bulletPool.get(target);
                        MessageEvent message = MessageEvent.create(4);
                        float metersPerSecond = 0.1f;
                        message.set(actor, target, damage, 4);
                        eventSystem.queueEvent(message);
                        GameUtils.applyKnockback(units, target, knockbackDistance, metersPerSecond);
                        GameUtils.applyHitEffect(units, target, p1, 0.0f, targetView.height / 2.0f);
                    }
                    ++i;
                }
                break;
            }
            case 52: {
                // The timed-damage task gets its repeat count from parami2, its step count from
                // parami1 and its distance from paramf1. The damage per step is skill.damage
                // percent of a fresh roll.
                long damagePerSecond = (long) (state.rollDamage() * skill.damage / 100.0f);
                int repeatCount = skill.parami2;
                int stepCount = skill.parami1;
                float damageDistance = skill.paramf1;
                BaseTask task7 = PooledObjects.createTimedDamage(repeatCount, stepCount, damageDistance, damagePerSecond);
                Entity jnDamage = UiUtils.spawn(units, task7);
                GameWorld.groups.add(jnDamage, "gp_spell");
                break;
            }
            case 46: {
                Range pos = Components.positions.get(actor);
                // The fire crystal bullet is flagged critical and spawns 15 beyond the actor's
                // left edge on the actor's line. This case calls no skill trigger.
                long fireCrystalDamage = (long) state.rollFinalDamage();
                ActorView view = GameWorld.bulletPool.get(actor);
                float fireCrystalX = pos.min - view.width / 2.0f - 15.0f;
                float fireCrystalY = pos.max;
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                BulletTable.Bullet fireCrystalBullet = profile.bullets.get(skill.parami1);
                int i = state.tickCount;
                EntityFactory.createParticleEffect(units, fireCrystalX, fireCrystalY, fireCrystalBullet, fireCrystalDamage, i, true);
                break;
            }
            case 54: {
                Entity roadEntity = GameGlobals.roadSprite;
                if (roadEntity != null && roadEntity.id != -1) {
                    // A random LevelInfo is picked from the road entity's trail items, and nothing
                    // happens when the list is empty. The seeker sprite starts at the road entity
                    // and gets actor as its source.
                    Array<LevelTable.LevelInfo> levels = GameWorld.trailPool.get(roadEntity).items;
                    if (levels.size > 0) {
                        LevelTable.LevelInfo levelInfo = levels.random();
                        Range flashPos = Components.positions.get(GameGlobals.roadSprite);
                        float x = flashPos.min;
                        float y = flashPos.max;
                        int camW = 58;
                        int camH = 58;
                        int atlasW = 34;
                        Entity flashEntity = EntityFactory.createBasicEntity(units, x, y, levelInfo.spriteName, camW, camH, atlasW);
                        StateStack flashStack = units.createComponent(StateStack.class);
                        float camPx = 1.5f;
                        BaseTask flashState = PooledObjects.createSeekerTask(camPx, levelInfo, actor, true);
                        flashStack.pushState(flashState);
                        flashEntity.add(flashStack);
                        GameWorld.groups.add(flashEntity, "gp_spell");
                    }
                }
                break;
            }
            case 56: {
                Entity roadEntity = GameGlobals.roadSprite;
                if (roadEntity != null && roadEntity.id != -1) {
                    Array<LevelTable.LevelInfo> levels = GameWorld.trailPool.get(roadEntity).items;
                    if (levels.size > 0) {
                        LevelTable.LevelInfo levelInfo = levels.random();
                        Range flashPos = Components.positions.get(GameGlobals.roadSprite);
                        float x = flashPos.min;
                        float y = flashPos.max;
                        int camW = 58;
                        int camH = 58;
                        int atlasW = 34;
                        Entity flashEntity = EntityFactory.createBasicEntity(units, x, y, levelInfo.spriteName, camW, camH, atlasW);
                        StateStack flashStack = units.createComponent(StateStack.class);
                        // This case matches the previous one except that the seeker task gets 0.5
                        // instead of 1.5 and a false flag instead of true.
                        float animSpeed = 0.5f;
                        boolean loop = false;
                        BaseTask flashState = PooledObjects.createSeekerTask(animSpeed, levelInfo, actor, loop);
                        flashStack.pushState(flashState);
                        flashEntity.add(flashStack);
                        GameWorld.groups.add(flashEntity, "gp_spell");
                    }
                }
                break;
            }
            case 601: {
                float rainRadius = skill.parami1;
                // The rain task covers the defender group on the actor's line. The radius, spread
                // and interval come from parami1, parami2 and paramf1, and damage is skill.damage
                // percent of the final roll.
                long rainDamage = (long) (state.rollFinalDamage() * skill.damage / 100.0f);
                float rainSpread = skill.parami2;
                float rainInterval = skill.paramf1;
                int lineId = state.tickCount;
                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_rain_drop.mp3");
                Entity rain = UiUtils.spawn(units, PooledObjects.createRainTask(rainRadius, rainDamage, 1.0f, rainInterval, rainSpread,
                        GameWorld.defenderGroup, lineId, true, 0));
                GameWorld.groups.add(rain, "gp_spell");
                break;
            }
            case 602: {
                SortableList<Entity> targets = GameWorld.defenderGroup;
                EventSystem eventSystem = units.getSystem(EventSystem.class);
                long damageAmount = (long) (state.rollFinalDamage() * skill.damage / 100.0f);
                int targetCount = targets.size();
                for (int i = 0; i < targetCount; ++i) {
                    Entity target = targets.get(i);
                    Range targetPos = Components.positions.get(target);
                    ActorView targetView = GameWorld.bulletPool.get(target);
                    StateStack stateStack = Components.stateStacks.get(target);
                    // A flash tint already on the stack is restarted rather than stacked. A new
                    // one lasting 1.0 is pushed only when none is found.
                    FlashTint tint = (FlashTint) stateStack.findState(FlashTint.typeId33);
                    if (tint != null) {
                        tint.resetTimer();
                    } else {
                        float lifetime = 1.0f;
                        stateStack.pushState(PooledObjects.createFlashTint(lifetime));
                    }
                    float lightningX = targetPos.min;
                    float lightningY = targetPos.max - targetView.height / 2.0f + 50.0f;
                    int atlasW = 432;
                    int atlasH = 520;
                    int atlasX = 18;
                    float maxAlpha = 0.1f;
                    float offset = 0.4f;
                    EntityFactory.createTweenSprite(units, lightningX, lightningY, "fx_lightning1", atlasW, atlasH, atlasX, maxAlpha, offset, null);
                    MessageEvent message = MessageEvent.create(4);
                    int hitType = 1;
                    message.set(actor, target, damageAmount, hitType);
                    // Defender hits are queued, while the hero hit below is dispatched immediately
                    // with the same damage.
                    eventSystem.queueEvent(message);
                }
                Entity enemy22 = GameGlobals.roadSprite;
                // The hero branch checks only for null, not for an id of -1.
                if (enemy22 != null) {
                    Range heroRange = Components.positions.get(enemy22);
                    ActorView heroView = GameWorld.bulletPool.get(enemy22);
                    StateStack heroStateStack = Components.stateStacks.get(enemy22);
                    FlashTint heroTint = (FlashTint) heroStateStack.findState(FlashTint.typeId33);
                    if (heroTint != null) {
                        heroTint.resetTimer();
                    } else {
                        heroStateStack.pushState(PooledObjects.createFlashTint(1.0f));
                    }
                    float heroX = heroRange.min;
                    float heroY = heroRange.max - heroView.height / 2.0f + 50.0f;
                    EntityFactory.createEffectByName(units, heroX, heroY, "fx_lightning1", 2.0f);
                    MessageEvent message2 = MessageEvent.create(4);
                    message2.set(actor, enemy22, damageAmount, 1);
                    eventSystem.dispatchEvent(message2);
                }
                break;
            }
            case 603: {
                int columnX = ScreenSize.left + 30;
                int columnCount = skill.parami1;
                long damage = (long) (state.rollFinalDamage() * skill.damage / 100.0f);
                GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
                // The background overlay is added only when getBgMusic returns a value.
                if (gameAssets.getBgMusic() != null) {
                    Entity overlay = UiUtils.spawn(units, PooledObjects.createBackgroundEffect(3.0f, gameAssets.getBgMusic()));
                    GameWorld.groups.add(overlay, "gp_spell");
                }
                for (int i = 0; i < columnCount; ++i) {
                    float x = columnX;
                    EntityFactory.createSpellWave(units, x, 1, damage, -500, GameWorld.defenderGroup, true);
                    EntityFactory.createSpellWave(units, x, 2, damage, -500, GameWorld.defenderGroup, true);
                    EntityFactory.createSpellWave(units, x, 3, damage, -500, GameWorld.defenderGroup, true);
                    columnX += 60;
                }
                break;
            }
            case 604: {
                float buffValue = skill.parami1;
                int buffLevel = skill.parami2;
                float buffDuration = skill.paramf1;
                float buffInterval = skill.paramf2;
                SortableList<Entity> targets = GameWorld.alienGroup;
                // The size is read on every pass, so the loop follows changes to the alien group
                // made while it runs.
                for (int i = 0; i < targets.size(); ++i) {
                    GameUtils.setTargetMovement(units, targets.get(i), buffValue, buffDuration, buffInterval, buffLevel, 0.5f);
                }
                break;
            }
            case 26: {
                SpellEffects2.fireThreeLanes(units, actor, state, skill, animation, animationLength);
                break;
            }
            case 6: {
                SpellEffects2.launchToward(units, actor, state, skill, animation);
                break;
            }
            case 21: {
                SpellEffects2.sealArea(units, actor, state, skill, animation, animationLength);
                break;
            }
            case 32: {
                SortableList<Entity> targets = GameWorld.alienGroup;
                // Every alien is healed by skill.damage percent of the final roll, with no range
                // check, and the healing sound plays once.
                long damage = (long) (state.rollFinalDamage() * skill.damage / 100.0f);
                int i = 0;
                int targetCount = targets.size();
                while (i < targetCount) {
                    GameUtils.healWithEffect(units, targets.get(i), damage);
                    ++i;
                }
                SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
                soundManager.playSound("sfx_healing.mp3");
                break;
            }
            default: {
                // Types 2101 to 2113 go to SwordmanSkills. Any other unknown type makes a basic
                // attack, but only on an "attack" animation while the actor is not paused, and
                // only "attack_cri" counts as critical.
                if (skill.type >= 2101 && skill.type <= 2113) {
                    SwordmanSkills.playSkillEffect(units, actor, state, skill);
                    break;
                }
                if (animation.startsWith("attack") && !state.paused) {
                    boolean isCritical = "attack_cri".equals(animation);
                    SpellEffects2.attackTarget(units, actor, state, skill, isCritical, animation);
                }
                break;
            }
        }
        // This clear also runs after cases that leave early with break, such as 45 or 55 finding
        // no target.
        state.clearCachedSkill();
    }

    /**
     * Routes a basic attack: to bossStrike alone when the target is roadSprite, otherwise to
     * strikeTarget, which may be preceded by bossStrike and an extra knockback. The cached skill
     * is cleared at the end, except on the early return for a missing target state.
     */
    public static void attackTarget(World units, Entity actor, ActorState state, AttackSkillTable.AttackSkillInfo cultivator, boolean isCritical, String animation) {
        Entity target = state.animator;
        if (target == null || target.id == -1) {
            return;
        }
        if (state.hasFlag(8)) {
            Range actorPos = Components.positions.get(actor);
            float effectX = actorPos.min;
            float effectY = actorPos.max;
            // The compound assignments shift effectX and effectY before the first call, so both
            // strike effects share the point (x - 85, y - 59).
            EntityFactory.createEffect(units, effectX -= 85.0f, effectY -= 59.0f, "fx_strike1");
            EntityFactory.createEffect(units, effectX, effectY, "fx_strike2");
        }
        if (GameGlobals.roadSprite == state.animator) {
            SpellEffects2.bossStrike(units, actor, isCritical);
        } else {
            ActorState targetState = GameWorld.hitPool.get(state.animator);
            if (targetState == null) {
                return;
            }
            // A target with flag 1 gets no knockback from strikeTarget.
            boolean knockback = !targetState.hasFlag(1);
            // With actionId 5, bossStrike runs first and strikeTarget still follows, so one attack
            // can send two hit events.
            if (state.actionId == 5) {
                SpellEffects2.bossStrike(units, actor, isCritical);
            }
            if (state.hasFlag(8)) {
                GameUtils.applyKnockback(units, state.animator, -180.0f, 0.3f);
            }
            SpellEffects2.strikeTarget(units, actor, isCritical, knockback);
        }
        state.clearCachedSkill();
    }

    /**
     * Pushes a knockback on the target, but only while it is in reach, is not roadSprite and has
     * no LeapSkill2 state. The cast comes before the multiplication: a roll of 12.7 with a parami1
     * of 3 gives 12 × 3 = 36.
     */
    private static void leechTarget(World units, Entity actor, ActorState state, AttackSkillTable.AttackSkillInfo cultivator, String animation) {
        if (!SpellEffects2.isInRange(actor)) {
            return;
        }
        Entity alienEntity = state.animator;
        if (alienEntity != GameGlobals.roadSprite) {
            float knockback = 300.0f;
            float resistance = 1.0f;
            StateStack stateStack = Components.stateStacks.get(alienEntity);
            if (!stateStack.hasState(LeapSkill2.TYPE_ID)) {
                stateStack.pushState(PooledObjects.createKnockback((long) state.rollDamage() * cultivator.parami1, resistance, knockback, GameData.panelHeight));
            }
        }
    }

    /**
     * Lobs a projectile from the actor toward its target. The target may switch to roadSprite
     * first, and the choice of target decides which line the landing height is taken from.
     */
    private static void launchToward(World units, Entity actor, ActorState state, AttackSkillTable.AttackSkillInfo cultivator, String animation) {
        Range pos = Components.positions.get(actor);
        if (state == null || state.animator == null || state.animator.id == -1) {
            return;
        }
        Health health = Components.healths.get(actor);
        if (health == null || !health.isAlive()) {
            return;
        }
        boolean ignoreGravity = false;
        Entity target = state.animator;
        if (target != GameGlobals.roadSprite) {
            Entity roadEntity;
            // With a 50 % chance a non-hero target is replaced by a live roadSprite. This writes
            // state.animator, so the switch persists after the call.
            if (MathHelper.randomBoolean() && (roadEntity = GameGlobals.roadSprite) != null && roadEntity.id != -1) {
                state.animator = roadEntity;
                ignoreGravity = true;
            } else if (GameWorld.defenderGroup.size() == 0) {
                ignoreGravity = true;
            }
        } else if (GameWorld.defenderGroup.size() == 0) {
            ignoreGravity = true;
        }
        if (!UiUtils.isActive(state.animator)) {
            return;
        }
        Range targetPos = Components.positions.get(state.animator);
        if (targetPos == null) {
            return;
        }
        float destYPlanar;
        float actorX;
        float destX;
        ActorState otherState;
        // The target's own line (tickCount) is used unless the hero was chosen or there are no
        // defenders. A missing ActorState also falls through to the hero-style lookup through
        // coinPool.line.
        if (!ignoreGravity && (otherState = GameWorld.hitPool.get(state.animator)) != null) {
            destYPlanar = GameUtils.getLineOffset(otherState.tickCount) + GameWorld.bulletPool.get(state.animator).height / 2.0f;
            destX = targetPos.min;
            // A random ±20 is added to the landing x only when the target is more than 200 from
            // the panel's right edge.
            if (destX < GameData.panelWidthF - 200.0f) {
                actorX = pos.min;
                destX += (float) MathHelper.randomInt(-20, 20);
            } else {
                actorX = pos.min;
            }
        } else {
            destYPlanar = GameUtils.getLineOffset(GameWorld.coinPool.get(state.animator).line) + GameWorld.bulletPool.get(state.animator).height / 2.0f;
            actorX = pos.min;
            destX = targetPos.min;
        }
        // The distance is at least 10, so the arcsine argument below is always negative.
        float horizontalDistance = Math.max(actorX - destX, 10.0f);
        long damage = (long) state.getDamageAverage();
        float x = pos.min;
        float y = pos.max;
        float verticalGravity = -700.0f;
        float destZ = 1000.0f;
        // launch angle from the projectile range formula
        float pitch = (float) Math.asin(horizontalDistance * -700.0f / 1000000.0f);
        // A negative asin result goes through (π − pitch) / 2. For a distance of 500 the argument
        // is −0.35, asin gives about −0.358, and the pitch becomes about 1.750.
        pitch = pitch < 0.0f ? (3.1415927f - pitch) / 2.0f : pitch;
        EntityFactory.createSnowEffect(units, x, y, damage, verticalGravity, destYPlanar, pitch, destZ, GameWorld.defenderGroup, ignoreGravity);
    }

    /**
     * Summons copies of the monster with id parami1 at level parami2 near GameData.rightX. The
     * count is a random value between paramf1 and paramf2, truncated to int, and is reduced by how
     * many of that monster already sit in the alien group.
     */
    private static void summonMonsters(World units, Entity actor, ActorState cultivatorState, AttackSkillTable.AttackSkillInfo skill, String animation) {
        SaveProfile userData = ServiceLocator.get().getInstance(SaveProfile.class);
        SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
        soundManager.playSound("sfx_summon_monster.mp3");
        Range pos = Components.positions.get(actor);
        float effectX = pos.min;
        float effectY = pos.max;
        int summonAtlas = 227;
        int summonW = 223;
        int summonH = 34;
        float summonD = 0.15f;
        float summonMin = 0.3f;
        float summonMax = 0.15f;
        EntityFactory.createTweenEffect(units, effectX, effectY, "sprite_summon", summonAtlas, summonW, summonH, summonD, summonMin, summonMax, null);
        int monsterCount = MathHelper.randomInt((int) skill.paramf1, (int) skill.paramf2);
        MonsterTable.MonsterInfo frog = userData.monsters.getMonster(skill.parami1);
        int monsterLvl = skill.parami2;
        SortableList<Entity> alienGroup = GameWorld.alienGroup;
        int frogCount = 0;
        int i = 0;
        int alienSize = alienGroup.size();
        while (i < alienSize) {
            Entity dom = alienGroup.get(i);
            MonsterTable.MonsterSpawn spawn = GameWorld.hitPool.get(dom).monsterData;
            if (spawn != null && spawn.monsterId == frog.id) {
                ++frogCount;
            }
            ++i;
        }
        // at most 10 summons of this kind at once
        int materialCount = Math.min(monsterCount, 10 - frogCount);
        int j = 0;
        while (j < materialCount) {
            EntityFactory.createMonsterSimple(units, GameData.rightX + MathHelper.randomInt(-40, 40), frog, monsterLvl, GameUtils.randomOneToThree());
            ++j;
        }
    }

    /**
     * Starts a burst task at the actor's x, with a hit count drawn between parami1 and parami2. It
     * reads cultivatorState.monsterData, so the caster must carry monster data.
     */
    private static void drainSpell(World units, Entity actor, ActorState cultivatorState, AttackSkillTable.AttackSkillInfo skill, String animation) {
        Range pos = Components.positions.get(actor);
        // The cast applies before the division, so a final roll of 123.9 becomes 123 / 5 = 24. The
        // monster damage is divided by 5 in the same integer way.
        long baseDamage = (long) cultivatorState.rollFinalDamage() / 5L;
        long monsterDamage = cultivatorState.monsterData.dmg / 5L;
        float duration = 0.8f;
        BaseTask task = PooledObjects.createBurstTask(duration, MathHelper.randomInt(skill.parami1, skill.parami2), monsterDamage, baseDamage, pos.min);
        Entity bingo = UiUtils.spawn(units, task);
        GameWorld.groups.add(bingo, "gp_spell");
    }

    private static void fireThreeLanes(World units, Entity actor, ActorState state, AttackSkillTable.AttackSkillInfo skill, String animation, int animationLength) {
        Range pos = Components.positions.get(actor);
        long damage = (long) state.getDamageAverage();
        boolean isCritical = false;
        ActorView view = GameWorld.bulletPool.get(actor);
        if (MathHelper.chance(state.getAttackPower())) {
            damage = (long) (damage + state.damageRoller.get() * state.getAttackRange());
            isCritical = true;
        }
        float x = pos.min - view.width / 2.0f + 20.0f;
        float y = pos.max;
        SaveProfile userData = ServiceLocator.get().getInstance(SaveProfile.class);
        BulletTable.Bullet bullet = userData.bullets.get(skill.parami1);
        EntityFactory.createParticleEffect(units, x, y, bullet, damage, 2, isCritical);
        if (MathHelper.randomBoolean()) {
            EntityFactory.createParticleEffect(units, x, GameUtils.getLineOffset(1) + 66.0f - 20.0f, bullet, damage, 1, isCritical);
        }
        if (MathHelper.randomBoolean()) {
            EntityFactory.createParticleEffect(units, x, GameUtils.getLineOffset(3) + 66.0f - 20.0f, bullet, damage, 3, isCritical);
        }
    }

    /**
     * Uses the same edge-to-edge gap as strikeTarget: centres 100 apart with widths 40 and 60 give
     * 100 − 20 − 30 = 50, which is then compared with the actor's maxDistance.
     */
    public static boolean isInRange(Entity actor) {
        Entity target;
        ActorState state = GameWorld.hitPool.get(actor);
        if (state.animator == null || (target = state.animator).id == -1) {
            return false;
        }
        Range pos = Components.positions.get(actor);
        Range targetPos = Components.positions.get(target);
        ActorView view = GameWorld.bulletPool.get(actor);
        ActorView targetView = GameWorld.bulletPool.get(target);
        float distance = Math.abs(pos.min - targetPos.min) - view.width / 2.0f - targetView.width / 2.0f;
        if (distance < state.maxDistance) {
            return true;
        }
        return false;
    }

    /**
     * Handles special skill types before castSkill's switch. Types 33, 34 and 9 leave the switch
     * and post event 1021 with 0.3 at the end. Types 10, 12, 13 and 14 return true on their own
     * without that event. Any other type returns false so that castSkill handles it.
     */
    public static boolean tryCastSpecial(World units, Entity actor, AttackSkillTable.AttackSkillInfo skill, String animation, int animationLength) {
        switch (skill.type) {
            case 33:
            case 34: {
                Range pos = Components.positions.get(actor);
                SortableList<Entity> targets = GameWorld.defenderGroup;
                ActorView view = GameWorld.bulletPool.get(actor);
                EventSystem eventSystem = units.getSystem(EventSystem.class);
                long damage = (long) (GameWorld.hitPool.get(actor).rollFinalDamage() * skill.damage / 100.0f);
                int targetCount = targets.size();
                for (int i = 0; i < targetCount; ++i) {
                    Entity target = targets.get(i);
                    Range targetPos = Components.positions.get(target);
                    ActorView targetView = GameWorld.bulletPool.get(target);
                    // The 200 zone is measured between body edges, like isInRange. Each defender
                    // inside it gets a hit effect, a parami1 push and a queued hitType 4 event
                    // carrying skill.damage percent of the final roll.
                    float distance = Math.abs(targetPos.min - pos.min) - view.width / 2.0f - targetView.width / 2.0f;
                    float ATTACK_ZONE = 200.0f;
                    if (!(distance < ATTACK_ZONE)) continue;
                    ActorView targetView2 = GameWorld.bulletPool.get(target);
                    GameUtils.applyHitEffect(units, target, skill.paramf1, 0.0f, targetView2.height / 2.0f);
                    GameUtils.applyKnockback(units, target, -skill.parami1, 0.2f);
                    MessageEvent message = MessageEvent.create(4);
                    int hitType = 4;
                    message.set(actor, target, damage, hitType);
                    eventSystem.queueEvent(message);
                }
                break;
            }
            case 9: {
                Range pos = Components.positions.get(actor);
                SortableList<Entity> targets = GameWorld.defenderGroup;
                int targetCount = targets.size();
                for (int i = 0; i < targetCount; ++i) {
                    Entity target = targets.get(i);
                    Range targetPos = Components.positions.get(target);
                    // This case measures from centre to centre within 300 and sends no damage
                    // event. Defenders only receive a hit effect and a push, then the sound plays
                    // once.
                    float distance = Math.abs(targetPos.min - pos.min);
                    float ATTACK_ZONE = 300.0f;
                    if (!(distance < ATTACK_ZONE)) continue;
                    ActorView targetView = GameWorld.bulletPool.get(target);
                    GameUtils.applyHitEffect(units, target, skill.paramf1, 0.0f, targetView.height / 2.0f);
                    GameUtils.applyKnockback(units, target, -skill.parami1, 0.4f);
                }
                SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
                soundManager.playSound("sfx_scorpion_cri.mp3");
                break;
            }
            case 10: {
                Range pos = Components.positions.get(actor);
                float effectX = pos.min - 125.0f;
                float effectY = pos.max - 150.0f;
                EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
                float fadeDuration = 0.5f;
                // Event 1021 is posted here with 0.5, and the case returns before the shared 0.3
                // post. The second pair of strike effects sits 116 to the right of the first, at
                // (x − 9, y − 150).
                eventBus.post(1021, fadeDuration);
                EntityFactory.createEffect(units, effectX, effectY, "fx_strike1");
                EntityFactory.createEffect(units, effectX, effectY, "fx_strike2");
                float effectX2 = 116.0f;
                EntityFactory.createEffect(units, effectX += effectX2, effectY, "fx_strike1");
                EntityFactory.createEffect(units, effectX, effectY, "fx_strike2");
                SortableList<Entity> targets = GameWorld.defenderGroup;
                int i = 0;
                float heroDistance = 300.0f;
                int size = targets.size();
                // Defenders whose centre is within 300 of the actor get a fixed hit strength of 2
                // and a push of 120. No damage event is sent.
                while (i < size) {
                    Entity dom = targets.get(i);
                    float distance = Math.abs(Components.positions.get(dom).min - pos.min);
                    if (distance < heroDistance) {
                        ActorView targetView = GameWorld.bulletPool.get(dom);
                        float damageRate = 2.0f;
                        GameUtils.applyHitEffect(units, dom, damageRate, 0.0f, targetView.height / 2.0f);
                        GameUtils.applyKnockback(units, dom, -120.0f, 0.4f);
                    }
                    ++i;
                }
                return true;
            }
            case 12: {
                ActorState cultivatorState = GameWorld.hitPool.get(actor);
                Range pos = Components.positions.get(actor);
                long bulletDamage = (long) cultivatorState.rollDamage();
                float bulletAddSpeed = 0.0f;
                float bulletY = pos.max;
                // The storm starts 30 right of the actor with one fresh damage roll and aims at
                // the defender group.
                float bulletX = pos.min + 30.0f;
                float magicNum1 = -1000.0f;
                EntityFactory.createBulletStorm(units, bulletAddSpeed, bulletX, bulletY, bulletDamage, magicNum1, Color.WHITE, GameWorld.defenderGroup);
                SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
                soundManager.playSound("launch_bullet_storm.mp3");
                return true;
            }
            case 13: {
                GameUtils.showReflexEffect(actor, "attack_poison", false, true, 1.0f);
                SortableList<Entity> targets = GameWorld.defenderGroup;
                int targetCount = targets.size();
                // Every defender is poisoned for 3.0 at rate 0.5, and event 1026 carries purple.
                for (int i = 0; i < targetCount; ++i) {
                    Entity target = targets.get(i);
                    GameUtils.applyEffectToTarget(units, target,
                            EffectFactory.obtainTextPopup(3.0f, "buff_poison", 0.0f,
                                    GameWorld.bulletPool.get(target).height / 2.0f + 10.0f, 0.5f));
                }
                EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
                int msgInt = 1026;
                eventBus.post(msgInt, Color.PURPLE);
                return true;
            }
            case 14: {
                GameUtils.showReflexEffect(actor, "attack_call", false, true, 2.0f);
                SaveProfile data = ServiceLocator.get().getInstance(SaveProfile.class);
                // Four fixed monster entries spawn at GameData.rightX, each at a random level from
                // 70 to 80.
                EntityFactory.createMonsterSimple(units, GameData.rightX, data.monsters.getMonster(28), MathHelper.randomInt(70, 80), GameUtils.randomOneToThree());
                EntityFactory.createMonsterSimple(units, GameData.rightX, data.monsters.getMonster(29), MathHelper.randomInt(70, 80), GameUtils.randomOneToThree());
                EntityFactory.createMonsterSimple(units, GameData.rightX, data.monsters.getMonster(26), MathHelper.randomInt(70, 80), GameUtils.randomOneToThree());
                EntityFactory.createMonsterSimple(units, GameData.rightX, data.monsters.getMonster(27), MathHelper.randomInt(70, 80), GameUtils.randomOneToThree());
                return true;
            }
            default: {
                return false;
            }
        }
        // Reached only by types 33, 34 and 9, after their loops finish.
        EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
        int msgInt = 1021;
        float durationOnTarget = 0.3f;
        eventBus.post(msgInt, durationOnTarget);
        return true;
    }

    /**
     * Records the current game time in speedBonus on every call and uses the gap since the
     * previous call. Only stateId 3000 affects BattleStats. Every path returns false.
     */
    public static boolean trackSpeed(World units, Entity actor, AttackSkillTable.AttackSkillInfo skill, ActorState cultivatorState) {
        if (cultivatorState == null) {
            return false;
        }
        SaveProfile userData = ServiceLocator.get().getInstance(SaveProfile.class);
        double nowSeconds = userData.userData.gameTime;
        float elapsed = (float) (nowSeconds - cultivatorState.speedBonus);
        cultivatorState.speedBonus = (float) nowSeconds;
        if (cultivatorState.stateId == 3000) {
            // faster repeated calls raise the battle scale, capped at 4
            float scale = 0.5f / elapsed;
            if (scale > 2.0f) {
                BattleStats battleStats = ServiceLocator.get().getInstance(BattleStats.class);
                battleStats.setScale(Math.min(4.0f, scale));
            }
        }
        return false;
    }

}
