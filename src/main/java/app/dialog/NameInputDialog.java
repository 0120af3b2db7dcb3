/*
 * Asks the player for a hero name and registers it with the server. The field can be filled by
 * typing or by the random button. When the saved input mode is 1 or debug mode is on, it can also
 * be filled through the platform text-input dialog. submitName checks the name locally and posts
 * it to the saveUserName endpoint with NameSubmitListener as the callback. On success,
 * NameSubmitRunnable calls onNameConfirmed, which stores the returned safe code and name and swaps
 * the input row and confirm button for labels drawn in their places.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.bounds.StringUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.SaveProfile;
import app.game3.PlayerData2;
import app.hit.StyledButton;
import app.hit.TextButtonWidget;
import app.hit.TextFieldWidget;
import app.validation.NameValidator;
import game.net.CommandDispatcher;

public class NameInputDialog extends BaseDialog {
    Table inputRow;
    TextFieldWidget nameField;
    TextButtonWidget confirmButton;
    TextButtonWidget randomButton;
    Label safeCodeLabel;
    Label heroNameLabel;
    Button inputModeCheck;
    DialogRouter context;

    /**
     * One listener serves both the confirm and random buttons and tells them apart by the actor it
     * is attached to; clicks from any other actor are ignored.
     */
    ClickListener clickListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor listener = event.getListenerActor();
            if (listener == confirmButton) {
                submitName();
            } else if (listener == randomButton) {
                // The random name is two letters from this set followed by a five-digit number,
                // for example kp48213. MathUtils.random(n) includes n, so length - 1 keeps the
                // character index in range.
                String first = "abcdefghklmnpqrstuvwxyz";
                String randomName = String.valueOf(first.charAt(MathUtils.random(first.length() - 1)))
                        + first.charAt(MathUtils.random(first.length() - 1))
                        + MathUtils.random(10000, 99999);
                nameField.setText(randomName);
            }
        }
    };

    public NameInputDialog(DialogRouter sctx) {
        super(sctx.getSkin());
        context = sctx;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();
        content.defaults().space(8);
        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.background = Assets.getDrawable("frame_bg1");
        // The insets keep typed text away from the frame edges; the cursor is a 3 by 45 strip cut
        // from the black texture.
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
        nameField.setMessageText(GameUtils.getText("tip_tap_to_name"));
        final Color tipTextColor = Color.valueOf("474745");
        // Tapping the field always gives it keyboard focus. In input mode 1 or in debug mode,
        // focus then moves on to the confirm button and the platform text dialog opens instead,
        // filled with the current field text.
        nameField.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SaveProfile localSave = ServiceLocator.get().getInstance(SaveProfile.class);
                getStage().setKeyboardFocus(nameField);
                if (localSave.inputType == 1 || GameConfig.debugMode) {
                    String text = nameField.getText();
                    if (text == null || text.trim().length() == 0) {
                        text = nameField.getMessageText();
                    }
                    nameField.getStage().setKeyboardFocus(confirmButton);
                    Gdx.input.getTextInput(new Input.TextInputListener() {

                        @Override
                        public void input(String text) {
                            // postRunnable defers setting the field to a later pass of the
                            // application loop.
                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    nameField.setText(text);
                                    if (GameConfig.debugMode) {
                                        EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
                                        // In debug mode both outcomes, entered text or cancel,
                                        // post event 1033 with the confirm button as payload.
                                        eventBus.post(1033, confirmButton);
                                    }
                                }
                            });
                        }

                        @Override
                        public void canceled() {
                            if (GameConfig.debugMode) {
                                EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
                                eventBus.post(1033, confirmButton);
                            }
                        }

                    }, GameUtils.getText("text_input"), nameField.getText(), "");
                }
            }
        });
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = assets.getGeneratedFont();
        textButtonStyle.fontColor = Color.BLACK;
        textButtonStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
        randomButton = new TextButtonWidget("刷新", textButtonStyle);
        randomButton.getLabel().setFontScale(0.9f);
        randomButton.addListener(clickListener);
        inputRow = new Table();
        inputRow.add(nameField).size(500, 50);
        inputRow.add(randomButton).size(80, 50).padLeft(10);
        // The input row spans 590 pixels: the 500-wide field, the 10-pixel gap and the 80-wide
        // button.
        content.add(inputRow).size(590, 50).center().padBottom(10);
        content.row();
        // The four tip labels wrap at the 590-pixel row width; the fourth keeps the style's
        // default colour instead of the tip colour.
        Label label1 = new Label(GameUtils.getText("tip_name_hero1"), assets.getLabelStyle());
        content.add(label1).left().width(590);
        label1.setColor(tipTextColor);
        label1.setFontScale(0.8f);
        label1.setAlignment(Align.topLeft);
        label1.setWrap(true);
        content.row();
        Label label2 = new Label(GameUtils.getText("tip_name_hero2"), assets.getLabelStyle());
        content.add(label2).left().width(590);
        label2.setColor(tipTextColor);
        label2.setFontScale(0.8f);
        label2.setAlignment(Align.topLeft);
        label2.setWrap(true);
        content.row();
        Label label3 = new Label(GameUtils.getText("tip_name_hero3"), assets.getLabelStyle());
        content.add(label3).left().width(590);
        label3.setColor(tipTextColor);
        label3.setFontScale(0.8f);
        label3.setAlignment(Align.topLeft);
        label3.setWrap(true);
        content.row();
        Label label4 = new Label(GameUtils.getText("tip_name_hero4"), assets.getLabelStyle());
        content.add(label4).left().width(590);
        label4.setFontScale(0.8f);
        label4.setAlignment(Align.topLeft);
        label4.setWrap(true);
        content.row();
        // 点选切换输入模式
        Button.ButtonStyle buttonStyle2 = new Button.ButtonStyle();
        HorizontalGroup changeInputTypeGroup = new HorizontalGroup();
        changeInputTypeGroup.space(5);
        buttonStyle2.up = Assets.getDrawable("checkbox2_uncheck");
        buttonStyle2.checked = Assets.getDrawable("checkbox2_checked");
        changeInputTypeGroup.addActor(inputModeCheck = new StyledButton(buttonStyle2));
        Label changeInputTypeLabel = new Label(GameUtils.getText("text_switch_input_mode"), assets.getLabelStyle());
        changeInputTypeGroup.addActor(changeInputTypeLabel);
        changeInputTypeLabel.setColor(Color.valueOf("7f671e"));
        changeInputTypeLabel.setFontScale(0.8f);
        changeInputTypeGroup.pack();
        // A click in the group stores the checkbox state in the save: checked means mode 2 and
        // unchecked means mode 1. refreshInputMode uses the reverse mapping to set the box from
        // the save.
        changeInputTypeGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SaveProfile localSave = ServiceLocator.get().getInstance(SaveProfile.class);
                localSave.inputType = inputModeCheck.isChecked() ? 2 : 1;
            }
        });
        changeInputTypeGroup.setPosition(10, 5);
        content.add(changeInputTypeGroup).padTop(6).padBottom(8);
        content.row();
        // heroNameLabel and safeCodeLabel are added with addActor rather than as cells, so the
        // table does not place them. layout() centres them over the input row and the confirm
        // button, which onNameConfirmed hides when it shows the labels.
        heroNameLabel = new Label("", assets.getLabelStyle());
        heroNameLabel.setSize(300, 50);
        heroNameLabel.setAlignment(Align.center);
        heroNameLabel.setTouchable(Touchable.disabled);
        heroNameLabel.setColor(tipTextColor);
        heroNameLabel.setVisible(false);
        content.addActor(heroNameLabel);
        safeCodeLabel = new Label("", assets.getLabelStyle());
        safeCodeLabel.setSize(300, 50);
        safeCodeLabel.setAlignment(Align.center);
        safeCodeLabel.setTouchable(Touchable.disabled);
        safeCodeLabel.setColor(Color.RED);
        TextButton.TextButtonStyle textButtonStyle2 = new TextButton.TextButtonStyle();
        textButtonStyle2.font = assets.getGeneratedFont();
        textButtonStyle2.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
        confirmButton = new TextButtonWidget(GameUtils.getText("text_confirm"), textButtonStyle2);
        confirmButton.addListener(clickListener);
        content.addActor(safeCodeLabel);
        content.add(confirmButton).size(250, 50).center().padTop(5);
        resetButtons();
        setTitle(GameUtils.getText("text_my_tips"));
        setContent(content, 100, 40, 15, 40);
        // Outside debug mode the dialog cannot be dismissed, so a name must be confirmed; debug
        // mode instead fills in a random name built the same way as the random button's.
        if (!GameConfig.debugMode) {
            setDismissable(false);
        } else {
            String first = "abcdefghklmnpqrstuvwxyz";
            String randomName = String.valueOf(first.charAt(MathUtils.random(first.length() - 1)))
                    + first.charAt(MathUtils.random(first.length() - 1))
                    + MathUtils.random(10000, 99999);
            nameField.setText(randomName);
        }
    }

    /**
     * After the normal layout, centres each overlay label horizontally on its anchor and aligns
     * their bottoms. Example: a 250-wide confirm button at x 200 places the 300-wide safe code
     * label at x 175.
     */
    @Override
    public void layout() {
        super.layout();
        safeCodeLabel.setPosition(confirmButton.getX() + (confirmButton.getWidth() - safeCodeLabel.getWidth()) / 2
                , confirmButton.getY());
        heroNameLabel.setPosition(inputRow.getX() + (inputRow.getWidth() - heroNameLabel.getWidth()) / 2
                , inputRow.getY());
    }

    /**
     * Blank text is ignored with no message. Trimmed text wider than 12 by getDisplayWidth, or
     * rejected by NameValidator, shows the tip_name_hero2 text and sends nothing.
     */
    protected void submitName() {
        String text = nameField.getText();
        if (!StringUtils.isBlank(text)) {
            text = text.trim();
            int nameLength = StringUtils.getDisplayWidth(text);
            if (nameLength > 12 || !NameValidator.isValid(text)) {
                GameUtils.showTip(GameUtils.getText("tip_name_hero2"));
            } else {
                context.getApp().getHud().showPause();
                CommandDispatcher service = ServiceLocator.get().getInstance(CommandDispatcher.class);
                // The request body is a JSON object holding the device uuid, gameTime cut to a
                // whole number, the save as JSON encoded in Base64, and the name;
                // buildSignedPayload then wraps it with the SDK channel.
                Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("saveUserName"));
                SaveProfile localSave = ServiceLocator.get().getInstance(SaveProfile.class);
                Json json = new Json(JsonWriter.OutputType.json);
                context.getApp().getHud().showPause();
                StringWriter sw = new StringWriter();
                json.setWriter(sw);
                json.writeObjectStart();
                json.writeValue("uuid", GameUtils.getDeviceId());
                json.writeValue("gameTime", (int) localSave.userData.gameTime, int.class);
                json.writeValue("userData", Base64Coder.encodeString(localSave.toJsonString()), String.class);
                json.writeValue("userName", text);
                json.writeObjectEnd();
                httpRequest.setContent(GameUtils.buildSignedPayload(sw.toString(),
                        SaveProfile.getSdkChannel()));
                // The listener carries this dialog and the trimmed name, so onNameConfirmed later
                // receives exactly the name that was submitted.
                service.post(httpRequest, new NameSubmitListener(this, text), true);
            }
        }
    }

    /**
     * Sets the checkbox from the saved mode; only mode 2 shows it checked.
     */
    public void refreshInputMode() {
        SaveProfile localSave = ServiceLocator.get().getInstance(SaveProfile.class);
        inputModeCheck.setChecked(localSave.inputType == 2);
    }

    /**
     * Runs through NameSubmitRunnable once the server returns status 0. It writes the safe code
     * and name into the save's user data and replaces the input row and confirm button with the
     * two result labels. It then posts event 1007, sets the hero name through GameUtils, and posts
     * event 11 with the name followed by event 2003.
     */
    final void onNameConfirmed(String safeCode, String name) {
        SaveProfile localSave = ServiceLocator.get().getInstance(SaveProfile.class);
        PlayerData2 userData2 = localSave.userData;
        userData2.safeCode = safeCode;
        userData2.heroName = name;
        safeCodeLabel.setVisible(true);
        confirmButton.setVisible(false);
        safeCodeLabel.setText(GameUtils.formatText("tip_safe_code_is", safeCode));
        heroNameLabel.setVisible(true);
        inputRow.setVisible(false);
        heroNameLabel.setText(GameUtils.formatText("tip_hero_name_is", name));
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        GameUtils.setHeroName(name);
        ServiceLocator.get().getInstance(EventBus.class).post(11, name);
        ServiceLocator.get().getInstance(EventBus.class).post(2003, null);
    }
}
