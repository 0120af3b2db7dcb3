/*
 * Builds one wrapped help text inside a vertical scroll pane in the constructor; nothing changes
 * it later, so the text is the one fetched when the dialog was made.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;

/**
 * How to play: one scrolling text.
 */
public class HelpDialog extends BaseDialog {
    DialogRouter game;

    public HelpDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        Label text = new Label(GameUtils.getText("tip_game_help"), ga.getLabelStyle());
        text.setWrap(true);
        text.setFontScale(0.8f);
        // The color is set on the label itself, leaving the shared label style untouched.
        text.setColor(Color.valueOf("474745"));
        text.setAlignment(Align.topLeft);

        ScrollPane scroll = new ScrollPane(text);
        // Horizontal scrolling is off, so the wrapped text takes the pane's width and only scrolls
        // vertically.
        scroll.setScrollingDisabled(true, false);

        setContent(scroll, 80, 40, 10, 40);
        resetButtons();
        setPrefSize(700, 500);
        setTitle(GameUtils.getText("text_help"));
    }
}
