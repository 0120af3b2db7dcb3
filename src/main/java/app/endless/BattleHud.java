/*
 * Builds and runs the in-battle heads-up display: top, left, right and bottom panels, stage and
 * timer labels, a combo counter, four skill slots, a pause button, an optional popup and a
 * full-screen colour flash. The constructor lays everything out once from the group's current
 * size. act then keeps the display in step with shared services looked up through ServiceLocator
 * (GameController, BattleHero, SaveProfile, CameraEffect): the timer updates every frame and the
 * rest about twice a second. updateHud is the entry point that rewrites the stage texts and
 * refreshes the child panels and slots for the current chapter and level.
 */
package app.endless;

import app.battle.GameUtils;
import app.battle.WaveSpawner;
import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import app.battle2.SpawnEvent;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.SkillTable;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.host.MainScreen2;
import app.hit.KeyHandler;
import app.hit.PressScaleButton;
import app.ui.BossPanel;
import app.ui.CooldownWidget;
import app.ui.SummonPanel;
import app.ui.TalentBar;
import app.ui.WaveProgressPanel;
import app.ui.effects.ScaleButton;
import app.ui2.UiGroup;
import app.core.CameraEffect;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;

public class BattleHud extends UiGroup implements KeyHandler {
    MainScreen2 screen;

    WaveProgressPanel topBar;
    BossPanel rightPanel;
    app.ui.BattleHud leftPanel;
    TalentBar bottomBar;

    /**
     * Area of the popup as last shown; showPopup fills it and the capture listener compares touch
     * points against it to decide whether to close the popup.
     */
    Rectangle bounds = new Rectangle();

    Label stageLabel;
    Label stageNameLabel;
    Label bonusLabel;
    Label timeLeftLabel;
    Label powerSavingLabel;
    Label timerLabel;
    Container<Label> comboContainer;
    Image coverImage;

    Image swipeHintImage;

    HorizontalGroup slotGroup;
    SummonPanel popup;

    Button pauseButton;
    Button speedButton;

    /**
     * Seconds gathered since the last throttled refresh in act; reset to zero once it passes 0.5.
     */
    float elapsed;

    public BattleHud(MainScreen2 screen) {
        this.screen = screen;
        buildUi();
    }

    /**
     * Shows one slot per entry of hero.enemyStates and hides the rest, filling each shown slot
     * with the save's orb skill for the hero's skill id at the same index. For example, with two
     * entries slots 0 and 1 are shown and slots 2 and 3 get null data, so slotListener ignores
     * clicks on them.
     */
    private void refreshSlots() {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        Array<Actor> slots = slotGroup.getChildren();
        for (int i = 0; i < slots.size; i++) {
            CooldownWidget slot = (CooldownWidget) slots.get(i);
            if (i < hero.enemyStates.size) {
                slot.setData(save.orbSkills.get(hero.skillIds.get(i)));
                slot.setVisible(true);
            } else {
                slot.setData(null);
                slot.setVisible(false);
            }
        }
    }

    /**
     * Positions are computed once here from the group's size, so they do not follow later size
     * changes. The order of addActor calls sets the drawing order, with later actors drawn on top.
     */
    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();

        Image topBg = new Image(UiUtils.wrapDrawable(skin.newDrawable("bgbg")));
        topBg.setSize(550, 175);
        topBg.setPosition(0, getHeight() - topBg.getHeight());
        Touchable disabled = Touchable.disabled;
        topBg.setTouchable(disabled);
        addActor(topBg);

        topBar = new WaveProgressPanel(this);
        topBar.setSize(550, 80);
        topBar.setPosition(getWidth() - topBar.getWidth(), getHeight() - topBar.getHeight() - 0);
        addActor(topBar);

        leftPanel = new app.ui.BattleHud(this);
        leftPanel.setSize(540, 180);
        leftPanel.setPosition(0, getHeight() - leftPanel.getHeight());
        addActor(leftPanel);

        rightPanel = new BossPanel(this);
        rightPanel.setSize(620, 100);
        rightPanel.setPosition(getWidth() - rightPanel.getWidth(), getHeight() - rightPanel.getHeight() - 40);
        addActor(rightPanel);

