/*
 * Shows one chapter's farming slot: its thumbnail, DPS requirement and time cap, plus the assigned
 * pet's elapsed time and the coins and diamonds it would yield now. buildUi creates the widgets
 * once. setFarmData picks the chapter and its currency icons, and act then calls refresh about
 * once a second to redraw from the saved profile and the game clock. The claim button either opens
 * the host's chooser when no pet farms the chapter, or asks the server for the time and credits
 * the reward. The three bottom buttons hide the dialog first, then send their server request and
 * act in the reply callback.
 */
package app.dialog;

import app.battle.GameUtils;
import app.battle.ServerClient;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.data.ChapterTable;
import app.data.PetTable3;
import app.data2.AnimationTable;
import app.game2.AnimationCache;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.PetSnapshot;
import app.hit.Hittable;
import app.hit.TextButtonWidget;
import app.ui.ChapterView;
import app.ui.ShaderTable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * 打工对话框
 */
public class FarmDialog extends BaseDialog {

    /**
     * Router that supplies the skin, the showMail chooser, the app HUD and the farmView that is
     * updated after a claim.
     */
    DialogRouter host;
    Image dragonImage;
    Label dpsRequireLabel;
    Label maxTimeLabel;
    Table infoTable;
    Label dpsValueLabel;
    Label timeLabel;
    Label coinLabel;
    ShaderTable avatar;
    FarmButton claimButton;
    Label diamondCostLabel;
    TextButtonWidget oneKeyFarmButton;
    TextButtonWidget idleFarmButton;
    TextButtonWidget oneKeyClaimButton;
    Label farmingTipLabel;
    /**
     * Chapter being shown. Only setFarmData assigns it, while refresh and both listeners read it,
     * so it must be set before the dialog is acted on or clicked.
     */
    ChapterTable.Chapter farmData;
    /**
     * Seconds counted by act since the last periodic refresh. The local variables named elapsed in
     * refresh and in the claim callback hide this field and leave it untouched.
     */
    float elapsed;
    Label noDragonLabel;
    /**
     * Set true by refresh when the pet's clamped elapsed time equals farmingTime, and false in
     * every other pet branch.
     */
    boolean exceedMax;
    Image coinIcon;
    Image diamondIcon;

    public FarmDialog(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildUi();
    }

    /**
     * Lays out from top to bottom: the thumbnail, two requirement lines, a strip with avatar, info
     * and claim button, the grid of three buttons, and a tip line. Texts such as "19998", "10k",
     * "00:20:00" and "120.2K" are placeholders that refresh overwrites once data is set.
     */
    private void buildUi() {
        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();
        content.add(dragonImage = new Image(null, Scaling.fit)).size(500, 250).pad(10, 10, 10, 10);
        content.row();
        content.add(dpsRequireLabel = new Label(GameUtils.formatText("tip_dps_require", "19998"), gameAssets.getLabelStyle())).expandX().left();
        dpsRequireLabel.setFontScale(0.8f);
        content.row();
        content.add(maxTimeLabel = new Label(GameUtils.formatText("tip_max_farming_time", "02:00:00"), gameAssets.getLabelStyle())).expandX().left();
        maxTimeLabel.setFontScale(0.8f);
        content.row();

        Table t2 = new Table();
        Drawable backDrawable = skin.newDrawable("farm_dragon_bg");
        t2.setBackground(UiUtils.wrapDrawable(backDrawable));
        t2.pad(10);
        t2.add(avatar = new ShaderTable(UiUtils.wrapDrawable(skin.newDrawable("bg_road_avatar_bg")), skin.getDrawable("avatar_red_big"), 8f));

        infoTable = new Table();
        infoTable.defaults().left();
        infoTable.add(dpsValueLabel = new Label(GameUtils.formatText("tip_dps_is", "10k"), gameAssets.getLabelStyle())).colspan(2).expandX();
        dpsValueLabel.setColor(Color.valueOf("ddb234"));
        dpsValueLabel.setFontScale(0.8f);
        infoTable.row();

        infoTable.add(new Image(skin.getDrawable("ic_time"), Scaling.fit)).size(20);
        infoTable.add(timeLabel = new Label("00:20:00", gameAssets.getLabelStyle())).expandX().padLeft(10);
        timeLabel.setFontScale(0.8f);
        infoTable.row();

        Table t3 = new Table();
        t3.add(coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit)).size(20);
        t3.add(coinLabel = new Label("120.2K", gameAssets.getLabelStyle())).expandX().padLeft(10).width(90);
        coinLabel.setFontScale(0.8f);
        coinLabel.setAlignment(Align.left);
        t3.add(diamondIcon = new Image(skin.getDrawable("diamond"), Scaling.fit)).size(20);
        t3.add(diamondCostLabel = new Label("8", gameAssets.getLabelStyle())).padLeft(15);
        infoTable.add(t3).expandX().colspan(2);

