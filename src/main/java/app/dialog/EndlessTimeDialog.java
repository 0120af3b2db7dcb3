/*
 * Blocks play when endless-mode time has run out: it cannot be closed or dismissed, and it offers
 * one button to buy more time and one to leave the mode. While it is shown, act checks the
 * remaining time every half second. Once the time is positive, the dialog hides itself and
 * re-enables the StageSpawner system. The exit button asks for confirmation first and, on confirm,
 * hides the dialog and calls GameUtils.resetDailyTimer.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import app.battle.GameUtils;
import app.battle4.StageSpawner;
import app.bounds.UiUtils;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.hit.TextButtonWidget;
import app.core.ServiceLocator;

/**
 * 无尽模式时间不足提示
 */
public class EndlessTimeDialog extends BaseDialog {

	DialogRouter game;

	TextButtonWidget purchaseButton;

	TextButtonWidget exitButton;

	public EndlessTimeDialog(DialogRouter game) {
		super(game.getSkin());
		this.game = game;

		buildUi();
	}

	private void buildUi() {
		GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);

		Table mainTable = new Table();
		mainTable.defaults().space(20);

		Color color = Color.valueOf("474745");

		Label label = new Label(GameUtils.getText("tip_endless_time_no_enough"), gameAssets.getLabelStyle());
		label.setColor(color);
		label.setWrap(true);
		label.setFontScale(0.8f);
		label.setAlignment(Align.topLeft);

		TextButton.TextButtonStyle buttonStyle1 = new TextButton.TextButtonStyle();
		buttonStyle1.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_purple"));
		buttonStyle1.font = gameAssets.getGeneratedFont();

		TextButton.TextButtonStyle buttonStyle2 = new TextButton.TextButtonStyle();
		buttonStyle2.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_green"));
		buttonStyle2.font = gameAssets.getGeneratedFont();

		mainTable.add(label).width(400);
		mainTable.row();

		purchaseButton = new TextButtonWidget(GameUtils.getText("tip_purchase_endless_tick"), buttonStyle1);
		mainTable.add(purchaseButton).size(400, 60).padTop(20);
		mainTable.row();


		exitButton = new TextButtonWidget(GameUtils.getText("tip_exit_endless_model"), buttonStyle2);
		mainTable.add(exitButton).size(400, 60);
		mainTable.row();

		exitButton.addListener(clickListener);
		purchaseButton.addListener(clickListener);

		setContent(mainTable, 100, 60, 30, 60);

		resetButtons();
		setTitle(GameUtils.getText("text_my_tips"));
		// With the close button hidden and dismissal off, the only ways out are the two buttons or
		// the time check in act.
		setCloseVisible(false);
		setDismissable(false);

	}


	@Override
	public void act(float delta) {
		super.act(delta);
		elapsed += delta;
		if (elapsed > 0.5f) {
			elapsed = 0;
			SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);

			if (saveProfile.userData.getEndlessModelTime() > 0) {
				hide();
				// Setting elapsed to -10 holds off the next check for about ten and a half
				// seconds, so a hidden dialog does not hide again or keep enabling the spawner
				// every half second; resetTimer sets it back to zero.
				elapsed = -10;
				StageSpawner stageSpawner = game.getApp().getSceneManager().engine.getSystem(StageSpawner.class);
				stageSpawner.setEnabled(true);
			}
		}
	}

	ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor actor = event.getListenerActor();
			if (actor == purchaseButton) {
				// Buying does not hide this dialog; act hides it once the purchase has added
				// endless time.
				game.showStoreItem(null);
			} else if (actor == exitButton) {
				// The Runnable runs only if the player confirms; declining leaves this dialog
				// open.
				game.showConfirm(GameUtils.getText("tip_exit_to_chapter_scene"), new Runnable() {
					@Override
					public void run() {
						hide();
						GameUtils.resetDailyTimer();
					}
				});
			}

		}
	};

	/**
	 * Shared with act and may hold a negative value during the hold-off set there.
	 */
	float elapsed;

	/**
	 * Clears any hold-off, so the next time check runs within about half a second.
	 */
	public void resetTimer() {
		elapsed = 0;
	}
}
