/*
 * Sends gameplay statistics and purchase revenue to a PlatformService listener, and checks
 * payments with the server. Chapter start, completion and failure are forwarded as a
 * chapter-number label only when a listener is set and the saved profile has dcStatEnabled. The
 * two verify methods build a JSON body with the device id, order number, payment type, restore
 * flag and hero name, sign it together with the SDK channel, and post it through the
 * CommandDispatcher. Their callbacks hand the server's paySuccess value to the caller, post the
 * request again on HTTP errors while the global GameGlobals.level counter is under 10, and report
 * abnormal orders to PaymentManager.
 */
package app.game2;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;

import app.battle.GameUtils;
import app.battle.PaymentManager;
import app.data.StoreTable;
import http.JsonCallback;
import game.net.CommandDispatcher;
import app.core.ServiceLocator;

public class PaymentService {
    /**
     * When true, the chapter methods also print their events to standard output.
     */
    boolean debugLog = false;

    /**
     * Stays null until setPlatform is called, and every reporting method does nothing while it is
     * null.
     */
    PlatformService listener;

    public void onChapterComplete(int chapter, int num) {
        if (null != listener) {
            SaveProfile p = ServiceLocator.get().getInstance(SaveProfile.class);
            if (!p.userData.dcStatEnabled)
                return;
            // The label joins both numbers with a dash, e.g. chapter 3 and num 5 give "3-5".
            listener.consume(String.format("%d-%d", chapter, num));
            if (debugLog)
                System.out.println(String.format("Chapter%d-%d   complete..........", chapter, num));
        }
    }

    public void onChapterFail(int chapter, int num, String reason) {
        if (null != listener) {
            SaveProfile p = ServiceLocator.get().getInstance(SaveProfile.class);
            if (!p.userData.dcStatEnabled)
                return;
            listener.reportFailure(String.format("%d-%d", chapter, num), reason);
            if (debugLog)
                System.out.println(String.format("Chapter%d-%d   fail.......... reason:%s", chapter, num, reason));
        }
    }

    /**
     * Unlike the chapter methods, revenue is sent without checking dcStatEnabled.
     */
    public void trackPurchase(String productId, String orderNo, double price, String currency, String payType) {
        if (listener != null) {
            listener.trackRevenue(productId, orderNo, price, currency, payType);
        }
    }

    public void setPlatform(PlatformService _listener) {
        listener = _listener;
    }

    public void onChapterStart(int chapter, int num) {
        if (null != listener) {
            SaveProfile p = ServiceLocator.get().getInstance(SaveProfile.class);
            if (!p.userData.dcStatEnabled)
                return;
            listener.login(String.format("%d-%d", chapter, num));
            if (debugLog)
                System.out.println(String.format("Chapter%d-%d   start..........", chapter, num));
        }
    }

    public void verifyPayment(StoreTable.StoreItem item, String orderNo, int payment, boolean restore, final PaymentCallback callback) {

        // With this flag set, the caller gets paySuccess 1 at once and no request is made.
        if (GameConfig.featureT) {
            callback.onSuccess(1);
            return;
        }

        final Net.HttpRequest request = GameUtils.createPostRequest(GameUtils.buildApiUrl("payCheck"));

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter out = new StringWriter();
        json.setWriter(out);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtils.getDeviceId());
        json.writeValue("outTradeNo", orderNo);
        json.writeValue("payType", payment);
        json.writeValue("restore", restore);
        // Passing String.class as the type keeps the hero name written as a plain string value.
        json.writeValue("userName", ServiceLocator.get().getInstance(SaveProfile.class).userData.heroName, String.class);
        json.writeObjectEnd();

        request.setContent(GameUtils.buildSignedPayload(out.toString(), SaveProfile.getSdkChannel()));

