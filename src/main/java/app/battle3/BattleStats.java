/*
 * Collects the swordman's combat modifiers from the saved profile into public fields, two weighted
 * pools and lookup sets. Callers must run load() first, because getCostValue and getTotalTime read
 * the level entry that load fills in. load() first clears all prior state with reset(). It then
 * builds the pools from ability levels and adds passive bonuses from every level already reached.
 * After that it applies equipped skills through applyTracks, sets the big-sword ratios, and
 * finally passes a MessageEvent created with 72 to the GameController from the ServiceLocator.
 */
package app.battle3;

import app.battle2.MessageEvent;
import app.bounds.ProtectedInt;
import app.bounds.WeightedPool;
import app.data.CharacterTable2;
import app.data.MonsterTable2;
import app.data.SkillTable2;
import app.data.UpgradeTable;
import app.game2.GameController;
import app.game2.SaveProfile;
import app.game3.PlayerData;
import app.core.ServiceLocator;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;

import java.util.Map;

public class BattleStats {

    /**
     * Fetched once in the constructor; every value load() computes is read from this profile.
     */
    SaveProfile gameContext;
    /**
     * Starts at 2.0; this class only stores it through setScale and returns it through getScale,
     * and reset() leaves it untouched.
     */
    private float scale = 2.0f;
    /**
     * The upgrade row for the swordman's current level, set by load(); it stays null until load()
     * has run.
     */
    UpgradeTable.UpgradeLevel skill;
    /**
     * Weighted pool of skill ids from category-1 abilities, plus a filler entry with id 1 that
     * makes the weights add up to 100.
     */
    private WeightedPool statsA = new WeightedPool();
    /**
     * Same as statsA but for abilities in any category other than 1 or 3; its filler entry uses id
     * 2000.
     */
    private WeightedPool statsB = new WeightedPool();
    /**
     * Ability entries of category 3; they go into neither pool and are only returned through
     * getEffects.
     */
    private Array<CharacterTable2.CharacterEntry> effects = new Array<CharacterTable2.CharacterEntry>();
    /**
     * Non-zero sids of the levels already reached, tested by hasEffect.
     */
    private IntSet effectIds = new IntSet();
    /**
     * Maps each level row's sid to its level for every row, reached or not. A later row with the
     * same sid overwrites an earlier one, and rows with sid 0 share a single key.
     */
    private IntIntMap swordmanLevels = new IntIntMap();

    public float attackBonus;
    public float defenseBonus;
    public float speedBonus;
    public float critBonus;
    public float hitBonus;

    public int cooldown;
    public float originX, originY;
    public float targetX, targetY;

    public float rangeBonus;
    public float areaBonus;
    public float durationBonus;
    public int maxPrimaryLevel, maxSecondaryLevel;
    public float shieldRatio, armorRatio;
    public float timeRatio;

    // bit set of skill flags, tested with hasFlag
    public int flagMask;

    public BattleStats() {
        gameContext = ServiceLocator.get().getInstance(SaveProfile.class);
    }

    private void addFlag(int val) {
        flagMask |= val;
    }


    /**
     * For each equipped skill, the stored level is used as an index into that skill's parameter
     * arrays, so it must lie within their bounds. Ids 3, 2, 1, 4, 5 and 12 set flag bits 1, 2, 4,
     * 32, 64 and 128. Ids 7, 13, 14 and 15 add to critBonus, areaBonus, rangeBonus and
     * durationBonus. Ids 11, 8 and 6 overwrite cooldown, the target point and the origin point.
     * Any other id only affects the two max levels.
     */
    private void applyTracks(SaveProfile profile) {
        for (IntMap.Entry<ProtectedInt> entry : profile.userData.swman.equippedSkills.entries()) {
            int id = entry.key;
            int level = entry.value.get();

            SkillTable2.SkillEntry skill = profile.swordmanExtendSkills.get(id);
            // Only types 1 and 2 raise a maximum; because reset() sets both maxima to 0, a
            // negative index never counts.
            if (skill.type == 1) {
                this.maxPrimaryLevel = Math.max(this.maxPrimaryLevel, skill.index);
            } else if (skill.type == 2) {
                this.maxSecondaryLevel = Math.max(this.maxSecondaryLevel, skill.index);
            }

            switch (id) {
                case 12: {
                    addFlag(128);
                    break;
                }
                case 3: {
                    addFlag(1);
                    break;
                }
                case 1: {

                    addFlag(4);
                    break;
                }
                case 4: {

                    System.out.println("addTrackTarget....");
                    addFlag(32);
                    break;
                }
                case 7: {

                    // This adds to the critBonus that load() already summed from passive skills;
                    // it does not replace it.
                    this.critBonus += skill.paramf1[level];
                    break;
                }
                case 2: {
                    addFlag(2);
                    break;
                }
                case 11: {
                    this.cooldown = skill.parami1[level];
                    break;
                }
                case 8: {
                    this.targetX = skill.paramf1[level];
                    this.targetY = skill.paramf2[level];
                    break;
                }
                case 6: {
                    this.originX = skill.paramf1[level];
                    this.originY = skill.paramf2[level];
                    break;
                }
                case 13: {
                    this.areaBonus += skill.paramf1[level];
                    break;
                }
                case 14: {
                    this.rangeBonus += skill.paramf1[level];
                    break;
                }
                case 15: {
                    this.durationBonus += skill.paramf1[level];
                    break;
                }
                case 5: {
                    addFlag(64);
                    break;
                }
            }
        }
    }

