/*
 * Builds a framed panel with a centered title label that sits across its top edge. A 20-high
 * spacer row is added first, so rows added by callers start below the title, and layout() sizes
 * and positions the title again after each table layout.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.GameAssets;

public class TitledPanel extends Table {
    String title;
    Label titleLabel;

    public TitledPanel(final String title) {
        this.title = title;

        buildUi();
    }

    private void buildUi() {
        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);

        Skin skin = gameAssets.getSkin();
        Drawable background = UiUtils.wrapDrawable(skin.newDrawable("frame_bg4"));
        setBackground(background);

        Label.LabelStyle style = new Label.LabelStyle(gameAssets.getGeneratedFont(), Color.WHITE);
        Drawable title_deco_bg1 = skin.newDrawable("title_deco_bg1");
        // Vertical padding on the title background makes the label taller than its text.
        title_deco_bg1.setTopHeight(5f);
        title_deco_bg1.setBottomHeight(5f);
        style.background = title_deco_bg1;
        titleLabel = new Label(title, style);
        titleLabel.setFontScale(0.8f);
        titleLabel.setAlignment(Align.center);
        addActor(titleLabel);

        // Reserves space under the overlapping title; callers add their content after this row.
        add().height(20);
        row();
    }

    @Override
    public void layout() {
        super.layout();

        float textWidth = titleLabel.getPrefWidth();
        // With more than 100 of spare width, the title is stretched to the panel width minus 80,
        // capped at 300; otherwise it keeps its preferred width. For example, a width of 500 and
        // text 150 wide gives min(420, 300) = 300.
        if (getWidth() - textWidth > 100) {
            titleLabel.setSize(Math.min(getWidth() - 80, 300), titleLabel.getPrefHeight());
        } else {
            titleLabel.setSize(textWidth, titleLabel.getPrefHeight());
        }
        // Centers the label horizontally and sets its vertical center 3 below the top edge, so
        // half of it sticks out above the frame.
        titleLabel.setPosition((getWidth() - titleLabel.getWidth()) / 2f, (getHeight() - titleLabel.getHeight() / 2f - 3));
    }
}
