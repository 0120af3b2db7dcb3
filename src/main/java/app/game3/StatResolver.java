/*
 * Computes battle bonus fields from saved state. applyLevelTable() turns two land energies into
 * fill ratios, and for each buff entry whose level and ratio requirements are met, it writes the
 * bonus for that entry's tier into the field picked by its id. applyUnitBonus() and
 * applyRuleBonus() set petBonus from pet 9. refresh() recomputes only the table bonuses, and
 * updateAll() recomputes those and petBonus. updateWithRule() recomputes petBonus only and leaves
 * the table bonuses at zero.
 */
package app.game3;

import com.badlogic.gdx.utils.IntMap;

import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.data.CharacterTable;
import app.data.PetTable3;
import app.game2.SaveProfile;

/**
 * This class manages variables that are affected by Players skill, Pet,
 * or bonus conditions.
 *
 */
public class StatResolver
{
    public float petBonus;
    public float levelBonus;
    public float bleedBonus;
    public float regenBonus;
    public float lootBonus;
    public float bloomChance;
    public float bleedDamage;
    public boolean fistEnabled;

    private void resetValues()
    {
        levelBonus = 0.0f;
        bleedBonus = 0.0f;
        regenBonus = 0.0f;
        lootBonus = 0.0f;
        bloomChance = 0.0f;
        bleedDamage = 0.0f;
        fistEnabled = false;
    }

    /**
     * Resolved once when the object is created, so a SaveProfile must already be registered with
     * the ServiceLocator.
     */
    SaveProfile game = ServiceLocator.get().getInstance(SaveProfile.class);

    private void applyLevelTable()
    {
        IntMap<CharacterTable.CharacterInfo> ut = game.battleBuffs.getEntries();
        int level1 = game.userData.landEnergy.land1.get();
        int level1_current = game.userData.landEnergy.energy1.get();
        int level1_max = game.landEnergy.primary.capacities[level1].get();
        // Fill ratio of the first land's energy; 30 of a capacity of 120 gives 0.25, and the cast
        // avoids integer division.
        float p1 = (float) level1_current / level1_max;

        int level2 = game.userData.landEnergy.land2.get();
        int level2_current = game.userData.landEnergy.energy2.get();
        int level2_max = game.landEnergy.secondary.capacities[level2].get();
        float p2 = (float) level2_current / level2_max;

        for (CharacterTable.CharacterInfo u : ut.values())
        {
            // Entries that need a higher land level than the one reached are skipped before their
            // tier is computed.
            if (u.normalLevel > level2 || u.foreignLevel > level1)
                continue;

            // Average of the two capacities minus a quarter of their gap; capacities 100 and 60
            // give 80 - 10 = 70.
            int avgLevel = (level1_max + level2_max) / 2 - Math.abs(level1_max - level2_max)/4;
            boolean foundPetLv = false;
            u.extra = 0;
            // The tier is the index of the first unlock point above avgLevel, or the last index if
            // there is none; with points [50, 100, 200] and avgLevel 70 the tier is 1. It is
            // stored on the shared table entry itself.
            for (int i=0; i < u.unlockPoints.length; ++i)
            {
                if (avgLevel < u.unlockPoints[i])
                {
                    u.extra = i;
                    foundPetLv = true;
                    break;
                }
            }
            if (!foundPetLv)
                u.extra = u.unlockPoints.length - 1;

            // The ratio requirements are checked after the tier is stored, so entries skipped here
            // still have their tier updated.
            if (u.foreignLand > p1 || u.normalLand > p2)
                continue;

            // Each id assigns rather than adds, so for any id only the last qualifying entry
            // visited takes effect.
            switch (u.id)
            {
                case 1:
                    levelBonus = u.floatParams1[u.extra];
                    bleedBonus = u.intParams1[u.extra];
                    break;
                case 2:
                    regenBonus = u.floatParams1[u.extra];
                    break;
                case 3:
                    lootBonus = u.floatParams1[u.extra];
                    break;
                case 4:
                    bloomChance = u.floatParams1[u.extra];
                    break;
                case 5:
                    bleedDamage = u.floatParams1[u.extra];
                    break;
                case 6:
                    fistEnabled = true;
                    break;
            }

        }
    }

    private void applyUnitBonus()
    {
        PlayerData2 settings = game.userData;
        PetTable3.PetInfo p = game.pets.getPet(9);

        // When pet 9 is owned, petBonus is the extra bonus from PetBonusStats plus bulletChance as
        // a fraction, and 0.05 more while it is the active assistant; 0.1 extra and a bulletChance
        // of 20 give 0.3, or 0.35.
        if (settings.getDragonLevel(9) != 0)
        {
            PetBonusStats p2 = ServiceLocator.get().getInstance(PetBonusStats.class);
            float value = p2.extraBonus + p.bulletChance/100.0f;
            petBonus = value;
            if (settings.assistant == 9 && game.userData.petBonusActive)
            {
                petBonus += 0.05f;
            }
        }
        else
        {
            // When it is not owned, bulletChance counts only while it is the active assistant; +=
            // builds on the zero that clearBonus() sets before this is called.
            if (settings.assistant == 9 && game.userData.petBonusActive)
            {
                petBonus += p.bulletChance/100.0f;
            }
        }
    }

    /**
     * Same formula as applyUnitBonus(), but ownership is decided by GameUtils.getOwnedPet rather
     * than by the dragon level.
     */
    private void applyRuleBonus()
    {
        PlayerData2 settings = game.userData;
        PetTable3.PetInfo p = game.pets.getPet(9);

        if (GameUtils.getOwnedPet(p) != null)
        {
            PetBonusStats p2 = ServiceLocator.get().getInstance(PetBonusStats.class);
            float value = p2.extraBonus + p.bulletChance/100.0f;
            petBonus = value;
            if (settings.assistant == 9 && game.userData.petBonusActive)
            {
                petBonus += 0.05f;
            }
        }
        else
        {
            if (settings.assistant == 9 && game.userData.petBonusActive)
            {
                petBonus += p.bulletChance/100.0f;
            }
        }
    }

    /**
     * Leaves petBonus unchanged from its last computation.
     */
    public void refresh()
    {
        resetValues();
        applyLevelTable();
    }

    public void clearBonus()
    {
        petBonus = 0;
        resetValues();
    }

    public void updateAll()
    {
        clearBonus();
        applyUnitBonus();
        applyLevelTable();
    }

    public void updateWithRule()
    {
        clearBonus();
        applyRuleBonus();
    }
}
