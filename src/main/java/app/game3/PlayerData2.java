/*
 * Holds one player's saved progress and serializes it by hand through libGDX Json. Money, coins,
 * diamonds, pink diamonds, longzhu and longyu each keep a balance plus source and destination
 * trace maps. Their add methods credit a source entry and the balance together. Their spend
 * methods first require the balance to equal all sources minus all destinations, and only then
 * debit a destination entry. Progress sits in id-keyed maps for dragons, orbs, artifacts,
 * chapters, items and achievements, several of them mirrored into level fields of the tables
 * reached through the SaveProfile set by bindGameData, which has to run before those lookups.
 * update drives timers and incubation each frame, while resetGame, finishBattleRound and
 * reincarnate each wipe a different part of progress and then have services from ServiceLocator
 * recompute derived stats.
 */
package app.game3;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

import app.dialog.PetSkillTable;
import app.battle.GameUtils;
import app.bounds.JsonUtils;
import app.bounds.ProtectedInt;
import app.bounds.ProtectedLong;
import app.bounds.StringUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AchievementTable;
import app.data.ChapterTable;
import app.data.EpicArtifactTable;
import app.data.LevelTable;
import app.data.PetTable3;
import app.data.SkillTable;
import app.data.UnitTable;
import app.data.UnlockTable;
import app.game2.BadgeNotifier;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.SaveProfile;
import app.game2.GamePrefs;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.game2.GameData;
import app.game2.StatsReporter;
import app.endless.ReincarnationPanel;
import app.game.GameApp;

/**
 * As a Json.Serializable, libGDX calls write and read instead of reflecting over the fields, so a
 * field not named in both methods is neither saved nor restored; new state needs a key in each,
 * spelled the same way.
 */
public class PlayerData2 implements Json.Serializable {

    /**
     * Cap shared by diamonds and pink diamonds. canGainDiamonds and canGainPinkDiamonds refuse a
     * gain when balance plus gain exceeds it, e.g. 19900 + 200 = 20100 > 20000; the add methods
     * themselves do not check it, so callers must ask first.
     */
    private static final float MAX_DIAMONDS = 20000.0F;

    /**
     * resetGame spends the whole diamond balance and then credits this amount under source 1, so
     * the diamond ledger still adds up after the reset.
     */
    public static final int INIT_DIAMONDS = 1000;

    /**
     * Set by bindGameData and dereferenced without null checks by most lookups of chapters, pets,
     * orbs, artifacts and achievements, so bindGameData has to run before those methods.
     */
    private SaveProfile gameData;

    public String heroName;
    public String safeCode;

    /**
     * Assigned only by read, when the save holds a swman entry; update calls consumeRest on it
     * once per whole second and getSwordPrice counts its abilityLevels.
     */
    public PlayerData swman;

    /**
     * Replaced by read only when the save holds a landenergy entry; otherwise the instance
     * constructed here stays.
     */
    public ResourceState landEnergy = new ResourceState();

    /**
     * Dragon levels used instead of the dragons map while foreignLand is set: getDragonLevel,
     * addDragonLevel and addDragonLevels consult it, while getHomeDragonLevel always reads
     * dragons.
     */
    public DragonState flm = new DragonState();

    // dragon id => level
    public IntMap<ProtectedInt> dragons = new IntMap<ProtectedInt>();

    // achievement id => achievement
    public IntMap<StageProgress> achievements = new IntMap<StageProgress>();

    // artifact id => step
    public IntMap<ProtectedInt> artifacts3 = new IntMap<ProtectedInt>();

    // orb id => level
    public IntMap<ProtectedInt> orbs = new IntMap<ProtectedInt>();

    // chapter id => progress
    public IntMap<ChapterProgress> results = new IntMap<ChapterProgress>();

    // pet id => farming record
    public IntMap<PetSnapshot> farming = new IntMap<PetSnapshot>();

    /**
     * Artifact ids in the order they were gained; refreshArtTime and unlockRandomArtifact keep it
     * holding the same ids as the keys of artifacts3, and resetGame and reincarnate clear both
     * together.
     */
    public IntArray artTime = new IntArray();

    // epic artifact id => level
    public IntMap<ProtectedInt> epicArtifacts = new IntMap<ProtectedInt>();

    /**
     * read constructs empty instances when the save lacks these entries; resetGame clears
     * orbSkModel and the pet equipment of gemModel, and addForgeExp passes experience through
     * gemModel before counting it.
     */
    public OrbManager orbSkModel;
    public GemForge gemModel;

    /**
     * -100 marks a timer that has not started: unlockMission moves courageCountdown to 0 only
     * while it still holds -100, resetGame sets it to -1, and update lowers foreignBoxTime by one
     * per whole second only while it is positive. giftboxTime drops by the raw frame delta while
     * positive.
     */
    public float foreignBoxTime = -100.0F, courageCountdown = -100.0F, giftboxTime;
    /**
     * -1 stands for no ad shown yet, which canShowAd accepts without looking at the clock;
     * markAdShown stores the current millisecond time.
     */
    public long lastAdTime = -1L;
    public int discountWeek = -1, rewardDate = -1;

    /**
     * colorDragonLevel gates several features: 0 blocks every egg roll in addTrace,
     * pickRandomMission and pickRandomTravel, any positive value makes isVip true, and 4 or more
     * adds travel eggs in addDiamondTrace. reincarnationCount raises the artifact price and
     * selects the coin-bonus cap in finishBattleRound.
     */
    public ProtectedInt travelCount = new ProtectedInt()
            , colorDragonLevel = new ProtectedInt()
            , coinBonusPercent = new ProtectedInt()
            , swordPrestige = new ProtectedInt()
            , reincarnationCount = new ProtectedInt(0);

    /**
     * diamondStat is the diamond balance returned by getDiamonds and checked against the diamond
     * traces; diamondSpend only grows, adding every successful diamond spend. heroLevel is what
     * getEnergy returns, and finishBattleRound and reincarnate require it to reach their
     * thresholds before resetting it to 1. unlimitWave only rises through updateUnlimitWave, and
     * read keeps it at least 1.
     */
    private ProtectedInt diamondCounter = new ProtectedInt(0)
            , diamondStat = new ProtectedInt(0)
            , diamondSpend = new ProtectedInt(0)
            , fragmentCounter = new ProtectedInt(0)
            , unlimitWave = new ProtectedInt(1)
            , doubleSpirit = new ProtectedInt(0)
            , spiritx4 = new ProtectedInt()
            , spiritx8 = new ProtectedInt()
            , endlessModelTime = new ProtectedInt(0)
            , pinkDiamondCounter = new ProtectedInt(0)
            , heroLevel = new ProtectedInt(1)
            ;
    /**
     * Balances of the long-valued currencies; moneyCounter, longzhuCounter, coinCounter and
     * longyuCounter each have a source and a destination trace map, while forgeExp and dragonPower
     * are plain totals without traces.
     */
    private ProtectedLong moneyCounter = new ProtectedLong(0L)
            , longzhuCounter = new ProtectedLong(0L)
            , forgeExp = new ProtectedLong()
            , dragonPower = new ProtectedLong()
            , coinCounter = new ProtectedLong(0L)
            , longyuCounter = new ProtectedLong(0L)
            ;

    // item id => count
    public IntMap<ProtectedInt> items = new IntMap<ProtectedInt>();
    /**
     * usingOrbs holds an orb id per slot, three entries after read or resetGame, with 0 for an
     * empty slot. badges, nanSks and dresses are kept as sets: their add methods test contains
     * first.
     */
    public IntArray usingOrbs = new IntArray(3), badges = new IntArray(), nanSks = new IntArray(), naLks = new IntArray()
                    , leList = new IntArray(), dresses = new IntArray();

    // states
    public int top, middle, bottom, top2, middle2, bottom2, od, lockTime, shCount, battles, shareDay, swipeBossCount, vestigeDate, vestigeHour
            , prestigeCount, mTimeout, mallGemCount, rewardDay, assistant, dressId, pddDay, goBackTime, travelDate;
    /**
     * Carry of frame time below one second; update takes off one second per tick and keeps the
     * remainder for later calls.
     */
    private float timeFraction;

    /**
     * courageWand is set by resetGame, which refuses to run again while it holds; isLandUnlocked
     * returns it and hasPendingTrace requires it. dcStatEnabled turns on the per-transaction
     * platform reports in the diamond, money and longzhu methods.
     */
    public boolean rate5, invited, disableAd, clearGem, dcStatEnabled, hasAssistant, secMod, courageWand, hCollapsed
        , historyShown, sbsEnabled, hideDmgLabel, hideCourageWand, assistantBattle
        , flagE1, flagE2, flagE3, foreignLand
        , iapBonus, tryCD, noPrompt, gemStone;
    /**
     * Changed through setSkillEffectOn, which also copies the value into
     * GameGlobals.cheatsEnabled; read restores only this field, not the global.
     */
    private boolean skillEffectOn;

    // dragon id => remaining incubation time
    public IntFloatMap incubation = new IntFloatMap();
    private ProgressFlags uf = new ProgressFlags();
    // chapter id => egg type
    public IntIntMap chapterEgg = new IntIntMap();

    /**
     * Int store behind getDiamondStat and putStat; isDailyLimitReached keeps the day of year under
     * key 0 and the daily count under key 1.
     */
    private IntIntMap statInt = new IntIntMap();

    // spending traces, used to verify the currency balances
    public IntMap<ProtectedInt> traceSrc2 = new IntMap<ProtectedInt>();
    /**
     * Money is traced by traceSrc1 and traceDst1, keyed by the src or dst id passed to addMoney
     * and spendMoneyOn; checkMoneyBalance requires the balance to equal the sum of the first minus
     * the sum of the second.
     */
    private IntMap<ProtectedLong> traceSrc1 = new IntMap<ProtectedLong>(), traceDst1 = new IntMap<ProtectedLong>();
    /**
     * Diamond destinations, paired with the public traceSrc2; spendDiamondOn adds here and
     * checkDiamondBalance subtracts the total.
     */
    private IntMap<ProtectedInt> traceDst2 = new IntMap<ProtectedInt>();
    /**
     * Pink diamond sources, credited by addPinkDiamond and paired with traceDst6.
     */
    private IntMap<ProtectedInt> traceSrc6 = new IntMap<ProtectedInt>();
    /**
     * Longzhu sources and destinations, credited by addLongzhu and debited by spendLongzhuOn;
     * checkLongzhuBalance sums both.
     */
    public IntMap<ProtectedLong> traceSrc3 = new IntMap<ProtectedLong>();
    public IntMap<ProtectedLong> traceDst3 = new IntMap<ProtectedLong>();
    /**
     * Coin sources from addCoin, paired with traceDst4; the save names them traceS4 and traceD4.
     */
    private IntMap<ProtectedLong> traceSrc4 = new IntMap<ProtectedLong>();
    /**
     * Longyu sources from addLongyu, paired with traceDst5 and saved as traceS5 and traceD5.
     */
    private IntMap<ProtectedLong> traceSrc5 = new IntMap<ProtectedLong>();
    private IntMap<ProtectedInt> traceDst6 = new IntMap<ProtectedInt>();
    private IntMap<ProtectedLong> traceDst4 = new IntMap<ProtectedLong>();
    private IntMap<ProtectedLong> traceDst5 = new IntMap<ProtectedLong>();

    /**
     * syncTime is the whole-second gameTime of the last markSynced; needsSync measures gameTime
     * against it.
     */
    public long extraClick, syncTime;
    /**
     * lastInternetTime is a server time in milliseconds, 0 while unknown, and lastLocalTime the
     * local clock paired with it; getOfflineTime uses both, and isDailyLimitReached derives the
     * day from the server time.
     */
    private long lastInternetTime, lastLocalTime;
    /**
     * Running total of frame deltas in seconds, advanced by update and saved as float.
     */
    public double gameTime;

    /**
     * Day of the last egg roll that actually added an egg, -1 before the first; addDiamondTrace
     * compares the incoming day against it.
     */
    private int lastEggDay = -1;

    // diamond count from source 6, kept while a save is brought up to date
    public int traceSrcCount;

    public int lastGemDay = -1;

    // play mode, difficulty, slot upgrades and the nana contract experience
    public int gameMode, difficulty, slotUpgrades, nanaExp, sitTurns;
    /**
     * sidebarVisible starts true here and read also defaults it to true, so saves without the key
     * show the sidebar.
     */
    public boolean petBonusActive, artifactEffective, gemPowersDisabled, warlockDealDone, sealEnabled, unlockAllPets
            , tcCounter, prestigeBonus, farmEnabled, sidebarVisible = true;
    /**
     * Written to the save only when not blank, so a blank value reads back as null.
     */
    private String accountId, sessionToken;

    /**
     * Shared calendar for canShare and isDailyLimitReached; bindGameData fixes its zone to GMT+8,
     * so day-of-year values follow that zone rather than the device's.
     */
    Calendar calendar = new GregorianCalendar();

    /**
     * Rebuilds artTime from the keys of artifacts3 when the two disagree, and leaves the saved
     * order untouched when they match. Example: artifacts3 {1, 3, 5} with artTime [1, 3] finds 5
     * missing and rebuilds; after a rebuild the order follows the map's iteration, not the order
     * of gain.
     */
    private void refreshArtTime() {
        boolean altered = false;
        IntMap.Keys keys = artifacts3.keys();
        while (keys.hasNext) {
            if (!artTime.contains(keys.next())) {
                altered = true;
                break;
            }
        }
        // The size test catches ids left in artTime that artifacts3 no longer holds, which the
        // contains loop above cannot see.
        if (altered || artifacts3.size != artTime.size) {
            keys = artifacts3.keys();
            artTime.clear();
            while (keys.hasNext) {
                artTime.add(keys.next());
            }
        }
    }

