/*
 * Shows the result of a finished battle stage and lets the player restart, go to the next stage or
 * return home. refresh() must run before each show(): it fills the labels from the BattleHero
 * service and rebuilds the pet actors from a pool. It then either calls refreshStars() at once or
 * first syncs server time behind a loading panel, whose callback re-enables the buttons and runs
 * refreshStars(). Going to the next stage passes through onNextClicked() and advanceStage(),
 * guarded by a two-second click timer and the closing flag. act() runs an optional auto-advance
 * countdown that any touch on the stage cancels through a capture listener, added in show() and
 * removed in hide().
 */
package app.dialog;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Calendar;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.data.PetTable3;
import app.game2.CalendarListener;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.game3.PlayerData2;
import app.game3.PlayerStats;
import app.hit.TextButtonWidget;
import app.ui4.Grid;
import app.ui.ShaderActor;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.ScaleTextButton;

public class StageClearDialog2 extends BaseDialog {
	/**
	 * Holds five StarWidget children; refreshStars() casts every child to StarWidget, so nothing
	 * else may be added here.
	 */
	private Grid starRow;
	/**
	 * Gets one pooled ShaderActor cell per non-empty pet slot, each tagged with its pet id as user
	 * object; mvpDeco is added as a loose child, not as a cell.
	 */
	private Table heroTable;
	private ComboWidget comboWidget;

	private Table resultTable;
	private LoadingPanel loadingPanel;

	private Image mvpDeco;

	private Label stageLabel;
	private Label timeLabel;
	private Label coinLabel;
	private Label diamondLabel;
	private Label ticketLabel;
	private Label bonusLabel;
	private Image coinIcon;
	private Image diamondIcon;

	private ScaleTextButton restartButton;
	public ScaleTextButton nextButton;
	public ScaleTextButton homeButton;

	/**
	 * True while a time sync started by refresh() or checkTimeThenFinish() is pending; it stops a
	 * loading-panel click from starting a second sync.
	 */
	private boolean busy;
	/**
	 * While true, act() decrements countdown and advances to the next stage when it runs out.
	 */
	private boolean waitingNext;
	/**
	 * Set by advanceStage() so that later triggers do nothing; only refresh() clears it again.
	 */
	private boolean closing;
	/**
	 * Decided at the end of refresh() and read by drawBackground() on every frame.
	 */
	private boolean showQr;

	/**
	 * Cache keyed by avatar id that survives refresh() calls, so each avatar's looping idle state
	 * is created once and reused.
	 */
	IntMap<AnimationState> animStates = new IntMap<AnimationState>();
	/**
	 * Skeleton per avatar id, cached like animStates; its root scale is fixed when it is first
	 * created.
	 */
	IntMap<Skeleton> skeletons = new IntMap<Skeleton>();

	/**
	 * Builds the whole widget tree once. The QR panel is created only if the HUD flag is set at
	 * construction time, and it is positioned in dialog coordinates because drawBackground() draws
	 * it by hand rather than as a child.
	 */
	public StageClearDialog2(DialogRouter e) {
		super(e.getSkin());

		this.owner = e;

		buildLayout();
		if (GameGlobals.hud.showQRCodeBattle && qrPanel == null) {
			qrPanel = new QrCodePanel();
			qrPanel.pack();
			qrPanel.setPosition(695, -35);
		}
	}

	/**
	 * Setting closing and lastClickTime first means a second trigger (button, countdown or a late
	 * sync callback) is ignored here or by the 2000 ms check in onNextClicked(). Below level 4 the
	 * level is raised and message 19 is queued, the same message the restart button queues; for
	 * example, level 3 becomes 4 in the same chapter. At level 4 or above, two bus events are
	 * posted and the mission of chapter chapterId + 1 starts at 1.
	 */
	private void advanceStage() {
		if (closing)
			return;
		closing = true;
		lastClickTime = TimeUtils.millis();
		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		ServiceLocator.get().getInstance(SoundManager.class).playClick();
		if (hero.level < 4) {
			hero.level++;
			MessageEvent msg = MessageEvent.create(19);
			ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(msg);
		} else {
			ServiceLocator.get().getInstance(EventBus.class).post(1076, hero.chapter.chapterId);
			ServiceLocator.get().getInstance(EventBus.class).post(1077, null);
			GameUtils.startMission(
					ServiceLocator.get().getInstance(SaveProfile.class).chapters.get(hero.chapter.chapterId + 1), 1);
		}
		hide();
	}

