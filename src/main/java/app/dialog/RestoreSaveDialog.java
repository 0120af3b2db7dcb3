/*
 * Previews a save file offered for transfer and lets the player confirm restoring it. setUserData
 * fills the hero, currency and dragon widgets from a JSON payload and stores the safe code, user
 * name and user code. The restore button opens a confirm, and only after confirmation does
 * requestRestore post the signed credentials to the confirmUserData endpoint. On status 0 the
 * returned transfer time goes to prefs and the profile is saved with the safe code; known negative
 * statuses show a HUD tip. The hero preview is a Spine skeleton built once in buildUi.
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Scaling;

import java.io.StringWriter;

import app.ui.ShaderActor;
import app.battle.GameUtils;
import app.bounds.StringUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AtlasTable;
import app.data.AvatarTable;
import app.data.PetTable3;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GamePrefs;
import app.game2.SaveProfile;
import app.hit.TextButtonWidget;
import game.net.CommandDispatcher;
import game.net.ResponseCallback;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class RestoreSaveDialog extends BaseDialog {
	DialogRouter game;

	/**
	 * Cleared and refilled with dragon icons on every setUserData call.
	 */
	Table dragonTable;

	ShaderActor heroActor;
	Label heroNameLabel;
	Label levelLabel;
	Label prestigeLabel;
	Label reincarnationLabel;
	Label moneyLabel;
	Label diamondLabel;
	Label longzhuLabel;
	Label tipLabel;
	
	TextButtonWidget restoreButton;

	int versionCode;
	/**
	 * A blank value makes requestRestore do nothing, so setUserData has to run before a restore
	 * can be sent.
	 */
	String safeCode;
	String userName;
	String userCode;
	
	public RestoreSaveDialog(DialogRouter game) {
		super(game.getSkin());

		this.game = game;

		buildUi();
	}

	/**
	 * Only restoreButton is handled. The request sits inside the confirm runnable, so declining
	 * the confirm sends nothing.
	 */
	ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor actor = event.getListenerActor();
			if(actor == restoreButton) {
				game.showConfirm(GameUtils.getText("tip_confirm_restore_save_file"), new Runnable() {
					@Override
					public void run() {
						requestRestore();
					}
				});
			}
		}
	};

	private void requestRestore() {
		final SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
		// With a blank safe code there is no request and no on-screen feedback.
		if(!StringUtils.isBlank(safeCode)) {
			Net.HttpRequest request = GameUtils.createPostRequest(GameUtils.buildApiUrl("confirmUserData"));
			// The body is a compact JSON object holding the device id, userName and userCode.
			// buildSignedPayload wraps it with the SDK channel before it becomes the request
			// content.
			Json json = new Json(JsonWriter.OutputType.json);
            StringWriter writer = new StringWriter();
            json.setWriter(writer);
            json.writeObjectStart();
            json.writeValue("uuid", GameUtils.getDeviceId(), String.class);
            json.writeValue("userName", userName, String.class);
            json.writeValue("userCode", userCode, String.class);
            json.writeObjectEnd();
            String content = writer.toString();
            request.setContent(GameUtils.buildSignedPayload(content, SaveProfile.getSdkChannel()));

			CommandDispatcher dispatcher = ServiceLocator.get().getInstance(CommandDispatcher.class);
			dispatcher.post(request, new ResponseCallback() {
				@Override
				public void onSuccess(Net.HttpResponse response, JsonValue value) {
					int status = value.getInt("status");
					if(status==0) {
						// The transfer time is written to prefs before saveAndQuit is called with
						// the safe code.
						int code = value.getInt("transferTime");
						GamePrefs.setTc(code);

						save.saveAndQuit(safeCode);
					} else {
						// Each known negative status maps to a localized HUD tip. Any other value
						// shows the raw number, so status 5 displays "Unknown status=5".
						if(status==-1) {
							game.getApp().getHud().showText(GameUtils.getText("tip_safe_code_name_error"));
						} else if(status==-2){
							game.getApp().getHud().showText(GameUtils.getText("tip_transfer_data_cheat"));
						} else if(status==-3){
							game.getApp().getHud().showText(GameUtils.getText("tip_safe_code_login_close"));
						} else {
							game.getApp().getHud().showText("Unknown status=" + status);
							return;
						}
					}
				}

				@Override
				public void onServerOk(Net.HttpResponse response, JsonValue value) {
					GameUtils.onPromoResponse(response, value);
				}

				// Both cancellation and failure are silent, and the dialog stays as it is.
				@Override
				public void cancelled() {

				}

				@Override
				public void failed(Throwable t) {

				}

				@Override
				public void onHttpError(Net.HttpResponse response) {
					// HTTP errors post the timeout text to the event bus as event 1031 rather than
					// showing it on the HUD.
					EventBus bus = ServiceLocator.get().getInstance(EventBus.class);
                    bus.post(1031, GameUtils.getText("text_http_timeout"));
				}

				@Override
				public void onInstructionsApplied(Net.HttpResponse resp) {
				}
			}, true);
		}
	}

	private void buildUi() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

		Table container = new Table();
		Label label;
		Label.LabelStyle style;

		// The preview always uses the "hero_Alvis" skeleton entry, whatever hero the save holds.
		// The entry supplies both the atlas path and the skeleton file path.
		AtlasTable.AtlasEntry json = ServiceLocator.get().getInstance(SaveProfile.class).skeletonRes.get("hero_Alvis");
		TextureAtlas atlas = assets.loadAtlas(json.skeletonAtlas);
		SkeletonJson loader = new SkeletonJson(atlas);
		SkeletonData data = loader.readSkeletonData(Gdx.files.internal(json.skeletonFile));
		AnimationStateData sd = new AnimationStateData(data); 
		// Animation changes on this skeleton blend over 0.2 seconds.
		sd.setDefaultMix(0.2f);

		{
			Table info = new Table();
			info.pad(10);
			info.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg4")));

			heroActor = new ShaderActor(assets.batchQueue, new Skeleton(sd.getSkeletonData()), new AnimationState(sd));
			heroActor.getStateMachine().setAnimation(0, "idle", true);
			// 49 and 66 match half of the 98 by 133 cell used below, since 133 / 2 = 66.5 is cut
			// to 66.
			heroActor.setOffset(49, 66);
			GameUtils.setPlayerSkinVisibility(heroActor.getModel(), false, false);
			info.add(heroActor).size(98, 133).pad(20);

			{
				Table table = new Table();
				style = assets.getLabelStyle();
				table.defaults().space(6);
				table.padTop(15);
				label = new Label(GameUtils.getText("tip_hero_name"), style);
				table.add(label);
				label.setFontScale(0.8f);
				// The placeholder values here and in the rows below ("Lv.10", "5", "110M") show
				// until setUserData replaces them.
				table.add(heroNameLabel = new Label(GameUtils.getText("text_hero_name"), style)).expandX().left();
				heroNameLabel.setFontScale(0.8f);

				label = new Label(GameUtils.getText("text_hero_level"), style);
				table.add(label);
				label.setFontScale(0.8f);
				table.add(levelLabel = new Label("Lv.10", style)).expandX().left();
				levelLabel.setFontScale(0.8f);
				table.row();

				label = new Label(GameUtils.getText("text_stat_prestige"), style);
				table.add(label);
				label.setFontScale(0.8f);
				table.add(prestigeLabel = new Label("5", style)).expandX().left();
				prestigeLabel.setFontScale(0.8f);

				label = new Label(GameUtils.getText("text_stat_reincarnation"), style);
				table.add(label);
				label.setFontScale(0.8f);
				table.add(reincarnationLabel = new Label("5", style)).expandX().left();
				reincarnationLabel.setFontScale(0.8f);
				table.row();
				
				Image image = new Image(Assets.newDrawable("line_white"));
				// The four columns are the two label/value pairs per row, so the divider spans the
				// whole width.
				table.add(image).height(1).expandX().fillX().colspan(4).pad(8, 4, 0, 10);
				table.row();
				
				{
					Table temp = new Table();
					temp.defaults().space(5);
					Scaling scaling = Scaling.fit;
					image = new Image(Assets.getDrawable("coin"), scaling);
					temp.add(image).size(25);
					temp.add(moneyLabel = new Label("110M", style)).expandX().left().padLeft(10);
					moneyLabel.setFontScale(0.8f);

					image = new Image(Assets.getDrawable("diamond"), scaling);
					temp.add(image).size(25);
					temp.add(diamondLabel = new Label("110M", style)).expandX().left().padLeft(10);
					diamondLabel.setFontScale(0.8f);
					
					image = new Image(Assets.getDrawable("longzu"), scaling);
					temp.add(image).size(25);
					temp.add(longzhuLabel = new Label("110M", style)).expandX().left().padLeft(10);
					longzhuLabel.setFontScale(0.8f);
					// The three currency icon/value pairs sit in one nested table that spans all
					// four columns.
					table.add(temp).expandX().fillX().height(40).colspan(4);
				}
				table.row();
				
				{
					table.add(dragonTable = new Table()).expandX().fillX().height(50).colspan(4);
				}
				info.add(table).expand().fill().pad(10);
			}
			container.add(info).expandX().fillX().height(210);
		}
		container.row();
		
		// style was last assigned in the info block, so the tip uses the shared asset label style.
		container.add(tipLabel = new Label(GameUtils.getText("tip_safe_code_remain"), style)).size(580, 60).padTop(10);
		container.row();
		label.setAlignment(Align.center);
		tipLabel.setWrap(true);
		tipLabel.setColor(Color.valueOf("59493f"));

		Table table = new Table();
		table.defaults().space(10);
		TextButton.TextButtonStyle normalStyle = new TextButton.TextButtonStyle();
		normalStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
		normalStyle.font = assets.getGeneratedFont();

		TextButton.TextButtonStyle textStyle = new TextButton.TextButtonStyle(normalStyle);
		textStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_purple"));

		restoreButton = new TextButtonWidget(GameUtils.getText("tip_restore_immediately"), normalStyle);
		restoreButton.addListener(clickListener);
		table.add(restoreButton).size(230, 60).padLeft(20);

		container.add(table).expandX().center();

		setContent(container, 80, 30, 10, 30);
		resetButtons();
		setPrefSize(680, 480);

		setTitle(GameUtils.getText("tip_save_file_title"));
	}

	/**
	 * The payload needs versionCode at the top level and a "user" object holding the fields read
	 * below. libGDX getInt and getLong without a default throw when the key is missing; only
	 * reincarnationCount falls back to 0.
	 */
	public void setUserData(String userName, String userCode, JsonValue json, String code, int safeRemain) {
		this.safeCode = code;
		this.userName = userName;
		this.userCode = userCode;
		versionCode = json.getInt("versionCode");
		tipLabel.setText(GameUtils.formatText("tip_safe_code_remain", safeRemain));

		// From here on, json refers to the nested user object.
		json = json.get("user");
		
		SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
		
		int diamond = json.getInt("diamond");
		long money = json.getLong("money");
		int longzhu = json.getInt("longzhu");
		int heroLevel = json.getInt("heroLevel");
		int prestige = json.getInt("prestigeCount");
		int reincarnation = json.getInt("reincarnationCount", 0);
		reincarnationLabel.setText(reincarnation+"");
		diamondLabel.setText(diamond+"");
		// Longzhu and money go through formatCompactNumber, while the other counts are printed as
		// plain integers.
		longzhuLabel.setText(GameUtils.formatCompactNumber(longzhu));
		levelLabel.setText(heroLevel+"");
		moneyLabel.setText(GameUtils.formatCompactNumber(money));
		prestigeLabel.setText(prestige+"");
		heroNameLabel.setText(json.getString("heroName"));

		int[] dragons = json.get("dragons").asIntArray();
		// Clearing and resetting before refilling keeps repeated calls from stacking icons or cell
		// defaults.
		dragonTable.clear();
		dragonTable.reset();
		dragonTable.defaults().space(8);
		dragonTable.left();
		
		// dragons 两个一组存储，每组第一个是 id
		int dragonCount = dragons.length/2;
		// Integer division drops a trailing odd element: a length-5 array gives 2 pairs and reads
		// ids at indices 0 and 2.
		for(int i=0;i<dragonCount;i++) {
			int id = dragons[i*2];
			PetTable3.PetInfo pet = save.pets.getPet(id);
			// Ids missing from the pet table are skipped. The avatar comes from the rewardDrop of
			// the pet's first record.
			if(pet!=null) {
				AvatarTable.AvatarInfo info = save.resources.get(pet.records.get(0).rewardDrop);
				dragonTable.add(new Image(Assets.getDrawable(info.avatar), Scaling.fit)).size(40);
			}
		}
		// A trailing empty expanding cell pushes the icons to the left.
		dragonTable.add().expandX();
	}
}
