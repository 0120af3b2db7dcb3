/*
 * A press-to-scale upgrade button laid out as a two-row table, with a title label on top and a
 * coin icon beside a cost label below. Its six backgrounds are built once in the constructor and
 * swapped by the show methods or by setDisabled, which also recolours the title. setHighlighted
 * only stores a flag that setDisabled reads, so a change shows only on the next setDisabled call.
 * As a Hittable it reports its UiUtils bounds as its hit area and ignores key input.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.GameAssets;
import app.hit.Hittable;

public class LevelUpButton extends Table implements Hittable {
	Label titleLabel;
	Label costLabel;
	Image coinIcon;

	Drawable grayBackground;
	Drawable normalBackground;
	Drawable purpleBackground;
	Drawable greenBackground;
	Drawable redBackground;
	Drawable yellowBackground;

	public LevelUpButton() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Skin skin = assets.getSkin();

		normalBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
		grayBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
		redBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_red"));
		greenBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_green"));
		purpleBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
		yellowBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_yellow"));

		setBackground(normalBackground);

		add(titleLabel = new Label("level up", assets.getLabelStyle())).expand().center().padTop(8).width(160);
		titleLabel.setColor(ACCENT_COLOR);
		titleLabel.setAlignment(Align.center);
		row();

		Table costTable = new Table();
		costTable.add(coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit)).size(24).padRight(8);
		costTable.add(costLabel = new Label("100000", assets.getLabelStyle()));
		costLabel.setFontScale(0.9f);
		
		add(costTable).expand().center().padBottom(8);

		// Transform must be on for the press scale in touchDown to be drawn.
		setTransform(true);
		UiUtils.registerHittable(this);
		addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// When disabled the touch is still claimed, so this listener still gets touchUp,
				// but the button does not shrink and ClickListener's own press tracking is
				// skipped.
				if (disabled)
					return true;
				// The origin is reset to the centre on every press so the 0.9 shrink stays centred
				// on the current size.
				setOrigin(getWidth() / 2, getHeight() / 2);
				setScale(0.9f);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Restores full size on every release, including releases after a disabled press.
				setScale(1);
				super.touchUp(event, x, y, pointer, button);
			}
		});
	}
	
	

	@Override
	public boolean handleInput(InputEvent event, int keyCode) {
		// Key input is never consumed by this button.
		return false;
	}



	@Override
	public Rectangle getHitArea() {
		return UiUtils.getBounds(this);
	}
	
	public void showNormalBackground() {
		setBackground(normalBackground);
	}

	public void showGrayBackground() {
		setBackground(grayBackground);
	}

	public void showGreenBackground() {
		setBackground(greenBackground);
	}

	public void showPurpleBackground() {
		setBackground(purpleBackground);
	}

	public void showRedBackground() {
		setBackground(redBackground);
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void showYellowBackground() {
		setBackground(yellowBackground);
	}

	boolean highlighted;

	/**
	 * Only stores the flag; the red background appears on the next setDisabled(false).
	 */
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	boolean disabled;

	public void setCoinIcon(Drawable coinIcon) {
		this.coinIcon.setDrawable(coinIcon);
	}

	static final Color ACCENT_COLOR = Color.valueOf("fbd93c");
	public void setTitleColor(Color color) {
		titleLabel.setColor(color);
	}

	public void setTitleScale(float size) {
		titleLabel.setFontScale(size);
	}

	public void setTitle(String text) {
		titleLabel.setText(text);
	}

	public void setCost(String text) {
		costLabel.setText(text);
	}

	/**
	 * Disabled shows the gray background with a white title; enabled shows red if highlighted,
	 * else the normal background, with the accent title colour.
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;

		titleLabel.getColor().set(disabled ? Color.WHITE : ACCENT_COLOR);
		setBackground(disabled ? grayBackground : highlighted ? redBackground : normalBackground);
	}
}
