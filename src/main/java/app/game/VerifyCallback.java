/*
 * Receives the result of the payment verification started by GameApp.verifyOrder, keeping that
 * order's details so it can reward the purchase or retry it. On failure it shows the message in
 * red and hides the pause overlay. On success it hides the overlay and removes the stored order by
 * identifier for any state, then pays and processes the item when the state is 1. State 3 for pay
 * types 1 or 2 starts a RetryTask on a new thread while the shared lives counter is below 2.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;

import app.game2.GameConfig;
import app.game2.GameGlobals;
import app.game2.PaymentService;

import app.data.StoreTable;

import app.core.ServiceLocator;

import app.battle.DropOrderStore;
import app.battle.GameUtils;
import app.battle.ServerClient;

class VerifyCallback implements PaymentService.PaymentCallback {
	final GameApp gameApp;
	final DropOrderStore orderStore;
	final String identifier;
	final StoreTable.StoreItem item;
	final String productId;
	final int payType;
	final boolean restore;

	VerifyCallback(GameApp gameApp, DropOrderStore orderStore, String identifier, StoreTable.StoreItem item,
				   String productId, int payType, boolean restore) {
		this.gameApp = gameApp;
		this.orderStore = orderStore;
		this.identifier = identifier;
		this.item = item;
		this.productId = productId;
		this.payType = payType;
		this.restore = restore;
	}

	@Override
	public void onFailure(Throwable e) {
		e.printStackTrace();
		gameApp.getHud().showTextColored("Exception:" + e.getMessage(), Color.RED);
		gameApp.getHud().hidePause();
	}

	@Override
	public void onSuccess(int state) {
		gameApp.hud.hidePause();
		// Removal happens for every state, before the state is checked.
		orderStore.removeDropOrder(identifier);
		if (state == 1) {
			// A positive money value replaces item.value: money 600 pays 600, while money 0 keeps
			// value.
			int reward = item.value.get();
			int diamonds = item.money;
			if (diamonds > 0) {
				reward = diamonds;
			}
			// With skipServerReward set, server payment and tracking are skipped, but the item is
			// still processed locally.
			if (!GameConfig.skipServerReward) {
				ServiceLocator.get().getInstance(ServerClient.class).pay(identifier, reward, item.identify);
				ServiceLocator.get().getInstance(PaymentService.class).trackPurchase("", productId, reward, "USD", "iap");
			}
			GameUtils.processPurchase(item);
		} else {
			if (state == 3 && (payType == 1 || payType == 2)) {
				// Each retry raises the shared counter by one, and none is started once it reaches
				// 2; from 0 that allows two retries.
				int live = GameGlobals.lives;
				if (live < 2) {
					GameGlobals.lives = live + 1;
					new Thread(new RetryTask(this)).start();
				}
			}
		}
	}
}