        CommandDispatcher cmdDispatch = ServiceLocator.get().getInstance(CommandDispatcher.class);
        cmdDispatch.post(request, new JsonCallback() {

            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue resultValue) {
                // A response without paySuccess is reported as 2.
                int paySuccess = resultValue.getInt("paySuccess", 2);
                if (null != callback)
                    callback.onSuccess(paySuccess);
            }

            @Override
            public void cancelled() {
                super.cancelled();
                // Code 3 marks a cancelled request.
                ServiceLocator.get().getInstance(PaymentManager.class).reportAbnormalOrder(orderNo, 3, "");
            }

            @Override
            public void onHttpError(Net.HttpResponse response) {
                // retry, limited by a shared counter
                if (GameGlobals.level < 10) {
                    GameGlobals.level += 1;
                    // Each retry is a fresh call that builds and posts a new request. The counter
                    // is shared by both verify methods and is raised in both HTTP error handlers.
                    verifyPayment(item, orderNo, payment, restore, callback);
                }
                // The abnormal order is reported with code 1 on every HTTP error, whether or not a
                // retry was started.
                ServiceLocator.get().getInstance(PaymentManager.class).reportAbnormalOrder(orderNo, 1, "");
            }

            @Override
            public void failed(Throwable t) {
                super.failed(t);
                if (null != callback)
                    callback.onFailure(t);
                // Code 2 carries the exception message, and the caller's onFailure runs before the
                // report.
                ServiceLocator.get().getInstance(PaymentManager.class).reportAbnormalOrder(orderNo, 2, t.getMessage());
            }
        }, false);
    }

    /**
     * Checks a store receipt: the signed data and signature go to the iapCheck endpoint with the
     * order details, and a null order number is sent as an empty string.
     */
    public void verifyIap(final String orderNo, final String signedData, final String signature, final int payment, final boolean restore, final PaymentCallback callback) {

        final Net.HttpRequest request = GameUtils.createPostRequest(GameUtils.buildApiUrl("iapCheck"));

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter out = new StringWriter();
        json.setWriter(out);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtils.getDeviceId());
        json.writeValue("signature", signature);
        json.writeValue("signedData", signedData);
        json.writeValue("outTradeNo", orderNo == null ? "" : orderNo);
        json.writeValue("payType", payment);
        // verifyState is always "buy" here, also when restore is true.
        json.writeValue("verifyState", "buy");
        json.writeValue("restore", restore);
        json.writeValue("userName", ServiceLocator.get().getInstance(SaveProfile.class).userData.heroName, String.class);
        json.writeObjectEnd();

        request.setContent(GameUtils.buildSignedPayload(out.toString(), SaveProfile.getSdkChannel()));

        final CommandDispatcher cmdDispatch = ServiceLocator.get().getInstance(CommandDispatcher.class);

        GameController scene = ServiceLocator.get().getInstance(GameController.class);
        // The popup menu is refreshed before the request is posted, not after the result arrives.
        scene.getScreen().getPopupScreen().refreshMenu();
        cmdDispatch.post(request, new JsonCallback() {

            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue resultValue) {
                int paySuccess = resultValue.getInt("paySuccess", 2);
                if (null != callback)
                    callback.onSuccess(paySuccess);
            }

            @Override
            public void onServerOk(Net.HttpResponse response, JsonValue jv) {
                super.onServerOk(response, jv);

                // After the base handling, the same check is posted again with identical
                // arguments, and this path does not touch the retry counter.
                verifyIap(orderNo, signedData, signature, payment, restore, callback);
            }

            @Override
            public void cancelled() {
                super.cancelled();
                ServiceLocator.get().getInstance(PaymentManager.class).reportAbnormalOrder(orderNo, 3, "cancel");
            }

            @Override
            public void onHttpError(Net.HttpResponse response) {
                // retry, limited by a shared counter
                if (GameGlobals.level < 10) {
                    GameGlobals.level += 1;
                    verifyIap(orderNo, signedData, signature, payment, restore, callback);
                }
                // Uses the same code 1 as verifyPayment, here with the text "timeout".
                ServiceLocator.get().getInstance(PaymentManager.class).reportAbnormalOrder(orderNo, 1, "timeout");
            }

            @Override
            public void failed(Throwable t) {
                super.failed(t);
                if (null != callback)
                    callback.onFailure(t);
                ServiceLocator.get().getInstance(PaymentManager.class).reportAbnormalOrder(orderNo, 2, t.getMessage());

            }
        }, false);
    }

    /**
     * Receives the outcome of a verify call: onSuccess gets the server's paySuccess value, and
     * onFailure gets the error from a failed request.
     */
    public static interface PaymentCallback {
        public void onSuccess(int paySuccess);

        public void onFailure(Throwable t);
    }
}
