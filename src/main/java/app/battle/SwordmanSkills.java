/*
 * Runs the swordman hero's skills, chosen by `skillInfo.type` (2101 to 2113), in two phases.
 * `castSkill` is the cast phase: it checks range or other conditions, pushes an animation or
 * action state onto the caster's `StateStack`, plays a sound, and sometimes spawns extra entities.
 * When a skill cannot fire, it either sets the move delay to zero or falls back to
 * `castBasicAttack`, which re-dispatches attack skill 1 through `SkillDispatcher`.
 * `playSkillEffect` is the impact phase: it computes damage, finds defenders on the caster's line
 * inside a horizontal box, queues damage `MessageEvent`s and rolls the loot and heal bonuses. Both
 * phases share the static `GameWorld` pools and groups and the singletons from `ServiceLocator`.
 */
package app.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;

import app.task.BaseTask;
import app.battle2.MessageEvent;
import app.battle3.BattleStats;
import app.bounds.MathHelper;
import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import app.collect.SortableList;
import app.data.AttackSkillTable.AttackSkillInfo;
import app.data.SkillTable2;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.geom.Range;
import app.geom.StateStack;
import app.geom.Tint;
import app.skill.BurstInfo;
import app.skill.CloneSkill;
import app.skill.DelayedStopAction;
import app.skill.PooledObjects;
import app.skill.SomersaultSkill;
import app.skill.SwordmanCharge;
import app.skill.TitansSkill;
import app.skill.WhirlwindAction;
import app.slot.ActorState;
import app.slot.ActorView;
import app.slot.MoveTween;
import game.effect.EffectFactory;
import ecs.Entity;
import ecs.World;
import app.core.EventBus;
import app.core.ServiceLocator;
import systems.EventSystem;
import app.core.Components;

/**
 * Only static methods and no fields; all state comes from `GameWorld` collections, component
 * mappers and `ServiceLocator` singletons.
 */
public class SwordmanSkills {

    /**
     * Cast phase: decides whether the skill fires and queues its animation or action state; the
     * hit itself is resolved in `playSkillEffect`.
     */
    public static void castSkill(World world, Entity entity, AttackSkillInfo skillInfo, ActorState actor) {
        // Every cast starts with a 0.3 s move delay; several branches that fire nothing set it
        // back to 0 so the actor does not pause for a skipped cast.
        actor.setMoveDelay(0.3F);
        // The skill level travels in `offsetX` and is truncated to int; checks such as `level >=
        // 3` unlock extra projectiles.
        int level = (int) skillInfo.offsetX;
        // Half the battle scale, never below 1. Example: scale 4 gives 2, so case 2101 passes
        // 1.0/2 = 0.5 and 2 to `createSkillEffect`; any scale up to 2 gives 1.
        float scale = Math.max(1.0F, ServiceLocator.get().getInstance(BattleStats.class).getScale() / 2.0F);
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);

