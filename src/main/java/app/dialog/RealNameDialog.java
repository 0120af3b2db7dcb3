/*
 * Collects a player's real name and identity-card number, checks them locally, and posts them to a
 * server endpoint for real-name verification. A click on the verify button runs submit(), which
 * needs the agreement checkbox ticked, a valid name and ID, an age of at least 18 taken from the
 * birth date inside the ID, and at least 5 seconds since the dialog began acting or since the last
 * request. On a zero succFlag the name and ID go into SaveProfile, event 1007 is posted and the
 * dialog hides. Detaching the dialog posts event 1033.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.bounds.Validators;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.hit.PressScaleButton;
import app.hit.TextButtonWidget;
import app.hit.TextFieldWidget;
import app.host.ExitScreen;
import app.endless.ExitDialog;
import app.ui.effects.ScaleButton;
import app.ui.effects.ScaleTextButton;
import app.core.EventBus;
import app.core.ServiceLocator;
import game.net.CommandDispatcher;
import http.JsonCallback;

public class RealNameDialog extends BaseDialog {
    TextField nameField;
    TextField idField;
    ScaleTextButton verifyButton;
    ScaleButton agreeCheckbox;
    /**
     * One listener instance, attached to verifyButton in buildUi; each click goes straight to
     * submit().
     */
    ClickListener verifyClickListener = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            submit();
        }
    };

    /**
     * Runs its checks in a fixed order and returns with a tip at the first that fails: agreement,
     * name format, ID format, age, then the 5-second throttle. The throttle comes last, so
     * rejected input never resets elapsedTime. Only a request that is about to be sent sets it
     * back to 0.
     */
    private void submit() {
        ( (SoundManager) ServiceLocator.get().getInstance(SoundManager.class)).playClick();
        if (!agreeCheckbox.isChecked()) {
            GameUtils.showTip("请确认勾选已经阅读协议");
            return;
        }
        final String name = nameField.getText();
        final String id = idField.getText();
        if (!Validators.isValidName(name)) {
            GameUtils.showTip("名字不合法");
            return;
        }
        if (!Validators.isValidId(id)) {
            GameUtils.showTip("身份证号不合法");
            return;
        }
        // 15-digit IDs carry a two-digit year, 18-digit IDs a four-digit one
        String strBirthday = (id.length() == 15 ? "19" + id.substring(6, 8) : id.substring(6, 10)) + (id.length() == 15 ? id.substring(8, 10) : id.substring(10, 12)) + (id.length() == 15 ? id.substring(10, 12) : id.substring(12, 14));
        // strBirthday is yyyyMMdd: an 18-digit ID with 20050607 from index 6 gives 20050607, and a
        // 15-digit ID with 050607 from index 6 gives 19050607. The cutoff is the current time
        // minus 18 calendar years. A birth instant after the cutoff means under 18. A birthday
        // exactly 18 years ago today falls at midnight, before the cutoff, so it passes.
        Calendar calendar = Calendar.getInstance();
        calendar.add(calendar.YEAR, -18);
        long timeStamp18 = calendar.getTimeInMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            long birTimestemp = simpleDateFormat.parse(strBirthday).getTime();
            if (birTimestemp > timeStamp18) {
                GameUtils.showTip("认证不通过，游戏对未满18周岁的玩家不提供服务。");
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // elapsedTime grows in act(). A second submit 3 seconds after a request was sent is
        // therefore refused, and one after 5 seconds goes through.
        if (elapsedTime < 5) {
            GameUtils.showTip("稍等一会才可以进行实名认证");
            return;
        }
        elapsedTime = 0;
        // The body is a JSON object with three string fields, uuid, gamerName and cardId, written
        // in standard json output. buildSignedPayload then wraps it together with the SDK channel,
        // and the result becomes the POST content.
        final String url = GameUtils.buildApiUrl("nameCardIdCheck");
        Net.HttpRequest request = GameUtils.createPostRequest(url);
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter writer = new StringWriter();
        json.setWriter(writer);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtils.getDeviceId());
        json.writeValue("gamerName", name);
        json.writeValue("cardId", id);
        json.writeObjectEnd();
        String postData = writer.toString();
        postData = GameUtils.buildSignedPayload(postData, SaveProfile.getSdkChannel());
        request.setContent(postData);

        // name and id are final so the anonymous callback can still read them when the response
        // arrives, after submit() has returned.
        CommandDispatcher dispatcher = (CommandDispatcher) ServiceLocator.get().getInstance(CommandDispatcher.class);
        dispatcher.post(request, new JsonCallback() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue JsonData) {
                // Only a succFlag of 0 stores the name and ID in the profile, posts 1007 and hides
                // the dialog. Any other value shows the failure tip and leaves the dialog open, so
                // the player can retry once the throttle allows.
                int succFlag = JsonData.getInt("succFlag");
                String status;
                if (succFlag == 0) {
                    SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                    saveProfile.realName = name;
                    saveProfile.realId = id;
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    hide();
                    status = "实名认证成功.";
                } else {
                    status = "实名认证失败.";
                }
                GameUtils.showTip(status);
            }

            @Override
            public void onServerOk(Net.HttpResponse httpResponse, JsonValue JsonData) {
                ServiceLocator.get().getInstance(EventBus.class).post(10067,null);
            }

        }, true);

    }

    /**
     * Starts at 0, so submissions in the first 5 seconds after the dialog begins acting are also
     * refused.
     */
    float elapsedTime;

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsedTime += delta;
    }

    /**
     * The native text-input callback may run off the render thread, so setText is posted back to
     * it with postRunnable. A cancel leaves the field unchanged.
     */
    Input.TextInputListener nameInputListener = new Input.TextInputListener() {
        @Override
        public void input(String text) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    nameField.setText(text);
                }
            });
        }

        @Override
        public void canceled() {

        }
    };
    /**
     * Same thread hand-off as nameInputListener, but writes into idField.
     */
    Input.TextInputListener idInputListener = new Input.TextInputListener() {
        @Override
        public void input(String text) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    idField.setText(text);
                }
            });
        }

        @Override
        public void canceled() {

        }
    };

    /**
     * Kept so setParent can reach the app's loading screen.
     */
    DialogRouter game;

    /**
     * The base dialog takes the router's skin, and the whole layout is built here, so every widget
     * exists before any listener can fire.
     */
    public RealNameDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    /**
     * Lays out one column: a wrapped notice, a decorated caption and field for the name, the same
     * pair for the ID, the agreement row, then the verify button.
     */
    private void buildUi() {
        GameAssets assets = (GameAssets) ServiceLocator.get().getInstance(GameAssets.class);

        Table table = new Table();
        table.defaults().space(6);

        Label label = new Label("根据《网络游戏管理暂行办法》，用户需使用有效身份证件进行实名认证后才能进入游戏！", assets.getLabelStyle());
        label.setAlignment(Align.topLeft);
        label.setFontScale(0.9f);
        label.setColor(GameData.shadowColor);
        label.setWrap(true);

        Color titleColor = Color.valueOf("39312b");

        Table hintTable = new Table();
        hintTable.add(label).size(560,90);
        table.add(hintTable).expandX().fillX();
        table.row();

        Table realNameLabelTb = new Table();
        realNameLabelTb.defaults().space(16);
        Image pleft = new Image(skin.getDrawable("pleft"));
        realNameLabelTb.add(pleft);
        Label label2 = new Label("真实姓名", assets.getLabelStyle());
        realNameLabelTb.add(label2);
        label2.setFontScale(0.8f);
        label2.setColor(titleColor);
        Image pright = new Image(skin.getDrawable("pright"));
        realNameLabelTb.add(pright);

        table.add(realNameLabelTb).expandX().center();
        table.row();

        // Both fields share this one style, so the background padding (15 left, top and right, 10
        // bottom) and the 3 by 45 cursor apply to name and ID alike.
        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.background = skin.getDrawable("frame_bg1");
        textFieldStyle.background.setBottomHeight(10);
        textFieldStyle.background.setLeftWidth(15);
        textFieldStyle.background.setTopHeight(15);
        textFieldStyle.background.setRightWidth(15);
        textFieldStyle.font = assets.getGeneratedFont();
        textFieldStyle.fontColor = Color.WHITE;
        textFieldStyle.cursor = new TextureRegionDrawable(new TextureRegion(assets.getBlackTexture()));
        textFieldStyle.cursor.setMinHeight(45);
        textFieldStyle.cursor.setMinWidth(3);

        nameField = new TextFieldWidget("", textFieldStyle);
        nameField.setMessageText("点击这里输入真实姓名");
        // The native input prompt opens only when the profile's inputType is 1 or debug mode is
        // on, and it is pre-filled with the field's current text. Otherwise this listener does
        // nothing.
        nameField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int inputType = ServiceLocator.get().getInstance(SaveProfile.class).inputType;
                if (inputType == 1 || GameConfig.debugMode) {
                    String txt = nameField.getText();
                    if (txt == null || txt.trim().length() == 0) {
                        txt = nameField.getMessageText();
                    }
                    Gdx.input.getTextInput(nameInputListener, GameUtils.getText("text_input"), nameField.getText(), "");
                }
            }
        });
        idField = new TextFieldWidget("", textFieldStyle);
        idField.setMessageText("请输入身份证号");
        // Same gate as the name field; the result arrives through idInputListener.
        idField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int inputType = ServiceLocator.get().getInstance(SaveProfile.class).inputType;
                if (inputType == 1 || GameConfig.debugMode) {
                    String txt = idField.getText();
                    if (txt == null || txt.trim().length() == 0) {
                        txt = idField.getMessageText();
                    }
                    Gdx.input.getTextInput(idInputListener, GameUtils.getText("text_input"), idField.getText(), "");
                }
            }
        });
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
        textButtonStyle.font = assets.getGeneratedFont();
        verifyButton = new TextButtonWidget("立即认证", textButtonStyle);
        verifyButton.addListener(verifyClickListener);

        table.add(nameField).expandX().fillX();
        table.row();

        Table realIdLabelTb = new Table();
        realIdLabelTb.defaults().space(16);
        realIdLabelTb.add(new Image(skin.getDrawable("pleft")));
        Label label3 = new Label("身份证号", assets.getLabelStyle());
        realIdLabelTb.add(label3);
        label3.setFontScale(0.8f);
        label3.setColor(titleColor);
        realIdLabelTb.add(new Image(skin.getDrawable("pright")));

        table.add(realIdLabelTb).expandX().center().padTop(20);
        table.row();

        table.add(idField).expandX().fillX();
        table.row();

        // If loading the home atlas or building this row throws, the exception is printed and the
        // rest of the row is skipped.
        try {
            TextureAtlas ui = assets.loadAtlas("pack/home.atlas");
            Table agreementTb = new Table();
            agreementTb.add(agreeCheckbox = new PressScaleButton(skin.getDrawable("checkbox2_uncheck"), null, skin.getDrawable("checkbox2_checked"))).size(34);
            Label label4 = new Label("我已阅读并同意", assets.getLabelStyle());
            agreementTb.add(label4).padLeft(10);
            label4.setFontScale(0.8f);
            label4.setColor(GameData.shadowColor);
            // Tapping the caption also toggles the checkbox, which makes the hit area larger than
            // the 34-pixel box.
            label4.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    agreeCheckbox.toggle();
                }
            });
            Image ysxy = new Image(ui.findRegion("txt_ysxy"));
            agreementTb.add(ysxy).size(95, 26).padLeft(10);
            // Each of the two text images opens its own agreement page with Gdx.net.openURI.
            ysxy.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Gdx.net.openURI("http://www.studio.example/yszc.html");
                }
            });
            Image yhxy = new Image(ui.findRegion("txt_yhxy"));
            agreementTb.add(yhxy).size(95, 26).padLeft(20);
            yhxy.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Gdx.net.openURI("http://www.studio.example/yhxy.html");
                }
            });
            table.add(agreementTb).expandX().center().padTop(20).padBottom(10);
            table.row();
            // In debug mode the box starts ticked, so submit() passes its first check without
            // input.
            if (GameConfig.debugMode) {
                agreeCheckbox.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        table.add(verifyButton).size(205, 60).expandX().center().padTop(20).padBottom(10);

        setContent(table, 110, 70, 20, 70);

        resetButtons();
        setTitle("实名认证");
    }

    /**
     * scene2d calls setParent(null) when the dialog is removed from its group, so this branch runs
     * on every removal, successful or not. When a loading screen exists, it posts event 1033 with
     * that screen's exit dialog payload.
     */
    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if (parent == null) {
            ExitScreen exitScreen = game.getApp().getLoadingScreen();
            if (exitScreen != null) {
                ExitDialog dialog = exitScreen.getExitDialog();
                ServiceLocator.get().getInstance(EventBus.class).post(1033, dialog.getPayload());
            }
        }
    }
}
