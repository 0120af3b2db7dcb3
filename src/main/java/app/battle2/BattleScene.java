/*
 * Resolves each battle message in handle by its type, through private steps that change the
 * BattleHero and SaveProfile fetched from the ServiceLocator on each call, the GameGlobals sprites
 * and the engine's entities. startStage resets the hero's flags, builds the hero if none stands
 * and hands the waves to StageScheduler or BattleWaveController. damage may then kill a monster,
 * leaving drops, or kill the hero, ending the stage. The hero's guard flag lets endStage run once
 * per stage, and blocking holds input. leaveBattle deletes every entity and clears the sprites, so
 * a restart calls it before startStage.
 */
package app.battle2;

import app.battle.GameUtils;
import app.battle.SkillCaster;
import app.battle.SkillEffects;
import app.battle.SpellCasting;
import app.battle.WaveSpawner;
import app.battle4.BattleWaveController;
import app.battle4.OrbLaunchController;
import app.battle4.StageScheduler;
import app.collect.SortableList;
import app.core.Components;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.CardTable;
import app.data.ChapterTable;
import app.data.LevelTable;
import app.data.PetTable3;
import app.game2.EntityFactory;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.GameWorld;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game2.StatsReporter;
import app.game3.BattleHero;
import app.game3.PlayerData2;
import app.geom.Health;
import app.geom.Range;
import app.geom.SpriteState;
import app.skill.JumpLaunch;
import app.skill.PooledObjects;
import app.slot.ActorState;
import ecs.Entity;
import ecs.World;

/**
 * Handles every MessageEvent posted to the battle. Field use per type follows its posters; time
 * is often a plain number rather than a time.
 *
 * <pre>
 *  2  drag at (time, extra1), pointer extra2        InputHandlerSystem.touchDragged
 *  3  start stage: chapter time, stage extra1       VestigeDialog/2/3, VestigeGoldenDialog, GameApp (1040), GameUtils.startMission
 *  4  damage: source hits target for time, number
 *     style amount (0 shows none)                   EffectHandler, SpellEffects2, SkillCaster, RushSkill, GameUtils and ~70 skills
 *  5  source left the field (escaped / gone)        SpellEffects2, RushSkill
 *  8  lane change, time -1 down / 1 up              InputHandlerSystem.fling, MenuNavigator (keys)
 *  9  field clear: next wave                        BattleWaveController, StageScheduler
 * 10  pickup reached the counter (source)           PickupBehavior
 * 11, 12, 64, 66  flying drop phases: end, start
 *     / drops waiting, return leg, landing          PhaseBehavior
 * 13  hero attack: time 1 tap, 2 wand, 3 shake
 *     off the stun                                  InputHandlerSystem, MenuNavigator, BattleHero.updateBattle
 * 14  hero level changed (coins / money)            GameUtils.tryLevelUp, GameUtils.tryUnlockSkill
 * 15  dragon levelled up (source = its PetInfo)     DragonDetailPanel, GameScreen, BattleHud
 * 16  dragon ultimate: pet id in time               BattleHud avatar, TalentBar
 * 17  energy tick, ratio per second                 BattleWaveController, StageScheduler
 * 18  stage drained: over, won if the hero stands  BattleWaveController, StageScheduler
 * 19  restart the stage (hero.level)                PauseMenu, StageClearDialog2
 * 20  leave the battle                              StageClearDialog, StageClearDialog2, PauseMenu, GameUtils.exitGame/leaveBattle
 * 21  apply the pending card (hero.activeCard)      MagicBoxAction, GameApp (1012, on resume)
 * 22  timed card effects running                    BattleHero.updateBattle
 * 23  dispatch pet source (farm) / target (pet)     PetPickerDialog, GameUtils.dispatchIdleHeroes
 * 25  revive slot time, pet extra1 (paid)           BattleHud
 * 26  leave the ending scene                        EndingView, MainScreen2, EndingScreen
 * 27  server time in time                           GameApp, ServerClient
 * 28, 29  guide step on / off (debug)               GameApp (1034, 1036, 1046)
 * 30, 31  previous / next target                    MenuNavigator
 * 32  long press: charge an orb                     InputHandlerSystem, MenuNavigator
 * 33  touch released: throw the charged orb         InputHandlerSystem, MenuNavigator
 * 34, 35  orb source reached target (which takes
 *     it) / recycled                                OrbReturnSkill, SineShotSkill, RecycleOrbSkill
 * 36  full charge without an orb skill              OrbLaunchController
 * 39  counter cycle of source (Particle)            CounterSystem
 * 41  enemy arrow landed, time damage              ArrowAttack (through ItemTable)
 * 42  game started                                  GameApp
 * 43  fireball landed, time damage                  FireballAction (through ItemTable)
 * 44  double tap on source                          InputHandlerSystem
 * 45  chapter scene entered: start hero.chapter's
 *     stage hero.level                              GameApp.enterChapter
 * 77  menu scene entered                            GameApp.enterMenu
 * 46  bullet-screen monster entered                 BattleWaveController
 * 47  elite bonus at (time, extra1), extra2 drops   SpellEffects2
 * 48  endless mode from wave time                   ChallengeStartCallback, ConfigResponseHandler
 * 50  gem attribute of player time grew             Synthesizer
 * 51  summon: price time, dragon extra1 (3000 =
 *     sacrifice), slot extra2, mode amount          SummonPanel
 * 52  cut hit at (time, extra1)                     PlayerCombatBehavior
 * 54  hero mode ran out                             BattleHero.updateBattle
 * 56  time scale param                              GameApp (1045)
 * 57  super ball charge score in time               SuperBallWidget
 * 58  falling fire landed, time damage              FireTrail, VestigeFireSkill (through ItemTable)
 * 60  spell ended at (time, extra1)                 ParkSpellAction
 * 61  unit landed on its lane                       JumpBehavior, EnemyAiSkill, PlayerCombatBehavior, SwordmanCharge
 * 65  gem worn by player time                       GemPowers
 * 68  menu key while hero mode runs                 MenuNavigator
 * 70  skill effect source finished                  SkillEffect
 * 71  hero skill unlocked                           GameUtils.tryUnlockSkill
 * 72  battle stats recalculated                     BattleStats
 * 73  hero ultimate, skill in time                  TalentBar
 * 74  hero ultimate became ready                    BattleHero.addEventProgress
 * 78  ending music restarted                        EndingView
 * 79  server answered: show the scene               ServerWaitDialog
 * </pre>
 */
