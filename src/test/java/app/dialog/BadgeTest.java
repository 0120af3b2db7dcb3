package app.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.PetTable3;
import app.game3.PlayerData2;
import app.ui.effects.ShaderImage;
import standin.Steps;

/** Job 25: a dragon's badge shows its details, and a badge not yet won leads to its vestige challenge. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    @Test
    public void aBadgeNotWonLeadsToTheVestigeChallenge() throws Exception {
        Steps.game();
        // badges show once chapter 6 is cleared
        PlayerData2 user = Steps.save().userData;
        user.unlockMission(6, 1, 3);
        for (int stage = 1; stage <= 4; stage++) user.getResult(6).setStars(stage, 3);
        PetTable3.PetInfo dragon = Steps.save().pets.getPet(1);
        Steps.router().showDragonDetail(dragon);
        DragonDetailPanel panel = Steps.shown(DragonDetailPanel.class);
        Steps.tapActor(Steps.shown(ShaderImage.class, i -> i.getListeners().size > 0 && i.isDescendantOf(panel)));
        BadgeDetailDialog detail = Steps.shown(BadgeDetailDialog.class);
        assertNotNull(detail);
        assertTrue(Steps.tap("text_challenge_badge"));
        assertTrue(Steps.waitFor(() -> Steps.shown(VestigeDialog.class) != null));
    }
}
