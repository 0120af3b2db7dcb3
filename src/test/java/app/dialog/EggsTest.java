/*
 * Covers the shop's dragon card and the egg purchase dialog. Each test starts the game and works
 * on the save's PlayerData2 directly. The egg tests remove the dragon first so that its egg can be
 * bought, then open EggDialog through the router's shared instance with the eggDialog helper. The
 * costs are checked against the diamonds or fragments read just before the purchase.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.router;
import static standin.Steps.save;
import static standin.Steps.shown;
import static standin.Steps.tapActor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.PetTable3;
import app.data.StoreTable;
import app.game2.DialogRouter;
import app.game2.Guide;
import app.game3.PlayerData2;
import app.ui.WaresCard;
import standin.Steps;

/** Jobs 34 and 35: a dragon's card in the shop shows its contract; eggs are bought in EggDialog, the server's eggs after action 1. */
@RunWith(RobolectricTestRunner.class)
public class EggsTest {
    PlayerData2 user;

    @Before
    public void start() throws Exception {
        Steps.game();
        user = save().userData;
    }

    @After
    public void stop() {
        Steps.closeDialogs();
    }

    /** Job 34: the shop's dragon card opens its contract skill; at the guide's step 2 it grants 300 gold, once. */
    @Test
    public void dragonCardShowsItsContract() throws Exception {
        // Guide state 2 is the step at which the card grants gold; the state is set back to 0 at
        // the end of the test.
        Guide.setState(2);
        long money = user.getMoneyCount();
        router().showHome(2);
        Steps.dialogsStill();
        PetTable3.PetInfo dragon = save().pets.getPet(2);
        // The dragon card is found by its item identify "dragon_2".
        tapActor(shown(WaresCard.class, c -> "dragon_2".equals(c.getItem().identify)));
        assertNotNull(shown(ContractSkillDialog.class));
        assertTrue(Steps.showsText(app.battle.GameUtils.getText(dragon.contractName)));
        // The test waits 0.8 seconds for the gold to be granted before it checks the money.
        Steps.seconds(0.8f);
        assertEquals(money + 300, user.getMoneyCount());
        shown(ContractSkillDialog.class).hide(null);
        // A second tap on the same card must leave the money at +300, which shows that the grant
        // is paid only once.
        tapActor(shown(WaresCard.class, c -> "dragon_2".equals(c.getItem().identify)));
        Steps.seconds(0.8f);
        assertEquals(money + 300, user.getMoneyCount());
        Guide.setState(0);
    }

    /** Job 35: the egg of dragon 2 costs 500 diamonds; bought, it starts incubating. */
    @Test
    public void eggBoughtWithDiamondsIncubates() throws Exception {
        // Dragon 2 is removed so the user does not own it and its egg can be bought.
        user.dragons.remove(2);
        // 600 diamonds are added to cover the 500 price with room to spare.
        user.addDiamondSrc(600, 0);
        int diamonds = user.getDiamonds();
        EggDialog dialog = eggDialog(2);
        Steps.tap(dialog, "text_purchase");
        assertEquals(diamonds - 500, user.getDiamonds());
        assertTrue(user.hasDragon(2));
        // A bought egg gives the dragon at level 0, which is the incubating state rather than a
        // hatched dragon.
        assertEquals(0, user.getDragonLevel(2));
    }

    /** Job 35: the nana egg asks the server first (action 1), then is paid from its store row (category 3) in park fragments. */
    @Test
    public void nanaEggAsksTheServerThenTakesItsFragments() throws Exception {
        user.dragons.remove(11);
        StoreTable.StoreItem row = null;
        // Every store row is scanned and the last row with category 3 and param1 11 is kept;
        // param2 of that row is the fragment item used to pay.
        for (StoreTable.StoreItem item : save().store.getItems()) if (item.category == 3 && item.param1 == 11) row = item;
        // The value is divided by 10 with integer division, so a value of 250 asks for 25
        // fragments.
        int needed = row.value.get() / 10;
        // Exactly the needed number is added on top of any fragments the user already has, so the
        // dialog shows something like (30/25) when 5 were owned.
        user.addItem(row.param2, needed);
        int fragments = user.getItemCount(row.param2);
        int park = row.param2;
        EggDialog dialog = eggDialog(11);
        assertTrue(Steps.showsText(String.format("(%d/%d)", fragments, needed)));
        answered("connectServer", () -> tapActor(dialog.getOkButton()));
        assertTrue(Steps.waitFor(() -> user.hasDragon(11)));
        // The purchase takes exactly the needed number away, so the count falls by that amount and
        // not to zero.
        assertEquals(fragments - needed, user.getItemCount(park));
    }

    /**
     * Creates the router's EggDialog once and reuses it afterwards. It sets the egg of the given
     * pet and shows the dialog on the engine's current screen, then waits for the dialogs to
     * settle before returning it.
     */
    EggDialog eggDialog(int id) throws Exception {
        DialogRouter dialogs = router();
        // opened as GameUtils opens it for a granted purchase
        if (dialogs.eggDialog == null) dialogs.eggDialog = new EggDialog(dialogs);
        dialogs.eggDialog.setEgg(save().pets.getPet(id));
        dialogs.eggDialog.show(dialogs.getApp().getEngine().update2());
        Steps.dialogsStill();
        return dialogs.eggDialog;
    }
}
