/*
 * Plain holder of trade limits and discounts; maxSales starts at Integer.MAX_VALUE, so no sales
 * cap applies.
 */
package app.game3;

/**
 * Limits and discounts of the pet trade (buy, upgrade and sell prices). Nothing in the client
 * sets them: no cap on the number of sales and no discount.
 */
public class BonusStats {
    public int maxSales = Integer.MAX_VALUE;
    public float buyDiscount;
    public float sellDiscount;
}
