/*
 * A battle header panel that shows wave progress, the boss avatar and a speed-up toggle. The table
 * lays out only the progress line and the wave label row; the twelve dots, both avatars, the speed
 * button and the buff bar are placed at absolute positions. refresh rebuilds the view from
 * BattleHero and SaveProfile, calling layoutDots to compute dotGap before updateProgress uses it
 * to slide the player avatar and fill dots. The speed toggle changes the controller time scale
 * according to the colour dragon level, and layout publishes the player avatar's centre to
 * GameData.
 */
package app.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.battle.WaveSpawner;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.data.BossTable;
import app.data.SpeedUpTable;
import app.endless.BattleHud;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import app.hit.PressScaleButton;

public class WaveProgressPanel extends Table {

	BattleHud screen;
	AvatarFrame playerAvatar;

	/**
	 * Clearing actions and starting from scale 1 lets a pulse restart cleanly mid-pulse; the 1.3
	 * bounce lasts 0.4 s around the centre origin set in buildUi.
	 */
	public void pulseAvatar() {
		playerAvatar.clearActions();
		playerAvatar.addAction(
				Actions.sequence(
						Actions.scaleTo(1, 1),
						Actions.scaleTo(1.3f, 1.3f, 0.2f, Interpolation.pow5Out),
						Actions.scaleTo(1, 1, 0.2f, Interpolation.pow5Out)));
		
		screen.getLeftPanel().refreshCurrencyIcons();
	}

	Label waveLabel;
	private class AvatarFrame extends Table {
		Image avatarImage;

		public AvatarFrame() {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			Skin skin = assets.getSkin();
			setBackground(skin.getDrawable("pb_avatar_bg"));
			add(avatarImage = new Image(skin.getDrawable("avatar_player"), Scaling.fit)).pad(2).expand().center();
		}

		public void setDrawable(Drawable drawable) {
			avatarImage.setDrawable(drawable);
		}
	}

	Label waveCountLabel;
	AvatarFrame bossAvatar;

	public WaveProgressPanel(BattleHud screen) {
		this.screen = screen;
		buildUi();
	}

	private void buildUi() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Skin skin = assets.getSkin();
		LabelStyle labelStyle = new LabelStyle(assets.getDialogFont(), Color.WHITE);
		
		HorizontalGroup waveGroup = new HorizontalGroup();
		waveGroup.space(10);
		waveGroup.addActor(waveLabel = new Label(GameUtils.getText("text_wave"), labelStyle));
		waveLabel.setFontScale(0.7f);
		
		waveGroup.addActor(waveCountLabel = new Label("1/10", labelStyle));
		waveCountLabel.setFontScale(0.7f);

		add(progressLine = new Image(skin.getDrawable("progress_line"))).padLeft(40).padTop(25).expandX().height(5).center().padRight(40).padBottom(20);
		row();
		add(waveGroup).padLeft(10).expandX().left();
		
		progressDots = new Array<Image>();
		for (int i = 0; i < 12; i++) {
			Image dot = new Image(skin.getDrawable("pb_dot1"));
			// These starting positions use a 70 px step; layoutDots repositions the visible dots
			// once the wave count is known.
			dot.setPosition(20 + 70* i  , 40);
			dot.pack();
			addActor(dot);
			progressDots.add(dot);
		}
		bossAvatar = new AvatarFrame();
		bossAvatar.setSize(30, 30);
		SpriteDrawable dragonDrawable = new SpriteDrawable(skin.getSprite("avatar_dragon_water"));
		dragonDrawable.getSprite().setFlip(true, false);
		bossAvatar.setDrawable(dragonDrawable);
		bossAvatar.setBackground(skin.getDrawable("boss_bg"));
		UiUtils.wrapDrawable(bossAvatar.getBackground());

		bossAvatar.setPosition(501, 35);
		addActor(bossAvatar);

		playerAvatar = new AvatarFrame();
		// Transform and a centred origin are needed for pulseAvatar's scaling to draw around the
		// middle.
		playerAvatar.setTransform(true);
		playerAvatar.setSize(30, 30);
		playerAvatar.setOrigin(playerAvatar.getWidth() / 2, playerAvatar.getHeight() / 2);		
		playerAvatar.setPosition(0, 35);
		addActor(playerAvatar);

