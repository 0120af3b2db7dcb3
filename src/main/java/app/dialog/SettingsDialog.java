/*
 * Builds the settings panel. It holds language and restore-purchase buttons; music and sound rows,
 * each with an icon toggle, a 0–100 slider and a number readout; checkbox rows for damage labels
 * and skill effects; rating, security-code and two policy buttons; an optional invite button; a
 * group-info label; and a credits label. One ClickListener serves every tappable control by
 * comparing the event's listener actor with the fields, so each widget must be stored in its field
 * before it can be routed. Sliders write volume straight to the SoundManager, while toggles write
 * to the SoundManager, GamePrefs or the save profile. act re-reads those sources once a second
 * through refreshState, and hide refreshes the popup screen's menu.
 */
package app.dialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.GamePrefs;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.battle.ActorRemover;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.hit.LabelWidget;
import app.hit.StyledButton;
import app.hit.TextButtonWidget;
import app.core.EventBus;
import app.core.ServiceLocator;

public class SettingsDialog extends BaseDialog {

    /**
     * Once the save's rate5 or invited flag is set, refreshState removes the matching image from
     * the stage and nulls the field, so later passes skip it.
     */
    private Image leftDecor, rightDecor;
    private Slider musicSlider, soundSlider;
    private Label disableSkillLabel, hideDamageLabel, musicValueLabel, soundValueLabel, creditsLabel, qqGroupLabel;
    private TextButtonWidget inviteButton, restoreButton, rateButton, userAgreementButton, privacyButton, languageButton, securityCodeButton;
    private StyledButton musicToggle, soundToggle, hideDamageToggle, disableSkillToggle;

    private DialogRouter host;

