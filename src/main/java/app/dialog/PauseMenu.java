/*
 * Builds the in-battle pause dialog: resume, restart and exit buttons, music and sound rows that
 * each hold a toggle, a 0–100 slider and a value label, and an optional rate button. One
 * ClickListener serves every button and toggle and dispatches by comparing the event's listener
 * actor, while each slider has its own ChangeListener that pushes volume to SoundManager.
 * refreshValues syncs the widgets with SoundManager and enables restart by chapter type; until it
 * runs, the value labels are empty. Restart and exit pass through a confirmation and, when network
 * time is required, a server time check before queueing a message into the entity world.
 */
package app.dialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.Calendar;

import app.battle.ActorRemover;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.game2.CalendarListener;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.GamePrefs;
import app.game2.PaymentService;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.game3.PlayerData2;
import app.hit.StyledButton;
import app.hit.TextButtonWidget;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.core.CameraEffect;

public class PauseMenu extends BaseDialog{

    private Image overlayImage;
    private StyledButton soundToggle;
    private StyledButton musicToggle;
    private Slider musicSlider;
    private Slider soundSlider;
    private Label musicValueLabel;
    private Label soundValueLabel;
    private TextButtonWidget resumeButton;
    private TextButtonWidget restartButton;
    private TextButtonWidget exitButton;
    private TextButtonWidget rateButton;
    private TextButtonWidget extraButton;
    private Image rateOverlayImage;
    private DialogRouter game;

    /**
     * Plays the click sound before dispatching, so even a disabled restart button still clicks
     * audibly.
     */
    ClickListener menuClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor target = event.getListenerActor();
            ServiceLocator.get().getInstance(SoundManager.class).playClick();