public class BattleScene extends ComponentHandler<MessageEvent> {

    // Seconds of stun removed by one tap while stunned.
    private static final float STUN_SHAKE = 0.1f;

    /**
     * Fetched on every call rather than kept, so each step works on whatever BattleHero the
     * ServiceLocator holds at that moment.
     */
    private BattleHero hero() {
        return ServiceLocator.get().getInstance(BattleHero.class);
    }

    private SaveProfile profile() {
        return ServiceLocator.get().getInstance(SaveProfile.class);
    }

    /**
     * An entity with id -1 counts as gone, the same test SkillDispatcher makes. Handlers check
     * this before reading any component, so a deleted unit is ignored.
     */
    private static boolean isLive(Entity entity) {
        return entity != null && entity.id != -1;
    }

    /**
     * The dragon entity standing in skill slot 1, 2 or 3, as BattleHero.updateStats pairs them.
     */
    private static Entity slotEntity(int slot) {
        // Any slot outside 1 to 3 gives null, which callers treat as an empty slot.
        switch (slot) {
            case 1:
                return GameGlobals.alienSprite;
            case 2:
                return GameGlobals.missSprite;
            case 3:
                return GameGlobals.cloneSprite;
            default:
                return null;
        }
    }

    private void startStage(int chapterId, int stage) {
        ChapterTable.Chapter chapter = profile().chapters.get(chapterId);
        // A chapter id missing from the profile leaves the hero and the field untouched.
        if (chapter == null) return;
        BattleHero hero = hero();
        // Stage numbers are 1-based; a missing stage starts the chapter from its first one.
        hero.startBattle(chapter, Math.max(1, stage));
        // The flags are cleared after startBattle. Clearing guard lets this stage's endStage run,
        // clearing charged drops the old result, and clearing blocking takes input again. wave
        // restarts at 1.
        hero.wave = 1;
        hero.guard = false;
        hero.charged = false;
        hero.blocking = false;
        // A time scale left over from message 56 is put back to 1.
        ServiceLocator.get().getInstance(GameController.class).setTimeScale(1.0f);
        // The hero entity is built only when none stands. After leaveBattle roadSprite is null, so
        // a restart builds a fresh hero with the profile's energy value.
        if (!isLive(GameGlobals.roadSprite)) {
            EntityFactory.createHero(this.engine, 2, profile().userData.getEnergy());
        }
        startWaves(chapter);
        // The HUD (stage, dragons, skill slots) and the map are shown for the stage now set.
        ServiceLocator.get().getInstance(EventBus.class).post(1023, null);
    }

