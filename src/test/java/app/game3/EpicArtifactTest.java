package app.game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.battle.GameUtils;
import app.dialog.GameScreen;
import app.game2.SaveProfile;
import app.ui.ArtifactPanel2;
import standin.Started;
import standin.Steps;

/** Job 37: an epic artifact (ArtifactPanel2) is granted at level 1, raised one level a time, and stops at its table's max level; its tab shows the panels. */
@RunWith(RobolectricTestRunner.class)
public class EpicArtifactTest {
    @Test
    public void epicLevelsStopAtTheTableMax() throws Exception {
        SaveProfile save = Started.game().getGameState();
        PlayerData2 user = save.userData;
        int max = save.epicArtifacts.get(2).maxLevel;
        user.epicArtifacts.remove(2);

        assertTrue(user.upgradeEpicArtifact(2));
        assertEquals(1, user.getEpicArtifactLevel(2));
        for (int level = 2; level <= max; level++) {
            assertTrue(user.upgradeEpicArtifact(2));
        }
        assertEquals(max, save.epicArtifacts.get(2).level.get());
        assertFalse(user.upgradeEpicArtifact(2));
        assertEquals(max, user.getEpicArtifactLevel(2));
        assertFalse(user.upgradeEpicArtifact(999));

        // the home dialog's epic tab, shown once one is held, builds a panel per epic artifact
        // with its icon and level, and leaves no placeholder of a text unfilled
        GameScreen home = Steps.router().showHome(6);
        Steps.waitFor(() -> !home.hasActions());
        assertNotNull(Steps.shown(ArtifactPanel2.class));
        assertTrue(Steps.showsText(GameUtils.getText("text_lv")));
        assertFalse(Steps.showsText("{0}"));
        Steps.closeDialogs();
    }

    @Test
    public void inForeignLandTheContractTalentsWaitForTheirOwnPrice() throws Exception {
        PlayerData2 user = Started.game().getGameState().userData;
        user.foreignLand = true;
        user.swman.prestige.set(3); // epic 2's price, below epic 3's (4)
        user.epicArtifacts.remove(3);
        EpicArtifactStateResolver resolver = new EpicArtifactStateResolver();
        resolver.resolve();
        String without = resolver.toString();
        while (user.upgradeEpicArtifact(3)) { }
        resolver.resolve();
        assertEquals(without, resolver.toString());
    }
}