	/**
	 * Lays out three rows: the result area (200 high, with the loading panel stacked on it), the
	 * pet panel (240 high) and the button row (60 high). It assigns the label, icon and button
	 * fields that refresh() writes into later.
	 */
	private void buildLayout() {
		GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);

		Skin skin = gameAssets.getSkin();

		Table content = new Table();
		resultTable = new Table();

		resultTable.defaults().space(5);
		resultTable.setBackground(UiUtils.wrapDrawable(skin.newDrawable("jiesuanbg")));

		HorizontalGroup stageTitle = new HorizontalGroup();
		stageTitle.space(10);

		stageTitle.addActor(new Image(skin.getDrawable("pleft")));
		stageTitle.addActor(stageLabel = new Label("", gameAssets.getLabelStyle()));
		stageTitle.addActor(new Image(skin.getDrawable("pright")));
		resultTable.add(stageTitle).expandX().center().padTop(10);
		resultTable.row();

		starRow = new Grid(1, 5);
		starRow.setSpacing(20, 0);
		// Five stars are created no matter how many are earned; refreshStars() decides how many
		// are animated.
		for (int i = 0; i < 5; i++) {
			starRow.addActor(new StarWidget());
		}
		resultTable.add(starRow).expand().center();
		resultTable.row();

		HorizontalGroup timeColumn = new HorizontalGroup();
		timeColumn.space(50);
		timeColumn.addActor(new Label(GameUtils.getText("text_time"), gameAssets.getLabelStyle()));
		timeColumn.addActor(timeLabel = new Label("", gameAssets.getLabelStyle()));
		resultTable.add(timeColumn).expandX().center();
		resultTable.row();

		Table incomeTable = new Table();
		// The frames found under this region name drive the 0.1-second-per-frame animation in the
		// income row.
		Array<AtlasRegion> gemSpinRes = gameAssets.loadAtlas("pack/ui.atlas").findRegions("gem_spirit1");
		Label incomeLabel = new Label(GameUtils.getText("text_income"), gameAssets.getLabelStyle());
		incomeTable.add(incomeLabel).padLeft(20);
		incomeLabel.setFontScale(0.8f);

		incomeTable.add().expandX();
		Scaling fit = Scaling.fit;
		incomeTable.add(coinIcon = new Image(skin.getDrawable("coin"), fit)).padRight(20).size(24).center();
		// The sample text here is replaced by refresh() before the dialog is shown.
		incomeTable.add(coinLabel = new Label("100", gameAssets.getLabelStyle())).width(120);
		coinLabel.setFontScale(0.8f);
		incomeTable.add(new Image(skin.getDrawable("longzu"), fit)).padRight(20).size(24).center();
		incomeTable.add(ticketLabel = new Label("", gameAssets.getLabelStyle())).width(70);
		ticketLabel.setFontScale(0.8f);
		incomeTable.add(diamondIcon = new Image(skin.getDrawable("diamond"), fit)).padLeft(10).padRight(20).size(24)
				.center();
		incomeTable.add(diamondLabel = new Label("10", gameAssets.getLabelStyle())).width(70).padRight(20);
		diamondLabel.setFontScale(0.8f);

		Animation<TextureRegion> anim = new Animation<>(0.1f, gemSpinRes);
		incomeTable.add(new Image(new AnimatedDrawable(anim), fit)).padRight(20).size(30).center();
		incomeTable.add(bonusLabel = new Label("", gameAssets.getLabelStyle())).width(80);
		bonusLabel.setFontScale(0.8f);

		resultTable.add(incomeTable).expandX().fillX().height(42);

		// Added as a loose actor, not a cell, so it sits at a fixed spot over the result table;
		// pack() gives it the 220x80 preferred size first.
		resultTable.addActor(comboWidget = new ComboWidget());

		comboWidget.pack();
		comboWidget.setPosition(500, 95);

		// Both panels share one stack cell, and the code keeps only one of them visible at a time.
		// The loading panel uses buttonListener, so tapping it retries the time check.
		content.stack(resultTable, loadingPanel = new LoadingPanel()).expandX().fillX().height(200);
		content.row();
		loadingPanel.setVisible(false);
		loadingPanel.addListener(buttonListener);

		// heroes
		Table heroesTable = new Table();
		heroesTable.setBackground(UiUtils.wrapDrawable(skin.newDrawable("jiesuanbg")));

		HorizontalGroup rewardsTitle = new HorizontalGroup();
		rewardsTitle.space(10);
		rewardsTitle.addActor(new Image(skin.getDrawable("pleft")));
		rewardsTitle.addActor(new Label(GameUtils.getText("text_dragons_infight"), gameAssets.getLabelStyle()));
		rewardsTitle.addActor(new Image(skin.getDrawable("pright")));

