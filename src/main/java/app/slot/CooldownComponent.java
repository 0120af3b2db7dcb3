/*
 * A Resettable component with two groups of fields: per-step bonuses, which refresh() zeroes, and
 * lasting hero state, which only reset() clears along with the bonuses. reset() calls refresh()
 * first, so a recycled component starts with every field at zero, false or null.
 */
package app.slot;

import app.data.PetTable;
import ecs.Resettable;

/**
 * State of the player's hero (GameGlobals.roadSprite): its lane, level row, jump flag, pain
 * cooldown and the buff bonuses that effects add on every step. refresh() clears those bonuses at
 * the start of each step (OrbCleanupTask), so a bonus lasts only while its effect keeps adding it.
 */
public class CooldownComponent implements Resettable {
    /** Lane 1 to 3; JumpLaunch sets it on landing. */
    public int line;
    /** The hero table row of the current level. */
    public PetTable.PetLevel data;
    /** True while a jump between lanes runs. */
    public boolean active;
    /** While above 0 no pain animation plays; ShieldDecaySystem lowers it. */
    public float cooldown;
    /**
     * soulTime, flashStrength and visible are left alone by refresh() and cleared only by reset(),
     * so they carry over from step to step.
     */
    public float soulTime;
    public float flashStrength;
    public float visible;

    /** Flat damage added to the hero's total damage. */
    public float damageBonus;
    public float bonusDamage;
    /** Critical chance bonus. */
    public float bonusG;
    /** Critical damage bonus. */
    public float bonusH;
    /** Chance to dodge a hit. */
    public float distance;
    /** Share of damage taken that is turned into gems. */
    public float ratio;
    /**
     * statBonus through hpModifier are step bonuses like the ones above and are cleared by
     * refresh().
     */
    public float statBonus;
    public float regenBonus;
    public float regenPercent;
    public float goldBonus;
    public float hpModifier;

    /**
     * A new bonus field needs a line here as well; otherwise it would keep growing as effects add
     * to it each step.
     */
    public void refresh() {
        this.damageBonus = 0f;
        this.bonusDamage = 0f;
        this.bonusG = 0f;
        this.bonusH = 0f;
        this.distance = 0f;
        this.ratio = 0f;
        this.statBonus = 0f;
        this.regenBonus = 0f;
        this.regenPercent = 0f;
        this.goldBonus = 0f;
        this.hpModifier = 0f;
    }

    @Override
    public void reset() {
        refresh();
        this.line = 0;
        this.data = null;
        this.active = false;
        this.cooldown = 0f;
        this.soulTime = 0f;
        this.flashStrength = 0f;
        this.visible = 0f;
    }
}
