/*
 * Builds a speech-style label in the shared generated font and a fixed colour. Its background is
 * padded more below the text (30) than above (10), with 15 on each side.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.core.ServiceLocator;
import app.game2.GameAssets;

public class TalkLabel extends Label {
	public TalkLabel(CharSequence label) {
		super(label, new Label.LabelStyle(ServiceLocator.get().getInstance(GameAssets.class).getGeneratedFont(), Color.valueOf("f98f05")));
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Label.LabelStyle labelStyle = getStyle();
		// newDrawable gives a fresh copy, so the padding changes below stay local to this label's
		// style.
		labelStyle.background = assets.getSkin().newDrawable("label_talk_bg");
		labelStyle.background.setBottomHeight(30);
		labelStyle.background.setTopHeight(10);
		labelStyle.background.setLeftWidth(15);
		labelStyle.background.setRightWidth(15);
	}
}
