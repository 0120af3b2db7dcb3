/*
 * Exercises the home screen's shop tab, showHome(2), through its WaresCard cards, picked by item
 * identify or category. The save's PlayerData2 is checked as the ledger after each tap. count and
 * answered around connectServer show whether a purchase reached the server. The tests share one
 * running game, so the selected home tab and the foreignLand flag carry from one test to the next,
 * which is why the last test resets foreignLand and the second resets the tab.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.count;
import static standin.Steps.frames;
import static standin.Steps.router;
import static standin.Steps.save;
import static standin.Steps.shown;
import static standin.Steps.tap;
import static standin.Steps.tapActor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.battle.GameUtils;
import app.game3.ChapterProgress;
import app.game3.PlayerData2;
import app.ui.WaresCard;
import standin.Steps;

/** Job 48: in the foreign land's shop, 250 diamonds buy 50 pink diamonds once a server day; short of 250 the server is not asked. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Test
    public void pinkDiamondsAreBoughtWithDiamondsOnceADay() throws Exception {
        Steps.game();
        PlayerData2 user = save().userData;
        router().showHome(2);
        frames(3);
        WaresCard first = shown(WaresCard.class, c -> "pink_diamonds_50".equals(c.getItem().identify));
        // At home the pink-diamond card is not offered at all.
        assertNull(first);
        // at home a gold pack (category 1) is bought, once confirmed, for 100 diamonds
        user.addDiamondSrc(100, 0);
        int before = user.getDiamonds();
        // The gold pack must add exactly GameUtils.calcUpgradeBonus() to the current gold.
        long money = user.getMoneyCount() + GameUtils.calcUpgradeBonus();
        tapActor(shown(WaresCard.class, c -> c.getItem().category == 1));
        assertTrue(tap("text_confirm"));
        assertEquals(before - 100, user.getDiamonds());
        assertEquals(money, user.getMoneyCount());
        Steps.closeDialogs();
        // the exchange is offered in the foreign land only
        user.foreignLand = true;
        router().showHome(2);
        frames(3);
        WaresCard card = shown(WaresCard.class, c -> "pink_diamonds_50".equals(c.getItem().identify));
        // At this balance the tap must not reach the server; frames(10) gives any request time to
        // go out before the count is compared.
        int asked = count("connectServer");
        tapActor(card);
        frames(10);
        assertEquals(asked, count("connectServer"));
        Steps.closeDialogs();

        router().showHome(2);
        // Adding 500 makes sure at least 250 is on hand for the exchange.
        user.addDiamondSrc(500, 0);
        int diamonds = user.getDiamonds();
        int pink = user.getPinkDiamonds();
        // One answered exchange takes 250 diamonds and gives 50 pink; for example, 600 and 0
        // become 350 and 50.
        answered("connectServer", () -> tapActor(card));
        assertEquals(diamonds - 250, user.getDiamonds());
        assertEquals(pink + 50, user.getPinkDiamonds());
        // A second tap on the same server day, even when answered, changes neither balance.
        answered("connectServer", () -> tapActor(card));
        assertEquals(diamonds - 250, user.getDiamonds());
        assertEquals(pink + 50, user.getPinkDiamonds());
    }

    /**
     * Job 30: the courage wand for 18,000 diamonds with fewer: the shortage
     * prompt follows the purchase confirm on the same dialog, and its own OK runs (the shop tab).
     */
    @Test
    public void shortagePromptFollowsThePurchaseConfirm() throws Exception {
        Steps.game();
        Steps.closeDialogs();
        // the shortage's OK reopens home on its shop tab unless home was left on that tab: the
        // player last left it on its first tab (the other test here leaves it on the shop)
        GameScreen home = router().homeDialog;
        if (home != null) home.selectTab(0);
        PlayerData2 user = save().userData;
        int diamonds = user.getDiamonds();
        // The wand costs 18,000, so the fresh save must be short of that.
        assertTrue(diamonds < 18000);
        router().showLevelSelect();
        frames(3);
        RedeemDialog wand = shown(RedeemDialog.class);
        // purchaseButton is private and is read by reflection; the tap's connectServer request is
        // answered before the confirm text is awaited.
        answered("connectServer", () -> tapActor(ReflectionHelpers.getField(wand, "purchaseButton")));
        assertTrue(Steps.waitFor(() -> Steps.showsText(GameUtils.getText("tip_prompt_confirm_text"))));
        MessageDialog confirm = shown(MessageDialog.class);
        // canShare decides which prompt comes next: the share offer, whose OK starts an intent, or
        // the plain shortage, whose OK opens home on tab 2.
        boolean share = user.canShare();
        tap("text_confirm");
        // Confirming spends nothing, and the prompt that follows reuses the same MessageDialog
        // instance.
        assertEquals(diamonds, user.getDiamonds());
        assertSame(confirm, shown(MessageDialog.class));
        assertTrue(Steps.showsText(GameUtils.getText(share ? "tip_share_get_100_diamonds" : "tip_diamond_not_enough")));
        tap("text_confirm");
        if (share) {
            assertTrue(Steps.startedIntent() != null);
        } else {
            assertTrue(Steps.waitFor(() -> shown(GameScreen.class) != null && shown(GameScreen.class).getTabIndex() == 2));
        }
        Steps.closeDialogs();
    }

    /** In the foreign land the gold pack sells silver for 100 pink diamonds: before any advanced chapter (24+) has a result, it gives some. */
    @Test
    public void silverPackGivesSilverBeforeAnyAdvancedChapter() throws Exception {
        Steps.game();
        PlayerData2 user = save().userData;
        // The silver reward is checked only for a save in which no chapter id with a result is 24
        // or above.
        for (ChapterProgress result : user.results.values()) assertTrue(result.chapterId < 24);
        user.foreignLand = true;
        user.addPinkDiamond(100, 0);
        int pink = user.getPinkDiamonds();
        long silver = user.getLongyuCount();
        router().showHome(2);
        frames(3);
        tapActor(shown(WaresCard.class, c -> c.getItem().category == 1));
        assertTrue(tap("text_confirm"));
        assertEquals(pink - 100, user.getPinkDiamonds());
        assertTrue(user.getLongyuCount() > silver);
        Steps.closeDialogs();
        // foreignLand is reset because the shared save carries into later tests.
        user.foreignLand = false;
    }
}
