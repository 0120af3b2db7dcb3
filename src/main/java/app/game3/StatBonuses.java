/*
 * Copies economy bonuses from the shared ArtifactStats instance, taken from ServiceLocator, into
 * public fields that the formulas read directly. The constructor copies whatever ArtifactStats
 * holds at that moment. refresh first resolves the artifacts again, so the fields change only when
 * refresh is called.
 */
package app.game3;

import app.core.ServiceLocator;

/**
 * Economy bonuses read by the coin, income, level-up cost and farming formulas. refresh takes
 * them from the artifact sums, so the level-up cost charged matches the discounted cost the panels
 * show (heroLevelupMoneyDecrease). promotion is the prestige share of the courage wand, applied
 * only while the player is promoted.
 */
public class StatBonuses {
    /** hero coin income bonus */
    public float heroIncome;
    /** pet coin income bonus */
    public float petIncome;
    /** battle coin reward bonus */
    public float coinReward;
    /** hero level-up cost reduction */
    public float levelCostDiscount;
    /** farming reward bonus */
    public float farmingBonus;
    /** prestige bonus while promoted (the wand's +20%) */
    public float promotion = 0.2f;

    /**
     * Does not call resolve, so the fields show the artifact sums as they were last resolved.
     */
    public StatBonuses() {
        apply(ServiceLocator.get().getInstance(ArtifactStats.class));
    }

    /**
     * Resolves the artifacts again and takes the new values; call after an artifact level changes.
     */
    public void refresh() {
        ArtifactStats artifacts = ServiceLocator.get().getInstance(ArtifactStats.class);
        // Resolve must run before apply, or the old sums would be copied.
        artifacts.resolve();
        apply(artifacts);
    }

    /**
     * promotion is not touched here, so it keeps its 0.2 default.
     */
    private void apply(ArtifactStats artifacts) {
        coinReward = artifacts.moneyBonus;
        levelCostDiscount = artifacts.heroLevelupMoneyDecrease;
        farmingBonus = artifacts.farmBonus;
        // artifact type 11 carries one hero and one pet parameter
        heroIncome = artifacts.kindElevenPrimary;
        petIncome = artifacts.kindElevenSecondary;
    }
}
