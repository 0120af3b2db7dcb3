/*
 * Shows a blocking wait screen with a spinning image while saved data still needs syncing. It
 * checks the save profile every half second and hides itself once sync is no longer needed. Once
 * more than ten seconds pass since the last retry or finish, the retry button is made visible. A
 * retry clears that timer, hides the button, resets the game state's poll and posts event 2003 on
 * the event bus. Both timers advance only in act, so polling runs only while the dialog is on a
 * stage being acted.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.hit.TextButtonWidget;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

public class SyncProgressDialog extends BaseDialog {
    private DialogRouter host;
    private Image spinner;
    private TextButtonWidget retryButton;
    /**
     * Seconds since the last sync check; it is reset after each check.
     */
    private float pollTimer;
    /**
     * Seconds since the last finish or retry; above 10 it makes the retry button visible.
     */
    private float idleTimer;

    public SyncProgressDialog(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildLayout();
    }

    /**
     * Returns true and closes the dialog when the profile no longer needs sync, also clearing
     * idleTimer and resetting the game state's poll so the next showing starts fresh.
     */
    private boolean finishIfSynced() {
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        if (!saveProfile.userData.needsSync()) {
            hide();
            idleTimer = 0;
            host.getApp().getGameState().resetPoll();
            return true;
        }
        return false;
    }

    private void buildLayout() {
        GameAssets GameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();
        content.defaults().space(10);

        Label tipLabel = new Label(GameUtils.getText("tip_game_data_sync_doing"), GameAssets.getLabelStyle());
        content.add(tipLabel);
        tipLabel.setColor(GameData.shadowColor);
        content.row();

        spinner = new Image(Assets.getDrawable("pic_loading"), Scaling.fit);
        content.add(spinner).size(90).center().pad(10);
        content.row();

        // The origin at 45,45 is the centre of the 90 by 90 cell, so the image spins in place.
        spinner.setOrigin(45,45);
        // Minus 360 degrees each second, repeated forever, gives one clockwise turn per second.
        spinner.addAction(Actions.forever(Actions.rotateBy(-360, 1f)));

        TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
        btnStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_purple"));
        btnStyle.font = GameAssets.getGeneratedFont();
        retryButton = new TextButtonWidget(GameUtils.getText("text_retry"), btnStyle);
        content.add(retryButton).size(200, 60).center().padTop(20);
        retryButton.addListener(retryListener);
        setContent(content, 100, 40, 20, 40);
        setPrefSize(700, 300);
        resetButtons();
        // Dismissal is off and the close button is hidden, so the dialog closes only through
        // finishIfSynced.
        setDismissable(false);
        setCloseVisible(false);
        setTitle(GameUtils.getText("text_system_info"));
    }

    ClickListener retryListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (event.getListenerActor() == retryButton) {
                onRetryClicked(true);
            }
        }
    };

    @Override
    public void act(float delta) {
        super.act(delta);
        // At about 60 frames per second, delta is near 0.0167, so pollTimer passes 0.5 after about
        // 31 frames. Any time over 0.5 is dropped when the timer resets.
        pollTimer += delta;
        idleTimer += delta;
        // Once idleTimer passes 10, the button is set visible every frame until onRetryClicked
        // hides it and zeroes the timer.
        if (idleTimer > 10) {
            retryButton.setVisible(true);
        }
        if (pollTimer > 0.5f) {
            pollTimer = 0;
            finishIfSynced();
        }
    }

    /**
     * Public, so it can be called from outside the button listener as well; it restarts the
     * ten-second wait before the button reappears.
     */
    public void onRetryClicked(boolean fromDlg) {
        idleTimer = 0;
        retryButton.setVisible(false);
        host.getApp().getGameState().resetPoll();
        ServiceLocator.get().getInstance(EventBus.class).post(2003, null);
    }
}
