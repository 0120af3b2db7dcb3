/*
 * Keeps a non-dismissable wait screen up while the challenge config for a stage is fetched, then
 * moves on to the scene. start stores the stage id, shows the HUD pause and asks ChallengeConfigs
 * once. act then re-checks every 3 seconds. Once the config is present, goToScene hides the dialog
 * and the pause and posts a message event to the scene manager. The retry button runs the same
 * check on demand and stays locked for 3 seconds after each press, and trying to close the dialog
 * asks whether to exit instead.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.battle.ChallengeConfigs;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.hit.TextButtonWidget;
import app.bounds.UiUtils;
import app.core.ServiceLocator;

public class ServerWaitDialog extends BaseDialog {
	DialogRouter game;
	Label statusLabel;
	TextButtonWidget retryButton;

	/**
	 * Seconds since the last retry press; the button re-enables once this passes 3.
	 */
	float retryTimer;
	float waitTime;
	/**
	 * Reset after each periodic check and when leaving for the scene.
	 */
	float elapsedTime;
	int stageId;

	public ServerWaitDialog(DialogRouter game) {
		super(game.getSkin());

		this.game = game;

		buildUi();
	}

	ClickListener retryListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// Stops presses during the lockout from sending another request.
			if (retryButton.isDisabled()) {
				return;
			}
			retryTimer = 0;// 每3秒才能点击
			retryButton.setDisabled(true);
			sendRequest();
		}
	};

	private void sendRequest() {
		ChallengeConfigs configs = ServiceLocator.get().getInstance(ChallengeConfigs.class);
		// requestConfig does not switch scenes itself. The next periodic check or retry press sees
		// the config and calls goToScene.
		if (configs.hasConfig(stageId)) {
			goToScene();
		} else {
			configs.requestConfig(stageId);
		}
	}

	private void goToScene() {
		elapsedTime = 0;
		hide();
		game.getApp().getHud().hidePause();

		MessageEvent event = MessageEvent.create(79);
		game.getApp().getSceneManager().addListener(event);
	}

	private void buildUi() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Table container = new Table();
		container.defaults().space(15);

		Color color = Color.valueOf("474745");
		statusLabel = new Label(GameUtils.getText("tip_communicating_with_server"), assets.getLabelStyle());
		container.add(statusLabel);
		statusLabel.setColor(color);
		container.row();

		TextButton.TextButtonStyle textStyle = new TextButton.TextButtonStyle();
		textStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_purple"));
		textStyle.disabled = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_gray"));
		textStyle.font = assets.getGeneratedFont();
		retryButton = new TextButtonWidget(GameUtils.getText("text_retry"), textStyle);
		container.add(retryButton).size(190, 50).center().padTop(25);
		retryButton.addListener(retryListener);

		setContent(container, 90, 60, 20, 60);
		resetButtons();

		setDismissable(false);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		elapsedTime += delta;
		retryTimer += delta;

		// The test is strictly greater than 3, so at 60 frames per second the button re-enables on
		// about the 181st frame after a press.
		if (retryTimer > 3) {
			if (retryButton.isDisabled()) {
				retryButton.setDisabled(false);
			}
		}
		// Periodic re-check. Because elapsedTime is set back to 0 rather than reduced by 3, a long
		// frame does not bring the next check forward.
		if (elapsedTime > 3) {
			elapsedTime = 0;
			waitTime += 2;
			sendRequest();// 每3秒检查一次，配置已返回则进入场景
		}
	}

	@Override
	public boolean isKeepOpen() {
		game.showConfirm(GameUtils.getText("tip_exit_to_chapter_scene"), new Runnable() {
			@Override
			public void run() {
				GameUtils.exitGame();
				hide();
			}
		});
		return true;
	}

	/**
	 * elapsedTime is not reset here; goToScene zeroes it before the dialog leaves.
	 */
	public void start(int stageId) {
		this.stageId = stageId;
		this.waitTime = 2;
		this.retryTimer = 0;
		retryButton.setDisabled(false);
		game.getApp().getHud().showPause();
		sendRequest();
	}
}
