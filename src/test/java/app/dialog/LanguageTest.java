/*
 * Drives the language dialog from a stored language of 1: tapping the English entry leaves the
 * stored value at 1, while tapping Japanese shows a switch prompt naming that language and changes
 * nothing until the device's confirm tap, after which the stored language reads 3.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.battle.GameUtils;
import app.game2.GamePrefs;
import standin.Started;
import standin.Steps;

/** Job 63: a language picked in the language dialog and confirmed is saved (the game then exits). */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Test
    public void aConfirmedLanguageIsSaved() throws Exception {
        Started.game();
        // Fixes the starting value so the asserts below compare against a known 1.
        GamePrefs.setLanguage(1);
        Steps.router().showLanguage();
        Steps.frames(3);
        // the language already set asks nothing
        assertTrue(Steps.tap("text_lang_english"));
        assertEquals(1, GamePrefs.getLanguage());

        assertTrue(Steps.tap("text_lang_japanese"));
        // The expected prompt is built from the same string keys and formatter the dialog uses, so
        // no translated text is hard-coded.
        String ask = GameUtils.formatText("tip_switch_language", GameUtils.getText("text_lang_japanese"));
        assertTrue(Steps.showsText(ask));
        assertNotEquals(3, GamePrefs.getLanguage());
        // The confirm tap is held until the shown MessageDialog has no running actions, so it
        // lands on a settled dialog.
        Steps.waitFor(() -> !Steps.shown(MessageDialog.class).hasActions());
        assertTrue(Started.device().tap("confirm"));
        // A few frames let the confirm handler run before the stored language is read back.
        Steps.frames(3);
        assertEquals(3, GamePrefs.getLanguage());
    }
}
