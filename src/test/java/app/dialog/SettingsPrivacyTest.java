/*
 * Checks two settings flows on a started game. Starting must have agreed to the privacy terms and
 * closed their dialog, and each tap on the damage-label toggle must flip the saved hideDmgLabel.
 * The After hook closes leftover dialogs so they do not carry into the next test.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game2.GamePrefs;
import standin.Started;
import standin.Steps;

/** Jobs 3 and 62: the privacy terms agreed through their dialog; the settings dialog's toggles saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPrivacyTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    @Test
    public void agreeingToThePrivacyTermsSavesItAndClosesTheDialog() throws Exception {
        Started.game();   // the first run asked the terms over the title, and the start agreed
        assertTrue(GamePrefs.isPrivacyAgreed());
        // waitFor polls, because the agreement flag can already be set before the dialog has gone.
        assertTrue(Steps.waitFor(() -> Steps.shown(PrivacyDialog.class) == null));
    }

    @Test
    public void theSettingsTogglesAreSaved() throws Exception {
        Started.game();
        // The starting value is read, not assumed, so the two taps must bring it back to where it
        // began either way.
        boolean hidden = Steps.save().userData.hideDmgLabel;
        Steps.router().showSettings();
        Steps.frames(3);
        assertTrue(Steps.tap("tip_hide_damage_label"));
        assertEquals(!hidden, Steps.save().userData.hideDmgLabel);
        assertTrue(Steps.tap("tip_hide_damage_label"));
        assertEquals(hidden, Steps.save().userData.hideDmgLabel);
        // Toggling leaves the settings dialog open.
        assertFalse(Steps.shown(SettingsDialog.class) == null);
    }
}
