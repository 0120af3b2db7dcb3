/*
 * The whole content is one wrapping, centered text label. setOption puts the option's name key, as
 * text, in the title and its description key, as text, in the label. The option's action runs only
 * when the dialog closes with the ok result.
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
 * Confirms one option of an OptionPanel: shows what it does and runs it on OK.
 */
public class OptionDialog extends BaseDialog {
    DialogRouter game;
    Label textLabel;
    OptionPanel.Option option;

    public OptionDialog(DialogRouter game) {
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
    }

    public void setOption(OptionPanel.Option option) {
        this.option = option;
        setTitle(GameUtils.getText(option.nameKey));
        textLabel.setText(GameUtils.getText(option.descKey));
    }

    @Override
    protected void result(Object object) {
        // Any other result, a null option or a null action does nothing. Closing without
        // confirming, or before setOption was called, therefore never runs an action, and every ok
        // runs it again.
        if ("ok".equals(object) && option != null && option.action != null) {
            option.action.run();
        }
    }
}
