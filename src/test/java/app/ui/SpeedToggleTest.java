/*
 * Drives the speed button on the battle HUD's top bar by toggling it and calling its click
 * listener directly. With colour dragon level 0 and the trial unused, the first click offers a
 * 1.6x trial. The next click returns to 1x and unchecks the button. At level 2, a click sets that
 * dragon's speedUp, and the click after returns to 1x.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import app.core.ServiceLocator;
import app.game.GameApp;
import app.game2.GameController;
import app.game3.PlayerData2;
import standin.Started;

/** Job 18: the speed toggle of the battle HUD: one free 1.6x trial, then the colour dragon's SpeedUpTable level. */
@RunWith(RobolectricTestRunner.class)
public class SpeedToggleTest {
    private static void toggle(WaveProgressPanel panel) {
        // The button is toggled first so the listener sees the checked state a real click would
        // leave.
        panel.speedButton.toggle();
        InputEvent click = new InputEvent();
        // The listener actor is set so the handler can find the button from the event.
        click.setListenerActor(panel.speedButton);
        panel.speedClickListener.clicked(click, 0, 0);
    }

    @Test
    public void theFreeTrialRunsOnceThenTheDragonLevelSetsTheSpeed() throws Exception {
        GameApp app = Started.game();
        WaveProgressPanel panel = app.getGameScreen().getHud().getTopBar();
        GameController controller = ServiceLocator.get().getInstance(GameController.class);
        PlayerData2 user = app.getGameState().userData;
        user.colorDragonLevel.set(0);
        // Clearing the flag makes the trial offer appear on the next click.
        user.tryCD = false;

        toggle(panel);
        assertTrue(Started.shows("try accelerate once"));
        Started.device().tap("confirm");
        assertEquals(1.6f, controller.getTimeScale(), 0f);
        // tryCD marks the trial as used, so it is not offered again.
        assertTrue(user.tryCD);

        // the trial is used: the toggle takes the speed back and offers the colour dragon
        toggle(panel);
        assertEquals(1f, controller.getTimeScale(), 0f);
        assertFalse(panel.speedButton.isChecked());

        user.colorDragonLevel.set(2);
        toggle(panel);
        assertEquals(app.getGameState().colorDragons.get(2).speedUp, controller.getTimeScale(), 0f);
        assertTrue(controller.getTimeScale() > 1f);
        toggle(panel);
        assertEquals(1f, controller.getTimeScale(), 0f);
    }
}
