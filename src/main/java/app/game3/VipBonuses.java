/*
 * Both shares are final instance constants fixed at 0, so adding them never changes income or
 * rewards.
 */
package app.game3;

/**
 * Shares added to income and battle coin rewards while the player is a VIP (isVip). No table or
 * server reply of the client carries them, so both stay 0 until a value is decided.
 */
public class VipBonuses {
    public final float INCOME_BONUS = 0.0f;
    public final float COIN_BONUS = 0.0f;
}
