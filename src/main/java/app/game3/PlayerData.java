/*
 * Holds the player's swordsman progress as ProtectedInt values and saves it through libGDX Json.
 * Level rises through upgradeSkill, which turns every two gained levels into a skill point and
 * tracks the last level paid out in skillLevel. rebirth resets level to 1, raises prestige, and
 * wipes dragon, chapter and currency state in the SaveProfile before reloading dependent services.
 * Passive skill levels follow one rule across getPassiveSkillLevel, isMaxed and incrementPassive:
 * a passive runs from 0 to levelupCosts.length - 1. read and write must keep the same keys and the
 * same flat key/value layout for the arrays.
 */
package app.game3;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.battle.GameUtils;
import app.battle3.BattleStats;
import app.bounds.ProtectedInt;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.CharacterTable2;
import app.data.HeroTable;
import app.data.PetTable3;
import app.game2.SaveProfile;
import app.game2.StatsReporter;

public class PlayerData implements Json.Serializable {
    // 境界
    private ProtectedInt skillLevels = new ProtectedInt(1);
    public ProtectedInt prestige = new ProtectedInt();
    private ProtectedInt skillPoints = new ProtectedInt();
    /**
     * Last level at which a skill point was granted; upgradeSkill advances it in steps of 2.
     */
    public ProtectedInt skillLevel = new ProtectedInt();
    public IntMap<ProtectedInt> equippedSkills = new IntMap<>();
    public int actAI;
    public int actTrick;
    // 能力
    public LinkedHashMap<Integer, ProtectedInt> abilityLevels = new LinkedHashMap<>();

    /**
     * A plain id list, saved under "ai" in stored order.
     */
    private IntArray abilityIds = new IntArray();


    /**
     * Passive type to level; a missing key means not unlocked, and 0 means unlocked at the first
     * level.
     */
    private IntMap<ProtectedInt> passiveSkillPoints = new IntMap<>();
    private ProtectedInt restPoints = new ProtectedInt(0);

    // 休息狀態
    private boolean isRest;

    public boolean bigSword;
    public boolean showSword;
    // pet picked in the pet dialog
    public int selectedPet;

    /**
     * Unlocks an ability at level 0 and resets its swordman skill entry to 0; a duplicate id
     * returns false and changes nothing. Event 24 is logged with the new ability count.
     */
    public boolean unlockAbility(int id) {
        if (abilityLevels.containsKey(id)) return false;
        abilityLevels.put(id, new ProtectedInt(0));
        ServiceLocator.get().getInstance(SaveProfile.class).getSwordmanSkills().get(id).level.set(0);
        ServiceLocator.get().getInstance(StatsReporter.class).logEvent(24, abilityLevels.size());
        return true;
    }

    public boolean isRest() {
        return isRest;
    }

    /**
     * Adds to skillPoints, not to the prestige field.
     */
    public void addPrestige(int prestige) {
        this.skillPoints.add(prestige);
    }

    // 至少 100, 隨 skillLevel 變化
    public int getExpCap() {
        // Integer maths, with level/80 evaluated first: level 40 gives 12 * 40 / 2 = 240, level
        // 160 gives 10 * 160 / 2 = 800, and level 10 gives 60, which is raised to 100.
        int level = this.skillLevel.get();
        return Math.max(100, (12 - level / 80) * level / 2);
    }

    /**
     * Sums the per-level bonus from 1 up to prestige, capped at 15; prestige 0 gives 0 and
     * prestige 4 gives 4 * 0.25 = 1.0.
     */
    public float getCritBonus() {
        int level = getPrestige();
        float bonus = 0;
        for (int i = 1; i <= level; ++i) {
            float b = getLevelBonus(i);
            bonus += b;
        }
        return Math.min(bonus, 15);
    }

    public float getLevelBonus(int level) {
        int base = 15;
        // level / 5 is floored at 2, so levels 1 to 14 give (15 + 10) / 100 = 0.25 and level 15
        // gives 0.30.
        return (base + 5 * Math.max(2, level / 5)) / 100f;
    }

    /**
     * Reads skillLevels, which starts at 1 and which rebirth sets back to 1.
     */
    public int getLevel() {
        return skillLevels.get();
    }

    public int getPrestige() {
        return this.prestige.get();
    }

    public int getRestPoints() {
        return restPoints.get();
    }

    public int getSkillPoints() {
        return this.skillPoints.get();
    }

