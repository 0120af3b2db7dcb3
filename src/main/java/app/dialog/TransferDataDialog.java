/*
 * Lets the player upload their save to the server under a transfer code, with a preview of the
 * hero and main stats above the controls. buildUi lays out the animated hero, the stat labels,
 * four instruction texts and two button rows stacked in one cell. refresh fills the labels from
 * the saved profile and switches to the code row when a code already exists. From the get-code
 * row, a confirmed tap uploads the encoded save through requestTransferCode, and
 * handleTransferResponse stores the returned code. From the code row, confirm queries the code's
 * state and cancel revokes it; all three requests are signed JSON posts through the command
 * dispatcher that report results through the HUD.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.IntMap;
import app.bounds.ProtectedInt;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Scaling;

import java.io.StringWriter;

import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.battle.GameUtils;
import app.bounds.StringUtils;
import app.bounds.UiUtils;
import app.data.AtlasTable;
import app.data.AvatarTable;
import app.data.PetTable;
import app.data.PetTable3;
import app.game3.PlayerData2;
import app.hit.TextButtonWidget;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonJson;
import app.ui.ShaderActor;
import game.net.CommandDispatcher;
import game.net.ResponseCallback;

/// 通过转移码导出游戏数据
public class TransferDataDialog extends BaseDialog {

    /// 游戏角色英雄
    ShaderActor heroActor;
    Label heroNameLabel;
    /// 英雄等级
    Label levelLabel;
    Label prestigeLabel;
    Label reincarnationLabel;
    /**
     * Despite its name, refresh fills this with the diamond count; it sits beside the diamond
     * icon.
     */
    Label coinLabel;
    /**
     * refresh fills this with the money count in compact form; it sits beside the coin icon.
     */
    Label coinsLabel;
    /**
     * Shows getDiamondSpend in compact form, beside the longzu icon.
     */
    Label gemLabel;
    /**
     * Rebuilt by refresh with one icon for each key of the player's dragons map that has a pet
     * entry.
     */
    Table gemTable;

    /**
     * This and getCodeTable share one stacked cell; showTransferCode and showGetCodeView always
     * toggle both, so exactly one of them is visible.
     */
    Table transferCodeTable;
    Label transferCodeLabel;
    Table getCodeTable;
    /// 启用转移码
    TextButtonWidget confirmButton;
    /// 取消转移码
    TextButtonWidget cancelButton;
    /// 获取转移码
    TextButtonWidget getCodeButton;
    DialogRouter host;
    /**
     * Seconds left before confirmButton is enabled again; a status-0 query sets it to 2 and act
     * counts it down.
     */
    float cooldown;

    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            // The click sound plays on every tap, even on a disabled button whose branch then
            // returns.
            ServiceLocator.get().getInstance(SoundManager.class).playClick();
            if (actor == getCodeButton) {
                // The button stays disabled while an upload is in flight, so repeat taps cannot
                // send a second request.
                if (getCodeButton.isDisabled()) {
                    return;
                }
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                // A blank code means none has been issued yet, so the player is asked before
                // uploading; a stored code is simply shown again without a request.
                if (StringUtils.isBlank(profile.transferCode)) {
                    host.showConfirm(GameUtils.getText("tip_confirm_transfer_data"), new Runnable() {
                        @Override
                        public void run() {
                            // Disabled before the request goes out, and enabled again once the
                            // request is turned down, fails, is cancelled or gets a reply.
                            getCodeButton.setDisabled(true);
                            requestTransferCode();
                        }
                    });
                } else {
                    showTransferCode(profile.transferCode);
                }
            } else if (actor == confirmButton) {
                // confirmButton is disabled for two seconds after a status-0 query, so taps in
                // that window send nothing.
                if (!confirmButton.isDisabled()) {
                    queryTransfer();
                }
            } else if (actor == cancelButton) {
                // Only the confirm callback sends the cancel request; cancelTransfer itself
                // returns early when the profile has no code.
                host.showConfirm(GameUtils.getText("tip_confirm_cancel_transfer"), new Runnable() {
                    @Override
                    public void run() {
                        cancelTransfer();
                    }
                });
            }
        }
    };

    public TransferDataDialog(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildUi();
    }

    /**
     * The label shows the code through the localized format, replacing the placeholder set in
     * buildUi.
     */
    private void showTransferCode(String transferCode) {
        // 显示转移码
        transferCodeTable.setVisible(true);
        getCodeTable.setVisible(false);
        transferCodeLabel.setText(GameUtils.formatText("tip_your_transfer_code", transferCode));
    }

    /// 生成数据交换码
    private void requestTransferCode() {
        final SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // A blank hero name ends the upload before any request and enables the button again,
        // because the confirm callback disabled it.
        if (StringUtils.isBlank(profile.userData.heroName)) {
            host.getApp().getHud().showText(GameUtils.getText("tip_cannot_transfer_data1"));
            getCodeButton.setDisabled(false);
            return;
        }
        CommandDispatcher dispatcher = ServiceLocator.get().getInstance(CommandDispatcher.class);
        // The body is a JSON object with the device id, the play time cast to int (any fraction
        // dropped), the hero name and the whole profile JSON Base64-encoded as userData; the text
        // is then signed with the SDK channel before posting.
        Net.HttpRequest request = GameUtils.createPostRequest(GameUtils.buildApiUrl("getTransferCode"));
        Json json = new Json(JsonWriter.OutputType.json);
        host.getApp().getPlatform();
        StringWriter writer = new StringWriter();
        json.setWriter(writer);
        json.writeObjectStart();
        {
            json.writeValue("uuid", GameUtils.getDeviceId());
            json.writeValue("gameTime", (int) profile.userData.gameTime, int.class);
            json.writeValue("userName", profile.userData.heroName);
            json.writeValue("userData", Base64Coder.encodeString(profile.toJsonString()), String.class);
        }
        json.writeObjectEnd();
        String string = writer.toString();
        String content = GameUtils.buildSignedPayload(string, SaveProfile.getSdkChannel());
        request.setContent(content);
        // Every callback below except onServerOk and onInstructionsApplied enables getCodeButton
        // again, onSuccess doing so through handleTransferResponse.
        dispatcher.post(request, new ResponseCallback() {
            @Override
            public void onServerOk(Net.HttpResponse response, JsonValue root) {
                GameUtils.onPromoResponse(response, root);
            }

            @Override
            public void onSuccess(Net.HttpResponse response, JsonValue root) {
                handleTransferResponse(root);
            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse response) {
                host.getApp().getHud().hidePause();
            }

            @Override
            public void cancelled() {
                getCodeButton.setDisabled(false);
            }

            @Override
            public void onHttpError(Net.HttpResponse response) {
                // A timeout posts event 1031 with the localized timeout text before the button is
                // enabled again.
                ServiceLocator.get().getInstance(EventBus.class).post(1031,
                        GameUtils.getText("text_http_timeout"));
                getCodeButton.setDisabled(false);
            }

            @Override
            public void failed(Throwable t) {
                String err = t.getMessage();
                host.getApp().getHud().sendEvent(GameUtils.formatText("tip_network_exception", err));
                getCodeButton.setDisabled(false);
            }
        }, true);
    }

    private void handleTransferResponse(JsonValue root) {
        // The button is enabled first, so every status, unknown ones included, leaves it usable;
        // getInt throws if recordStatus is missing from the reply.
        getCodeButton.setDisabled(false);
        int recordStatus = root.getInt("recordStatus");
        switch (recordStatus) {
        // An unlisted status shows nothing.
        default:
            break;
        case 1:
            host.getApp().getHud().showText(GameUtils.getText("tip_transfer_data_cheat"));
            break;
        case 2:
            host.getApp().getHud().showText(GameUtils.getText("tip_game_data_expire"));
            break;
        // Status 3 posts event 1031 with the in-progress text and also shows the same text as
        // status 1.
        case 3:
            ServiceLocator.get().getInstance(EventBus.class).post(1031,
                    GameUtils.getText("tip_transfer_data_doing"));
            host.getApp().getHud().showText(GameUtils.getText("tip_transfer_data_cheat"));
            break;
        case 0:
        // Statuses 0 and 4 both carry a code: it is stored in the profile, event 1007 is posted
        // and the code row is shown; getString throws if transferCode is absent.
        case 4: {
            final String transferCode = root.getString("transferCode");
            // 更新转移码
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            profile.transferCode = transferCode;
            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
            showTransferCode(transferCode);
            break;
        }
        }
    }

    /**
     * The reverse of showTransferCode; a successful cancel uses it to bring back the get-code row.
     */
    private void showGetCodeView() {
        transferCodeTable.setVisible(false);
        getCodeTable.setVisible(true);
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        Table root = new Table();
        root.defaults().space(4);

        // The hero level for the current energy value picks the avatar; with no matching level the
        // skeleton key falls back to hero_Alvis. The entry for the key is read directly, so the
        // key must exist in the atlas table.
        PetTable.PetLevel petLevel = profile.heroes.getLevel(profile.userData.getEnergy());
        AvatarTable.AvatarInfo avatarInfo = null;
        if (petLevel != null) {
            AvatarTable avatarTable = profile.resources;
            int resId = petLevel.resId;
            avatarInfo = avatarTable.get(resId);
        }
        AtlasTable atlas = ServiceLocator.get().getInstance(SaveProfile.class).skeletonRes;
        AtlasTable.AtlasEntry entry = atlas.get(avatarInfo == null ? "hero_Alvis" : avatarInfo.skeleton);
        TextureAtlas atlas2 = assets.loadAtlas(entry.skeletonAtlas);
        SkeletonJson loader = new SkeletonJson(atlas2);
        SkeletonData skeletonJson = loader.readSkeletonData(Gdx.files.internal(entry.skeletonFile));
        // scale1 is the default crossfade between animations, which Spine's AnimationStateData
        // measures in seconds, so 0.2 seconds here.
        AnimationStateData skeletonData = new AnimationStateData((skeletonJson));
        float scale1 = 0.2f;
        skeletonData.setDefaultMix(scale1);
        Table heroProfile = new Table();
        heroProfile.pad(10);
        heroProfile.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg4")));
        // The hero cell is 98 by 133; the actor offset 49, 66 is half of each, rounded down for
        // the height, and the profile row below is this height plus 77, that is 210.
        float width = 98;
        float height = 133;
        {
            heroActor = new ShaderActor(assets.batchQueue, new Skeleton(skeletonData.getSkeletonData()),
                    new AnimationState(skeletonData));

            heroActor.getStateMachine().setAnimation(0, "idle", true);
            heroActor.setOffset(49, 66);
            // Which skin parts show depends on land unlock and a pending trace; refresh repeats
            // this call so the preview follows later changes.
            GameUtils.setPlayerSkinVisibility(heroActor.getModel(), profile.userData.isLandUnlocked(), profile.userData.hasPendingTrace());
            heroProfile.add(heroActor)
                    .size(width, height)
                    .pad(20, 20, 10, 20);
        }

        Table basicInfoTable = new Table();
        Label.LabelStyle labelStyle = assets.getLabelStyle();
        {
            basicInfoTable.defaults().space(6);
            basicInfoTable.padTop(15);
            Label nameLabel = new Label(GameUtils.getText("tip_hero_name"), labelStyle);
            basicInfoTable.add(nameLabel);
            nameLabel.setFontScale(0.8f);
            heroNameLabel = new Label(GameUtils.getText("text_hero_name"), labelStyle);
            basicInfoTable.add(heroNameLabel).expandX().left();
            heroNameLabel.setFontScale(0.8f);
            Label levelLabel = new Label(GameUtils.getText("text_hero_level"), labelStyle);
            basicInfoTable.add(levelLabel);
            levelLabel.setFontScale(0.8f);
            {
                // This and the other placeholder texts ("5", "110M") are only seen until refresh
                // writes the real values.
                this.levelLabel = new Label("Lv.10", labelStyle);
                basicInfoTable.add(this.levelLabel).expandX().left();
                this.levelLabel.setFontScale(0.8f);
            }
            basicInfoTable.row();
            Label pLabel = new Label(GameUtils.getText("text_stat_prestige"), labelStyle);
            basicInfoTable.add(pLabel);
            pLabel.setFontScale(0.8f);
            {
                prestigeLabel = new Label("5", labelStyle);
                basicInfoTable.add(prestigeLabel).expandX().left();
                prestigeLabel.setFontScale(0.8f);
            }
            Label prLabel = new Label(GameUtils.getText("text_stat_reincarnation"), labelStyle);
            basicInfoTable.add(prLabel);
            prLabel.setFontScale(0.8f);
            {
                reincarnationLabel = new Label("5", labelStyle);
                basicInfoTable.add(reincarnationLabel).expandX().left();
                reincarnationLabel.setFontScale(0.8f);
            }
            basicInfoTable.row();
            Image line = new Image(skin.newDrawable("line_white"));
            // The divider spans all four columns of the label and value pairs above it, like the
            // two rows that follow.
            basicInfoTable.add(line).height(1)
                    .expandX().fillX()
                    .colspan(4)
                    .pad(8, 4, 0, 10);
            basicInfoTable.row();
            Table infoTable = new Table();
            infoTable.defaults().space(5);
            infoTable.add(new Image(skin.getDrawable("coin"), Scaling.fit)).size(25);
            {
                coinsLabel = new Label("110M", labelStyle);
                infoTable.add(coinsLabel).expandX().left().padLeft(10);
                coinsLabel.setFontScale(0.8f);
            }
            infoTable.add(new Image(skin.getDrawable("diamond"), Scaling.fit)).size(25);
            {
                coinLabel = new Label("110M", labelStyle);
                infoTable.add(coinLabel).expandX().left().padLeft(10);
                coinLabel.setFontScale(0.8f);
            }
            infoTable.add(new Image(skin.getDrawable("longzu"), Scaling.fit)).size(25);
            {
                gemLabel = new Label("110M", labelStyle);
                infoTable.add(gemLabel).expandX().left().padLeft(10);
                gemLabel.setFontScale(0.8f);
            }
            basicInfoTable.add(infoTable).expandX().fillX()
                    .height(40).colspan(4);
            basicInfoTable.row();
            {
                gemTable = new Table();
                basicInfoTable.add(gemTable).expandX().fillX()
                        .height(50).colspan(4);
            }
        }

        heroProfile.add(basicInfoTable)
                .expand().fill()
                .pad(10);

        // Height works out to 133 + 77 = 210, enough for the hero cell plus its padding.
        root.add(heroProfile).expandX().fillX().height(height + 77);
        root.row();
        // All four instruction texts share this hex color, a width of 800 for wrapping and 70
        // percent font size.
        final Color txColor = Color.valueOf("59493f");
        {
            Label allServerLabel = new Label(
                    GameUtils.getText("tip_transfer_data_out1"), labelStyle);
            root.add(allServerLabel).width(800)
                    .padTop(10)
                    .padLeft(20)
                    .padRight(20);
            allServerLabel.setFontScale(0.7f);
            allServerLabel.setWrap(true);
            allServerLabel.setColor(txColor);
        }
        root.row();
        {
            Label allServerLabel = new Label(
                    GameUtils.getText("tip_transfer_data_out2"), labelStyle);
            root.add(allServerLabel).width(800)
                    .padLeft(20)
                    .padRight(20);
            allServerLabel.setFontScale(0.7f);
            allServerLabel.setWrap(true);
            allServerLabel.setColor(txColor);
        }
        root.row();
        {
            Label allServerLabel = new Label(
                    GameUtils.getText("tip_transfer_data_out3"), labelStyle);
            root.add(allServerLabel).width(800)
                    .padLeft(20)
                    .padRight(20);
            allServerLabel.setFontScale(0.7f);
            allServerLabel.setWrap(true);
            allServerLabel.setColor(txColor);
        }
        root.row();

        {
            Label allServerLabel = new Label(
                    GameUtils.getText("tip_transfer_data_out4"), labelStyle);
            root.add(allServerLabel).width(800)
                    .padLeft(20)
                    .padRight(20);
            allServerLabel.setFontScale(0.7f);
            allServerLabel.setWrap(true);
            allServerLabel.setColor(txColor);
        }
        root.row();
        getCodeTable = new Table();
        // style2 copies style and then swaps only the up drawable, so both styles share the font
        // and the gray disabled background.
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
        style.font = assets.getGeneratedFont();
        style.disabled = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
        TextButton.TextButtonStyle style2 = new TextButton.TextButtonStyle(style);
        style2.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
        style2.disabled = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
        {
            getCodeButton = new TextButtonWidget(GameUtils.getText("text_get_transfer_code"), style);
            getCodeButton.addListener(clickListener);
            getCodeTable.add(getCodeButton).size(330, 60);
        }
        transferCodeTable = new Table();
        {
            // The key itself is the first text; the row is hidden until showTransferCode, which
            // always sets the real text first.
            transferCodeLabel = new Label("tip_your_transfer_code", labelStyle);
            transferCodeTable.add(transferCodeLabel).expandX().center();
        }
        {
            confirmButton = new TextButtonWidget(GameUtils.getText("tip_transfer_ok"), style2);
            transferCodeTable.add(confirmButton).size(200, 60).padLeft(40).padRight(15);
        }
        {
            cancelButton = new TextButtonWidget(GameUtils.getText("text_cancel"), style);
            transferCodeTable.add(cancelButton).size(100, 60).padRight(15);
            // The code row starts hidden, so the get-code row shows until showTransferCode runs.
            transferCodeTable.setVisible(false);
        }
        // stack places both rows in one cell on top of each other; visibility alone decides which
        // one is seen and tapped.
        root.stack(transferCodeTable, getCodeTable).expandX().center().padTop(10).width(800);
        cancelButton.addListener(clickListener);
        confirmButton.addListener(clickListener);
        setContent(root, 80, 40, 10, 40);
        resetButtons();
        setPrefSize(780, 480);
        setDismissable(false);
        setTitle(GameUtils.getText("tip_save_file_title"));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The countdown runs only while cooldown is positive, and the frame that takes it to zero
        // or below enables confirm once; with 2 seconds and 1/60-second frames that is about 120
        // frames.
        if (cooldown > 0) {
            cooldown -= delta;
            if (cooldown <= 0) {
                confirmButton.setDisabled(false);
            }
        }
    }

    protected void cancelTransfer() {
        final SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // With no stored code there is nothing to revoke, so no request is sent.
        if (!profile.hasTransferCode()) {
            return;
        }
        Net.HttpRequest request = GameUtils.createPostRequest(GameUtils.buildApiUrl("cancelTransferCode"));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter writer = new StringWriter();
        json.setWriter(writer);

        json.writeObjectStart();
        {
            // The body holds the code and the hero name, signed the same way as the upload.
            json.writeValue("transferCode", profile.transferCode, String.class);
            json.writeValue("userName", profile.userData.heroName, String.class);
        }
        json.writeObjectEnd();
        String string = writer.toString();
        String content = GameUtils.buildSignedPayload(string, SaveProfile.getSdkChannel());
        request.setContent(content);
        CommandDispatcher dispatcher = ServiceLocator.get().getInstance(CommandDispatcher.class);
        dispatcher.post(request, new ResponseCallback() {
            @Override
            public void onServerOk(Net.HttpResponse response, JsonValue root) {
                GameUtils.onPromoResponse(response, root);
            }

            @Override
            public void onSuccess(Net.HttpResponse response, JsonValue root) {
                int status = root.getInt("status");
                switch (status) {
                case 0:
                // Statuses 0 and -2 both drop the local code: the profile field is cleared, event
                // 1007 posted and the get-code row shown; every other status keeps the code.
                case -2:
                    // 删除转移码
                    profile.transferCode = null;
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    showGetCodeView();
                    break;
                case -1:
                    host.getApp().getHud().showText(
                            GameUtils.getText("tip_transfer_code_miss"));
                    break;
                case -3:
                    host.getApp().getHud().showText(
                            GameUtils.getText("tip_transfer_code_used"));
                    break;
                // Unlisted statuses are shown as raw text with the number.
                default:
                    host.getApp().getHud().showText(
                            "Unknown status=" + status);
                    break;
                }
            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse response) {
                // empty
            }

            @Override
            public void cancelled() {
                // cancelled and failed hide the pause overlay, while onHttpError only posts the
                // timeout event.
                host.getApp().getHud().hidePause();
            }

            @Override
            public void onHttpError(Net.HttpResponse response) {
                ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.getText("text_http_timeout"));
            }

            @Override
            public void failed(Throwable t) {
                String err = t.getMessage();
                GameUtils.showNetworkError(err);
                host.getApp().getHud().hidePause();
            }
        }, true);
    }

    protected void queryTransfer() {
        final SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // A query needs a stored code; the body then carries only that code.
        if (!profile.hasTransferCode()) {
            return;
        }
        Net.HttpRequest request = GameUtils.createPostRequest(GameUtils.buildApiUrl("queryTransferCode"));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter writer = new StringWriter();
        json.setWriter(writer);

        json.writeObjectStart();
        {
            json.writeValue("transferCode", profile.transferCode, String.class);
        }
        json.writeObjectEnd();
        String string = writer.toString();
        String content = GameUtils.buildSignedPayload(string, SaveProfile.getSdkChannel());
        request.setContent(content);
        CommandDispatcher dispatcher = ServiceLocator.get().getInstance(CommandDispatcher.class);
        dispatcher.post(request, new ResponseCallback() {
            @Override
            public void onServerOk(Net.HttpResponse response, JsonValue root) {
                GameUtils.onPromoResponse(response, root);
            }

            @Override
            public void onSuccess(Net.HttpResponse response, JsonValue root) {
                int status = root.getInt("status");
                switch (status) {
                case 0:
                    // Status 0 shows the in-progress text with the code and locks confirm for two
                    // seconds through cooldown and act.
                    host.getApp().getHud().showText(GameUtils.formatText(
                            "tip_transfer_data_doing", profile.transferCode));
                    confirmButton.setDisabled(true);
                    cooldown = 2;
                    break;
                case -1:
                    host.getApp().getHud().showText(
                            GameUtils.getText("tip_transfer_code_miss"));
                    break;
                case -3:
                    // The save is cleared as soon as this status arrives, before the player
                    // answers; the confirm callback then exits the app and calls the platform's
                    // finish.
                    SaveProfile.clearSave();
                    host.showConfirm(GameUtils.getText("tip_game_data_clear"), new Runnable() {
                        @Override
                        public void run() {
                            Gdx.app.exit();
                            host.getApp().getPlatform().finish();
                        }
                    });
                    break;
                case -2:
                    host.getApp().getHud().showText(
                            GameUtils.getText("tip_transfer_code_invalid"));
                    break;
                default:
                    host.getApp().getHud().showText(
                            "Unknown status=" + status);
                    break;
                }
            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse response) {
                // empty
            }

            @Override
            public void cancelled() {
                // empty
            }

            @Override
            public void onHttpError(Net.HttpResponse response) {
                ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.getText("text_http_timeout"));
            }

            @Override
            public void failed(Throwable t) {
                String err = t.getMessage();
                GameUtils.showNetworkError(err);
            }
        }, true);
    }

    public void refresh() {
        // Reads the live profile each time it is called; nothing else writes these labels or the
        // dragon icons.
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        int diamond = profile.userData.getDiamonds();
        long coin = profile.userData.getMoneyCount();
        long npcGemCount = profile.userData.getDiamondSpend();
        int energy = profile.userData.getEnergy();
        PlayerData2 pave = profile.userData;
        int prestige2 = pave.prestigeCount;
        int reincarnation = pave.getReincarnationCount();
        reincarnationLabel.setText(String.valueOf(reincarnation));
        coinLabel.setText(String.valueOf(diamond));
        gemLabel.setText(GameUtils.formatCompactNumber(npcGemCount));
        levelLabel.setText(GameUtils.formatText("tip_lv", energy));
        coinsLabel.setText(GameUtils.formatCompactNumber(coin));
        prestigeLabel.setText(String.valueOf(prestige2));
        heroNameLabel.setText(GameUtils.getHeroName());
        GameUtils.setPlayerSkinVisibility(heroActor.getModel(), profile.userData.isLandUnlocked(),
                profile.userData.hasPendingTrace());
        // clear removes the old icons, and reset also drops the defaults and alignment, so spacing
        // and left alignment are set again before adding.
        gemTable.clear();
        gemTable.reset();
        gemTable.defaults().space(8);
        gemTable.left();
        IntMap<ProtectedInt> dragons = pave.dragons;

        IntMap.Entries<ProtectedInt> entries = dragons.entries();
        // Only the keys are read, in the map's iteration order; keys with no pet entry are
        // skipped, and the rest need at least one record whose rewardDrop names an avatar with a
        // drawable in the skin.
        while (entries.hasNext) {
            IntMap.Entry<ProtectedInt> next = entries.next();
            PetTable3.PetInfo info = profile.pets.getPet(next.key);
            if (info == null) {
                continue;
            }
            AvatarTable.AvatarInfo record = profile.resources.get(info.records.get(0).rewardDrop);
            Image image = new Image(skin.getDrawable(record.avatar), Scaling.fit);
            gemTable.add(image).size(40);
        }
        // An empty expanding cell takes the leftover width, so the icons stay packed to the left.
        gemTable.add().expandX();
        // A stored code switches to the code row; without one, whichever row is showing stays as
        // it is.
        if (profile.hasTransferCode()) {
            showTransferCode(profile.transferCode);
        }
    }
}