        // The info column has a fixed width of 160, so long coin or DPS strings must fit there.
        // The coin label is also held at width 90 inside its own row.
        t2.add(infoTable).expand().fillY().padTop(10).padBottom(10).padLeft(15).width(160).left();
        diamondCostLabel.setFontScale(0.8f);
        // The claim button sits at the right of the strip. Its listener decides between choosing
        // and claiming from the profile at click time, not from the style refresh last applied.
        t2.add(claimButton = new FarmButton()).pad(0, 0, 0, 10).size(120, 70).center();
        claimButton.addListener(claimListener);
        content.add(t2).expandX().fillX().pad(10).height(100);
        content.row();

        Table t4 = new Table();

        TextButton.TextButtonStyle quickButtonStyle = new TextButton.TextButtonStyle();
        quickButtonStyle.up = UiUtils.wrapDrawable(skin.getDrawable("btn_bg_green"));
        quickButtonStyle.font = gameAssets.getGeneratedFont();

        TextButton.TextButtonStyle claimButtonStyle = new TextButton.TextButtonStyle();
        claimButtonStyle.up = UiUtils.wrapDrawable(skin.getDrawable("btn_bg_purple"));
        claimButtonStyle.font = gameAssets.getGeneratedFont();

        TextButton.TextButtonStyle levelUpButtonStyle = new TextButton.TextButtonStyle();
        levelUpButtonStyle.up = UiUtils.wrapDrawable(skin.getDrawable("btn_lv_up"));
        levelUpButtonStyle.font = gameAssets.getGeneratedFont();

        t4.defaults().space(10);
        t4.add(oneKeyFarmButton = new TextButtonWidget(GameUtils.getText("text_one_key_farming"), quickButtonStyle)).size(245, 50);
        oneKeyFarmButton.getLabel().setFontScale(0.8f);
        t4.add(idleFarmButton = new TextButtonWidget(GameUtils.getText("text_idle_dragon_farming"), levelUpButtonStyle)).size(245, 50);
        idleFarmButton.getLabel().setFontScale(0.8f);
        t4.row();
        t4.add(oneKeyClaimButton = new TextButtonWidget(GameUtils.getText("text_one_key_claim"), claimButtonStyle)).size(500, 50).colspan(2);
        oneKeyClaimButton.getLabel().setFontScale(0.8f);
        // All three bottom buttons share one listener, which tells them apart by comparing the
        // event's listener actor with these fields.
        oneKeyFarmButton.addListener(buttonListener);
        oneKeyClaimButton.addListener(buttonListener);
        idleFarmButton.addListener(buttonListener);

        content.add(t4).expandX().center().padTop(4).padBottom(10);
        content.row();

        content.add(farmingTipLabel = new Label(GameUtils.getText("tip_farming"), gameAssets.getLabelStyle())).expandX().left().pad(5).padTop(0);
        farmingTipLabel.setFontScale(0.6f);
        content.row();

        // This label is a free actor outside the content table. layout positions it, and refresh
        // shows it only when no pet farms this chapter.
        noDragonLabel = new Label(GameUtils.getText("tip_none_dragon"), gameAssets.getLabelStyle());
        noDragonLabel.pack();
        noDragonLabel.setVisible(false);
        addActor(noDragonLabel);

