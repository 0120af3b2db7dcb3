/*
 * Runs in-app purchase orders against the game server. Each start method records the item in
 * currentItem and lastPurchaseTime, then posts a signed "prePay" request through
 * CommandDispatcher. On success the returned outTradeNo and orderInfo are stored on the item as
 * payload and extra1, and control passes to the platform listener, the gdx purchase manager or
 * WechatPayManager. The "payCheck" methods and restoreOrder confirm paid orders and credit them
 * through completePurchase or directly. currentItem is the single order in flight, clearOrder ends
 * it, and the requesting flag keeps payCheck requests from overlapping.
 */
package app.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.StringWriter;

import app.bounds.StringUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.StoreTable.StoreItem;
import game.net.CommandDispatcher;
import game.net.RestrictionFlags;
import game.net.ResponseCallback;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.MessageListener;
import app.game2.OverlayManager;
import app.game2.PaymentService;
import app.game2.SaveProfile;
import http.JsonCallback;

public class PaymentManager {
    /**
     * The order in progress. Start methods set it, clearOrder resets it to null, and the
     * completion and check paths read payload, extra1, extra2, identify and money from it.
     */
    StoreItem currentItem;
    /**
     * Time in TimeUtils.millis() when currentItem was last set; startGdxPayment and
     * startPlatformPayment use it to reject repeat taps.
     */
    long lastPurchaseTime;
    /**
     * When true, prints request URLs, request bodies and item identifiers to stdout; nothing in
     * this class sets it.
     */
    boolean debugLog = false;
    /**
     * Only startPurchase assigns this; cancelCurrentPurchase and checkPendingOrder read it, so for
     * other flows it keeps whatever startPurchase last stored.
     */
    int payType;
    /**
     * Set before a "payCheck" post and cleared by every callback of that post except onServerOk,
     * so a second check is refused until the first one ends.
     */
    boolean requesting;

    /**
     * Continues the startPurchase flow: it hands currentItem and the stored payType to the
     * platform's verifyPurchase and turns the two listener outcomes into EventBus posts. Unlike
     * cancelPurchase, it never clears the order itself.
     */
    private void cancelCurrentPurchase() {
        if (currentItem == null)
            return;

        ServiceLocator.get().getInstance(GameController.class)
                .screen.getPlatform().verifyPurchase(currentItem, payType, new MessageListener() {

                    @Override
                    public void onTextMessage(StoreItem item, String moduleText, String message, int code) {
                        // The text outcome also shows the listener's module text as the reason,
                        // through showMessage so the HUD call runs on the render thread.
                        showMessage("取消购买:" + GameUtils.getText(item.name) + ",原因:" + moduleText, Color.WHITE);
                        ServiceLocator.get().getInstance(EventBus.class)
                                .post(1067, null);
                    }

                    @Override
                    public void onCountUpdate(StoreItem item, String errorText, int errorCode) {
                        ServiceLocator.get().getInstance(EventBus.class)
                                .post(1066, null);
                    }
                });
    }

    /**
     * The parameters shadow the fields of the same name, so the item and pay type given by
     * startPlatformPayment are passed on, not the stored ones.
     */
    private void cancelPurchase(final StoreItem currentItem, int payType) {
        final GameController controller = ServiceLocator.get().getInstance(GameController.class);
        controller.screen.getPlatform().verifyPurchase(currentItem, payType, new MessageListener() {

            @Override
            public void onTextMessage(StoreItem item, String moduleText, String message, int code) {
                // Both outcomes clear the order first, so a new purchase can start even while the
                // HUD or verifyOrder is still handling this one.
                clearOrder();
                showMessage("取消购买:" + GameUtils.getText(item.name) + ",原因:" + moduleText, Color.WHITE);
                controller.screen.getHud().hidePause();
            }

            @Override
            public void onCountUpdate(StoreItem item, String errorText, int errorCode) {
                clearOrder();
                // The error text and code go to the screen's verifyOrder with false as its last
                // argument; restoreOrder passes true there instead.
                controller.screen.verifyOrder(item, errorText, errorCode, false);
            }
        });
    }

