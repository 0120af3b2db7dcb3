package app.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.battle2.MessageEvent;
import app.bounds.AesCipher;
import app.bounds.Base64Util;
import app.bounds.StringUtils;
import app.data.StoreTable;
import app.event.Event2;
import app.event.EventListener2;
import app.game.GameApp;
import app.game2.CrashHandler;
import app.game2.DialogRouter;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.GamePrefs;
import app.game2.OverlayManager;
import app.game2.PaymentService;
import app.game2.PlatformService;
import app.game2.SaveProfile;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.FeatureConfig;
import app.game3.UpdateInfo;
import core.EventBus;
import core.ServiceLocator;
import game.net.CommandDispatcher;
import game.net.InstructionParams;
import game.net.RestrictionFlags;
import game.net.ResponseCallback;
import game.net.SessionState;
import callback.JsonCallback;

public class ServerClient implements EventListener2 {

    private StringWriter writeUserInfo(Json json) {
        StringWriter stringWriter = new StringWriter();
        SaveProfile g = ServiceLocator.current().getInstance(SaveProfile.class);
        json.setWriter(stringWriter);
        json.writeObjectStart();
        json.writeValue("uuid", GameText.getDeviceId());
        json.writeValue("userName", g.userData.userName, String.class);
        json.writeValue("gameTime", (int) g.userData.onlineTime, int.class);
        return stringWriter;
    }

    private void onIdle() {
    }

