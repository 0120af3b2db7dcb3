/*
 * Runs the gem forge through the home dialog's tab 7 on a started game, tapping real actors and
 * comparing saved values before and after each step. Unlocking a locked forge cell must charge the
 * config's price for the next slot and raise the forge count by one. Merging two rolled gems is
 * refused while gold is short; with exactly the synthesizer's gold and diamond cost it spends both
 * and keeps only the better gem. Removing an attribute the gem does not hold must charge nothing.
 */
package app.gem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;

import app.battle.GameUtils;
import app.battle.Synthesizer;
import app.core.ServiceLocator;
import app.dialog.GameScreen;
import app.dialog.GemRemoveDialog;
import app.dialog.MessageDialog;
import app.game2.SaveProfile;
import app.game3.GemForge;
import standin.Started;
import standin.Steps;

/** Job 38: a locked cell of the gem forge is unlocked for the diamonds the config names; two gems merge for gold. */
@RunWith(RobolectricTestRunner.class)
public class GemForgeTest {
    @Test
    public void aLockedForgeCellIsBoughtWithDiamonds() throws Exception {
        Started.game();
        SaveProfile save = Steps.save();
        // Diamonds are added up front so the unlock is not refused for lack of them.
        save.userData.addDiamondSrc(100000, 2);
        GameScreen home = Steps.router().showHome(7);
        // Waits until the home dialog's actions end, so taps land on settled actors.
        Steps.waitFor(() -> !home.hasActions());
        GemForgeGrid grid = ReflectionHelpers.<ForgePanel>getField(home, "dragonPanel").gemGrid;
        GemForgeGrid.GemCell locked = null;
        for (Cell<?> cell : grid.cellTable.getCells()) {
            GemForgeGrid.GemCell gem = (GemForgeGrid.GemCell) cell.getActor();
            // The null check keeps the first locked cell in table order; later locked cells are
            // skipped.
            if (locked == null && gem.locked) locked = gem;
        }
        assertNotNull(locked);
        int forges = save.userData.gemModel.maxForge;
        // The price is indexed by the current forge count: with 3 forges held, gemSlotIds[3]
        // prices the fourth cell.
        int price = save.gameConfig.gemSlotIds[forges];
        int diamonds = save.userData.getDiamonds();

        Steps.tapActor(locked);
        assertTrue(Steps.showsText(GameUtils.formatText("tip_unlock_gem_slot", price)));
        // The confirm tap is made only after the message dialog has finished its actions.
        Steps.waitFor(() -> !Steps.shown(MessageDialog.class).hasActions());
        assertTrue(Started.device().tap("confirm"));
        Steps.frames(3);
        assertEquals(forges + 1, save.userData.gemModel.maxForge);
        assertEquals(diamonds - price, save.userData.getDiamonds());
        // The same cell actor that was tapped must now read as unlocked, so the grid updates its
        // cells in place.
        assertTrue(!locked.locked);
    }

    /** Job 38: two gems merged in the forge panel cost the gold and diamonds of their attributes; short of them, nothing merges. */
    @Test
    public void mergingTwoGemsCostsGold() throws Exception {
        Started.game();
        SaveProfile save = Steps.save();
        // two gems of the gem table's first name, as a forge or a purchase gives them
        GemForge.Gem first = save.userData.gemModel.rollGem(1, 0);
        GemForge.Gem second = save.userData.gemModel.rollGem(1, 0);
        GameScreen home = Steps.router().showHome(7);
        Steps.waitFor(() -> !home.hasActions());
        ForgePanel forge = ReflectionHelpers.getField(home, "dragonPanel");
        // Each gem must be accepted into the synthesis slots before the list panel is refreshed to
        // show the button.
        assertTrue(forge.addToSynthesis(first) && forge.addToSynthesis(second));
        forge.listPanel.refresh();
        Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
        GemForge.Gem better = synth.pickBetter(first, second);
        // The merge cost is read from the synthesizer's result for the better gem absorbing the
        // other: getExp is the gold, getCount the diamonds.
        long gold = synth.synthesize(better, better == first ? second : first).getExp();
        int diamonds = synth.synthesize(better, better == first ? second : first).getCount();
        assertTrue(gold > 0);
        // All gold is spent and exactly the diamond cost is added, so the first tap fails on gold
        // alone.
        save.userData.spendMoneyOn(save.userData.getMoneyCount(), 7);
        save.userData.addDiamondSrc(diamonds, 2);

        Steps.tapActor(forge.listPanel.synthesizeButton);
        assertTrue(Steps.showsText(GameUtils.getText("text_condition_no")));
        // A refused merge leaves both gems in the model.
        assertTrue(save.userData.gemModel.getGems().containsKey(first.id) && save.userData.gemModel.getGems().containsKey(second.id));

        // Exactly the cost in gold is added, so a gold count of 0 afterwards shows the full cost
        // was charged.
        save.userData.addMoney(gold, 3);
        int before = save.userData.getDiamonds();
        Steps.tapActor(forge.listPanel.synthesizeButton);
        assertEquals(0, save.userData.getMoneyCount());
        assertEquals(before - diamonds, save.userData.getDiamonds());
        assertTrue(save.userData.gemModel.getGems().containsKey(better.id));
        // The lesser gem is consumed and the better one survives.
        assertTrue(!save.userData.gemModel.getGems().containsKey((better == first ? second : first).id));
    }

    /** Job 38: clearing an attribute the gem does not hold removes nothing and costs nothing. */
    @Test
    public void clearingAnAttributeTheGemLacksCostsNothing() throws Exception {
        Started.game();
        SaveProfile save = Steps.save();
        GemForge.Gem gem = save.userData.gemModel.rollGem(1, 0);
        // The attribute is built fresh from the attribute table and never attached to the gem.
        GemForge.GemAttr gone = ServiceLocator.get().getInstance(Synthesizer.class).createAttribute(save.gemAttributes.get(1));
        save.userData.addDiamondSrc(100, 2);
        save.userData.addFragment(50);
        save.userData.addItem(5002, 40);
        save.userData.addItem(5003, 30);
        // Fragments and items 5002 and 5003 are added so any charge could be paid and would show
        // in the counts.
        int diamonds = save.userData.getDiamonds(), park = save.userData.getItemCount(5002);
        Steps.router().showGemRemove(gem, gone);
        Steps.tap(Steps.shown(GemRemoveDialog.class), "tip_remove_gem_attr");
        assertTrue(Steps.tap("text_confirm"));
        assertEquals(diamonds, save.userData.getDiamonds());
        assertEquals(park, save.userData.getItemCount(5002));
    }
}