    /**
     * Seconds summed since the last refreshState call in act.
     */
    float refreshTimer;
    /**
     * The click sound plays before dispatch for every target, including taps that then do nothing,
     * such as the security-code button while the hero name is empty.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor target = (Actor) event.getListenerActor();
            SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
            soundManager.playClick();
            if (target == languageButton) {
                host.showLanguage();
            } else if (target == musicToggle) {
                // The toggle's checked state is taken as the new setting: it is applied to the
                // live SoundManager and saved to prefs. Music starts again only if it ends up
                // enabled.
                soundManager.setMusicEnabled(musicToggle.isChecked());
                GamePrefs.setMusicOn(musicToggle.isChecked());
                if (soundManager.isMusicEnabled()) {
                    soundManager.playMusic();
                }
            } else if (target == soundToggle) {
                // Same pattern as the music toggle, but for the sound-effect flag and its pref.
                soundManager.setSoundEnabled(soundToggle.isChecked());
                GamePrefs.setSoundEffectOn(soundToggle.isChecked());
                if (soundManager.isSoundEnabled()) {
                    soundManager.playMusic();
                }
            } else if (target == rateButton) {
                // In debug builds the rate button carries the gamepad-operation text and opens the
                // HUD's game-over screen instead of a rating flow.
                if (GameConfig.debugMode) {
                    host.getApp().getHud().showGameOver();
                } else {
                    SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                    // On iOS, or on a channel listed in platformIds, the store rating opens at
                    // once. The first time only, the player also gets addDiamondSrc(20, 2) and
                    // five of item 5002, plus a sound and the two refresh events.
                    if (Gdx.app.getType() == Application.ApplicationType.iOS || GameData.platformIds.contains(GameConfig.channelId)) {
                        host.getApp().getPlatform().rateApp();
                        if (!save.userData.rate5) {
                            // rate5 is set before anything is granted, which keeps the reward
                            // one-time; later taps only open the rating page.
                            save.userData.rate5 = true;
                            save.userData.addDiamondSrc(20, 2);
                            save.userData.addItem(5002, 5);
                            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
                            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                        }


                    } else {
                        // Other channels show the rate-reward dialog until rate5 is set, and after
                        // that go straight to the platform rating page.
                        if (!save.userData.rate5) {
                            host.showRateReward();
                        } else {
                            host.getApp().getPlatform().rateApp();
                        }
                    }
                }
            } else if (target == inviteButton) {
                // With the phone-version HUD flag set, the in-game invite dialog opens; otherwise
                // the platform share action runs.
                if (GameGlobals.hud.showPhoneVersion) {
                    host.showInvite();
                } else {
                    host.getApp().getPlatform().share();
                }
            } else if (target == hideDamageToggle || target == hideDamageLabel) {
                // A tap on the label flips the checkbox by hand, so label taps and box taps both
                // end with the box's checked state written to the save.
                if (target == hideDamageLabel) {
                    hideDamageToggle.toggle();
                }
                ServiceLocator.get().getInstance(SaveProfile.class).userData.hideDmgLabel = hideDamageToggle.isChecked();
            } else if (target == restoreButton && restoreButton != null) {
                try {
                    host.getApp().getPlatform().getPurchaseManager().purchaseRestore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (target == creditsLabel) {
                // A tap on the credits text opens the HUD's level-up display.
                host.getApp().getHud().showLevelUp();
            } else if (target == securityCodeButton) {
                // The security-code screen opens only after a hero name has been set.
                if (!ServiceLocator.get().getInstance(SaveProfile.class).userData.isHeroNameEmpty()) {
                    host.showSecurityCode();
                }
            } else if (target == disableSkillToggle || target == disableSkillLabel) {
                // Same label-or-box handling as the damage checkbox. The checked state goes to
                // setSkillEffectOn, and refreshState reads it back through isSkillEffectOn.
                if (target == disableSkillLabel) {
                    disableSkillToggle.toggle();
                }
                ServiceLocator.get().getInstance(SaveProfile.class).userData.setSkillEffectOn(disableSkillToggle.isChecked());
            } else if (target == userAgreementButton) {
                // Both policy pages open either in the platform's in-app browser or through the
                // system URI handler, depending on useInAppBrowser.
                String url = "http://www.gamestudio.example/yhxy.html";
                if (GameConfig.useInAppBrowser) {
                    host.getApp().getPlatform().openWebPage(url);
                } else {
                    Gdx.net.openURI(url);
                }
            } else if (target == privacyButton) {
                String url = "http://www.gamestudio.example/yszc.html";
                if (GameConfig.useInAppBrowser) {
                    host.getApp().getPlatform().openWebPage(url);
                } else {
                    Gdx.net.openURI(url);
                }
            }
        }
    };

    public SettingsDialog(DialogRouter DialogRouter) {
        super(DialogRouter.getSkin());
        this.host = DialogRouter;
        buildUi();
    }

    /**
     * Rows are added top to bottom into one column table whose defaults stretch each row
     * horizontally. Each routed control gets clickListener attached after it is created and
     * stored.
     */
    private void buildUi() {
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        Table col = new Table();
        col.defaults().space(5).expandX().fillX();
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

        TextButton.TextButtonStyle orangeBtnStyle = new TextButton.TextButtonStyle();
        orangeBtnStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
        orangeBtnStyle.font = assets.getGeneratedFont();

        TextButton.TextButtonStyle purpleBtnStyle = new TextButton.TextButtonStyle();
        purpleBtnStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_red"));
        purpleBtnStyle.font = assets.getGeneratedFont();

        // The green style is shared by the restore and invite buttons.
        TextButton.TextButtonStyle s6 = new TextButton.TextButtonStyle();
        s6.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_green"));
        s6.font = assets.getGeneratedFont();
        float btnPadding = 15;
        col.add().height(20);
        col.row();
        // Pressing DOWN on the language button is consumed here and moves the gamepad focus to
        // rateButton. Other keys use the default handling.
        languageButton = new TextButtonWidget(GameUtils.getText("text_switch_language"), orangeBtnStyle) {
            @Override
            public boolean handleInput(InputEvent keyEvent, int keycode) {
                if (keycode == Input.Keys.DOWN) {
                    ActorRemover.focusActor(rateButton);
                    return true;
                } else {
                    return super.handleInput(keyEvent, keycode);
                }
            }
        };
        col.add(languageButton).padBottom(btnPadding).height(50);
        col.row();
        languageButton.addListener(clickListener);
        // The button is hidden rather than left out, so its row still takes space when language
        // switching is off.
        languageButton.setVisible(GameConfig.languageSwitchEnabled);
        // restoreButton is created only when the option is not hidden, which is why the click
        // handler and the field can see null.
        if (!GameConfig.hideRestorePurchase) {
            restoreButton = new TextButtonWidget(GameUtils.getText("text_restore_purchase"), s6);
            col.add(restoreButton).height(50);

            col.row();
            restoreButton.addListener(clickListener);
        }

        musicValueLabel = new Label("", assets.getLabelStyle());
        soundValueLabel = new Label("", assets.getLabelStyle());
        // One style serves both sliders. The left and right widths of the background and knobAfter
        // drawables are zeroed so they add no horizontal padding around the bar.
        Slider.SliderStyle sliderBorderStyle = new Slider.SliderStyle();
        sliderBorderStyle.background = skin.getDrawable("bar_brown");
        sliderBorderStyle.knob = skin.getDrawable("cursor_pb");
        sliderBorderStyle.knobAfter = skin.getDrawable("bar_gray");
        sliderBorderStyle.background.setLeftWidth(0);
        sliderBorderStyle.background.setRightWidth(0);
        sliderBorderStyle.knobAfter.setLeftWidth(0);
        sliderBorderStyle.knobAfter.setRightWidth(0);

        Table sliderGroup = new Table();
        // Stored volumes run from 0 to 1 and the sliders from 0 to 100 in steps of 1. Values are
        // multiplied by 100 going in and divided by 100 in the listeners, so a stored 0.35 shows
        // as 35.
        musicSlider = new Slider(0, 100, 1, false, sliderBorderStyle);
        soundSlider = new Slider(0, 100, 1, false, sliderBorderStyle);
        // Initial values are set before the change listeners are attached, so no volume is written
        // back here and the readouts stay empty until refreshState fills them.
        float volumeScale = GamePrefs.getSoundVolume() * 100;
        soundSlider.setValue(volumeScale);
        float bgmVolumeScale = GamePrefs.getMusicVolume() * 100;
        musicSlider.setValue(bgmVolumeScale);

        // Each change writes the new volume to the SoundManager right away. The readout casts to
        // int, so 42.0 shows as 42.
        soundSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                float s = soundSlider.getValue();
                soundValueLabel.setText(String.valueOf((int) soundSlider.getValue()));
                ServiceLocator.get().getInstance(SoundManager.class).setSoundVolume((float) s / 100);
            }
        });

        musicSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                float s = musicSlider.getValue();
                musicValueLabel.setText(String.valueOf((int) musicSlider.getValue()));
                ServiceLocator.get().getInstance(SoundManager.class).setMusicVolume((float) s / 100);
            }
        });

        // The icon doubles as the key handle for its slider: LEFT and RIGHT move the slider by one
        // step. Slider.setValue clamps to 0–100, and its change listener updates the volume and
        // the readout.
        musicToggle = new StyledButton(skin.getDrawable("icon_music_off"), null, skin.getDrawable("icon_music_on")) {
            @Override
            public boolean handleInput(InputEvent keyEvent, int keyCode) {
                if (keyCode == Input.Keys.LEFT) {
                    musicSlider.setValue(musicSlider.getValue() - 1);
                    return true;
                } else if (keyCode == Input.Keys.RIGHT) {
                    musicSlider.setValue(musicSlider.getValue() + 1);
                    return true;
                } else {
                    return super.handleInput(keyEvent, keyCode);
                }
            }
        };
        sliderGroup.add(musicToggle);
        sliderGroup.add(musicSlider).expandX().fillX().center();
        musicValueLabel.setFontScale(0.8f);
        sliderGroup.add(musicValueLabel).padLeft(10);
        musicValueLabel.setColor(Color.valueOf("907012"));
        col.add(sliderGroup).expandX().fillX().padTop(10);
        col.row();


        Table sliderGroup2 = new Table();
        // Same key handling as the music row, but driving soundSlider.
        soundToggle = new StyledButton(skin.getDrawable("icon_sound_off"), null, skin.getDrawable("icon_sound_on")) {
            @Override
            public boolean handleInput(InputEvent keyEvent, int keyCode) {
                if (keyCode == Input.Keys.LEFT) {
                    soundSlider.setValue(soundSlider.getValue() - 1);
                    return true;
                } else if (keyCode == Input.Keys.RIGHT) {
                    soundSlider.setValue(soundSlider.getValue() + 1);
                    return true;
                } else {
                    return super.handleInput(keyEvent, keyCode);
                }
            }
        };
        sliderGroup2.add(soundToggle);
        sliderGroup2.add(soundSlider).expandX().fillX().center();
        sliderGroup2.add(soundValueLabel).padLeft(10);
        soundValueLabel.setFontScale(0.8f);
        soundValueLabel.setColor(Color.valueOf("907012"));
        col.add(sliderGroup2).expandX().fillX().padTop(10);
        col.row();
        // The performance hint label is only added in debug builds.
        if (GameConfig.debugMode) {
            Label label8 = new Label("(部分机型开启音效可能影响性能，请关闭音效)", assets.getLabelStyle());
            label8.setColor(Color.valueOf("7f671e"));
            label8.setAlignment(Align.center);
            label8.setFontScale(0.7f);
            col.add(label8).expandX().fillX();
            col.row();
        }
        Table hideGroup = new Table();
        hideGroup.defaults().space(8);
        // The unchecked image comes from the constructor, and the checked drawable is set on the
        // button's style right after.
        hideDamageToggle = new StyledButton(skin.getDrawable("checkbox2_uncheck"));
        hideGroup.add(hideDamageToggle).pad(5, 10, 5, 10);
        hideDamageToggle.getStyle().checked = skin.getDrawable("checkbox2_checked");
        hideDamageLabel = new Label(GameUtils.getText("tip_hide_damage_label"), assets.getLabelStyle());
        hideGroup.add(hideDamageLabel).expandX().left();
        hideDamageLabel.setFontScale(0.8f);
        hideDamageLabel.setColor(Color.valueOf("733c08"));
        hideGroup.row();

        disableSkillToggle = new StyledButton(skin.getDrawable("checkbox2_uncheck"));
        hideGroup.add(disableSkillToggle).pad(0, 10, 0, 10);
        disableSkillLabel = new Label(GameUtils.getText("tip_disable_skill_effect"), assets.getLabelStyle());
        hideGroup.add(disableSkillLabel).expandX().left();
        disableSkillToggle.getStyle().checked = skin.getDrawable("checkbox2_checked");
        disableSkillLabel.setFontScale(0.8f);
        disableSkillLabel.setColor(Color.valueOf("733c08"));

        col.add(hideGroup).expandX().fillX().padTop(5);
        col.row();
        hideDamageToggle.addListener(clickListener);
        disableSkillToggle.addListener(clickListener);
        // The labels get the listener too, so tapping the text toggles its box; the handler flips
        // the box by hand for label taps.
        hideDamageLabel.addListener(clickListener);
        disableSkillLabel.addListener(clickListener);


        TextButton.TextButtonStyle selectBtnStyle = new TextButton.TextButtonStyle();
        selectBtnStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
        selectBtnStyle.font = assets.getGeneratedFont();

        Table selectGroup = new Table();
        selectGroup.defaults().space(5);
        securityCodeButton = new TextButtonWidget(GameUtils.getText("text_security_code"), selectBtnStyle);
        selectGroup.add(securityCodeButton).expand().fill().width(220).padRight(5);

        // The debug-mode text here matches the debug branch of the click handler, which opens the
        // game-over screen instead of rating.
        rateButton = new TextButtonWidget(GameUtils.getText(GameConfig.debugMode ? "tip_gamepad_op" : "text_rateme"), orangeBtnStyle);
        selectGroup.add(rateButton).expand().fill().width(220).padLeft(5);
        col.add(selectGroup).padBottom(5).height(50).padTop(20).expandX().fillX();
        rateButton.addListener(clickListener);
        securityCodeButton.addListener(clickListener);
        col.row();
        // Like the language button, the rate button is hidden, not removed, when rating is off.
        rateButton.setVisible(GameConfig.rateEnabled);

        TextButton.TextButtonStyle policyButtonStyle = new TextButton.TextButtonStyle();
        policyButtonStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
        policyButtonStyle.font = assets.getGeneratedFont();

        TextButton.TextButtonStyle policyButtonStyle2 = new TextButton.TextButtonStyle();
        policyButtonStyle2.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
        policyButtonStyle2.font = assets.getGeneratedFont();

        Table selectGroup2 = new Table();
        userAgreementButton = new TextButtonWidget("用户协议", policyButtonStyle);
        selectGroup2.add(userAgreementButton).expand().fill().width(220).padRight(5);
        userAgreementButton.addListener(clickListener);
        privacyButton = new TextButtonWidget("隐私政策", policyButtonStyle2);
        selectGroup2.add(privacyButton).expand().fill().width(220).padLeft(5);
        privacyButton.addListener(clickListener);
        col.add(selectGroup2).padBottom(5).height(50).padTop(20).expandX().fillX();
        col.row();
        // The invite button exists only when inviteEnabled is set. Its text depends on the
        // phone-version flag, the language index (2 selects a fixed string) and debug mode.
        if (GameConfig.inviteEnabled) {
            if (GameGlobals.hud.showPhoneVersion) {
                int lang = GameUtils.getLanguageIndex();
                if (lang == 2) {
                    inviteButton = new TextButtonWidget(GameConfig.debugMode ? "手机版" : "面对面分享给好友", s6);
                    col.add(inviteButton).height(50).padTop(10);
                } else {
                    inviteButton = new TextButtonWidget(GameConfig.debugMode ? "手机版" : GameUtils.getText("text_invite_friends"), s6);
                    col.add(inviteButton).height(50).padTop(10);
                }
            } else {
                inviteButton = new TextButtonWidget(GameUtils.getText("text_invite_friends"), s6);
                col.add(inviteButton).height(50).padTop(10);
            }
            inviteButton.addListener(clickListener);
            col.row();

            if (!GameConfig.debugMode) {
                // Outside debug builds a share-network icon is added as a child of the button at
                // (20, 6) in the button's own coordinates, so it moves with the button.
                Image img9 = new Image(skin.getDrawable(GameConfig.useFacebook ? "ic_facebook" : "ic_weixin"));
                img9.pack();
                img9.setPosition(20, 6);
                inviteButton.addActor(img9);
            }
        }
        // If the localized group text contains the literal checked below, the HUD's group string
        // is shown instead. When the label is hidden, an empty 20-high cell keeps the spacing.
        if (!GameConfig.hideQqGroup) {
            String qqStr = GameUtils.getText("text_qqqun");
            if (qqStr.contains("QQ")) {
                qqStr = GameGlobals.hud.qqGroup;
            }
            qqGroupLabel = new Label(qqStr, assets.getLabelStyle());
            col.add(qqGroupLabel).left().padLeft(10).padTop(15);
            qqGroupLabel.setFontScale(0.8f);
            qqGroupLabel.setColor(Color.valueOf("7f671e"));
            col.row();
        } else {
            col.add().padTop(5).height(20);
            col.row();
        }

        // The credits label is added with addActor, not as a cell, so the table does not lay it
        // out; pack sizes it and it sits at (300, 6) inside the column.
        creditsLabel = new LabelWidget(GameUtils.getText("text_credits"), assets.getLabelStyle());
        creditsLabel.setFontScale(0.8f);
        creditsLabel.setColor(Color.valueOf("7f671e"));
        creditsLabel.pack();
        creditsLabel.setPosition(300, 6);
        creditsLabel.addListener(clickListener);
        col.addActor(creditsLabel);

        // A trailing expanding empty cell takes up leftover height, which keeps the rows above
        // packed toward the top.
        col.add().expand();

        if (ServiceLocator.get().getInstance(SaveProfile.class).userData.rate5) {

        } else if (GameConfig.rateEnabled) {
            if (GameConfig.debugMode) {

            } else {

            }
        }
        musicToggle.addListener(clickListener);
        soundToggle.addListener(clickListener);
        // The column becomes the dialog body with the given insets, and the preferred size is set
        // after the buttons are reset.
        setContent(col, 80, 40, 0, 40);
        resetButtons();
        setPrefSize(500, 350);

        setTitle(GameUtils.getText("text_settings"));
    }

    /**
     * Re-reads localized strings after a language change. Only these controls are updated, and the
     * optional invite and group labels are skipped when they were never created.
     */
    public void refreshTexts() {
        setTitle(GameUtils.getText("text_settings"));
        languageButton.setText(GameUtils.getText("text_switch_language"));
        hideDamageLabel.setText(GameUtils.getText("tip_hide_damage_label"));
        rateButton.setText(GameUtils.getText("text_rateme"));
        if (inviteButton != null) {
            inviteButton.setText(GameUtils.getText("text_invite_friends"));
        }
        if (qqGroupLabel != null) {
            qqGroupLabel.setText(GameUtils.getText("text_qqqun"));
        }
    }


    /**
     * Copies current values from the SoundManager and save profile into the widgets. For a volume
     * of 0.5 the readout becomes 50 and the slider 50. If a slider's value actually changes, its
     * change listener fires and writes the same volume back. setChecked does not reach
     * clickListener, which only reacts to clicks, so the toggles are not saved again.
     */
    public void refreshState() {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
        soundValueLabel.setText(String.valueOf((int) (soundManager.getSoundVolume() * 100)));
        musicValueLabel.setText(String.valueOf((int) (soundManager.getMusicVolume() * 100)));
        soundSlider.setValue(soundManager.getSoundVolume() * 100);
        musicSlider.setValue(soundManager.getMusicVolume() * 100);

        musicToggle.setChecked(soundManager.isMusicEnabled());
        soundToggle.setChecked(soundManager.isSoundEnabled());

        if (save.userData.rate5 && leftDecor != null) {
            leftDecor.remove();
            leftDecor = null;
        }
        if (save.userData.invited && rightDecor != null) {
            rightDecor.remove();
            rightDecor = null;
        }
        hideDamageToggle.setChecked(save.userData.hideDmgLabel);
        disableSkillToggle.setChecked(save.userData.isSkillEffectOn());

    }

    /**
     * Polls instead of subscribing: frame deltas add up in refreshTimer, and once past one second
     * it resets to 0 rather than subtracting 1, so the leftover fraction is dropped.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        refreshTimer += delta;
        if (refreshTimer > 1) {
            refreshTimer = 0;
            refreshState();
        }
    }

    /**
     * After the base hide, the popup screen's menu is refreshed so it shows any changes made in
     * this dialog.
     */
    @Override
    public void hide() {
        super.hide();
        host.getApp().getPopupScreen().refreshMenu();
    }
}
