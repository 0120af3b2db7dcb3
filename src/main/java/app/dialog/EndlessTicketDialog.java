/*
 * Offers the endless-challenge ticket: three wrapped tip lines, and an OK button that shows either
 * a countdown of the remaining endless time or, when none is left, a diamond icon with a price
 * label. act polls the time about twice a second through updateCountdown, and layout centers the
 * diamond row inside the OK button. result spends diamonds only when the player has no endless
 * time. On success it adds the ticket's time, shows a message, plays a sound and posts events 1016
 * and 1007; on failure it opens the diamond shortage dialog.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import app.battle.GameUtils;
import app.data.StoreTable.StoreItem;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.core.EventBus;
import app.core.ServiceLocator;

/**
 * 无尽挑战卷
 */
public class EndlessTicketDialog extends BaseDialog {

	DialogRouter game;

	StoreItem ticketItem;

	HorizontalGroup ticketRow;

	Label ticketCountLabel;

	public EndlessTicketDialog(DialogRouter game) {
		super(game.getSkin());
		this.game = game;

		buildUi();
	}

	private void buildUi() {
		GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
		Table mainTable = new Table();
		mainTable.defaults().space(5);




		Image image = new Image(Assets.getDrawable("ic_endless_ticket"), Scaling.fit);
		mainTable.add(image);
		mainTable.row();

		Color color = Color.valueOf("474745");

		Label label = new Label(GameUtils.getText("tip_endless_tick1"), gameAssets.getLabelStyle());
		mainTable.add(label).left().width(600);
		label.setColor(color);
		label.setFontScale(0.7f);
		label.setAlignment(Align.topLeft);
		label.setWrap(true);
		mainTable.row();

		label = new Label(GameUtils.getText("tip_endless_tick2"), gameAssets.getLabelStyle());
		mainTable.add(label).left().width(600);
		label.setColor(color);
		label.setFontScale(0.7f);
		label.setAlignment(Align.topLeft);
		label.setWrap(true);
		mainTable.row();

		label = new Label(GameUtils.getText("tip_endless_tick3"), gameAssets.getLabelStyle());
		mainTable.add(label).left().width(600);
		label.setColor(color);
		label.setFontScale(0.7f);
		label.setAlignment(Align.topLeft);
		label.setWrap(true);
		mainTable.row();

		ticketRow = new HorizontalGroup();
		Image diamond = new Image(Assets.getDrawable("diamond"));
		ticketRow.addActor(diamond);

		ticketCountLabel = new Label(" 100", gameAssets.getLabelStyle());
		ticketRow.addActor(ticketCountLabel);
		ticketRow.space(5);
		ticketRow.pack();

		// The row is a direct child of the button, not one of its cells, so layout below must
		// position it by hand.
		okButton.addActor(ticketRow);

		setContent(mainTable, 90, 60, 20, 60);
		removeButtons(false, true);
		setTitle(GameUtils.getText("text_endless_challenge_ticket"));


	}
	/**
	 * Accumulates frame time; it returns to 0 once it passes 0.5, so the countdown text updates
	 * about twice a second.
	 */
	float elapsed;

	@Override
	public void act(float delta) {
		super.act(delta);
		elapsed += delta;
		if (elapsed > 0.5f) {
			elapsed = 0;
			updateCountdown();
		}
	}

	@Override
	public void layout() {
		super.layout();

		float w = okButton.getWidth();
		float h = okButton.getHeight();

		// Centers the row in the button; for example, a 200-wide button and an 80-wide row give x
		// = 60.
		float x = (w - ticketRow.getWidth()) / 2f;
		float y = (h - ticketRow.getHeight()) / 2f;

		ticketRow.setPosition(x, y);
	}

	public void setItem(StoreItem item) {
		ticketItem = item;

		if (ticketItem == null) {
			// With no item given, the store entry of category 7 is used.
			ticketItem = ServiceLocator.get().getInstance(SaveProfile.class).store.findByCategory(7);
		}

		updateCountdown();
	}


	public void updateCountdown() {
		SaveProfile sp = ServiceLocator.get().getInstance(SaveProfile.class);
		int seconds = sp.userData.getEndlessModelTime();

		if (seconds > 0) {
			// For example, 125 seconds gives 2 minutes and 5 seconds, shown as "02:05", and the
			// diamond price row is hidden meanwhile.
			int min = seconds / 60;
			int sec = seconds % 60;
			okButton.setText(GameUtils.formatText("tip_time_left", String.format("%02d:%02d", min, sec)));
			ticketRow.setVisible(false);
		} else {
			// The text is cleared so that only the diamond row is visible on the button.
			okButton.setText("");
			ticketRow.setVisible(true);
		}
	}

	@Override
	protected void result(Object object) {

		SaveProfile sp = ServiceLocator.get().getInstance(SaveProfile.class);

		// Does nothing while time remains, so pressing OK during a countdown spends no diamonds.
		if (!sp.userData.hasEndlessTime()) {
			boolean b = sp.userData.spendDiamondOn(ticketItem.value.get(), 13);
			if (b) {
				sp.userData.addEndlessTime(ticketItem.param1);
				// The ticket adds param1 to the endless time, and the message shows whole hours:
				// 7200 gives 2, while 5400 gives 1 because integer division drops the remainder.
				int time = ticketItem.param1 / 3600;

				game.getApp().getHud().showTextColored(GameUtils.formatText("tip_get_endless_mode_time", time),  Color.YELLOW);

				ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
				ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
				ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			} else {
				game.showDiamondShortage();
			}
		}
	}

}
