/*
 * Modal notice that shows the text given to setText; it has no close button, and its button runs
 * result, which requests the app exit and then autosaves.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import app.battle.GameUtils;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameData;
import app.core.ServiceLocator;

public class SystemInfoDialog extends BaseDialog {

    private Label infoLabel;

    private DialogRouter owner;

    public SystemInfoDialog(DialogRouter owner) {
        super(owner.getSkin());
        this.owner = owner;
        buildUi();
    }

    private void buildUi() {
        GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
        Table t = new Table();
        infoLabel = new Label("", res.getLabelStyle());
        infoLabel.setColor(GameData.shadowColor);
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);
        t.add(infoLabel).size(600, 200);
        setContent(t, 90, 40, 10, 40);

        setCloseVisible(false);
        setDismissable(false);
        setTitle(GameUtils.getText("text_system_info"));
        removeButtons(false, true);
    }

    @Override
    protected void result(Object object) {
        super.result(object);
        // Gdx.app.exit schedules the exit instead of stopping at once, so autoSave still runs
        // within this call.
        Gdx.app.exit();
        owner.getApp().getGameState().autoSave();
    }

    public void setText(String title) {
        infoLabel.setText(title);
    }
}