    /**
     * Each trace map becomes a flat array of alternating key and value, e.g. {0:1000, 3:200}
     * becomes [0, 1000, 3, 200]. The coin, longyu and pink maps use the short names traceS4,
     * traceD4, traceS5, traceD5, traceS6 and traceD6; readTraceMaps looks for exactly these names,
     * so renaming one side alone loses those traces on load.
     */
    private void writeTraceMaps(Json json) {
        json.writeArrayStart("traceSrc2");
        IntMap.Entries<ProtectedInt> entries = traceSrc2.entries();
        IntMap.Entry<ProtectedInt> entry;
        while (entries.hasNext) {
            entry = entries.next();
            json.writeValue(entry.key, int.class);
            json.writeValue(entry.value.get(), int.class);
        }
        json.writeArrayEnd();

        json.writeArrayStart("traceDst2");
        entries = traceDst2.entries();
        while (entries.hasNext) {
            entry = entries.next();
            json.writeValue(entry.key, int.class);
            json.writeValue(entry.value.get(), int.class);
        }
        json.writeArrayEnd();

        json.writeArrayStart("traceSrc3");
        // Long-valued maps write their values with long.class so totals beyond int range keep
        // their value; keys stay int.
        IntMap.Entries<ProtectedLong> entriesl = traceSrc3.entries();
        IntMap.Entry<ProtectedLong> entryl;
        while (entriesl.hasNext) {
            entryl = entriesl.next();
            json.writeValue(entryl.key, int.class);
            json.writeValue(entryl.value.get(), long.class);
        }
        json.writeArrayEnd();

        json.writeArrayStart("traceDst3");
        entriesl = traceDst3.entries();
        while (entriesl.hasNext) {
            entryl = entriesl.next();
            json.writeValue(entryl.key, int.class);
            json.writeValue(entryl.value.get(), long.class);
        }
        json.writeArrayEnd();

        json.writeArrayStart("traceSrc1");
        entriesl = traceSrc1.entries();
        while (entriesl.hasNext) {
            entryl = entriesl.next();
            json.writeValue(entryl.key, int.class);
            json.writeValue(entryl.value.get(), long.class);
        }
        json.writeArrayEnd();

        json.writeArrayStart("traceDst1");
        entriesl = traceDst1.entries();
        while (entriesl.hasNext) {
            entryl = entriesl.next();
            json.writeValue(entryl.key, int.class);
            json.writeValue(entryl.value.get(), long.class);
        }
        json.writeArrayEnd();

        json.writeArrayStart("traceS4");
        entriesl = traceSrc4.entries();
        while (entriesl.hasNext) {
            entryl = entriesl.next();
            json.writeValue(entryl.key, int.class);
            json.writeValue(entryl.value.get(), long.class);
        }
        json.writeArrayEnd();

        json.writeArrayStart("traceD4");
        entriesl = traceDst4.entries();
        while (entriesl.hasNext) {
            entryl = entriesl.next();
            json.writeValue(entryl.key, int.class);
            json.writeValue(entryl.value.get(), long.class);
        }
        json.writeArrayEnd();

        json.writeArrayStart("traceS5");
        entriesl = traceSrc5.entries();
        while (entriesl.hasNext) {
            entryl = entriesl.next();
            json.writeValue(entryl.key, int.class);
            json.writeValue(entryl.value.get(), long.class);
        }
        json.writeArrayEnd();

        json.writeArrayStart("traceD5");
        entriesl = traceDst5.entries();
        while (entriesl.hasNext) {
            entryl = entriesl.next();
            json.writeValue(entryl.key, int.class);
            json.writeValue(entryl.value.get(), long.class);
        }
        json.writeArrayEnd();

        json.writeArrayStart("traceS6");
        entries = traceSrc6.entries();
        while (entries.hasNext) {
            entry = entries.next();
            json.writeValue(entry.key, int.class);
            json.writeValue(entry.value.get(), int.class);
        }
        json.writeArrayEnd();

        json.writeArrayStart("traceD6");
        entries = traceDst6.entries();
        while (entries.hasNext) {
            entry = entries.next();
            json.writeValue(entry.key, int.class);
            json.writeValue(entry.value.get(), int.class);
        }
        json.writeArrayEnd();
    }

    /**
     * Adds an egg of the given type for one chapter and stamps lastEggDay with the day. It refuses
     * when colorDragonLevel is 0, when the chapter already has an egg, or when more than three
     * eggs exist, so this path never grows chapterEgg past four; lastEggDay changes only on
     * success.
     */
    private boolean addTrace(int chapterId, int movType, int date) {
        if (colorDragonLevel.get() == 0) {
            return false;
        }
        if (chapterEgg.containsKey(chapterId)) {
            return false;
        }
        if (chapterEgg.size > 3) {
            return false;
        }
        chapterEgg.put(chapterId, movType);
        lastEggDay = date;
        return true;
    }

    /**
     * Each map is cleared before filling, so a key missing from the save leaves that trace empty
     * rather than keeping old entries. Arrays are read as alternating key and value; an odd
     * trailing element is dropped by the integer division, e.g. [3, 7, 5] yields only {3:7}.
     */
    private void readTraceMaps(Json json, JsonValue jsonData) {
        JsonValue entryData;
        int[] entries;
        entryData = jsonData.get("traceSrc2");
        traceSrc2.clear();
        if (entryData != null) {
            entries = entryData.asIntArray();
            int entryCount = entries.length / 2;
            for (int i = 0; i < entryCount; i++) {
                traceSrc2.put(entries[2 * i], new ProtectedInt(entries[2 * i + 1]));
            }
        }

        entryData = jsonData.get("traceDst2");
        traceDst2.clear();
        if (entryData != null) {
            entries = entryData.asIntArray();
            int entryCount = entries.length / 2;
            for (int i = 0; i < entryCount; i++) {
                traceDst2.put(entries[2 * i], new ProtectedInt(entries[2 * i + 1]));
            }
        }

        entryData = jsonData.get("traceSrc3");
        traceSrc3.clear();
        if (entryData != null) {
            // Read as longs so values beyond int range survive; the key is narrowed back to int,
            // matching how writeTraceMaps stored it.
            long[] entriesl = entryData.asLongArray();
            int entryCount = entriesl.length / 2;
            for (int i = 0; i < entryCount; i++) {
                traceSrc3.put((int) entriesl[2 * i], new ProtectedLong(entriesl[2 * i + 1]));
            }
        }

        entryData = jsonData.get("traceDst3");
        traceDst3.clear();
        if (entryData != null) {
            long[] entriesl = entryData.asLongArray();
            int entryCount = entriesl.length / 2;
            for (int i = 0; i < entryCount; i++) {
                traceDst3.put((int) entriesl[2 * i], new ProtectedLong(entriesl[2 * i + 1]));
            }
        }

        entryData = jsonData.get("traceSrc1");
        traceSrc1.clear();
        if (entryData != null) {
            long[] entriesl = entryData.asLongArray();
            int entryCount = entriesl.length / 2;
            for (int i = 0; i < entryCount; i++) {
                traceSrc1.put((int) entriesl[2 * i], new ProtectedLong(entriesl[2 * i + 1]));
            }
        }

        entryData = jsonData.get("traceDst1");
        traceDst1.clear();
        if (entryData != null) {
            long[] entriesl = entryData.asLongArray();
            int entryCount = entriesl.length / 2;
            for (int i = 0; i < entryCount; i++) {
                traceDst1.put((int) entriesl[2 * i], new ProtectedLong(entriesl[2 * i + 1]));
            }
        }

        entryData = jsonData.get("traceS4");
        traceSrc4.clear();
        if (entryData != null) {
            long[] entriesl = entryData.asLongArray();
            int entryCount = entriesl.length / 2;
            for (int i = 0; i < entryCount; i++) {
                traceSrc4.put((int) entriesl[2 * i], new ProtectedLong(entriesl[2 * i + 1]));
            }
        }

        entryData = jsonData.get("traceD4");
        traceDst4.clear();
        if (entryData != null) {
            long[] entriesl = entryData.asLongArray();
            int entryCount = entriesl.length / 2;
            for (int i = 0; i < entryCount; i++) {
                traceDst4.put((int) entriesl[2 * i], new ProtectedLong(entriesl[2 * i + 1]));
            }
        }

        entryData = jsonData.get("traceS5");
        traceSrc5.clear();
        if (entryData != null) {
            long[] entriesl = entryData.asLongArray();
            int entryCount = entriesl.length / 2;
            for (int i = 0; i < entryCount; i++) {
                traceSrc5.put((int) entriesl[2 * i], new ProtectedLong(entriesl[2 * i + 1]));
            }
        }

        entryData = jsonData.get("traceD5");
        traceDst5.clear();
        if (entryData != null) {
            long[] entriesl = entryData.asLongArray();
            int entryCount = entriesl.length / 2;
            for (int i = 0; i < entryCount; i++) {
                traceDst5.put((int) entriesl[2 * i], new ProtectedLong(entriesl[2 * i + 1]));
            }
        }

        entryData = jsonData.get("traceS6");
        traceSrc6.clear();
        if (entryData != null) {
            entries = entryData.asIntArray();
            int entryCount = entries.length / 2;
            for (int i = 0; i < entryCount; i++) {
                traceSrc6.put(entries[2 * i], new ProtectedInt(entries[2 * i + 1]));
            }
        }

        entryData = jsonData.get("traceD6");
        traceDst6.clear();
        if (entryData != null) {
            entries = entryData.asIntArray();
            int entryCount = entries.length / 2;
            for (int i = 0; i < entryCount; i++) {
                traceDst6.put(entries[2 * i], new ProtectedInt(entries[2 * i + 1]));
            }
        }
    }

    /**
     * Amount credited so far from one diamond source, 0 when that source never credited; same as
     * getTraceSrc2OrDefault with a default of 0.
     */
    public int getTraceSrc2Value(int src) {
        ProtectedInt counter = traceSrc2.get(src);
        if (counter == null) {
            return 0;
        }
        return counter.get();
    }

    public void resetDiscountWeek() {
        discountWeek = GameUtils.getLastWeekOfYear();
    }

    /**
     * True when every chapter of the given type has its boss item in stock, and also true when no
     * chapter has that type, because the loop then never rejects.
     */
    public boolean canUnlockDragon(int dragonType) {
        for (ChapterTable.Chapter ct : gameData.chapters.getChaptersById().values()) {
            if (ct.type != dragonType) {
                continue;
            }
            if (getItemCount(ct.bossItem) <= 0) {
                return false;
            }
        }
        return true;
    }

    public int getTraceSrc6Value(int src) {
        ProtectedInt counter = traceSrc6.get(src);
        if (counter == null) {
            return 0;
        }
        return counter.get();
    }