    /**
     * StageScheduler runs the modes it sets bosses up for (100, 104, 105), StageSpawner runs 102
     * by itself, and BattleWaveController runs the chapters. Both are stopped first, so only the
     * stage's own system spawns.
     */
    private static boolean onScheduler(ChapterTable.Chapter chapter) {
        // Chapter 102 returns false here, so message 9 in endless mode goes to
        // BattleWaveController.advanceTurn.
        return chapter.chapterId == 100 || chapter.chapterId == 104 || chapter.chapterId == 105;
    }

    private void startWaves(ChapterTable.Chapter chapter) {
        BattleWaveController waves = this.engine.getSystem(BattleWaveController.class);
        StageScheduler scheduler = this.engine.getSystem(StageScheduler.class);
        // Both systems are refreshed on every start, so neither keeps a plan from the stage
        // before. At most one is then started, and chapter 102 starts neither.
        waves.refresh();
        scheduler.refresh();
        if (onScheduler(chapter)) {
            scheduler.loadStageEvents();
        } else if (chapter.chapterId != 102) {
            waves.startTurn();
        }
    }

    /**
     * Damage from source to target. Shields and armour take their part first; what is left comes
     * off the target's health and is booked to the hero or the dragon slot that dealt it.
     */
    private void damage(Entity source, Entity target, long amount, int style) {
        // Damage to a missing, deleted or already dead target is dropped. A second hit on a dying
        // unit therefore neither shows a number nor drops loot twice.
        if (!isLive(target)) return;
        Health health = Components.healths.get(target);
        if (health == null || !health.isAlive()) return;

        // Only units with an ActorState go through shield and then armour, and the hero, which has
        // none, takes the full amount. The order matters: armour only sees what the shield let
        // through.
        ActorState state = GameWorld.hitPool.get(target);
        if (state != null) {
            amount = GameUtils.absorbByShield(this.engine, target, amount);
            amount = GameUtils.applyArmorAbsorb(this.engine, state, target, amount);
        }
        // If absorption leaves 0 or less, nothing is shown or booked. For example, 100 damage with
        // 70 taken by the shield and 30 by armour ends here.
        if (amount <= 0) return;

        health.damage(amount);
        // The number shown is the amount left after absorption.
        GameUtils.spawnDamageByType(this.engine, target, amount, style, 0, 0);

        BattleHero hero = hero();
        // Only damage to monsters is booked, and only from the hero or one of the three slot
        // dragons. Other sources, such as a landed shot, book nothing.
        if (source != null && GameWorld.alienGroup.contains(target)) {
            if (source == GameGlobals.roadSprite) {
                hero.addDamage(amount);
            } else if (source == GameGlobals.alienSprite) {
                hero.healLine1(amount);
            } else if (source == GameGlobals.missSprite) {
                hero.healLine2(amount);
            } else if (source == GameGlobals.cloneSprite) {
                hero.healLine3(amount);
            }
        }

        // The hero gets no health bar sync, death animation or drops here. Its fall only ends the
        // stage as lost, and a hit that leaves it standing does nothing more.
        if (target == GameGlobals.roadSprite) {
            if (!health.isAlive()) {
                // The hero fell: the stage is over and lost.
                endStage(false);
            }
            return;
        }
        GameUtils.syncHealthBar(target);
        // A killed unit gets its death animation, then kill leaves its drops at its position.
        if (!health.isAlive()) {
            GameUtils.setDeathAnimation(target, 0.5f);
            kill(target, state);
        }
    }

    /**
     * A killed monster drops its bonus package, as an escaping one does (SpellEffects2); a killed
     * boss leaves its chest with an item rolled from its swipe pool.
     */
    private void kill(Entity target, ActorState state) {
        // A target without an ActorState leaves nothing. One with monsterData drops its bonus even
        // if it also has skillData.
        if (state == null) return;
        Range at = Components.positions.get(target);
        if (state.monsterData != null) {
            EntityFactory.spawnDrops(this.engine, at.min, at.max, state.monsterData.bonus);
        } else if (state.skillData != null) {
            EntityFactory.createBossChest(this.engine, at.min, at.max, state.skillData.swipe.roll());
        }
    }

