/*
 * Lays a left-aligned yellow label over a progress bar. A Stack draws its children in order, so
 * the label is drawn on top. After construction, setText and setProgress are the only ways this
 * class changes what it shows.
 */
package app.ui;

import app.battle.GameUtils;
import app.game2.GameAssets;
import app.core.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Align;

public class SuperOrbGauge extends Stack {
    ProgressBar bar;
    Label label;

    public SuperOrbGauge() {
        final var assets = ServiceLocator.get().getInstance(GameAssets.class);
        var skin = assets.getSkin();

        bar = GameUtils.createProgressBar("super_orb_bg_out", "super_orb_bg_in");
        // The value 50 and the " +200%" text are only shown until setProgress and setText are
        // called.
        bar.setValue(50);
        // The track and the fill are both given a minimum height of 35, and the insets of 0 and 1
        // set where the fill begins and ends within the track.
        bar.getStyle().background.setMinHeight(35);
        bar.getStyle().knobBefore.setMinHeight(35);
        bar.getStyle().background.setLeftWidth(0);
        bar.getStyle().background.setRightWidth(1);

        add(bar);

        label = new Label(" +200%", assets.getLabelStyle());
        label.setFontScale(0.8f);
        label.setColor(Color.valueOf("ffcb21"));
        label.setAlignment(Align.left);
        // The later call wins, so the label draws at 0.7 scale.
        label.setFontScale(0.7f);

        add(label);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setProgress(float percent) {
        bar.setValue(percent);
    }
}
