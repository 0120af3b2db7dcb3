/*
 * Lets the player change a six-character security code. buildUi places a code field, two hint
 * labels and a confirm button in the content table and removes the inherited ok/no buttons.
 * Tapping the field, for input type 1 or in debug mode, opens the platform text prompt and writes
 * the answer back through postRunnable. Confirm checks the code, sends the device id, hero name,
 * old code and new code as signed JSON through CommandDispatcher, and then branches on returnType
 * to update SaveProfile.userData, show a HUD message and, on success, close itself and refresh the
 * host's SecurityCodeDialog.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;

import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.SaveProfile;
import app.hit.TextButtonWidget;
import app.hit.TextFieldWidget;
import app.bounds.UiUtils;
import app.battle.GameUtils;
import app.game3.PlayerData2;
import http.JsonCallback;
import game.net.CommandDispatcher;

public class ModifySecurityCodeDialog extends BaseDialog {
	TextFieldWidget codeField;
	DialogRouter host;
	
	TextButtonWidget confirmButton;
	
	ClickListener confirmListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {

			SaveProfile flow = ServiceLocator.get().getInstance(SaveProfile.class);
			String first = codeField.getText();
			// Each rejection shows the same red tip and sends nothing.
			if (first == null) {
				host.getApp().getHud().showTextColored(GameUtils.getText("tip_security_code_invalid1"), Color.RED);
				return;
			} else {
				// Whitespace is stripped before the checks; " ab 12c4" becomes "ab12c4", which has
				// length 6, a digit and a letter, so it passes. "abcdef" fails for having no
				// digit, and "1234567" fails on length.
				first = first.replaceAll("\\s", "");
				if (first.length() != 6) {
					host.getApp().getHud().showTextColored(GameUtils.getText("tip_security_code_invalid1"), Color.RED);
					return;
				} else {
					// 必须同时包含数字和字母
					if (!first.matches(".*[0-9].*") || !first.matches(".*[a-zA-Z].*")) {
						host.getApp().getHud()
								.showTextColored(GameUtils.getText("tip_security_code_invalid1"), Color.RED);
						return;
					}
				}
			}

			// A final copy is needed because first is reassigned above and the anonymous callback
			// can only capture an effectively final variable.
			final String fcode = first;
			// 发请求修改安全码
			Net.HttpRequest req = GameUtils.createPostRequest(GameUtils.buildApiUrl("modifyUserCode"));
			Json json = new Json(JsonWriter.OutputType.json);
			StringWriter sw = new StringWriter();
			json.setWriter(sw);
			json.writeObjectStart();
			json.writeValue("uuid", GameUtils.getDeviceId(), String.class);
			json.writeValue("userName", GameUtils.getHeroName(), String.class);
			json.writeValue("oldCode", flow.userData.safeCode, String.class);
			json.writeValue("newCode", first, String.class);
			json.writeObjectEnd();
			String payload = sw.toString();

			// The request body is this signed wrapper built with the SDK channel, not the raw
			// JSON.
			String sig = GameUtils.buildSignedPayload(payload, SaveProfile.getSdkChannel());

			req.setContent(sig);

			CommandDispatcher dispatcher = ServiceLocator.get().getInstance(CommandDispatcher.class);
			dispatcher.post(req, new JsonCallback() {
				@Override
				public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {

					// 0 成功，4 数据无效，6 已修改过
					int ret = jsonValue.getInt("returnType");
					switch (ret) {
					case 0: {
						PlayerData2 ud = flow.userData;
						// Only a full success stores the new code locally; case 6 marks the code
						// as modified but keeps the old code.
						ud.safeCode = fcode;
						ud.secMod = true;
						host.getApp().getHud().showText(GameUtils.getText("tip_modify_security_code_success"));
						ServiceLocator.get().getInstance(EventBus.class).post(1007, null);

						ModifySecurityCodeDialog.this.hide();
						// Refreshes the host's security-code dialog, if one exists, so it shows
						// the updated values.
						SecurityCodeDialog dialog = host.securityCodeDialog;
						if (dialog != null) {
							dialog.refreshTexts();
						}

						ServiceLocator.get().getInstance(EventBus.class).post(2003, null);
					}
						break;
					case 6: {
						PlayerData2 ud = flow.userData;
						ud.secMod = true;
						host.getApp().getHud().showText(GameUtils.getText("tip_security_code_modified"));
					}
						break;
					case 4: {
						host.getApp().getHud().showText(GameUtils.getText("tip_game_data_invalidate"));
						break;
					}
					default:
						host.getApp().getHud().showText(GameUtils.getText("tip_modify_security_code_fail"));
						break;
					}

				}
			}, true);
		}
	};

	public ModifySecurityCodeDialog(DialogRouter host) {
		super(host.getSkin());
		this.host = host;
		buildUi();
	}

	private void buildUi() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

		Table table = new Table();
		table.defaults().space(8).left();

		TextFieldStyle style = new TextFieldStyle();
		style.background = skin.getDrawable("frame_bg1");
		style.background.setBottomHeight(10f);
		style.background.setLeftWidth(15f);
		style.background.setTopHeight(15f);
		style.background.setRightWidth(15f);
		style.font = assets.getGeneratedFont();
		style.fontColor = Color.WHITE;
		style.cursor = new TextureRegionDrawable(new TextureRegion(assets.getBlackTexture()));
		style.cursor.setMinHeight(45f);
		style.cursor.setMinWidth(3f);

		codeField = new TextFieldWidget("", style);
		codeField.setMessageText(GameUtils.getText("tip_tap_input_code"));
		Color gray = Color.valueOf("474745");

		codeField.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				SaveProfile flow = ServiceLocator.get().getInstance(SaveProfile.class);
				// In every other case the tap does nothing extra here, and the field keeps its
				// normal on-screen editing.
				if (flow.inputType == 1 || GameConfig.debugMode) {
					String s = codeField.getText();
					if (s == null || s.trim().length() == 0) {
						codeField.getMessageText();
					}

					// 设置焦点
					codeField.getStage().setKeyboardFocus(confirmButton);

					Gdx.input.getTextInput(new Input.TextInputListener() {

						@Override
						public void input(final String text) {
							// Queues the text to be written on the render thread before a later
							// frame.
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									codeField.setText(text);

									if (GameConfig.debugMode) {
										ServiceLocator.get().getInstance(EventBus.class).post(1033,
												confirmButton);
									}
								}
							});
						}

						@Override
						public void canceled() {
							if (GameConfig.debugMode) {
								ServiceLocator.get().getInstance(EventBus.class).post(1033,
										confirmButton);
							}
						}
					}, GameUtils.getText("text_input"), codeField.getText(), "");
				}
			}
		});

		// The 420 px field plus 60 px side padding gives 540, wider than the 400 px preferred
		// width, so getPrefWidth's max widens the dialog.
		table.add(codeField).size(420, 50).center().padBottom(10f);

		table.row();
		Label label = new Label(GameUtils.getText("tip_security_code1"), assets.getLabelStyle());
		table.add(label).padTop(6f);
		label.setFontScale(0.8f);
		label.setColor(gray);

		table.row();
		label = new Label(GameUtils.getText("tip_security_code2"), assets.getLabelStyle());
		table.add(label);
		label.setFontScale(0.8f);
		label.setColor(gray);

		table.row();
		TextButtonStyle btnStyle = new TextButtonStyle();
		btnStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
		btnStyle.font = assets.getGeneratedFont();
		confirmButton = new TextButtonWidget(GameUtils.getText("text_confirm_modify"), btnStyle);

		table.add(confirmButton).size(200, 50).padTop(15f).center();

		confirmButton.addListener(confirmListener);

		// The large top padding keeps the content below the title, which BaseDialog draws 22 px
		// from the top edge.
		setContent(table, 100, 60, 20, 60);

		// Removes the inherited ok/no buttons, so confirmButton is the only action besides the
		// close button.
		resetButtons();

		// Sets the default size again, but also sets the background's min size through
		// setPrefSize.
		setPrefSize(400f, 300f);
		setTitle(GameUtils.getText("text_modify_security_code"));
	}
}
