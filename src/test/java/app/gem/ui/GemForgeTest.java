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
import app.dialog.GameScreen;
import app.dialog.MessageDialog;
import app.game2.SaveProfile;
import standin.Started;
import standin.Steps;

/** Job 38: a locked cell of the gem forge is unlocked for the diamonds the config names. */
@RunWith(RobolectricTestRunner.class)
public class GemForgeTest {
    @Test
    public void aLockedForgeCellIsBoughtWithDiamonds() throws Exception {
        Started.game();
        SaveProfile save = Steps.save();
        save.userData.addDiamondSrc(100000, 2);
        GameScreen home = Steps.router().showHome(7);
        Steps.waitFor(() -> !home.hasActions());
        GemForgeGrid grid = ReflectionHelpers.<ForgePanel>getField(home, "dragonPanel").gemGrid;
        GemForgeGrid.GemCell locked = null;
        for (Cell<?> cell : grid.cellTable.getCells()) {
            GemForgeGrid.GemCell gem = (GemForgeGrid.GemCell) cell.getActor();
            if (locked == null && gem.locked) locked = gem;
        }
        assertNotNull(locked);
        int forges = save.userData.gemModel.maxForge;
        int price = save.gameConfig.gemSlotIds[forges];
        int diamonds = save.userData.getDiamonds();

        Steps.tapActor(locked);
        assertTrue(Steps.showsText(GameUtils.formatText("tip_unlock_gem_slot", price)));
        Steps.waitFor(() -> !Steps.shown(MessageDialog.class).hasActions());
        assertTrue(Started.device().tap("confirm"));
        Steps.frames(3);
        assertEquals(forges + 1, save.userData.gemModel.maxForge);
        assertEquals(diamonds - price, save.userData.getDiamonds());
        assertTrue(!locked.locked);
    }
}
