/*
 * Collects artifact bonuses from the saved artifact table into public float fields that other code
 * reads after resolve() runs. resolve() first zeroes every field and then reads the SaveProfile
 * from the ServiceLocator. When the profile's artifactEffective flag is set, only unit 15's
 * long-press values are read. Otherwise each unit with a level above zero adds its scaled
 * parameters to the fields chosen by its type, and the resulting long-press reduction is pushed to
 * the engine's InputHandlerSystem. Parameters are stored as percentages and divided by 100, so a
 * parameter of 25 becomes 0.25.
 */
package app.game3;

import app.battle4.InputHandlerSystem;
import app.core.ServiceLocator;
import app.data.UnitTable;
import app.game2.GameController;
import app.game2.SaveProfile;

/**
 * sums artifact bonuses.
 *
 */
public class ArtifactStats
{
    /** money bonus */
    public float moneyBonus;
    /** reduce monster damage */
    public float monsterDmgDecrease;
    /** reduce monster hp */
    public float monsterHpDecrease;
    /** energy bonus per second */
    public float energyBonusPerSec;
    /** energy bonus on hero attack */
    public float energyBonusHeroAttack;
    /** farming bonus */
    public float farmBonus;
    /** bomb chance bonus */
    public float bombProbAdded;
    /**
     * Filled from the first and second parameters of type-11 artifacts, summed the same way as the
     * other bonuses.
     */
    public float kindElevenPrimary;
    public float kindElevenSecondary;
    /** hero damage bonus */
    public float heroDmgAdded;
    /** hero hp bonus */
    public float heroHpAdded;
    /** hero crit chance bonus */
    public float heroCriChanceAdded;
    /** hero crit damage bonus */
    public float heroCriDmgAdded;
    /** reciprocal of the unit parameter */
    public float comboTimerFactor;
    /** pet dmg */
    public float petDmgAdded;
    /** pet hp */
    public float petHpAdded;
    /** pet crit chance bonus */
    public float petCriChanceAdded;
    /** pet crit dmg bonus */
    public float petCriDmgAdded;
    /** hero level up cost reduction */
    public float heroLevelupMoneyDecrease;
    /** pet level up cost reduction */
    public float petLevelupMoneyDecrease;
    /** egg incubation time reduction */
    public float eggIncubationDecrease;
    /** prestige bonus */
    public float prestigeBonus;

    /**
     * Assigned rather than summed, from the first parameter of unit 15 or of a type-15 unit,
     * divided by 100.
     */
    public float longPressTime;

    /**
     * Fraction that shortens the long-press duration; a value of 0.2 gives (1 - 0.2) * 0.5 = 0.4
     * in resolve().
     */
    public float longPressDecrease;

    /** reset values to 0 */
    private void reset()
    {
        // Needed because most bonuses are accumulated with +=; without zeroing here, each further
        // call to resolve() would stack them again.
        moneyBonus = 0.0f;
        monsterHpDecrease = 0.0f;

        monsterDmgDecrease = 0.0f;
        energyBonusPerSec = 0.0f;
        energyBonusHeroAttack = 0.0f;
        farmBonus = 0.0f;
        bombProbAdded = 0.0f;
        kindElevenPrimary = 0.0f;
        kindElevenSecondary = 0.0f;
        heroDmgAdded = 0.0f;
        heroHpAdded = 0.0f;
        heroCriChanceAdded = 0.0f;
        heroCriDmgAdded = 0.0f;
        comboTimerFactor = 0.0f;
        petDmgAdded = 0.0f;
        petHpAdded = 0.0f;
        petCriChanceAdded = 0.0f;
        petCriDmgAdded = 0.0f;
        heroLevelupMoneyDecrease = 0.0f;
        petLevelupMoneyDecrease = 0.0f;
        eggIncubationDecrease = 0.0f;
        prestigeBonus = 0.0f;
        longPressTime = 0.0f;
        longPressDecrease = 0.0f;
    }

