/*
 * Platform bridge for analytics, purchases, sessions and app actions. PaymentService passes
 * chapter labels such as "3-5" to login when a chapter starts and to consume when it completes,
 * and sends revenue through trackRevenue.
 */
package app.game2;

import com.badlogic.gdx.pay.PurchaseManager;

import app.data.StoreTable;

public interface PlatformService {
    void trackScreen(String screenName);

    String getSessionId();

    /**
     * PaymentService passes the chapter label as the category and the failure reason as the
     * action.
     */
    void reportFailure(String category, String action);

    PurchaseManager getPurchaseManager();

    void openWebPage(String url);

    boolean isVerified();

    boolean isReady();

    void clearSession();

    void verifyPurchase(StoreTable.StoreItem item, int quantity, MessageListener listener);

    void trackSession(String data, String label, long duration, long sessionId);

    void login(String userId);

    void finish();

    void cancel();

    boolean isConnected();

    void logout();

    int getState();

    /**
     * Receives the purchase details unchanged from PaymentService.trackPurchase.
     */
    void trackRevenue(String productId, String orderNo, double price, String currency, String payType);

    void onPurchaseResult(StoreTable.StoreItem item, boolean result);

    void reset();

    void rateApp();

    void requestProduct(String productId);

    String getAdvertisingId();

    boolean isPurchasing();

    void setUserId(String userId);

    String getToken();

    void restore();

    Object queryOrder(String orderNo, String productId, String payload, String signature);

    void setProduct(StoreTable storeTable);

    void consume(String token);

    void startPurchase();

    Object queryItem(String productId, String payload, String signature);

    void reportPurchase(String orderNo, String productId, String price, String currency, String payType, String extra);

    void reportEvent(String retdescription, String errorcode, long total, long failures);

    void onExit();

    void share();

    void showAd();
}