    // 沒有時回傳 -1
    public int getPassiveSkillLevel(int type) {
        ProtectedInt lv = passiveSkillPoints.get(type);
        if (lv == null) {
            return -1;
        }
        return lv.get();
    }

    public boolean hasPassiveSkills() {
        return this.passiveSkillPoints.size > 0;
    }

    public boolean hasPassiveSkill(int type) {
        return this.passiveSkillPoints.containsKey(type);
    }

    /**
     * Maxed once the level reaches the last index of levelupCosts (with 5 costs, that is level 4);
     * a passive not yet unlocked is never maxed.
     */
    public boolean isMaxed(HeroTable.Hero info) {
        ProtectedInt lv = passiveSkillPoints.get(info.type);
        if (lv == null) {
            return false;
        }
        return lv.get() >= (info.levelupCosts.length - 1);
    }

    /**
     * 增加 skillLevels, 每兩級得一技能點
     */
    public boolean upgradeSkill(int value) {
        PlayerStats stats = ServiceLocator.get().getInstance(PlayerStats.class);
        // The cap is checked before adding, so one call can carry the level past it.
        if (getLevel() >= stats.getCap()) {
            return false;
        }
        this.skillLevels.add(value);
        int lVal = skillLevels.get();
        int lVal2 = skillLevel.get();
        // Grants one point per even step above skillLevel: with skillLevel 4 and a new level of 9,
        // i runs 6 and 8, giving 2 points and leaving skillLevel at 8.
        for (int i = lVal2 + 2; i <= lVal; i += 2) {
            addPrestige(1);
            skillLevel.add(2);
            ServiceLocator.get().getInstance(StatsReporter.class).logEvent(29, 1);
            int value2 = getSkillPoints();
            GameUtils.showTip(GameUtils.formatText("tip_swordman_add_sk_point", 1, value2));
        }
        return true;
    }

    /**
     * Returns a random locked ability whose grade matches the lowest locked id, or 0 when every
     * ability is unlocked.
     */
    public int pickRandomAbility() {
        CharacterTable2 table = ServiceLocator.get().getInstance(SaveProfile.class).getSwordmanSkills();
        IntArray pool = Pools.obtain(IntArray.class);
        IntArray list = Pools.obtain(IntArray.class);
        pool.clear();
        list.clear();
        try {
            for (CharacterTable2.CharacterEntry entry : table.getAll().values()) {
                if (!abilityLevels.containsKey(entry.type)) {
                    pool.add(entry.type);
                }
            }
            if (pool.size == 0) return 0;

            // collect the ids whose grade matches the peeked id
            pool.sort();
            // After an ascending sort and a reverse, peek takes the last element, which is the
            // smallest id; the loop stops one short to skip it, so it is added only once.
            pool.reverse();
            int id = pool.peek();
            list.add(id);
            int grade = table.get(id).grade;
            int numItems = pool.size;
            for (int i = 0; i < numItems - 1; ++i) {
                id = pool.get(i);
                if (table.get(id).grade == grade) {
                    list.add(id);
                }
            }
            return list.random();
        } finally {
            Pools.free(pool);
            Pools.free(list);
        }
    }

    public void setLevel(int val) {
        skillLevels.set(val);
    }

    public void setRest(boolean val) {
        isRest = val;
    }

    public void setRestPoints(int val) {
        restPoints.set(val);
    }

    /**
     * Spends all or nothing: with 3 points, a cost of 5 returns false and leaves 3.
     */
    public boolean spendSkillPoints(int value) {
        int amount = skillPoints.get();
        if (amount >= value) {
            skillPoints.subtract(value);
            return true;
        }
        return false;
    }