		heroesTable.add(rewardsTitle).expandX().center().padTop(10);
		heroesTable.row();

		heroTable = new Table();
		heroTable.defaults().expandX().bottom().expandY().fillY();
		heroesTable.add(heroTable).expand().fill().pad(28, 30, 0, 30);
		heroesTable.row();

		Label tipLabel = new Label(GameUtils.getText("tip_win_5_star"), gameAssets.getLabelStyle());
		heroesTable.add(tipLabel).expandX().left().padLeft(20).padBottom(6);
		tipLabel.setFontScale(0.8f);
		heroesTable.row();

		content.add(heroesTable).expandX().fillX().height(240).padTop(10);

		// buttons
		content.row();
		Table buttonRow = new Table();
		buttonRow.defaults().space(10).expandY().fillY();

		TextButtonStyle btnStyle = new TextButtonStyle(UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple")), null, null,
				gameAssets.getGeneratedFont());
		TextButtonStyle nextStyle = new TextButtonStyle(UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up")), null, null,
				gameAssets.getGeneratedFont());
		TextButtonStyle homeStyle = new TextButtonStyle(UiUtils.wrapDrawable(skin.newDrawable("btn_bg_green")), null, null,
				gameAssets.getGeneratedFont());
		// Disabled drawables make setDisabled() visibly gray out a button.
		btnStyle.disabled = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
		nextStyle.disabled = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
		homeStyle.disabled = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
		restartButton = new TextButtonWidget(GameUtils.getText("text_restart"), btnStyle);
		nextButton = new TextButtonWidget(GameUtils.getText("text_next_stage"), nextStyle);
		homeButton = new TextButtonWidget(GameUtils.getText("text_return_home"), homeStyle);

		buttonRow.add(restartButton).width(160);
		buttonRow.add(nextButton).expandX().fillX().padLeft(20).padRight(20);
		buttonRow.add(homeButton).width(160);

		// One shared listener serves every button and tells them apart by listener actor.
		restartButton.addListener(buttonListener);
		nextButton.addListener(buttonListener);
		homeButton.addListener(buttonListener);

		content.add(buttonRow).expandX().fillX().height(60).padTop(20).padBottom(10);