    /**
     * A landed shot (ItemTable's messages 41, 43, 58) damages every target whose position lies
     * within the shot sprite's half width and half height of where it landed; with withHero the
     * hero counts as a target too.
     */
    private void land(Entity shot, SortableList<Entity> targets, boolean withHero, long amount) {
        if (!isLive(shot)) return;
        Range at = Components.positions.get(shot);
        SpriteState sprite = Components.sprites.get(shot);
        if (at == null || sprite == null) return;
        // The half sizes come from the sprite's frameCount and frameIndex as they stand. With
        // frameCount 40 and frameIndex 30 the box is 20 by 15, so a shot at (100, 50) hits a
        // target at (115, 60) but not one at (125, 50).
        float halfW = sprite.frameCount / 2f;
        float halfH = sprite.frameIndex / 2f;
        // Targets are visited from the end of the list. If a kill takes one out of the list, the
        // ones still to visit keep their indices.
        for (int i = targets.size() - 1; i >= 0; i--) {
            Entity target = targets.get(i);
            if (isHit(target, at, halfW, halfH)) {
                // Every target hit takes the full amount with the shot itself as source, so landed
                // shots book nothing to the hero.
                damage(shot, target, amount, 1);
            }
        }
        // The hero is tested after the group, and only when withHero is set, which is the case for
        // enemy arrows.
        if (withHero && isHit(GameGlobals.roadSprite, at, halfW, halfH)) {
            damage(shot, GameGlobals.roadSprite, amount, 1);
        }
    }

    private static boolean isHit(Entity target, Range at, float halfW, float halfH) {
        if (!isLive(target)) return false;
        Range pos = Components.positions.get(target);
        // min is read as x and max as y. Both distances must lie within the half sizes, so a
        // target exactly on the box's edge is hit.
        return pos != null && Math.abs(pos.min - at.min) <= halfW && Math.abs(pos.max - at.max) <= halfH;
    }

    private void endStage(boolean won) {
        BattleHero hero = hero();
        // guard makes endStage run once per stage. A hero death followed by message 18, or a stage
        // already left through leaveBattle, finds it set and returns.
        if (hero.guard) return;
        hero.guard = true;
        // charged keeps whether the stage was won, and blocking stops further input.
        hero.charged = won;
        hero.blocking = true;
        hero.endBattle();
        PlayerData2 data = profile().userData;
        // Stars and unlocks are booked only for a win on a stage that the player data holds a
        // score for.
        if (won && data.hasStageScore(hero.chapter.chapterId, hero.level)) {
            // A stage opened on the chapter card books its stars (BattleHero.updateStats) and
            // opens the next stage: the chapter's next one, or the next chapter's first after its
            // fourth.
            hero.updateStats();
            data.unlockMission(hero.chapter.chapterId, hero.level, hero.achievementCount);
            // Chapter 5 stage 2 opens stage 3, and stage 4 opens chapter 6 stage 1. The next
            // chapter is unlocked without checking that it exists.
            if (hero.level < 4) {
                data.unlockMission(hero.chapter.chapterId, hero.level + 1, 0);
            } else {
                data.unlockMission(hero.chapter.chapterId + 1, 1, 0);
            }
        }
        if (!won && ModeFlags.isMode(3)) {
            // The intro's scripted battle is lost to its boss: the intro overlay plays on.
            ServiceLocator.get().getInstance(GameController.class).screen.getGameScreen().notifyDefeat();
            return;
        }
        // Every other ending, won or lost, posts 1022 on the EventBus. A loss in mode 3 posts
        // nothing.
        ServiceLocator.get().getInstance(EventBus.class).post(1022, null);
    }

    /**
     * A tap (1) or the wand (2) strikes the current target with the hero's damage, a crit rolled
     * by getBestDamage; a tap while stunned (3) shakes some of the stun off instead.
     */
    private void heroAttack(int kind) {
        BattleHero hero = hero();
        // A dead hero, or held input, ignores taps, the wand and shakes alike, and the tap is not
        // counted.
        if (!hero.alive || hero.blocking) return;
        if (kind == 1) {
            // Taps are counted for the ending's statistics (achievement 3).
            ServiceLocator.get().getInstance(StatsReporter.class).logEvent(3, 1);
        }
        if (kind == 3) {
            // Each shake takes 0.1 off the stun and never goes below 0. A stun of 0.25 ends after
            // three shakes: 0.15, then 0.05, then 0.
            hero.stunTimer = Math.max(0, hero.stunTimer - STUN_SHAKE);
            return;
        }
        // A tap or wand strike while still stunned is counted but hits nothing.
        if (hero.stunTimer > 0) return;
        Entity player = GameGlobals.roadSprite;
        if (!isLive(player)) return;
        // The hero's own lane is tried first.
        Entity target = GameUtils.getOpponentByLine(GameWorld.coinPool.get(player).line);
        // findNearestTarget reads the attacker's ActorState, which the hero has not: the hero
        // takes the front monster of another lane instead.
        for (int line = 1; line <= 3 && !isLive(target); line++) {
            target = GameUtils.getOpponentByLine(line);
        }
        if (!isLive(target)) return;

        // A crit is read off the two values. With total damage 100 and best damage 250 the hit is
        // critical, drawn in style 4 with the attack_cri sound. If best equals total, it is a
        // normal hit in style 2.
        long normal = hero.getTotalDamage();
        long dealt = hero.getBestDamage();
        boolean critical = dealt > normal;
        // startAttack and stopAttack wrap the damage call, so the attack state is up only while
        // the hit is resolved.
        hero.startAttack();
        hero.playSoundKey(critical ? "attack_cri" : (kind == 1 ? "attack1" : "attack2"));
        hero.playAttackSound();
        damage(player, target, dealt, critical ? 4 : 2);
        hero.stopAttack();
        // Only a tap that struck a target ends the tap hint; a wand strike does not.
        if (kind == 1) {
            endHint(1);
        }
    }