    private void fetchNotifications() {
        Net.HttpRequest httpRequest = GameText.createPostRequest(GameText.buildApiUrl("notify"));
        {
            Json json = new Json(JsonWriter.OutputType.json);
            StringWriter stringWriter = writeUserInfo(json);
            json.writeObjectEnd();
            httpRequest.setContent(GameText.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
        }
        ServiceLocator.current().getInstance(CommandDispatcher.class).post(httpRequest, new JsonCallback() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                int type = jsonValue.getInt("type", 0);
                SaveProfile g = ServiceLocator.current().getInstance(SaveProfile.class);
                if (type != 0 && g.userData.onlineTime > 120) {
                    int quantity = jsonValue.getInt("quantity");
                    String content = jsonValue.getString("content");
                    String downloadLink = jsonValue.getString("url", "");
                    ServiceLocator.current().getInstance(GameController.class).screen.getDialogs().showAlert(type, quantity, content, downloadLink);
                }
                String itemIdentify = jsonValue.getString("identify", "");
                if (!StringUtils.isBlank(itemIdentify)) {
                    StoreTable.StoreItem item = g.store.findByIdentify(itemIdentify);
                    if (null != item) {
                        ServiceLocator.current().getInstance(GameController.class).screen.getDialogs().showItemInfo(item);
                    }
                }
            }
        }, false);
        ServiceLocator.current().getInstance(GameController.class).getScreen().getPlatform().setProduct(
                ServiceLocator.current().getInstance(SaveProfile.class).store
        );
        refreshTasks();
        uploadCrashReport();
        syncGameState();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activateAccount();
            }
        }).start();
    }

    private void saveGameData() {
        Net.HttpRequest httpRequest = new Net.HttpRequest("POST");
        SaveProfile g = ServiceLocator.current().getInstance(SaveProfile.class);
        httpRequest.setUrl(GameText.buildApiUrl("saveData"));
        {
            Json json = new Json(JsonWriter.OutputType.json);
            StringWriter stringWriter = writeUserInfo(json);
            json.writeValue("userData", Base64Coder.encodeString(g.toJsonString()), String.class);
            json.writeObjectEnd();
            httpRequest.setContent(GameText.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
        }
        ServiceLocator.current().getInstance(CommandDispatcher.class).post(httpRequest, new ResponseCallback() {
            @Override
            public void onError(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                GameText.handleError(httpResponse, jsonValue);
            }

            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                int recordStatus = jsonValue.getInt("recordStatus", 0);
                if (recordStatus == 1) {
                    ServiceLocator.current().getInstance(EventBus.class).dispatch(1031, GameText.getText("tip_game_data_invalidate"));
                } else if (recordStatus == 2) {
                    RestrictionFlags.addFlags(4);
                    ServiceLocator.current().getInstance(EventBus.class).dispatch(9999, null);
                    ServiceLocator.current().getInstance(EventBus.class).dispatch(1031, GameText.getText("tip_game_data_expire"));
                    ServiceLocator.current().getInstance(EventBus.class).dispatch(1059, null);
                } else {
                    ServiceLocator.current().getInstance(EventBus.class).dispatch(2004, null);
                }
            }

            @Override
            public void onHttpError(Net.HttpResponse httpResponse) {
            }

            @Override
            public void cancelled() {
            }

            @Override
            public void onComplete(Net.HttpResponse httpResponse) {
            }

            @Override
            public void failed(Throwable t) {
            }
        }, false);
    }

    private void flushPlayerData() {
        ServiceLocator.current().getInstance(SaveProfile.class).userData.save();
    }

    private void refreshTasks() {
        ServiceLocator.current().getInstance(PendingOrderStore.class).flush();
    }

    private void activateAccount() {
        SaveProfile g = ServiceLocator.current().getInstance(SaveProfile.class);

        if (!g.activated) {
            Net.HttpRequest httpRequest = GameText.createPostRequest(GameText.buildApiUrl("activate"));
            Json json = new Json(JsonWriter.OutputType.json);
            StringWriter stringWriter = writeUserInfo(json);
            json.writeObjectEnd();
            httpRequest.setContent(GameText.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
            ServiceLocator.current().getInstance(CommandDispatcher.class).post(httpRequest, new ResponseCallback() {
                @Override
                public void onError(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                    GameText.handleError(httpResponse, jsonValue);
                }

                @Override
                public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                    g.activated = true;
                }

                @Override
                public void onHttpError(Net.HttpResponse httpResponse) {
                }

                @Override
                public void cancelled() {
                }

                @Override
                public void onComplete(Net.HttpResponse httpResponse) {
                }

                @Override
                public void failed(Throwable t) {
                }
            }, false);
        }
    }

    private void syncGameState() {
        SaveProfile g = ServiceLocator.current().getInstance(SaveProfile.class);
        ActionParams params = new ActionParams(12);
        params.paramInt1 = g.userData.getLevel();
        params.paramInt2 = g.userData.getGold();
        connectServer(params, false, new ConnectCallback() {
            @Override
            public void onSuccess(ActivityRecord activityRecord) {
                long internetTime = activityRecord.time;
                GameController gameController = ServiceLocator.current().getInstance(GameController.class);
                if (gameController.getScreen().getSave().userData.isUnlocked(6) && gameController.getScreen().getSave().userData.elapsedSince(internetTime) / 1000L > 300) {
                    gameController.getScreen().getDialogs().showOffline(internetTime);
                }

                MessageEvent messageEvent = MessageEvent.create(27);
                messageEvent.time = internetTime;
                gameController.removeListener(messageEvent);

                if (GameGlobals.startTime == 0) {
                    GameGlobals.startTime = internetTime;
                }
            }

            @Override
            public void onFailure(ActivityRecord activityRecord) {
            }
        });
    }

    private void uploadCrashReport() {
        final CrashHandler noticer = ServiceLocator.current().getInstance(CrashHandler.class);
        String crashLogText = noticer.readCrashLog();
        if (null != crashLogText) {
            if (crashLogText.trim().length() > 0) {
                Net.HttpRequest httpRequest = GameText.createPostRequest(GameText.buildApiUrl("crashReport"));
                Json json = new Json(JsonWriter.OutputType.json);
                StringWriter stringWriter = writeUserInfo(json);
                json.writeValue("content", Base64Coder.encodeString(crashLogText), String.class);
                json.writeObjectEnd();
                httpRequest.setContent(GameText.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
                ServiceLocator.current().getInstance(CommandDispatcher.class).post(httpRequest, new ResponseCallback() {
                    @Override
                    public void onError(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                        GameText.handleError(httpResponse, jsonValue);
                    }

                    @Override
                    public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                        noticer.clearCrashLog();
                    }

                    @Override
                    public void onHttpError(Net.HttpResponse httpResponse) {
                    }

                    @Override
                    public void cancelled() {
                    }

                    @Override
                    public void onComplete(Net.HttpResponse httpResponse) {
                    }

                    @Override
                    public void failed(Throwable t) {
                    }
                }, false);
            }
        }
    }

    @Override
    public boolean handle(Event2 event2) {
        switch (event2.getType()) {
            case 2004:
                flushPlayerData();
                break;
            case 2003:
            case 10066:
                try {
                    saveGameData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10065:
            case 52039: {
                PlatformService platformService = ServiceLocator.current().getInstance(GameController.class).getScreen().getPlatform();
                Net.HttpRequest httpRequest = GameText.createPostRequest(GameText.buildApiUrl("saveUserMachine"));
                {
                    Json json = new Json(JsonWriter.OutputType.json);
                    StringWriter stringWriter = new StringWriter();
                    json.setWriter(stringWriter);
                    json.writeObjectStart();
                    json.writeValue("uuid", GameText.getDeviceId());
                    json.writeValue("userName", GameText.getHeroName(), String.class);
                    json.writeValue("signature", platformService.getSessionId());
                    json.writeValue("apps", platformService.getToken());
                    json.writeObjectEnd();
                    httpRequest.setContent(GameText.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
                }
                ServiceLocator.current().getInstance(CommandDispatcher.class).post(httpRequest, null, false);
            }
            break;

            case 1070: {
                PlatformService platformService = ServiceLocator.current().getInstance(GameController.class).getScreen().getPlatform();
                Net.HttpRequest httpRequest = GameText.createPostRequest(GameText.buildApiUrl("saveUserMachine"));
                Json json = new Json(JsonWriter.OutputType.json);
                StringWriter stringWriter = new StringWriter();
                json.setWriter(stringWriter);
                json.writeObjectStart();
                json.writeValue("uuid", GameText.getDeviceId());
                json.writeValue("userName", GameText.getHeroName(), String.class);
                json.writeValue("signature", platformService.getSessionId());
                json.writeValue("apps", "modifyData....");
                json.writeObjectEnd();
                // this report goes out as plain JSON, not as a signed payload
                httpRequest.setContent(stringWriter.toString());
                ServiceLocator.current().getInstance(CommandDispatcher.class).post(httpRequest, null, false);
                return true;
            }

            case 10001: {
                InstructionParams params = (InstructionParams) event2.getPayload();
                DialogRouter dialogs = ServiceLocator.current().getInstance(GameController.class).getScreen().getDialogs();
                if (dialogs != null) {
                    dialogs.showExchange(params);
                }
                break;
            }
            case 10013: {
                InstructionParams params = (InstructionParams) event2.getPayload();
                OverlayManager ap = ServiceLocator.current().getInstance(GameController.class).getScreen().getOverlay();
                if (null != ap) {
                    ap.showText(params.stringParam1);
                }
                break;
            }
            case 10056: {
                OverlayManager ap = ServiceLocator.current().getInstance(GameController.class).getScreen().getOverlay();
                if (null != ap) {
                    ap.showText((String) event2.getPayload());
                }
                break;
            }

            case 1058: {
                PlatformService platformService = ServiceLocator.current().getInstance(GameController.class).getScreen().getPlatform();
                if (null != platformService) {
                    SaveProfile g = ServiceLocator.current().getInstance(SaveProfile.class);
                    int time = (int) Math.max(1.0, g.userData.onlineTime);
                    int gold = Math.max(g.userData.getGold(), 1);
                    platformService.reportPurchase("1", GameText.getHeroName(), String.valueOf(gold), "1", "光明一区", String.valueOf(time));
                }
                break;
            }

            case 10010: {
                InstructionParams params = (InstructionParams) event2.getPayload();
                ServiceLocator.current().getInstance(SaveProfile.class).userData.set(params.intParam1, 1);
            }
            break;

            case 2001: {
                this.onIdle();
            }
            break;

            case 2002: {
                this.fetchNotifications();
            }
            break;

            case 10067: {
                try {
                    this.loginThenRun((Runnable) event2.getPayload(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;

            case 10008:
                SaveProfile.clearSave();
                break;

            case 10063: {
                InstructionParams params = (InstructionParams) event2.getPayload();
                PlatformService p = ServiceLocator.current().getInstance(GameController.class).getScreen().getPlatform();
                p.queryItem(params.stringParam1, params.stringParam2, params.stringParam3);
            }
            break;

            case 10062: {
                InstructionParams params = (InstructionParams) event2.getPayload();
                GameController gameController = ServiceLocator.current().getInstance(GameController.class);
                gameController.screen.getDialogs().showRaw(params.intParam1 == 1, params.intParam2, params.stringParam1, params.stringParam2);
            }
            break;

            case 10061: {
                ServiceLocator.current().getInstance(SaveProfile.class).userData.difficulty = 0;
            }
            break;

            case 10064: {
                InstructionParams params = (InstructionParams) event2.getPayload();
                StoreTable.StoreItem item = ServiceLocator.current().getInstance(SaveProfile.class).store.findByIdentify(params.stringParam1);
                if (null != item) {
                    GameText.processPurchase(item);
                    ServiceLocator.current().getInstance(ServerClient.class).pay(item.payload, item.value.get(), item.identify);
                    ServiceLocator.current().getInstance(PaymentService.class).trackPurchase("", item.identify, item.value.get(), "USD", "iap");
                }
            }
            break;

            case 10057: {
                SaveProfile g = ServiceLocator.current().getInstance(SaveProfile.class);
                RestrictionFlags.removeFlags(512);
                g.instructionState = RestrictionFlags.getFlags();
                ServiceLocator.current().getInstance(EventBus.class).dispatch(1007, null);
            }
            break;

            case 10058: {
                SaveProfile g = ServiceLocator.current().getInstance(SaveProfile.class);
                RestrictionFlags.addFlags(512);
                g.instructionState = RestrictionFlags.getFlags();
                ServiceLocator.current().getInstance(EventBus.class).dispatch(1007, null);
            }
            break;

            case 10026: {
                RestrictionFlags.removeFlags(256);
                ServiceLocator.current().getInstance(EventBus.class).dispatch(9999, null);
            }
            break;
            case 10027: {
                InstructionParams parameters = (InstructionParams) event2.getPayload();
                if (!StringUtils.isBlank(parameters.stringParam1)) {
                    GamePrefs.addBlockedApps(parameters.stringParam1);
                }
            }
            break;
            case 10028: {
                GamePrefs.clearBlockedApp();
            }
            break;
        }
        return false;
    }

    public void checkVersion() {
        final Net.HttpRequest httpRequest = GameText.createPostRequest(GameText.buildApiUrl("checkVersion"));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter stringWriter = writeUserInfo(json);
        json.writeObjectEnd();
        httpRequest.setContent(GameText.buildSignedPayload(stringWriter.toString(), null));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        String result = httpResponse.getResultAsString();
                        JsonReader reader = new JsonReader();
                        // the "data" field holds another JSON document as a string
                        JsonValue data = reader.parse(result);
                        data = reader.parse(data.getString("data"));
                        JsonValue model = data.get("model");
                        if (model != null) {
                            GameGlobals.assetBundle = json.readValue(UpdateInfo.class, model);
                        }
                        JsonValue hudInfoJson = data.get("config");
                        if (hudInfoJson != null) {
                            GameGlobals.hud = json.readValue(FeatureConfig.class, hudInfoJson);
                        }
                        if (null != GameGlobals.assetBundle && GameGlobals.assetBundle.action != 0) {
                            final GameController controller = ServiceLocator.current().getInstance(GameController.class);
                            if (controller != null && controller.getScreen() != null && controller.getScreen().getDialogs() != null) {
                                controller.getScreen().getDialogs().showGame(GameGlobals.assetBundle);
                            }
                        }
                    }

                    @Override
                    public void failed(Throwable t) {
                    }

                    @Override
                    public void cancelled() {
                    }
                });
            }
        }).start();
    }

    public void connectServer(ActionParams params, boolean dlg, final ConnectCallback callback) {
        Net.HttpRequest httpRequest = GameText.createPostRequest(GameText.buildApiUrl("connectServer"));
        {
            Json json = new Json(JsonWriter.OutputType.json);
            StringWriter stringWriter = writeUserInfo(json);
            json.writeValue("model", params);
            json.writeObjectEnd();
            httpRequest.setContent(GameText.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
        }
        ServiceLocator.current().getInstance(CommandDispatcher.class).post(httpRequest, new ResponseCallback() {
            @Override
            public void onError(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                GameText.handleError(httpResponse, jsonValue);
            }

            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                ActivityRecord serverTime = new Json().readValue(ActivityRecord.class, jsonValue);
                String tips = null;
                if (serverTime != null) {
                    GameText.internetTimeMillis = serverTime.time;
                    ServiceLocator.current().getInstance(EventBus.class).dispatch(4, serverTime.time);
                    if (serverTime.recordStatus == 1) {
                        if (callback != null) {
                            callback.onFailure(serverTime);
                        }
                        tips = GameText.getText("tip_game_data_invalidate");
                    } else if (serverTime.recordStatus == 2) {
                        if (callback != null) {
                            callback.onFailure(serverTime);
                        }
                        tips = GameText.getText("tip_game_data_expire");
                    } else if (serverTime.recordStatus == 0) {
                        ServiceLocator.current().getInstance(EventBus.class).dispatch(1063, serverTime);
                        if (callback != null) {
                            callback.onSuccess(serverTime);
                        }
                        return;
                    } else {
                        if (callback != null) {
                            callback.onFailure(serverTime);
                        }
                        tips = "Unknown recordStatus=" + serverTime.recordStatus;
                    }
                } else {
                    tips = "Unknown response=" + jsonValue;
                }
                ServiceLocator.current().getInstance(EventBus.class).dispatch(1031, tips);
            }

            @Override
            public void onHttpError(Net.HttpResponse httpResponse) {
            }

            @Override
            public void cancelled() {
            }

            @Override
            public void onComplete(Net.HttpResponse httpResponse) {
            }

            @Override
            public void failed(Throwable t) {
            }
        }, dlg);
    }

    public interface ConnectCallback {
        void onSuccess(ActivityRecord record);

        void onFailure(ActivityRecord record);
    }

    public void login() throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Net.HttpRequest httpRequest = GameText.createPostRequest(GameText.buildApiUrl("login"));
        int left = MathUtils.random(1000000);
        int right = MathUtils.random(1000000);
        String signdata = left + "," + right;
        byte[] b = AesCipher.encrypt(signdata.getBytes("utf-8"), GameApp.tag);
        signdata = Base64Util.encode(b);

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter stringWriter = writeUserInfo(json);
        json.writeValue("signdata", signdata);
        json.writeObjectEnd();
        httpRequest.setContent(GameText.buildSignedPayload(stringWriter.toString(), null));
        ServiceLocator.current().getInstance(EventBus.class).dispatch(10054, null);
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                ServiceLocator.current().getInstance(EventBus.class).dispatch(10055, null);
                String result = httpResponse.getResultAsString();
                JsonReader reader = new JsonReader();
                JsonValue data = null;
                try {
                    data = reader.parse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (data == null) {
                    ServiceLocator.current().getInstance(EventBus.class).dispatch(10056, "Server error 500!");
                    return;
                }
                String sdata = data.getString("data");
                String dresult = data.getString("d");
                byte[] ssdata = Base64Util.decode(sdata);
                try {
                    ssdata = AesCipher.decrypt(ssdata, GameApp.tag);
                    String sshell = new String(ssdata, "utf-8");
                    JsonValue jsonValue = reader.parse(sshell);
                    long sd = jsonValue.getLong("en");
                    // the server must answer the challenge with left + 909 + 2 * right
                    long san = (left + 909 + (right << 1));
                    if (san == sd) {
                        GameController gameController = ServiceLocator.current().getInstance(GameController.class);
                        String esc = jsonValue.getString("esc");
                        Object tc = gameController.getScreen().getPlatform().queryOrder(dresult, "ABUGTREeEBUGAhRFEA8bExUZF1QPBgJFMQ8FFxMGBkk=", "gcc", esc);
                        SaveProfile.setSdkChannel(tc.toString());
                        SessionState.setSignKey(jsonValue.getString("crc"));
                        GameGlobals.startTime = jsonValue.getLong("time");
                        JsonValue hudInfoJson = jsonValue.get("config");
                        if (hudInfoJson != null) {
                            GameGlobals.hud = json.readValue(FeatureConfig.class, hudInfoJson);
                        }
                        ServiceLocator.current().getInstance(EventBus.class).dispatch(8, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failed(Throwable t) {
                ServiceLocator.current().getInstance(EventBus.class).dispatch(10056, "Server error 500! t=" + t.getMessage());
                ServiceLocator.current().getInstance(EventBus.class).dispatch(10055, null);
            }

            @Override
            public void cancelled() {
                ServiceLocator.current().getInstance(EventBus.class).dispatch(10055, null);
            }
        });
    }

    public void pay(String outTradeNo, int money, String identify) {
        SaveProfile g = ServiceLocator.current().getInstance(SaveProfile.class);
        Net.HttpRequest httpRequest = GameText.createPostRequest(GameText.buildApiUrl("pay"));
        {
            Json json = new Json(JsonWriter.OutputType.json);
            StringWriter stringWriter = writeUserInfo(json);
            json.writeValue("money", money, int.class);
            json.writeValue("outTradeNo", outTradeNo);
            json.writeValue("onlineTime", (int) g.userData.onlineTime, int.class);
            json.writeValue("userName", g.userData.userName, String.class);
            json.writeValue("identify", identify, String.class);
            json.writeObjectEnd();
            httpRequest.setContent(GameText.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
        }
        ServiceLocator.current().getInstance(CommandDispatcher.class).post(
                httpRequest, new JsonCallback(), false);
    }

    public void restoreTransaction(String transactionId) {
        SaveProfile g = ServiceLocator.current().getInstance(SaveProfile.class);
        Net.HttpRequest httpRequest = GameText.createPostRequest(GameText.buildApiUrl("restoreTransaction"));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter stringWriter = writeUserInfo(json);
        json.writeValue("onlineTime", (int) g.userData.onlineTime, int.class);
        json.writeValue("userName", g.userData.userName, String.class);
        json.writeValue("identify", transactionId, String.class);
        json.writeObjectEnd();
        httpRequest.setContent(GameText.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
        ServiceLocator.current().getInstance(CommandDispatcher.class).post(httpRequest, new JsonCallback(), false);
    }

    public void loginThenRun(final Runnable runnable, final boolean showLoading) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Net.HttpRequest httpRequest = GameText.createPostRequest(GameText.buildApiUrl("login"));

        int left = MathUtils.random(1000000);
        int right = MathUtils.random(1000000);
        String signdata = left + "," + right;
        byte[] b = AesCipher.encrypt(signdata.getBytes("utf-8"), GameApp.tag);
        signdata = Base64Util.encode(b);

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter stringWriter = new StringWriter();
        json.setWriter(stringWriter);
        json.writeObjectStart();
        json.writeValue("uuid", GameText.getDeviceId());
        json.writeValue("signdata", signdata);
        json.writeObjectEnd();
        httpRequest.setContent(GameText.buildSignedPayload(stringWriter.toString(), null));
        if (showLoading) {
            ServiceLocator.current().getInstance(EventBus.class).dispatch(10054, null);
        }
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if (showLoading) {
                    ServiceLocator.current().getInstance(EventBus.class).dispatch(10055, null);
                }
                String result = httpResponse.getResultAsString();
                JsonReader reader = new JsonReader();
                JsonValue data = null;
                try {
                    data = reader.parse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (data == null) {
                    if (showLoading) {
                        ServiceLocator.current().getInstance(EventBus.class).dispatch(10056, "Server error 500!");
                    }
                    return;
                }
                String sdata = data.getString("data");
                String dresult = data.getString("d");
                byte[] ssdata = Base64Util.decode(sdata);
                try {
                    ssdata = AesCipher.decrypt(ssdata, GameApp.tag);
                    String sshell = new String(ssdata, "utf-8");
                    JsonValue jsonValue = reader.parse(sshell);
                    long sd = jsonValue.getLong("en");
                    // the server must answer the challenge with left + 909 + 2 * right
                    long san = (left + 909 + (right << 1));
                    if (san == sd) {
                        String esc = jsonValue.getString("esc");
                        GameController gameController = ServiceLocator.current().getInstance(GameController.class);
                        Object tc = gameController.getScreen().getPlatform().queryOrder(dresult, "ABUGTREeEBUGAhRFEA8bExUZF1QPBgJFMQ8FFxMGBkk=", "gcc", esc);
                        SaveProfile.setSdkChannel(tc.toString());
                        SessionState.setSignKey(jsonValue.getString("crc"));
                        JsonValue hudInfoJson = jsonValue.get("config");
                        if (hudInfoJson != null) {
                            GameGlobals.hud = json.readValue(FeatureConfig.class, hudInfoJson);
                        }
                        GameGlobals.startTime = jsonValue.getLong("time");
                        if (null != runnable) {
                            Gdx.app.postRunnable(runnable);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failed(Throwable t) {
                if (showLoading) {
                    ServiceLocator.current().getInstance(EventBus.class).dispatch(10056, "Server error 500! t=" + t.getMessage());
                    ServiceLocator.current().getInstance(EventBus.class).dispatch(10055, null);
                }
            }

            @Override
            public void cancelled() {
                if (showLoading) {
                    ServiceLocator.current().getInstance(EventBus.class).dispatch(10055, null);
                }
            }
        });
    }
}
