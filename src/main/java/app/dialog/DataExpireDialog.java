/*
 * Blocks play with a message that the saved game data has expired. The dialog has no close button
 * and cannot be dismissed, and any result exits the app and logs the user out through the
 * platform.
 */
package app.dialog;

import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameData;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class DataExpireDialog extends BaseDialog {
    private DialogRouter host;
    private Label expireLabel;

    public DataExpireDialog(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildLayout();
    }

    private void buildLayout() {
        GameAssets GameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();

        // The message text is fixed, so the dialog needs no setup after construction.
        expireLabel = new Label(GameUtils.getText("tip_game_data_expire"), GameAssets.getLabelStyle());
        expireLabel.setColor(GameData.shadowColor);
        expireLabel.setAlignment(Align.center);
        expireLabel.setWrap(true);
        // A fixed 600 by 200 cell gives the wrapped, centred message a stable area.
        content.add(expireLabel).size(600, 200);
        setContent(content, 90, 40, 10, 40);
        // With no close button and dismissal off, result is the only way out of this dialog.
        setCloseVisible(false);
        setDismissable(false);
        setTitle(GameUtils.getText("text_system_info"));
        removeButtons(false, true);
    }

    @Override
    protected void result(Object obj) {
        super.result(obj);
        // Gdx.app.exit schedules shutdown rather than stopping at once, so the logout call after
        // it still runs.
        Gdx.app.exit();
        host.getApp().getPlatform().logout();
    }
}