    /**
     * A jump already on the hero's stack takes it to its lane first; another pushed meanwhile (one
     * flick sends drags and a fling) would run after the later ones and take the hero back.
     * PlayerCombatBehavior holds its own jump back the same way.
     */
    private static boolean isJumping(Entity player) {
        return Components.stateStacks.get(player).hasState(JumpLaunch.typeId87);
    }

    /**
     * Moves the hero one lane in the given direction, lanes 1 to 3, with the hero's jump
     * (JumpLaunch, as PlayerCombatBehavior moves it), which sets its lane when it lands.
     */
    private void changeLane(int direction) {
        Entity player = GameGlobals.roadSprite;
        if (!isLive(player) || hero().blocking || isJumping(player)) return;
        // A lane of 0 is treated as the middle lane, 2.
        int lane = GameWorld.coinPool.get(player).line == 0 ? 2 : GameWorld.coinPool.get(player).line;
        // Direction 1 (up) lowers the lane number. From lane 2 it goes to 1; from lane 1 it would
        // reach 0, which is refused, so the hero stays put.
        int next = lane - direction;
        if (next < 1 || next > 3) return;
        // The jump task is pushed toward lane next, and the hero's line changes only when it
        // lands. The hint ends as soon as the jump is pushed.
        GameUtils.pushTask(this.engine, player, PooledObjects.createTintState(next, 0.3f), true);
        endHint(2);
    }

    /**
     * The hinted move was made: its flag ends the hint that BattleWaveController.showTutorialTips
     * shows each second while the flag is missing, and the hint shown takes its box away.
     */
    private static void endHint(int flag) {
        // The flag is added once, so only the first matching move hides the HUD's hint box.
        if (ModeFlags.hasFlag(flag)) return;
        ModeFlags.addFlag(flag);
        ServiceLocator.get().getInstance(GameController.class).screen.getHud().hideScoreLabel();
    }

    private void levelUpHero() {
        Entity player = GameGlobals.roadSprite;
        if (!isLive(player)) return;
        SaveProfile profile = profile();
        Health health = Components.healths.get(player);
        // The new maximum keeps the share of health the hero had.
        float ratio = health.maxHp > 0 ? health.currentHp / health.maxHp : 1;
        // oldHp is the level hp before the data is replaced below, and the maximum is scaled from
        // it.
        float oldHp = GameWorld.coinPool.get(player).data.hp;
        GameWorld.coinPool.get(player).data = profile.heroes.getLevel(profile.userData.getEnergy());
        // Level hp scales the maximum, which already holds the resolver bonuses.
        if (oldHp > 0) {
            // For example, maxHp 1000 with level hp going from 200 to 300 becomes 1500. With an
            // old level hp of 0 the maximum is left as it was.
            health.maxHp = health.maxHp * GameWorld.coinPool.get(player).data.hp / oldHp;
        }
        health.currentHp = health.maxHp * ratio;
        Range range = Components.positions.get(player);
        EntityFactory.createEffect(this.engine, range.min, range.max, "fx_levelup");
    }

    private void levelUpDragon(PetTable3.PetInfo pet) {
        if (pet == null) return;
        // Only the first guard found for the pet takes the new record. A pet with no live guard on
        // the field changes nothing.
        Entity dragon = GameUtils.findFirstGuardOf(pet);
        if (!isLive(dragon)) return;
        ActorState state = GameWorld.hitPool.get(dragon);
        state.heroData = pet.getCurrentRecord();
        Range range = Components.positions.get(dragon);
        EntityFactory.createEffect(this.engine, range.min, range.max, "fx_levelup");
    }

