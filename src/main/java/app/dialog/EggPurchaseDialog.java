/*
 * Shows a purchase prompt for one store item, with a picture, a price line and up to three payment
 * buttons. setItem fills in the picture and the price text, using a currency prefix chosen by
 * platform. A click on a pay button hides the dialog, then routes to game.showBuy with method 1 or
 * 2, or, for the invite button, straight to PaymentManager.startDirectPayment. The invite button
 * is laid out only if GameGlobals.hud.invitePay is true at build time, and result does nothing.
 */
package app.dialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import app.battle.GameUtils;
import app.battle.PaymentManager;
import app.bounds.UiUtils;
import app.data.PetTable3;
import app.data.StoreTable.StoreItem;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.hit.TextButtonWidget;
import app.core.ServiceLocator;

public class EggPurchaseDialog extends BaseDialog {

	private DialogRouter game;
	/**
	 * Set by setItem and handed on by payListener, so setItem must be called before a pay button
	 * can be clicked.
	 */
	private StoreItem item;
	private Image eggImage;
	private Label priceLabel;

	private PayOptionButton alipayButton;

	private PayOptionButton weixinButton;

	private PayOptionButton inviteButton;


	public EggPurchaseDialog(DialogRouter game) {
		super(game.getSkin());
		this.game = game;

		buildUi();
	}

	private void buildUi() {
		GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
		Table mainTable = new Table();
		mainTable.defaults().space(10);
		eggImage = new Image(Assets.getDrawable("egg_billy"), Scaling.fit);
		mainTable.add(eggImage).size(148).expand().center().padTop(20);

		mainTable.row();

		priceLabel = new Label(GameUtils.formatText("tip_spend_money_purchase", 1, 1), gameAssets.getLabelStyle());
		mainTable.add(priceLabel).pad(10, 0, 10, 0);
		priceLabel.setColor(Color.valueOf("474745"));
		mainTable.row();


		// Each style sets only the up drawable and the font; the down and checked drawables are
		// null.
		TextButton.TextButtonStyle textButtonStyle1 = new TextButton.TextButtonStyle(UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up")), null, null, gameAssets.getGeneratedFont());
		TextButton.TextButtonStyle textButtonStyle2 = new TextButton.TextButtonStyle(UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_green")), null, null, gameAssets.getGeneratedFont());
		TextButton.TextButtonStyle textButtonStyle3 = new TextButton.TextButtonStyle(UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_yellow")), null, null, gameAssets.getGeneratedFont());

		alipayButton = new PayOptionButton(GameUtils.getText("text_payby_alipay"), textButtonStyle1, Assets.getDrawable("ic_alipay"));
		weixinButton = new PayOptionButton(GameUtils.getText("text_payby_weixin"), textButtonStyle2, Assets.getDrawable("ic_weixin"));
		inviteButton = new PayOptionButton(GameUtils.getText("text_invite_pay_wx"), textButtonStyle3, Assets.getDrawable("ic_weixin"));

		alipayButton.addListener(payListener);
		weixinButton.addListener(payListener);
		inviteButton.addListener(payListener);

		mainTable.add(alipayButton).height(45).width(400).padBottom(10);
		mainTable.row();

		mainTable.add(weixinButton).height(45).width(400).padBottom(10);
		mainTable.row();

		// Read once while building, so changing the flag later neither adds nor removes the invite
		// button.
		if (GameGlobals.hud.invitePay) {
			mainTable.add(inviteButton).height(45).width(400);
		}

		setTitle(GameUtils.getText("text_my_tips"));
		setPrefSize(500, 500);
		resetButtons();
		setContent(mainTable, 60, 40, 10, 40);
	}

	@Override
	protected void result(Object object) {

	}

	public void setItem(StoreItem item) {
		this.item = item;

		String prefix;
		// The prefix is joined with the price; for example, a value of 6 gives "USD$ 6" on iOS and
		// "￥ 6" on every other platform.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			prefix = "USD$ ";
		} else {
			prefix = "￥ ";
		}

		// Categories 2, 4, 6, 8 and 10 use the item's own icon and name; any category outside
		// these and 3 keeps the picture and text from before.
		switch (item.category) {
			case 2:
			case 4:
			case 6:
			case 8:
			case 10:
				eggImage.setDrawable(Assets.getDrawable(item.icon));
				priceLabel.setText(GameUtils.formatText("tip_spend_money_purchase", prefix + item.value.get(), GameUtils.getText(item.name)));
			break;
		}

		// pet eggs take their picture and name from the pet table
		if (item.category == 3) {
			SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
			// param1 is the pet id used for the lookup; the egg drawable and the pet name replace
			// the item's own.
			PetTable3.PetInfo petInfo = saveProfile.pets.getPet(item.param1);
			eggImage.setDrawable(Assets.getDrawable(petInfo.egg));

			priceLabel.setText(GameUtils.formatText("tip_spend_money_purchase", prefix + item.value.get(), GameUtils.getText(petInfo.name)));
		}

	}

	ClickListener payListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor actor = event.getListenerActor();
			// The dialog hides first, whichever button was hit, including a hit on none of the
			// three.
			hide();

			PaymentManager paymentManager = ServiceLocator.get().getInstance(PaymentManager.class);

			if (actor == alipayButton) {
				// Alipay and WeChat share game.showBuy and differ only by method code 1 or 2; the
				// invite path also passes 2, but to PaymentManager directly.
				game.showBuy(item, 1);

			} else if (actor == weixinButton) {
				game.showBuy(item, 2);

			} else if (actor == inviteButton) {
				paymentManager.startDirectPayment(item, 2);
			}


		}
	};


	/**
	 * A text button with a payment icon added as an extra child; the button positions the icon
	 * itself.
	 */
	private class PayOptionButton extends TextButtonWidget {

		Image payIcon;

		public PayOptionButton(String text, TextButton.TextButtonStyle style, Drawable icon) {
			super(text, style);

			payIcon = new Image(icon);
			// Disabling touch on the icon makes hits on it resolve to the button, so the button
			// stays the target of its clicks.
			payIcon.setTouchable(Touchable.disabled);
			payIcon.pack();
			addActor(payIcon);

			getLabel().setFontScale(0.8f);
		}

		@Override
		public void layout() {
			super.layout();
			// The icon's height is used to center it vertically at a fixed x of 80; for example, a
			// 45-high button with a 25-high icon gives y = 10.
			float w = payIcon.getHeight();
			float h = getHeight();
			float x = 80;
			float y = (h - w) / 2f;
			payIcon.setPosition(x, y);
		}
	}


}
