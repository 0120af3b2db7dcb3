/*
 * Lets a player enter a name and a code to fetch saved data from the server. Both fields share one
 * style. When inputType is 1 or debug mode is on, a tap opens the platform text-input dialog, and
 * its result is written back through postRunnable. Confirm calls submitLogin, which signs a small
 * JSON body and posts it to the queryUserData API through CommandDispatcher. The reply status then
 * chooses between opening the restore screen and showing a message. The checkbox switches
 * inputType between 2 (checked) and 1, and syncInputMode loads the box from the saved value.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;

import app.battle.GameUtils;
import app.bounds.StringUtils;
import app.bounds.UiUtils;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameData;
import app.game2.OverlayManager;
import app.game2.SaveProfile;
import app.hit.StyledButton;
import app.hit.TextButtonWidget;
import app.hit.TextFieldWidget;
import app.ui.effects.ScaleTextButton;
import app.core.EventBus;
import app.core.ServiceLocator;
import game.net.CommandDispatcher;
import game.net.ResponseCallback;

public class SafeCodeLoginDialog extends BaseDialog {

    ScaleTextButton confirmButton;

    TextField codeField;
    TextField nameField;
    Button inputModeCheckBox;
    Label hintLabel;

    DialogRouter game;

    public SafeCodeLoginDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

        Table table = new Table();

        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        // These set the background drawable's padding (15 left, top and right, 10 bottom), which
        // TextField uses as the inset of its text inside the frame.
        textFieldStyle.background = skin.getDrawable("frame_bg1");
        textFieldStyle.background.setBottomHeight(10);
        textFieldStyle.background.setLeftWidth(15);
        textFieldStyle.background.setTopHeight(15);
        textFieldStyle.background.setRightWidth(15);

        textFieldStyle.font = assets.getGeneratedFont();
        textFieldStyle.fontColor = Color.WHITE;

        // The cursor is the black texture stretched to at least 3×45, so it shows as a thin bar
        // about as tall as the field's text line.
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable drawable = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(assets.getBlackTexture()));
        drawable.setMinHeight(45);
        drawable.setMinWidth(3);
        textFieldStyle.cursor = drawable;
        Color color = Color.valueOf("474745");


        nameField = new TextFieldWidget("", textFieldStyle);
        nameField.setMessageText(GameUtils.getText("tip_tap_input_name"));
        nameField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                // input mode 1 uses the system text input dialog
                if (saveProfile.inputType == 1 || GameConfig.debugMode) {
                    String text = nameField.getText();
                    if(text == null || text.trim().length() == 0) {
                        text = nameField.getMessageText();
                    }
                    // Opens the dialog with the field's current text as default; the entered text
                    // arrives later in nameInputListener.
                    Gdx.input.getTextInput(nameInputListener, GameUtils.getText("text_input"), nameField.getText(), "");
                }
            }
        });

        codeField = new TextFieldWidget("", textFieldStyle);
        codeField.setMessageText(GameUtils.getText("tip_tap_input_code"));
        codeField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                if (saveProfile.inputType == 1 || GameConfig.debugMode) {
                    String text = codeField.getText();
                    if(text == null || text.trim().length() == 0) {
                        text = codeField.getMessageText();
                    }
                    // Same flow as the name field; the result arrives in codeInputListener.
                    Gdx.input.getTextInput(codeInputListener, GameUtils.getText("text_input"), codeField.getText(), "");
                }
            }
        });

        TextButton.TextButtonStyle confirmStyle = new TextButton.TextButtonStyle();
        confirmStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
        confirmStyle.font = assets.getGeneratedFont();

        confirmButton = new TextButtonWidget(GameUtils.getText("text_confirm"), confirmStyle);
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                submitLogin();
            }
        });


        // These defaults apply to every cell added below, so the fields, hint and confirm button
        // are all 500×60 with 20 pixels between rows.
        table.defaults().space(20).width(500).height(60);
        table.add(nameField);
        table.row();
        table.add(codeField);
        table.row();
        hintLabel = new Label(GameUtils.getText("tip_safe_code_login"), assets.getLabelStyle());
        table.add(hintLabel);
        table.row();
        hintLabel.setColor(GameData.shadowColor);
        // Wrapping works because the cell fixes the width at 500.
        hintLabel.setWrap(true);
        hintLabel.setAlignment(Align.topLeft);
        hintLabel.setFontScale(0.8f);

        table.add(confirmButton).padBottom(50).padTop(10);

        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        HorizontalGroup group = new HorizontalGroup();
        group.space(5);

        buttonStyle.up = skin.getDrawable("checkbox2_uncheck");
        buttonStyle.checked = skin.getDrawable("checkbox2_checked");
        inputModeCheckBox = new StyledButton(buttonStyle);
        group.addActor(inputModeCheckBox);
        Label label = new Label(GameUtils.getText("text_switch_input_mode"), assets.getLabelStyle());
        group.addActor(label);
        label.setColor(Color.valueOf("7f671e"));
        label.setFontScale(0.8f);
        group.pack();
        // The click bubbles up from the box first, so isChecked already shows the new state:
        // checked stores 2, unchecked stores 1.
        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ServiceLocator.get().getInstance(SaveProfile.class).inputType = inputModeCheckBox.isChecked() ? 2 : 1;
            }
        });
        // Added with addActor, so it sits at (10,0) in the table's bottom-left, outside the cell
        // layout.
        group.setPosition(10, 0);
        table.addActor(group);

        setContent(table, 110, 70, 20, 70);
        resetButtons();
        setTitle(GameUtils.getText("text_transfer_data"));

    }

    /**
     * The box is checked only for inputType 2; 1 or any other value shows it unchecked.
     */
    public void syncInputMode() {
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        inputModeCheckBox.setChecked(saveProfile.inputType == 2);
    }

    Input.TextInputListener nameInputListener = new Input.TextInputListener() {
        @Override
        public void input(final String s) {
            // setText is deferred with postRunnable so it runs on the render thread at the next
            // frame, not inside the callback.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    nameField.setText(s);
                }
            });

        }

        @Override
        public void canceled() {
        }
    };

    Input.TextInputListener codeInputListener = new Input.TextInputListener() {
        @Override
        public void input(final String s) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    codeField.setText(s);
                }
            });
        }

        @Override
        public void canceled() {
        }
    };



    private void submitLogin() {
        final String name = nameField.getText();
        final String code = codeField.getText();
        // A blank name or code sends nothing and shows no message.
        if(StringUtils.isBlank(name) || StringUtils.isBlank(code)) {
            return;
        }
        Net.HttpRequest request = GameUtils.createPostRequest(GameUtils.buildApiUrl("queryUserData"));
        // The HUD pause overlay is shown before the request goes out.
        game.getApp().getHud().showPause();
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter writer = new StringWriter();

        json.setWriter(writer);
        // Produces {"userName":…,"userCode":…}; passing String.class makes both values written as
        // JSON strings.
        json.writeObjectStart();
        json.writeValue("userName", name, String.class);
        json.writeValue("userCode", code, String.class);
        json.writeObjectEnd();

        String endContent = writer.toString();
        // The request body is the signed form of that JSON, built with the SDK channel, not the
        // raw JSON itself.
        String content = GameUtils.buildSignedPayload(endContent, SaveProfile.getSdkChannel());
        request.setContent(content);
        CommandDispatcher commandDispatcher = ServiceLocator.get().getInstance(CommandDispatcher.class);

        commandDispatcher.post(request, new ResponseCallback() {

            @Override
            public void onSuccess(Net.HttpResponse response, JsonValue jsonValue) {
                // 0 means the data was found. -1, -2 and -3 map to fixed messages, and any other
                // value is shown as "Unknown status=" plus the number.
                int status = jsonValue.getInt("status");
                if(status == 0) {
                    int remainderCount = jsonValue.getInt("remainderCount");
                    // userData arrives as a JSON string inside the response and is parsed a second
                    // time below.
                    String userData = jsonValue.getString("userData");

                    JsonReader reader = new JsonReader();
                    try {
                        JsonValue root = reader.parse(userData);
                        if(root != null) {
                            // remainderCount above zero opens the restore screen with that count.
                            // Zero or below shows the same closed message as status -3.
                            if (remainderCount > 0) {
                                game.showRestoreSave(name, code, root, userData, remainderCount);
                            } else {
                                game.getApp().getHud().showText(GameUtils.getText("tip_safe_code_login_close"));
                            }
                        } else {
                            // A null parse result and any parse exception both end in the same
                            // data-error tip.
                            GameUtils.showTip(GameUtils.getText("tip_parse_game_data_error"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        GameUtils.showTip(GameUtils.getText("tip_parse_game_data_error"));

                    }


                } else {
                    OverlayManager manager = game.getApp().getHud();
                    String text;
                    if(status == -1) {
                        text = GameUtils.getText("tip_safe_code_name_error");
                    } else if(status == -2) {
                        text = GameUtils.getText("tip_transfer_data_cheat");
                    } else if(status == -3) {
                        text = GameUtils.getText("tip_safe_code_login_close");
                    } else {
                        text = "Unknown status=" + status;
                    }
                    manager.showText(text);
                }
            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse response) {

            }

            // Server OK replies are handed to GameUtils.onPromoResponse.
            @Override
            public void onServerOk(Net.HttpResponse response, JsonValue jsonValue) {
                GameUtils.onPromoResponse(response, jsonValue);
            }

            @Override
            public void onHttpError(Net.HttpResponse response) {
                // HTTP errors post event 1031 with the timeout text.
                EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
                eventBus.post(1031, GameUtils.getText("text_http_timeout"));
            }

            @Override
            public void failed(Throwable throwable) {

            }

            @Override
            public void cancelled() {

            }
        }, true);


    }
}