    /**
     * The hero's filled talent (73) is spent: its skill is queued on the caster, the way
     * GameEventHandler queues the swordman's, and its progress starts again.
     */
    private void castUltimate(int skillId, Entity caster) {
        BattleHero hero = hero();
        // Nothing is queued while the hero is down or the caster is gone, and the talent's
        // progress is then kept.
        if (!hero.alive || !isLive(caster)) return;
        ActorState state = GameWorld.hitPool.get(caster);
        state.pendingSkill = skillId;
        state.hitStun += state.speed;
        // Progress restarts only after the skill is queued, so a refused cast above loses no
        // progress.
        hero.resetEventProgress(skillId);
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_dragon_skill.mp3");
    }

    private void dragonUltimate(int petId) {
        // A dragon's ultimate is cast only while the hero is alive, and SkillCaster receives the
        // pet id.
        if (hero().alive) SkillCaster.castSkill(this.engine, petId);
    }

    private void heroUltimate(int skillId) {
        // The hero's ultimate is queued on the hero entity itself.
        castUltimate(skillId, GameGlobals.roadSprite);
    }

    /**
     * Each second every dragon on the field gains the ratio of energy toward its talent, under
     * its state id (the pet id the HUD's SP bar reads); its first tick builds the tracker.
     */
    private void energyTick(float ratio) {
        BattleHero hero = hero();
        // Energy stops building while the hero is down.
        if (!hero.alive) return;
        for (int slot = 1; slot <= 3; slot++) {
            Entity dragon = slotEntity(slot);
            if (isLive(dragon)) hero.addEventProgress(GameWorld.hitPool.get(dragon).stateId, ratio);
        }
        hero.checkTimeSync();
    }

    private void revive(int slot, int petId) {
        Entity dragon = slotEntity(slot);
        // A standing dragon is healed to full instead of being rebuilt, and petId goes unused.
        if (isLive(dragon)) {
            Health health = Components.healths.get(dragon);
            health.currentHp = health.maxHp;
            GameUtils.syncHealthBar(dragon);
            return;
        }
        PetTable3.PetInfo pet = profile().pets.getPet(petId);
        // An unknown pet id leaves the slot empty.
        if (pet == null) return;
        // The dragon is built at the player's dragon level for that pet, in the given slot.
        EntityFactory.createDefender(this.engine, 0, pet, profile().userData.getDragonLevel(petId), slot);
    }

    /**
     * The card's price is paid in coins here; the dragon then takes the slot (mode 1), or the
     * slot's dragon is given up (mode 2, dragon 3000).
     */
    private void summon(long price, int petId, int slot, int mode) {
        SaveProfile profile = profile();
        // A price of 0 or less is free. If spendMoneyOn refuses the price, nothing else happens.
        if (price > 0 && !profile.userData.spendMoneyOn(price, 3)) return;
        BattleHero hero = hero();
        Entity current = slotEntity(slot);
        // Giving up a dragon only starts its death animation. skillA, skillB or skillC keep their
        // old pet id.
        if (mode == 2 || petId == 3000) {
            if (isLive(current)) {
                GameUtils.setDeathAnimation(current, 0.5f);
            }
            return;
        }
        PetTable3.PetInfo pet = profile.pets.getPet(petId);
        if (pet == null) return;
        // The slot's skill field records the pet before the defender is built. A slot outside 1 to
        // 3 builds nothing.
        switch (slot) {
            case 1:
                hero.skillA = petId;
                break;
            case 2:
                hero.skillB = petId;
                break;
            case 3:
                hero.skillC = petId;
                break;
            default:
                return;
        }
        EntityFactory.createDefender(this.engine, 0, pet, profile.userData.getDragonLevel(petId), slot);
        // 1016 is posted only when a dragon was placed.
        ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
    }

    private void applyPendingCard() {
        BattleHero hero = hero();
        CardTable.Card card = hero.activeCard;
        if (card == null) return;
        // The card is cleared before it is applied, so a repeated message 21 finds nothing and the
        // card applies once.
        hero.activeCard = null;
        SkillEffects.apply(this.engine, card);
        hero.addUsedSkill(card.id);
    }