    /**
     * Without this, a second load() would add bonuses, pool entries and flags on top of the old
     * ones. scale and skill are left as they are.
     */
    private void reset() {
        cooldown = 0;
        attackBonus = 0;
        defenseBonus = 0;
        speedBonus = 0;
        critBonus = 0;
        hitBonus = 0;
        targetX = targetY = 0;
        originX = originY = 0;
        rangeBonus = areaBonus = durationBonus = 0;
        maxPrimaryLevel = maxSecondaryLevel = 0;
        shieldRatio = armorRatio = 0;
        timeRatio = 0;
        flagMask = 0;

        statsA.clear();
        statsB.clear();
        effects.clear();
        effectIds.clear();
        swordmanLevels.clear();
    }


    /**
     * The level is charged in blocks of 100 at falling rates of 4, 3, 2, and then 1 for every
     * block after that. For level 250 this gives 100*4 + 100*3 + 50*2 = 800. For level 450 it
     * gives 400 + 300 + 200 + 100 + 50*1 = 1050, because i stays at 3. The loop only runs while
     * more than 100 remains, so level 100 costs 400, all at rate 4.
     */
    public int getCostValue() {

        int remainingLevel = skill.level;
        int[] multipliers = {4, 3, 2, 1};

        int totalCost = 0;

        int i = 0;
        while (remainingLevel > 100) {
            totalCost += (100 * multipliers[i]);
            i++;
            i = Math.min(i, multipliers.length - 1);
            remainingLevel -= 100;
        }
        totalCost += (remainingLevel * multipliers[i]);

        return totalCost;
    }

    public void load() {

        reset();

        skill = gameContext.getSwordman().getByLevel(gameContext.userData.swman.getLevel());

        int totalA = 0;
        int totalB = 0;
        for (Map.Entry<Integer, ProtectedInt> entry : gameContext.userData.swman.abilityLevels.entrySet()) {
            CharacterTable2.CharacterEntry info = gameContext.getSwordmanSkills().get(entry.getKey().intValue());
            // The ability's current level picks which skill id from the entry's skillIds array
            // goes into the pool.
            int skillId = info.skillIds[entry.getValue().get()];

            if (info.category == 1) {
                statsA.add(skillId, info.chance);
                totalA += info.chance;
            } else if (info.category == 3) {
                effects.add(info);
            } else {
                statsB.add(skillId, info.chance);
                totalB += info.chance;
            }
        }

        // The filler weights make up each pool to 100. For example, if the category-1 chances add
        // up to 30 + 20, id 1 gets weight 50.
        statsA.add(1, 100 - totalA);
        statsB.add(2000, 100 - totalB);

        Array<UpgradeTable.UpgradeLevel> levels = gameContext.getSwordman().getLevels();
        int maxLevel = gameContext.userData.swman.getLevel();
        for (int i = 0; i < levels.size; i++) {
            UpgradeTable.UpgradeLevel l = levels.get(i);
            // Only rows at or below the current level give passive bonuses. Each monster field is
            // divided by 100, so a damage of 25 adds 0.25 to attackBonus.
            if (l.level <= maxLevel) {
                if (l.sid != 0) {
                    MonsterTable2.Monster monster = gameContext.passiveSkills.get(l.sid);
                    attackBonus += (monster.damage / 100.0f);
                    defenseBonus += (monster.criDamage / 100.0f);
                    speedBonus += (monster.criChance / 100.0f);
                    critBonus += (monster.agility / 100.0f);
                    hitBonus += (monster.hp / 100.0f);

                    effectIds.add(l.sid);
                }
            }
            // This runs for every row, including rows above the current level and rows with sid 0.
            swordmanLevels.put(l.sid, l.level);
        }

        // This runs after the passive sums so that skill bonuses stack on top of them.
        applyTracks(gameContext);

        PlayerData data = gameContext.userData.swman;

        // The ratios are fixed values; when bigSword is false they stay at the 0 set by reset().
        if (data.bigSword) {
            shieldRatio = 0.15f;
            armorRatio = 0.10f;
        }

        timeRatio = data.getCritBonus();

        ServiceLocator.get().getInstance(GameController.class).addListener(MessageEvent.create(72));
    }

    public Array<CharacterTable2.CharacterEntry> getEffects() {
        return effects;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Returns 0 for any sid that no level row lists.
     */
    public int getLevel(int skillId) {
        return swordmanLevels.get(skillId, 0);
    }

    public WeightedPool getStatsA() {
        return statsA;
    }

    /**
     * The result is truncated to a long. With damage 200 and attackBonus 0.25 it returns 250.
     */
    public long getTotalTime() {
        return (long) (skill.damage * (1 + attackBonus));
    }

    public UpgradeTable.UpgradeLevel getSkill() {
        return skill;
    }

    /**
     * Returns true if any bit of val is set, so a combined mask such as 1|4 is true when either
     * flag is present.
     */
    public boolean hasFlag(int val) {
        return (val & flagMask) != 0;
    }

    public boolean hasEffect(int effectId) {
        return effectIds.contains(effectId);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
