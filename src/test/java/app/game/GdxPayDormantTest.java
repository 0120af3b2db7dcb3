/*
 * Checks that the store purchase path stays inactive on this build. The platform has no purchase
 * manager. A store order left in the preferences is not sent again at start-up. Tapping restore
 * purchases sends nothing to the server and leaves the settings dialog open. The test drives the
 * started game through the Steps helpers, which count the server calls made under each name.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.count;
import static standin.Steps.post;
import static standin.Steps.router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Base64Coder;

import app.dialog.SettingsDialog;
import standin.Steps;

/** Job 51: the store purchase path (gdx-pay) stays off on this channel: no purchase manager, nothing sent to iapCheck. */
@RunWith(RobolectricTestRunner.class)
public class GdxPayDormantTest {
    @After
    public void stop() {
        // Runs after every test, even a failing one, so dialogs left open by one test do not reach
        // the next.
        Steps.closeDialogs();
    }

    @Test
    public void storePathStaysDormant() throws Exception {
        GameApp app = Steps.game();
        assertNull(app.getPlatform().getPurchaseManager());
        // a store order left in the drop-order preferences is not sent again at the start-up sync
        Gdx.app.getPreferences("dragon-droporder").putString("GPA.0001", Base64Coder.encodeString(
                "{\"identify\":\"diamonds_100\",\"sign\":\"s\",\"signData\":\"d\",\"payType\":3}")).flush();
        // The post of event 2002 is wrapped so it waits for the notify call to be answered. That
        // start-up sync therefore runs while the saved order is still in the preferences.
        answered("notify", () -> post(2002, null));
        // restore purchases asks the store, which this channel does not have: the game goes on
        router().showSettings();
        // Asserting on the tap fails the test if no restore button can be tapped.
        assertTrue(Steps.tap("text_restore_purchase"));
        // Ten frames give the restore path time to send any request before the counts are read.
        Steps.frames(10);
        assertNotNull(Steps.shown(SettingsDialog.class));
        // Zero here covers both cases: neither the stored order nor the restore tap reached the
        // server.
        assertEquals(0, count("iapCheck"));
        assertEquals(0, count("restoreTransaction"));
    }
}