        switch (skillInfo.type) {
            case 2101:
                if (SpellEffects2.isInRange(entity)) {
                    Range targetRange = Components.positions.get(actor.animator);
                    Range range = Components.positions.get(entity);
                    ActorView view = GameWorld.bulletPool.get(entity);
                    // `view.visible` serves as a facing flag throughout this class. It is true
                    // when the target's x is less than the caster's, and offsets are then negated.
                    boolean isRight = targetRange.min < range.min;
                    view.visible = isRight;
                    StateStack stack = Components.stateStacks.get(entity);
                    stack.pushState(PooledObjects.createSkillEffect(1.0F / scale, "attack_hit", scale, null));
                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_swordman_strike.mp3");
                    // A timed action entity is spawned and joined to "gp_spell" alongside the
                    // other spell entities.
                    Entity emitter = UiUtils.spawn(world, PooledObjects.timedAction(0.4F, null, 0.6F));
                    GameWorld.groups.add(emitter, "gp_spell");
                    if (level >= 3) {
                        // Damage = roll × skill percent × (1 + hero bonus), truncated to long.
                        // Example: roll 1000, damage 150, bonus 0.2 gives 1000 × 1.5 × 1.2 = 1800.
                        long damage = (long) (actor.rollFinalDamage() * (skillInfo.damage / 100.0F) * (hero.damageBonus + 1.0F));
                        // The drop starts 130 units on the facing side: behind x when `visible` is
                        // true, ahead of it otherwise.
                        float startX = range.min + (view.visible ? -130 : 130);
                        float startY = range.max - 60.0F;
                        // The burst starts 600 units above `startY` and ends at `startY`, using 6
                        // and half the damage (integer division, so 1801 gives 900).
                        BurstInfo info = PooledObjects.dropBurst(startX, startY + 600.0F, startY, 100.0F, 0.2F, 6, damage / 2L, 2, "sprite_drop_bullet", 18, "fx_explode1", "sfx_explode_short.mp3");
                        Entity splash = UiUtils.spawn(world, info);
                        GameWorld.groups.add(splash, "gp_spell");
                    }
                } else {
                    actor.setMoveDelay(0F);
                }
                return;
            case 2102:
                if (SpellEffects2.isInRange(entity)) {
                    StateStack stack = Components.stateStacks.get(entity);
                    // A second whirlwind is never stacked. If one is already running, the branch
                    // only clears the move delay; the early return skips that reset when a new
                    // whirlwind starts.
                    if (!stack.hasState(WhirlwindAction.TYPE_ID)) {
                        float p1 = skillInfo.paramf1;
                        float p2 = skillInfo.paramf2;
                        int p3 = skillInfo.parami1;
                        long damage = (long) (actor.rollDamage() * (skillInfo.damage / 100.0F) * (hero.damageBonus + 1.0F));
                        // `actor.tickCount` is passed wherever this class expects a line or group;
                        // here it selects the group the whirlwind hits.
                        BaseTask state = PooledObjects.whirlwind(p1, p2, p3, damage, GameUtils.getGroupId(actor.tickCount), level);
                        stack.pushState(state);
                        return;
                    }
                    actor.setMoveDelay(0F);
                } else {
                    castBasicAttack(world, entity);
                }
                return;
            case 2103:
                if (SpellEffects2.isInRange(entity)) {
                    StateStack stack = Components.stateStacks.get(entity);
                    // Only the animation and sound are queued here; the moon slash's damage box is
                    // built in `playSkillEffect` case 2103.
                    stack.pushState(PooledObjects.createSkillEffect(0.5F / scale, "attack_moon", scale, null));
                    SoundManager sharedSoundSystem = ServiceLocator.get().getInstance(SoundManager.class);
                    sharedSoundSystem.playSound("sfx_swordman_charge2.mp3");
                } else {
                    castBasicAttack(world, entity);
                }
                return;
            case 2104:
                if (SpellEffects2.isInRange(entity)) {
                    StateStack stack = Components.stateStacks.get(entity);
                    stack.pushState(PooledObjects.createSkillEffect(0.8F / scale, "attack_fire", scale, null));
                    SoundManager sharedSoundSystem = ServiceLocator.get().getInstance(SoundManager.class);
                    sharedSoundSystem.playSound("sfx_swordman_strike.mp3");
                } else {
                    actor.setMoveDelay(0F);
                }
                return;
            // No range check: this aura skill always plays its animation at fixed 0.5 and 2.0,
            // ignoring `scale`.
            case 2105: {
                StateStack stack = Components.stateStacks.get(entity);
                BaseTask state = PooledObjects.createSkillEffect(0.5F, "skill", 2.0F, null);
                stack.pushState(state);
                Range range = Components.positions.get(entity);
                EntityFactory.createTweenSprite(world, range.min, range.max, "fx_golden_star", 180, 180, 34, 0.15F, 0.4F, null);
                SoundManager sharedSoundSystem = ServiceLocator.get().getInstance(SoundManager.class);
                sharedSoundSystem.playSound("sfx_swordman_titans.mp3");
                return;
            }
            case 2106: {
                StateStack stack = Components.stateStacks.get(entity);
                BaseTask state = PooledObjects.createSkillEffect(0.5F / scale, "attack_cri", scale, null);
                stack.pushState(state);
                return;
            }
            case 2107:
                // At most three clones. With three or more, the cast becomes a basic attack and
                // the move delay stays at 0.3.
                if (GameWorld.swCloneGroup.size() >= 3) {
                    castBasicAttack(world, entity);
                    return;
                } else if (GameWorld.swCloneGroup.size() < 3) {
                    StateStack stack = Components.stateStacks.get(entity);
                    BaseTask state = PooledObjects.createSkillEffect(0.7F, "skill", 1.0F, null);
                    stack.pushState(state);

                    Range range = Components.positions.get(entity);
                    EntityFactory.createTweenSprite(world, range.min, range.max, "fx_golden_star", 180, 180, 34, 0.15F, 0.4F, null);
                }
                // Reached only on the spawn path, so the cast animation plays without pausing
                // movement.
                actor.setMoveDelay(0F);
                return;
            case 2108:
                // An animator id of -1, like null, means there is no target; the branch then just
                // clears the move delay.
                if (actor.animator != null && actor.animator.id != -1) {
                    Range range = Components.positions.get(entity);
                    Range targetRange = Components.positions.get(actor.animator);
                    // The charge fires only strictly between the two bounds. Example: `parami1`
                    // 600 and `parami2` 100 with distance 350 charge; distance 50 or 600 falls
                    // back to a basic attack.
                    float maxRange = skillInfo.parami1;
                    float minRange = skillInfo.parami2;
                    float distance = Math.abs(range.min - targetRange.min);
                    if (distance < maxRange && distance > minRange) {
                        ActorState enemy = GameWorld.hitPool.get(actor.animator);
                        // Only charge at a target on the same lane, or one without a lane
                        if (actor.tickCount == enemy.tickCount || enemy.tickCount == 0) {
                            // If the target is on another line, nothing is pushed and the 0.3 s
                            // move delay set at entry stays.
                            StateStack stack = Components.stateStacks.get(entity);
                            if (!stack.hasState(SwordmanCharge.ID)) {
                                float moveRange = skillInfo.paramf1;
                                // Stop offset scales with the enemy's `animFrame` value. Example:
                                // `animFrame` 2 and `moveRange` 0.2 give 2 × 0.5 = 1.0.
                                float enemyRange = enemy.animFrame * (moveRange + 0.3F);
                                float newX = range.min;
                                float targetX = targetRange.min;
                                float rightLimit = GameData.panelHeight + 120.0F;
                                float leftLimit = GameData.panelWidthF;
                                // `MathUtils.clamp(value, min, max)` takes the first limit as the
                                // minimum, so the result lies in [`panelHeight` + 120,
                                // `panelWidthF`]. Approaching from the left stops short of the
                                // target; from the right it lands half the offset past it.
                                // Example: target 800, offset 100, caster 500 gives 700; caster
                                // 1000 gives 850. The clamped value is reused as the dash
                                // destination x.
                                leftLimit = MathUtils.clamp(targetX + enemyRange * (newX < targetX ? -1.0F : 0.5F), rightLimit, leftLimit);
                                long skillDamage = (long) (actor.rollFinalDamage() * (skillInfo.damage / 100.0F) * (hero.damageBonus + 1.0F));

                                // Skipped when a charge is already on the stack, so repeated casts
                                // during a dash add nothing.
                                BaseTask actionState = PooledObjects.obtainDash(leftLimit, range.max, moveRange, skillDamage, actor.tickCount, level);
                                stack.pushState(actionState);
                            }
                        }
                    } else {
                        castBasicAttack(world, entity);
                    }
                } else {
                    actor.setMoveDelay(0F);
                }
                return;
            case 2109:
                if (SpellEffects2.isInRange(entity)) {
                    StateStack stack = Components.stateStacks.get(entity);
                    BaseTask state = PooledObjects.createSkillEffect(0.5F, "attack_jump", 1.2F, null);
                    stack.pushState(state);
                    Range targetRange = Components.positions.get(actor.animator);
                    Range range = Components.positions.get(entity);
                    ActorView view = GameWorld.bulletPool.get(entity);
                    boolean isRight = targetRange.min < range.min;
                    view.visible = isRight;
                    float startX = range.min + (isRight ? -200 : 200);
                    float startY = range.max - 70.0F;
                    float endX = startX;
                    float endY = startY + 1000F;
                    float timeSpan = skillInfo.paramf1;
                    // This skill uses `getMaxDamage` rather than a random roll, so its damage is
                    // the same on every cast.
                    long damage = (long) (actor.getMaxDamage() * (skillInfo.damage / 100.0F) * (hero.damageBonus + 1.0F));
                    float splashs = skillInfo.parami1;
                    // The projectile is created 1000 units above the target height; `dropStrike`
                    // moves it from `endY` down to `startY`.
                    Entity proj = EntityFactory.createBasicEntity(world, startX, endY, "combine_critical_hit", 300, 403, 18);
                    StateStack s = world.createComponent(StateStack.class);
                    s.pushState(PooledObjects.dropStrike(0.45F, startX, endY, endX, startY, damage, splashs, 2, timeSpan));
                    proj.add(s);
                    if (level >= 3) {
                        // Extra drops scale with level: `subs × 3` gives 3 at level 3 and 9 at
                        // level 5, each dealing half damage.
                        int subs = level - 2;
                        BurstInfo info = PooledObjects.dropBurst(startX, startY + 500.0F, startY, 100.0F, 0.2F, subs * 3, damage / 2L, 2, "sprite_drop_dragon", 18, "barlong_explode", "sfx_drop_sword_hit.mp3");
                        Entity splash = UiUtils.spawn(world, info);
                        GameWorld.groups.add(splash, "gp_spell");
                    }
                } else {
                    castBasicAttack(world, entity);
                }
                return;
            case 2110: {
                StateStack actionStack = Components.stateStacks.get(entity);
                // Only the animation and sound happen here; case 2110 in `playSkillEffect` applies
                // the aimed-shot effect.
                BaseTask state = PooledObjects.createSkillEffect(0.5F / scale, "skill", scale, null);
                actionStack.pushState(state);

                SoundManager sharedSoundSystem = ServiceLocator.get().getInstance(SoundManager.class);
                sharedSoundSystem.playSound("sfx_swordman_skill1.mp3");
                return;
            }
            case 2111:
                if (SpellEffects2.isInRange(entity)) {
                    Range targetRange = Components.positions.get(actor.animator);
                    Range range = Components.positions.get(entity);
                    ActorView view = GameWorld.bulletPool.get(entity);
                    boolean isRight = targetRange.min < range.min;
                    view.visible = isRight;
                    StateStack actionStack = Components.stateStacks.get(entity);
                    // Sets facing toward the target before the jump animation; the ground hit is
                    // resolved in `playSkillEffect` case 2111.
                    BaseTask state = PooledObjects.createSkillEffect(1.0F / scale, "attack_jump", scale, null);
                    actionStack.pushState(state);
                    SoundManager sharedSoundSystem = ServiceLocator.get().getInstance(SoundManager.class);
                    sharedSoundSystem.playSound("sfx_swordman_pre_jump.mp3");
                } else {
                    actor.setMoveDelay(0F);
                }
                return;
            case 2112: {
                StateStack actionStack = Components.stateStacks.get(entity);
                // Runs only when no titans state is active, so a second cast while it lasts does
                // nothing.
                if (!actionStack.hasState(TitansSkill.typeId58)) {
                    SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                    // The extended skill at index 10 supplies per-level arrays; the equipped level
                    // indexes them, so it must be below each array's length.
                    SkillTable2.SkillEntry skillEntry = profile.swordmanExtendSkills.get(10);
                    ProtectedInt skillLevel = profile.userData.swman.equippedSkills.get(skillEntry.id);
                    // `parami2` is an int widened to float and used as the action's deadline.
                    float deadlineTime = skillInfo.parami2;
                    long damage;
                    int duration;
                    // An unequipped skill (null level) falls back to index 0 of each parameter
                    // array.
                    if (skillLevel != null) {
                        damage = (long) (actor.getMaxDamage() * (skillEntry.paramf1[skillLevel.get()] / 100.0F) * (hero.damageBonus + 1.0F));
                        duration = skillEntry.parami1[skillLevel.get()];
                    } else {
                        damage = (long) (actor.getMaxDamage() * (skillEntry.paramf1[0] / 100.0F) * (hero.damageBonus + 1.0F));
                        duration = skillEntry.parami1[0];
                    }

                    BaseTask action = PooledObjects.titans(deadlineTime, damage, duration);
                    actionStack.pushState(action);
                }
                return;
            }
            case 2113: {
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                // Same lookup pattern as case 2112, but with extended skill index 9 and `paramf2`
                // as the guard radius.
                SkillTable2.SkillEntry skillEntry = profile.swordmanExtendSkills.get(9);
                ProtectedInt skillLevel = profile.userData.swman.equippedSkills.get(skillEntry.id);
                float deadlineTime = skillInfo.parami2;
                float guardRadius;
                long damage;
                if (skillLevel != null) {
                    // Damage and radius are computed before the state check below, so they are
                    // also computed on casts that push nothing.
                    damage = (long) (actor.rollFinalDamage() * (skillEntry.paramf1[skillLevel.get()] / 100.0F) * (hero.damageBonus + 1.0F));
                    guardRadius = skillEntry.paramf2[skillLevel.get()];
                } else {
                    damage = (long) (actor.rollFinalDamage() * (skillEntry.paramf1[0] / 100.0F) * (hero.damageBonus + 1.0F));
                    guardRadius = skillEntry.paramf2[0];
                }

                StateStack actionStack = Components.stateStacks.get(entity);
                // Only one somersault state at a time; if one is active, the computed values are
                // dropped.
                if (!actionStack.hasState(SomersaultSkill.skillId)) {
                    BaseTask state = PooledObjects.somersault(damage, deadlineTime, guardRadius);
                    actionStack.pushState(state);
                }
                return;
            }
            default:
                return;
        }

    }

    /**
     * Fallback used when a skill cannot fire. It loads attack skill 1 from the profile, stores its
     * id in the caster's `cachedSkill`, then hands it to `SkillDispatcher`.
     */
    private static void castBasicAttack(World world, Entity entity) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        AttackSkillInfo skillInfo = profile.attackSkills.get(1);
        ActorState hitState = GameWorld.hitPool.get(entity);
        hitState.cachedSkill = skillInfo.id;
        SkillDispatcher.performSkill(world, entity, skillInfo);
    }

    /**
     * Impact phase: builds hit boxes or spawns projectiles and effects. Only cases 2101 and 2106
     * `break` to the shared ground-strike sound at the end; every other case returns first.
     */
    public static void playSkillEffect(World world, Entity entity, ActorState actor, AttackSkillInfo skillInfo) {
        actor.setMoveDelay(0.3F);
        int level = (int) skillInfo.offsetX;
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);

        SoundManager sharedSoundSystem;
        switch (skillInfo.type) {
            case 2101: {
                Range range = Components.positions.get(entity);
                ActorView view = GameWorld.bulletPool.get(entity);
                long damage = (long) (actor.rollFinalDamage() * (skillInfo.damage / 100.0F) * (hero.damageBonus + 1.0F));
                SortableList<Entity> defenders = GameUtils.getDefenderList(actor.tickCount);
                EventSystem eventSystem = world.getSystem(EventSystem.class);
                float minX = range.min;
                // Hit box of width `parami2` on the facing side. Example: x 500 and width 200 give
                // [500, 700], or [300, 500] when `visible` is true.
                int dataInt = skillInfo.parami2;
                float maxX = dataInt + minX;
                if (view.visible) {
                    minX -= (float) dataInt;
                    maxX -= (float) dataInt;
                }

                int count = defenders.size();
                // Every defender on the caster's line is tested; the list comes from
                // `GameUtils.getDefenderList` for `actor.tickCount`.
                for (int i = 0; i < count; ++i) {
                    Entity e = defenders.get(i);
                    Range r = Components.positions.get(e);
                    ActorView b = GameWorld.bulletPool.get(e);
                    // The defender spans its width, centred on range.min. The test only
                    // checks whether either edge of the defender lies inside the box, so a
                    // defender wider than the box that covers it entirely is missed.
                    float rMinX = r.min - b.width / 2.0F;
                    float rMaxX = r.min + b.width / 2.0F;
                    boolean intersect = false;
                    if (rMinX >= minX && rMinX <= maxX) {
                        intersect = true;
                    } else if (rMaxX >= minX && rMaxX <= maxX) {
                        intersect = true;
                    }

                    if (intersect) {
                        // Damage is queued on the `EventSystem` rather than applied directly, so
                        // it takes effect when that system handles its queue.
                        MessageEvent messageEvent = MessageEvent.create(4);
                        messageEvent.set(entity, e, damage, 2);
                        eventSystem.queueEvent(messageEvent);
                        // Coin drops (item 1011) happen only in rhythm mode, on a chance equal to
                        // `lootBonus`, and only when that bonus is positive.
                        if (hero.rhythmMode) {
                            float rate = hero.stat.lootBonus;
                            if (rate > 0.0F && MathHelper.chance(rate)) {
                                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                                EntityFactory.createDrop(world, r.min, r.max, profile.items.get(1011), true);
                                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_beat_coin.mp3");
                            }
                        }

                        // Separate roll: with chance `regenBonus`, heal effects worth half the hit
                        // damage spawn at the defender.
                        float rate = hero.stat.regenBonus;
                        if (rate > 0.0F) {
                            if (MathHelper.chance(rate)) {
                                GameUtils.spawnHealEffects(world, r.min, r.max, damage / 2L);
                            }
                        }

                        // Knockback hits only defenders whose x is greater than the caster's,
                        // whichever way the caster faces; `parami1` is its strength.
                        if (r.min > range.min) {
                            GameUtils.applyKnockback(world, e, skillInfo.parami1, 0.05F);
                        }
                    }
                }

                // Resolved here so the ground-strike sound after the switch plays for this skill.
                sharedSoundSystem = ServiceLocator.get().getInstance(SoundManager.class);
                break;
            }
            case 2103: {
                Range range = Components.positions.get(entity);
                ActorView view = GameWorld.bulletPool.get(entity);
                // The slash is centred 180 units on the facing side. Example: x 500 not facing
                // left gives a centre of 680.
                float interpolationFactor = (view.visible ? -180 : 180) + range.min;
                float sy = range.max + 30.0F;
                float tempInt = 260.0F;
                float sourceX;
                // Level 3 and above widen the box from 260 to 660 and add a second sprite 180
                // further out. Example: centre 680 gives a box of [550, 810] at low level and
                // [350, 1010] at level 3, with sprites at 680 and 860.
                if (level >= 3) {
                    tempInt = 660.0F;
                    EntityFactory.createTweenSprite(world, interpolationFactor, sy, "fire_x", 250, 255, 34, 0.1F, 0.2F, null);
                    if (view.visible) {
                        sourceX = interpolationFactor - 180.0F;
                    } else {
                        sourceX = 180.0F + interpolationFactor;
                    }
                } else {
                    sourceX = interpolationFactor;
                }

                EntityFactory.createTweenSprite(world, sourceX, sy, "fire_x", 250, 255, 34, 0.1F, 0.2F, null);
                float minX = interpolationFactor - tempInt / 2.0F;
                float maxX = interpolationFactor + tempInt / 2.0F;
                SortableList<Entity> enemies = GameUtils.getDefenderList(actor.tickCount);
                EventSystem eventSystem = world.getSystem(EventSystem.class);
                long damage = (long) (actor.rollDamage() * (skillInfo.damage / 100.0F) * (hero.damageBonus + 1.0F));
                float offsetY = skillInfo.paramf1;
                int enemyCount = enemies.size();

                for (int i = 0; i < enemyCount; ++i) {
                    Entity target = enemies.get(i);
                    Range enemyRange = Components.positions.get(target);
                    ActorView enemyView = GameWorld.bulletPool.get(target);
                    // The enemy span is its width centred on `range.min`, passed to
                    // `UiUtils.overlaps` with the slash box.
                    float enemyX = enemyRange.min - enemyView.width / 2.0F;
                    float enemyRight = enemyView.width + enemyX;
                    if (UiUtils.overlaps(minX, maxX, enemyX, enemyRight)) {
                        if (hero.rhythmMode) {
                            float rate = hero.stat.lootBonus;
                            if (rate > 0.0F && MathHelper.chance(rate)) {
                                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                                EntityFactory.createDrop(world, enemyRange.min, enemyRange.max, profile.items.get(1011), true);
                                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_beat_coin.mp3");
                            }
                        }

                        float rate = hero.stat.regenBonus;
                        if (rate > 0.0F) {
                            if (MathHelper.chance(rate)) {
                                GameUtils.spawnHealEffects(world, enemyRange.min, enemyRange.max, damage / 2L);
                            }
                        }

                        // Unlike case 2101, the loot and heal rolls run before the damage event is
                        // queued; there is no knockback, but a hit effect is offset by `paramf1`.
                        MessageEvent messageEvent = MessageEvent.create(4);
                        messageEvent.set(entity, target, damage, 2);
                        eventSystem.queueEvent(messageEvent);
                        GameUtils.applyHitEffect(world, target, offsetY, 0.0F, enemyView.height / 2.0F);
                    }
                }

                // Event 1021 is posted on the bus after all hits, whether or not any enemy was
                // inside the box.
                ServiceLocator.get().getInstance(EventBus.class).post(1021, null);
                return;
            }
            case 2104: {
                Range range = Components.positions.get(entity);
                ActorView view = GameWorld.bulletPool.get(entity);
                long damage = (long) (actor.rollFinalDamage() * (skillInfo.damage / 100.0F) * (hero.damageBonus + 1.0F));
                // Direct damage goes only to the current target, with a null source and code 1,
                // unlike the box skills' caster source and code 2.
                if (actor.animator != null && actor.animator.id != -1) {
                    Range targetRange = Components.positions.get(actor.animator);
                    MessageEvent messageEvent = MessageEvent.create(4);
                    messageEvent.set(null, actor.animator, damage, 1);
                    world.getSystem(EventSystem.class).queueEvent(messageEvent);
                    if (hero.rhythmMode) {
                        float rate = hero.stat.lootBonus;
                        if (rate > 0.0F && MathHelper.chance(rate)) {
                            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                            EntityFactory.createDrop(world, targetRange.min, targetRange.max, profile.items.get(1011), true);
                            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_beat_coin.mp3");
                        }
                    }

                    float rate = hero.stat.regenBonus;
                    if (rate > 0.0F) {
                        if (MathHelper.chance(rate)) {
                            GameUtils.spawnHealEffects(world, targetRange.min, targetRange.max, damage / 2L);
                        }
                    }
                }

                float tick = skillInfo.paramf2;
                // The trail's tick damage is a fifth of the rolled damage, using integer division.
                long maxAttackTicks = damage / 5L;
                float spawnY = skillInfo.paramf1;
                float maxTicks = skillInfo.parami1;
                boolean addTick = view.visible;
                float startX = range.min;
                // Trail span of length `parami1` on the facing side. Example: length 400 and x 500
                // give [100, 500] when `visible` is true, otherwise [600, 1000], which starts a
                // quarter length ahead.
                startX = addTick ? startX - maxTicks : startX + maxTicks / 4.0F;
                int special = level >= 3 ? 1 : 0;
                Entity action = UiUtils.spawn(world, PooledObjects.fireTrail(startX, startX + maxTicks, GameUtils.getLineOffset(actor.tickCount), tick, maxAttackTicks, spawnY, GameUtils.getDefenderList(actor.tickCount), actor.tickCount, special));
                GameWorld.groups.add(action, "gp_spell");
                return;
            }
            case 2105: {
                float duration = skillInfo.parami1;
                // `parami2` is read as a percentage: 25 becomes 0.25.
                float lineOffset = skillInfo.parami2 / 100.0F;
                GameUtils.applyEffectToTarget(world, entity, EffectFactory.obtainBurstAura(duration, skillInfo.paramf1, skillInfo.paramf2, level >= 3, lineOffset));
                Tint tint = Components.tintMapper.get(entity);
                // A `Tint` component is created and attached on first use; later casts reuse it
                // and reset all its fields below.
                if (tint == null) {
                    tint = world.createComponent(Tint.class);
                    entity.add(tint).changedInWorld();
                }

                tint.elapsed = 0F;
                tint.enabled = true;
                tint.alpha = 0.6F;
                tint.color.set(Color.valueOf("991515"));
                tint.steps = 1001;
                // The tint strength is set to the aura duration from `parami1`.
                tint.strength = duration;
                return;
            }
            case 2106: {
                Range range = Components.positions.get(entity);
                long damage = (long) (actor.rollFinalDamage() * (skillInfo.damage / 100.0F) * (hero.damageBonus + 1.0F));
                int bladeParam = skillInfo.parami1;
                ActorView view = GameWorld.bulletPool.get(entity);
                String img;
                int imgWidth;
                int imgHeight;
                // Level 3 and above swap in a golden blade sprite with its own size; level 4 and
                // above also set the last `flyingBlade` flag.
                if (level >= 3) {
                    img = "sprite_blade_golden";
                    imgWidth = 159;
                    imgHeight = 172;
                } else {
                    img = "sprite_curve_blade";
                    imgWidth = 189;
                    imgHeight = 150;
                }

                Entity bullet = EntityFactory.createBasicEntity(world, range.min + (view.visible ? -30 : 30), range.max, img, imgWidth, imgHeight, 34);
                // The blade sprite's `hidden` flag is the inverse of the caster's `visible` flag.
                Components.sprites.get(bullet).hidden = !view.visible;
                MoveTween tween = world.createComponent(MoveTween.class);
                tween.weight = 5;
                tween.speed = 0.1F;
                tween.velocityY = 0.1F;
                bullet.add(tween);
                StateStack actions = world.createComponent(StateStack.class);
                // The blade travels 950 units in the facing direction: negative when `visible` is
                // true.
                actions.pushState(PooledObjects.flyingBlade(view.visible ? -950.0F : 950.0F, damage, GameUtils.getGroupId(actor.tickCount), bladeParam, level >= 4));
                bullet.add(actions);
                GameWorld.groups.add(bullet, "gp_spell");
                sharedSoundSystem = ServiceLocator.get().getInstance(SoundManager.class);
                break;
            }
            case 2107: {
                Range range = Components.positions.get(entity);
                // The `IntArray` comes from a pool and is returned at the end of the case; every
                // path below reaches `Pools.free`.
                IntArray intParam3 = Pools.obtain(IntArray.class);
                intParam3.clear();
                intParam3.addAll(new int[]{1, 3, 2});
                // Drop the lanes already taken by existing clones
                SortableList swClones = GameWorld.swCloneGroup;
                int cloneCount = swClones.size();
                for (int i = 0; i < cloneCount; ++i) {
                    CloneSkill cloneSkill = (CloneSkill) GameUtils.getTargetBar((Entity) swClones.get(i), CloneSkill.TYPE_ID);
                    if (cloneSkill != null) {
                        intParam3.removeValue(cloneSkill.targetType);
                    }
                }

                if (intParam3.size > 0) {
                    int ownLine = actor.tickCount;
                    intParam3.removeValue(ownLine);
                    int freeCount = intParam3.size;
                    // MathHelper.randomInt(n) is assumed to return an index from 0 to n. With two
                    // free lanes, the argument 1 picks index 0 or 1.
                    int targetLine = freeCount > 0 ? intParam3.get(MathHelper.randomInt(freeCount - 1)) : ownLine;
                    long damage = (long) (actor.rollDamage() * (skillInfo.damage / 100.0F) * (hero.damageBonus + 1.0F));
                    float attackDelay = skillInfo.paramf1;
                    float maxDistance = skillInfo.parami2;
                    float moveSpeed = skillInfo.paramf2;
                    EntityFactory.createSwordClone(world, targetLine, range.min, damage, attackDelay, maxDistance, moveSpeed);
                    // Level 3 and above add a second clone on the next remaining free line, with
                    // the same damage and parameters.
                    if (level >= 3) {
                        intParam3.removeValue(targetLine);
                        if (intParam3.size > 0) {
                            EntityFactory.createSwordClone(world, intParam3.get(0), range.min, damage, attackDelay, maxDistance, moveSpeed);
                        }
                    }
                }

                Pools.free(intParam3);
                return;
            }
            case 2110: {
                ActorView view = GameWorld.bulletPool.get(entity);
                // `parami1` and `parami2` are widened to float before being passed to the
                // aimed-shot effect.
                float attackPower = skillInfo.parami1;
                float extraSpeedForHits = skillInfo.parami2;
                float maxAttackSpeedBonus = skillInfo.paramf1;
                // The y offset is 40% of the actor's height, upward.
                GameUtils.applyEffectToTarget(world, entity, EffectFactory.obtainAimedShot(attackPower, 6.0F, -0.4F * view.height, extraSpeedForHits, maxAttackSpeedBonus, level));
                return;
            }
            case 2111: {
                Range range = Components.positions.get(entity);
                ActorView view = GameWorld.bulletPool.get(entity);
                long damage = (long) (actor.rollFinalDamage() * (skillInfo.damage / 100.0F) * (hero.damageBonus + 1.0F));
                SortableList<Entity> defenders = GameUtils.getDefenderList(actor.tickCount);
                EventSystem eventSystem = world.getSystem(EventSystem.class);
                float minX = range.min;
                // Same box and edge test as case 2101, but its width comes from `parami1`, and
                // there is no knockback.
                int dataInt = skillInfo.parami1;
                float maxX = dataInt + minX;
                if (view.visible) {
                    minX -= (float) dataInt;
                    maxX -= (float) dataInt;
                }

                int count = defenders.size();
                for (int i = 0; i < count; ++i) {
                    Entity e = defenders.get(i);
                    Range r = Components.positions.get(e);
                    ActorView b = GameWorld.bulletPool.get(e);
                    float rMinX = r.min - b.width / 2.0F;
                    float rMaxX = r.min + b.width / 2.0F;
                    boolean intersect = false;
                    if (rMinX >= minX && rMinX <= maxX) {
                        intersect = true;
                    } else if (rMaxX >= minX && rMaxX <= maxX) {
                        intersect = true;
                    }

                    if (intersect) {
                        if (hero.rhythmMode) {
                            float rate = hero.stat.lootBonus;
                            if (rate > 0.0F && MathHelper.chance(rate)) {
                                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                                EntityFactory.createDrop(world, r.min, r.max, profile.items.get(1011), true);
                                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_beat_coin.mp3");
                            }
                        }

                        float rate = hero.stat.regenBonus;
                        if (rate > 0.0F) {
                            if (MathHelper.chance(rate)) {
                                GameUtils.spawnHealEffects(world, r.min, r.max, damage / 2L);
                            }
                        }

                        MessageEvent messageEvent = MessageEvent.create(4);
                        messageEvent.set(entity, e, damage, 2);
                        eventSystem.queueEvent(messageEvent);
                    }
                }

                // The hit sprite sits 50 units past the box centre on the facing side. Example: a
                // box of [300, 500] with `visible` true gives 350.
                float px = (view.visible ? -50 : 50) + (minX + maxX) / 2.0F;
                float py = range.max - view.height * 0.5F;
                Entity hitEffect = EntityFactory.createTweenSprite(world, px, py, "groud_hit1", -1, -1, 34, 0.1F, 0.3F, null);
                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_sword_attack4.mp3");
                ServiceLocator.get().getInstance(EventBus.class).post(1021, null);
                // At level 3 and above the ground-hit sprite is tinted yellow.
                if (level >= 3) {
                    Components.sprites.get(hitEffect).setTint(Color.YELLOW);
                }
                return;
            }
            default:
                return;
        }

        // Reached only from cases 2101 and 2106, the two that assign `sharedSoundSystem` before
        // `break`.
        sharedSoundSystem.playSound("sfx_sword_strike_ground.mp3");
    }

    /**
     * Pushes a delayed stop carrying `enabled`, but only when none is pending, so repeated calls
     * before it runs are ignored.
     */
    public static void applyStateChange(Entity entity, boolean enabled) {
        StateStack actionStack = Components.stateStacks.get(entity);
        if (!actionStack.hasState(DelayedStopAction.typeId62)) {
            actionStack.pushState(PooledObjects.delayedStop(enabled));
        }

    }
}
