/*
 * Holds the hero's state for one battle. startBattle stores chapter and level and clears totals;
 * resetBattle then refreshes the resolver services and fills orb cooldowns, dragon slots and mode
 * flags from the saved profile. Each frame, updateBattle advances timers, counts cooldowns down
 * once a second and rolls over per-second damage totals, while checkTimeSync compares counted
 * ticks with a clock. The damage getters combine resolver bonuses with the road sprite's
 * CooldownComponent and switch to a shorter formula when rhythmMode is set.
 */
package app.game3;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Objects;

import app.battle.GameUtils;
import app.battle.SkillEffects;
import app.battle2.MessageEvent;
import app.battle3.BattleStats;
import app.bounds.MathHelper;
import app.bounds.ProtectedInt;
import app.bounds.ServerTimeSync;
import app.bounds.WeightedPool;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.CardTable;
import app.data.ChapterTable;
import app.data.HeroTable;
import app.data.PetTable;
import app.data.PetTable3;
import app.data.SkillTable;
import app.dialog.PetSkillTable;
import ecs.Entity;
import ecs.World;
import app.game2.CalendarListener;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.GameData;
import app.game2.GameWorld;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.core.CameraEffect;
import app.core.Components;
import app.slot.CooldownComponent;
import systems.EventSystem;

public class BattleHero {
    /**
     * Length of the stamina ring; the rhythm ring holds four times as many samples, which is 60.
     */
    private static final int STAMINA_HISTORY_SIZE = 15;
    private static final int RHYTHM_WINDOW_SAMPLES = STAMINA_HISTORY_SIZE * 4;
    /**
     * Set by updateStats, from 0 to 5.
     */
    public int achievementCount;
    public long action;
    /**
     * 1-based index into chapter.bossIds and bossLevels, and, clamped, into waveCount.
     */
    public int level;
    public long shield;
    /**
     * Countdown of playAttackSound calls until the next swing sound; resetBattle sets it to 0, so
     * the first call after a reset plays at once.
     */
    public int atkTimer;
    public long window;
    public int interruptValue;
    public int extraLandSize;
    public int bindCount;
    public int conversion;
    public CardTable.Card activeCard;
    public int totalElite;
    public int rageLevel;
    /**
     * Write position in staminaWindow; it advances on every updateStaminaWindow call.
     */
    public int restIndex;
    public int rhythmIndex;
    public int lastMiss;
    public WeightedPool currentSkill;
    /**
     * Slot number, 1 to 3, with the largest battle total; updateStats changes it only when some
     * total is positive.
     */
    public int hpCount;
    /**
     * One tick per checkTimeSync call while alive. It is never reset during a battle and is
     * compared against elapsed seconds.
     */
    public int missionTick;
    /**
     * Counts toward the next sync check at 60.
     */
    public int syncTick;
    public int elapsedTicks;
    public int gameMode;
    public int syncErrorCount;
    /**
     * Cached rage roll; 0 means no roll yet this battle.
     */
    public int rageId;
    /**
     * First empty dragon slot, 1 to 3, or 0 when the slot is not offered; resetBattle sets it.
     */
    public int slot;
    public long battleStartTime;
    private float statsTimer;
    private float secondTimer;
    public boolean alive;
    public boolean guard;
    /**
     * Dragon id in slot 1; 0 means empty. skillB and skillC hold slots 2 and 3.
     */
    public int skillA;
    public boolean charged;
    public int skillB;
    public boolean moving;
    public int skillC;
    public boolean finished;
    public int assistantId;
    public boolean attacking;
    public int assistHits;
    public boolean isReadyGuard;
    public int assistLevel;
    public boolean waveCleared;
    public int adventureStageId;
    public boolean paused;
    public int enemyCount;
    public boolean bossSpawned;
    public float damageBonus;
    public boolean rhythmMode;
    public float moveSpeed;
    public boolean revived;
    /**
     * The slot and hero totals sum every value given to healLine1 to 3 and addDamage for the whole
     * battle. The PerSecond fields hold only the current second.
     */
    private long slot1Total;
    public float battleTime;
    private long slot2Total;
    public float stageTime;
    private long slot3Total;
    public float originalTime;
    private long heroTotal;
    public float jumpTime;
    public long heroLastSecond;
    public float stunTimer;
    public long slot1LastSecond;
    /**
     * Interval in seconds of the periodic event in updateBattle; 0 turns it off.
     */
    public float comboTime;
    public long slot2LastSecond;
    /**
     * Time gathered toward the next comboTime event; it does not grow while attacking.
     */
    public float shieldTime;
    public long slot3LastSecond;
    public float moveTime;
    private long heroPerSecond;
    public float moveOffset;
    private long slot1PerSecond;
    public float pauseTime;
    private long slot2PerSecond;
    public float spTime;
    private long slot3PerSecond;
    public float rageTime;
    public long thunder;
    /**
     * Seconds added to the elapsed time in getLocalTimeError; resetBattle sets it to 0.
     */
    public float timeOffset;
    public long ice;
    public int queuedInput;
    public long wind;
    public ProtectedInt protectedCounter = new ProtectedInt();
    /**
     * Ring of game-time samples read and written by updateStaminaWindow; rhythmWindow is the same
     * for updateRhythmWindow.
     */
    public float[] staminaWindow = new float[STAMINA_HISTORY_SIZE];
    public float[] rhythmWindow = new float[RHYTHM_WINDOW_SAMPLES];
    public IntArray enemySkills = new IntArray();
    public IntArray otherEnemySkill = new IntArray();
    /**
     * Trackers are built on first use in addEventProgress. getEventProgress, addEventProgress and
     * removeEvent match them by id, while isEventDone and resetEventProgress match them by amount.
     */
    public Array<ProgressTracker> progressTrackers = new Array<>();
    public WeightedPool skillPool = new WeightedPool();
    /**
     * Default chapter with id 0 until startBattle supplies the real one.
     */
    public ChapterTable.Chapter chapter = new ChapterTable.Chapter();
    /**
     * Ids of orb skills given a cooldown entry in resetBattle, in the order of usingSkills.
     */
    public IntArray skillIds = new IntArray();
    // Remaining time per bubble id before its effect is cancelled
    public IntFloatMap bubbleTimers = new IntFloatMap();
    // Cooldown state tracked by skill ID
    public IntMap<ProtectedInt> enemyStates = new IntMap<>();
    /**
     * Orbs usable this battle; in rhythm mode they are filtered by prestige.
     */
    public IntArray availableSkills = new IntArray();
    // Per-battle state read and written by the HUD, dialogs, skills and BattleScene
    public boolean blocking;
    public boolean comboReady;
    public boolean finishing;
    public int wave;
    public int previousSlot;
    public int attackType;
    public int hitCount;
    public int rightSkillId;
    public int blockCount;
    public int missedSyncCount;
    public int hitStreak;
    public int comboCount;
    public int rhythmScore;
    public int missCount;
    public int doubledType;
    public int rageCounter;
    public int epicArtifactReward;
    public int specialValue;
    public long earnedCoins;
    public long earnedFastCoins;
    public long earnedDiamonds;
    public long earnedPinkDiamonds;
    public long earnedDragonSouls;
    public long earnedSpiritGems;
    public long onlineTime;
    public float dashSpeed;
    public float comboWindow;
    public float cooldownTimer;
    public float sessionTimer;
    public float incomeBonus;
    public float comboOpen;
    public float flashTime;
    public float hitBonus;
    public float coinBonus;
    public float doubleMultiplier;
    public float knockback;
    public ProtectedInt hitEffects = new ProtectedInt();
    /**
     * Keys for playSoundKey mapped to sound files; any other key plays nothing.
     */
    private ObjectMap<String, String> sounds = new ObjectMap<String, String>() {
        {
            this.put("attack1", "sfx_sword_attack1.mp3");
            this.put("attack2", "sfx_sword_attack3.mp3");
            this.put("attack_cri", "sfx_sword_attack4.mp3");
        }
    };
    /**
     * Services looked up once in the constructor. stopSystems refreshes them at each battle start,
     * and the damage getters read their bonus fields.
     */
    public HeroStateResolver heroStates;
    public EpicArtifactStateResolver epic;
    public ArtifactStats artifact;
    public GemPowers gemPowers;
    public SuperOrbResolver superOrb;
    public StatBonuses superRMB;
    public BattleStats battleStats;
    public DressResolver dress;
    public StatResolver stat;
    public PetAbilityIndex playerAbility;
    public PlayerStats playerStats;

