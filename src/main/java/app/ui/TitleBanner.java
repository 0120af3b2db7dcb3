/*
 * Builds a framed table with a title label that sits over its top edge. The label is added as a
 * free actor rather than a cell, so the table's cell layout ignores it, and layout sizes and
 * places it by hand after the normal pass. A single 20-unit empty row is the only cell added.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.GameAssets;

public class TitleBanner extends Table {
	Label titleLabel;
	String title;

	public TitleBanner(String title) {
		this.title = title;
		buildUi();
	}

	private void buildUi() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Skin skin = assets.getSkin();
		setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg5")));
		Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getGeneratedFont(), Color.WHITE);
		labelStyle.background = skin.newDrawable("title_deco_bg2");
		labelStyle.background.setTopHeight(5);
		labelStyle.background.setBottomHeight(5);
		titleLabel = new Label(title, labelStyle);
		titleLabel.setFontScale(0.8f);
		titleLabel.setAlignment(Align.center);
		addActor(titleLabel);
		add().height(20);
		row();
	}

	@Override
	public void layout() {
		super.layout();
		//titleLabel setbounds
		float w = titleLabel.getPrefWidth();
		// If the table is more than 100 units wider than the text, the label widens to the table
		// width minus 80, capped at 300. For example, width 260 with text 150 gives 180. Otherwise
		// the label keeps its preferred width.
		if (getWidth() - w > 100) {
			titleLabel.setSize(Math.min(getWidth() - 80, 300), titleLabel.getPrefHeight());
		} else {
			titleLabel.setSize(w, titleLabel.getPrefHeight());
		}
		// Centred horizontally. Vertically its midpoint sits 3 units below the table's top edge,
		// so about half the label rises above the frame.
		titleLabel.setPosition((getWidth() - titleLabel.getWidth()) / 2, getHeight() - titleLabel.getHeight() / 2 - 3);
	}
}
