/*
 * Opens the pause menu through the router and checks three things, using the GameController and
 * SoundManager taken from the ServiceLocator. The game is paused while the menu is up. The private
 * musicToggle flips both the sound manager's state and the stored prefs. The resume button
 * unpauses the game and removes the menu.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.core.ServiceLocator;
import app.game2.GameController;
import app.game2.GamePrefs;
import app.game2.SoundManager;
import standin.Started;
import standin.Steps;

/** Job 19: the pause menu pauses the game, saves the music toggle, and resume hides it and runs the game on. */
@RunWith(RobolectricTestRunner.class)
public class PauseMenuTest {
    @Test
    public void pauseSavesTheMusicToggleAndResumeRunsTheGameOn() throws Exception {
        Started.game();
        GameController controller = ServiceLocator.get().getInstance(GameController.class);
        Steps.router().showPauseMenu();
        Steps.frames(3);
        PauseMenu menu = Steps.shown(PauseMenu.class);
        // The toggle is tapped only after the menu's opening actions end.
        Steps.waitFor(() -> !menu.hasActions());
        assertTrue(controller.isPaused());

        // the toggle shows the sound manager's state; a tap flips it there and in the prefs
        SoundManager sound = ServiceLocator.get().getInstance(SoundManager.class);
        boolean music = sound.isMusicEnabled();
        Steps.tapActor(ReflectionHelpers.getField(menu, "musicToggle"));
        assertEquals(!music, sound.isMusicEnabled());
        assertEquals(!music, GamePrefs.isMusicOn());
        // A second tap puts the original setting back, so later runs start with the same music
        // state.
        Steps.tapActor(ReflectionHelpers.getField(menu, "musicToggle"));
        assertEquals(music, GamePrefs.isMusicOn());

        assertTrue(Steps.tap("text_resume"));
        assertFalse(controller.isPaused());
        // The menu may take frames to leave after resume, so its removal is waited for rather than
        // checked at once.
        assertTrue(Steps.waitFor(() -> Steps.shown(PauseMenu.class) == null));
    }
}
