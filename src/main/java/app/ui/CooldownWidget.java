/*
 * Shows a skill icon with a cover image and a centred mm:ss countdown over it. setData picks the
 * icon and shows the cover and timer for skills whose castType is not 1. act then polls the
 * remaining time from the BattleHero's enemyStates map about five times a second, and hides both
 * once that time reaches zero. The widget registers itself as hittable when it is built and
 * reports a fixed 90 by 90 preferred size.
 */
package app.ui;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;

import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.data.SkillTable;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game3.BattleHero;
import app.hit.Hittable;

public class CooldownWidget extends WidgetGroup implements Hittable {
	private Image iconImage;
	private Image coverImage;
	private Label timerLabel;
	private SkillTable.Skill data;
	private float elapsed;

	public CooldownWidget() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Skin skin = assets.getSkin();
		iconImage = new Image();
		iconImage.setFillParent(true);
		coverImage = new Image(skin.getDrawable("orb_skill_cover"));
		coverImage.setFillParent(true);
		coverImage.setVisible(false);
		timerLabel = new Label("", assets.getSysLabelStyle());
		timerLabel.setSize(80, 30);
		timerLabel.setFontScale(0.8f);
		timerLabel.setAlignment(Align.center);
		iconImage.pack();
		addActor(iconImage);
		addActor(coverImage);
		addActor(timerLabel);
		UiUtils.registerHittable(this);
	}

	private void updateTimer() {
		// Before setData there is nothing to refresh, and cast type 1 skills never get a
		// countdown.
		if (data == null || data.castType == 1) {
			return;
		}
		BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
		ProtectedInt cd = battleHero.enemyStates.get(data.skillId);
		// If the skill has no entry in the map, the cover and label keep whatever visibility they
		// already had.
		if (cd == null) return;
		int restTime = cd.get();
		if (restTime > 0) {
			// Remaining time is in whole seconds: 125 gives 2 minutes and 5 seconds, shown as
			// 02:05. Above 99 minutes the minutes field simply grows wider.
			int minutes = restTime / 60;
			int seconds = restTime % 60;
			timerLabel.setText(String.format("%02d:%02d", minutes, seconds));
			coverImage.setVisible(true);
			timerLabel.setVisible(true);
		} else {
			timerLabel.setVisible(false);
			coverImage.setVisible(false);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		elapsed += delta;
		// Limits the map lookup and string formatting to once per 0.2 seconds of accumulated frame
		// time. Any time past 0.2 is dropped on reset, so updates can drift slightly later.
		if (elapsed > 0.2f) {
			elapsed = 0;
			updateTimer();
		}
	}

	@Override
	public boolean handleInput(InputEvent event, int keycode) {
		// Only key code 20 is handled, and only while the hero is alive. In that case it opens the
		// pause menu through the current screen's dialog router and consumes the event.
		if (keycode == 20) {
			if (ServiceLocator.get().getInstance(BattleHero.class).alive) {
				GameController gameController = ServiceLocator.get().getInstance(GameController.class);
				gameController.screen.getDialogRouter().showPauseMenu();
				return true;
			}
		}
		return false;
	}

	@Override
	public Rectangle getHitArea() {
		return UiUtils.getBounds(this);
	}

	/**
	 * Passing null stores null but leaves the previous icon and visibility as they were; later
	 * timer polls then return early.
	 */
	public void setData(SkillTable.Skill data) {
		this.data = data;
		if (data != null) {
			Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
			iconImage.setDrawable(skin.getDrawable(data.icon));
			if (this.data.castType == 1) {
				coverImage.setVisible(false);
				timerLabel.setVisible(false);
			} else {
				coverImage.setVisible(true);
				timerLabel.setVisible(true);
				updateTimer();
			}
		}
	}

	public SkillTable.Skill getData() {
		return data;
	}

	@Override
	public float getPrefHeight() {
		return 90;
	}

	@Override
	public float getPrefWidth() {
		return 90;
	}

	@Override
	public void layout() {
		float w = getWidth();
		float h = getHeight();
		// Only the timer label is placed here, centred in the widget; the icon and cover size
		// themselves through fill-parent.
		timerLabel.setPosition((w - timerLabel.getWidth()) / 2, (h - timerLabel.getHeight()) / 2);
	}
}