        // In debug mode the button also reacts to the Back, S and Escape keys by opening the pause
        // menu through GameController's screen; the other button type has no key handling of its
        // own.
        pauseButton = GameConfig.debugMode ?
                new PressScaleButton(skin.getDrawable("btn_pause"), null, skin.getDrawable("btn_resume")) {
                    @Override
                    public boolean handleInput(InputEvent event, int keyCode) {
                        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.S || keyCode == Input.Keys.ESCAPE) {
                            ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter().showPauseMenu();
                            return true;
                        }
                        return false;
                    }
                } :
                new ScaleButton(skin.getDrawable("btn_pause"), null, skin.getDrawable("btn_resume"));
        pauseButton.pack();
        // Centred horizontally, 105 units below the top edge.
        pauseButton.setPosition((getWidth() - pauseButton.getWidth()) / 2, getHeight() - pauseButton.getHeight() - 105);
        pauseButton.addListener(pauseListener);
        addActor(pauseButton);

        Label comboValueLabel = new Label("150", new Label.LabelStyle(assets.getBigNumberFont(), Color.WHITE));
        comboValueLabel.setAlignment(Align.right);
        comboContainer = new Container<>(comboValueLabel);
        comboContainer.fill();
        comboContainer.setSize(120, 64);
        comboContainer.setOrigin(Align.center);
        // Scene2d applies a group's scale only when transform is on; together with the centred
        // origin this lets showCombo's scale actions grow the number around its middle.
        comboContainer.setTransform(true);
        comboContainer.setPosition(getWidth() - comboContainer.getWidth() - 150,
                rightPanel.getY() - comboContainer.getHeight() - 40);
        comboContainer.setVisible(false);
        comboContainer.setTouchable(disabled);

        swipeHintImage = new Image(skin.getDrawable(GameUtils.getText("img_swipe_combo")));
        swipeHintImage.pack();
        swipeHintImage.setTouchable(disabled);
        swipeHintImage.setPosition(getWidth() - swipeHintImage.getWidth() - 60, comboContainer.getY() + 2);
        swipeHintImage.setVisible(false);
        // Added before comboContainer so the combo number is drawn over the swipe hint.
        addActor(swipeHintImage);

        addActor(comboContainer);

        stageLabel = new Label("1 - 1", new Label.LabelStyle(assets.getDialogFont(), Color.WHITE));
        stageLabel.setColor(Color.valueOf("e6ca77"));
        stageLabel.setSize(100, 40);
        stageLabel.setTouchable(disabled);
        stageLabel.setAlignment(Align.center);
        stageLabel.setPosition((getWidth() - stageLabel.getWidth()) / 2, getHeight() - stageLabel.getHeight() - 10);
        addActor(stageLabel);

        stageNameLabel = new Label("", new Label.LabelStyle(assets.getDialogFont(), Color.WHITE));
        stageNameLabel.setColor(Color.valueOf("e6ca77"));
        stageNameLabel.setSize(100, 40);
        stageNameLabel.setTouchable(disabled);
        stageNameLabel.setAlignment(Align.center);
        stageNameLabel.setPosition((getWidth() - stageNameLabel.getWidth()) / 2, getHeight() - stageNameLabel.getHeight() - 45);
        addActor(stageNameLabel);

        timerLabel = new Label("10:00", new Label.LabelStyle(assets.getDialogFont(), Color.WHITE));
        timerLabel.setTouchable(disabled);
        timerLabel.pack();
        timerLabel.setAlignment(Align.center);
        timerLabel.setPosition((getWidth() - timerLabel.getWidth()) / 2, getHeight() - timerLabel.getHeight() - 85);
        addActor(timerLabel);

        bonusLabel = new Label("", new Label.LabelStyle(assets.getDialogFont(), Color.WHITE));
        bonusLabel.setTouchable(disabled);
        bonusLabel.setSize(100, 30);
        bonusLabel.setFontScale(0.7f);
        bonusLabel.setAlignment(Align.center);
        bonusLabel.setPosition((getWidth() - bonusLabel.getWidth()) / 2, getHeight() - bonusLabel.getHeight() - 200);
        bonusLabel.setVisible(false);
        bonusLabel.setColor(Color.GREEN);
        addActor(bonusLabel);

        timeLeftLabel = new Label("", new Label.LabelStyle(assets.getDialogFont(), Color.WHITE));
        timeLeftLabel.setTouchable(disabled);
        timeLeftLabel.setSize(100, 30);
        timeLeftLabel.setFontScale(0.7f);
        timeLeftLabel.setAlignment(Align.center);
        timeLeftLabel.setPosition((getWidth() - timeLeftLabel.getWidth()) / 2, getHeight() - timeLeftLabel.getHeight() - 170);
        timeLeftLabel.setVisible(false);
        addActor(timeLeftLabel);

        // Created here but added last, so the talent bar is drawn above every other HUD element
        // except a popup or cover created later.
        bottomBar = new TalentBar(this);
        bottomBar.pack();
        bottomBar.setPosition(10, 10);

        slotGroup = new HorizontalGroup();
        slotGroup.space(25);
        // Exactly four CooldownWidget children are created; refreshSlots and slotListener cast
        // every child of slotGroup to that type.
        for (int i = 0; i < 4; i++) {
            CooldownWidget slot = new CooldownWidget();
            slotGroup.addActor(slot);
            slot.addListener(slotListener);
        }
        slotGroup.fill();
        slotGroup.pack();
        slotGroup.setPosition(20, leftPanel.getY() - slotGroup.getHeight());
        addActor(slotGroup);

        powerSavingLabel = new Label(GameUtils.getText("text_power_saving_model"), assets.getLabelStyle());
        powerSavingLabel.setFontScale(0.6f);
        powerSavingLabel.pack();
        powerSavingLabel.setVisible(false);
        powerSavingLabel.setPosition(getWidth() - powerSavingLabel.getWidth() - 10, 2);
        addActor(powerSavingLabel);

        addActor(bottomBar);

        // A capture listener sees each touch before the touched child does, so a touch anywhere
        // outside bounds closes the open popup; the event is not stopped and still reaches its
        // target.
        addCaptureListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isPopupVisible() && !bounds.contains(x, y)) {
                    hidePopup();
                }
                super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    /**
     * The clock text is set every frame, while the pause state, boss HP, power-saving mode and the
     * extra labels shown for chapter 102 refresh only when elapsed passes half a second.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        elapsed += delta;
        if (elapsed > 0.5f) {
            // Resetting to zero rather than subtracting 0.5 drops the leftover time, so refreshes
            // run slightly less often than twice a second.
            elapsed = 0;

            boolean paused = ServiceLocator.get().getInstance(GameController.class).isPaused();
            pauseButton.setChecked(paused);
            rightPanel.updateHp();

            long now = TimeUtils.millis();
            CameraEffect cam = ServiceLocator.get().getInstance(CameraEffect.class);
            // Power saving starts once lastSaveTime is set and more than 30000 ms old. It then
            // lowers the target frame rate to 40, or keeps 60 in debug mode, and shows the notice
            // label. A lastSaveTime of 0 always keeps full speed.
            if (GameGlobals.lastSaveTime != 0 && now - GameGlobals.lastSaveTime > 30000) {
                powerSavingLabel.setVisible(true);
                cam.setTargetFps(GameConfig.debugMode ? 60 : 40);
                cam.setPowerSaving(true);
            } else {
                powerSavingLabel.setVisible(false);
                cam.setTargetFps(60);
                cam.setPowerSaving(false);
            }

            if (ServiceLocator.get().getInstance(BattleHero.class).chapter.chapterId == 102) {
                SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                int remaining = save.userData.getShortestSpirit();
                // Remaining seconds are shown as mm:ss next to the bonus value; for example 90
                // gives "01:30". At zero or below the bonus label is hidden.
                if (remaining > 0) {
                    int mins = remaining / 60;
                    int secs = remaining % 60;
                    int bonus = save.userData.getSpiritFlags();
                    bonusLabel.setVisible(true);
                    bonusLabel.setText(GameUtils.formatText("tip_gem_spirit_bonus_x", bonus, String.format("%02d:%02d", mins, secs)));
                } else {
                    bonusLabel.setVisible(false);
                }

                // Only the text is set here; updateHud decides whether timeLeftLabel is visible.
                int timeLeft = save.userData.getEndlessModelTime();
                int mins = timeLeft / 60;
                int secs = timeLeft % 60;
                timeLeftLabel.setText(GameUtils.formatText("tip_time_left", String.format("%02d:%02d", mins, secs)));
            } else {
                bonusLabel.setVisible(false);
            }
        }

        // Fractional seconds are dropped before formatting; a battleTime of 125.7 gives "02:05".
        int t = (int) ServiceLocator.get().getInstance(BattleHero.class).battleTime;
        timerLabel.setText(String.format("%02d:%02d", t / 60, t % 60));
    }

    /**
     * Each call restarts both animations, so a new combo resets their timers. The number snaps to
     * full scale and opacity, swells to 1.3 over 0.2 s, returns to 1 over 0.1 s, holds 5 s, fades
     * for 1 s and hides. The swipe hint waits 5.3 s, so both start fading together.
     */
    public void showCombo(int combo) {
        swipeHintImage.setVisible(true);
        swipeHintImage.clearActions();
        swipeHintImage.addAction(Actions.sequence(
                Actions.alpha(1),
                Actions.delay(5.3f),
                Actions.fadeOut(1),
                Actions.hide()));
        comboContainer.setVisible(true);
        comboContainer.clearActions();
        comboContainer.getActor().setText(String.valueOf(combo));
        comboContainer.addAction(Actions.sequence(
                Actions.scaleTo(1, 1),
                Actions.alpha(1),
                Actions.scaleTo(1.3f, 1.3f, 0.2f, Interpolation.swingOut),
                Actions.scaleTo(1, 1, 0.1f, Interpolation.pow2Out),
                Actions.delay(5),
                Actions.fadeOut(1),
                Actions.hide()));
    }

    public BossPanel getRightPanel() {
        return rightPanel;
    }

    public WaveProgressPanel getTopBar() {
        return topBar;
    }

    public app.ui.BattleHud getLeftPanel() {
        return leftPanel;
    }

    public MainScreen2 getScreen() {
        return screen;
    }

    /**
     * Returns the field itself, so callers see every later change showPopup makes to it.
     */
    public Rectangle getBounds() {
        return bounds;
    }

    public TalentBar getBottomBar() {
        return bottomBar;
    }

    public void resetRightPanel() {
        rightPanel.hide();
    }

    /**
     * Posts event 1033 on each call while a popup exists, even if it was already hidden.
     */
    public void hidePopup() {
        if (popup != null) {
            popup.setVisible(false);
            ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
        }
    }

    public boolean isPopupVisible() {
        return popup != null && popup.isVisible();
    }

    public void refreshTopBar() {
        topBar.pulseAvatar();
    }

    public void refreshPopup() {
        if (popup != null) {
            popup.refresh();
        }
    }

    public void setUnlimitWave(int wave) {
        // Uses the same text key as updateHud does for chapter 102, but with the wave number the
        // caller passes in.
        stageLabel.setText(GameUtils.formatText("tip_unlimit_challenge_wave", wave));
    }

    /**
     * Does nothing when there is no chapter or its id is 0, so the HUD's visibility is left
     * unchanged. Otherwise it stops any cover flash, sets the stage texts, refreshes the child
     * panels and slots, shows the HUD and hides combo feedback left from earlier.
     */
    public void updateHud() {
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        if (hero.chapter == null || hero.chapter.chapterId == 0) return;
        if (coverImage != null) {
            coverImage.clearActions();
            coverImage.setVisible(false);
        }
        if (hero.chapter.chapterId != 102) {
            timeLeftLabel.setVisible(false);
            // In fast mode 23 is subtracted from the chapter id for display, so chapter 25 at
            // level 3 reads "2 - 3"; otherwise it reads "25 - 3".
            stageLabel.setText(String.format("%d - %d", hero.isFastMode() ? hero.chapter.chapterId - 23 : hero.chapter.chapterId, hero.level));
            // The mission index is clamped to the last entry; with three missions, level 1 uses
            // index 0 and level 5 uses index 2.
            stageNameLabel.setText(GameUtils.getText(hero.chapter.missions[Math.min(hero.chapter.missions.length - 1, hero.level - 1)]));
        } else {
            // For chapter 102 the stage label shows the spawner's difficulty instead of chapter
            // and level, and the countdown label is made visible.
            WaveSpawner spawner = ServiceLocator.get().getInstance(WaveSpawner.class);
            stageLabel.setText(GameUtils.formatText("tip_unlimit_challenge_wave", spawner.getDifficulty()));
            stageNameLabel.setText(GameUtils.getText(hero.chapter.name));
            timeLeftLabel.setVisible(true);
        }
        rightPanel.hideBoss();
        topBar.refresh();
        leftPanel.refreshCurrencyIcons();
        bottomBar.refreshSlots();
        setVisible(true);
        swipeHintImage.setVisible(false);
        comboContainer.setVisible(false);
        refreshSlots();
    }

    /**
     * Builds the full-screen cover image on first use and reuses it after that. Starting from
     * alpha 0, it fades in over 0.5 s, then pulses between alpha 0.6 and 0 once per second for the
     * whole-number part of count, fades out over 0.5 s and hides. A count of 2.7 gives two pulses
     * and about 3 s in total.
     */
    public void flashCover(Color color, float count) {
        if (coverImage == null) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            coverImage = new Image(assets.loadTexture("textures/cover_white.png"));
            coverImage.setSize(getWidth(), getHeight());
            coverImage.setTouchable(Touchable.disabled);
            addActor(coverImage);
        }
        if (color != null) coverImage.setColor(color);
        coverImage.setVisible(true);
        // Setting alpha after setColor means any alpha in the passed colour is ignored and the
        // fade always starts from transparent.
        coverImage.getColor().a = 0;
        coverImage.clearActions();
        coverImage.addAction(Actions.sequence(
                Actions.fadeIn(0.5f),
                Actions.repeat((int) count,
                        Actions.sequence(
                                Actions.alpha(0.6f, 0.5f),
                                Actions.alpha(0, 0.5f))),
                Actions.fadeOut(0.5f),
                Actions.hide()));
    }

    /**
     * Creates the panel on first use and reuses it after that. Every call selects the index,
     * refreshes the contents, shows the panel at the given point and stores its area in bounds for
     * the outside-touch check.
     */
    public void showPopup(int selectedIndex, float x, float y) {
        if (popup == null) {
            popup = new SummonPanel(this);
            addActor(popup);
            popup.pack();
            popup.setPosition(x, y);
        }
        popup.setSelectedIndex(selectedIndex);
        popup.refresh();
        popup.setVisible(true);
        popup.setPosition(x, y);
        bounds.set(UiUtils.getBounds(popup));
    }

    /**
     * Plays the click sound before the blocking check, so the sound plays even when the action is
     * refused. On the pause button it resumes a paused scene, otherwise it opens the pause menu.
     */
    ClickListener pauseListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            BattleHero state = ServiceLocator.get().getInstance(BattleHero.class);
            SoundManager sound = ServiceLocator.get().getInstance(SoundManager.class);
            sound.playClick();
            if (state.blocking) return;
            if (actor == pauseButton) {
                if (screen.getContext().getSceneManager().isPaused()) {
                    screen.getContext().getSceneManager().resume();
                } else {
                    screen.getContext().getDialogRouter().showPauseMenu();
                }
            } else if (actor == speedButton) {
            }
        }
    };

    /**
     * A slot fires only when it holds a skill whose castType is not 1, nothing is loading, and the
     * hero's cooldown entry for that skill id exists and is at zero or below. It then sends a
     * type-1 SpawnEvent carrying the skill config to the scene manager.
     */
    ClickListener slotListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            CooldownWidget slot = (CooldownWidget) event.getListenerActor();
            SkillTable.Skill config = slot.getData();
            if (config == null || config.castType == 1 || GameGlobals.isLoading) {
                return;
            }
            ProtectedInt cd = ServiceLocator.get().getInstance(BattleHero.class).enemyStates.get(config.skillId);
            if (cd == null || cd.get() > 0) return;
            SpawnEvent event2 = SpawnEvent.create(1);
            event2.source = config;
            screen.getContext().getSceneManager().addListener(event2);
        }
    };

    Pool<Image> imagePool = new Pool<Image>() {
        @Override
        protected Image newObject() {
            return new Image();
        }
    };
}