    /** compute artifact stats by summing parameters of all artifact units */
    public void resolve()
    {
        reset();

        // The profile is fetched on every call, so resolve() must only run after SaveProfile is
        // registered with the ServiceLocator.
        SaveProfile game = ServiceLocator.get().getInstance(SaveProfile.class);
        boolean isArtifactEffective = game.userData.artifactEffective;
        UnitTable ut = game.artifacts;
        if (isArtifactEffective)
        {
            // Looks up the unit with id 15 directly; this branch sets only its long-press values,
            // and every other field keeps the zero from reset().
            UnitTable.Unit unit = ut.get(15);
            if (unit.level > 0)
            {
                longPressTime = unit.getPrevParamF1()/100.0f;
                longPressDecrease = unit.getPrevParamF2()/100.0f;
            }
        }
        else
        {
            // Sums over every artifact entry; visiting order does not change the sums, but for the
            // assigning types 14 and 15 the last matching unit visited wins.
            for (UnitTable.Unit unit : ut.getEntries().values())
            {
                // Artifacts at level 0 are skipped and contribute nothing.
                if (unit.level == 0) continue;
                switch (unit.type)
                {
                    // Types 1 and 6 spread four parameters over HP, damage, crit damage and crit
                    // chance, in that order.
                    case 1:
                        heroHpAdded += unit.getPrevParamF1()/100.0f;
                        heroDmgAdded += unit.getPrevParamF2()/100.0f;
                        heroCriDmgAdded += unit.getPrevParamF3()/100.0f;
                        heroCriChanceAdded += unit.getPrevParamF4()/100.0f;
                        break;
                    case 2:
                        monsterDmgDecrease += unit.getPrevParamF1()/100.0f;
                        break;
                    case 3:
                        bombProbAdded += unit.getPrevParamF1()/100.0f;
                        break;
                    case 4:
                        eggIncubationDecrease += unit.getPrevParamF1()/100.0f;
                        break;
                    case 5:
                        moneyBonus += unit.getPrevParamF1()/100.0f;
                        break;
                    case 6:
                        petHpAdded += unit.getPrevParamF1()/100.0f;
                        petDmgAdded += unit.getPrevParamF2()/100.0f;
                        petCriDmgAdded += unit.getPrevParamF3()/100.0f;
                        petCriChanceAdded += unit.getPrevParamF4()/100.0f;
                        break;
                    case 7:
                        monsterHpDecrease += unit.getPrevParamF1()/100.0f;
                        break;
                    case 8:
                        heroLevelupMoneyDecrease += unit.getPrevParamF1()/100.0f;
                        break;
                    case 9:
                        petLevelupMoneyDecrease += unit.getPrevParamF1()/100.0f;
                        break;
                    case 10:
                        energyBonusPerSec += unit.getPrevParamF1()/100.0f;
                        energyBonusHeroAttack += unit.getPrevParamF2()/100.0f;
                        break;
                    case 11:
                        kindElevenPrimary += unit.getPrevParamF1()/100.0f;
                        kindElevenSecondary += unit.getPrevParamF2()/100.0f;
                        break;
                    case 12:
                        farmBonus += unit.getPrevParamF1()/100.0f;
                        break;
                    case 13:
                        prestigeBonus += unit.getPrevParamF1()/100.0f;
                        break;
                    case 14:
                        // Stores the reciprocal of the raw parameter without the /100 scaling, and
                        // overwrites instead of adding; a parameter of 4 gives 0.25.
                        comboTimerFactor = 1.0f / unit.getPrevParamF1();
                        break;
                    case 15:
                        longPressTime = unit.getPrevParamF1()/100.0f;
                        longPressDecrease = unit.getPrevParamF2()/100.0f;
                        break;
                }
            }
            // Sets the long-press duration to half of (1 - reduction); with no type-15 artifact
            // the reduction stays 0 and the duration is 0.5. This call happens only in the summing
            // branch.
            ServiceLocator.get().getInstance(GameController.class).engine.getSystem(InputHandlerSystem.class).setLongPressDuration((1.0f-longPressDecrease)*0.5f);
        }
    }

    @Override
    public String toString()
    {
        // Debug text listing the summed bonuses; the long-press, combo timer and type-11 fields
        // are not part of it.
        return "ArtifactStateResolver [moneyBonus=" + moneyBonus
           + ", monsterDmgDecrease="
         + monsterDmgDecrease + ", monsterHpDecrease="
         + monsterHpDecrease + ", energyBonusPerSec="
         + energyBonusPerSec + ", energyBonusHeroAttack="
          + energyBonusHeroAttack + ", farmBonus="
          + farmBonus + ", bombProbAdded="
          + bombProbAdded + ", heroDmgAdded="
          + heroDmgAdded + ", heroHpAdded="
          + heroHpAdded + ", heroCriChanceAdded="
          + heroCriChanceAdded + ", heroCriDmgAdded="
          + heroCriDmgAdded + ", petDmgAdded="
          + petDmgAdded + ", petHpAdded="
          + petHpAdded + ", petCriChanceAdded="
          + petCriChanceAdded + ", petCriDmgAdded="
          + petCriDmgAdded + ", heroLevelupMoneyDecrease="
          + heroLevelupMoneyDecrease + ", petLevelupMoneyDecrease="
          + petLevelupMoneyDecrease + ", eggInbucationDecrease="
          + eggIncubationDecrease + ", prestigeBonus="
          + prestigeBonus + "]";
    }
}