    private void leaveBattle() {
        BattleHero hero = hero();
        // guard is set without endStage's bookings, so a later hero death or message 18 ends
        // nothing and unlocks nothing.
        hero.guard = true;
        hero.blocking = true;
        hero.endBattle();
        GameController controller = ServiceLocator.get().getInstance(GameController.class);
        // Time scale and pause are reset so the next scene runs at normal speed.
        controller.setTimeScale(1.0f);
        controller.resume();
        // All entities are deleted, then the global sprites are nulled so isLive fails on them and
        // startStage builds a new hero.
        this.engine.deleteAllEntities();
        GameGlobals.roadSprite = null;
        GameGlobals.alienSprite = GameGlobals.missSprite = GameGlobals.cloneSprite = null;
        // A boss chest or its prize left on the field would hold the next stage (isIdle).
        GameGlobals.defenderSprite = GameGlobals.topSprite = null;
    }

    private void dragToLane(float y) {
        Entity player = GameGlobals.roadSprite;
        if (!isLive(player) || hero().blocking || isJumping(player)) return;
        int lane = 1;
        for (int line = 2; line <= 3; line++) {
            if (Math.abs(GameUtils.getLineOffset(line) - y) < Math.abs(GameUtils.getLineOffset(lane) - y)) lane = line;
        }
        // No jump is pushed when the hero is already on that lane, so repeated drags within one
        // lane do nothing.
        if (GameWorld.coinPool.get(player).line != lane) {
            GameUtils.pushTask(this.engine, player, PooledObjects.createTintState(lane, 0.3f), true);
            endHint(2);
        }
    }

    private void dispatchToFarm(Object farm, Object pet, long time) {
        // Sources or targets of any other type are ignored, and time is passed to the farming
        // record as it stands.
        if (!(farm instanceof ChapterTable.Chapter) || !(pet instanceof PetTable3.PetInfo)) return;
        profile().userData.addFarmingRecord((PetTable3.PetInfo) pet, time, ((ChapterTable.Chapter) farm).chapterId);
        ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
    }

    private void eliteBonus(float x, float y, int count) {
        SaveProfile profile = profile();
        // Each drop is a separate entity of the profile's item 1002 at the same point. A count of
        // 0 or less makes none.
        for (int i = 0; i < count; i++) {
            EntityFactory.createDrop(this.engine, x, y, profile.items.get(1002), true);
        }
    }