    /**
     * Each service is fetched once and kept, so later calls use the instance that was registered
     * when this object was built.
     */
    public BattleHero() {
        chapter.chapterId = 0;

        heroStates = ServiceLocator.get().getInstance(HeroStateResolver.class);
        epic = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);
        artifact = ServiceLocator.get().getInstance(ArtifactStats.class);
        gemPowers = ServiceLocator.get().getInstance(GemPowers.class);
        superOrb = ServiceLocator.get().getInstance(SuperOrbResolver.class);
        superRMB = ServiceLocator.get().getInstance(StatBonuses.class);
        battleStats = ServiceLocator.get().getInstance(BattleStats.class);
        dress = ServiceLocator.get().getInstance(DressResolver.class);
        stat = ServiceLocator.get().getInstance(StatResolver.class);
        playerAbility = ServiceLocator.get().getInstance(PetAbilityIndex.class);
        playerStats = ServiceLocator.get().getInstance(PlayerStats.class);
    }

    /**
     * Returns how many seconds wall-clock time has run ahead of the counted mission ticks, plus
     * timeOffset; zero until a battle start time is set. Example: 70 s elapsed, offset 0,
     * missionTick 75 gives -5.
     */
    private int getLocalTimeError(long localTimeMillis) {
        long startTime = battleStartTime;
        if (startTime == 0L) return 0;
        // Integer division truncates toward zero, so partial seconds are dropped before the tick
        // count is subtracted.
        int differ = (int) ((localTimeMillis - startTime) / 1000L);  //seconds
        System.err.println("differ=" + differ + " missionTick=" + missionTick);
        return differ + Math.round(timeOffset) - missionTick;
    }

    /**
     * Order matters: the resolvers are refreshed first so later steps read current bonuses, and
     * rhythmMode is set from the chapter before isFastMode() is used for the critical check.
     */
    private void resetBattle() {
        SaveProfile saveData = ServiceLocator.get().getInstance(SaveProfile.class);
        // The refresh has to come before comboTime, cooldownAdded and the bonus fields are read
        // further down.
        stopSystems();
        syncErrorCount = 0;
        PlayerData2 userData = saveData.userData;
        // Copied from the profile and read by the critical check below.
        gameMode = userData.gameMode;
        // Incremented on every startBattle call and stored in the saved profile.
        userData.battles++;

        GameController ms = ServiceLocator.get().getInstance(GameController.class);
        // Start time for the later lag checks; a zero value makes getLocalTimeError report no
        // error.
        battleStartTime = ms.currentTime();

        missionTick = 0;
        syncTick = 0;
        elapsedTicks = 0;
        timeOffset = 0;
        secondTimer = 0;
        rageId = 0;
        attacking = false;
        paused = false;
        bossSpawned = false;
        revived = false;
        // isFastMode returns this flag, and most getters switch formula on it.
        rhythmMode = chapter.isForeign();

        skillPool.clear();
        enemySkills.clear();
        otherEnemySkill.clear();
        restIndex = 0;
        rhythmIndex = 0;
        adventureStageId = 0;
        enemyCount = 0;
        hpCount = 0;
        // Zeroed rings let the first sample be accepted whenever gameTime is 1 or more, because
        // the compared slot then holds 0.
        Arrays.fill(staminaWindow, 0);
        Arrays.fill(rhythmWindow, 0);

        damageBonus = 0;
        atkTimer = 0;
        rageLevel = 0;
        assistLevel = 1;
        assistHits = 0;
        spTime = 0;
        // Starts at 10 seconds; updateBattle lowers it by dt each frame and never clamps it.
        rageTime = 10;
        // Lets updateBattle send the periodic comboTime event.
        isReadyGuard = true;
        waveCleared = false;
        moveTime = 0;
        statsTimer = 0;
        window = 0;

        PlayerData swordsman = saveData.userData.swman;
        interruptValue = swordsman.actAI;
        bindCount = swordsman.actTrick;

        // Cleared so addEventProgress builds fresh trackers on first use in each battle.
        progressTrackers.clear();

        // Mode 1 always enables it; otherwise fast mode also needs enough prestige against price
        // entry 6, and both paths need epic level 6 above zero.
        boolean critical = gameMode == 1
                || (isFastMode()
                ? saveData.userData.swman.getPrestige() >= GameData.priceMap.get(6, 0) && saveData.userData.getEpicArtifactLevel(6) > 0
                : saveData.userData.getEpicArtifactLevel(6) > 0);
        // Mode 1 gets 0.0045, other qualifying modes 0.003, and zero when the condition fails.
        moveSpeed = critical ? gameMode == 1 ? 0.0045F : 0.003F : 0;

        // Cleared after stopSystems has run, so whatever the resolvers computed, the battle starts
        // with no added cooldown.
        heroStates.cooldownAdded = 0;

        // wandBps is copied once per battle; later changes to the resolver do not reach comboTime
        // until the next reset.
        comboTime = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class).wandBps;
        if (GameConfig.debugMode) {
            float value = ServiceLocator.get().getInstance(ArtifactStats.class).comboTimerFactor;
            if (value > 0) {
                // Combines two intervals like parallel rates: 1/(1/2 + 1/2) gives 1, so two
                // 2-second sources fire once a second.
                if (comboTime > 0)
                    comboTime = 1f / (1f / comboTime + 1f / value);
                else
                    comboTime = value;
            }
        }

        // Fill orb skills
        availableSkills.clear();
        if (rhythmMode) {
            int p = saveData.userData.swman.getPrestige();
            // In rhythm mode an orb is kept only if prestige reaches the drop threshold at the
            // same index, so specialDrops must be at least as long as usingOrbs.
            for (int i = 0; i < saveData.userData.usingOrbs.size; i++) {
                if (p >= saveData.gameConfig.specialDrops[i])
                    availableSkills.add(saveData.userData.usingOrbs.get(i));
            }
        } else availableSkills.addAll(saveData.userData.usingOrbs);


        // Chapter 102 sets every orb cooldown to 0 and skips the dragon slot block below, so
        // skillA to skillC keep their values from before.
        boolean isPetChapter = chapter.chapterId == 102;
        // Init cooldown of each orb skill
        enemyStates.clear();
        this.skillIds.clear();

        // One cooldown entry per orb skill keyed by skillId. A repeated id replaces the earlier
        // entry but is added to skillIds again.
        for (int i = 0; i < saveData.userData.orbSkModel.usingSkills.size; i++) {
            SkillTable.Skill orbSkill;
            if (rhythmMode) {
                // The threshold array is indexed by the orb skill position and must cover every
                // entry of skillIds.
                if (saveData.userData.swman.getPrestige() < saveData.gameConfig.extendedDragonDrops[i])
                    continue;
                orbSkill = saveData.orbSkills.get(saveData.userData.orbSkModel.usingSkills.get(i));
                enemyStates.put(orbSkill.skillId,
                    new ProtectedInt(isPetChapter ? 0 : orbSkill.cooldown));
                this.skillIds.add(orbSkill.skillId);
            } else {
                orbSkill = saveData.orbSkills.get(saveData.userData.orbSkModel.usingSkills.get(i));
                enemyStates.put(orbSkill.skillId, new ProtectedInt(isPetChapter ? 0 : orbSkill.cooldown));
                this.skillIds.add(orbSkill.skillId);
            }
        }

        if (!isPetChapter) {
            // foreignLand picks the second slot layout: top2, middle2 and bottom2.
            skillA = saveData.userData.foreignLand ? saveData.userData.top2 : saveData.userData.top;
            // A slot is cleared when its skill is a land orb or has dragon level 0; in type 2
            // chapters it also needs a badge.
            if (skillA != 0 && (saveData.userData.isFarming(skillA) || saveData.userData.getDragonLevel(skillA) == 0))
                skillA = 0;
            if (chapter.type == 2 && !saveData.userData.hasBadge(skillA))
                skillA = 0;
            skillB = saveData.userData.foreignLand ? saveData.userData.middle2 : saveData.userData.middle;
            if (skillB != 0 && (saveData.userData.isFarming(skillB) || saveData.userData.getDragonLevel(skillB) == 0))
                skillB = 0;
            if (chapter.type == 2 && !saveData.userData.hasBadge(skillB))
                skillB = 0;
            skillC = saveData.userData.foreignLand ? saveData.userData.bottom2 : saveData.userData.bottom;
            if (skillC != 0 && (saveData.userData.isFarming(skillC) || saveData.userData.getDragonLevel(skillC) == 0))
                skillC = 0;
            if (chapter.type == 2 && !saveData.userData.hasBadge(skillC))
                skillC = 0;
        }

        // slot names the first empty skill slot, 1 to 3. When all three are set its previous value
        // is kept; in normal mode 0 is forced by rest points, resting, lacking dress 16 or the pet
        // chapter.
        if (rhythmMode) {
            if (skillA != 0) {
                if (skillB == 0) slot = 2;
                else if (skillC == 0) slot = 3;
            } else slot = 1;
        } else {
            int fate = saveData.userData.swman.getRestPoints();
            boolean fd = saveData.userData.swman.isRest();
            if (fate > 0 || fd || !saveData.userData.hasDresses(16) || isPetChapter)
                slot = 0;
            else if (skillA != 0) {
                if (skillB == 0) slot = 2;
                else if (skillC == 0) slot = 3;
            } else slot = 1;
        }


        // Set only when both flags hold; otherwise assistantId keeps its earlier value.
        if (saveData.userData.hasAssistant && saveData.userData.assistantBattle)
            assistantId = saveData.userData.assistant;
        // The chapter's weighted bubble pool, rolled by getCurrentSkill.
        currentSkill = chapter.bubbleCfg;
        // level is 1-based; level 0 or above bossIds.length throws.
        adventureStageId = chapter.bossIds[level - 1];
    }

    /**
     * Runs once per game second: every positive cooldown drops by one and stops at zero.
     */
    private void clearHitCounters() {
        if (enemyStates.size > 0) {
            IntMap.Entries<ProtectedInt> itr = enemyStates.entries();
            while (itr.hasNext) {
                IntMap.Entry<ProtectedInt> e = itr.next();
                // Example: a cooldown of 3 reaches 0 after three game seconds.
                if (e.value.get() > 0) e.value.add(-1);
            }
        }

        PlayerData2 gameData = ServiceLocator.get().getInstance(SaveProfile.class).userData;
        // Land energy regeneration and the stat refresh also run here, at the once-a-second pace
        // of updateBattle.
        gameData.landEnergy.regenerate();
        stat.refresh();
    }

    /**
     * Refreshes each resolver in a fixed order; resetBattle calls this first.
     */
    private void stopSystems() {
        epic.resolve();
        heroStates.recalculate();
        dress.resolve();
        playerStats.recompute();
        gemPowers.refreshStates();
        playerAbility.refreshAll();
        stat.updateAll();
        artifact.resolve();
    }

    /**
     * Returns the percentage of the first tracker whose id matches, or 0 when none does.
     */
    public float getEventProgress(int typeID) {
        for (int i = 0; i < progressTrackers.size; i++) {
            ProgressTracker tracker = progressTrackers.get(i);
            if (tracker.id == typeID) {
                // progress and goal are floats, so a zero goal gives infinity or NaN instead of
                // throwing. Example: 30 of 120 gives 25.
                return tracker.progress / tracker.target * 100;
            }
        }
        return 0.0f;
    }

    public boolean hasPendingSkills() {
        return availableSkills.size > 0;
    }

    public boolean isSyncLagging(long localTimeMillis) {
        // A result below -10 means more ticks were counted than real seconds passed, by over ten
        // seconds.
        return getLocalTimeError(localTimeMillis) < -10;
    }

    public boolean isFastMode() {
        return rhythmMode;
    }


    public boolean isEnemyDefeated(SkillTable.Skill skill) {
        // Entries come from resetBattle and registerEnemy, and clearHitCounters counts them down.
        ProtectedInt state = enemyStates.get(skill.skillId);

        // A skill with no recorded state counts as not ready.
        return state != null && state.get() <= 0;
    }


    /**
     * Ids are recorded by addUsedSkill.
     */
    public boolean hasSkill(int bubbleId) {
        return this.enemySkills.contains(bubbleId);
    }


    /**
     * Matches by amount rather than id and answers for the first match only; false when nothing
     * matches.
     */
    public boolean isEventDone(int typeID) {
        for (int i = 0; i < progressTrackers.size; i++) {
            ProgressTracker tracker = progressTrackers.get(i);
            if (tracker.amount == typeID) {
                return tracker.isComplete();
            }
        }
        return false;
    }

    /**
     * Reports paused, which startHeroMode sets and stopInvincibility clears.
     */
    public boolean isActive() {
        return paused;
    }

    public void stopAttack() {
        attacking = false;

    }

    public void playAttackSound() {
        // Plays the hero swing sound only every 3 to 6 calls, chosen again after each play.
        atkTimer--;
        if (atkTimer <= 0) {
            SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
            soundManager.playSound("sfx_hero_attack.mp3");
            atkTimer = MathHelper.randomInt(3, 6);
        }
    }

    public void startAttack() {
        attacking = true;
    }

    /**
     * Unknown keys return without touching SoundManager.
     */
    public void playSoundKey(String key) {
        String name = sounds.get(key);
        if (name == null) return;
        SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
        soundManager.playSound(name);
    }

    /**
     * Rolls a bubble from the chapter pool; with the camera effect on, card 4 has even odds of
     * being replaced by a second roll, which may again be card 4.
     */
    public CardTable.Card getCurrentSkill() {
        // Returns null when there is no pool or the pool is empty.
        if (currentSkill == null || currentSkill.size() == 0) return null;
        int bubbleId = currentSkill.roll();
        SaveProfile saveData = ServiceLocator.get().getInstance(SaveProfile.class);
        CameraEffect cameraManager = ServiceLocator.get().getInstance(CameraEffect.class);
        CardTable.Card card = saveData.magicBubbles.get(bubbleId);
        if (cameraManager.isEnabled() && card.id == 4) {
            boolean goodOrBad = MathHelper.randomBoolean();
            if (goodOrBad)
                card = saveData.magicBubbles.get(currentSkill.roll());
        }
        return card;
    }

    /**
     * Checks the slots in order, so an id of 0 matches the first empty slot. Example: skillA set
     * and skillB 0 make getSlotForSkill(0) return 2.
     */
    public int getSlotForSkill(int skillId) {
        if (skillId == skillA) return 1;
        else if (skillId == skillB) return 2;
        else if (skillId == skillC) return 3;
        else {
            return 0;
        }
    }

    /**
     * Puts the full cooldown, which replaces any count still running for that id.
     */
    public void registerEnemy(SkillTable.Skill skill) {
        // Skill id 1 never gets a cooldown entry.
        if (skill.skillId == 1) return;
        enemyStates.put(skill.skillId, new ProtectedInt(skill.cooldown));
    }


    /**
     * Fields touched neither here nor in resetBattle, such as hitCount and comboCount, keep their
     * values from the previous battle.
     */
    public void startBattle(ChapterTable.Chapter chapter, int level) {
        this.chapter = chapter;
        this.level = level;

        alive = true;
        guard = false;
        charged = false;
        moving = false;
        battleTime = 0;
        achievementCount = 0;
        stageTime = 0;
        shield = 0;
        wind = 0;
        thunder = 0;
        action = 0;
        ice = 0;
        stunTimer = 0;
        earnedCoins = 0;
        earnedFastCoins = 0;
        earnedDiamonds = 0;
        earnedPinkDiamonds = 0;
        earnedDragonSouls = 0;
        earnedSpiritGems = 0;
        activeCard = null;

        // Timers are dropped here without SkillEffects.cancelEffect, unlike on expiry in
        // updateBattle.
        bubbleTimers.clear();
        slot1Total = 0;
        slot3Total = 0;
        slot2Total = 0;
        heroTotal = 0;
        shieldTime = 0;

        // Called after the per-battle fields are cleared, because resetBattle reads chapter and
        // level set just above.
        resetBattle();

    }

    /**
     * Time runs at 0.2 and sound is paused until stopInvincibility restores normal speed;
     * updateBattle keeps counting pauseTime.
     */
    public void startHeroMode() {
        // A second call also resets pauseTime to 0.
        paused = true;
        pauseTime = 0;
        ServiceLocator.get().getInstance(GameController.class).setTimeScale(0.2f);
        SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
        soundManager.pause();
    }

    public void endBattle() {
        // With alive false, checkTimeSync stops counting ticks. stopInvincibility then restores
        // the time scale and resumes music if the hero was paused.
        alive = false;
        moveTime = 0;
        moveOffset = 0;
        damageBonus = 0;
        stopInvincibility();
    }

    /**
     * Meant to be called once per tick while alive; every 60th call compares the tick count
     * against the controller clock, or against server time when the clock reads zero.
     */
    public void checkTimeSync() {
        if (!alive) return;
        // syncTick counts toward the next check and is cleared at 60, while missionTick keeps
        // growing for the whole battle.
        int ticks = ++syncTick;
        missionTick++;

        // While sync is disabled, syncTick keeps climbing past 60, so once it is enabled the check
        // runs on the very next call.
        if (ticks < 60 || !GameUtils.isTimeSyncEnabled()) {
            return;
        }
        syncTick = 0;

        GameController ms = ServiceLocator.get().getInstance(GameController.class);
        long now = ms.currentTime();
        // A zero clock reading switches to an asynchronous server time request. Its callback reads
        // missionTick at the moment it runs.
        if (now != 0) {
            if (isSyncLagging(now)) {
                syncErrorCount++;
                // Post-increment: the global counter is compared before it grows, so the sync
                // restart and pause happen from the seventh lagging check onward and on every one
                // after.
                if (GameGlobals.syncFailCount++ > 5) {
                    ServiceLocator.get().getInstance(ServerTimeSync.class).startSync(true);
                    ServiceLocator.get().getInstance(GameController.class).pause();
                }
            }
        } else
            GameUtils.syncServerTime(new CalendarListener() {
                                @Override
                                public void onCalendarChanged(Calendar calendar) {
                                    // A missing calendar counts an error but leaves
                                    // GameGlobals.syncFailCount unchanged.
                                    if (calendar == null) {
                                        syncErrorCount++;
                                    } else {
                                        long serverTimeMillis = calendar.getTimeInMillis();
                                        if (isSyncLagging(serverTimeMillis)) {
                                            syncErrorCount++;
                                            System.err.println("syncError");
                                            if (GameGlobals.syncFailCount++ > 5) {
                                                ServiceLocator.get().getInstance(ServerTimeSync.class).startSync(true);
                                                ServiceLocator.get().getInstance(GameController.class).pause();
                                            }
                                        }
                                    }
                                }
                            }, false
            );
    }

    /**
     * dt is in seconds, matching the one-second rollovers below. spTime and rageTime keep falling
     * below zero.
     */
    public void updateBattle(World world, float dt) {
        battleTime += dt;
        stageTime += dt;
        secondTimer += dt;
        spTime -= dt;
        rageTime -= dt;

        // Lowered only while positive, so it can end slightly below zero.
        if (stunTimer > 0)
            stunTimer -= dt;

        if (paused) {
            pauseTime += dt;
            // Once past 1.3 seconds, event 54 is sent again on every frame until the pause ends.
            if (pauseTime > 1.3f) {
                MessageEvent msg = MessageEvent.create(54);
                world.getSystem(EventSystem.class).dispatchEvent(msg);
            }
        }
        // A comboTime of zero turns the periodic event off; the leftover after subtraction keeps
        // the average rate steady.
        if (isReadyGuard) {
            //0 always no need to send event
            if (comboTime > 0 && !attacking) {
                shieldTime += dt;
                // Example: comboTime 2, shieldTime 1.9 and dt 0.2 send the event and leave 0.1.
                if (shieldTime >= comboTime) {
                    shieldTime -= comboTime;
                    MessageEvent msg = MessageEvent.create(13);

                    if (GameConfig.debugMode) {
                        // In debug mode rageLevel doubles as a toggle, so the event time
                        // alternates 1 and 2.
                        if (rageLevel++ % 2 == 0)
                            msg.time = 1;
                        else msg.time = 2;
                    } else
                        msg.time = 2;
                    // Event 13 is queued, while events 54 and 22 are dispatched at once.
                    world.getSystem(EventSystem.class).queueEvent(msg);
                }
            }
        }

        if (bubbleTimers.size > 0) {
            // Sent every frame while any bubble timer exists, before the countdown.
            MessageEvent msg = MessageEvent.create(22);
            world.getSystem(EventSystem.class).dispatchEvent(msg);

            // Count down each bubble and cancel its effect once expired
            IntFloatMap.Entries itr = bubbleTimers.entries();
            while (itr.hasNext) {
                IntFloatMap.Entry entry = itr.next();
                float value = entry.value;
                // A timer must go below zero, not just reach it, so an entry lives one more frame
                // after hitting exactly 0.
                if (value < 0) {
                    SkillEffects.cancelEffect(world, ServiceLocator.get().getInstance(SaveProfile.class).magicBubbles.get(entry.key));

                    itr.remove();
                } else
                    bubbleTimers.put(entry.key, value - dt);
            }
        }

        if (secondTimer >= 1) {
            // Subtracting one rather than zeroing keeps the overshoot, though a long frame still
            // runs clearHitCounters only once.
            secondTimer--;
            clearHitCounters();

        }
        // Roll the per-second accumulators over once per second
        statsTimer += dt;
        // Each per-second total is kept for one second in its LastSecond field and then cleared.
        if (statsTimer >= 1) {
            statsTimer--;
            heroLastSecond = heroPerSecond;
            slot1LastSecond = slot1PerSecond;
            slot2LastSecond = slot2PerSecond;
            slot3LastSecond = slot3PerSecond;
            heroPerSecond = 0;
            slot1PerSecond = 0;
            slot2PerSecond = 0;
            slot3PerSecond = 0;
        }
    }

    /**
     * Adds to slot 3's current-second and battle totals. healLine1 and healLine2 do the same for
     * slots 1 and 2, and addDamage for the hero.
     */
    public void healLine3(long delta) {
        slot3PerSecond += delta;
        slot3Total += delta;
    }

    /**
     * Replaces any timer already running for the same bubble id.
     */
    public void startEffect(int bubbleId, float delay) {
        bubbleTimers.put(bubbleId, delay);
    }

    public void addEnergy(float delta) {
        // Added into the multiplier of getTotalDamage; resetBattle and endBattle set it back to 0.
        damageBonus += delta;
    }

    public void addDamage(long delta) {
        heroPerSecond += delta;
        heroTotal += delta;
    }

    public void healLine2(long delta) {
        slot2PerSecond += delta;
        slot2Total += delta;
    }

    /**
     * Adds to every tracker of this type. For 3000, event 74 fires on the step that first reaches
     * the goal. With no tracker, new ones are built and the current value is not applied.
     */
    public void addEventProgress(int typeID, float value) {
        int query = 0;
        boolean found = false;

        // Every matching tracker gets the value, so with several 3000 trackers event 74 can be
        // posted more than once in one call.
        for (int i = 0; i < progressTrackers.size; i++) {
            ProgressTracker tracker = progressTrackers.get(i);
            if (tracker.id == typeID) {
                if (typeID == 3000) {
                    float progress = tracker.progress;
                    float goal = tracker.target;
                    if (progress < goal && progress + value >= goal) {
                        ServiceLocator.get().getInstance(GameController.class).addListener(MessageEvent.create(74));
                    }
                }
                tracker.progress += value;
                found = true;
            }
        }

        if (!found) {
            SaveProfile prefs = ServiceLocator.get().getInstance(SaveProfile.class);
            if (typeID != 3000) {
                // query is always 0 here, so the pet is looked up by typeID itself and the badge
                // bonus is 0 when not owned.
                PetTable3.PetInfo e = prefs.pets.getPet(typeID + query);

                PetSkillTable.PetSkillEntry petSkillEntry = prefs.badges.getEntry(e.id);
                int ability = prefs.userData.hasBadge(petSkillEntry.entryId) ? petSkillEntry.spAdd : query;
                // The tracker is built from typeID, the pet's talentSkill and its energy plus the
                // badge bonus. Example: energy 100 with an owned badge of spAdd 20 gives 120.
                ProgressTracker newTracker = new ProgressTracker(typeID, e.talentSkill, e.energy + ability);
                progressTrackers.add(newTracker);
            } else {
                Array heroes = prefs.twoPunchSkills.getHeroes();
                for (int i = 0; i < heroes.size; i++) {
                    HeroTable.Hero hero = (HeroTable.Hero) heroes.get(i);
                    //get level
                    int l = prefs.userData.swman.getPassiveSkillLevel(hero.type);
                    // A negative level marks a hero without the passive, so it gets no tracker.
                    if (l < 0) continue;
                    // l indexes both hero.skillIds and hero.energy, so both arrays must be longer
                    // than the highest passive level.
                    ProgressTracker newTracker = new ProgressTracker(typeID, hero.skillIds[l],
                        hero.energy[l]);
                    progressTrackers.add(newTracker);
                }
            }
        }
    }

    public void addUsedSkill(int bubbleId) {
        // Id 0 is never recorded, and each id is stored at most once.
        if (bubbleId == 0) return;
        if (!enemySkills.contains(bubbleId))
            enemySkills.add(bubbleId);
    }

    /**
     * Same rule as addUsedSkill, but for otherEnemySkill.
     */
    public void addBlockedSkill(int bubbleId) {
        if (bubbleId == 0) return;
        if (!otherEnemySkill.contains(bubbleId))
            otherEnemySkill.add(bubbleId);
    }

    public void healLine1(long delta) {
        slot1PerSecond += delta;
        slot1Total += delta;
    }

    // True when game time has advanced by at least 1 since the sample in the previous slot
    public boolean updateRhythmWindow() {
        // Picks the slot just before rhythmIndex. Adding the ring length keeps the sum
        // non-negative, so index 0 wraps to 59.
        int index = (rhythmIndex + RHYTHM_WINDOW_SAMPLES - 1) % rhythmWindow.length;
        float old = rhythmWindow[index];
        float cur = (float) ServiceLocator.get().getInstance(SaveProfile.class).userData.gameTime;

        // The position advances even when the sample is rejected, so every call compares against a
        // different slot.
        rhythmIndex = (rhythmIndex + 1) % rhythmWindow.length;
        if (cur - old < 1) return false;
        // Example: a slot holding 10.0 rejects gameTime 10.5, then accepts 11.2 and stores it.
        rhythmWindow[index] = cur;
        return true;
    }

    // True when game time has advanced by at least 1 since the sample in the previous slot
    public boolean updateStaminaWindow() {
        // Same ring logic as the rhythm window, over the shorter stamina history.
        int index = (restIndex + STAMINA_HISTORY_SIZE - 1) % staminaWindow.length;
        float old = staminaWindow[index];
        float cur = (float) ServiceLocator.get().getInstance(SaveProfile.class).userData.gameTime;

        // Advances on every call, as in the rhythm ring.
        restIndex = (restIndex + 1) % staminaWindow.length;
        if (cur - old < 1) return false;
        staminaWindow[index] = cur;
        return true;
    }

    public void updateStats() {
        TimeUtils.millis();
        Entity sp = GameGlobals.roadSprite;
        // Without a live road sprite, both counts drop to 0.
        if (sp == null || sp.id == -1) {
            achievementCount = 0;
            hpCount = 0;
            return;
        }
        long t1;

        // a: slots whose skill is set but has no sprite; ac: slot with the highest total
        int a;
        int ac;

        // A slot takes part in the highest-total search only when it is empty or has its sprite. A
        // set skillA without a sprite starts the search from 0 with no winner.
        if (skillA != 0 && GameGlobals.alienSprite == null) {
            a = 1;
            ac = 0;
            t1 = 0;
        } else {
            a = 0;
            ac = 1;
            t1 = slot1Total;
        }


        if (skillB != 0 && GameGlobals.missSprite == null) {
            a++;
        } else {
            // Strict greater-than keeps the earlier slot on a tie. Example: totals 50, 80 and 80
            // give slot 2.
            if (slot2Total > t1) {
                t1 = slot2Total;
                ac = 2;
            }
        }

        if (skillC != 0 && GameGlobals.cloneSprite == null) {
            a++;
        } else {
            if (slot3Total > t1) {
                t1 = slot3Total;
                ac = 3;
            }
        }
        // 5 is the full count before deductions.
        int syncState = 5;
        if (isFastMode()) {
            Entity player = GameWorld.mainAtlas.findEntity("tg_swordman");
            if (player == null || player.id == -1) {
                syncState = 0;
            }
        }
        // Starts from 5, or 0 in fast mode with no swordsman, minus missing sprites and one more
        // when road health is below 80%; never below zero.
        achievementCount = Math.max(0, syncState - a - (!(Components.healths.get(GameGlobals.roadSprite).healthRatio() < 0.8f) ? 0 : 1));

        // hpCount changes only when some total is positive, so otherwise it keeps its last value.
        if (t1 > 0) {
            hpCount = ac;
        }
    }

    /**
     * A null calendar always restarts sync and pauses; a lagging server time only posts event
     * 1056.
     */
    public void checkSyncError() {
        // Unlike checkTimeSync, this method always asks for server time and never changes
        // syncErrorCount or GameGlobals.syncFailCount.
        if (!GameUtils.isTimeSyncEnabled()) return;
        GameUtils.syncServerTime(new CalendarListener() {
                           @Override
                           public void onCalendarChanged(Calendar calendar) {
                               if (calendar != null) {
                                   long serverTimeMillis = calendar.getTimeInMillis();
                                   if (isSyncLagging(serverTimeMillis)) {
                                       ServiceLocator.get().getInstance(EventBus.class).post(1056, null);
                                   }
                               } else {
                                   ServiceLocator.get().getInstance(ServerTimeSync.class).startSync(true);
                                   ServiceLocator.get().getInstance(GameController.class).pause();
                                   // The tip is shown only on the null-calendar path.
                                   GameUtils.showTip(GameUtils.getText("tip_sync_time_error"));
                               }
                           }
                       }, false
        );
    }

    /**
     * Matches by amount and keeps the trackers, only zeroing their progress.
     */
    public void resetEventProgress(int typeID) {
        for (int i = 0; i < progressTrackers.size; i++) {
            ProgressTracker tracker = progressTrackers.get(i);
            if (tracker.amount == typeID) {
                tracker.progress = 0;
            }
        }
    }

    /**
     * The iterator is used so matching trackers can be removed while the list is being walked.
     */
    public void removeEvent(int setIds) {
        for (Iterator itr = progressTrackers.iterator(); itr.hasNext(); ) {
            ProgressTracker tracker = (ProgressTracker) itr.next();
            if (tracker.id == setIds) {
                tracker.progress = 0;
                itr.remove();
            }
        }
    }

    public void stopInvincibility() {
        // Music resumes only when paused was set; otherwise the call just restores a time scale of
        // 1.
        if (paused)
            ServiceLocator.get().getInstance(SoundManager.class).playMusic();
        paused = false;
        ServiceLocator.get().getInstance(GameController.class).setTimeScale(1.0f);
    }

    public int getRageSkillId() {
        // A roll that returns 0 leaves the cache empty, so the next call rolls again.
        if (rageId == 0) {
            PlayerData2 playerData = ServiceLocator.get().getInstance(SaveProfile.class).userData;
            // Rolled once per battle and cached until resetBattle clears rageId; badge 13 picks
            // the extended pool.
            rageId = (playerData.hasBadge(13) ? GameData.extendedDragonDrops : GameData.dragonDrops).roll();
        }
        return rageId;
    }

    public int getSkillLevel() {
        // Uses the same level - 1 index as bossIds, without the clamp that getComboStep applies.
        return chapter.bossLevels[level - 1];
    }

    public int getComboStep() {
        int[] waveCount = chapter.waveCount;
        // Clamped, so levels beyond the table reuse the last wave count and level 0 uses the
        // first.
        return waveCount[MathUtils.clamp(level - 1, 0, waveCount.length - 1)];
    }

    /**
     * Returns the crit chance that getBestDamage rolls; 0 without a live road sprite.
     */
    public float getDefenseValue() {
        Entity sp = GameGlobals.roadSprite;
        if (sp == null || sp.id == -1) return 0;

        CooldownComponent ps = GameWorld.coinPool.get(sp);
        PlayerData2 gameData = ServiceLocator.get().getInstance(SaveProfile.class).userData;
        float v = 0;
        if (gameData.isLandUnlocked()) {
            // Only checks that superRMB is set; none of its fields are read.
            Objects.requireNonNull(superRMB);
            v = 0.05F;
        }
        if (rhythmMode) {
            // Base chance is 0.01 plus bonuses; land unlock adds 0.05. The fast path leaves out
            // artifact and gem bonuses.
            return heroStates.criChanceAdded + 0.01f + ps.bonusG + v + dress.heroCriChanceAdded;
        } else {
            GemPowers.GemPowerState state = gemPowers.getNoneState();
            return heroStates.criChanceAdded + 0.01f + artifact.heroCriChanceAdded + ps.bonusG + state.criChance + v
                + dress.heroCriChanceAdded;
        }
    }

    /**
     * Returns the crit damage multiplier; the non-rhythm formula also adds the artifact and gem
     * crit damage.
     */
    public float getAttackValue() {
        Entity sp = GameGlobals.roadSprite;
        if (sp == null || sp.id == -1) return 0;

        CooldownComponent ps = GameWorld.coinPool.get(sp);
        PlayerData2 gameData = ServiceLocator.get().getInstance(SaveProfile.class).userData;

        float v = 0;
        if (gameData.isLandUnlocked()) {
            Objects.requireNonNull(superRMB);
            v = 4.0F;
        }

        if (rhythmMode) {
            // Base multiplier is 3, or 7 with land unlocked.
            return ps.bonusH + 3 + heroStates.criDmgAdded + superOrb.heroCriDmg + v;
        } else {
            GemPowers.GemPowerState state = gemPowers.getNoneState();
            return heroStates.criDmgAdded + 3 + artifact.heroCriDmgAdded + ps.bonusH + state.criDmg
                + superOrb.heroCriDmg + v;
        }
    }

    public long getDamageValue() {
        Entity sp = GameGlobals.roadSprite;
        if (sp == null || sp.id == -1) return 0;

        // The cast truncates. Example: a total of 1000 times 3.5 gives 3500.
        return (long) (getTotalDamage() * getAttackValue());
    }

    public long getTotalDamage() {
        Entity sp = GameGlobals.roadSprite;
        if (sp == null || sp.id == -1) return 0;

        SaveProfile saveData = ServiceLocator.get().getInstance(SaveProfile.class);
        boolean pay = saveData.userData.isLandUnlocked();

        // This local level shadows the battle level field.
        int level;
        float v;
        if (rhythmMode) {
            level = saveData.userData.swman.getLevel();
        } else {
            // Fast mode uses swordsman level for the pet level table; otherwise user energy is
            // used, though only fast mode reads pet.damage.
            level = saveData.userData.getEnergy();

        }
        if (pay) {
            Objects.requireNonNull(superRMB);
            v = 2.0F;
        } else {
            v = 0;
        }
        PetTable.PetLevel pet = saveData.heroes.getLevel(level);

        CooldownComponent ps = GameWorld.coinPool.get(GameGlobals.roadSprite);

        if (rhythmMode) {
            float other = heroStates.dmgAdded + 1 + v + epic.heroDmgPercent + damageBonus
                + superOrb.heroDmg + stat.levelBonus;
            // Example: pet.damage 200, a multiplier of 1.5 and ps.damageBonus 10 give 310.
            return (long) (pet.damage * other + ps.damageBonus);
        } else {
            GemPowers.GemPowerState state = gemPowers.getNoneState();
            float other = heroStates.dmgAdded + 1 + artifact.heroDmgAdded + epic.heroDmgPercent + damageBonus + state.damage
                + superOrb.heroDmg + v + stat.levelBonus;
            // This formula takes its base damage from the road sprite's ps.data.damage instead of
            // the pet level table.
            return (long) (ps.data.damage * other + ps.damageBonus);
        }
    }

    public long getBestDamage() {
        // Uses getDefenseValue as the crit chance, and on a crit multiplies total damage by
        // getAttackValue.
        if (MathHelper.chance(getDefenseValue()))
            return getDamageValue();
        else return getTotalDamage();
    }

    /**
     * Reverse of getSlotForSkill: any slot other than 1 to 3 returns 0.
     */
    public int getSkillSlotValue(int slot) {
        switch (slot) {
            case 1:
                return skillA;
            case 2:
                return skillB;
            case 3:
                return skillC;
            default:
                return 0;
        }
    }
}
