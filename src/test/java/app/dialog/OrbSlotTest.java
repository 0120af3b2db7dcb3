/*
 * Exercises the home screen's orb tab with a large diamond balance. The first test finds a locked
 * skill slot through reflection, buys it through DiamondSpendDialog and checks the slot count and
 * the diamond price from the gameConfig table, then levels orb 1 through OrbUpgradeDialog and
 * checks the longzhu cost. The second buys a locked OrbSkillCard and taps it again to show it is
 * not sold twice. Private fields and methods are reached with Robolectric's ReflectionHelpers. The
 * @After hook closes any dialogs left open, so one test's dialogs do not carry into the next.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import app.data.LevelTable;
import app.data.SlotUnlockTable;
import app.game2.SaveProfile;
import standin.Started;
import standin.Steps;

/** Job 36: a locked skill slot of the orb tab is unlocked for its diamond price; an owned orb is levelled up for longzhu. */
@RunWith(RobolectricTestRunner.class)
public class OrbSlotTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    @Test
    public void aLockedSkillSlotIsBoughtWithDiamonds() throws Exception {
        Started.game();
        SaveProfile save = Steps.save();
        // 100000 diamonds make any slot price affordable, so the tap leads to a purchase.
        save.userData.addDiamondSrc(100000, 2);
        GameScreen home = Steps.router().showHome(5);
        // Waits for the home screen's opening actions to end so the slots are laid out and
        // tappable.
        Steps.waitFor(() -> !home.hasActions());
        Actor locked = null;
        for (Actor slot : ReflectionHelpers.<Array<Actor>>getField(home.rewardPanel, "skillSlots")) {
            // Keeps the first slot whose private isLocked returns true; once one is found, the
            // null check skips every later locked slot.
            if (locked == null && ReflectionHelpers.<Boolean>callInstanceMethod(slot, "isLocked")) locked = slot;
        }
        assertNotNull(locked);
        int slots = save.userData.orbSkModel.usingSkillSlots.get();
        int[] prices = save.gameConfig.skillSlotPrices;
        // The price table is indexed by slots in use minus one, clamped into the table. With 2
        // slots and three prices the index is 1. With 0 slots it clamps to 0, and with more slots
        // than prices the last price is reused.
        int price = prices[MathUtils.clamp(slots - 1, 0, prices.length - 1)];
        int diamonds = save.userData.getDiamonds();

        Steps.tapActor(locked);
        DiamondSpendDialog ask = Steps.shown(DiamondSpendDialog.class);
        assertNotNull(ask);
        Steps.waitFor(() -> !ask.hasActions());
        assertTrue(Steps.tap("text_confirm"));
        // One purchase adds exactly one slot and takes exactly the computed price.
        assertEquals(slots + 1, save.userData.orbSkModel.usingSkillSlots.get());
        assertEquals(diamonds - price, save.userData.getDiamonds());

        // an orb that earlier progress unlocked is levelled up for its price in longzhu, the
        // currency its upgrade button shows
        LevelTable.LevelInfo orb = save.orbs.get(1);
        save.userData.unlockOrb(1);
        // Level and cost are read after the unlock and before the tap, so the asserts measure a
        // single upgrade.
        int level = save.userData.getOrbLevel(1);
        int cost = orb.getLevelupCost();
        // Grants exactly the level-up cost, and the balance is read after this grant, so the
        // expected balance after the upgrade is longzhu minus cost.
        save.userData.addLongzhu(cost, 3);
        long longzhu = save.userData.getLongzhuCount();
        // The orb's icon is the actor whose user object is this same LevelInfo.
        Steps.tapActor(Steps.shown(Actor.class, icon -> icon.getUserObject() == orb));
        OrbUpgradeDialog upgrade = Steps.shown(OrbUpgradeDialog.class);
        assertNotNull(upgrade);
        Steps.tapActor(ReflectionHelpers.getField(upgrade, "upgradeButton"));
        assertEquals(level + 1, save.userData.getOrbLevel(1));
        assertEquals(longzhu - cost, save.userData.getLongzhuCount());
    }

    /** Job 36: the skill card pane's locked card is bought once; tapped again as a new slot it asks nothing. */
    @Test
    public void aBoughtSkillCardIsNotSoldAgain() throws Exception {
        Started.game();
        SaveProfile save = Steps.save();
        save.userData.addDiamondSrc(100000, 2);
        GameScreen home = Steps.router().showHome(5);
        Steps.waitFor(() -> !home.hasActions());
        assertTrue(Steps.tap("text_skill_and_orb"));
        // The card is picked by class simple name plus a non-null unlockInfo, which marks it as
        // still for sale.
        Actor card = Steps.shown(Actor.class, a -> a.getClass().getSimpleName().equals("OrbSkillCard")
                && ReflectionHelpers.getField(a, "unlockInfo") != null);
        assertNotNull(card);
        // The expected price is the card's own diamondUnlock, not the gameConfig price table the
        // first test uses.
        int price = ReflectionHelpers.<SlotUnlockTable.SlotUnlock>getField(card, "unlockInfo").diamondUnlock;
        int slots = save.userData.orbSkModel.skillSlots.get();
        int diamonds = save.userData.getDiamonds();
        Steps.tapActor(card);
        assertNotNull(Steps.shown(DiamondSpendDialog.class));
        assertTrue(Steps.tap("text_confirm"));
        assertEquals(slots + 1, save.userData.orbSkModel.skillSlots.get());
        assertEquals(diamonds - price, save.userData.getDiamonds());

        Steps.tapActor(card);
        DiamondSpendDialog again = Steps.shown(DiamondSpendDialog.class);
        // back to the orb board, as the other test finds it
        if (again != null) Steps.tapActor(again.closeButton);
        assertTrue(Steps.tap("text_skill_and_orb"));
        // The null check comes after the cleanup tap, so the board is restored even when a dialog
        // did open.
        assertNull(again);
        // Slot count and diamonds still match the first purchase, so the second tap charged
        // nothing.
        assertEquals(slots + 1, save.userData.orbSkModel.skillSlots.get());
        assertEquals(diamonds - price, save.userData.getDiamonds());
    }
}