    @Override
    public void handle(MessageEvent event, World engine) {
        // The hero is looked up once per message. Case 19 reads its chapter and level after
        // leaveBattle, which leaves them as they were, so the same stage starts again.
        BattleHero hero = hero();
        switch (event.type) {
            case 2:
                dragToLane(event.extra1);
                break;
            case 3:
                startStage((int) event.time, event.extra1);
                break;
            case 4:
                damage((Entity) event.source, (Entity) event.target, event.time, event.amount);
                break;
            case 5:
                // Only the tracked bullet sprite is forgotten when it leaves; any other unit
                // leaving changes nothing here.
                if (event.source instanceof Entity && event.source == GameGlobals.bulletSprite) {
                    GameGlobals.bulletSprite = null;
                }
                break;
            case 8:
                changeLane((int) event.time);
                break;
            case 9:
                // The field is clear: the stage's system moves on to its next wave (and sets it).
                if (onScheduler(hero.chapter)) {
                    engine.getSystem(StageScheduler.class).startWave();
                } else {
                    engine.getSystem(BattleWaveController.class).advanceTurn();
                }
                // stageTime restarts with each new wave.
                hero.stageTime = 0;
                break;
            case 10:
            case 42:
            case 72:
                // Pickups, game start and recalculated stats all post 1016 on the EventBus.
                ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                break;
            case 11:
            case 66:
                hero.blocking = false;
                break;
            case 12:
            case 64:
                // The flying drop holds input until it lands.
                hero.blocking = true;
                break;
            case 13:
                heroAttack((int) event.time);
                break;
            case 41:
                // An enemy arrow lands: it hits a defender or the hero under its head.
                land((Entity) event.source, GameWorld.defenderGroup, true, event.time);
                break;
            case 43:
            case 58:
                // A fireball or a falling fire lands on the monsters under it.
                land((Entity) event.source, GameWorld.alienGroup, false, event.time);
                break;
            case 14:
            case 71:
                levelUpHero();
                break;
            case 15:
                levelUpDragon((PetTable3.PetInfo) event.source);
                break;
            case 16:
                dragonUltimate((int) event.time);
                break;
            case 17:
                energyTick(event.ratio);
                break;
            case 18:
                endStage(isLive(GameGlobals.roadSprite) && Components.healths.get(GameGlobals.roadSprite).isAlive());
                break;
            case 19:
                leaveBattle();
                startStage(hero.chapter.chapterId, hero.level);
                break;
            case 20:
            case 26:
                leaveBattle();
                break;
            case 21:
                applyPendingCard();
                break;
            case 22:
                SkillEffects.applyTimedEffects(engine);
                break;
            case 23:
                dispatchToFarm(event.source, event.target, event.time);
                break;
            case 25:
                revive((int) event.time, event.extra1);
                break;
            case 27:
                hero.onlineTime = event.time;
                break;
            case 28:
                hero.blocking = true;
                break;
            case 29:
                hero.blocking = false;
                break;
            case 30:
                changeLane(1);
                break;
            case 31:
                changeLane(-1);
                break;
            case 32:
                engine.getSystem(OrbLaunchController.class).beginOrbCharge();
                break;
            case 33:
                // finishing is cleared before the charged orb is released, and the attack state is
                // stopped after it.
                hero.finishing = false;
                engine.getSystem(OrbLaunchController.class).completeOrbCharge();
                hero.stopAttack();
                break;
            case 34:
                if (event.target instanceof Entity) {
                    // The orb's level data, carried as source, is cast as a spell at the target
                    // that took the orb.
                    SpellCasting.castSpell(engine, (Entity) event.target, (LevelTable.LevelInfo) event.source);
                }
                break;
            case 35:
                // A recycled orb is destroyed only if it still stands, so a second 35 for the same
                // orb is ignored.
                if (event.source instanceof Entity && isLive((Entity) event.source)) {
                    ((Entity) event.source).destroy();
                }
                break;
            case 36:
                hero.startHeroMode();
                break;
            case 44:
                if (event.source instanceof Entity && isLive((Entity) event.source)) {
                    // A double tap deals the hero's best damage to that unit in style 4, with no
                    // lane, stun or blocking check.
                    damage(GameGlobals.roadSprite, (Entity) event.source, hero.getBestDamage(), 4);
                }
                break;
            case 45:
                // GameApp.enterChapter set the intro chapter and its stage before it sent this.
                startStage(hero.chapter.chapterId, hero.level);
                break;
            case 77:
                // GameApp.enterMenu set the menu chapter before it sent this; its stage is the one
                // last played, or its first when none was played this session.
                hero.level = Math.max(1, hero.level);
                // Input is released for the menu scene.
                hero.blocking = false;
                break;
            case 46:
                hero.bossSpawned = true;
                break;
            case 47:
                eliteBonus(event.time, event.extra1, event.extra2);
                break;
            case 48:
                // Endless mode is chapter 102 (StageSpawner, BattleHud): WaveSpawner plans the
                // chosen wave (the chapter's own stage stays 1), and the battle screen is shown as
                // after the other starts (1008).
                ServiceLocator.get().getInstance(WaveSpawner.class).setDifficulty((int) event.time);
                startStage(102, 1);
                ServiceLocator.get().getInstance(EventBus.class).post(1008, null);
                break;
            case 50:
            case 65:
                // A gem grew or was put on: the gem bonuses are worked out again.
                hero.gemPowers.refreshStates();
                break;
            case 51:
                summon(event.time, event.extra1, event.extra2, event.amount);
                break;
            case 52: {
                // A cut strikes the ready monster nearest its point with the hero's total damage,
                // never a crit roll. With no such monster it hits nothing.
                Entity target = GameUtils.findNearestReadyTarget(GameWorld.alienGroup, event.time, event.extra1);
                if (target != null) {
                    damage(GameGlobals.roadSprite, target, hero.getTotalDamage(), 2);
                }
                break;
            }
            case 54:
                hero.stopInvincibility();
                break;
            case 56:
                // The message's time is used as the scale factor.
                ServiceLocator.get().getInstance(GameController.class).setTimeScale(event.time);
                break;
            case 57:
                hero.doubleMultiplier = event.time;
                break;
            case 60:
                EntityFactory.createEffect(engine, event.time, event.extra1, "fx_explode1");
                break;
            case 61:
                hero.updateStats();
                break;
            case 68:
                hero.stopInvincibility();
                break;
            case 70:
                hero.blocking = false;
                break;
            case 73:
                heroUltimate((int) event.time);
                break;
            case 74:
                ServiceLocator.get().getInstance(EventBus.class).post(1037, null);
                break;
            case 78:
                ServiceLocator.get().getInstance(SoundManager.class).pause();
                break;
            case 79:
                ServiceLocator.get().getInstance(EventBus.class).post(1008, null);
                break;
            default:
                break;
        }
    }
}