    /**
     * Order matters: the amount test, then the ledger check, then the trace, then the debit. A
     * failed ledger check posts the inconsistency tip and returns false before anything changes,
     * while a non-positive amount or a short balance returns false without posting.
     */
    public boolean spendCoinOn(long v, int dst) {
        if (v <= 0) {
            return false;
        }
        if (coinCounter.get() >= v) {
            if (!checkCoinBalance()) {
                ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.getText("tip_currency_value_inconsist"));
                return false;
            }
            // Destination totals accumulate per dst, so checkCoinBalance sees this spend on its
            // next call; the debit below keeps the balance equal to sources minus destinations.
            ProtectedLong counter = traceDst4.get(dst);
            if (counter == null) {
                counter = new ProtectedLong(v);
                traceDst4.put(dst, counter);
            }
            else {
                counter.add(v);
            }
            coinCounter.subtract(v);
            return true;
        }
        return false;
    }

    // rolls the chapter eggs for the days passed since the last roll
    public boolean addDiamondTrace(int day) {
        // Read once before rolling; the travel extra needs colorDragonLevel of 4 or more, while
        // addTrace and the pickers only need it above 0.
        final boolean colorDragon = colorDragonLevel.get() >= 4;
        // First roll ever: one mission egg, plus one travel egg of type 3 when colorDragon holds.
        // The travel egg is tried first, and the result reports only whether the mission egg was
        // added.
        if (lastEggDay == -1) {
            int chapterId = pickRandomMission();
            // hasManyOrbs stops rolling once five eggs exist; addTrace refuses earlier, once four
            // exist.
            if (chapterId > 0 && !hasManyOrbs()) {
                int movType = GameUtils.randomCritMultiplier();
                if (colorDragon) {
                    int travelId = pickRandomTravel();
                    if (travelId > 0) {
                        addTrace(travelId, 3, day);
                    }
                }
                return addTrace(chapterId, movType, day);
            }
        }
        else if (lastEggDay != day) {
            // One roll per day missed, at least one and at most three: lastEggDay 10 and day 15
            // give 3 rolls, day 11 gives 1, and a day smaller than lastEggDay also clamps to 1.
            int gain = MathUtils.clamp(day - lastEggDay, 1, 3);
            for (int i = 0; i < gain; i++) {
                int chapterId = pickRandomMission();
                if (chapterId > 0 && !hasManyOrbs()) {
                    addTrace(chapterId, GameUtils.randomCritMultiplier(), day);
                    if (colorDragon) {
                        int travelId = pickRandomTravel();
                        if (travelId > 0) {
                            addTrace(travelId, 3, day);
                        }
                    }
                }
            }
            // Returns true whenever the day differed, even if no egg could be added; lastEggDay
            // then stays unchanged, so the next call with the same day rolls again.
            return true;
        }
        return false;
    }

    /**
     * Reads the int store statInt, not the diamond balance; the meaning of a key depends on the
     * caller, with isDailyLimitReached using 0 and 1.
     */
    public int getDiamondStat(int key, int defValue) {
        return statInt.get(key, defValue);
    }

    /**
     * Same flow as spendCoinOn against traceDst2, with two extras after the debit: diamondSpend
     * grows by the amount, and when dcStatEnabled is set the spend is reported to the platform
     * under the label at index dst of GameData.upgradeLabels together with the new balance.
     */
    public boolean spendDiamondOn(int v, int dst) {
        if (v <= 0) {
            return false;
        }
        if (diamondStat.get() >= v) {
            if (!checkDiamondBalance()) {
                ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.getText("tip_currency_value_inconsist"));
                return false;
            }
            ProtectedInt counter = traceDst2.get(dst);
            if (counter == null) {
                counter = new ProtectedInt(v);
                traceDst2.put(dst, counter);
            }
            else {
                counter.add(v);
            }
            diamondStat.subtract(v);
            diamondSpend.add(v);
            if (dcStatEnabled) {
                String[] labels = GameData.upgradeLabels;
                if (dst < labels.length) {
                    ServiceLocator.get().getInstance(GameController.class).getScreen().getPlatform().reportEvent(labels[dst], "\u94bb\u77f3", v, diamondStat.get());
                }
                else {
                    // A dst past the label table only skips the report; the spend itself is
                    // already booked.
                    System.err.println("diamonds dst outofbounds dst=" + dst);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sums both coin trace maps in long arithmetic and compares the difference with the balance;
     * e.g. sources 500 and 300 with destinations 200 require a coin balance of exactly 600.
     */
    public boolean checkCoinBalance() {
        long src = 0, dst = 0;
        for (ProtectedLong counter : traceSrc4.values()) {
            src += counter.get();
        }
        for (ProtectedLong counter : traceDst4.values()) {
            dst += counter.get();
        }
        return getCoinCount() == src - dst;
    }

    public long getDragonPower() {
        return dragonPower.get();
    }

    /**
     * Fragments have no traces and no ledger check; this only refuses a non-positive amount or a
     * short balance.
     */
    public boolean spendFragment(int v) {
        if (v <= 0) {
            return false;
        }
        if (fragmentCounter.get() >= v) {
            fragmentCounter.subtract(v);
            return true;
        }
        return false;
    }

    /**
     * Diamond ledger check in int arithmetic: sources {0:1000, 3:200} and destinations {14:300}
     * require getDiamonds to return exactly 900. A balance changed without going through
     * addDiamondSrc or spendDiamondOn makes every later diamond spend fail until the traces match
     * again.
     */
    public boolean checkDiamondBalance() {
        int src = 0;
        for (ProtectedInt counter : traceSrc2.values()) {
            src += counter.get();
        }
        int dst = 0;
        for (ProtectedInt counter : traceDst2.values()) {
            dst += counter.get();
        }
        return getDiamonds() == src - dst;
    }

    public int getUnlimitWave() {
        return unlimitWave.get();
    }

    /**
     * Removes the entry when the count reaches exactly 0, so this path leaves only positive
     * counts; e.g. 3 spent from 3 deletes the key and getItemCount falls back to 0. A missing item
     * or a short count returns false without change.
     */
    public boolean spendItem(int itemId, int v) {
        ProtectedInt counter = items.get(itemId);
        if (counter == null) {
            return false;
        }
        int value = counter.get();
        if (value < v) {
            return false;
        }
        int target = value - v;
        if (target == 0) {
            items.remove(itemId);
        }
        else {
            counter.set(target);
        }
        return true;
    }

    /**
     * Longyu ledger check; it also prints the two sums and the balance to standard output on every
     * call.
     */
    public boolean checkLongyuBalance() {
        long src = 0, dst = 0;
        for (ProtectedLong counter : traceSrc5.values()) {
            src += counter.get();
        }
        for (ProtectedLong counter : traceDst5.values()) {
            dst += counter.get();
        }
        System.out.println("src=" + src);
        System.out.println("dst=" + dst);
        long money = getLongyuCount();
        System.out.println("money=" + money);
        return money == src - dst;
    }

    /**
     * Type 1 is never upgradable; any other type needs at least one of its chapters' boss items in
     * stock, whereas canUnlockDragon needs all of them.
     */
    public boolean isDragonUpgradable(int dragonType) {
        if (dragonType == 1) {
            return false;
        }
        for (ChapterTable.Chapter ct : gameData.chapters.getChaptersById().values()) {
            if (ct.type != dragonType) {
                continue;
            }
            if (getItemCount(ct.bossItem) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check-trace-debit order as spendCoinOn, booked against traceDst5; longyu has no
     * platform report.
     */
    public boolean spendLongyuOn(long v, int dst) {
        if (v <= 0) {
            return false;
        }
        if (longyuCounter.get() >= v) {
            if (!checkLongyuBalance()) {
                ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.getText("tip_currency_value_inconsist"));
                return false;
            }
            ProtectedLong counter = traceDst5.get(dst);
            if (counter == null) {
                counter = new ProtectedLong(v);
                traceDst5.put(dst, counter);
            }
            else {
                counter.add(v);
            }

            longyuCounter.subtract(v);
            return true;
        }
        return false;
    }

    /**
     * Longzhu ledger check over traceSrc3 and traceDst3 in long arithmetic.
     */
    public boolean checkLongzhuBalance() {
        long src = 0, dst = 0;
        for (ProtectedLong counter : traceSrc3.values()) {
            src += counter.get();
        }
        for (ProtectedLong counter : traceDst3.values()) {
            dst += counter.get();
        }
        return getLongzhuCount() == src - dst;
    }

    /**
     * True when some chapter holding an egg is foreign; hasUnmetTrace is its counterpart for
     * non-foreign chapters. Each egg key must name a chapter known to gameData.chapters, since the
     * result of get is used without a null check.
     */
    public boolean hasTraceDst() {
        for (IntIntMap.Entry trace : chapterEgg.entries()) {
            if (gameData.chapters.get(trace.key).isForeign()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check-trace-debit as in spendCoinOn against traceDst3; when dcStatEnabled is set the spend
     * is also reported under GameData.holyItemLabels at index dst.
     */
    public boolean spendLongzhuOn(long v, int dst) {
        if (v <= 0) {
            return false;
        }
        if (longzhuCounter.get() >= v) {
            if (!checkLongzhuBalance()) {
                ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.getText("tip_currency_value_inconsist"));
                return false;
            }
            ProtectedLong counter = traceDst3.get(dst);
            if (counter == null) {
                counter = new ProtectedLong(v);
                traceDst3.put(dst, counter);
            }
            else {
                counter.add(v);
            }

            longzhuCounter.subtract(v);
            if (dcStatEnabled) {
                String[] labels = GameData.holyItemLabels;
                if (dst < labels.length) {
                    ServiceLocator.get().getInstance(GameController.class).getScreen().getPlatform().reportEvent(labels[dst], "\u9f99\u73e0", v, longzhuCounter.get());
                }
                else {
                    System.err.println("longzhu dst outofbounds dst=" + dst);
                }
            }
            return true;
        }
        return false;
    }

    // keeps the highest reported progress value
    public boolean addAchievementProgress(int achievementId, long value) {
        // The first call for an id creates the record from its table entry and stores it, so later
        // reads through getAchievement find it.
        StageProgress ap = achievements.get(achievementId);
        if (ap == null) {
            AchievementTable.Achievement info = gameData.achievements.get(achievementId);
            ap = new StageProgress();
            ap.applyConfig(info);
            achievements.put(achievementId, ap);
        }

        if (value > ap.value.get()) {
            ap.value.set(value);
        }
        // When the record reports its target reached, event 1025 is posted and true returned; the
        // raised value is stored either way.
        if (ap.isValueReached()) {
            ServiceLocator.get().getInstance(EventBus.class).post(1025, null);
            return true;
        }
        return false;
    }

    public boolean hasUnmetTrace() {
        for (IntIntMap.Entry trace : chapterEgg.entries()) {
            if (!gameData.chapters.get(trace.key).isForeign()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Money follows the spendCoinOn order against traceDst1, with an optional platform report
     * under GameData.dragonUpgradeLabels.
     */
    public boolean spendMoneyOn(long v, int dst) {
        if (v <= 0) {
            return false;
        }
        if (moneyCounter.get() >= v) {
            if (!checkMoneyBalance()) {
                ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.getText("tip_currency_value_inconsist"));
                return false;
            }
            ProtectedLong counter = traceDst1.get(dst);
            if (counter == null) {
                counter = new ProtectedLong(v);
                traceDst1.put(dst, counter);
            }
            else {
                counter.add(v);
            }
            moneyCounter.subtract(v);
            if (dcStatEnabled) {
                String[] labels = GameData.dragonUpgradeLabels;
                if (dst < labels.length) {
                    ServiceLocator.get().getInstance(GameController.class).getScreen().getPlatform().reportEvent(labels[dst], "\u91d1\u5e01", v, moneyCounter.get());
                }
                else {
                    System.err.println("money dst outofbounds dst=" + dst);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Asked before a diamond gain; it posts the tip_max_diamonds text with the cap when balance
     * plus value would pass MAX_DIAMONDS, and changes nothing itself.
     */
    public boolean canGainDiamonds(int value) {
        if (getDiamonds() + value > MAX_DIAMONDS) {
            ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.formatText("tip_max_diamonds", MAX_DIAMONDS));
            return false;
        }
        return true;
    }

    public boolean hasBadge(int badgeId) {
        return badges.contains(badgeId);
    }

    /**
     * The guard rejects only negative amounts, so a zero amount passes through. It prints
     * traceDst6 on each call, then follows the spendCoinOn order against traceDst6 and the pink
     * balance.
     */
    public boolean spendPinkDiamondOn(int v, int dst) {
        if (v < 0) {
            return false;
        }
        System.out.println("pinkDiamondDstTrace=" + traceDst6);
        if (pinkDiamondCounter.get() >= v) {
            if (!checkPinkBalance()) {
                ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.getText("tip_currency_value_inconsist"));
                return false;
            }
            ProtectedInt counter = traceDst6.get(dst);
            if (counter == null) {
                counter = new ProtectedInt(v);
                traceDst6.put(dst, counter);
            }
            else {
                counter.add(v);
            }
            pinkDiamondCounter.subtract(v);
            return true;
        }
        return false;
    }

    public boolean canGainPinkDiamonds(int value) {
        if (getPinkDiamonds() + value > MAX_DIAMONDS) {
            ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.formatText("tip_max_diamonds", MAX_DIAMONDS));
            return false;
        }
        return true;
    }

    /**
     * Land access is the courageWand flag that resetGame sets.
     */
    public boolean isLandUnlocked() {
        return courageWand;
    }

    /**
     * Full reset that returns false while courageWand is set and otherwise sets it. The current
     * save is stored through GamePrefs.setOldData before any state changes; then dragons, items,
     * currencies, orbs, badges, achievement steps, artifacts and table levels are cut back, and
     * the dependent stat services recompute in a fixed order before event 1007 is posted.
     */
    public boolean resetGame() {
        if (courageWand) {
            return false;
        }
        courageCountdown = -1.0F;
        GamePrefs.setOldData(gameData.toEncryptedString());
        // update then counts goBackTime down by one per whole second from 3600.
        goBackTime = 3600;
        courageWand = true;
        setHeroLevel(1);
        incubation.clear();
        // The pooled IntArray is cleared after obtain because a pooled instance may still hold
        // earlier contents, and handed back with Pools.free after use.
        IntArray drids = Pools.obtain(IntArray.class);
        drids.clear();
        // Only dragons 10, 11, 12 and 1 survive, and only if already owned; each comes back at
        // level 0 with zero incubation, so hatchDragon can later raise it to level 1.
        int[] analst = new int[]{10, 11, 12, 1};
        for (int cur : analst) {
            if (dragons.containsKey(cur)) {
                drids.add(cur);
            }
        }
        dragons.clear();
        int cur;
        for (int i = 0; i < drids.size; i++) {
            cur = drids.get(i);
            dragons.put(cur, new ProtectedInt(0));
            putIncubation(cur, 0);
        }
        Pools.free(drids);
        for (PetTable3.PetInfo pet : gameData.pets.getPets().values()) {
            if (pet.hasLevel()) {
                pet.skillCounter.set(0);
            }
        }
        // Farming records and chapter results on chapter types 1, 2 and 6 are dropped;
        // finishBattleRound and reincarnate repeat the same two loops.
        Iterator<IntMap.Entry<PetSnapshot>> farmingIt = gameData.userData.farming.iterator();
        while (farmingIt.hasNext()) {
            IntMap.Entry<PetSnapshot> entry = farmingIt.next();
            int type = gameData.chapters.get(entry.value.chapterId).type;
            if (type == 2 || type == 1 || type == 6) {
                farmingIt.remove();
            }
        }
        Iterator<IntMap.Entry<ChapterProgress>> resIt = gameData.userData.results.iterator();
        while (resIt.hasNext()) {
            IntMap.Entry<ChapterProgress> entry = resIt.next();
            int type = gameData.chapters.get(entry.value.chapterId).type;
            if (type == 2 || type == 1 || type == 6) {
                resIt.remove();
            }
        }
        // Chapter 1 is unlocked again with state 1, the only state unlockMission accepts for a
        // chapter with no result.
        unlockMission(1, 1, 0);
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        // Whole balances go out as ordinary spends to destination 7 for money and longzhu and 14
        // for diamonds instead of being zeroed, so the traces still add up; a zero balance or a
        // failed ledger check leaves that currency as it was, since the spend methods refuse them.
        spendMoneyOn(getMoneyCount(), 7);
        spendLongzhuOn(getLongzhuCount(), 7);
        spendDiamondOn(getDiamonds(), 14);
        // The fresh diamond grant then enters the ledger as source 1.
        addDiamondSrc(INIT_DIAMONDS, 1);
        // Counts of items 5003 and 5002 are read before items.clear; 5002 comes back with 500 more
        // and 5003 unchanged.
        int spiritCount = getItemCount(5003)
                , ivoryCount = getItemCount(5002);
        items.clear();
        addItem(5002, ivoryCount + 500);
        addItem(5003, spiritCount);
        dragonPower.set(0L);

        // Orb 1 at level 1 is the only orb left and fills the first of three slots; the orb
        // table's level counters receive the same values in the loop below.
        orbs.clear();
        usingOrbs.clear();
        usingOrbs.add(1);
        usingOrbs.add(0);
        usingOrbs.add(0);
        orbs.put(1, new ProtectedInt(1));
        orbSkModel.clear();

        // Only the step of each achievement is reset; the accumulated values stay.
        for (StageProgress ap : achievements.values()) {
            ap.step = 0;
        }
        for (LevelTable.LevelInfo lkInfo : gameData.orbs.getEntries().values()) {
            lkInfo.levelCounter.set(lkInfo.id == 1 ? 1 : 0);
        }

        top = 0;
        middle = 0;
        bottom = 0;
        reincarnationCount.set(0);
        coinBonusPercent.set(0);
        prestigeCount = 0;
        // The hero's blockCount follows reincarnationCount, which was just set to 0.
        hero.blockCount = reincarnationCount.get();

        badges.clear();
        // Badge 12 is kept only when dragon 12 was one of the survivors.
        if (dragons.containsKey(12)) {
            badges.add(12);
        }

        artifacts3.clear();
        epicArtifacts.clear();
        artTime.clear();
        // Epic artifact 1 at level 1 is the only epic artifact kept.
        epicArtifacts.put(1, new ProtectedInt(1));
        gemModel.clearPetEquiped();
        for (UnitTable.Unit aInfo : gameData.artifacts.getEntries().values()) {
            aInfo.level = 0;
        }
        // Derived stats are recomputed after every map is final, so these calls see the reset
        // state.
        ServiceLocator.get().getInstance(HeroStateResolver.class).recalculate();
        ServiceLocator.get().getInstance(PetAbilityIndex.class).refreshAll();
        ServiceLocator.get().getInstance(ArtifactStats.class).resolve();
        ServiceLocator.get().getInstance(PlayerStats.class).refresh();
        ServiceLocator.get().getInstance(EpicArtifactStateResolver.class).resolve();
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        return true;
    }

    /**
     * Money ledger check over traceSrc1 and traceDst1 in long arithmetic, as in checkCoinBalance.
     */
    public boolean checkMoneyBalance() {
        long src = 0, dst = 0;
        for (ProtectedLong counter : traceSrc1.values()) {
            src += counter.get();
        }
        for (ProtectedLong counter : traceDst1.values()) {
            dst += counter.get();
        }
        return getMoneyCount() == src - dst;
    }

    public boolean hasEndlessTime() {
        return endlessModelTime.get() > 0;
    }

    /**
     * Keyed by pet id, so a second record for the same pet replaces the first; dps takes the pet's
     * remaining energy at the time of the call.
     */
    public void addFarmingRecord(PetTable3.PetInfo pet, long startTime, int chapterId) {
        PetSnapshot pair = new PetSnapshot();
        pair.petId = pet.id;
        pair.dps = pet.getRemainingEnergy();
        pair.chapterId = chapterId;
        pair.startTime = startTime;
        farming.put(pet.id, pair);
    }

    /**
     * Pink diamond ledger check in int arithmetic; it prints the sums and the balance to standard
     * output on every call.
     */
    public boolean checkPinkBalance() {
        int src = 0;
        for (ProtectedInt counter : traceSrc6.values()) {
            src += counter.get();
        }
        int dst = 0;
        for (ProtectedInt counter : traceDst6.values()) {
            dst += counter.get();
        }
        System.out.println("src=" + src + " dst=" + dst + " money=" + getPinkDiamonds());
        return getPinkDiamonds() == src - dst;
    }

    public boolean hasEpicArtifact(int id) {
        return epicArtifacts.get(id) != null;
    }

    /**
     * Ends a round once getEnergy reaches 80: hero level back to 1, non-foreign eggs removed,
     * every dragon set to level 0 with a fresh incubation, pet skill counters and chapter types 1,
     * 2 and 6 cleared, money spent out to destination 7, and longzhu credited from the hero's
     * hitEffects under source 2. Unlike reincarnate it keeps artifacts and the longzhu already
     * held, bumps prestigeCount and may raise the coin bonus.
     */
    public boolean finishBattleRound() {
        if (getEnergy() < 80) {
            return false;
        }
        setHeroLevel(1);
        // Dragon 13's remaining time is saved across the clear and put back, and putIncubation
        // below inserts only missing ids, so dragon 13 keeps its countdown instead of getting a
        // new one.
        float cihrlRemains = incubation.get(13, -1.0F);
        incubation.clear();
        if (cihrlRemains >= 0.0F) {
            incubation.put(13, cihrlRemains);
        }
        // Eggs on foreign chapters survive the round; the others are removed through the iterator.
        for (Iterator<IntIntMap.Entry> iter = chapterEgg.iterator(); iter.hasNext();) {
            IntIntMap.Entry tr = iter.next();
            if (!gameData.chapters.get(tr.key).isForeign()) {
                iter.remove();
            }
        }
        ArtifactStats artis = ServiceLocator.get().getInstance(ArtifactStats.class);
        Iterator<IntMap.Entry<ProtectedInt>> it = dragons.entries().iterator();
        // When land is unlocked and no diamonds were spent on destination 15, every dragon gets
        // zero incubation.
        boolean posse = isLandUnlocked() && !hasPendingTrace();
        while (it.hasNext()) {
            IntMap.Entry<ProtectedInt> e = it.next();
            PetTable3.PetInfo pi = gameData.pets.getPet(e.key);
            e.value.set(0);
            if (posse) {
                putIncubation(pi.id, 0);
                continue;
            }
            // Otherwise the hatch level is shortened by the artifact decrease and truncated:
            // hatchLevel 600 with eggIncubationDecrease 0.25 gives 450.
            final int dec = (int) (pi.hatchLevel * (1.0F - artis.eggIncubationDecrease));
            putIncubation(pi.id, dec);
        }
        for (PetTable3.PetInfo pet : gameData.pets.getPets().values()) {
            if (pet.hasLevel()) {
                pet.skillCounter.set(0);
            }
        }
        Iterator<IntMap.Entry<PetSnapshot>> farmingIt = gameData.userData.farming.iterator();
        while (farmingIt.hasNext()) {
            IntMap.Entry<PetSnapshot> entry = farmingIt.next();
            int type = gameData.chapters.get(entry.value.chapterId).type;
            if (type == 2 || type == 1 || type == 6) {
                farmingIt.remove();
            }
        }
        Iterator<IntMap.Entry<ChapterProgress>> resIt = gameData.userData.results.iterator();
        while (resIt.hasNext()) {
            IntMap.Entry<ChapterProgress> entry = resIt.next();
            int type = gameData.chapters.get(entry.value.chapterId).type;
            if (type == 2 || type == 1 || type == 6) {
                resIt.remove();
            }
        }
        unlockMission(1, 1, 0);
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        spendMoneyOn(getMoneyCount(), 7);
        // Longzhu from hitEffects enters under source 2 here, while reincarnate uses source 4.
        addLongzhu(hero.hitEffects.get(), 2);
        top = 0;
        middle = 0;
        bottom = 0;

        // prestigeCount grows by one and the hero's hitCount takes the new value.
        hero.hitCount = ++prestigeCount;
        // The cap comes from maxReincarnationCoinBonus at index reincarnationCount, clamped to the
        // last index; the bonus rises by 20 only while below it, so with a cap of 50 it goes 0,
        // 20, 40, 60 and then stops.
        if (coinBonusPercent.get() < gameData.gameConfig.maxReincarnationCoinBonus[Math.min(getReincarnationCount(), gameData.gameConfig.maxReincarnationCoinBonus.length - 1)]) {
            coinBonusPercent.add(20);
        }
        ServiceLocator.get().getInstance(StatsReporter.class).logEvent(13, hero.hitEffects.get());
        ServiceLocator.get().getInstance(StatsReporter.class).logEvent(14, prestigeCount);
        ServiceLocator.get().getInstance(HeroStateResolver.class).recalculate();
        ServiceLocator.get().getInstance(PetAbilityIndex.class).refreshAll();
        ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        return true;
    }

    /**
     * Creates a zero-progress record through increaseAchievementProgress when none exists, so the
     * second lookup finds the record just made.
     */
    public StageProgress getAchievement(int achievementId) {
        StageProgress ap = achievements.get(achievementId);
        if (ap == null) {
            increaseAchievementProgress(achievementId, 0L);
            ap = achievements.get(achievementId);
        }
        return ap;
    }

    public boolean hasFlag(int flag) {
        return uf.hasFlag(flag);
    }

    /**
     * Deeper reset than finishBattleRound, allowed once getEnergy reaches PlayerStats.getMaxStage,
     * the same test as isReincarnationUnlocked. It clears every egg and all incubation, spends out
     * money and longzhu to destination 7, credits longzhu from hitEffects under source 4, unlocks
     * chapters 1 and 24, clears artifacts and their table levels, and adds one reincarnation.
     */
    public boolean reincarnate() {
        PlayerStats rules = ServiceLocator.get().getInstance(PlayerStats.class);
        if (getEnergy() < rules.getMaxStage()) {
            return false;
        }
        setHeroLevel(1);
        incubation.clear();
        chapterEgg.clear();
        Iterator<IntMap.Entry<ProtectedInt>> it = dragons.entries().iterator();
        // Same zero-incubation rule as in finishBattleRound; otherwise each dragon waits its full
        // hatchLevel with no artifact reduction.
        boolean posse = isLandUnlocked() && !hasPendingTrace();
        while (it.hasNext()) {
            IntMap.Entry<ProtectedInt> e = it.next();
            PetTable3.PetInfo pi = gameData.pets.getPet(e.key);
            e.value.set(0);
            if (posse) {
                putIncubation(pi.id, 0);
                continue;
            }
            putIncubation(pi.id, pi.hatchLevel);
        }
        for (PetTable3.PetInfo pet : gameData.pets.getPets().values()) {
            if (pet.hasLevel()) {
                pet.skillCounter.set(0);
            }
        }
        Iterator<IntMap.Entry<PetSnapshot>> farmingIt = gameData.userData.farming.iterator();
        while (farmingIt.hasNext()) {
            IntMap.Entry<PetSnapshot> entry = farmingIt.next();
            int type = gameData.chapters.get(entry.value.chapterId).type;
            if (type == 2 || type == 1 || type == 6) {
                farmingIt.remove();
            }
        }
        Iterator<IntMap.Entry<ChapterProgress>> resIt = gameData.userData.results.iterator();
        while (resIt.hasNext()) {
            IntMap.Entry<ChapterProgress> entry = resIt.next();
            int type = gameData.chapters.get(entry.value.chapterId).type;
            if (type == 2 || type == 1 || type == 6) {
                resIt.remove();
            }
        }
        unlockMission(1, 1, 0);
        unlockMission(24, 1, 0);
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        // The old longzhu is spent out before the new credit, so when both steps succeed the
        // balance afterwards is exactly hitEffects.
        spendMoneyOn(getMoneyCount(), 7);
        spendLongzhuOn(getLongzhuCount(), 7);
        addLongzhu(hero.hitEffects.get(), 4);
        top = 0;
        middle = 0;
        bottom = 0;
        reincarnationCount.add(1);
        // The assignment copies the new count into the hero's blockCount; unlockOrb returns true
        // only while orb 4 is not owned, so the earth orb tip and sound play only then.
        if ((hero.blockCount = reincarnationCount.get()) > 0 && unlockOrb(4)) {
            ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.formatText("tip_gain_orb", GameUtils.getText("orb_earth_name")));
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_gain_orb.mp3");
        }
        // A pending epic artifact reward is granted at level 1 if not yet owned; with no reward
        // the player gets fragments computed by ReincarnationPanel.fragmentsFor from hitEffects
        // instead.
        int epicArtifactId = hero.epicArtifactReward;
        if (epicArtifactId != 0) {
            if (!epicArtifacts.containsKey(epicArtifactId)) {
                epicArtifacts.put(hero.epicArtifactReward, new ProtectedInt(1));
                ServiceLocator.get().getInstance(EventBus.class).post(1038, null);
            }
        }
        else {
            addFragment(ReincarnationPanel.fragmentsFor(hero.hitEffects.get()));
        }
        artifacts3.clear();
        artTime.clear();
        for (UnitTable.Unit aInfo : gameData.artifacts.getEntries().values()) {
            aInfo.level = 0;
        }
        ServiceLocator.get().getInstance(StatsReporter.class).logEvent(13, hero.hitEffects.get());
        ServiceLocator.get().getInstance(StatsReporter.class).logEvent(15, reincarnationCount.get());
        ServiceLocator.get().getInstance(StatsReporter.class).logEvent(18, epicArtifacts.size);
        ServiceLocator.get().getInstance(HeroStateResolver.class).recalculate();
        ServiceLocator.get().getInstance(PetAbilityIndex.class).refreshAll();
        ServiceLocator.get().getInstance(ArtifactStats.class).resolve();
        ServiceLocator.get().getInstance(PlayerStats.class).refresh();
        ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        return true;
    }

    /**
     * Total coins ever credited across all sources, ignoring spends.
     */
    public long getTraceSrc4Total() {
        long total = 0L;
        for (IntMap.Entry<ProtectedLong> entry : traceSrc4.entries()) {
            total += entry.value.get();
        }
        return total;
    }

    public boolean hasNanSk(int id) {
        return nanSks.contains(id);
    }

    /**
     * Creates the result record on first contact, which must use state 1; any other state for an
     * unknown chapter throws IllegalAccessError before anything is stored. Chapter 14 or higher
     * with state 4 and a positive value sets gemStone, and chapter 14 also starts courageCountdown
     * while it still holds -100 and adds the elder box when the overlay stage exists. The return
     * value comes from setStars.
     */
    public boolean unlockMission(int chapterId, int state, int value) {
        ChapterProgress progress = results.get(chapterId);
        if (progress == null) {
            progress = new ChapterProgress();
            progress.chapterId = chapterId;
            if (state != 1) {
                throw new IllegalAccessError("Must unlock mission 1 first");
            }
            results.put(chapterId, progress);
        }
        if (chapterId >= 14 && state == 4 && value > 0) {
            gemStone = true;
        }
        if (chapterId == 14 && state == 4 && value > 0 && courageCountdown == -100.0F) {
            courageCountdown = 0.0F;
            GameApp screen = ServiceLocator.get().getInstance(GameController.class).getScreen();
            if (screen != null && screen.getOverlayStage() != null) {
                screen.getOverlayStage().getMenu().addElderBox();
            }
        }
        return progress.setStars(state, value);
    }

    public long getTraceSrc1Total() {
        long total = 0L;
        for (IntMap.Entry<ProtectedLong> entry : traceSrc1.entries()) {
            total += entry.value.get();
        }
        return total;
    }

    public boolean hasOrb(int id) {
        return orbs.containsKey(id);
    }

    /**
     * Truncates gameTime to whole seconds, so needsSync counts from that point.
     */
    public void markSynced() {
        syncTime = (long) gameTime;
    }

    public int getArtifactStep(int id) {
        ProtectedInt counter = artifacts3.get(id);
        if (counter == null) {
            return 0;
        }
        return counter.get();
    }

    public boolean hasDragon(int id) {
        return dragons.containsKey(id);
    }

    // spends one boss item of every type 2 chapter, only when all of them are available
    public boolean consumeType2BossItems() {
        // The check pass runs before the spend pass, so a missing item is found before any item is
        // spent.
        for (ChapterTable.Chapter ct : gameData.chapters.getChaptersById().values()) {
            if (ct.type == 2 && getItemCount(ct.bossItem) <= 0) {
                return false;
            }
        }
        for (ChapterTable.Chapter ct : gameData.chapters.getChaptersById().values()) {
            if (ct.type == 2 && !spendItem(ct.bossItem, 1)) {
                return false;
            }
        }
        return true;
    }

    public int getTravelCount() {
        return travelCount.get();
    }

    /**
     * Raises the daily count under statInt key 1 that isDailyLimitReached compares with the limit.
     */
    public void incrementDailyCounter() {
        putStat(1, getDiamondStat(1, 0) + 1);
    }

    // spends one boss item of every type 6 chapter, only when all of them are available
    public boolean consumeType6BossItems() {
        // Same two passes as consumeType2BossItems, for chapter type 6.
        for (ChapterTable.Chapter ct : gameData.chapters.getChaptersById().values()) {
            if (ct.type == 6 && getItemCount(ct.bossItem) <= 0) {
                return false;
            }
        }
        for (ChapterTable.Chapter ct : gameData.chapters.getChaptersById().values()) {
            if (ct.type == 6 && !spendItem(ct.bossItem, 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear scan of the farming records; returns the pet of the first record on that chapter, or
     * null when none.
     */
    public PetTable3.PetInfo getFarmingPet(int chapterId) {
        for (PetSnapshot pair : farming.values()) {
            if (pair.chapterId == chapterId) {
                return gameData.pets.getPet(pair.petId);
            }
        }
        return null;
    }

    /**
     * Stores the profile, reapplies the table config to every achievement record already loaded,
     * and sets the calendar zone used for the day calculations in canShare and
     * isDailyLimitReached.
     */
    public void bindGameData(SaveProfile gameData) {
        this.gameData = gameData;
        for (StageProgress ap : achievements.values()) {
            ap.applyConfig(gameData.achievements.get(ap.type));
        }
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    }

    /**
     * Each active spirit boost loses one use; counters at 0 stay at 0.
     */
    public void decrementSpirits() {
        if (doubleSpirit.get() > 0) {
            doubleSpirit.subtract(1);
        }
        if (spiritx4.get() > 0) {
            spiritx4.subtract(1);
        }
        if (spiritx8.get() > 0) {
            spiritx8.subtract(1);
        }
    }

    public ChapterProgress getResult(int chapterId) {
        return results.get(chapterId);
    }

    /**
     * increaseAchievementProgress with 0 only creates records, while addAchievementProgress with 1
     * raises a record to at least 1, so ids 2, 4, 16 and 22 start at 1 and the rest keep their
     * current value.
     */
    public void initAchievements() {
        increaseAchievementProgress(1, 0L);
        increaseAchievementProgress(3, 0L);
        increaseAchievementProgress(5, 0L);
        increaseAchievementProgress(6, 0L);
        increaseAchievementProgress(9, 0L);
        increaseAchievementProgress(10, 0L);
        increaseAchievementProgress(11, 0L);
        increaseAchievementProgress(12, 0L);
        increaseAchievementProgress(17, 0L);
        increaseAchievementProgress(21, 0L);
        increaseAchievementProgress(23, 0L);
        increaseAchievementProgress(26, 0L);
        addAchievementProgress(2, 1L);
        addAchievementProgress(4, 1L);
        addAchievementProgress(7, 0L);
        addAchievementProgress(8, 0L);
        addAchievementProgress(16, 1L);
        addAchievementProgress(15, 0L);
        addAchievementProgress(18, 0L);
        addAchievementProgress(22, 1L);
        addAchievementProgress(24, 0L);
        addAchievementProgress(25, 0L);
    }

    /**
     * Takes one unit and reports whether it was available: 1 becomes 0 and returns true, while 0
     * becomes -1, is reset to 0 and returns false.
     */
    public boolean consumeEndlessTime() {
        endlessModelTime.subtract(1);
        int remaining = endlessModelTime.get();
        if (remaining >= 0) {
            return true;
        }
        endlessModelTime.set(0);
        return false;
    }

    /**
     * Sums stars over foreign or non-foreign chapters as asked, and never returns less than 1,
     * even with no results.
     */
    public int getStarCount(boolean foreign) {
        int total = 0;
        for (ChapterProgress progress : results.values()) {
            boolean isForeign = gameData.chapters.get(progress.chapterId).isForeign();
            if (foreign ? isForeign : !isForeign) {
                total += progress.sumStars();
            }
        }
        return Math.max(1, total);
    }

    /**
     * Seeds source 0 of money, longzhu and diamonds, replacing any earlier source 0 entry; the
     * balances must hold the same amounts for the ledger checks to pass.
     */
    public void initTraceSources(long money, long longzhu, int diamonds) {
        traceSrc1.put(0, new ProtectedLong(money));
        traceSrc3.put(0, new ProtectedLong(longzhu));
        traceSrc2.put(0, new ProtectedInt(diamonds));
    }

    /**
     * Takes 300 when at least that much is left; otherwise the time drops to 1, not 0, e.g. 250
     * becomes 1.
     */
    public void consumeEndlessBlock() {
        if (endlessModelTime.get() >= 300) {
            endlessModelTime.subtract(300);
        }
        else {
            endlessModelTime.set(1);
        }
    }

    public long getCoinCount() {
        return coinCounter.get();
    }

    /**
     * Same threshold that reincarnate tests before doing anything.
     */
    public boolean isReincarnationUnlocked() {
        PlayerStats rules = ServiceLocator.get().getInstance(PlayerStats.class);
        return getEnergy() >= rules.getMaxStage();
    }

    /**
     * Called per frame with the delta in seconds. gameTime and giftboxTime follow the raw delta,
     * foreignBoxTime, goBackTime and swman.consumeRest run on whole-second ticks, and incubation
     * then advances by the raw delta.
     */
    public void update(float delta) {
        gameTime += delta;
        timeFraction += delta;
        if (giftboxTime > 0.0F) {
            giftboxTime -= delta;
        }
        // whole-second ticks
        if (timeFraction >= 1.0F) {
            // Only one second is taken per call, so a 2.5 s delta ticks once and leaves 1.5 s in
            // timeFraction, which ticks again on the next call.
            timeFraction -= 1.0F;
            if (foreignBoxTime > 0.0F) {
                foreignBoxTime -= 1.0F;
            }
            swman.consumeRest();
            if (goBackTime > 0) {
                goBackTime--;
            }
        }
        updateIncubation(delta);
    }

    public int getCoinBonusPercent() {
        return coinBonusPercent.get();
    }

    // ads are allowed 8 minutes after the last one
    public boolean canShowAd() {
        return !disableAd && (lastAdTime == -1L || TimeUtils.millis() - lastAdTime >= 480000L);
    }

    /**
     * Lowers every remaining time by delta and floors it at 0; entries at 0 stay in the map until
     * hatchDragon removes them.
     */
    public void updateIncubation(float delta) {
        IntFloatMap.Entries entries = incubation.entries();
        while (entries.hasNext) {
            IntFloatMap.Entry entry = entries.next();
            incubation.put(entry.key, Math.max(0.0F, entry.value - delta));
        }
    }

    // bit flags of the active spirit boosts: 2 = double, 4 = x4, 8 = x8
    public int getSpiritFlags() {
        int doubleCount = doubleSpirit.get();
        int x4Count = spiritx4.get();
        int x8Count = spiritx8.get();
        // Example: doubleSpirit 1, spiritx4 0 and spiritx8 2 give 2 + 8 = 10.
        int flags = doubleCount > 0 ? 2 : 0;
        if (x4Count > 0) {
            flags += 4;
        }
        return x8Count > 0 ? flags + 8 : flags;
    }

    /**
     * True from five eggs on; addDiamondTrace stops rolling then.
     */
    public boolean hasManyOrbs() {
        return chapterEgg.size >= 5;
    }

    public void putStat(int key, int value) {
        statInt.put(key, value);
    }

    // smallest non-zero remaining spirit boost count
    public int getShortestSpirit() {
        int remaining = doubleSpirit.get();
        int x4Count = spiritx4.get();
        int x8Count = spiritx8.get();
        // Trace: counts 5, 3, 0 pick 3 over 5 here, then x8 at 0 is skipped and 3 returned; counts
        // 0, 0, 4 leave remaining at 0 here, so the final test returns the x8 count 4; all zero
        // returns 0.
        if (x4Count > 0 && x4Count < remaining || remaining == 0) {
            remaining = x4Count;
        }
        return (x8Count <= 0 || x8Count >= remaining) && remaining != 0 ? remaining : x8Count;
    }

    /**
     * A recorded stage score is any value of 0 or more from getStars; chapters without a result
     * have none.
     */
    public boolean hasStageScore(int chapterId, int stage) {
        ChapterProgress progress = results.get(chapterId);
        if (progress == null) {
            return false;
        }
        return progress.getStars(stage) >= 0;
    }

    /**
     * Keeps the best wave; lower or equal values are ignored.
     */
    public void updateUnlimitWave(int wave) {
        if (wave > unlimitWave.get()) {
            unlimitWave.set(wave);
        }
    }

    public int getDiamonds() {
        return diamondStat.get();
    }

    public boolean isResultMarked(int chapterId) {
        ChapterProgress progress = results.get(chapterId);
        if (progress == null) {
            return false;
        }
        return progress.rewardClaimed;
    }

    /**
     * Max level comes from GameUtils.getEpicArtifactMaxLevel; 0 or less makes the id unupgradable.
     * The first upgrade adds the artifact at level 1 and logs the owned count, later ones add one
     * level with a sound until the max; both post event 1038 and mirror the level into the epic
     * artifact table entry when it exists.
     */
    public boolean upgradeEpicArtifact(int id) {
        int maxLevel = GameUtils.getEpicArtifactMaxLevel(id);
        if (maxLevel > 0) {
            ProtectedInt counter = epicArtifacts.get(id);
            if (counter == null) {
                epicArtifacts.put(id, new ProtectedInt(1));
                ServiceLocator.get().getInstance(EventBus.class).post(1038, null);
                ServiceLocator.get().getInstance(StatsReporter.class).logEvent(18, epicArtifacts.size);
                EpicArtifactTable.EpicArtifactInfo info = gameData.epicArtifacts.get(id);
                if (info != null) {
                    info.level.set(1);
                }
                return true;
            }
            if (counter.get() < maxLevel) {
                counter.add(1);
                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_upgrade_epic_artifact.mp3");
                ServiceLocator.get().getInstance(EventBus.class).post(1038, null);
                EpicArtifactTable.EpicArtifactInfo info = gameData.epicArtifacts.get(id);
                if (info != null) {
                    info.level.set(counter.get());
                }
                return true;
            }
        }
        return false;
    }

    public int getTraceSrc2OrDefault(int src, int defValue) {
        ProtectedInt counter = traceSrc2.get(src);
        if (counter == null) {
            return defValue;
        }
        return counter.get();
    }

    /**
     * True when courageWand is set and diamonds were spent on destination 15; finishBattleRound
     * and reincarnate then stop giving zero incubation.
     */
    public boolean hasPendingTrace() {
        return courageWand && getTraceDst2OrDefault(15, 0) > 0;
    }

    public void addHeroLevel(int levels) {
        heroLevel.add(levels);
    }

    public void markAdShown() {
        lastAdTime = TimeUtils.millis();
    }

    public int getTraceDst2OrDefault(int dst, int defValue) {
        ProtectedInt counter = traceDst2.get(dst);
        if (counter == null) {
            return defValue;
        }
        return counter.get();
    }

    public boolean isCourageWandVisible() {
        return courageWand && !hideCourageWand;
    }

    /**
     * Adds a level to an owned orb without any cap; unowned orbs return false.
     */
    public boolean upgradeOrb(int id) {
        ProtectedInt counter = orbs.get(id);
        if (counter == null) {
            return false;
        }
        counter.add(1);
        return true;
    }

    /**
     * Adds value to the record, creating it on first use, while addAchievementProgress keeps the
     * maximum instead; e.g. calls with 2 then 3 end at 5 here but at 3 there.
     */
    public boolean increaseAchievementProgress(int achievementId, long value) {
        StageProgress ap = achievements.get(achievementId);
        if (ap == null) {
            AchievementTable.Achievement info = gameData.achievements.get(achievementId);
            ap = new StageProgress();
            ap.applyConfig(info);
            achievements.put(achievementId, ap);
        }
        ap.value.add(value);
        if (ap.isValueReached()) {
            ServiceLocator.get().getInstance(EventBus.class).post(1025, null);
            return true;
        }
        return false;
    }

    public int getDoubleSpirit() {
        return doubleSpirit.get();
    }

    /**
     * Sharing needs server time, a known playTime and the share feature on; it is then allowed
     * once per day of year, compared with shareDay, which setShareDay records. The day is taken in
     * the GMT+8 zone set by bindGameData and printed to standard output.
     */
    public boolean canShare() {
        if (!GameConfig.serverTimeEnabled) {
            return false;
        }
        if (GameGlobals.playTime == 0L) {
            return false;
        }
        if (!GameGlobals.hud.shareEnabled) {
            return false;
        }
        calendar.setTimeInMillis(GameGlobals.playTime);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        System.out.println("dayIndex=" + day);
        return day != shareDay;
    }

    /**
     * Adds ten levels. Under foreignLand it goes through flm and copies flm's level into the pet;
     * otherwise only owned dragons qualify, and a dragon that was at 40 to 49 before the jump also
     * logs event 5. Example: level 45 becomes 55, logs events 5 and 12 and plays the level-up
     * sound.
     */
    public boolean addDragonLevels(int id) {
        if (foreignLand) {
            flm.setDragonLevel(id, 10);
            gameData.pets.getPet(id).setLevel(flm.getDragonLevel(id));
            return true;
        }
        if (dragons.containsKey(id)) {
            int oldLevel = dragons.get(id).get();
            dragons.get(id).add(10);
            gameData.pets.getPet(id).setLevel(dragons.get(id).get());
            if (oldLevel >= 40 && oldLevel < 50) {
                ServiceLocator.get().getInstance(StatsReporter.class).logEvent(5, 1L);
            }
            ServiceLocator.get().getInstance(StatsReporter.class).logEvent(12, 10L);
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_levelup_dragon.mp3");
            return true;
        }
        return false;
    }

    /**
     * Ignores duplicates; a new badge refreshes PlayerStats, shows the badge reward notice when
     * the badge table knows the id, and from the seventh badge on tries orb 6, whose tip shows
     * only when unlockOrb reports it new.
     */
    public boolean addBadge(int badge) {
        if (!badges.contains(badge)) {
            badges.add(badge);
            ServiceLocator.get().getInstance(PlayerStats.class).refresh();
            PetSkillTable.PetSkillEntry info = gameData.badges.getEntry(badge);
            if (info != null) {
                ServiceLocator.get().getInstance(BadgeNotifier.class).show(info.entryName, gameData.items.get(info.rewardId), info.amount);
            }
            if (badges.size >= 7 && unlockOrb(6)) {
                ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.formatText("tip_gain_orb", GameUtils.getText("orb_golden_name")));
                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_gain_orb.mp3");
            }
            return true;
        }
        return false;
    }

    /**
     * Under foreignLand the level comes from flm; getHomeDragonLevel always reads dragons.
     */
    public int getDragonLevel(int id) {
        if (foreignLand) {
            return flm.getDragonLevel(id);
        }
        ProtectedInt counter = dragons.get(id);
        if (counter != null) {
            return counter.get();
        }
        return 0;
    }

    public boolean isSkillEffectOn() {
        return skillEffectOn;
    }

    /**
     * Credits the coin balance and the coin source trace by the same amount so checkCoinBalance
     * keeps holding; coins have no cap and no platform report.
     */
    public void addCoin(long v, int src) {
        ProtectedLong counter = traceSrc4.get(src);
        if (counter == null) {
            counter = new ProtectedLong(v);
            traceSrc4.put(src, counter);
        }
        else {
            counter.add(v);
        }
        coinCounter.add(v);
    }

    public int getHomeDragonLevel(int id) {
        ProtectedInt counter = dragons.get(id);
        if (counter != null) {
            return counter.get();
        }
        return 0;
    }

    /**
     * A slot counts when it holds a non-zero id that has no badge; top is checked first, then
     * bottom, then middle.
     */
    public boolean hasUnbadgedSlot() {
        if (top != 0 && !hasBadge(top)) {
            return true;
        }
        if (bottom != 0 && !hasBadge(bottom)) {
            return true;
        }
        return middle != 0 && !hasBadge(middle);
    }

    /**
     * Source side of the diamond ledger: the trace and diamondStat rise together. It does not test
     * MAX_DIAMONDS; when dcStatEnabled is set the gain is reported under GameData.categoryLabels
     * at index src.
     */
    public void addDiamondSrc(int v, int src) {
        ProtectedInt counter = traceSrc2.get(src);
        if (counter == null) {
            counter = new ProtectedInt(v);
            traceSrc2.put(src, counter);
        }
        else {
            counter.add(v);
        }
        diamondStat.add(v);
        if (dcStatEnabled) {
            String[] labels = GameData.categoryLabels;
            if (src < labels.length) {
                ServiceLocator.get().getInstance(GameController.class).getScreen().getPlatform().trackSession(labels[src], "\u94bb\u77f3", v, diamondStat.get());
            }
            else {
                System.err.println("diamonds src outofbounds src=" + src);
            }
        }
    }

    public float getIncubation(int id) {
        return incubation.get(id, 0.0F);
    }

    public boolean isHeroNameEmpty() {
        return StringUtils.isBlank(heroName);
    }

    public void addDoubleSpirit(int count) {
        doubleSpirit.add(count);
    }

    public int getEndlessModelTime() {
        return endlessModelTime.get();
    }

    // resets the daily counter when the day changed since the last check
    public boolean isDailyLimitReached() {
        // Below the limit nothing is reset, so the stored day is only refreshed on a call that
        // finds the limit reached.
        if (getDiamondStat(1, 0) < GameGlobals.hud.dailyLimit) {
            return false;
        }
        int lastDay = getDiamondStat(0, 0);
        calendar.setTimeInMillis(lastInternetTime);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        // A new day clears the count and stores the day, so the limit opens again; the day comes
        // from lastInternetTime, not the device clock.
        if (day != lastDay) {
            putStat(1, 0);
            putStat(0, day);
            return false;
        }
        return true;
    }

    public boolean hasDresses(int dressId) {
        return dresses.contains(dressId);
    }

    /**
     * Adds an unknown dress and has DressResolver recompute; a known dress returns false with no
     * work.
     */
    public boolean addDress(int dressId) {
        if (!dresses.contains(dressId)) {
            dresses.add(dressId);
            ServiceLocator.get().getInstance(DressResolver.class).resolve();
            return true;
        }
        return false;
    }

    public int getEpicArtifactLevel(int id) {
        ProtectedInt counter = epicArtifacts.get(id);
        if (counter == null) {
            return 0;
        }
        return counter.get();
    }

    /**
     * Completed means at least four stars in total; isChapterSixCompleted applies the same rule to
     * chapter 6.
     */
    public boolean isChapterCompleted(int chapterId) {
        ChapterProgress progress = results.get(chapterId);
        return progress != null && progress.totalStars() >= 4;
    }

    public int getFragmentCounter() {
        return fragmentCounter.get();
    }

    /**
     * index is 1-based: index 1 reads stars[0], and 0 or anything beyond the array returns false.
     */
    public boolean hasStar(int chapterId, int index) {
        ChapterProgress progress = results.get(chapterId);
        if (progress == null) {
            return false;
        }
        if (index > 0) {
            IntArray stars = progress.stars;
            if (index <= stars.size && stars.get(index - 1) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Never overwrites a running countdown; this is what lets a time saved across a clear survive
     * in finishBattleRound.
     */
    public void putIncubation(int drid, int result) {
        if (!incubation.containsKey(drid)) {
            incubation.put(drid, result);
        }
    }

    /**
     * Energy is the hero level; finishBattleRound, reincarnate and isReincarnationUnlocked compare
     * it with their thresholds.
     */
    public int getEnergy() {
        return heroLevel.get();
    }

    public boolean isChapterSixCompleted() {
        ChapterProgress progress = results.get(6);
        return progress != null && progress.totalStars() >= 4;
    }

    public void addEndlessTime(int time) {
        endlessModelTime.add(time);
    }

    public int getItemCount(int itemId) {
        ProtectedInt counter = items.get(itemId);
        if (counter == null) {
            return 0;
        }
        return counter.get();
    }

    public boolean isFarming(int petId) {
        return farming.containsKey(petId);
    }

    public void setFlag(int flag) {
        uf.addFlag(flag);
    }

    public long getLongyuCount() {
        return longyuCounter.get();
    }

    /**
     * Uses the second slot set under foreignLand and the first one otherwise.
     */
    public boolean isInSlot(int id) {
        if (foreignLand) {
            return top2 == id || middle2 == id || bottom2 == id;
        }
        return bottom == id || middle == id || top == id;
    }

    /**
     * gemModel decides how much of the value is distributed, and only that amount is added to
     * forgeExp and returned.
     */
    public long addForgeExp(long value) {
        long exp = gemModel.distributeExp(value);
        forgeExp.add(exp);
        return exp;
    }

    public long getLongzhuCount() {
        return longzhuCounter.get();
    }

    /**
     * True once gameTime has moved more than GameGlobals.hud.syncInterval past the last
     * markSynced.
     */
    public boolean needsSync() {
        return gameTime - syncTime > GameGlobals.hud.syncInterval;
    }

    public void addFragment(int fc) {
        fragmentCounter.add(fc);
    }

    public long getMoneyCount() {
        return moneyCounter.get();
    }

    public boolean hasNoDragonPower() {
        return dragonPower.get() == 0L;
    }

    public void addItem(int itemId) {
        addItem(itemId, 1);
    }

    // elapsed time since the last server time, bounded by the local clock
    public long getOfflineTime(long now) {
        if (lastInternetTime == 0L) {
            return 0L;
        }
        // Example: server times 1,000 then 61,000 give 60,000 ms, but if the local clock moved
        // only 50,000 ms since lastLocalTime the result is 50,000; negative spans become 0.
        return Math.max(0L, Math.min(TimeUtils.millis() - lastLocalTime, now - lastInternetTime));
    }

    /**
     * The first artifact is artifact 1; later ones are picked at random among artifacts not yet
     * owned. The pick enters artifacts3 and artTime at step 1 with table level 1, type 4 artifacts
     * shorten running incubations, and the owned count is logged before event 1007.
     */
    public UnitTable.Unit unlockRandomArtifact() {
        Array<UnitTable.Unit> candidates = new Array<UnitTable.Unit>();
        for (UnitTable.Unit aInfo : gameData.artifacts.getEntries().values()) {
            if (artifacts3.containsKey(aInfo.id)) {
                continue;
            }
            candidates.add(aInfo);
        }
        UnitTable.Unit artifact;
        // When artifacts3 is empty the fixed artifact 1 is used and the candidate list is ignored.
        if (artifacts3.size == 0) {
            artifact = gameData.artifacts.get(1);
        }
        else {
            artifact = candidates.random();
        }
        artifacts3.put(artifact.id, new ProtectedInt(1));
        if (!artTime.contains(artifact.id)) {
            artTime.add(artifact.id);
        }
        artifact.level = 1;
        if (artifact.type == 4) {
            // shortens the running incubations
            IntFloatMap.Entries entries = gameData.userData.incubation.entries();
            // Each running incubation drops by hatchLevel times the percent: a prevParamF1 of 20
            // and a hatchLevel of 600 cut 120, floored at 0; entries whose pet is unknown stay as
            // they are.
            float percent = artifact.getPrevParamF1() / 100.0F;
            while (entries.hasNext) {
                IntFloatMap.Entry entry = entries.next();
                PetTable3.PetInfo pet = gameData.pets.getPet(entry.key);
                if (pet != null) {
                    float reduction = pet.hatchLevel * percent;
                    gameData.userData.incubation.put(entry.key, Math.max(0.0F, entry.value - reduction));
                }
            }
        }
        ServiceLocator.get().getInstance(StatsReporter.class).logEvent(7, artifacts3.size);
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        return artifact;
    }

    /**
     * Creates the entry at 0 before adding, so the first call for an id stores exactly count;
     * there is no cap or sign check.
     */
    public void addItem(int itemId, int count) {
        ProtectedInt counter = items.get(itemId);
        if (counter == null) {
            counter = new ProtectedInt(0);
            items.put(itemId, counter);
        }
        counter.add(count);
    }

    public int getOrbLevel(int id) {
        ProtectedInt counter = orbs.get(id);
        if (counter == null) {
            return 0;
        }
        return counter.get();
    }

    public void addLongyu(long v, int src) {
        ProtectedLong counter = traceSrc5.get(src);
        if (counter == null) {
            counter = new ProtectedLong(v);
            traceSrc5.put(src, counter);
        }
        else {
            counter.add(v);
        }
        longyuCounter.add(v);
    }

    public PetSnapshot getFarming(int petId) {
        return farming.get(petId);
    }

    /**
     * Drops any incubation entry, then raises an owned dragon from level 0 to 1 through
     * setDragonLevel, refreshes its pet abilities and logs the number of dragons above level 0.
     * Dragons absent from dragons or already above 0 only lose their incubation entry.
     */
    public void hatchDragon(int id) {
        incubation.remove(id, 0.0F);
        if (dragons.get(id) != null && dragons.get(id).get() == 0) {
            setDragonLevel(id, 1);
            ServiceLocator.get().getInstance(PetAbilityIndex.class).refreshPet(id);
            ServiceLocator.get().getInstance(StatsReporter.class).logEvent(4, getDragonCount());
        }
    }

    /**
     * Longzhu source side: trace and balance rise together, reported under
     * GameData.dragonPearlLabels when dcStatEnabled is set.
     */
    public void addLongzhu(long v, int src) {
        ProtectedLong counter = traceSrc3.get(src);
        if (counter == null) {
            counter = new ProtectedLong(v);
            traceSrc3.put(src, counter);
        }
        else {
            counter.add(v);
        }
        longzhuCounter.add(v);
        if (dcStatEnabled) {
            String[] labels = GameData.dragonPearlLabels;
            if (src < labels.length) {
                ServiceLocator.get().getInstance(GameController.class).getScreen().getPlatform().trackSession(labels[src], "\u9f99\u73e0", v, longzhuCounter.get());
            }
            else {
                System.err.println("longzhu src outofbounds src=" + src);
            }
        }
    }

    /**
     * Counts dragons above level 0, so dragons kept at 0 after a reset are left out until hatched.
     */
    public int getDragonCount() {
        int count = 0;
        for (ProtectedInt counter : dragons.values()) {
            if (counter.get() > 0) {
                count++;
            }
        }
        return count;
    }

    public void removeFarming(int petId) {
        farming.remove(petId);
    }

    /**
     * Money source side, reported under GameData.exchangeLabels when dcStatEnabled is set.
     */
    public void addMoney(long v, int src) {
        ProtectedLong counter = traceSrc1.get(src);
        if (counter == null) {
            counter = new ProtectedLong(v);
            traceSrc1.put(src, counter);
        }
        else {
            counter.add(v);
        }
        moneyCounter.add(v);
        if (dcStatEnabled) {
            String[] labels = GameData.exchangeLabels;
            if (src < labels.length) {
                ServiceLocator.get().getInstance(GameController.class).getScreen().getPlatform().trackSession(labels[src], "\u91d1\u5e01", v, moneyCounter.get());
            }
            else {
                System.err.println("money src outofbounds src=" + src);
            }
        }
    }

    public int getPinkDiamonds() {
        return pinkDiamondCounter.get();
    }

    /**
     * Unknown chapters are ignored without notice.
     */
    public void setResultMarked(int chapterId, boolean marked) {
        ChapterProgress progress = results.get(chapterId);
        if (progress != null) {
            progress.rewardClaimed = marked;
        }
    }

    // the color dragon purchase counts as the VIP card
    public boolean isVip() {
        return colorDragonLevel.get() > 0;
    }

    public boolean isChapterUnlocked(int chapterId) {
        return results.containsKey(chapterId);
    }

    public boolean hasEnough(int itemId, int count) {
        return getItemCount(itemId) >= count;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isLoggedIn() {
        // signed in to the platform's account (the vivo sign-in its login call opens)
        return ServiceLocator.get().getInstance(GameController.class).getScreen().getPlatform().isPurchasing();
    }

    // distance of the local clock from the given server time
    public long timeDifference(long serverTime) {
        return Math.abs(TimeUtils.millis() - serverTime);
    }

    // restarts the daily counter read by isDailyLimitReached
    public void resetDaily() {
        putStat(1, 0);
    }

    public int getDragonSitTurns() {
        return sitTurns;
    }

    public boolean hasPrestigeBonus() {
        return prestigeBonus;
    }

    public boolean isBadgeLocked(int badgeId) {
        return !hasBadge(badgeId);
    }

    // eggs waiting to be collected
    public int getPendingCount() {
        return chapterEgg.size;
    }

    public boolean isPromoted() {
        return prestigeCount > 0;
    }

    public boolean isFarmEnabled() {
        return farmEnabled;
    }

    /**
     * Restores the state written by write. Scalars fall back to defaults when their key is
     * missing; maps such as dragons, achievements, orbs, results, incubation and farming and the
     * le list are filled without clearing first, so reading into a used instance merges with what
     * it holds. Artifact ids are loaded before refreshArtTime aligns them, and the trace maps come
     * after the balances they are checked against.
     */
    @Override
    public void read(Json json, JsonValue jsonData) {
        heroName = jsonData.getString("heroName", null);
        safeCode = jsonData.getString("safeCode", null);
        moneyCounter.set(jsonData.getLong("money", 0L));
        longzhuCounter.set(jsonData.getLong("longzhu", 0L));
        diamondStat.set(jsonData.getInt("diamond", 0));
        coinCounter.set(jsonData.getLong("coin", 0L));
        longyuCounter.set(jsonData.getLong("longyu", 0L));
        pinkDiamondCounter.set(jsonData.getInt("pinkDiamond", 0));
        fragmentCounter.set(jsonData.getInt("fragment", 0));
        diamondSpend.set(jsonData.getInt("diamondSpend", 0));
        reincarnationCount.set(jsonData.getInt("reincarnationCount", 0));
        // A stored wave below 1 is raised to 1.
        unlimitWave.set(Math.max(1, jsonData.getInt("unlimitWave", 1)));
        discountWeek = jsonData.getInt("discountWeek", -1);
        heroLevel.set(jsonData.getInt("heroLevel", 1));
        forgeExp.set(jsonData.getLong("forgeExp", 0L));
        dragonPower.set(jsonData.getLong("dragonPower", 0L));
        doubleSpirit.set(jsonData.getInt("doubleSpirit", 0));
        spiritx4.set(jsonData.getInt("spiritx4", 0));
        spiritx8.set(jsonData.getInt("spiritx8", 0));
        // A save without endlessModelTime starts with 3600, and giftboxTime below defaults to
        // 43200 unless GameConfig.featureI is set.
        endlessModelTime.set(jsonData.getInt("endlessModelTime", 3600));
        coinBonusPercent.set(jsonData.getInt("coinBonusPercent", 0));
        lastAdTime = jsonData.getLong("lastAdTime", -1L);
        lastInternetTime = jsonData.getLong("lastInternetTime", 0L);
        vestigeDate = jsonData.getInt("vestigeDate", 0);
        vestigeHour = jsonData.getInt("vestigeHour", 0);
        lockTime = jsonData.getInt("lockTime", 0);
        od = jsonData.getInt("od", 0);
        rewardDay = jsonData.getInt("rewardDay", 0);
        pddDay = jsonData.getInt("pdd", -1);
        rewardDate = jsonData.getInt("rewardDate", -1);
        shareDay = jsonData.getInt("shareDay", -1);
        colorDragonLevel.set(jsonData.getInt("colorDragonLevel", 0));
        extraClick = jsonData.getLong("extraClick", 0L);
        // The syncTime default uses the gameTime already in memory, because gameTime itself is
        // read on the next line.
        syncTime = jsonData.getLong("syncTime", (long) gameTime);
        gameTime = jsonData.getFloat("gameTime", 0.0F);
        giftboxTime = jsonData.getFloat("giftboxTime", !GameConfig.featureI ? 43200.0F : 0.0F);
        foreignBoxTime = jsonData.getFloat("foreignBoxTime", -100.0F);
        courageCountdown = jsonData.getFloat("courageCountdown", -100.0F);
        top = jsonData.getInt("top", 0);
        prestigeCount = jsonData.getInt("prestigeCount", 0);
        // middle defaults to 1 while the other slots default to 0.
        middle = jsonData.getInt("middle", 1);
        bottom = jsonData.getInt("bottom", 0);
        assistant = jsonData.getInt("assistant", 0);
        top2 = jsonData.getInt("top2", 0);
        middle2 = jsonData.getInt("middle2", 0);
        bottom2 = jsonData.getInt("bottom2", 0);
        mallGemCount = jsonData.getInt("mallGemCount", 0);
        swipeBossCount = jsonData.getInt("swipeBossCount", 0);
        goBackTime = jsonData.getInt("goBackTime", 0);
        shCount = jsonData.getInt("sh", 0);
        mTimeout = jsonData.getInt("mtimeout", 0);
        battles = jsonData.getInt("battles", 0);
        dressId = jsonData.getInt("dressId", 0);
        lastEggDay = jsonData.getInt("lastEggDay", -1);
        lastGemDay = jsonData.getInt("lastGemDay", -1);
        swordPrestige.set(jsonData.getInt("swordPrestige", 0));
        // A save without lastLocalTime takes the current local time.
        lastLocalTime = jsonData.getLong("lastLocalTime", TimeUtils.millis());
        // travelCount defaults to 2.
        travelCount.set(jsonData.getInt("travelCount", 2));
        travelDate = jsonData.getInt("travelDate", -1);
        rate5 = jsonData.getBoolean("rate5", false);
        invited = jsonData.getBoolean("invited", false);
        hasAssistant = jsonData.getBoolean("hasAssistant", false);
        assistantBattle = jsonData.getBoolean("assistantBattle", false);
        disableAd = jsonData.getBoolean("disableAd", false);
        hideDmgLabel = jsonData.getBoolean("hideDmgLabel", false);
        historyShown = jsonData.getBoolean("historyShown", false);
        hCollapsed = jsonData.getBoolean("hcollapsed", false);
        courageWand = jsonData.getBoolean("courageWand", false);
        hideCourageWand = jsonData.getBoolean("hidecw", false);
        flagE1 = jsonData.getBoolean("e1", false);
        flagE2 = jsonData.getBoolean("e2", false);
        flagE3 = jsonData.getBoolean("e3", false);
        sbsEnabled = jsonData.getBoolean("sbs", false);
        dcStatEnabled = jsonData.getBoolean("dcStat", false);
        iapBonus = jsonData.getBoolean("iapBonus", false);
        clearGem = jsonData.getBoolean("clearGem", false);
        foreignLand = jsonData.getBoolean("foreignLand", false);
        tryCD = jsonData.getBoolean("tryCD", false);
        skillEffectOn = jsonData.getBoolean("skeffect", false);
        noPrompt = jsonData.getBoolean("noPromp", false);
        secMod = jsonData.getBoolean("secMod", false);
        gemStone = jsonData.getBoolean("gemStone", false);
        gameMode = jsonData.getInt("gameMode", 0);
        difficulty = jsonData.getInt("difficulty", 0);
        slotUpgrades = jsonData.getInt("slotUpgrades", 0);
        nanaExp = jsonData.getInt("nanaExp", 0);
        sitTurns = jsonData.getInt("sitTurns", 0);
        petBonusActive = jsonData.getBoolean("petBonus", false);
        artifactEffective = jsonData.getBoolean("artEffective", false);
        gemPowersDisabled = jsonData.getBoolean("gemPowersOff", false);
        warlockDealDone = jsonData.getBoolean("warlockDeal", false);
        sealEnabled = jsonData.getBoolean("seal", false);
        unlockAllPets = jsonData.getBoolean("allPets", false);
        tcCounter = jsonData.getBoolean("tc", false);
        prestigeBonus = jsonData.getBoolean("prestigeBonus", false);
        farmEnabled = jsonData.getBoolean("farm", false);
        sidebarVisible = jsonData.getBoolean("sidebarVisible", true);
        accountId = jsonData.getString("accountId", null);
        sessionToken = jsonData.getString("sessionToken", null);

        JsonValue entryData = jsonData.get("dragons");
        if (entryData != null) {
            int[] entries = entryData.asIntArray();
            int entryCount = entries.length / 2;
            for (int i = 0; i < entryCount; i++) {
                dragons.put(entries[2 * i], new ProtectedInt(entries[2 * i + 1]));
            }
        }
        // items is cleared only when the key exists; write omits it when empty, so such a save
        // keeps whatever items were already present.
        entryData = jsonData.get("items");
        if (entryData != null) {
            items.clear();
            int[] entries = entryData.asIntArray();
            int entryCount = entries.length / 2;
            for (int i = 0; i < entryCount; i++) {
                items.put(entries[2 * i], new ProtectedInt(entries[2 * i + 1]));
            }
        }
        entryData = jsonData.get("achievements");
        if (entryData != null) {
            int size = entryData.size;
            for (int i = 0; i < size; i++) {
                StageProgress ap = json.readValue(StageProgress.class, entryData.get(i));
                achievements.put(ap.type, ap);
            }
        }
        entryData = jsonData.get("artifacts3");
        if (entryData != null) {
            int[] entries = entryData.asIntArray();
            int entryCount = entries.length / 2;
            for (int i = 0; i < entryCount; i++) {
                int id = entries[2 * i];
                // Artifact 14 is skipped unless GameConfig.debugMode is set, both here and in
                // art_time below, so refreshArtTime compares lists filtered the same way.
                if (id != 14 || GameConfig.debugMode) {
                    artifacts3.put(id, new ProtectedInt(entries[2 * i + 1]));
                }
            }
        }
        entryData = jsonData.get("art_time");
        if (entryData != null) {
            int[] entries = entryData.asIntArray();
            artTime.clear();
            for (int id : entries) {
                if (id != 14 || GameConfig.debugMode) {
                    artTime.add(id);
                }
            }
        }
        // Aligns artTime with the loaded artifacts3 before anything reads them.
        refreshArtTime();
        entryData = jsonData.get("epic_artifacts");
        if (entryData != null) {
            int[] entries = entryData.asIntArray();
            int entryCount = entries.length / 2;
            for (int i = 0; i < entryCount; i++) {
                epicArtifacts.put(entries[2 * i], new ProtectedInt(entries[2 * i + 1]));
            }
        }
        entryData = jsonData.get("orbs");
        if (entryData != null) {
            int[] entries = entryData.asIntArray();
            int entryCount = entries.length / 2;
            for (int i = 0; i < entryCount; i++) {
                orbs.put(entries[2 * i], new ProtectedInt(entries[2 * i + 1]));
            }
        }
        entryData = jsonData.get("results");
        if (entryData != null) {
            for (int i = 0; i < entryData.size; i++) {
                ChapterProgress progress = json.readValue(ChapterProgress.class, entryData.get(i));
                results.put(progress.chapterId, progress);
            }
        }
        entryData = jsonData.get("incubation");
        if (entryData != null) {
            // Ids and times were both saved as floats, so ids are cast back to int here.
            float[] entries = entryData.asFloatArray();
            int entryCount = entries.length / 2;
            for (int i = 0; i < entryCount; i++) {
                incubation.put((int) entries[2 * i], entries[2 * i + 1]);
            }
        }
        entryData = jsonData.get("farming");
        if (entryData != null) {
            for (int i = 0; i < entryData.size; i++) {
                PetSnapshot pair = json.readValue(PetSnapshot.class, entryData.get(i));
                farming.put(pair.petId, pair);
            }
        }
        // usingOrbs keeps at most the first three ids; a missing key gives three empty slots.
        usingOrbs.clear();
        entryData = jsonData.get("usingOrbs");
        if (entryData != null) {
            int[] entries = entryData.asIntArray();
            int count = Math.min(entries.length, 3);
            for (int i = 0; i < count; i++) {
                usingOrbs.add(entries[i]);
            }
        }
        else {
            usingOrbs.addAll(new int[]{0, 0, 0});
        }
        entryData = jsonData.get("badges");
        badges.clear();
        if (entryData != null) {
            badges.addAll(entryData.asIntArray());
        }
        entryData = jsonData.get("nanSks");
        nanSks.clear();
        if (entryData != null) {
            nanSks.addAll(entryData.asIntArray());
        }
        entryData = jsonData.get("naLks");
        naLks.clear();
        if (entryData != null) {
            naLks.addAll(entryData.asIntArray());
        }
        entryData = jsonData.get("le");
        if (entryData != null) {
            leList.addAll(entryData.asIntArray());
        }
        // TriggerManager reads its own section under trigger, where write saves it.
        ServiceLocator.get().getInstance(TriggerManager.class).load(jsonData.get("trigger"));
        entryData = jsonData.get("chapterEgg");
        if (entryData != null) {
            JsonUtils.readIntIntMap(chapterEgg, entryData);
        }
        entryData = jsonData.get("orbSkModel");
        // orbSkModel and gemModel get fresh instances when absent, so they are non-null after
        // read; the same holds for the progress flags and flm below.
        orbSkModel = entryData == null ? new OrbManager() : json.readValue(OrbManager.class, entryData);
        entryData = jsonData.get("gemModel");
        gemModel = entryData == null ? new GemForge() : json.readValue(GemForge.class, entryData);

        // Trace maps are read after the balances, and readTraceMaps clears each one first.
        readTraceMaps(json, jsonData);

        entryData = jsonData.get("statInt");
        if (entryData != null) {
            JsonUtils.readIntIntMap(statInt, entryData);
        }
        entryData = jsonData.get("dresses");
        dresses.clear();
        if (entryData != null) {
            dresses.addAll(entryData.asIntArray());
        }
        entryData = jsonData.get("swman");
        if (entryData != null) {
            swman = json.readValue(PlayerData.class, entryData);
        }
        entryData = jsonData.get("landenergy");
        if (entryData != null) {
            landEnergy = json.readValue(ResourceState.class, entryData);
        }
        entryData = jsonData.get("uf");
        uf = entryData != null ? json.readValue(ProgressFlags.class, entryData) : new ProgressFlags();
        entryData = jsonData.get("flm");
        flm = entryData != null ? json.readValue(DragonState.class, entryData) : new DragonState();
    }

    /**
     * Both methods feed the same nanSks list, this one with an unlock entry's id and addNanSk with
     * a skill's skillId; duplicates are skipped.
     */
    public void unlockSkill(UnlockTable.UnlockInfo skill) {
        if (!nanSks.contains(skill.id)) {
            nanSks.add(skill.id);
        }
    }

    public void addNanSk(SkillTable.Skill skill) {
        if (!nanSks.contains(skill.skillId)) {
            nanSks.add(skill.skillId);
        }
    }

    /**
     * Price of the next artifact, or -1 once every artifact is owned. The price table is indexed
     * by owned count, clamped to its last entry, and scaled by 1 + 0.3 per reincarnation then
     * truncated: a base of 1000 after two reincarnations costs 1600.
     */
    public int getArtifactPrice() {
        int count = artifacts3.size;
        if (count < gameData.artifacts.getEntries().size) {
            int[] prices = gameData.gameConfig.artifactPrices;
            return (int) (prices[Math.min(count, prices.length - 1)] * (reincarnationCount.get() * 0.3F + 1.0F));
        }
        return -1;
    }

    public void setShareDay(int shareDay) {
        this.shareDay = shareDay;
    }

    /**
     * Adds the orb at level 1, sets its table level counter and logs the orb count; an owned orb
     * returns false, and the callers in this class show their gain tips only on true.
     */
    public boolean unlockOrb(int id) {
        if (orbs.containsKey(id)) {
            return false;
        }
        orbs.put(id, new ProtectedInt(1));
        gameData.orbs.get(id).levelCounter.set(1);
        ServiceLocator.get().getInstance(StatsReporter.class).logEvent(16, orbs.size);
        return true;
    }

    /**
     * Same pattern as getArtifactPrice without scaling: indexed by learned ability count, clamped,
     * and -1 once the count reaches the number of swordsman skills.
     */
    public int getSwordPrice() {
        int count = swman.abilityLevels.size();
        if (count < gameData.getSwordmanSkills().getAll().size) {
            int[] prices = gameData.gameConfig.swordPrices;
            return prices[Math.min(count, prices.length - 1)];
        }
        return -1;
    }

    /**
     * Also writes GameGlobals.cheatsEnabled, so the global follows this setter but not read.
     */
    public void setSkillEffectOn(boolean on) {
        skillEffectOn = on;
        GameGlobals.cheatsEnabled = on;
    }

    /**
     * Adds one level and copies it into the pet. Under foreignLand it goes through flm; otherwise
     * a dragon not yet owned is created at level 1 and the method returns early.
     */
    public void addDragonLevel(int id) {
        PetTable3.PetInfo pet;
        int level;
        if (foreignLand) {
            flm.setDragonLevel(id, 1);
            pet = gameData.pets.getPet(id);
            level = flm.getDragonLevel(id);
        }
        else {
            if (!dragons.containsKey(id)) {
                dragons.put(id, new ProtectedInt(1));
                gameData.pets.getPet(id).setLevel(1);
                return;
            }
            dragons.get(id).add(1);
            pet = gameData.pets.getPet(id);
            level = dragons.get(id).get();
        }
        pet.setLevel(level);
    }

    // random unlocked chapter 1..23 without an egg yet, 0 when none
    public int pickRandomMission() {
        if (colorDragonLevel.get() == 0) {
            return 0;
        }
        // Candidates go into a pooled IntArray that is cleared first and freed after the pick;
        // chapters 1 to 23 qualify only with a result and no egg yet.
        IntArray candidates = Pools.obtain(IntArray.class);
        candidates.clear();
        for (int id = 1; id <= 23; id++) {
            if (getResult(id) != null && !chapterEgg.containsKey(id)) {
                candidates.add(id);
            }
        }
        int picked = candidates.size > 0 ? candidates.random() : 0;
        Pools.free(candidates);
        return picked;
    }

    /**
     * Sets a running incubation to 0 so hatchDragon can proceed; ids with no entry are not added.
     */
    public void finishIncubation(int id) {
        if (incubation.containsKey(id)) {
            incubation.put(id, 0.0F);
        }
    }

    /**
     * Pink diamond source side; no cap check and no platform report.
     */
    public void addPinkDiamond(int v, int src) {
        ProtectedInt counter = traceSrc6.get(src);
        if (counter == null) {
            counter = new ProtectedInt(v);
            traceSrc6.put(src, counter);
        }
        else {
            counter.add(v);
        }
        pinkDiamondCounter.add(v);
    }

    // random unlocked chapter 24..47 without an egg yet, 0 when none
    public int pickRandomTravel() {
        if (colorDragonLevel.get() == 0) {
            return 0;
        }
        IntArray candidates = Pools.obtain(IntArray.class);
        candidates.clear();
        for (int id = 24; id <= 47; id++) {
            if (getResult(id) != null && !chapterEgg.containsKey(id)) {
                candidates.add(id);
            }
        }
        int picked = candidates.size > 0 ? candidates.random() : 0;
        Pools.free(candidates);
        return picked;
    }

    public void setHeroLevel(int heroLevel) {
        this.heroLevel.set(heroLevel);
    }

    public void addSpiritx4(int count) {
        spiritx4.add(count);
    }

    public int getReincarnationCount() {
        return reincarnationCount.get();
    }

    public void setLastInternetTime(long lastInternetTime) {
        this.lastInternetTime = lastInternetTime;
    }

    /**
     * Writes the save in the layout read expects. Blank strings are left out, and collections such
     * as items, artifacts, epic artifacts, orbs, badges and the skill lists are written only when
     * non-empty, so read falls back to its defaults for them. The trace maps, statInt and dresses
     * come last.
     */
    @Override
    public void write(Json json) {
        if (!StringUtils.isBlank(heroName)) {
            json.writeValue("heroName", heroName);
        }
        if (!StringUtils.isBlank(safeCode)) {
            json.writeValue("safeCode", safeCode);
        }
        json.writeValue("diamond", diamondStat.get(), int.class);
        json.writeValue("pinkDiamond", pinkDiamondCounter.get(), int.class);
        json.writeValue("money", moneyCounter.get(), long.class);
        json.writeValue("coin", coinCounter.get(), long.class);
        json.writeValue("longzhu", longzhuCounter.get(), long.class);
        json.writeValue("longyu", longyuCounter.get(), long.class);
        json.writeValue("fragment", fragmentCounter.get(), int.class);
        json.writeValue("diamondSpend", diamondSpend.get(), int.class);
        json.writeValue("reincarnationCount", reincarnationCount.get(), int.class);
        json.writeValue("heroLevel", heroLevel.get(), int.class);
        json.writeValue("gameTime", gameTime, float.class);
        json.writeValue("giftboxTime", giftboxTime, float.class);
        json.writeValue("foreignBoxTime", foreignBoxTime, float.class);
        json.writeValue("courageCountdown", courageCountdown, float.class);
        json.writeValue("lastAdTime", lastAdTime, long.class);
        json.writeValue("lastInternetTime", lastInternetTime, long.class);
        json.writeValue("vestigeDate", vestigeDate, int.class);
        json.writeValue("vestigeHour", vestigeHour, int.class);
        json.writeValue("discountWeek", discountWeek, int.class);
        json.writeValue("lockTime", lockTime, int.class);
        json.writeValue("unlimitWave", unlimitWave.get(), int.class);
        json.writeValue("doubleSpirit", doubleSpirit.get(), int.class);
        json.writeValue("spiritx4", spiritx4.get(), int.class);
        json.writeValue("spiritx8", spiritx8.get(), int.class);
        json.writeValue("forgeExp", forgeExp.get(), long.class);
        json.writeValue("dragonPower", dragonPower.get(), long.class);
        json.writeValue("endlessModelTime", endlessModelTime.get(), int.class);
        json.writeValue("coinBonusPercent", coinBonusPercent.get(), int.class);
        json.writeValue("goBackTime", goBackTime, int.class);
        json.writeValue("od", od, int.class);
        json.writeValue("mtimeout", mTimeout, int.class);
        json.writeValue("rewardDay", rewardDay, int.class);
        json.writeValue("pdd", pddDay, int.class);
        json.writeValue("colorDragonLevel", colorDragonLevel.get(), int.class);
        json.writeValue("rewardDate", rewardDate, int.class);
        json.writeValue("shareDay", shareDay, int.class);
        json.writeValue("battles", battles, int.class);
        json.writeValue("dressId", dressId, int.class);
        json.writeValue("extraClick", extraClick, long.class);
        json.writeValue("syncTime", syncTime, long.class);
        json.writeValue("lastEggDay", lastEggDay, int.class);
        json.writeValue("lastGemDay", lastGemDay, int.class);
        json.writeValue("swordPrestige", swordPrestige.get(), int.class);
        json.writeValue("lastLocalTime", lastLocalTime, long.class);
        json.writeValue("travelCount", travelCount.get(), int.class);
        json.writeValue("travelDate", travelDate, int.class);
        json.writeValue("top", top);
        json.writeValue("top2", top2);
        json.writeValue("middle", middle);
        json.writeValue("middle2", middle2);
        json.writeValue("bottom", bottom);
        json.writeValue("bottom2", bottom2);
        json.writeValue("assistant", assistant);
        json.writeValue("prestigeCount", prestigeCount);
        json.writeValue("rate5", rate5);
        json.writeValue("invited", invited);
        json.writeValue("hasAssistant", hasAssistant);
        json.writeValue("assistantBattle", assistantBattle);
        json.writeValue("disableAd", disableAd);
        json.writeValue("hideDmgLabel", hideDmgLabel);
        json.writeValue("historyShown", historyShown);
        json.writeValue("hcollapsed", hCollapsed);
        json.writeValue("mallGemCount", mallGemCount);
        json.writeValue("swipeBossCount", swipeBossCount);
        json.writeValue("courageWand", courageWand);
        json.writeValue("hidecw", hideCourageWand);
        json.writeValue("sbs", sbsEnabled);
        json.writeValue("e1", flagE1);
        json.writeValue("e2", flagE2);
        json.writeValue("e3", flagE3);
        json.writeValue("sh", shCount);
        json.writeValue("dcStat", dcStatEnabled);
        json.writeValue("iapBonus", iapBonus);
        json.writeValue("clearGem", clearGem);
        json.writeValue("foreignLand", foreignLand);
        json.writeValue("skeffect", skillEffectOn);
        json.writeValue("tryCD", tryCD);
        json.writeValue("noPromp", noPrompt);
        json.writeValue("secMod", secMod);
        json.writeValue("gemStone", gemStone);
        json.writeValue("gameMode", gameMode);
        json.writeValue("difficulty", difficulty);
        json.writeValue("slotUpgrades", slotUpgrades);
        json.writeValue("nanaExp", nanaExp);
        json.writeValue("sitTurns", sitTurns);
        json.writeValue("petBonus", petBonusActive);
        json.writeValue("artEffective", artifactEffective);
        json.writeValue("gemPowersOff", gemPowersDisabled);
        json.writeValue("warlockDeal", warlockDealDone);
        json.writeValue("seal", sealEnabled);
        json.writeValue("allPets", unlockAllPets);
        json.writeValue("tc", tcCounter);
        json.writeValue("prestigeBonus", prestigeBonus);
        json.writeValue("farm", farmEnabled);
        json.writeValue("sidebarVisible", sidebarVisible);
        if (!StringUtils.isBlank(accountId)) {
            json.writeValue("accountId", accountId);
        }
        if (!StringUtils.isBlank(sessionToken)) {
            json.writeValue("sessionToken", sessionToken);
        }

        // Id-to-value maps are written as flat arrays of alternating id and value, the form read
        // splits back into pairs.
        json.writeArrayStart("dragons");
        IntMap.Entries<ProtectedInt> entries = dragons.entries();
        IntMap.Entry<ProtectedInt> entry;
        while (entries.hasNext) {
            entry = entries.next();
            json.writeValue(entry.key, int.class);
            json.writeValue(entry.value.get(), int.class);
        }
        json.writeArrayEnd();
        if (items.size > 0) {
            json.writeArrayStart("items");
            entries = items.entries();
            while (entries.hasNext) {
                entry = entries.next();
                json.writeValue(entry.key, int.class);
                json.writeValue(entry.value.get(), int.class);
            }
            json.writeArrayEnd();
        }
        json.writeArrayStart("achievements");
        for (StageProgress ap : achievements.values()) {
            json.writeValue(ap);
        }
        json.writeArrayEnd();
        if (artifacts3.size > 0) {
            json.writeArrayStart("artifacts3");
            entries = artifacts3.entries();
            while (entries.hasNext) {
                entry = entries.next();
                json.writeValue(entry.key, int.class);
                json.writeValue(entry.value.get(), int.class);
            }
            json.writeArrayEnd();
        }
        if (artTime.size > 0) {
            json.writeArrayStart("art_time");
            for (int i = 0; i < artTime.size; i++) {
                json.writeValue(artTime.get(i), int.class);
            }
            json.writeArrayEnd();
        }
        if (epicArtifacts.size > 0) {
            json.writeArrayStart("epic_artifacts");
            entries = epicArtifacts.entries();
            while (entries.hasNext) {
                entry = entries.next();
                json.writeValue(entry.key, int.class);
                json.writeValue(entry.value.get(), int.class);
            }
            json.writeArrayEnd();
        }
        if (orbs.size > 0) {
            json.writeArrayStart("orbs");
            entries = orbs.entries();
            while (entries.hasNext) {
                entry = entries.next();
                json.writeValue(entry.key, int.class);
                json.writeValue(entry.value.get(), int.class);
            }
            json.writeArrayEnd();
        }
        if (badges.size > 0) {
            json.writeArrayStart("badges");
            for (int i = 0; i < badges.size; i++) {
                json.writeValue(badges.get(i), int.class);
            }
            json.writeArrayEnd();
        }
        if (nanSks.size > 0) {
            json.writeArrayStart("nanSks");
            for (int i = 0; i < nanSks.size; i++) {
                json.writeValue(nanSks.get(i), int.class);
            }
            json.writeArrayEnd();
        }
        if (naLks.size > 0) {
            JsonUtils.writeIntArray(naLks, json, "naLks");
        }
        if (leList.size > 0) {
            json.writeArrayStart("le");
            for (int i = 0; i < leList.size; i++) {
                json.writeValue(leList.get(i), int.class);
            }
            json.writeArrayEnd();
        }
        // The trigger section belongs to TriggerManager, which writes itself under the given name.
        ServiceLocator.get().getInstance(TriggerManager.class).write(json, "trigger");
        json.writeArrayStart("usingOrbs");
        for (int i = 0; i < usingOrbs.size; i++) {
            json.writeValue(usingOrbs.get(i), int.class);
        }
        json.writeArrayEnd();
        json.writeArrayStart("results");
        for (ChapterProgress progress : results.values()) {
            json.writeValue(progress);
        }
        json.writeArrayEnd();
        // Both ids and remaining times are written as floats, matching read's asFloatArray.
        json.writeArrayStart("incubation");
        IntFloatMap.Entries incubationEntries = incubation.entries();
        while (incubationEntries.hasNext) {
            IntFloatMap.Entry incubationEntry = incubationEntries.next();
            json.writeValue(incubationEntry.key, float.class);
            json.writeValue(incubationEntry.value, float.class);
        }
        json.writeArrayEnd();
        json.writeArrayStart("farming");
        for (PetSnapshot pair : farming.values()) {
            json.writeValue(pair, PetSnapshot.class);
        }
        json.writeArrayEnd();
        JsonUtils.writeIntIntMap(chapterEgg, json, "chapterEgg");
        json.writeValue("orbSkModel", orbSkModel);
        json.writeValue("gemModel", gemModel);
        json.writeValue("swman", swman);
        json.writeValue("landenergy", landEnergy);
        json.writeValue("uf", uf);
        json.writeValue("flm", flm);

        writeTraceMaps(json);

        JsonUtils.writeIntIntMap(statInt, json, "statInt");
        JsonUtils.writeIntArray(dresses, json, "dresses");
    }

    public void addSpiritx8(int count) {
        spiritx8.add(count);
    }

    public long getDiamondSpend() {
        return diamondSpend.get();
    }

    public void setLastLocalTime(long lastLocalTime) {
        this.lastLocalTime = lastLocalTime;
    }

    public void addDragonPower(long delta) {
        dragonPower.add(delta);
    }

    public int getSpiritx4() {
        return spiritx4.get();
    }

    /**
     * Sets the level outright and mirrors it into the pet. Adding a new dragon that brings the map
     * to ten or more entries tries orb 5, whose tip and sound play only when unlockOrb reports it
     * new.
     */
    public void setDragonLevel(int id, int level) {
        if (dragons.containsKey(id)) {
            dragons.get(id).set(level);
            gameData.pets.getPet(id).setLevel(level);
        }
        else {
            dragons.put(id, new ProtectedInt(level));
            gameData.pets.getPet(id).setLevel(level);
            if (dragons.size >= 10 && unlockOrb(5)) {
                ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.formatText("tip_gain_orb", GameUtils.getText("orb_thunder_name")));
                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_gain_orb.mp3");
            }
        }
    }

    /**
     * Covers money, diamonds and longzhu only; the coin, longyu and pink diamond checks run inside
     * their own spend methods.
     */
    public boolean checkBalances() {
        return checkMoneyBalance() && checkDiamondBalance() && checkLongzhuBalance();
    }

    public int getSpiritx8() {
        return spiritx8.get();
    }

    public void setTravelCount(int count) {
        travelCount.set(count);
    }
}
