/*
 * Keeps payment orders in a libGDX Preferences store so they can be submitted again later.
 * saveDropOrder writes one Base64-encoded JSON entry per order id, resendDropOrders hands every
 * stored entry to PaymentManager.restoreOrder, and removeDropOrder deletes one entry. Saving and
 * resending do nothing while GameConfig.dropOrdersEnabled is false, but removing and loading
 * ignore that flag.
 */
package app.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;
import java.util.Map;

import app.game2.GameConfig;
import app.core.ServiceLocator;

public class DropOrderStore {
	private static final String DRAGON_DROPORDER = "dragon-droporder";
	
	public DropOrderStore() {
	}
	
	// 将订单基本信息保存在本地，已存在的订单不再覆盖
	public void saveDropOrder(String orderId, String signData, String sign, String identify, int payType) {
		if (!GameConfig.dropOrdersEnabled) {
			return;
		}
		Preferences prefs = Gdx.app.getPreferences(DRAGON_DROPORDER);
		// An existing entry keeps its first value, so saving the same order id again with new sign
		// data changes nothing.
		if (!prefs.contains(orderId)) {
	        StringWriter writer = new StringWriter();
	        Json json = new Json(JsonWriter.OutputType.json);
	        json.setWriter(writer);
	        json.writeObjectStart();
	        json.writeValue("identify", identify);
	        json.writeValue("sign", sign);
	        json.writeValue("signData", signData);
	        json.writeValue("payType", payType);
	        json.writeObjectEnd();
			
			// The stored value is the Base64 of a JSON object holding identify, sign, signData and
			// payType; flush writes it to storage at once.
			prefs.putString(orderId, Base64Coder.encodeString(writer.toString()));
			prefs.flush();
		}
	}
	
	// 将本地保存的订单逐个重新提交，返回订单数
	public int resendDropOrders() {
		if (!GameConfig.dropOrdersEnabled) {
			return 0;
		}
		Map<String, ?> orders = loadDropOrders();
		int size = orders.size();
		for (Map.Entry<String, ?> order : orders.entrySet()) {
			String orderId = order.getKey();
			// Every value written by saveDropOrder is a String, so this cast holds for entries
			// stored by this class.
			String value = (String) order.getValue();
			System.out.println("found drop order orderId=" + orderId);
			ServiceLocator.get().getInstance(PaymentManager.class).restoreOrder(orderId, value);
		}
		return size;
	}
	
	public void removeDropOrder(String orderId) {
		Preferences prefs = Gdx.app.getPreferences(DRAGON_DROPORDER);
		prefs.remove(orderId);
		prefs.flush();
	}
	
	public Map<String, ?> loadDropOrders() {
		Preferences prefs = Gdx.app.getPreferences(DRAGON_DROPORDER);
		return prefs.get();
	}
}