		setCloseVisible(false);
		setDismissable(false);
		resetButtons();
		setPrefSize(800, 620);
		setContent(content, 80, 40, 0, 40);
		setTitle(GameUtils.getText("title_stage_clear"));
	}

	// 显示MVP英雄头顶的奖杯标志
	private void showMvp(final int slot) {
		// Slot 0 means no MVP: the trophy is stopped and hidden. Otherwise the trophy is made
		// transparent, and after 3 s the runnable looks up the pet id from
		// getSkillSlotValue(slot). It finds the hero actor tagged with that id, centers the trophy
		// over that actor's top edge and makes it opaque, and then a pulse from scale 3 back to 1
		// over 0.5 s plays. If no actor matches, the trophy stays transparent while the pulse
		// still runs.
		if (slot == 0) {
			if (mvpDeco != null) {
				mvpDeco.clearActions();
				mvpDeco.setVisible(false);
			}
			return;
		}
		if (mvpDeco == null) {
			mvpDeco = new Image(skin.getDrawable("deco_mvp"), Scaling.fit);
			mvpDeco.pack();
			mvpDeco.setOrigin(Align.center);
		}
		// refresh() calls heroTable.clear(), which removes the trophy too, so it has to be
		// re-added on each call.
		if (!mvpDeco.hasParent()) {
			heroTable.addActor(mvpDeco);
		}
		// Alpha 0 keeps the trophy invisible during the 3-second wait even though it is set
		// visible.
		mvpDeco.getColor().a = 0f;
		mvpDeco.clearActions();
		mvpDeco.setVisible(true);
		mvpDeco.addAction(sequence(delay(3.0f, run(new Runnable() {
			@Override
			public void run() {
				int mvp = ServiceLocator.get().getInstance(BattleHero.class).getSkillSlotValue(slot);
				Array<Actor> children = heroTable.getChildren();
				for (int i = 0; i < children.size; i++) {
					Actor actor = children.get(i);
					// User objects are the Integer pet ids set in refresh(); they are unboxed for
					// the comparison.
					if (actor.getUserObject() != null && (Integer) actor.getUserObject() == mvp) {
						mvpDeco.setVisible(true);
						mvpDeco.getColor().a = 1.0f;
						mvpDeco.setPosition(actor.getX() + (actor.getWidth() - mvpDeco.getWidth()) / 2, actor.getY()
								+ actor.getHeight()); // 在Hero头顶
						break;
					}
				}
			}
		})), scaleTo(3, 3), scaleTo(1, 1, 0.5f, Interpolation.swingOut)));
	}

	/**
	 * Decides whether the next button is enabled, then replays stars, combo and MVP. Next stays
	 * disabled unless both guard and charged are true. At level 4 or above it is enabled only when
	 * the save has a stage-1 score for the next chapter and a chapter entry for it. For chapter 23
	 * at level 4 the button is disabled and mission 24 is unlocked instead.
	 */
	private void refreshStars() {
		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		resetNextButton();
		loadingPanel.setVisible(false);
		resultTable.setVisible(true);

		if (!hero.guard || !hero.charged) {
			comboWidget.setVisible(false);
			nextButton.setDisabled(true);
		} else {
			comboWidget.setVisible(true);
			if (hero.level >= 4) {
				SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
				if (hero.chapter.chapterId == 23 && hero.level == 4) {
					nextButton.setDisabled(true);
					save.userData.unlockMission(24, 1, 0);
				} else {
					if (!save.userData.hasStageScore(hero.chapter.chapterId + 1, 1)) {
						nextButton.setDisabled(true);
					} else if (save.chapters.get(hero.chapter.chapterId + 1) == null) {
						nextButton.setDisabled(true);
					} else {
						nextButton.setDisabled(false);
					}
				}
			} else {
				nextButton.setDisabled(false);
			}
			if (hero.chapter.type == 6) {
				ServiceLocator.get().getInstance(PlayerStats.class).recompute();
			}
		}
		// Star i (from 0) appears after 1 + 0.25*i s, and showDelay grows by 0.25 for each earned
		// star so the combo rank appears after the last one. With 3 stars the delays are 1.0, 1.25
		// and 1.5 s, and showDelay becomes 1.4 + 0.75 = 2.15 s.
		Array<Actor> children = starRow.getChildren();
		float showDelay = 1.4f;
		for (int i = 0; i < children.size; i++) {
			StarWidget w = (StarWidget) children.get(i);
			// Every star is hidden first so that stars from an earlier refresh don't linger when
			// fewer are earned now.
			w.hideStar();
			if (i < hero.achievementCount) {
				w.playStarAnimation(1 + 0.25f * i);
				showDelay += 0.25f;
			}
		}

		// The combo and the auto-advance countdown appear only for a charged result, and the
		// countdown also needs mode flag 32.
		if (hero.charged) {
			comboWidget.showCombo(showDelay, hero.hitStreak);

			ServiceLocator.get().getInstance(EventBus.class).post(1052, hero.hitStreak);

			if (ModeFlags.hasFlag(32)) {
				startNextCountdown();
			}
		}
		showMvp(hero.hpCount);
	}

	/**
	 * Arms the 10-second auto-advance only if the next button is currently enabled, so callers
	 * must settle the button state first.
	 */
	private void startNextCountdown() {
		if (!nextButton.isDisabled()) {
			waitingNext = true;
			countdown = 10;
		}
	}

	/**
	 * Re-enables home and restart after a sync disabled them, then applies the next-button rules
	 * of refreshStars() without the chapter-23 case. When the next chapter is available at level 4
	 * or above, it also arms the countdown.
	 */
	private void updateNextButton() {
		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		homeButton.setDisabled(false);
		restartButton.setDisabled(false);
		if (!hero.guard || !hero.charged) {
			nextButton.setDisabled(true);
			return;
		} else {
			if (hero.level >= 4) {
				SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
				if (!save.userData.hasStageScore(hero.chapter.chapterId + 1, 1)) {
					nextButton.setDisabled(true);
					return;
				} else if (save.chapters.get(hero.chapter.chapterId + 1) == null) {
					nextButton.setDisabled(true);
					return;
				} else {
					nextButton.setDisabled(false);
					startNextCountdown();
					return;
				}
			}
		}
		// Reached when guard and charged are both true and the level is below 4.
		nextButton.setDisabled(false);
	}

	/**
	 * Resets closing so the dialog can advance again. Battle time is cut to whole seconds and
	 * minutes are capped at 99: 3725.6 s shows "62:05", and 6050 s gives 100 minutes, capped, so
	 * it shows "99:50".
	 */
	public void refresh() {
		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		closing = false;
		int time = (int) hero.battleTime;
		int min = Math.min(99, time / 60);
		int sec = time % 60;

		boolean isFastMode = hero.isFastMode();
		int stage = hero.chapter.chapterId;
		// In fast mode the displayed stage number is the chapter id minus 23, so chapter 25 shows
		// as 2.
		if (isFastMode) {
			stage -= 23;
		}

		diamondIcon.setDrawable(skin.getDrawable(isFastMode ? "diamond_pink" : "diamond"));
		coinIcon.setDrawable(skin.getDrawable(isFastMode ? "scoin" : "coin"));

		comboWidget.rankImage.setVisible(false);
		timeLabel.setText(String.format("%02d:%02d", min, sec));
		coinLabel.setText(GameUtils.formatCompactNumber(isFastMode ? hero.earnedFastCoins : hero.earnedCoins));
		diamondLabel.setText(
				GameUtils.formatCompactNumber(isFastMode ? hero.earnedPinkDiamonds : hero.earnedDiamonds));
		ticketLabel.setText(GameUtils.formatCompactNumber(hero.earnedDragonSouls));
		bonusLabel.setText(GameUtils.formatCompactNumber(hero.earnedSpiritGems));
		// Mission text is read at index level - 1, so the level is expected to be at least 1.
		stageLabel.setText(String.format("%d-%d. ", stage, hero.level)
				+ GameUtils.getText(hero.chapter.missions[hero.level - 1]));

		setTitle(GameUtils.getText(hero.charged ? "title_stage_clear" : "text_mission_fail"));

		// init hero cells
		final Array<Cell> cells = heroTable.getCells();
		for (int i = 0, z = cells.size; i < z; i++) {
			ShaderActor ac = (ShaderActor) cells.get(i).getActor();
			heroPool.free(ac);
		}
		heroTable.clear();

		// A slot value of 0 is skipped, so between zero and three pet actors are shown.
		int slots[] = { hero.skillA, hero.skillB, hero.skillC };
		SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
		SkeletonRegistry reg = ServiceLocator.get().getInstance(SkeletonRegistry.class);
		for (int i = 0; i < 3; i++) {
			int petId = slots[i];
			if (petId == 0) {
				continue;
			}
			PetTable3.PetInfo cfg = save.pets.getPet(petId);
			PetTable3.PetRecord pet = cfg.getCurrentRecord();
			ShaderActor heroActor = heroPool.obtain();
			AvatarTable.AvatarInfo avatar = save.resources.get(pet.rewardDrop);
			AnimationState state = animStates.get(avatar.id);
			if (state == null) {
				state = new AnimationState(reg.getAnimationState(avatar.skeleton));
				state.setAnimation(0, "idle", true);
				animStates.put(avatar.id, state);
			}
			Skeleton drawable = skeletons.get(avatar.id);
			if (drawable == null) {
				// body size
				float bodyHeight = avatar.height;
				// Avatars taller than 130 are scaled down to 130: height 260 gives a factor of
				// 0.5. The actor offset below uses the same cap, so 260 gives 85 and 100 gives 70.
				float factor = bodyHeight > 130f ? 130f / bodyHeight : 1f;

				drawable = new Skeleton(state.getData().getSkeletonData());
				drawable.getRootBone().setScale(factor);
				skeletons.put(avatar.id, drawable);
				// For config id 12 setSlotVisibility(false) is applied once, when the cached
				// skeleton is created.
				if (cfg.id == 12) {
					GameUtils.setSlotVisibility(drawable, false);
				}
			}
			// Applied on every refresh because the skeleton is cached while the pet level can
			// change.
			GameUtils.setExclusiveToggle(drawable, pet.level > 120);
			heroActor.setStateMachine(state);
			heroActor.setModel(drawable);
			heroActor.setOffset(0, Math.min(130, avatar.height) / 2f + 20);
			// The pet id tag is what showMvp() matches against.
			heroActor.setUserObject(petId);
			heroActor.setUseShader(GameUtils.findFirstGuardOf(cfg) == null);
			heroTable.add(heroActor);
		}

		// verify network time before showing the result
		if (GameUtils.needsNetworkTime() && hero.missedSyncCount > 1) {
			homeButton.setDisabled(true);
			nextButton.setDisabled(true);
			restartButton.setDisabled(true);

			resultTable.setVisible(false);
			loadingPanel.setVisible(true);
			resetNextButton();

			busy = true;
			GameUtils.syncServerTime(new CalendarListener() {

				@Override
				public void onCalendarChanged(Calendar newValue) {
					busy = false;
					if (newValue != null) {
						loadingPanel.setVisible(false);
						if (!hero.isSyncLagging(newValue.getTimeInMillis())) {
							updateNextButton();
							refreshStars();
							hero.battleStartTime = newValue.getTimeInMillis();
						} else {
							save.userData.mTimeout++;
							owner.showIllegalSyncTime();
						}
					} else {
						save.userData.mTimeout++;
					}
					ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
				}
			}, false);

		} else {
			refreshStars();
		}

		// Debug builds always show the QR panel. Otherwise it shows when prestigeCount is
		// positive, or when the star check, the HUD flag and language index 2 all hold.
		boolean showQr = false;
		if (GameConfig.debugMode) { // debug版本
			showQr = true;
		} else {
			PlayerData2 set = save.userData;
			if (set.prestigeCount > 0) {
				showQr = true;
			} else {
				showQr = set.hasStar(1, 3) && GameGlobals.hud.showQRCodeBattle && GameUtils.getLanguageIndex() == 2;
			}
		}
		this.showQr = showQr;
	}

	/**
	 * The retry path for a loading-panel tap. It handles the callback the same way as refresh()
	 * and relies on refresh() having already disabled the buttons.
	 */
	protected void checkTimeThenFinish() {
		final BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		busy = true;
		GameUtils.syncServerTime(new CalendarListener() {

			@Override
			public void onCalendarChanged(Calendar newValue) {
				busy = false;
				if (newValue != null) {
					loadingPanel.setVisible(false);

					if (!hero.isSyncLagging(newValue.getTimeInMillis())) {
						updateNextButton();
						refreshStars();
						hero.battleStartTime = newValue.getTimeInMillis();
					} else {
						SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
						save.userData.mTimeout++;
						owner.showIllegalSyncTime();
					}
				} else {
					SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
					save.userData.mTimeout++;
				}

				ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			}
		}, false);
	}

	/**
	 * Stops the countdown and restores the label. It runs on every touch through captureListener,
	 * so any touch cancels auto-advance.
	 */
	public void resetNextButton() {
		waitingNext = false;
		nextButton.setText(GameUtils.getText("text_next_stage"));
	}

	/**
	 * Seconds left before auto-advance; it is only meaningful while waitingNext is true.
	 */
	private float countdown;

	/**
	 * The label shows the countdown truncated, so 9.7 shows 9. At zero or below, the countdown
	 * stops before onNextClicked() is called, so if the click guard rejects that call there is no
	 * second attempt.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		if (waitingNext) {
			countdown -= delta;
			if (countdown > 0) {
				nextButton.setText(GameUtils.formatText("tip_next_stage", (int) countdown));
			} else {
				resetNextButton();
				onNextClicked();
			}
		}
	}

	private DialogRouter owner;
	private QrCodePanel qrPanel;

	/**
	 * A fixed image with three caption lines, built once; it is never added to the tree and is
	 * drawn from drawBackground().
	 */
	private class QrCodePanel extends Table {
		public QrCodePanel() {
			GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);

			defaults().space(4).right();
			TextureAtlas atlas = gameAssets.loadAtlas("pack/stuff.atlas");
			Image mask = new Image(atlas.findRegion("qrcode"));
			add(mask).size(200).padBottom(6);
			Label label = new Label("手机扫一扫", gameAssets.getLabelStyle());
			row();
			add(label);
			label.setFontScale(0.7f);
			label = new Label("下载安卓&iOS版", gameAssets.getLabelStyle());
			row();
			add(label);
			label.setFontScale(0.7f);
			label = new Label("安全码登录可转移当前存档到手机版", gameAssets.getLabelStyle());
			row();
			add(label);
			label.setFontScale(0.7f);
		}
	}

	/**
	 * Drawing the QR panel here rather than as a child keeps it out of layout and hit testing; it
	 * uses the batch alpha.
	 */
	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
		super.drawBackground(batch, parentAlpha, x, y);
		if (qrPanel != null && showQr) {
			qrPanel.draw(batch, batch.getColor().a);
		}
	}

	/**
	 * A spinner turning -360 degrees per second over a background, with a hint line; taps on it
	 * reach buttonListener and retry the time check.
	 */
	private class LoadingPanel extends Table {
		Image bgImage;
		Image spinnerImage;
		Stack spinnerStack;
		Label hintLabel;

		public LoadingPanel() {
			GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
			bgImage = new Image(StageClearDialog2.this.skin.getDrawable("pic_loading_bg"), Scaling.fit);
			spinnerImage = new Image(StageClearDialog2.this.skin.getDrawable("pic_loading"), Scaling.fit);
			spinnerImage.pack();
			spinnerImage.setOrigin(Align.center);

			spinnerImage.addAction(forever(Actions.rotateBy(-360, 1)));

			spinnerStack = new Stack();
			spinnerStack.add(bgImage);
			spinnerStack.add(spinnerImage);

			hintLabel = new Label(GameUtils.getText("tip_cannot_get_internet_time"), gameAssets.getLabelStyle());
			hintLabel.setFontScale(0.8f);

			add(spinnerStack).size(90).padTop(30);
			row();
			add(hintLabel).expandY().bottom().padBottom(6);

			setBackground(UiUtils.wrapDrawable(StageClearDialog2.this.skin.newDrawable("jiesuanbg")));
			UiUtils.registerHittable(this);
		}
	}

	/**
	 * Any request within 2000 ms of the last advanceStage() is ignored. When network time is
	 * required and more than one sync was missed, a fresh sync must succeed before advancing; a
	 * null result only shows a tip.
	 */
	protected void onNextClicked() {
		if (TimeUtils.millis() - lastClickTime < 2000) {
			return;
		}
		if (GameUtils.needsNetworkTime() && ServiceLocator.get().getInstance(BattleHero.class).missedSyncCount > 1) {
			GameUtils.syncServerTime(new CalendarListener() {

				@Override
				public void onCalendarChanged(Calendar newValue) {
					if (newValue == null) {
						GameUtils.showTip(GameUtils.getText("tip_cannot_get_internet_time"));
					} else {
						advanceStage();
					}
				}
			}, false);
		} else {
			advanceStage();
		}
	}

	/**
	 * Starts at 0, so the first request always passes the 2000 ms check.
	 */
	private long lastClickTime;

	/**
	 * Plays a click, then dispatches on the listener actor; each button branch checks isDisabled
	 * itself before acting.
	 */
	ClickListener buttonListener = new ClickListener() {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor ac = event.getListenerActor();
			ServiceLocator.get().getInstance(SoundManager.class).playClick();

			if (ac == restartButton) {
				if (restartButton.isDisabled()) {
					return;
				}

				// Restart queues message 19, the same message advanceStage() queues below level 4,
				// and closes the dialog.
				MessageEvent msg = MessageEvent.create(19);
				ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(msg);
				hide();
			} else if (ac == homeButton) {
				if (homeButton.isDisabled()) {
					return;
				}
				final BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
				SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
				GameGlobals.isNewGame = false;
				// The name prompt opens only past chapter 1 or after a hit, with featureJ off, for
				// a charged result and an empty hero name. The bus events, hide, second click
				// sound and message 20 follow in every case.
				if ((hero.chapter.chapterId > 1 || hero.hitCount > 0) && !GameConfig.featureJ) {
					if (hero.charged && save.userData.isHeroNameEmpty()) {
						owner.showNameInput();
					}
				}
				ServiceLocator.get().getInstance(EventBus.class).post(1076, hero.chapter.chapterId);
				ServiceLocator.get().getInstance(EventBus.class).post(1077, null);
				hide();
				ServiceLocator.get().getInstance(SoundManager.class).playClick();
				MessageEvent msg = MessageEvent.create(20);
				ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(msg);
				ServiceLocator.get().getInstance(EventBus.class).post(1024, null);
			} else if (ac == nextButton) {
				if (nextButton.isDisabled()) {
					return;
				}
				onNextClicked();
			} else if (ac == loadingPanel) {
				if (busy) {
					return;
				}
				checkTimeThenFinish();
			}
		}
	};
	/**
	 * Returning false leaves the touch free to reach its real target; the only effect is
	 * cancelling auto-advance.
	 */
	InputListener captureListener = new InputListener() {

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			resetNextButton();
			return false;
		}
	};

	/**
	 * The capture listener is removed first, while getStage() can still return the stage.
	 */
	@Override
	public void hide() {
		if (getStage() != null) {
			getStage().removeCaptureListener(captureListener);
		}
		super.hide();
	}

	/**
	 * Pairs with hide(), so each show() and hide() adds and removes the listener once.
	 */
	@Override
	public Dialog show(Stage stage) {
		stage.addCaptureListener(captureListener);
		return super.show(stage);
	}

	/**
	 * An empty star with a full star stacked on top; the full star is hidden until played.
	 */
	private static class StarWidget extends Stack {
		Image emptyStar;
		Image fullStar;

		public StarWidget() {
			GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
			Skin skin = gameAssets.getSkin();
			addActor(emptyStar = new Image(skin.getDrawable("star_empty")));
			addActor(fullStar = new Image(skin.getDrawable("star_full")));
		}

		/**
		 * Scales the full star to 0 at once, waits, plays a sound, then swings it to full size
		 * over 0.4 s around the center origin set in sizeChanged().
		 */
		public void playStarAnimation(float delay) {
			fullStar.clearActions();
			fullStar.setVisible(true);
			SequenceAction seq = sequence(Actions.scaleTo(0, 0), delay(delay), run(new Runnable() {
				@Override
				public void run() {
					ServiceLocator.get().getInstance(SoundManager.class).playSound("a.mp3");
				}
			}), Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut));
			fullStar.addAction(seq);
		}

		public void hideStar() {
			fullStar.setVisible(false);
		}

		@Override
		protected void sizeChanged() {
			super.sizeChanged();
			// Guards the case where the size changes before fullStar is assigned.
			if (fullStar != null) {
				fullStar.setOrigin(getWidth() / 2, getHeight() / 2);
			}
		}
	}

	/**
	 * A combo counter that counts up over one second, plus an optional rank badge placed by fixed
	 * coordinates in layout().
	 */
	private static class ComboWidget extends WidgetGroup {

		private Image comboImage;
		private Label comboLabel;
		private Image rankImage;
		private boolean counting;
		private int comboCount;
		private float duration = 1;
		private float elapsed;

		public ComboWidget() {
			GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);

			Skin skin = gameAssets.getSkin();
			comboImage = new Image(skin.getDrawable(GameUtils.getText("img_swipe_combo")));
			comboLabel = new Label("155", new Label.LabelStyle(gameAssets.getBigNumberFont(), Color.WHITE));
			comboLabel.setFontScale(0.8f);
			comboLabel.setSize(120, 64);
			comboLabel.setAlignment(Align.bottomRight);

			rankImage = new Image(skin.getDrawable("lv4_cn"));
			rankImage.setSize(87, 36);
			rankImage.setOrigin(Align.center);
			addActor(comboImage);
			addActor(comboLabel);
			addActor(rankImage);
		}

		@Override
		public float getPrefHeight() {
			return 80;
		}

		@Override
		public float getPrefWidth() {
			return 220;
		}

		/**
		 * The count-up starts at once, while the rank badge waits the given delay. If
		 * getComboRankIcon() returns null the badge stays hidden.
		 */
		public void showCombo(float delay, int combo) {
			elapsed = 0;
			counting = true;
			comboCount = combo;
			comboLabel.setText("");
			rankImage.clearActions();
			rankImage.setVisible(false);

			String rankIcon = GameUtils.getComboRankIcon(combo);
			if (rankIcon != null) {
				rankImage.setDrawable(ServiceLocator.get().getInstance(GameAssets.class).getSkin().getDrawable(rankIcon));
				rankImage.addAction(sequence(delay(delay), Actions.show(), run(new Runnable() {
					@Override
					public void run() {
						ServiceLocator.get().getInstance(SoundManager.class).playSound("crrect_answer2.mp3");
					}
				}), scaleTo(3, 3), scaleTo(1, 1, 0.5f, Interpolation.swingOut)));
			}
		}

		/**
		 * The count follows pow2Out over duration: combo 100 at progress 0.5 shows (int)(100 *
		 * 0.75) = 75, and at progress 1 or more the exact count is set and counting stops.
		 */
		@Override
		public void act(float delta) {
			super.act(delta);
			if (counting) {
				elapsed += delta;
				float progress = elapsed / duration;
				if (progress < 1) {
					int val = (int) (comboCount * Interpolation.pow2Out.apply(progress));
					comboLabel.setText(String.valueOf(val));
				} else {
					comboLabel.setText(String.valueOf(comboCount));
					counting = false;
				}
			}
		}

		@Override
		public void layout() {
			super.layout();
			comboImage.setPosition(56, 0);
			comboLabel.setPosition(0, 4);
			rankImage.setPosition(130, 31);
		}
	}

	/**
	 * ShaderActors reused across refresh() calls; refresh() frees every cell actor back here
	 * before clearing the table.
	 */
	Pool<ShaderActor> heroPool = new Pool<ShaderActor>() {
		@Override
		protected ShaderActor newObject() {
			return new ShaderActor(ServiceLocator.get().getInstance(GameAssets.class).batchQueue, null, null);
		}
	};
}
