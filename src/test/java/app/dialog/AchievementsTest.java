/*
 * Uses the home dialog opened through router().showHome to check two features. The roadBonus
 * frame's visibility follows the save's hasAssistant flag, and a tap on it opens DragonPickDialog
 * in mode -1. TriggerManager.sendTrigger opens GiftBoxDialog only for trigger 301, and only the
 * first time. @Before starts the game and @After closes all dialogs, so no dialog carries over
 * from one test to the next.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Steps.router;
import static standin.Steps.save;
import static standin.Steps.shown;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.ServiceLocator;
import app.game3.TriggerManager;
import standin.Steps;

/** Job 47, what the code holds of it: the home dialog's bonus frame (first named showAchievement) and trigger 301's special offer. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    @Before
    public void start() throws Exception {
        Steps.game();
    }

    @After
    public void stop() {
        Steps.closeDialogs();
    }

    /** Job 47: the bonus frame shows only with the assistant, and a tap opens the assistant's pick. */
    @Test
    public void bonusFrameOpensTheAssistantPick() throws Exception {
        save().userData.hasAssistant = false;
        // The later visibility check and the tap both use this same home object, even after
        // showHome is called a second time.
        GameScreen home = router().showHome(1);
        Steps.dialogsStill();
        assertFalse(home.roadBonus.isVisible());
        Steps.closeDialogs();

        save().userData.hasAssistant = true;
        router().showHome(1);
        Steps.dialogsStill();
        assertTrue(home.roadBonus.isVisible());
        Steps.tapActor(home.roadBonus);
        DragonPickDialog pick = shown(DragonPickDialog.class);
        assertNotNull(pick);
        assertEquals(-1, pick.mode);
    }

    /** Job 47: trigger 301 opens the special offer over the home dialog, once; other triggers open nothing. */
    @Test
    public void trigger301OpensTheSpecialOfferOnce() throws Exception {
        TriggerManager triggers = ServiceLocator.get().getInstance(TriggerManager.class);
        router().showHome(1);
        Steps.dialogsStill();
        // sendTrigger returns true for 302 even though no gift box follows, so its return value
        // alone does not mean an offer opened.
        assertTrue(triggers.sendTrigger(302));
        // Three frames give a dialog the chance to appear before the test asserts that none did.
        Steps.frames(3);
        assertNull(shown(GiftBoxDialog.class));

        assertTrue(triggers.sendTrigger(301));
        assertTrue(Steps.waitFor(() -> shown(GiftBoxDialog.class) != null));
        Steps.closeDialogs();
        router().showHome(1);
        Steps.dialogsStill();
        // Once the offer has shown, sending 301 again returns false and opens nothing, even with
        // the home dialog shown anew.
        assertFalse(triggers.sendTrigger(301));
        Steps.frames(3);
        assertNull(shown(GiftBoxDialog.class));
    }
}
