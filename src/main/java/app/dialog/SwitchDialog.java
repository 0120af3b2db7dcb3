/*
 * A confirmation with one wrapping, centered message. setup picks the message for the target mode
 * and remembers that mode. An ok result applies the mode to the popup screen's menu.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;

/**
 * Asks before switching the home menu between the gem mode and the normal mode.
 */
public class SwitchDialog extends BaseDialog {
    DialogRouter game;
    Label textLabel;
    boolean gemMode;

    public SwitchDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        textLabel = new Label("", ga.getLabelStyle());
        textLabel.setWrap(true);
        textLabel.setFontScale(0.8f);
        textLabel.setColor(Color.valueOf("474745"));
        textLabel.setAlignment(Align.center);
        setContent(textLabel, 80, 40, 10, 40);
        setPrefSize(520, 320);
        setTitle(GameUtils.getText("text_my_tips"));
    }

    /**
     * Must run before the dialog is shown, since gemMode starts false and result applies whatever
     * value was stored last.
     */
    public void setup(boolean gemMode) {
        this.gemMode = gemMode;
        textLabel.setText(GameUtils.getText(gemMode ? "tip_switch_to_gem_mode" : "tip_switch_to_normal_mode"));
    }

    @Override
    protected void result(Object object) {
        if ("ok".equals(object)) {
            // The stored flag is passed straight to setMenuVisible. Any result other than ok
            // leaves the menu as it was.
            game.getApp().getPopupScreen().setMenuVisible(gemMode);
        }
    }
}
