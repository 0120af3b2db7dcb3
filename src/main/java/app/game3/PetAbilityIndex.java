/*
 * For each pet, builds three things from its table records: every skill id listed, the skill ids
 * unlocked at its current level, and summed stat bonuses from those unlocked passive skills.
 * refreshPet must run for a pet before the getters return non-null for it. refreshAll runs it for
 * every pet in the SaveProfile pet table. The per-pet containers are created once and then cleared
 * and refilled on later refreshes.
 */
package app.game3;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;

import app.core.ServiceLocator;
import app.data.MonsterTable2;
import app.data.PetTable3;
import app.game2.SaveProfile;

public class PetAbilityIndex {
    IntMap<IntArray> allSkillIds=new IntMap<>();//every skill id listed in the pet's records
    IntMap<IntArray> activeSkillIds=new IntMap<>();//skill ids unlocked at the pet's current level
    /**
     * Summed bonuses per pet id, refilled by refreshPet.
     */
    IntMap<PetAbilityPlus> abilityByPet = new IntMap<>();

    /**
     * Null until refreshPet has run for this id.
     */
    public PetAbilityPlus getAbility(int petId) {
        return abilityByPet.get(petId);
    }
    public IntArray getActiveSkillIds(int petId) {
        return activeSkillIds.get(petId);
    }
    public IntArray getAllSkillIds(int petId) {
        return allSkillIds.get(petId);
    }
    public void refreshAll() {
        SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);
        for (PetTable3.PetInfo info:gameData.pets.getPets().values()) {
            refreshPet(info.id);
        }
    }
    /**
     * Existing containers are cleared rather than replaced, so references callers already hold see
     * the new contents.
     */
    public void refreshPet(int petId) {
        PetTable3.PetInfo pi;
        SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);
        pi = gameData.pets.getPet(petId);
        int level = gameData.userData.getDragonLevel(petId);
        IntArray activeSkillIds=this.activeSkillIds.get(petId);
        if (activeSkillIds == null) {
            activeSkillIds = new IntArray();
            this.activeSkillIds.put(petId,activeSkillIds);
        } else {
            activeSkillIds.clear();
        }
        PetAbilityPlus abilityPlus=abilityByPet.get(petId);
        if (abilityPlus == null) {
            abilityPlus = new PetAbilityPlus();
            abilityByPet.put(petId, abilityPlus);
        } else {
            abilityPlus.reset();
        }
        IntArray allSkillIds=this.allSkillIds.get(petId);
        if (allSkillIds == null) {
            allSkillIds = new IntArray();
            this.allSkillIds.put(petId,allSkillIds);
        } else {
            allSkillIds.clear();
        }
        PetTable3.PetRecord tmp;
        int n = pi.records.size;
        MonsterTable2.Monster monster;
        for (int i=0;i<n;++i) {
            tmp=pi.records.get(i);
            // A skillLevel of 0 means the record carries no skill. allSkillIds may hold
            // duplicates, while activeSkillIds skips them.
            if (tmp.skillLevel != 0) {
                allSkillIds.add(tmp.skillLevel);
                // A skill is unlocked when the record's level is at or below the pet's level from
                // getDragonLevel.
                if (tmp.level <= level) {
                    if(!activeSkillIds.contains(tmp.skillLevel)) {
                        activeSkillIds.add(tmp.skillLevel);
                    }
                }
            }
        }
        // Each unlocked id must exist in passiveSkills. Only positive values are added, converted
        // from percent to fraction: hp 25 adds 0.25.
        n = activeSkillIds.size;
        for (int i=0;i<n;++i) {
            int skillId = activeSkillIds.get(i);
            monster = gameData.passiveSkills.get(skillId);
            if (monster.hp > 0) {
                abilityPlus.hp += monster.hp/100.0f;
            }
            if (monster.damage > 0) {
                abilityPlus.dmg += monster.damage/100.0f;
            }
            if (monster.criDamage > 0) {
                abilityPlus.criticalDmg += monster.criDamage/100.0f;
            }
            if (monster.criChance > 0) {
                abilityPlus.criticalChance += monster.criChance/100.0f;
            }
            if (monster.agility > 0) {
                // Agility is accumulated into extraStat.
                abilityPlus.extraStat += monster.agility/100.0f;
            }
        }
    }

    public static class PetAbilityPlus {
        public float hp,dmg,criticalDmg,criticalChance,extraStat;
        /**
         * Clears all five totals before refreshPet re-sums them.
         */
        public void reset() {
            hp = 0.0f;
            dmg = 0.0f;
            extraStat = 0.0f;
            criticalDmg = 0.0f;
            criticalChance = 0.0f;
        }
        @Override
        public String toString() {
            return "PetAbilityPlus [hp=" + hp + ", dmg=" + dmg + ", criticalDmg=" + criticalDmg + ", criticalChance="
                    + criticalChance + "]";
        }
    }
}
