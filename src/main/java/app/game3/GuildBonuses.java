/*
 * Plain data holder; both income shares are public floats that callers read as given.
 */
package app.game3;

/**
 * Guild shares added to the hero's and the pets' coin income. Nothing in the client grants guild
 * bonuses, so both stay 0.
 */
public class GuildBonuses {
    public float heroIncome;
    public float petIncome;
}
