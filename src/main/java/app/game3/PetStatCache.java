/*
 * Accumulates per-pet damage and critical bonuses from pet records, plus a running extraValue
 * total. addStats finds or creates the target pet's entry. It folds in the record's contribution
 * along with any totals already stored for the record's own pet, then adds the time. Contributions
 * need PetAbilityIndex and GemPowers to hold entries for the record's pet.
 */
package app.game3;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;

import app.core.ServiceLocator;
import app.data.PetTable3;

public class PetStatCache {
    IntMap<PetStat> statsByPet = new IntMap<>();

    public void addStats(int petId,PetTable3.PetRecord record,float starFactor,long time)
    {
        PetStat stat=statsByPet.get(petId);
        if (stat == null) {
            stat=new PetStat();
            statsByPet.put(petId,stat);
        }
        // Passes the stored stat of the record's pet, if any, so its accumulated totals are folded
        // into this pet's.
        stat.addContribution(record,statsByPet.get(record.petId), starFactor);
        // The time is added even when the contribution is skipped as a repeat.
        stat.addTime(time);
    }
    public PetStat getStats(int petId) {
        return statsByPet.get(petId);
    }
    public void clear() {
        statsByPet.clear();
    }
    public static final class PetStat{
        public float dmgBonus, criticalBonus;
        public long extraValue;
        public IntArray contributorIds = new IntArray();


        public void addTime(long time) {
            extraValue += time;
        }
        /**
         * Each contributing pet id is counted once per stat. Example: duration/energyCoef = 5,
         * ability dmg 0.2, gem damage 0.1 and starFactor 2 give 5 × 1.3 × 2 = 13 added to
         * dmgBonus.
         */
        public void addContribution(PetTable3.PetRecord record,PetStat pStat,float starFactor) {
            boolean contained = contributorIds.contains(record.petId);
            if (contained) {
                return;
            } else {
                PetAbilityIndex.PetAbilityPlus abilityPlus = ServiceLocator.get().getInstance(PetAbilityIndex.class).getAbility(record.petId);
                GemPowers.GemPowerState powerState = ServiceLocator.get().getInstance(GemPowers.class).getState(record.petId);
                dmgBonus += record.duration/record.energyCoef*(1.0f + abilityPlus.dmg+powerState.damage) * starFactor;
                criticalBonus += ((float) record.hatchTime)*(1.0f + abilityPlus.hp+powerState.hp) * starFactor;
                contributorIds.add(record.petId);
                // The other stat's totals and contributor ids are added on top of this record's
                // own share.
                if (pStat != null) {
                    dmgBonus += pStat.dmgBonus;
                    criticalBonus += pStat.criticalBonus;
                    contributorIds.addAll(pStat.contributorIds);
                }
            }
        }
    }
}