        resetButtons();
        setContent(content, 70, 30, 0, 30);
    }

    @Override
    public void act(float delta) {
        // Calls the parent act before the timer, so the dialog's own actions run before any
        // refresh this frame.
        super.act(delta);

        elapsed += delta;
        // At about 60 frames per second, the counter passes 1 after roughly 61 frames. Resetting
        // to 0 rather than subtracting 1 drops the overshoot, so each interval runs slightly over
        // a second.
        if (elapsed > 1) {
            elapsed = 0;
            refresh();
        }
    }

    @Override
    public void layout() {
        super.layout();

        float cx = getWidth();
        // Centres the label horizontally, shifts it 30 units left and keeps it at y = 200 in
        // dialog coordinates. It is recomputed on every layout, so it follows size changes.
        noDragonLabel.setPosition((cx - noDragonLabel.getWidth()) / 2 - 30, 200);
    }

    public void setFarmData(ChapterTable.Chapter farmData) {
        this.farmData = farmData;
        // Foreign chapters use the "scoin" and "diamond_pink" icons, and all others use "coin" and
        // "diamond". The icons change only here, not in refresh.
        coinIcon.setDrawable(skin.getDrawable(farmData.isForeign()?"scoin":"coin"));
        diamondIcon.setDrawable(skin.getDrawable(farmData.isForeign()?"diamond_pink":"diamond"));
        refresh();
    }

    /**
     * Redraws every label from the saved profile, the chapter and the controller clock. It is
     * called each second by act, by setFarmData, and after either claim path succeeds.
     */
    public void refresh() {
        try {
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            PetTable3.PetInfo pet = profile.userData.getFarmingPet(farmData.chapterId);
            int seconds = farmData.farmingTime;
            // Splits the cap into hours, minutes and seconds. For example, 5430 seconds gives 1,
            // 30 and 30, shown as 01:30:30, and 7200 gives 02:00:00.
            int hours = seconds / 3600;
            int minutes = (seconds % 3600) / 60;
            int seconds2 = seconds % 60;
            dragonImage.setDrawable(skin.getDrawable(farmData.thumb));
            dpsRequireLabel.setText(GameUtils.formatText("tip_dps_require", GameUtils.formatCompactNumber(farmData.farmingDps)));
            maxTimeLabel.setText(GameUtils.formatText("tip_max_farming_time", String.format("%02d:%02d:%02d", hours, minutes, seconds2)));
            // With no pet in this chapter, the info column hides, the message appears, the avatar
            // clears and the claim button reads "choose" in the level-up style.
            if (pet == null) {
                noDragonLabel.setVisible(true);
                infoTable.setVisible(false);
                avatar.setDrawable(null);
                claimButton.setLabelText(GameUtils.getText("text_choose"));
                claimButton.setLevelUpStyle();
                farmingTipLabel.setText(GameUtils.getText("tip_farming"));
            } else {
                GameController gameController = ServiceLocator.get().getInstance(GameController.class);
                // Holds the farming start time. If the profile has no snapshot for the pet,
                // reading startTime below throws, and the catch at the end ends this refresh.
                PetSnapshot level = profile.userData.getFarming(pet.id);

                long currentTime = gameController.currentTime();
                PetTable3.PetRecord petRecord = pet.getCurrentRecord();
                // Falls back to the pet's first record when it has no current one. The avatar and
                // reward drop come from that record.
                if (petRecord == null) {
                    petRecord = pet.records.get(0);
                }

                AvatarTable.AvatarInfo avatarInfo = profile.resources.get(petRecord.rewardDrop);
                // A clock value of 0 is treated as not yet known. The time shows 00:00:00, the
                // coins show the unknown text, and the claim button turns gray and disabled.
                if (currentTime != 0) {
                    // Whole seconds since the start time in milliseconds, capped at farmingTime. A
                    // gap of 9,000,000 ms gives 9000 seconds, which a 7200-second cap reduces to
                    // 7200.
                    int elapsed = Math.min((int) ((currentTime - level.startTime) / 1000), farmData.farmingTime);
                    int hour = elapsed / 3600;
                    int minute = (elapsed % 3600) / 60;
                    int second = elapsed % 60;
                    timeLabel.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                    // Whole minutes are what calcBattleReward takes. For example, 5430 seconds
                    // gives 90 minutes.
                    int time2 = elapsed / 60;
                    // hour / 2 is integer division before the round, so 5 hours gives 2 stones. At
                    // the cap one more is added, so a full 7200 seconds gives 1 + 1 = 2.
                    int canClaimStones = Math.round(hour / 2);
                    // Equality is reached only when the clamp above took effect or the time lands
                    // exactly on the cap. The red button and the "exceed" tip mark that the pet
                    // has stopped earning.
                    if (elapsed == farmData.farmingTime) {
                        canClaimStones++;
                        timeLabel.setColor(ChapterView.colorGreen);
                        coinLabel.setColor(ChapterView.colorRed);
                        farmingTipLabel.setText(GameUtils.getText("tip_exceed_farming_maximun"));
                        claimButton.setExceedStyle();
                        exceedMax = true;
                    } else {
                        timeLabel.setColor(Color.WHITE);
                        coinLabel.setColor(Color.WHITE);
                        farmingTipLabel.setText(GameUtils.getText("tip_farming"));
                        claimButton.setDefaultStyle();
                        exceedMax = false;
                    }
                    coinLabel.setText(GameUtils.formatCompactNumber(GameUtils.calcBattleReward(farmData, pet, time2)));
                    diamondCostLabel.setText(String.valueOf(canClaimStones));
                } else {
                    timeLabel.setColor(Color.WHITE);
                    timeLabel.setText(String.format("%02d:%02d:%02d", 0, 0, 0));
                    coinLabel.setColor(Color.WHITE);
                    coinLabel.setText(GameUtils.getText("tip_unknown"));
                    farmingTipLabel.setText(GameUtils.getText("tip_farming"));
                    claimButton.setDefaultStyle();
                    exceedMax = false;
                    // This is the only place the disabled flag is set. setDefaultStyle in the
                    // other branch changes only the background, not the flag.
                    claimButton.setDisabled(true);
                }

                noDragonLabel.setVisible(false);
                infoTable.setVisible(true);
                // The avatar drawable comes from the resources entry keyed by the record's
                // rewardDrop. The DPS line shows the pet's remaining energy.
                avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
                dpsValueLabel.setText(GameUtils.formatText("tip_dps_is", GameUtils.formatCompactNumber(pet.getRemainingEnergy())));
                claimButton.setLabelText(GameUtils.getText("text_claim"));
            }
            // The title is set from the chapter's name key on every successful pass in both
            // branches.
            String title = GameUtils.getText(farmData.name);
            setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the farming pet at click time. Without a pet it opens the host's chooser for this
     * chapter. With a pet it sends action 9 with the reincarnation count and energy, and credits
     * the reward only from the server's reply.
     */
    ClickListener claimListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            PetTable3.PetInfo pet = profile.userData.getFarmingPet(farmData.chapterId);
            ServiceLocator.get().getInstance(SoundManager.class).playClick();
            if (pet == null) {
                host.showMail(farmData);
            } else {
                ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);
                ActionParams params = new ActionParams(9);
                params.paramInt1 = profile.userData.getReincarnationCount();
                params.paramInt2 = profile.userData.getEnergy();
                // onFailure is empty, so a failed request changes no profile state and leaves the
                // display as it was.
                serverClient.connectServer(params, true, new ServerClient.ConnectCallback() {
                    @Override
                    public void onFailure(ActivityRecord result) {
                    }

                    @Override
                    public void onSuccess(ActivityRecord result) {
                        PetSnapshot snapshot = profile.userData.getFarming(pet.id);
                        // With no farming record for the pet, the reply is ignored, so a second
                        // claim for the same pet credits nothing.
                        if (snapshot == null) {
                            return;
                        }
                        // Uses the server's time, not the local clock. A negative gap becomes 0
                        // before the cap. For example, 7,500,000 ms gives 7500 seconds, capped to
                        // 7200, which is 120 minutes and so 1 + 1 = 2 diamonds, matching what
                        // refresh showed.
                        int elapsed = (int) Math.max(0, (result.time - snapshot.startTime)/1000);
                        elapsed = Math.min(elapsed, farmData.farmingTime);
                        int minutes = elapsed / 60;
                        long claimGold = GameUtils.calcBattleReward(farmData, pet, minutes);
                        int claimDiamond = Math.round(minutes/120);
                        if (elapsed == farmData.farmingTime) {
                            claimDiamond = claimDiamond + 1;
                        }
                        // Currency, the HUD text and the banner are applied only when the gold is
                        // positive. The farming record is removed below either way.
                        if (claimGold > 0) {
                            AnimationTable.AnimationEntry entry;
                            // Which currencies are credited depends on the profile's foreignLand
                            // flag, while the icons depend on farmData.isForeign. Foreign claims
                            // add longzhu and pink diamonds and use the "diamondp_light" banner.
                            if (profile.userData.foreignLand) {
                                profile.userData.addLongzhu(claimGold, 5);
                                profile.userData.addPinkDiamond(claimDiamond, 7);
                                host.getApp().getHud().showTextColored(GameUtils.formatText("tip_get_farming_revenues", GameUtils.formatCompactNumber(claimGold)), Color.WHITE);
                                entry = profile.spriteRes.getAnimation("diamondp_light");
                            } else {
                                profile.userData.addMoney(claimGold, 5);
                                profile.userData.addDiamondSrc(claimDiamond, 5);
                                host.getApp().getHud().showTextColored(GameUtils.formatText("tip_get_farming_revenues", GameUtils.formatCompactNumber(claimGold)), Color.WHITE);
                                entry = profile.spriteRes.getAnimation("diamond_light");
                            }
                            Animation<TextureRegion> animation = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(entry);
                            ServiceLocator.get().getInstance(GameController.class).screen.getHud().showBannerAnim(animation, claimDiamond);
                        }

                        // Ends the pet's farming before the refresh and farmView update, so both
                        // redraw from the cleared state.
                        profile.userData.removeFarming(pet.id);

                        refresh();
                        host.farmView.setFarmData(farmData);
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_coin.mp3");
                        // Posts the same event codes as the one-key claim path, plus 2003.
                        ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
                        ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                        ServiceLocator.get().getInstance(EventBus.class).post(2003, null);
                    }
                });
            }
        }
    };

    /**
     * Hides the dialog before sending any request, so each reply arrives while the dialog is
     * hidden. Every button sends the reincarnation count and energy as its two parameters.
     */
    ClickListener buttonListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor button = event.getListenerActor();
            hide();

            // One-key farming and idle farming send the same action 8. They differ only in the
            // boolean passed to dispatchIdleHeroes, false here and true below.
            if (button == oneKeyFarmButton) {
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);
                ActionParams params = new ActionParams(8);
                params.paramInt1 = profile.userData.getReincarnationCount();
                params.paramInt2 = profile.userData.getEnergy();
                serverClient.connectServer(params, true, new ServerClient.ConnectCallback() {
                    @Override
                    public void onFailure(ActivityRecord result) {
                    }

                    @Override
                    public void onSuccess(ActivityRecord result) {
                        // The success tip appears only when dispatchIdleHeroes returns true. The
                        // events and sound follow on every successful reply.
                        boolean fired = GameUtils.dispatchIdleHeroes(result.time, false);
                        if (fired) {
                            GameUtils.showTip(GameUtils.getText("tip_send_all_dragons_farming_ok"));
                        }
                        ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
                        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_send_farming.mp3");
                    }
                });
            } else if (button == idleFarmButton) {
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);
                ActionParams params = new ActionParams(8);
                params.paramInt1 = profile.userData.getReincarnationCount();
                params.paramInt2 = profile.userData.getEnergy();
                serverClient.connectServer(params, true, new ServerClient.ConnectCallback() {
                    @Override
                    public void onFailure(ActivityRecord result) {
                    }

                    @Override
                    public void onSuccess(ActivityRecord result) {
                        boolean fired = GameUtils.dispatchIdleHeroes(result.time, true);
                        if (fired) {
                            GameUtils.showTip(GameUtils.getText("tip_send_all_dragons_farming_ok"));
                        }
                        ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
                        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_send_farming.mp3");
                    }
                });
            } else if (button == oneKeyClaimButton) {
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);
                ActionParams params = new ActionParams(9);
                params.paramInt1 = profile.userData.getReincarnationCount();
                params.paramInt2 = profile.userData.getEnergy();
                serverClient.connectServer(params, true, new ServerClient.ConnectCallback() {
                    @Override
                    public void onFailure(ActivityRecord result) {
                    }

                    @Override
                    public void onSuccess(ActivityRecord result) {
                        // Settles every farming reward at the server's time. The refresh, sound
                        // and events happen only when settleFarmingRewards reports a change.
                        boolean fired = GameUtils.settleFarmingRewards(result.time);
                        if (fired) {
                            refresh();
                            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_coin.mp3");
                            ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
                            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                        }
                    }
                });
            }
        }
    };

    /**
     * A Table standing in for a button, with four backgrounds built once and swapped by the style
     * methods. It registers itself through UiUtils as a Hittable and attaches a press effect, and
     * the dialog adds its click handling as claimListener.
     */
    private class FarmButton extends Table implements Hittable {
        Drawable greenBackground;
        Drawable levelUpBackground;
        Drawable redBackground;
        Drawable grayBackground;
        Label label;
        boolean disabled;

        public FarmButton() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            greenBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_green"));
            levelUpBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
            redBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_red"));
            grayBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
            setBackground(greenBackground);
            // "Claim" is a placeholder. refresh replaces it with the localized claim or choose
            // text.
            add(label = new Label("Claim", assets.getLabelStyle())).expand().fill();
            label.setAlignment(Align.center);
            UiUtils.registerHittable(this);
            GameUtils.attachPressEffect(this);
        }

        @Override
        public boolean handleInput(InputEvent event, int pointer) {
            // Returns false for every event.
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        public void setLevelUpStyle() {
            setBackground(levelUpBackground);
        }

        public void setDefaultStyle() {
            setBackground(greenBackground);
        }

        public void setExceedStyle() {
            setBackground(redBackground);
        }

        /**
         * Passing true switches to the gray background. Passing false only stores the flag and
         * keeps the current background.
         */
        public void setDisabled(boolean flag) {
            disabled = flag;
            if (flag) {
                setBackground(grayBackground);
            }
        }

        public void setLabelText(String text) {
            label.setText(text);
        }
    }
}
