/*
 * Holds a single public float share and has no behaviour of its own.
 */
package app.game3;

/**
 * Extra share added to pet 9's bonus percent by StatResolver. Nothing in the client raises it,
 * so it stays 0.
 */
public class PetBonusStats {
    public float extraBonus;
}