		speedButton = new PressScaleButton(skin.getDrawable("speedup2x_normal")) {
			@Override
			public boolean handleInput(InputEvent event, int keyCode) {
				// Back, S and Escape open the pause menu; any other key is left unhandled.
				if (keyCode != Input.Keys.BACK && keyCode != Input.Keys.S && keyCode != Input.Keys.ESCAPE)
					return false;
				
				ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter().showPauseMenu();
				return true;
			}
		};

		speedButton.getStyle().checked = skin.getDrawable("speedup2x_ing");
		speedButton.pack();
		speedButton.setPosition(110, -15);
		speedButton.addListener(speedClickListener);
		addActor(speedButton);

		speedLabel = new Label("1.2", new LabelStyle(assets.getSmallDialogFont(), Color.WHITE));
		speedLabel.pack();
		// The label is a child of the button, so it is made untouchable to let presses reach the
		// button.
		speedLabel.setTouchable(Touchable.disabled);
		speedLabel.setPosition(44, 20);
		speedButton.addActor(speedLabel);
		

		rewardBar = new BombRateBuffBar();
		rewardBar.setSize(160, 28);
		// The buff bar sits 10 px right of the speed button; updateWaveView repeats this whenever
		// the button moves.
		rewardBar.setPosition(speedButton.getX() + speedButton.getWidth() + 10, 0);
		addActor(rewardBar);
	}

	public void updateProgress(float percent) {
	    BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		// Position grows with waves passed, wave - 1 + percent, at one dot step of 18 + dotGap,
		// capped at 500; for example dotGap 50, wave 3 and percent 0.5 give 14 + 68 * 2.5 = 184.
		playerAvatar.setX(Math.min(14 + (18 + dotGap) * Math.max(hero.wave - 1 + percent, 0), 500));
		invalidateHierarchy();
				
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Skin skin = assets.getSkin();
				
		// Truncating the same progress gives the last filled dot, so 2.5 fills dots 0 to 2; hidden
		// dots past the wave count are updated too.
		int slotIndex = (int)Math.max(hero.wave - 1 + percent, 0);
		int max = progressDots.size;
		for (int i = 0; i < max; i++) {
			progressDots.get(i).setDrawable(skin.getDrawable(i <= slotIndex ? "pb_dot2" : "pb_dot1")); 
		}
	}

	public void updateWaveView() {
		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		// mode 102 hides the wave counter and shows the difficulty instead
		if (hero.chapter.chapterId == 102) {
			waveLabel.setVisible(false);
			waveCountLabel.setVisible(false);
			screen.setUnlimitWave(ServiceLocator.get().getInstance(WaveSpawner.class).getDifficulty());
			// With the wave labels hidden the button moves from x 110 to x 20.
			speedButton.setPosition(20, -15);
		} else {
			waveLabel.setVisible(true);
			waveCountLabel.setVisible(true);
			waveCountLabel.setText(String.format("%d/%d", hero.wave, hero.getComboStep()));
			speedButton.setPosition(110, -15);
		}

		// Must follow the button's repositioning, since the bar is placed relative to it.
		rewardBar.setPosition(speedButton.getX() + speedButton.getWidth() + 10, 0);
	}

	Image progressLine;

	Array<Image> progressDots;

	ClickListener speedClickListener = new ClickListener() {
		@Override
		public void clicked (InputEvent event, float x, float y) {
			if (event.getListenerActor() == speedButton) {
				SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
				SpeedUpTable.SpeedUpLevel speedUpInfo = profile.colorDragons.get(profile.userData.colorDragonLevel.get());
				
				GameController controller = ServiceLocator.get().getInstance(GameController.class);
				// If the current colour dragon level has an entry, the toggle follows the button's
				// checked state into GameGlobals.isNewGame and, unless the hero is active, applies
				// that level's speedUp or 1.
				if (speedUpInfo != null) {
					BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
					GameGlobals.isNewGame = speedButton.isChecked();
					speedLabel.setColor(GameGlobals.isNewGame ? Color.valueOf("3bd1ff") : Color.WHITE);
					if (!hero.isActive()) {
						if (speedButton.isChecked())
							controller.setTimeScale(speedUpInfo.speedUp);
						else 
							controller.setTimeScale(1);
					}
				} else if (profile.userData.tryCD) {
					// With no entry but tryCD already set, the button is unchecked, a time scale
					// above 1.4 drops back to 1, and the VIP reward dialog opens.
					speedButton.setChecked(false);
					if (controller.getTimeScale() > 1.4f) {
						controller.setTimeScale(1);
						GameGlobals.isNewGame = false;
						speedLabel.setColor(Color.WHITE);
					}
					screen.getScreen().getContext().getDialogRouter().showVipReward();
				} else {
					speedButton.setChecked(false);
					// Otherwise a confirm dialog opens; confirming while the hero is inactive sets
					// tryCD, checks the button and runs at 1.6, so later clicks without an entry
					// take the tryCD branch.
					screen.getScreen().getContext().getDialogRouter().showConfirm(GameUtils.getText("tip_try_accelerate_once"), new Runnable() {
						@Override
						public void run() {
							
							if (!ServiceLocator.get().getInstance(BattleHero.class).isActive()) {
								profile.userData.tryCD = true;
								speedButton.setChecked(true);
								GameGlobals.isNewGame = true;
								speedLabel.setColor(Color.valueOf("3bd1ff"));
								controller.setTimeScale(1.6f);
							}
						}
					});
				}
			}
		}
	};

	BombRateBuffBar rewardBar;
	PressScaleButton speedButton;
	Label speedLabel;

	public void refresh() {
		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		int bossId = hero.rhythmScore;
		// A rhythmScore of 0 hides the boss avatar; otherwise it serves as the boss id, looked up
		// with the hero's skill level to find the avatar resource.
		if (bossId == 0) {
			bossAvatar.setVisible(false);
		} else {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			Skin skin = assets.getSkin();

			int skillIndex = hero.getSkillLevel();
			BossTable.BossInfo boss = profile.bosses.get(bossId, skillIndex);
			AvatarTable.AvatarInfo avatar = profile.resources.get(boss.resId);
			bossAvatar.setDrawable(skin.getDrawable(avatar.avatar));
			bossAvatar.setVisible(true);
		}
		
		int maxSlot = hero.getComboStep();
		layoutDots(maxSlot);
	    if (!hero.chapter.hasWaves()) {
			playerAvatar.setX(10);
		} else {
			updateProgress(0);
		}

		SpeedUpTable.SpeedUpLevel speedUpInfo = profile.colorDragons.get(profile.userData.colorDragonLevel.get());
        if (speedUpInfo != null) {
			GameController controller = ServiceLocator.get().getInstance(GameController.class);
			// Reapplies the stored toggle so the time scale, button state and label colour agree
			// after a refresh.
			controller.setTimeScale(GameGlobals.isNewGame ? speedUpInfo.speedUp : 1);
			speedButton.setChecked(GameGlobals.isNewGame);
			speedLabel.setText(String.valueOf(speedUpInfo.speedUp));
			speedLabel.setColor(GameGlobals.isNewGame ? Color.valueOf("3bd1ff") : Color.WHITE);
		} else {
			// With no current entry the label shows the level 1 speed-up value.
			speedLabel.setText(String.valueOf(profile.colorDragons.get(1).speedUp));
		}
        updateWaveView();
		rewardBar.refreshBuffIcons();
		invalidateHierarchy();
	}

	float dotGap;
	public void layoutDots(int maxSlot) {
		if (maxSlot <= 1) 
			return;
		
		// Spreads maxSlot dots of 18 px across the width less 40 px. For width 540 and 10 waves,
		// (540 - 40 - 180) / 9 is about 35.6, so dot 9 lands near x 502. One wave or fewer returns
		// before dividing by zero and keeps the previous gap.
		dotGap = (getWidth() - 40 - maxSlot * 18) / (maxSlot - 1);
		
		int max = progressDots.size;
		for (int i = 0; i < max; i++) {
			Image dot = progressDots.get(i);
			// Only twelve dots exist, so more than twelve waves still shows twelve.
			if (i >= maxSlot) 
				dot.setVisible(false);
			else {
				dot.setVisible(true);
				dot.setPosition(20 + (18 + dotGap) * i, 40);
			}
		}
	}

	@Override
	public void layout() {
		// After layout, the centre of the player avatar's UiUtils bounds is written to
		// GameData.leftMargin and topY.
		super.layout();
		Rectangle rect = UiUtils.getBounds(playerAvatar);
		GameData.leftMargin = rect.x + rect.width / 2;
		GameData.topY = rect.y + rect.height / 2;
	}
}
