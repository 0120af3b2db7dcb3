/*
 * Builds a prestige dialog with a block of tips, a breakdown of prestige earned from the hero's
 * level, from partner pets and from chapters, their total, and a button that starts a prestige.
 * refresh() recomputes all three sources from the save data, scales each by the same bonus
 * multiplier, writes the labels, stores the total both in the total field and in
 * BattleHero.hitEffects, and enables the button only once energy reaches the maximum mana.
 * Clicking the button passes several guards, then asks for confirmation through DialogRouter; one
 * branch sends an ActionParams built with 11 to the server and reacts in its callback, the other
 * shows loading directly.
 */
package app.dialog;

import app.battle.GameUtils;
import app.battle.ServerClient;
import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.data.ChapterTable;
import app.data.PetTable;
import app.data.PetTable3;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.ArtifactStats;
import app.game3.BattleHero;
import app.game3.ChapterProgress;
import app.game3.PlayerStats;
import app.game3.StatBonuses;
import app.hit.TextButtonWidget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class PrestigePanel extends BaseDialog {
	
	DialogRouter screen;
	Label dragonPrestigeLabel;
	Label chapterPrestigeLabel;	
	Label prestigeValueLabel;
	Label totalBonusLabel;
	Label prestigeTipLabel;
	Button confirmButton;
	/**
	 * Last computed total prestige, written by refresh() and kept between calls.
	 */
	ProtectedInt total = new ProtectedInt(0);
	
	public PrestigePanel(DialogRouter screen) {
		super(screen.getSkin());
		this.screen = screen;
		buildLayout();
	}

	private void buildLayout() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Table root = new Table();
		PlayerStats stats = ServiceLocator.get().getInstance(PlayerStats.class);
		
		Table tipsTable = new Table();
		// A 4 by 4 pixmap filled with one colour becomes the tips background; the drawable
		// stretches it to the table's size.
		Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
		pixmap.setColor(Color.valueOf("755a40"));
		pixmap.fill();
		tipsTable.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(pixmap))));
		
		HorizontalGroup titleGroup = new HorizontalGroup();
		titleGroup.space(10);
		titleGroup.addActor(new Image(skin.getDrawable("pleft")));
		Label titleLabel = new Label(GameUtils.getText("text_my_tips"), assets.getLabelStyle());
		titleGroup.addActor(titleLabel);
		titleLabel.setFontScale(0.8f);
		titleGroup.addActor(new Image(skin.getDrawable("pright")));
		tipsTable.defaults().space(8);
		tipsTable.add(titleGroup).center().padBottom(5).padTop(10);
		tipsTable.row();
		// The first tip is formatted with the maximum mana at construction; refresh() formats it
		// again with the value current at that time.
		tipsTable.add(prestigeTipLabel = new Label(GameUtils.formatText("tip_prestige1", stats.getMaxMana()), assets.getLabelStyle())).left().padLeft(20).padRight(20);
		prestigeTipLabel.setFontScale(0.8f);
		tipsTable.row();
		Label tipLabel = new Label(GameUtils.getText("tip_prestige2"), assets.getLabelStyle());
		tipsTable.add(tipLabel).left().padLeft(20).padRight(20);
		tipLabel.setFontScale(0.8f);
		tipsTable.row();
		tipLabel = new Label(GameUtils.getText("tip_prestige3"), assets.getLabelStyle());
		tipsTable.add(tipLabel).left().padLeft(20).padRight(20);
		tipLabel.setFontScale(0.8f);
		tipsTable.row();
		tipLabel = new Label(GameUtils.getText("tip_prestige4"), assets.getLabelStyle());
		tipsTable.add(tipLabel).left().padLeft(20).padRight(20);
		tipLabel.setFontScale(0.8f);
		tipsTable.row();
		tipLabel = new Label(GameUtils.getText("tip_prestige5"), assets.getLabelStyle());
		tipsTable.add(tipLabel).left().padLeft(20).padRight(20).padBottom(10);
		tipLabel.setFontScale(0.8f);
		// The tips block and the prestige block below are both fixed at height 240 and stretch
		// across the dialog width.
		root.add(tipsTable).expandX().fillX().height(240);
		root.row();
		
		Table prestigeTable = new Table();
		prestigeTable.defaults().space(10);
		prestigeTable.setBackground(UiUtils.wrapDrawable(skin.newDrawable("jiesuanbg")));
		
		HorizontalGroup titleGroup1 = new HorizontalGroup();
		titleGroup1.space(20);
		titleGroup1.addActor(new Image(skin.getDrawable("pleft")));
		titleLabel = new Label(GameUtils.getText("text_prestige_bonus"), assets.getLabelStyle());
		titleGroup1.addActor(titleLabel);
		titleLabel.setFontScale(0.8f);
		titleGroup1.addActor(new Image(skin.getDrawable("pright")));
		
		prestigeTable.add(titleGroup1).center().colspan(3).padBottom(5).padTop(16);
		prestigeTable.row();
		Label caption = new Label(GameUtils.getText("text_hero_prestige"), assets.getLabelStyle());
		// Each row is caption, value and the longzu image in three columns; caption and value
		// share a colour so each source's pair matches.
		prestigeTable.add(caption).width(280).padLeft(80);
		caption.setAlignment(Align.right);
		caption.setColor(Color.valueOf("4acbef"));
		caption.setFontScale(0.8f);
		prestigeTable.add(prestigeValueLabel = new Label("10", assets.getLabelStyle())).width(280);
		prestigeValueLabel.setAlignment(Align.right);
		prestigeValueLabel.setColor(Color.valueOf("4acbef"));
		prestigeValueLabel.setFontScale(0.8f);
		Image imageLong = new Image(skin.getDrawable("longzu"));
		prestigeTable.add(imageLong).padLeft(4).padRight(20);
		prestigeTable.row();
		caption = new Label(GameUtils.getText("text_dragon_prestige"), assets.getLabelStyle());
		prestigeTable.add(caption).width(280).padLeft(80);
		caption.setAlignment(Align.right);
		caption.setColor(Color.valueOf("a3d455"));
		caption.setFontScale(0.8f);
		prestigeTable.add(dragonPrestigeLabel = new Label("10", assets.getLabelStyle())).width(280);
		dragonPrestigeLabel.setAlignment(Align.right);
		dragonPrestigeLabel.setColor(Color.valueOf("a3d455"));
		dragonPrestigeLabel.setFontScale(0.8f);
		imageLong = new Image(skin.getDrawable("longzu"));
		prestigeTable.add(imageLong).padLeft(4).padRight(20);
		prestigeTable.row();
		caption = new Label(GameUtils.getText("text_chapter_prestige"), assets.getLabelStyle());
		prestigeTable.add(caption).width(280).padLeft(80);
		caption.setAlignment(Align.right);
		caption.setColor(Color.valueOf("ffb400"));
		caption.setFontScale(0.8f);
		prestigeTable.add(chapterPrestigeLabel = new Label("10", assets.getLabelStyle())).width(280);
		chapterPrestigeLabel.setAlignment(Align.right);
		chapterPrestigeLabel.setColor(Color.valueOf("ffb400"));
		chapterPrestigeLabel.setFontScale(0.8f);
		imageLong = new Image(skin.getDrawable("longzu"));
		prestigeTable.add(imageLong).padLeft(4).padRight(20);
		prestigeTable.row();
		HorizontalGroup titleGroup2 = new HorizontalGroup();
		titleGroup2.space(12);
		titleLabel = new Label(GameUtils.getText("tip_current_prestige_bonus"), assets.getLabelStyle());
		titleGroup2.addActor(titleLabel);
		titleLabel.setFontScale(0.8f);
		titleGroup2.addActor(totalBonusLabel = new Label("100", assets.getLabelStyle()));
		totalBonusLabel.setFontScale(0.8f);
		imageLong = new Image(skin.getDrawable("longzu"));
		titleGroup2.addActor(imageLong);
		// The total line spans all three columns and is pushed to the bottom right by expand()
		// with right() and bottom().
		prestigeTable.add(titleGroup2).colspan(3).right().bottom().pad(0,0,6,15).expand();
		// Added with addActor, so the image is placed at the fixed (40, 30) outside the table's
		// cells; pack() sizes it to its drawable.
		Image imageDit = new Image(skin.getDrawable("dragon_tuibian"));
		imageDit.pack();
		imageDit.setPosition(40, 30);
		prestigeTable.addActor(imageDit);
		root.add(prestigeTable).expandX().fillX().height(240).padTop(10);
		root.row();
		
		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(
				UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple")),
				null, null, assets.getGeneratedFont());
		// The gray disabled background shows while refresh() keeps the button disabled for lack of
		// energy.
		buttonStyle.disabled = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
				
		confirmButton = new TextButtonWidget(GameUtils.getText("text_prestige_now"), buttonStyle);
		root.add(confirmButton).center().padTop(10).size(200, 61);
		confirmButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A ClickListener added to a libGDX Button still receives clicks while the button
				// is disabled, so the handler checks the flag itself.
				if (confirmButton.isDisabled()) {
					return;
				}
				// A failed currency check ends the click silently, before any sound or dialog.
				if (! GameUtils.checkCurrencyConsistent()) {
					return;
				}
				ServiceLocator.get().getInstance(SoundManager.class).playClick();
				SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
				// When the save reports an unmet trace, a different confirmation is shown and the
				// prestige goes through the server; the return below keeps the plain confirmation
				// from also opening.
				if (save.userData.hasUnmetTrace()) {
					screen.showConfirm(GameUtils.getText("tip_collect_egg"), new Runnable() {
						@Override
						public void run() {
							// The battle check runs inside the runnable, so it sees the hero's
							// state when the player confirms, not when the button was clicked;
							// while the hero is alive only a HUD message is shown.
							if (ServiceLocator.get().getInstance(BattleHero.class).alive) {
								screen.getApp().getHud().showText(GameUtils.getText("tip_cannot_prestige_in_battle"));
								return;							
							}
							ServerClient client = ServiceLocator.get().getInstance(ServerClient.class);
							// Both integer parameters carry the current energy value.
							ActionParams params = new ActionParams(11);
							params.paramInt1 = save.userData.getEnergy();
							params.paramInt2 = save.userData.getEnergy();
							// The loading screen and prestige sound start only in onSuccess, after
							// the server answers.
							client.connectServer(params, true, new ServerClient.ConnectCallback() {
								@Override
								public void onSuccess(ActivityRecord record) {
									screen.getApp().getHud().showLoading();
									ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_prestige.mp3");
								}
								@Override
								public void onFailure(ActivityRecord record) {
								}
							});							
						}
					});
					return;
				}
				screen.showConfirm(GameUtils.getText("tip_confirm_prestige"), new Runnable() {
					@Override
					public void run() {
						if (ServiceLocator.get().getInstance(BattleHero.class).alive) {
							screen.getApp().getHud().showText(GameUtils.getText("tip_cannot_prestige_in_battle"));
							return;							
						}
						// In this branch no server call is made; the loading screen and sound
						// start as soon as the player confirms.
						screen.getApp().getHud().showLoading();
						ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_prestige.mp3");
					}
				});
			}
		});
		
		setContent(root, 80, 30, 10, 30);
		setPrefSize(800, 500);
		resetButtons();
		setTitle(GameUtils.getText("text_prestige"));
	}

	/**
	 * Recomputes the three prestige sources from scratch on each call; a source that finds nothing
	 * stays 0.
	 */
	public void refresh() {
		SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
		PetTable.PetLevel petLevel = save.heroes.getLevel(save.userData.getEnergy());
		ArtifactStats artifacts = ServiceLocator.get().getInstance(ArtifactStats.class);
		PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);
		StatBonuses bonuses = ServiceLocator.get().getInstance(StatBonuses.class);
		BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);

		// 加成百分比
		float bonusPct = (save.userData.hasPrestigeBonus()) ? 0.2f : 0;
		
		// 伙伴所授声望
		ProtectedInt dragonPrestige = new ProtectedInt();
		// Sums the rebirth counts of the current records of pets that have a level; pets without
		// one contribute nothing.
		for (PetTable3.PetInfo pet : save.pets.getPets().values()) {
			if (! pet.hasLevel()) {
				continue;
			}
			dragonPrestige.add(pet.getCurrentRecord().rebirthCount);
		}
		// The multiplier is artifacts.prestigeBonus + 1 + bonusPct + dress.prestigeLongzhu, with
		// bonusPct 0.2 when the save has the prestige bonus; for example 10 rebirths with
		// prestigeBonus 0.3, bonusPct 0.2 and prestigeLongzhu 0 give round(10 * 1.5) = 15. Each
		// source is rounded separately, so the total can differ from rounding the summed raw
		// values.
		dragonPrestige.set(Math.round(dragonPrestige.get() * (artifacts.prestigeBonus + 1 + bonusPct + battleHero.dress.prestigeLongzhu)));
		
		// 关卡所授声望
		ProtectedInt chapterPrestige = new ProtectedInt();
		// Progress entries whose chapter id is not found in save.chapters are skipped, and only
		// chapter types 1, 2 and 6 add prestige.
		for (ChapterProgress progress : save.userData.results.values()) {
			ChapterTable.Chapter chapter = save.chapters.get(progress.chapterId);
			if (chapter == null) {
				continue;
			}
			if (chapter.type == 1 || chapter.type == 2 ||
					chapter.type == 6) {
				// Each star slot i adds dragonBalls[i] times the stars earned there, so
				// dragonBalls needs at least as many entries as progress.stars; for example
				// dragonBalls 5, 10 with stars 2, 1 give 5 * 2 + 10 * 1 = 20.
				for (int i = 0; i < progress.stars.size; i++) {
					chapterPrestige.add(chapter.dragonBalls[i] * progress.stars.get(i));
				}
				// The all-star amount is added only when the star sum is exactly 20.
				if (progress.sumStars() == 20) {
					chapterPrestige.add(chapter.allStarDb);
				}
			}
		}
		chapterPrestige.set(Math.round(chapterPrestige.get() * (artifacts.prestigeBonus + 1 + bonusPct + battleHero.dress.prestigeLongzhu)));
		
		// 等级所授声望
		ProtectedInt heroPrestige = new ProtectedInt(Math.round(petLevel.dragonBall * (artifacts.prestigeBonus + 1 + bonusPct + battleHero.dress.prestigeLongzhu)));
		
		// The total is the sum of the three already rounded sources.
		total.set(heroPrestige.get() + dragonPrestige.get() + chapterPrestige.get());
		prestigeValueLabel.setText(String.valueOf(heroPrestige));
		dragonPrestigeLabel.setText(String.valueOf(dragonPrestige));
		chapterPrestigeLabel.setText(String.valueOf(chapterPrestige));
		totalBonusLabel.setText(String.valueOf(total.get()));
		// The button stays disabled while energy is below the maximum mana; equal values enable
		// it.
		confirmButton.setDisabled(save.userData.getEnergy() < playerStats.getMaxMana());
		prestigeTipLabel.setText(GameUtils.formatText("tip_prestige1", playerStats.getMaxMana()));
		// The total is also written to BattleHero.hitEffects, so each refresh() changes that field
		// as well as the labels.
		ServiceLocator.get().getInstance(BattleHero.class).hitEffects.set(total.get());
	}

}
