/*
 * Builds a feedback form with a multi-line message area, a contact field, an input-mode checkbox
 * and a send button, and posts the message as a signed JSON body to the server's feedback
 * endpoint. A few exact message strings are handled on the device instead of being sent. The
 * server reply decides what follows: code 0 with type 0 just closes the form, while other types go
 * through handleResponseType to handlers that change the saved profile, open other screens through
 * the DialogRouter, or show a reward notice. Reply handling is moved to the render thread with
 * Gdx.app.postRunnable, and paths that succeed end by hiding the dialog and clearing both fields.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;

import app.battle.GameUtils;
import app.battle.ServerClient;
import app.bounds.StringUtils;
import app.bounds.UiUtils;
import app.data.DropTable;
import app.data.ForgeTable;
import app.data.StoreTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameGlobals;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.PlayerData2;
import app.hit.TextButtonWidget;
import app.hit.TextAreaWidget;
import app.hit.TextFieldWidget;
import app.core.EventBus;
import app.core.ServiceLocator;
import game.net.CommandDispatcher;
import game.net.ResponseCallback;

public class FeedbackDialog extends BaseDialog {

	TextArea contentArea;
	TextField contactField;
	TextButtonWidget sendButton;
	Button inputModeCheck;
	/**
	 * Router used to reach the app HUD, to open other dialogs and to hold the shared eggDialog
	 * instance.
	 */
	DialogRouter gameScreen;

	boolean busy;

	/**
	 * The skin comes from the router, so it must not be null. buildUi runs here, so every widget
	 * field is set before any other method can be called.
	 */
	public FeedbackDialog(DialogRouter gameScreen) {
		super(gameScreen.getSkin());
		this.gameScreen = gameScreen;
		buildUi();
	}

	private void buildUi() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		
		Table rect = new Table();

		// One style object is shared by the content area and the contact field, so a change to it
		// shows in both. The paddings of 15 on the left, top and right and 10 at the bottom inset
		// the text inside the frame.
		TextField.TextFieldStyle ts = new TextField.TextFieldStyle();
		ts.background = Assets.getDrawable("frame_bg1");
		ts.background.setBottomHeight(10);
		ts.background.setLeftWidth(15);
		ts.background.setTopHeight(15);
		ts.background.setRightWidth(15);

		ts.font = assets.getGeneratedFont();
		ts.fontColor = Color.WHITE;
		// The cursor is a black texture region stretched to at least 3 pixels wide and 45 high.
		ts.cursor = new TextureRegionDrawable(new TextureRegion(assets.getBlackTexture()));
		ts.cursor.setMinHeight(45);
		ts.cursor.setMinWidth(3);

		TextButton.TextButtonStyle textBtnStyle = new TextButton.TextButtonStyle(
				UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up")), null, null, assets.getGeneratedFont());

		contentArea = new TextAreaWidget("", ts);
		contentArea.setMessageText(GameUtils.getText("tip_input_feedback_content"));
		// The native text prompt opens only when profile.inputType is 1 or debug mode is on. The
		// inputModeCheck listener sets inputType to 1 when the box is unchecked.
		contentArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
				if (profile.inputType == 1 || GameConfig.debugMode ) {
					String msg = contentArea.getText();
					if (msg == null || msg.trim().length() == 0) {
						msg = contentArea.getMessageText();
					}
					// Moving keyboard focus to the send button takes it off the area while the
					// system prompt is open. The prompt starts with the current text, and its
					// result arrives in contentInputListener.
					contentArea.getStage().setKeyboardFocus(sendButton);
					Gdx.input.getTextInput(contentInputListener, GameUtils.getText("text_input"),
							contentArea.getText(), "");
				}
			}
		});
		rect.add(contentArea).size(520, 250).center();
		rect.row();
		contactField = new TextFieldWidget("", ts);

		rect.add(contactField).size(520, 55).padTop(10);
		contactField.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
				if (profile.inputType == 1 || GameConfig.debugMode ) {
					String msg = contactField.getText();
					if (msg == null || msg.trim().length() == 0) {
						msg = contactField.getMessageText();
					}
					// The contact prompt always starts empty, so whatever it returns replaces the
					// field's text through contactInputListener.
					Gdx.input.getTextInput(contactInputListener, GameUtils.getText("text_input"), "", "");
				}
			}
		});
		if (GameConfig.showContactTip) {
			contactField.setMessageText(GameUtils.getText("tip_input_feedback_contact"));
		}

		rect.row();
		Table versonTable = new Table();
		// With hideQqGroup set, the row holds only the version label, which expands and sits
		// right-aligned. Otherwise the group text expands on the left and pushes the version label
		// to the right.
		if (GameConfig.hideQqGroup) {
			Label versionLabel = new Label(GameUtils.formatText("tip_version_is", GameConfig.versionName),
					assets.getLabelStyle());
			versonTable.add(versionLabel).padRight(20).expandX().right();
			versionLabel.setFontScale(0.6f);
			versionLabel.setColor(Color.valueOf("7f671e"));
		} else {
			String qqText = GameUtils.getText("text_qqqun");
			// When the localized text contains this two-letter marker, it is replaced by the value
			// held in GameGlobals.hud.qqGroup.
			if (qqText.contains("QQ")) {
				qqText = GameGlobals.hud.qqGroup;
			}
			Label txt = new Label(qqText, assets.getLabelStyle());
			versonTable.add(txt).expandX().left().padLeft(26);
			txt.setFontScale(0.8f);
			txt.setColor(Color.valueOf("7f671e"));

			Label versionLabel = new Label(GameUtils.formatText("tip_version_is", GameConfig.versionName),
					assets.getLabelStyle());
			versonTable.add(versionLabel).padRight(20);
			versionLabel.setFontScale(0.6f);
			versionLabel.setColor(Color.valueOf("7f671e"));
		}

		rect.add(versonTable).expandX().fillX().padTop(10).row();

		HorizontalGroup horiGroup = new HorizontalGroup();
		horiGroup.space(5);
		Button.ButtonStyle checkStyle = new Button.ButtonStyle();
		checkStyle.up = Assets.getDrawable("checkbox2_uncheck");
		checkStyle.checked = Assets.getDrawable("checkbox2_checked");

		inputModeCheck = new Button(checkStyle);
		horiGroup.addActor(inputModeCheck);
		Label knownMessage = new Label(GameUtils.getText("text_switch_input_mode"), assets.getLabelStyle());
		horiGroup.addActor(knownMessage);
		knownMessage.setColor(Color.valueOf("7f671e"));
		knownMessage.setFontScale(0.8f);
		horiGroup.pack();
		// Maps the checkbox to profile.inputType: checked gives 2 and unchecked gives 1.
		// refreshInputMode applies the same mapping in reverse.
		horiGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
				profile.inputType = inputModeCheck.isChecked() ? 2 : 1;
			}
		});
		// The group is added with addActor rather than as a table cell, so it sits at a fixed (10,
		// 5) inside rect and takes no part in the table layout.
		horiGroup.setPosition(10, 5);
		rect.addActor(horiGroup);

		sendButton = new TextButtonWidget(GameUtils.getText("text_send"), textBtnStyle);
		rect.add(sendButton).center().padTop(15).size(130, 60);
		sendButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				submitFeedback();
			}
		});

		setContent(rect, 80, 20, 10, 20);
		resetButtons();

		setPrefSize(600, 530);
		setTitle(GameUtils.getText("text_feedback"));
	}

	/**
	 * Only the typed text is cleared. The hint text set with setMessageText stays.
	 */
	private void clearInputs() {
		contentArea.setText("");
		contactField.setText("");
	}

	/**
	 * Expects identify to be "clearChapter" followed by a number, and substring(12) removes that
	 * 12-character prefix. For "clearChapter7", chapters 1 to 7 each get missions 1 to 4 unlocked
	 * with 5 passed as the last argument. "clearChapter40" shows 40 in the HUD text but unlocks
	 * only chapters 1 to 23 because of the cap. A suffix that isn't a number throws
	 * NumberFormatException, which is caught and printed, and nothing is unlocked.
	 */
	private void handleClearChapter(JsonValue instruction) {
		String identify = instruction.getString("identify");
		if (identify != null && identify.startsWith("clearChapter")) {
			String str = identify.substring(12);
			try {
				int maxChapter = Integer.parseInt(str);
				gameScreen.getApp().getHud().showText("clearChapter : " + maxChapter);
				SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
				maxChapter = Math.min(23, maxChapter);
				for (int i = 1; i <= maxChapter; i++) {
					profile.userData.unlockMission(i, 1, 5);
					profile.userData.unlockMission(i, 2, 5);
					profile.userData.unlockMission(i, 3, 5);
					profile.userData.unlockMission(i, 4, 5);
				}
				ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks one action from identify. An identify that matches no branch does nothing here, but
	 * the caller still closes the dialog.
	 */
	private void handleActionIdentify(JsonValue instruction) {
		String identify = instruction.getString("identify");
		if ("rename".equals(identify)) {
			gameScreen.showNameInput();
		} else if ("golden_fragment".equals(identify)) {
			// quantity defaults to 0, so a missing or non-positive value adds no fragments and
			// shows no tip.
			int quantity = instruction.getInt("quantity", 0);
			if (quantity > 0) {
				SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
				profile.userData.addFragment(quantity);
				ServiceLocator.get().getInstance(EventBus.class).post(1031,
						GameUtils.formatText("tip_golden_dragon_fragment", quantity));
			}
		} else if ("courage_box".equals(identify)) { // 领取勇气礼盒
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			// Level select opens only while the land is still locked and chapter 14 has been
			// completed.
			if (!profile.userData.isLandUnlocked() && profile.userData.isChapterCompleted(14)) {
				gameScreen.showLevelSelect();
			}
		} else if ("show_transfer".equals(identify)) {
			gameScreen.showTransferData();
		} else if ("courage_wand".equals(identify)) { // 获得勇气法杖
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			PlayerData2 playerData = profile.userData;
			playerData.courageWand = true;
			// A countdown of -1 marks the wand as granted. The add_couragecd branch below checks
			// for that value.
			playerData.courageCountdown = -1;
			ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
			ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
		} else if ("add_couragecd".equals(identify)) { // 延长勇气倒计时
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			if (!profile.userData.isLandUnlocked()) {
				PlayerData2 playerData = profile.userData;
				// Twelve hours is 43200 seconds. A positive countdown of 100 becomes 43300. A
				// countdown of -1 with chapter 14 completed becomes 43199. Zero, or any other
				// negative value, is left unchanged, and nothing changes once the land is
				// unlocked.
				if (playerData.courageCountdown > 0) {
					playerData.courageCountdown += 60 * 60 * 12; // 增加12个小时
				} else if (playerData.courageCountdown == -1 && playerData.isChapterCompleted(14)) {
					profile.userData.courageCountdown += 60 * 60 * 12; // 增加12个小时
				}
			}
		} else if ("clearLockVerify".equals(identify)) { // 取消锁冷却
			ServiceLocator.get().getInstance(EventBus.class).post(10057, null);
		} else if ("dragon_silver".equals(identify)) {
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			StoreTable.StoreItem silverItem = profile.store.findByParam1(12);
			// The egg dialog is created on first use and stored on the router, so later calls
			// reuse the same instance.
			if (gameScreen.eggDialog == null) {
				gameScreen.eggDialog = new EggDialog(gameScreen);
			}
			gameScreen.eggDialog.setEgg(profile.pets.getPet(12));
			gameScreen.eggDialog.buyEgg(silverItem);
		} else if ("add_gem".equals(identify)) {
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			// Here quantity carries the gem quality. It is read without a default, so the field
			// must be present, and a quality with no gemNames entry returns before any gem is
			// rolled.
			int gemQuality = instruction.getInt("quantity");
			DropTable.DropEntry entry = profile.gemNames.get(gemQuality);
			if (entry == null) {
				return;
			}
			profile.userData.gemModel.rollGem(gemQuality, 0);
			String msg = GameUtils.formatText("tip_get_something", GameUtils.getText(entry.nameKey));
			GameUtils.showTip(msg);
			ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
		} else if ("add_gem_extra".equals(identify)) {
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			int forgeId = instruction.getInt("quantity");
			ForgeTable.ForgeRecipe recipe = profile.gemAttributes.get(forgeId);
			// The extra gem is always rolled at quality 8, with the forge id from quantity. An
			// unknown forge id returns before anything is rolled.
			DropTable.DropEntry entry = profile.gemNames.get(8);
			if (recipe == null) {
				return;
			}
			profile.userData.gemModel.rollGem(8, forgeId);
			String msg = GameUtils.formatText("tip_get_something", GameUtils.getText(entry.nameKey));
			GameUtils.showTip(msg);
			ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
		} else if ("add_badge".equals(identify)) {
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			int badgeId = instruction.getInt("quantity");
			PetSkillTable.PetSkillEntry entry = profile.badges.getEntry(badgeId);
			if (entry == null) {
				return;
			}
			profile.userData.addBadge(badgeId);
			ServiceLocator.get().getInstance(SoundManager.class).playSound("decision8.mp3");
			// The badge name is wrapped in libGDX color markup tags, so it shows in the given
			// color when the font has markup enabled.
			String msg = GameUtils.formatText("tip_get_artifact",
					"[#ffcb21]" + GameUtils.getText(entry.entryName) + "[]");
			GameUtils.showTip(msg);
		} else if ("unlockSwordman".equals(identify)) {
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			profile.userData.unlockMission(24, 1, 0);
			ModeFlags.addFlag(16384);
			ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
		} else if (identify != null && identify.startsWith("add_custom_gem")) {
			String str = identify.substring(14);
			String[] numStrs = str.split(",");
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

			int gemQuality = instruction.getInt("quantity");
			DropTable.DropEntry entry = profile.gemNames.get(gemQuality);
			if (entry == null) {
				return;
			}
			int[] attrs = new int[numStrs.length];
			for (int i = 0; i < numStrs.length; i++) {
				attrs[i] = Integer.parseInt(numStrs[i]);
			}
			profile.userData.gemModel.createGem(gemQuality, attrs);
			String msg = GameUtils.formatText("tip_get_something", GameUtils.getText(entry.nameKey));
			GameUtils.showTip(msg);
			ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
		}
	}

	/**
	 * Finds the store item whose identify matches. It reports the payment to ServerClient with
	 * source "server" and the item's value, and then applies the purchase locally. An unknown
	 * identify does nothing.
	 */
	private void handleServerItem(JsonValue instruction) {
		String identify = instruction.getString("identify");
		if (StringUtils.isBlank(identify)) {
			return;
		}
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		StoreTable.StoreItem item = profile.store.findByIdentify(identify);
		if (item != null) {
			ServiceLocator.get().getInstance(ServerClient.class).pay("server", item.value.get(), item.identify);
			GameUtils.processPurchase(item);
		}
	}

	/**
	 * Expects "prestige" followed by a number, and substring(8) removes the prefix, so "prestige3"
	 * sets prestigeCount to 3. No cap is applied, and a suffix that isn't a number is caught and
	 * printed with nothing changed.
	 */
	private void handlePrestige(JsonValue instruction) {
		String identify = instruction.getString("identify");
		if (identify != null && identify.startsWith("prestige")) {
			String str = identify.substring(8);
			try {
				int prestige = Integer.parseInt(str);
				gameScreen.getApp().getHud().showText("setPresgige : " + prestige);
				ServiceLocator.get().getInstance(SaveProfile.class).userData.prestigeCount = prestige;
				ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Types 2, 3, 4, 103 and 105 close the dialog and show a reward notice on a later frame. Types
	 * 5, 6, 8, 9 and 11 run their handler first. Every other type, including unknown ones, falls
	 * through to hiding the pause overlay, hiding the dialog and clearing the inputs.
	 */
	private void handleResponseType(JsonValue instruction) {
		int type = instruction.getInt("type", 0);
		// 这几种类型由提示框展示，其余类型在本地执行后关闭对话框
		if (type == 2 || type == 3 || type == 4 || type == 103 || type == 105) {
			int quantity = instruction.getInt("quantity");
			String content = instruction.getString("content");
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					hide();
					clearInputs();
					gameScreen.showRewardNotice(type, quantity, content, "");
				}
			});
			return;
		} else if (type == 5) {
			handleServerItem(instruction);
		} else if (type == 6) {
			handleUserData(instruction);
		} else if (type == 8) {
			handlePrestige(instruction);
		} else if (type == 9) {
			handleClearChapter(instruction);
		} else if (type == 11) {
			handleActionIdentify(instruction);
		}
		gameScreen.getApp().getHud().hidePause();
		hide();
		clearInputs();
	}

	/**
	 * Blank save data returns without opening anything, but the caller still closes the dialog.
	 */
	private void handleUserData(JsonValue instruction) {
		String data = instruction.getString("userData");
		if (StringUtils.isBlank(data)) {
			return;
		}
		gameScreen.showSaveData(data);
	}

	/**
	 * Only stores the flag.
	 */
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * Blank text shows a red tip and sends nothing. The trimmed text is then checked against a few
	 * exact local commands before the HTTP request is built.
	 */
	protected void submitFeedback() {
		String content = contentArea.getText();
		if (StringUtils.isBlank(content)) {
			gameScreen.getApp().getHud().showTextColored(GameUtils.getText("tip_feedback_is_empty"), Color.RED);
			return;
		}

		content = content.trim();
		// These exact matches are handled on the device, are never sent, and leave the dialog open
		// with its text kept.
		if ("#52037".equals(content)) {
			gameScreen.showCalendar(java.util.Calendar.getInstance());
			return;
		} else if ("#52038".equals(content)) {
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			// Writes the profile's JSON form to standard output.
			System.out.println(profile.toJsonString());
			return;
		} else if ("restore".equals(content)) {
			try {
				gameScreen.getApp().getPlatform().getPurchaseManager().purchaseRestore();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		String contact = contactField.getText();
		Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
		httpRequest.setUrl(GameUtils.buildApiUrl("feedback"));
		// The request times out after 10000 milliseconds.
		httpRequest.setTimeOut(10000);

		// The body is a JSON object with uuid, content, userName and contact, where a blank
		// contact is sent as an empty string. It is then passed through buildSignedPayload with
		// the SDK channel before being set as the request content.
		Json json = new Json(JsonWriter.OutputType.json);
		StringWriter writer = new StringWriter();
		json.setWriter(writer);
		json.writeObjectStart();
		json.writeValue("uuid", GameUtils.getDeviceId(), String.class);
		json.writeValue("content", content, String.class);
		json.writeValue("userName", gameScreen.getApp().getGameState().userData.heroName, String.class);
		json.writeValue("contact", StringUtils.isBlank(contact) ? "" : contact, String.class);
		json.writeObjectEnd();

		httpRequest.setContent(GameUtils.buildSignedPayload(writer.toString(), SaveProfile.getSdkChannel()));
		ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, new ResponseCallback() {

			// cancelled and failed do nothing, so the form and its text stay as they were.
			@Override
			public void cancelled() {
			}

			@Override
			public void failed(Throwable t) {
			}

			@Override
			public void onServerOk(Net.HttpResponse httpResponse, final JsonValue instruction) {
				gameScreen.getApp().getHud().showTextColored(GameUtils.formatText("tip_feedback_fail"), Color.RED);
				ServiceLocator.get().getInstance(EventBus.class).post(10067, null);
			}

			@Override
			public void onInstructionsApplied(Net.HttpResponse httpResponse) {
			}

			// An HTTP error posts event 1031 with the timeout text.
			@Override
			public void onHttpError(Net.HttpResponse httpResponse) {
				ServiceLocator.get().getInstance(EventBus.class).post(1031,
						GameUtils.getText("text_http_timeout"));
			}

			@Override
			public void onSuccess(Net.HttpResponse httpResponse, final JsonValue instruction) {
				// code is read without a default, so the reply must contain it. Code 0 with type 0
				// closes the form and shows the success tip. Code 0 with any other type is passed
				// to handleResponseType on the render thread. A nonzero code shows the fail tip
				// formatted with the server's message and leaves the form open.
				int code = instruction.getInt("code");
				final String message = instruction.getString("message");
				if (code == 0) {
					int type = instruction.getInt("type", 0);
					if (type == 0) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								hide();
								clearInputs();
								gameScreen.getApp().getHud().showTextColored(GameUtils.getText("tip_feedback_success"), Color.YELLOW);
							}
						});
						return;
					} else {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								handleResponseType(instruction);
							}
						});
					}
				} else {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							gameScreen.getApp().getHud().showTextColored(GameUtils.formatText("tip_feedback_fail", message), Color.RED);
						}
					});
				}
			}

		}, true);

	}

	/**
	 * Puts the native prompt's result into the content area. In debug mode, event 1033 is posted
	 * with the send button both after input and after cancel.
	 */
	Input.TextInputListener contentInputListener = new Input.TextInputListener() {
		@Override
		public void input(String string) {
			contentArea.setText(string);
			if (GameConfig.debugMode) {
				ServiceLocator.get().getInstance(EventBus.class).post(1033, sendButton);
			}
		}

		@Override
		public void canceled() {
			if (GameConfig.debugMode) {
				ServiceLocator.get().getInstance(EventBus.class).post(1033, sendButton);
			}
		}
	};

	/**
	 * Same as contentInputListener, but it fills the contact field.
	 */
	Input.TextInputListener contactInputListener = new Input.TextInputListener() {
		@Override
		public void input(String string) {
			contactField.setText(string);
			if (GameConfig.debugMode) {
				ServiceLocator.get().getInstance(EventBus.class).post(1033, sendButton);
			}
		}

		@Override
		public void canceled() {
			if (GameConfig.debugMode) {
				ServiceLocator.get().getInstance(EventBus.class).post(1033, sendButton);
			}
		}
	};

	/**
	 * Sets the checkbox from the saved inputType, checked only when it is 2, so it matches the
	 * profile before the dialog is used.
	 */
	public void refreshInputMode() {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		inputModeCheck.setChecked(profile.inputType == 2);
	}

}