            if (target == resumeButton) {
                // Resuming needs no extra work here because the hide override below also resumes
                // the scene manager.
                PauseMenu.this.hide();
            } else if (target == musicToggle) {
                SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
                // The toggle's checked state at click time is copied to both SoundManager and
                // GamePrefs, so the choice persists; music is started again only when the result
                // is enabled, and nothing here stops it when disabled.
                soundManager.setMusicEnabled(musicToggle.isChecked());
                GamePrefs.setMusicOn(musicToggle.isChecked());
                if (soundManager.isMusicEnabled()) soundManager.playMusic();
            } else if (target == soundToggle) {
                ServiceLocator.get().getInstance(SoundManager.class).setSoundEnabled(soundToggle.isChecked());
                GamePrefs.setSoundEffectOn(soundToggle.isChecked());
            } else if (target == restartButton) {

                // Restart is disabled by refreshValues for chapter types that cannot be restarted;
                // the early return keeps such clicks from opening the confirmation.
                if(restartButton.isDisabled()) return;

                // All restart work is deferred into the Runnable handed to showConfirm.
                game.showConfirm(GameUtils.getText("tip_restart_mission"),
                        new Runnable() {
                            public void run() {

                                // 检测时间
                                if(GameUtils.needsNetworkTime()){

                                    GameUtils.syncServerTime(new CalendarListener() {
                                        @Override
                                        public void onCalendarChanged(Calendar now) {

                                            // The callback hides the pause menu first on every
                                            // outcome, so the failure tips below appear with the
                                            // menu already closed.
                                            game.pauseMenu.hide();

                                            if(now == null){

                                                // A null calendar means no server time was obtained;
                                                // the mission is not restarted.
                                                GameUtils.showTip(GameUtils.getText("tip_cannot_get_internet_time"));

                                            } else {

                                                BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);

                                                // The hero's sync check compares against the server
                                                // time in milliseconds; when it reports lag, only a
                                                // tip is shown and no restart message is sent.
                                                if(hero.isSyncLagging( now.getTimeInMillis() )){

                                                    GameUtils.showTip(GameUtils.getText("tip_sync_time_error"));

                                                } else {

                                                    // 发送游戏消息
                                                    MessageEvent msg = MessageEvent.create(19);
                                                    ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(msg);

                                                    // battleStartTime takes the server time only on this
                                                    // path; the offline branch below restarts without
                                                    // touching it.
                                                    hero.battleStartTime = now.getTimeInMillis();

                                                }
                                            }

                                        }
                                    },
                                            true);

                                } else {

                                    // Without the time requirement, the same message 19 is queued
                                    // straight after hiding, with no time check.
                                    game.pauseMenu.hide();

                                    // 发送游戏消息
                                    MessageEvent msg = MessageEvent.create(19);
                                    ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(msg);
                                }
                            }
                        }
                );
            } else if (target == exitButton) {

                game.showConfirm(
                        GameUtils.getText("tip_exit_to_chapter_scene"),
                        new Runnable() {
                            public void run() {

                                // Declared final so the anonymous time callback can capture them.
                                final BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
                                final SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);

                                // 检测时间
                                if(GameUtils.needsNetworkTime()){

                                    GameUtils.syncServerTime(
                                            new CalendarListener() {
                                        @Override
                                        public void onCalendarChanged(Calendar now) {

                                            game.pauseMenu.hide();

                                            if(now == null){
                                                // A failed time lookup counts one more timeout on
                                                // the saved user data and posts event 1007, but does
                                                // not leave the battle.
                                                save.userData.mTimeout++;

                                                GameUtils.showTip(GameUtils.getText("tip_cannot_get_internet_time"));

                                                ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                            } else {


                                                // Exit proceeds only when the hero is not lagging;
                                                // note the test is the inverse of the restart
                                                // branch's.
                                                if(!hero.isSyncLagging( now.getTimeInMillis() )){

                                                    GameGlobals.isNewGame = false;

                                                    // The chapter is reported as failed with reason
                                                    // "exit" before message 20 is queued and events 1076
                                                    // (with the chapter id) and 1024 are posted; the
                                                    // camera's target rate is then set to 60.
                                                    ServiceLocator.get().getInstance(PaymentService.class).onChapterFail(hero.chapter.chapterId, hero.level, "exit");

                                                    MessageEvent msg = MessageEvent.create(20);
                                                    ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(msg);

                                                    ServiceLocator.get().getInstance(EventBus.class).post(1076, hero.chapter.chapterId);
                                                    ServiceLocator.get().getInstance(EventBus.class).post(1024, null);
                                                    ServiceLocator.get().getInstance(CameraEffect.class).setTargetFps(60f);
                                                } else {
                                                    GameUtils.showTip(GameUtils.getText("tip_sync_time_error"));
                                                }
                                            }

                                        }
                                    },
                                            true);

                                } else {

                                    // Offline path: after hiding it calls exitGame directly,
                                    // without the chapter-fail report or the events posted in the
                                    // online branch.
                                    game.pauseMenu.hide();

                                    GameUtils.exitGame();
                                }
                            }
                        }
                );
            } else if (target == rateButton) {
                if (GameConfig.debugMode) {
                    // In debug mode the rate button's label is the gamepad tip and a click shows
                    // the game-over HUD instead of rating.
                    game.getApp().getHud().showGameOver();
                } else {
                    SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                    // On iOS, or on a channel listed in platformIds, rating opens directly and the
                    // reward is granted once: the first click sets rate5, adds 20 through
                    // addDiamondSrc(20, 2) and 5 of item 5002 and posts events 1016 and 1007;
                    // later clicks only open rating.
                    if (Application.ApplicationType.iOS == Gdx.app.getType() || GameData.platformIds.contains(GameConfig.channelId)) {
                        game.getApp().getPlatform().rateApp();

                        PlayerData2 day = save.userData;
                        if (!day.rate5) {
                            day.rate5 = true;
                            day.addDiamondSrc(20, 2);
                            save.userData.addItem(5002, 5);

                            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                        }
                    } else {
                        // Other channels route through showRateReward until rate5 is set, after
                        // which rating opens directly.
                        if (!save.userData.rate5) {
                            game.showRateReward();
                        } else {
                            game.getApp().getPlatform().rateApp();
                        }
                    }
                }

                if (rateOverlayImage != null) {
                    rateOverlayImage.remove();
                    rateOverlayImage = null;
                }
            } else if (target == extraButton) {
                game.getApp().getPlatform().share();
            }
        }
    };

    public PauseMenu(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        // The skin goes to the superclass and game is stored before buildLayout, which attaches
        // listeners that read it.
        buildLayout();
    }

    private void buildLayout() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        // Drawables for this dialog come from the GameAssets skin.
        Skin skin = assets.getSkin();

        Table content = new Table();
        content.defaults().space(5).expandX().fillX();

        // Resume, restart and rate share this style; its disabled drawable is what shows when
        // refreshValues disables restart.
        TextButton.TextButtonStyle darkButtonStyle = new TextButton.TextButtonStyle();
        darkButtonStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
        darkButtonStyle.font = assets.getGeneratedFont();
        darkButtonStyle.disabled = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));

        TextButton.TextButtonStyle redButtonStyle = new TextButton.TextButtonStyle();
        redButtonStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_red"));
        redButtonStyle.font = assets.getGeneratedFont();

        TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
        btnStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_green"));
        btnStyle.font = assets.getGeneratedFont();

        // With hideQqGroup, an empty 20px cell keeps the spacing where the contact label would go.
        if(GameConfig.hideQqGroup) {
            Cell qqCell = content.add().padTop(5);
            qqCell.height(20);
        } else {
            String qq = GameUtils.getText("text_qqqun");
            // When the localized text contains that marker substring, it is replaced by the group
            // value held on the HUD.
            if(qq.contains("QQ")) qq = GameGlobals.hud.qqGroup;
            Label label = new Label(qq, assets.getLabelStyle());
            Cell qqCell = content.add(label).center().padTop(5);
            label.setFontScale(0.7f);
            label.setColor(Color.valueOf("7f671e"));
            label.setAlignment(Align.center);
        }

        content.row();
        resumeButton = new TextButtonWidget(GameUtils.getText("text_resume"), darkButtonStyle);
        content.add(resumeButton).padBottom(15).height(50);
        content.row();

        restartButton = new TextButtonWidget(GameUtils.getText("text_restart"), darkButtonStyle);
        content.add(restartButton).padBottom(15).height(50);
        content.row();

        exitButton = new TextButtonWidget(GameUtils.getText("text_exit"), redButtonStyle);
        content.add(exitButton).height(50);
        content.row();

        // music
        Table musicRow = new Table();
        // Both sliders share one style object, so a change to it affects both rows.
        Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
        sliderStyle.background = skin.getDrawable("bar_brown");
        sliderStyle.knob = skin.getDrawable("cursor_pb");
        sliderStyle.knobAfter = skin.getDrawable("bar_gray");

        // Zeroing the horizontal widths of the background and knobAfter drawables lets the bars
        // run to the slider's edges; these drawable objects come from the skin.
        sliderStyle.background.setLeftWidth(0);
        sliderStyle.background.setRightWidth(0);
        sliderStyle.knobAfter.setLeftWidth(0);
        sliderStyle.knobAfter.setRightWidth(0);

        // Range 0 to 100 with step 1, mapped to the 0..1 volumes stored in prefs; for example a
        // stored 0.75 becomes 75.
        musicSlider = new Slider(0, 100, 1, false, sliderStyle);
        soundSlider = new Slider(0, 100, 1, false, sliderStyle);

        // Values are set before the listeners are added, so no change event fires here and the
        // value labels stay empty until refreshValues.
        soundSlider.setValue(GamePrefs.getSoundVolume() * 100);
        musicSlider.setValue(GamePrefs.getMusicVolume() * 100);

        soundSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Slider 40 gives label "40" and setSoundVolume(0.4); the volume is not written to
                // GamePrefs here.
                float sliderValue = soundSlider.getValue();
                soundValueLabel.setText(String.valueOf((int) (soundSlider.getValue())));
                ServiceLocator.get().getInstance(SoundManager.class).setSoundVolume(sliderValue / 100f);
            }
        });

        musicSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                float sliderValue = musicSlider.getValue();
                musicValueLabel.setText(String.valueOf((int) (musicSlider.getValue())));
                ServiceLocator.get().getInstance(SoundManager.class).setMusicVolume(sliderValue / 100f);
            }
        });

        // LEFT and RIGHT nudge the music slider by one step, which fires its change listener and
        // updates the label and volume; the slider keeps the value inside 0..100. Other keys fall
        // through to the default handling.
        musicToggle = new StyledButton(skin.getDrawable("icon_music_off"), null, skin.getDrawable("icon_music_on")) {

            @Override
            public boolean handleInput(InputEvent event, int keycode) {
                switch (keycode) {
                    case Input.Keys.LEFT:
                        musicSlider.setValue( musicSlider.getValue() - 1 );
                        return true;
                    case Input.Keys.RIGHT:
                        musicSlider.setValue( musicSlider.getValue() + 1 );
                        return true;
                }
                return super.handleInput(event, keycode);
            }
        };

        musicRow.add(musicToggle);
        musicRow.add(musicSlider).expandX().fillX().center();
        musicValueLabel = new Label("", assets.getLabelStyle());
        musicRow.add(musicValueLabel).padLeft(10);
        musicValueLabel.setFontScale(0.8f);
        musicValueLabel.setColor(Color.valueOf("907012"));

        content.add(musicRow).expandX().fillX().padTop(30);
        content.row();

        // sound
        Table soundRow = new Table();
        // Same key handling as the music toggle, but driving the sound slider.
        soundToggle = new StyledButton(skin.getDrawable("icon_sound_off"), null, skin.getDrawable("icon_sound_on")) {
            @Override
            public boolean handleInput(InputEvent event, int keycode) {
                switch (keycode) {
                    case Input.Keys.LEFT:
                        soundSlider.setValue( soundSlider.getValue() - 1 );
                        return true;
                    case Input.Keys.RIGHT:
                        soundSlider.setValue( soundSlider.getValue() + 1 );
                        return true;
                }
                return super.handleInput(event, keycode);
            }
        };




        soundRow.add(soundToggle);
        soundRow.add(soundSlider).expandX().fillX().center();
        soundValueLabel = new Label("", assets.getLabelStyle());
        soundRow.add(soundValueLabel).padLeft(10);
        soundValueLabel.setFontScale(0.8f);
        soundValueLabel.setColor(Color.valueOf("907012"));

        content.add(soundRow).expandX().fillX().padTop(25);
        content.row();

        // Debug-only warning label about sound effects and performance.
        if (GameConfig.debugMode) {
            Label label = new Label("(部分机型开启音效可能影响性能，请关闭音效)", assets.getLabelStyle());
            label.setColor(Color.valueOf("7f671e"));
            label.setAlignment(Align.center);
            label.setFontScale(0.7f);
            content.add(label).expandX().fillX();
            content.row();
        }

        if (GameConfig.rateEnabled) {
            // Keys that move focus away from the rate button move the gamepad focus to soundToggle
            // and are consumed.
            rateButton = new TextButtonWidget(GameUtils.getText(GameConfig.debugMode?"tip_gamepad_op":"text_rateme"), darkButtonStyle) {
                @Override
                public boolean handleInput(InputEvent event, int keycode) {
                    switch (keycode){
                        case Input.Keys.UP:
                        case Input.Keys.W:
                        case Input.Keys.LEFT:
                        case Input.Keys.RIGHT:
                        case Input.Keys.A:
                            ActorRemover.focusActor(soundToggle);
                            return true;
                    }

                    return super.handleInput(event, keycode);
                }
            };
            content.add(rateButton).padBottom(15).height(50).padTop(30);
            rateButton.addListener(menuClickListener);
        } else {
            // With rating disabled, an empty cell with the same padding and height keeps the
            // layout unchanged; rateButton then stays null and never matches a clicked actor.
            content.add().padBottom(15).height(50).padTop(30);
        }

        content.row();
        // This trailing expanding cell takes the leftover height, keeping the rows packed at the
        // top.
        content.add().expand();

        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        if (!save.userData.rate5 && GameConfig.rateEnabled) {
            boolean showMicroChatTip = GameConfig.debugMode;
        }

        // Listeners are attached only after every widget exists; all of them share
        // menuClickListener.
        resumeButton.addListener(menuClickListener);
        restartButton.addListener(menuClickListener);
        exitButton.addListener(menuClickListener);
        musicToggle.addListener(menuClickListener);
        soundToggle.addListener(menuClickListener);

        setContent(content, 80, 40, 0, 40);

        resetButtons();

        setPrefSize(500, 600);
        setTitle(GameUtils.getText("text_menu"));
    }

    /**
     * Volumes are multiplied by 100 and truncated for the labels, so 0.555 shows as 55. Setting
     * the sliders fires their change listeners, which rewrite the labels and push the same volume
     * back to SoundManager.
     */
    public void refreshValues() {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
        soundValueLabel.setText(String.valueOf((int) (soundManager.getSoundVolume() * 100)));
        musicValueLabel.setText(String.valueOf((int) (soundManager.getMusicVolume() * 100)));
        soundSlider.setValue(soundManager.getSoundVolume() * 100);
        musicSlider.setValue(soundManager.getMusicVolume() * 100);
        musicToggle.setChecked(soundManager.isMusicEnabled());
        soundToggle.setChecked(soundManager.isSoundEnabled());

        // The overlay is removed once the rate reward has been taken, and the field is cleared so
        // the removal happens only once.
        if (save.userData.rate5 && overlayImage != null) {

            overlayImage.remove();
            overlayImage = null;

        }

        // only these mission types can be restarted
        int type = ServiceLocator.get().getInstance(BattleHero.class).chapter.type;
        // Only types 1, 2, 6, 101, 102 and 103 keep restart enabled; for example, type 3 disables
        // it, and clicks then stop at the early return in the listener.
        restartButton.setDisabled(!(type == 1 || type == 2 || type == 6 || type == 101 || type == 102 || type == 103));

    }

    @Override
    public void hide() {
        // Whatever hides this menu through this method also resumes the scene manager.
        super.hide();
        game.getApp().getSceneManager().resume();
    }

}
