/*
 * A Table that grows one row for each addOption call, each row a green button labeled with the
 * option's name text. A tap hands that option to DialogRouter.showOption. The panel keeps no list
 * of its options and never runs an action itself.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.hit.TextButtonWidget;

/**
 * A column of option buttons; tapping one opens its confirmation through the router.
 */
public class OptionPanel extends Table {
    DialogRouter game;

    /**
     * One choice: the text key of its name, the text key of what it does, and the action run
     * once the player confirms.
     */
    public static class Option {
        public String nameKey;
        public String descKey;
        public Runnable action;

        public Option(String nameKey, String descKey, Runnable action) {
            this.nameKey = nameKey;
            this.descKey = descKey;
            this.action = action;
        }
    }

    public OptionPanel(DialogRouter game) {
        this.game = game;
        // Every button cell gets these defaults, 300 by 60 with 10 pixels of spacing, so the
        // column stays uniform.
        defaults().space(10).size(300, 60);
    }

    /**
     * Builds a fresh button style on each call from the green background and the generated font.
     * The option is final so the click listener can capture it. Adding the same option twice makes
     * two buttons that open the same option.
     */
    public void addOption(final Option option) {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_green"));
        style.font = ga.getGeneratedFont();
        TextButtonWidget button = new TextButtonWidget(GameUtils.getText(option.nameKey), style);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.showOption(option);
            }
        });
        add(button);
        // Ending the row after each button stacks the options vertically, in the order they were
        // added.
        row();
    }
}