    /**
     * Credits a confirmed order. restore is passed unchanged to the platform's onPurchaseResult.
     */
    private void completePurchase(boolean restore) {
        // Posted before the null check, so listeners get this event even when there is no order to
        // complete.
        ServiceLocator.get().getInstance(EventBus.class).post(1067, null);
        if (currentItem == null)
            return;

        // An explicit money value overrides the item's price. For example, value 6 and money 0
        // reports 6, while money 30 reports 30. The same figure goes to ServerClient.pay and to
        // trackPurchase.
        int money = currentItem.value.get();
        if (currentItem.money > 0)
            money = currentItem.money;

        ServiceLocator.get().getInstance(ServerClient.class)
                .pay(currentItem.payload, money, currentItem.identify);
        ServiceLocator.get().getInstance(PaymentService.class).trackPurchase("", currentItem.identify, money, "USD", "iap");
        // Grants the item and notifies the platform before clearOrder, because both steps still
        // read currentItem.
        GameUtils.processPurchase(currentItem);

        ServiceLocator.get().getInstance(GameController.class)
                .getScreen()
                .getPlatform()
                .onPurchaseResult(currentItem, restore);

        clearOrder();
    }

    /**
     * Defers the HUD update to the libGDX render thread with postRunnable, so listener callbacks
     * that arrive on other threads can call it.
     */
    private void showMessage(String msg, Color color) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.get().getInstance(GameController.class)
                        .screen.getHud().showTextColored(msg, color);
            }
        });
    }

    /**
     * Asks the server about an order found outside the current flow, sending restore true. It
     * returns false without sending anything while another check is pending, and true once the
     * request is posted. The outcome is handled in the callback.
     */
    public boolean checkMissingOrder(final String outTradeNo, final String orderInfo, int payType) {
        if (requesting)
            return false;

        requesting = true;
        System.out.println("checkMissingOrder outTradeNo=" + outTradeNo + " tradeNo=" + orderInfo);
        // 15000 ms timeout. The JSON body is wrapped by buildSignedPayload with the SDK channel
        // before it is sent, as in every request in this class.
        Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("payCheck"));
        httpRequest.setTimeOut(15000);

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter sw = new StringWriter();

        json.setWriter(sw);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtils.getDeviceId());
        json.writeValue("outTradeNo", outTradeNo);
        json.writeValue("payType", payType);
        json.writeValue("restore", true);
        json.writeValue("userName", GameUtils.getHeroName(), String.class);
        json.writeObjectEnd();

        String postData = GameUtils.buildSignedPayload(sw.toString(), SaveProfile.getSdkChannel());
        httpRequest.setContent(postData);

        ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, new ResponseCallback() {
            @Override
            public void onServerOk(final Net.HttpResponse httpResponse, JsonValue jsonValue) {
                GameUtils.onPromoResponse(httpResponse, jsonValue);
            }

            @Override
            public void cancelled() {
                requesting = false;
            }

            @Override
            public void failed(Throwable t) {
                requesting = false;
            }

            @Override
            public void onHttpError(Net.HttpResponse httpResponse) {
                requesting = false;
            }

            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                requesting = false;
                // A missing "paySuccess" defaults to 2, so only an explicit 1 counts as paid.
                int paySuccess = jsonValue.getInt("paySuccess", 2);
                System.out.println("checkMissingOrder response=" + jsonValue.toString());
                String identify = jsonValue.getString("identify", "");

                // The item is looked up by the identify the server returns, not by anything sent.
                // Its payload and extra1 are overwritten with this order's numbers before it
                // becomes currentItem, so completePurchase reports them.
                StoreItem item = ServiceLocator.get().getInstance(SaveProfile.class).store.findByIdentify(identify);
                item.payload = outTradeNo;
                item.extra1 = orderInfo;
                currentItem = item;
                if (paySuccess == 1) {
                    completePurchase(true);
                } else {
                    // Unpaid orders still reach onPurchaseResult with restore true and then clear
                    // currentItem, which leaves no order pending.
                    ServiceLocator.get().getInstance(GameController.class)
                            .getScreen()
                            .getPlatform()
                            .onPurchaseResult(currentItem, true);

                    clearOrder();
                }
            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse httpResponse) {
                requesting = false;
            }
        }, false);
        return true;
    }

    /**
     * Polls "payCheck" for the current order with restore false. It does nothing and returns false
     * when a check is already running or no order exists. loading is passed through as the
     * dispatcher's final argument.
     */
    public boolean checkPendingOrder(boolean loading) {
        if (requesting || currentItem == null)
            return false;

        requesting = true;
        Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("payCheck"));
        httpRequest.setTimeOut(15000);

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter sw = new StringWriter();
        // The payload from prePay identifies the order to the server.
        String outTradeNo = currentItem.payload;

        json.setWriter(sw);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtils.getDeviceId());
        json.writeValue("outTradeNo", outTradeNo);
        json.writeValue("payType", payType);
        // Blank extra1 or extra2 values are sent as empty strings.
        json.writeValue("orderInfo", StringUtils.isBlank(currentItem.extra1) ? "" : currentItem.extra1);
        json.writeValue("signature", StringUtils.isBlank(currentItem.extra2) ? "" : currentItem.extra2);
        json.writeValue("restore", false);
        json.writeValue("userName", GameUtils.getHeroName(), String.class);
        json.writeObjectEnd();

        String postData = GameUtils.buildSignedPayload(sw.toString(), SaveProfile.getSdkChannel());
        httpRequest.setContent(postData);

        ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, new ResponseCallback() {
            @Override
            public void onServerOk(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                GameUtils.onPromoResponse(httpResponse, jsonValue);
            }

            @Override
            public void cancelled() {
                requesting = false;
            }

            @Override
            public void failed(Throwable t) {
                requesting = false;
            }

            @Override
            public void onHttpError(Net.HttpResponse httpResponse) {
                requesting = false;
            }

            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                requesting = false;
                int paySuccess = jsonValue.getInt("paySuccess", 2);
                // Only a paid answer completes the order. Any other value leaves currentItem in
                // place, so a later call checks it again.
                if (paySuccess == 1) {
                    completePurchase(false);
                }
            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse httpResponse) {
                requesting = false;
            }
        }, loading);
        return true;
    }

    /**
     * Ends the in-flight order. The start methods then accept a new one at once, without waiting
     * out the throttle window.
     */
    public void clearOrder() {
        currentItem = null;
    }

    public StoreItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Reports an order problem to "saveAbnormalOrder" and ignores the result. It does not touch
     * currentItem or requesting, so it can be called at any point in a flow.
     */
    public void reportAbnormalOrder(String orderCode, int orderType, String errorMsg) {
        Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("saveAbnormalOrder"));
        CommandDispatcher dataDispatcher = ServiceLocator.get().getInstance(CommandDispatcher.class);
        Json json = new Json(JsonWriter.OutputType.json);

        StringWriter sw = new StringWriter();
        json.setWriter(sw);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtils.getDeviceId());
        // The int.class and String.class hints fix how each value is written, even when it is
        // null.
        json.writeValue("errorType", orderType, int.class);
        json.writeValue("orderNo", orderCode, String.class);
        json.writeValue("userName", GameUtils.getHeroName(), String.class);
        json.writeValue("errorMsg", errorMsg, String.class);
        json.writeObjectEnd();

        String encrypt = GameUtils.buildSignedPayload(sw.toString(), SaveProfile.getSdkChannel());
        httpRequest.setContent(encrypt);

        dataDispatcher.post(httpRequest, new ResponseCallback() {
            @Override
            public void onServerOk(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                GameUtils.onPromoResponse(httpResponse, jsonValue);
            }

            @Override
            public void cancelled() {
            }

            @Override
            public void failed(Throwable t) {
            }

            @Override
            public void onHttpError(Net.HttpResponse httpResponse) {
            }

            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonRoot) {
            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse httpResponse) {
            }

        }, false);
    }

    /**
     * Re-credits an order saved earlier. encodedOrder is Base64 text holding JSON with signData,
     * sign, identify and payType, and a missing key makes JsonValue.getString or getInt throw
     * before anything is credited.
     */
    public void restoreOrder(final String outTradeNo, String encodedOrder) {
        JsonReader jsonReader = new JsonReader();
        JsonValue jsonData = jsonReader.parse(Base64Coder.decodeString(encodedOrder));
        String data = jsonData.getString("signData");
        String signature = jsonData.getString("sign");
        String identify = jsonData.getString("identify");
        // This local payType shadows the field and is used only for this order.
        int payType = jsonData.getInt("payType");

        final StoreItem item = ServiceLocator.get().getInstance(SaveProfile.class)
                .store.findByIdentify(identify);

        // An unknown identify returns silently and leaves the drop order stored.
        if (item == null)
            return;

        final GameController controller = ServiceLocator.get().getInstance(GameController.class);
        // With verification skipped, the order goes straight to verifyOrder with restore true. The
        // drop order is not removed on this path.
        if (GameConfig.skipIapVerification) {
            controller.screen.verifyOrder(item, outTradeNo, payType, true);
            return;
        }

        ServiceLocator.get().getInstance(PaymentService.class)
                .verifyIap(outTradeNo, data, signature, payType, true, new PaymentService.PaymentCallback() {
                                @Override
                                public void onFailure(Throwable t) {
                                }

                                @Override
                                public void onSuccess(int result) {
                                    if (result == 1) {
                                        // Credits the item's value as the amount, without the
                                        // money override that completePurchase applies, and tracks
                                        // the purchase as "iap_restore".
                                        ServiceLocator.get().getInstance(ServerClient.class).pay(
                                                outTradeNo, item.value.get(), item.identify);
                                        ServiceLocator.get().getInstance(PaymentService.class)
                                                .trackPurchase("", identify, item.value.get(), "USD", "iap_restore");

                                        // 添加到背包
                                        GameUtils.processPurchase(item);
                                    }

                                    // Runs for every result onSuccess delivers, not only for 1, so
                                    // a verified but unpaid order is also removed from the
                                    // DropOrderStore.
                                    ServiceLocator.get().getInstance(DropOrderStore.class).removeDropOrder(outTradeNo);
                                }
                });
    }

    /**
     * Starts a purchase through the gdx purchase manager. It first gets an order number from
     * "prePay", then asks the store for the product.
     */
    public void startGdxPayment(final StoreItem item) {
        if (debugLog) {
            System.out.println("startGdxPayment item.identify=" + item.identify);
        }

        final GameController controller = ServiceLocator.get().getInstance(GameController.class);
        // While restriction flag 32 is set, purchases are refused before any state changes, and
        // the tip text is sent over EventBus.
        if (RestrictionFlags.hasFlag(32)) {
            controller.screen.getHud().hidePause();
            ServiceLocator.get().getInstance(EventBus.class).post(1031,
                    GameUtils.getText("tip_game_state_disable_iap"));

            return;
        }

        // Throttle: an order started less than 10000 ms ago blocks a new one. For example, a
        // second tap 4 s after the first shows the current item's name and returns. After 10 s, or
        // after clearOrder, the new item replaces currentItem.
        if (currentItem != null && TimeUtils.millis() - lastPurchaseTime < 10000) {
            controller.screen.getHud().showText(GameUtils.formatText("tip_current_purchasing_item",
                    GameUtils.getText(currentItem.name)));
            return;
        }

        currentItem = item;
        lastPurchaseTime = TimeUtils.millis();
        Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("prePay"));

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter sw = new StringWriter();
        // payType here is a local value sent in the request and is never stored in the field.
        String storeId = controller.getScreen().getPlatform().getPurchaseManager().storeName();
        // Apple store orders use pay type 4, every other store 3
        int payType = !"GooglePlay".equals(storeId) && "AppleiOS".equals(storeId) ? 4 : 3;

        json.setWriter(sw);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtils.getDeviceId());
        json.writeValue("price", item.value.get());
        json.writeValue("payType", payType);
        json.writeValue("name", GameUtils.getText(item.name));
        json.writeValue("userName", controller.screen.getGameState().userData.heroName, String.class);
        json.writeValue("identify", item.identify, String.class);
        json.writeObjectEnd();

        if (debugLog) {
            System.out.println("sendTo:" + httpRequest.getUrl());
            System.out.println("data:" + sw.toString());
        }

        String encrypt = GameUtils.buildSignedPayload(sw.toString(), SaveProfile.getSdkChannel());
        httpRequest.setContent(encrypt);

        ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, new JsonCallback() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                if (debugLog) {
                    System.out.println("PurchaseSystem.purchase id=" + item.identify);
                }
                jsonValue.getString("orderInfo", "");
                String payload = jsonValue.getString("outTradeNo", "");
                // The payload is stored before the store purchase starts, so a later
                // checkPendingOrder or completePurchase can send this order number.
                item.payload = payload;

                String id = item.identify;
                // Store product ids drop the "foreign_" prefix, for example "foreign_gem100"
                // becomes "gem100". The item keeps its full identify.
                if (id.startsWith("foreign_")) {
                    id = item.identify.substring("foreign_".length());
                }

                controller.getScreen().getPlatform().getPurchaseManager().purchase(id);

                ServiceLocator.get().getInstance(EventBus.class).post(10054, null);
            }
        }, true);
    }

    /**
     * Starts a purchase whose order is handed to the platform listener through cancelPurchase. The
     * throttle window here is 6000 ms instead of 10000.
     */
    public void startPlatformPayment(final StoreItem item, final int payType) {
        final GameController controller = ServiceLocator.get().getInstance(GameController.class);
        final OverlayManager overlay = controller.screen.getHud();
        if (RestrictionFlags.hasFlag(32)) {
            overlay.hidePause();
            ServiceLocator.get().getInstance(EventBus.class).post(1031,
                    GameUtils.getText("tip_game_state_disable_iap"));

            return;
        }

        if (currentItem != null && TimeUtils.millis() - lastPurchaseTime < 6000) {
            controller.screen.getHud().showText(GameUtils.formatText("tip_current_purchasing_item",
                    GameUtils.getText(currentItem.name)));
            return;
        }

        currentItem = item;
        lastPurchaseTime = TimeUtils.millis();
        if (debugLog)
            System.out.println("startPlatformPayment item.identify=" + item.identify);

        Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("prePay"));

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter sw = new StringWriter();
        json.setWriter(sw);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtils.getDeviceId());
        json.writeValue("price", item.value.get());
        json.writeValue("payType", payType);
        json.writeValue("name", GameUtils.getText(item.name));
        json.writeValue("userName", controller.screen.getGameState().userData.heroName, String.class);
        json.writeValue("identify", item.identify, String.class);
        json.writeObjectEnd();

        if (debugLog) {
            System.out.println("sendTo:" + httpRequest.getUrl());
            System.out.println("data:" + sw.toString());
        }

        String encrypt = GameUtils.buildSignedPayload(sw.toString(), SaveProfile.getSdkChannel());
        httpRequest.setContent(encrypt);

        ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, new JsonCallback() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                // A code of 0 means the order was created. Any other code clears the order and
                // hides the pause overlay, so the player can retry at once.
                int code = jsonValue.getInt("code");
                if (code == 0) {
                    if (debugLog) {
                        System.out.println("PurchaseSystem.purchase id=" + item.identify);
                    }

                    String orderInfo = jsonValue.getString("orderInfo", "");
                    String payload = jsonValue.getString("outTradeNo", "");
                    item.payload = payload;
                    item.extra1 = orderInfo;
                    // The item and payType from this call are passed on explicitly, which leaves
                    // the payType field as it was.
                    cancelPurchase(item, payType);
                } else {
                    clearOrder();
                    controller.screen.getHud().hidePause();
                }
            }

            @Override
            public void cancelled() {
                // Cancellation and failure run the default JsonCallback handling first, then free
                // the order slot.
                super.cancelled();
                clearOrder();
            }

            @Override
            public void failed(Throwable t) {
                super.failed(t);
                clearOrder();
            }
        }, true);
    }

    /**
     * Like startPlatformPayment but with no throttle check: it always replaces currentItem, and
     * the created order goes to WechatPayManager.
     */
    public void startDirectPayment(final StoreItem item, final int payType) {
        final GameController controller = ServiceLocator.get().getInstance(GameController.class);
        final OverlayManager overlay = controller.screen.getHud();
        if (RestrictionFlags.hasFlag(32)) {
            overlay.hidePause();
            ServiceLocator.get().getInstance(EventBus.class).post(1031,
                    GameUtils.getText("tip_game_state_disable_iap"));

            return;
        }

        Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("prePay"));

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter sw = new StringWriter();
        json.setWriter(sw);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtils.getDeviceId());
        json.writeValue("price", item.value.get());
        json.writeValue("payType", payType);
        json.writeValue("name", GameUtils.getText(item.name));
        json.writeValue("userName", controller.screen.getGameState().userData.heroName, String.class);
        json.writeValue("identify", item.identify, String.class);
        json.writeObjectEnd();

        if (debugLog) {
            System.out.println("sendTo:" + httpRequest.getUrl());
            System.out.println("data:" + sw.toString());
        }

        String postData = GameUtils.buildSignedPayload(sw.toString(), SaveProfile.getSdkChannel());
        httpRequest.setContent(postData);

        // currentItem is set only after the request is built, just before posting, so the
        // restriction check and body building leave any previous order in place.
        currentItem = item;
        lastPurchaseTime = TimeUtils.millis();
        ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, new JsonCallback() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                int code = jsonValue.getInt("code");
                if (code == 0) {
                    if (debugLog) {
                        System.out.println("PurchaseSystem.purchase id=" + item.identify);
                    }

                    String orderInfo = jsonValue.getString("orderInfo", "");
                    String payload = jsonValue.getString("outTradeNo", "");
                    item.payload = payload;
                    item.extra1 = orderInfo;
                    // WechatPayManager receives the item with payload and extra1 already filled
                    // from this response.
                    ServiceLocator.get().getInstance(WechatPayManager.class)
                            .startPurchase(item, payType);
                } else {
                    clearOrder();
                    controller.screen.getHud().hidePause();
                }
            }

            @Override
            public void cancelled() {
                super.cancelled();
                clearOrder();
            }

            @Override
            public void failed(Throwable t) {
                super.failed(t);
                clearOrder();
            }
        }, true);
    }

    /**
     * Starts the flow that ends in cancelCurrentPurchase. It refuses with false while any order
     * exists, however old, and returns true once prePay is posted.
     */
    public boolean startPurchase(final StoreItem item, final int payType) {
        if (currentItem != null)
            return false;

        currentItem = item;
        lastPurchaseTime = TimeUtils.millis();
        // Stored so that cancelCurrentPurchase and checkPendingOrder can send it later.
        this.payType = payType;
        Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("prePay"));

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter sw = new StringWriter();
        json.setWriter(sw);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtils.getDeviceId());
        json.writeValue("price", item.value.get());
        json.writeValue("payType", payType);
        json.writeValue("name", GameUtils.getText(item.name));
        json.writeValue("userName", GameUtils.getHeroName(), String.class);
        json.writeValue("identify", item.identify, String.class);
        json.writeObjectEnd();

        if (debugLog) {
            System.out.println("sendTo:" + httpRequest.getUrl());
            System.out.println("data:" + sw.toString());
        }

        String encrypt = GameUtils.buildSignedPayload(sw.toString(), SaveProfile.getSdkChannel());
        httpRequest.setContent(encrypt);

        ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, new JsonCallback() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                int code = jsonValue.getInt("code");
                if (code == 0) {
                    if (debugLog) {
                        System.out.println("PurchaseSystem.purchase id=" + item.identify);
                    }

                    String orderInfo = jsonValue.getString("orderInfo", "");
                    String payload = jsonValue.getString("outTradeNo", "");
                    item.payload = payload;
                    item.extra1 = orderInfo;
                    // The platform step reads the item and payType from the fields set above, so
                    // no arguments are needed.
                    cancelCurrentPurchase();
                } else {
                    // A nonzero code only posts the event. currentItem stays set, so this method
                    // keeps returning false until clearOrder runs.
                    ServiceLocator.get().getInstance(
                            EventBus.class).post(1067, null);
                }
            }

            @Override
            public void cancelled() {
                super.cancelled();
                ServiceLocator.get().getInstance(EventBus.class).post(1067, null);
            }

            @Override
            public void failed(Throwable t) {
                super.failed(t);
                // Shows the failure message to the player before posting the same event as the
                // other failure paths.
                GameUtils.showNetworkError(t.getMessage());
                ServiceLocator.get().getInstance(
                        EventBus.class).post(1067, null);
            }
        }, false);
        return true;
    }
}