    /**
     * 等級重置為 1 並重置相關進度
     *
     * @param expHit 是否同時清空 skillLevel (需付出 getExpCap())
     * @return 重置成功
     */
    public boolean rebirth(boolean expHit) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        PlayerStats stats = ServiceLocator.get().getInstance(PlayerStats.class);
        // Needs the level at or above the reward cap and foreignLand set; otherwise it returns
        // false with nothing changed.
        if (getLevel() >= stats.getRewardCap()) {
            PlayerData2 userData = profile.userData;
            if (userData.foreignLand) {
                // The cost is read before skillLevel is cleared below, so it is priced on the old
                // skillLevel; without expHit, no payment is attempted.
                if (!expHit || userData.spendPinkDiamondOn(getExpCap(), 5)) {
                    setLevel(1);
                    if (expHit) {
                        skillLevel.set(0);
                    }

                    profile.userData.incubation.remove(13, 0);
                    // Egg entries of foreign chapters are removed through the iterator, so the map
                    // is only changed through it while looping.
                    for (Iterator<IntIntMap.Entry> i = profile.userData.chapterEgg.iterator(); i.hasNext(); ) {
                        IntIntMap.Entry pair = i.next();
                        if (profile.chapters.get(pair.key).isForeign()) {
                            i.remove();
                        }
                    }

                    // 重置龍魂
                    Iterator<IntMap.Entry<ProtectedInt>> dragonIt = profile.userData.dragons.entries().iterator();
                    // For type-2 pets in dragons, the value is zeroed. Incubation becomes 0 when
                    // the land is unlocked with no pending trace, and the pet's hatch level
                    // otherwise.
                    boolean limited = profile.userData.isLandUnlocked() && !profile.userData.hasPendingTrace();
                    while (dragonIt.hasNext()) {
                        IntMap.Entry<ProtectedInt> entry = dragonIt.next();
                        PetTable3.PetInfo info = profile.pets.getPet(entry.key);
                        if (info.type == 2) {
                            entry.value.set(0);
                            if (limited) {
                                profile.userData.putIncubation(info.id, 0);
                            } else {
                                int val = (int) (info.hatchLevel * 1f);
                                profile.userData.putIncubation(info.id, val);
                            }
                        }
                    }

                    // Type-2 pets that have a level also get their skill counter cleared.
                    for (PetTable3.PetInfo info : profile.pets.getPets().values()) {
                        if (info.hasLevel()) {
                            if (info.type == 2) {
                                info.skillCounter.set(0);
                            }
                        }
                    }

                    profile.userData.flm.clearDragons();
                    profile.bindPetLevels();

                    // Farming and result entries whose chapter type is 101, 102 or 103 are
                    // dropped; other types fall through the switch untouched.
                    for (Iterator<IntMap.Entry<PetSnapshot>> it = profile.userData.farming.iterator(); it.hasNext(); ) {
                        IntMap.Entry<PetSnapshot> entry = it.next();
                        switch (profile.chapters.get(entry.value.chapterId).type) {
                            case 102:
                            case 101:
                            case 103:
                                it.remove();
                        }
                    }

                    for (Iterator<IntMap.Entry<ChapterProgress>> it = profile.userData.results.iterator(); it.hasNext(); ) {
                        IntMap.Entry<ChapterProgress> entry = it.next();
                        switch (profile.chapters.get(entry.value.chapterId).type) {
                            case 102:
                            case 101:
                            case 103:
                                it.remove();
                        }
                    }

                    profile.userData.unlockMission(24, 1, 0);
                    BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);

                    // The whole Longyu balance is spent, then the hero's hit effect value is added
                    // back as new Longyu.
                    long coins = profile.userData.getLongyuCount();
                    profile.userData.spendCoinOn(coins, 3);

                    profile.userData.addLongyu(hero.hitEffects.get(), 1);
                    profile.userData.top2 = 0;
                    profile.userData.middle2 = 0;
                    profile.userData.bottom2 = 0;
                    // Prestige goes up by one, and the hero's hit count mirrors it.
                    prestige.add(1);
                    hero.hitCount = prestige.get();

                    ServiceLocator.get().getInstance(StatsReporter.class).logEvent(27, hero.hitEffects.get());
                    ServiceLocator.get().getInstance(StatsReporter.class).logEvent(28, prestige.get());
                    // Dependent services reload only after all the data changes, so they read the
                    // reset state; events 1030 and 1007 are posted last.
                    ServiceLocator.get().getInstance(BattleStats.class).load();
                    ServiceLocator.get().getInstance(PetAbilityIndex.class).refreshAll();
                    ServiceLocator.get().getInstance(PlayerStats.class).recompute();

                    ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Never drops below 0: at 0 the call does nothing.
     */
    public void consumeRest() {
        if (restPoints.get() > 0) {
            restPoints.add(-1);
        }
    }

    /**
     * The first call unlocks at level 0, and later calls add one until length - 1. With 3 costs,
     * the calls give 0, 1, 2, then false.
     */
    public boolean incrementPassive(HeroTable.Hero info) {
        ProtectedInt lv = passiveSkillPoints.get(info.type);
        if (lv == null) {
            passiveSkillPoints.put(info.type, new ProtectedInt(0));
            return true;
        }
        if (lv.get() + 1 < info.levelupCosts.length) {
            lv.add(1);
            return true;
        }
        return false;
    }


    @Override
    public void read(Json json, JsonValue jsonData) {
        // level has no default, unlike every other field read here.
        skillLevels.set(jsonData.getInt("level"));
        prestige.set(jsonData.getInt("prestige", 0));
        restPoints.set(jsonData.getInt("rest", 0));
        isRest = jsonData.getBoolean("isRest", false);
        skillPoints.set(jsonData.getInt("skPoint", 0));
        skillLevel.set(jsonData.getInt("skLevel", 0));
        actAI = jsonData.getInt("actAI", 0);
        actTrick = jsonData.getInt("actTrick", 0);
        bigSword = jsonData.getBoolean("bigSword", false);
        showSword = jsonData.getBoolean("showSword", false);
        selectedPet = jsonData.getInt("pet", 0);

        // 以 key, value 成對存放
        JsonValue aln = jsonData.get("as");
        // [3, 2, 7, 5] becomes 3 to 2 and 7 to 5, and an odd trailing value is ignored. Each
        // collection is cleared only when its key is present, so a missing key leaves existing
        // entries in place.
        if (aln != null) {
            abilityLevels.clear();
            int[] array = aln.asIntArray();

            for (int i = 0, size = array.length / 2; i < size; ++i) {
                abilityLevels.put(array[i * 2], new ProtectedInt(array[i * 2 + 1]));
            }
        }
        aln = jsonData.get("ai");
        if (aln != null) {
            abilityIds.clear();
            int[] array = aln.asIntArray();
            for (int i = 0, size = array.length; i < size; ++i) {
                abilityIds.add(array[i]);
            }
        }
        aln = jsonData.get("psk");
        if (aln != null) {
            passiveSkillPoints.clear();
            int[] array = aln.asIntArray();
            for (int i = 0, size = array.length / 2; i < size; ++i) {
                passiveSkillPoints.put(array[i * 2], new ProtectedInt(array[i * 2 + 1]));
            }
        }
        aln = jsonData.get("esk");
        if (aln != null) {
            equippedSkills.clear();
            int[] array = aln.asIntArray();
            for (int i = 0, size = array.length / 2; i < size; ++i) {
                equippedSkills.put(array[i * 2], new ProtectedInt(array[i * 2 + 1]));
            }
        }
    }

    @Override
    public void write(Json json) {
        json.writeValue("level", skillLevels.get(), int.class);
        json.writeValue("prestige", prestige.get(), int.class);
        json.writeValue("rest", restPoints.get(), int.class);
        json.writeValue("isRest", isRest, boolean.class);
        json.writeValue("skPoint", skillPoints.get(), int.class);
        json.writeValue("skLevel", skillLevel.get(), int.class);
        json.writeValue("actAI", actAI, int.class);
        json.writeValue("actTrick", actTrick, int.class);

        // Every scalar field is always written; the four collections below are skipped when empty.
        json.writeValue("bigSword", bigSword);
        json.writeValue("showSword", showSword);
        json.writeValue("pet", selectedPet, int.class);


        // Keys and values alternate in one flat array, the layout read expects; the linked map
        // writes abilities in insertion order.
        if (abilityLevels.size() > 0) {
            json.writeArrayStart("as");
            for (Map.Entry<Integer, ProtectedInt> pair : abilityLevels.entrySet()) {
                json.writeValue(pair.getKey(), int.class);
                json.writeValue(pair.getValue().get(), int.class);
            }
            json.writeArrayEnd();
        }

        if (abilityIds.size > 0) {
            json.writeArrayStart("ai");
            for (int i = 0; i < abilityIds.size; ++i) {
                json.writeValue(abilityIds.get(i), int.class);
            }
            json.writeArrayEnd();
        }

        if (passiveSkillPoints.size > 0) {
            json.writeArrayStart("psk");
            for (IntMap.Entry<ProtectedInt> pair : passiveSkillPoints.entries()) {
                json.writeValue(pair.key, int.class);
                json.writeValue(pair.value.get(), int.class);
            }
            json.writeArrayEnd();
        }

        if (equippedSkills.size > 0) {
            json.writeArrayStart("esk");
            for (IntMap.Entry<ProtectedInt> pair : equippedSkills.entries()) {
                json.writeValue(pair.key, int.class);
                json.writeValue(pair.value.get(), int.class);
            }
            json.writeArrayEnd();
        }
    }
}
