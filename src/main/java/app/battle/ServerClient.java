/*
 * Sends the game's requests to its HTTP backend and turns bus events into those requests. Most
 * requests are built the same way: writeUserInfo opens a JSON object with uuid, userName and
 * gameTime, the caller adds its own fields and closes the object, and the text goes through
 * GameUtils.buildSignedPayload before CommandDispatcher posts it. On event 2002 a chain starts:
 * notifications, drop-order resend, crash upload, state sync, and then account activation one
 * second later on a new thread. login and loginThenRun exchange an encrypted random challenge and
 * check the server's answer before they store the SDK channel, signing key, start time and feature
 * config that later signed requests depend on. Results go back through EventBus posts and through
 * static state on GameGlobals, GameUtils and RestrictionFlags.
 */
package app.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.TimeUtils;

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
import app.core.EventBus;
import app.core.ServiceLocator;
import game.net.CommandDispatcher;
import game.net.InstructionParams;
import game.net.RestrictionFlags;
import game.net.ResponseCallback;
import game.net.SessionState;
import http.JsonCallback;

/**
 * Listener whose handle method returns true only for event types 1070 and 10067; every other type,
 * handled or unknown, ends in the shared return false.
 */
public class ServerClient implements EventListener2 {

    /**
     * Starts a JSON object on a fresh writer and writes the three common fields, but leaves the
     * object open so callers can append more fields. Every caller must call writeObjectEnd before
     * reading the writer's text. gameTime is cast to int, so a stored 125.9 is sent as 125.
     */
    private StringWriter writeUserInfo(Json json) {
        StringWriter stringWriter = new StringWriter();
        // The profile is looked up on every call, so each request carries the values held at the
        // moment it is built.
        SaveProfile g = ServiceLocator.get().getInstance(SaveProfile.class);
        // The writer must be set before writeObjectStart, because Json sends all output to the
        // writer it currently holds.
        json.setWriter(stringWriter);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtils.getDeviceId());
        json.writeValue("userName", g.userData.heroName, String.class);
        json.writeValue("gameTime", (int) g.userData.gameTime, int.class);
        return stringWriter;
    }

    /**
     * Called for event 2001; the body is empty, so that event does nothing except fall through to
     * return false.
     */
    private void onIdle() {
    }

    /**
     * Runs on event 2002. It posts the notify request and then, without waiting for the reply,
     * hands the store to the platform, resends drop orders, uploads any crash log and syncs game
     * state. It then starts the delayed activation thread. The notify reply is handled
     * asynchronously, so its dialogs may appear after all of these calls have been sent.
     */
    private void fetchNotifications() {
        Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("notify"));
        {
            Json json = new Json(JsonWriter.OutputType.json);
            StringWriter stringWriter = writeUserInfo(json);
            // Only the common user fields are sent; the object has to be closed here because
            // writeUserInfo leaves it open.
            json.writeObjectEnd();
            httpRequest.setContent(GameUtils.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
        }
        ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, new JsonCallback() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                // type defaults to 0 when the field is absent, and 0 means no reward notice is
                // shown.
                int type = jsonValue.getInt("type", 0);
                SaveProfile g = ServiceLocator.get().getInstance(SaveProfile.class);
                // A notice needs both a non-zero type and gameTime above 120. For example, type 3
                // with gameTime 90 shows nothing, while gameTime 121 shows the dialog. quantity
                // and content use the libGDX getters without a default, so for a non-zero type the
                // reply must contain them.
                if (type != 0 && g.userData.gameTime > 120) {
                    int quantity = jsonValue.getInt("quantity");
                    String content = jsonValue.getString("content");
                    String downloadLink = jsonValue.getString("url", "");
                    ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter().showRewardNotice(type, quantity, content, downloadLink);
                }
                // identify is checked separately from type, so one reply can both show a reward
                // and offer an IAP restore. A missing or blank identify skips the lookup.
                String itemIdentify = jsonValue.getString("identify", "");
                if (!StringUtils.isBlank(itemIdentify)) {
                    // No restore dialog is shown when no store item matches the identify value.
                    StoreTable.StoreItem item = g.store.findByIdentify(itemIdentify);
                    if (null != item) {
                        ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter().showRestoreIap(item);
                    }
                }
            }
        }, false);
        ServiceLocator.get().getInstance(GameController.class).getScreen().getPlatform().setProduct(
                ServiceLocator.get().getInstance(SaveProfile.class).store
        );
        refreshTasks();
        uploadCrashReport();
        syncGameState();
        // The one-second sleep places activation after the other startup requests. It runs on a
        // plain thread, so activateAccount builds and posts its request off the caller's thread.
        // An interrupt only prints the trace, and activation still runs.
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

    /**
     * Uploads the whole profile: g.toJsonString() is Base64-encoded into userData next to the
     * common fields. The reply's recordStatus decides what follows. 1 posts the invalidated tip. 2
     * sets restriction flag 4 and posts 9999, the expired tip and 1059. Any other value, including
     * a missing field read as 0, posts 2004, which handle turns into a local autoSave.
     */
    private void saveGameData() {
        Net.HttpRequest httpRequest = new Net.HttpRequest("POST");
        SaveProfile g = ServiceLocator.get().getInstance(SaveProfile.class);
        httpRequest.setUrl(GameUtils.buildApiUrl("saveData"));
        {
            Json json = new Json(JsonWriter.OutputType.json);
            StringWriter stringWriter = writeUserInfo(json);
            // Base64 keeps the nested profile JSON as one opaque string field inside the outer
            // object.
            json.writeValue("userData", Base64Coder.encodeString(g.toJsonString()), String.class);
            json.writeObjectEnd();
            httpRequest.setContent(GameUtils.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
        }
        ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, new ResponseCallback() {
            @Override
            public void onServerOk(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                GameUtils.onPromoResponse(httpResponse, jsonValue);
            }

            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                int recordStatus = jsonValue.getInt("recordStatus", 0);
                if (recordStatus == 1) {
                    ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.getText("tip_game_data_invalidate"));
                } else if (recordStatus == 2) {
                    // The flag set changes before 9999 is posted, the same order the 10026 case
                    // uses when it removes a flag.
                    RestrictionFlags.addFlags(4);
                    ServiceLocator.get().getInstance(EventBus.class).post(9999, null);
                    ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtils.getText("tip_game_data_expire"));
                    ServiceLocator.get().getInstance(EventBus.class).post(1059, null);
                } else {
                    // 2004 comes back into handle as flushPlayerData, so a local save follows only
                    // an upload whose status is neither 1 nor 2.
                    ServiceLocator.get().getInstance(EventBus.class).post(2004, null);
                }
            }

            // Network errors, cancellation and failures are ignored, so in those cases no tip
            // appears and no local save is triggered.
            @Override
            public void onHttpError(Net.HttpResponse httpResponse) {
            }

            @Override
            public void cancelled() {
            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse httpResponse) {
            }

            @Override
            public void failed(Throwable t) {
            }
        }, false);
    }

    /**
     * Reached through event 2004, which the successful save upload posts; it only writes locally,
     * via autoSave.
     */
    private void flushPlayerData() {
        ServiceLocator.get().getInstance(SaveProfile.class).autoSave();
    }

    /**
     * Only resends pending drop orders through DropOrderStore.
     */
    private void refreshTasks() {
        ServiceLocator.get().getInstance(DropOrderStore.class).resendDropOrders();
    }

    /**
     * Sends the activate request only while g.activated is false and sets the flag only in
     * onSuccess. After one successful reply, later calls do nothing. Any failure leaves the flag
     * false, so the next call tries again. g is captured by the callback and written when the
     * reply arrives.
     */
    private void activateAccount() {
        SaveProfile g = ServiceLocator.get().getInstance(SaveProfile.class);

        if (!g.activated) {
            Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("activate"));
            Json json = new Json(JsonWriter.OutputType.json);
            StringWriter stringWriter = writeUserInfo(json);
            json.writeObjectEnd();
            httpRequest.setContent(GameUtils.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
            ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, new ResponseCallback() {
                @Override
                public void onServerOk(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                    GameUtils.onPromoResponse(httpResponse, jsonValue);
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
                public void onInstructionsApplied(Net.HttpResponse httpResponse) {
                }

                @Override
                public void failed(Throwable t) {
                }
            }, false);
        }
    }

    /**
     * Sends action 12 through connectServer with the current energy in paramInt1 and the fragment
     * counter in paramInt2. A reply with recordStatus 0 drives offline rewards and stores the
     * server and local times.
     */
    private void syncGameState() {
        SaveProfile g = ServiceLocator.get().getInstance(SaveProfile.class);
        ActionParams params = new ActionParams(12);
        params.paramInt1 = g.userData.getEnergy();
        params.paramInt2 = g.userData.getFragmentCounter();
        connectServer(params, false, new ConnectCallback() {
            @Override
            public void onSuccess(ActivityRecord activityRecord) {
                long internetTime = activityRecord.time;
                GameController gameController = ServiceLocator.get().getInstance(GameController.class);
                // Offline rewards need user flag 6, and getOfflineTime divided by 1000 must be
                // above 300. For example, 301000 gives 301 and shows the dialog, while 300000
                // gives 300 and does not.
                if (gameController.getScreen().getGameState().userData.hasFlag(6) && gameController.getScreen().getGameState().userData.getOfflineTime(internetTime) / 1000L > 300) {
                    gameController.getScreen().getDialogRouter().showOfflineRewards(internetTime);
                }
                // the next start's offline time is counted from this server time and this local time
                gameController.getScreen().getGameState().userData.setLastInternetTime(internetTime);
                gameController.getScreen().getGameState().userData.setLastLocalTime(TimeUtils.millis());

                MessageEvent messageEvent = MessageEvent.create(27);
                messageEvent.time = internetTime;
                gameController.removeListener(messageEvent);

                // startTime is set here only while it is still 0, so a value that login already
                // wrote from its reply is kept.
                if (GameGlobals.startTime == 0) {
                    GameGlobals.startTime = internetTime;
                }
            }

            // Nothing is done here because connectServer already posts a 1031 tip for every
            // non-zero status.
            @Override
            public void onFailure(ActivityRecord activityRecord) {
            }
        });
    }

    /**
     * Reads the stored crash log and uploads it Base64-encoded, but only when it is non-null and
     * not all whitespace. The log is cleared only in onSuccess, so a failed upload leaves it in
     * place to be sent on the next call. noticer is final so the anonymous callback can use it.
     */
    private void uploadCrashReport() {
        final CrashHandler noticer = ServiceLocator.get().getInstance(CrashHandler.class);
        String crashLogText = noticer.readCrashLog();
        if (null != crashLogText) {
            if (crashLogText.trim().length() > 0) {
                Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("crashReport"));
                Json json = new Json(JsonWriter.OutputType.json);
                StringWriter stringWriter = writeUserInfo(json);
                json.writeValue("content", Base64Coder.encodeString(crashLogText), String.class);
                json.writeObjectEnd();
                httpRequest.setContent(GameUtils.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
                ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, new ResponseCallback() {
                    @Override
                    public void onServerOk(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                        GameUtils.onPromoResponse(httpResponse, jsonValue);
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
                    public void onInstructionsApplied(Net.HttpResponse httpResponse) {
                    }

                    @Override
                    public void failed(Throwable t) {
                    }
                }, false);
            }
        }
    }

    /**
     * Dispatches bus events by numeric type. Payload casts assume the poster sent the matching
     * type: InstructionParams for 10001, 10013, 10010, 10062, 10063, 10064 and 10027, a String for
     * 10056, and a Runnable for 10067. Any other payload throws ClassCastException out of handle.
     */
    @Override
    public boolean handle(Event2 event2) {
        switch (event2.getType()) {
            case 2004:
                flushPlayerData();
                break;
            case 2003:
            case 10066:
                try {
                    // A broad catch keeps an exception thrown while the save request is built from
                    // leaving handle; it only prints the stack trace.
                    saveGameData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10065:
            // Both event types send the device report: uuid, hero name, the platform session id as
            // signature and the platform token as apps, all signed. The null callback means the
            // reply is not read.
            case 52039: {
                PlatformService platformService = ServiceLocator.get().getInstance(GameController.class).getScreen().getPlatform();
                Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("saveUserMachine"));
                {
                    Json json = new Json(JsonWriter.OutputType.json);
                    StringWriter stringWriter = new StringWriter();
                    json.setWriter(stringWriter);
                    json.writeObjectStart();
                    json.writeValue("uuid", GameUtils.getDeviceId());
                    json.writeValue("userName", GameUtils.getHeroName(), String.class);
                    json.writeValue("signature", platformService.getSessionId());
                    json.writeValue("apps", platformService.getToken());
                    json.writeObjectEnd();
                    httpRequest.setContent(GameUtils.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
                }
                ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, null, false);
            }
            break;

            // Sends the same report as the 10065 case, except that apps holds a fixed marker text.
            // The case returns true instead of reaching the final return false.
            case 1070: {
                PlatformService platformService = ServiceLocator.get().getInstance(GameController.class).getScreen().getPlatform();
                Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("saveUserMachine"));
                Json json = new Json(JsonWriter.OutputType.json);
                StringWriter stringWriter = new StringWriter();
                json.setWriter(stringWriter);
                json.writeObjectStart();
                json.writeValue("uuid", GameUtils.getDeviceId());
                json.writeValue("userName", GameUtils.getHeroName(), String.class);
                json.writeValue("signature", platformService.getSessionId());
                json.writeValue("apps", "modifyData....");
                json.writeObjectEnd();
                // this report goes out as plain JSON, not as a signed payload
                httpRequest.setContent(stringWriter.toString());
                ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, null, false);
                return true;
            }

            case 10001: {
                InstructionParams params = (InstructionParams) event2.getPayload();
                DialogRouter dialogs = ServiceLocator.get().getInstance(GameController.class).getScreen().getDialogRouter();
                // No dialog is shown while the screen has no DialogRouter.
                if (dialogs != null) {
                    dialogs.showSystemInfo(params);
                }
                break;
            }
            case 10013: {
                InstructionParams params = (InstructionParams) event2.getPayload();
                OverlayManager ap = ServiceLocator.get().getInstance(GameController.class).getScreen().getHud();
                // When the screen has no HUD, the text is dropped.
                if (null != ap) {
                    ap.showText(params.stringParam1);
                }
                break;
            }
            case 10056: {
                OverlayManager ap = ServiceLocator.get().getInstance(GameController.class).getScreen().getHud();
                if (null != ap) {
                    ap.showText((String) event2.getPayload());
                }
                break;
            }

            case 1058: {
                PlatformService platformService = ServiceLocator.get().getInstance(GameController.class).getScreen().getPlatform();
                if (null != platformService) {
                    SaveProfile g = ServiceLocator.get().getInstance(SaveProfile.class);
                    // Both values are clamped to at least 1 before they are converted to strings.
                    // gameTime 0.4 becomes 1, and a fragment counter of 0 becomes 1. They go to
                    // reportPurchase together with fixed literal arguments.
                    int time = (int) Math.max(1.0, g.userData.gameTime);
                    int gold = Math.max(g.userData.getFragmentCounter(), 1);
                    platformService.reportPurchase("1", GameUtils.getHeroName(), String.valueOf(gold), "1", "光明一区", String.valueOf(time));
                }
                break;
            }

            case 10010: {
                InstructionParams params = (InstructionParams) event2.getPayload();
                // Stores 1 under the stat id given in intParam1.
                ServiceLocator.get().getInstance(SaveProfile.class).userData.putStat(params.intParam1, 1);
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
                    // Logs in with the loading events enabled and then runs the payload Runnable.
                    // The checked key and cipher exceptions are printed, and the case still
                    // returns true.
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
                PlatformService p = ServiceLocator.get().getInstance(GameController.class).getScreen().getPlatform();
                // The three string parameters are passed to queryItem unchanged.
                p.queryItem(params.stringParam1, params.stringParam2, params.stringParam3);
            }
            break;

            case 10062: {
                InstructionParams params = (InstructionParams) event2.getPayload();
                GameController gameController = ServiceLocator.get().getInstance(GameController.class);
                // Only intParam1 equal to 1 turns into true for the first argument; 0 or 2 both
                // give false.
                gameController.screen.getDialogRouter().showUpdate(params.intParam1 == 1, params.intParam2, params.stringParam1, params.stringParam2);
            }
            break;

            case 10061: {
                ServiceLocator.get().getInstance(SaveProfile.class).userData.difficulty = 0;
            }
            break;

            case 10064: {
                InstructionParams params = (InstructionParams) event2.getPayload();
                // If the identify is found, the purchase is processed locally first, then reported
                // to the server through pay with item.payload as outTradeNo and item.value as
                // money, then tracked in USD. An unknown identify does nothing.
                StoreTable.StoreItem item = ServiceLocator.get().getInstance(SaveProfile.class).store.findByIdentify(params.stringParam1);
                if (null != item) {
                    GameUtils.processPurchase(item);
                    ServiceLocator.get().getInstance(ServerClient.class).pay(item.payload, item.value.get(), item.identify);
                    ServiceLocator.get().getInstance(PaymentService.class).trackPurchase("", item.identify, item.value.get(), "USD", "iap");
                }
            }
            break;

            case 10057: {
                SaveProfile g = ServiceLocator.get().getInstance(SaveProfile.class);
                // 10057 clears flag 512 and 10058 sets it. Both copy the full flag set into
                // g.instructionState so the profile holds the same bits as RestrictionFlags, and
                // then post 1007.
                RestrictionFlags.removeFlags(512);
                g.instructionState = RestrictionFlags.getFlags();
                ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
            }
            break;

            case 10058: {
                SaveProfile g = ServiceLocator.get().getInstance(SaveProfile.class);
                RestrictionFlags.addFlags(512);
                g.instructionState = RestrictionFlags.getFlags();
                ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
            }
            break;

            case 10026: {
                // Clears flag 256 before 9999 is posted.
                RestrictionFlags.removeFlags(256);
                ServiceLocator.get().getInstance(EventBus.class).post(9999, null);
            }
            break;
            case 10027: {
                InstructionParams parameters = (InstructionParams) event2.getPayload();
                // Blank app names are ignored, so no empty entry is added to the blocked list.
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
        // Reached by every case except 1070 and 10067, and by unknown types.
        return false;
    }

    /**
     * Builds the request on the calling thread and sends it from a new thread with Gdx.net. Unlike
     * most requests here, it passes a null channel to buildSignedPayload. From the reply, model
     * fills GameGlobals.assetBundle and config fills GameGlobals.hud. An update dialog is shown
     * only when assetBundle.action is non-zero and the controller, screen and router all exist.
     * The json instance used to write the request is captured and reused to read the reply.
     */
    public void checkVersion() {
        final Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("checkVersion"));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter stringWriter = writeUserInfo(json);
        json.writeObjectEnd();
        httpRequest.setContent(GameUtils.buildSignedPayload(stringWriter.toString(), null));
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
                        // A reply without a data field, or with text that is not JSON, throws
                        // inside this listener, and nothing here catches it.
                        data = reader.parse(data.getString("data"));
                        JsonValue model = data.get("model");
                        if (model != null) {
                            GameGlobals.assetBundle = json.readValue(UpdateInfo.class, model);
                        }
                        JsonValue hudInfoJson = data.get("config");
                        if (hudInfoJson != null) {
                            GameGlobals.hud = json.readValue(FeatureConfig.class, hudInfoJson);
                        }
                        // assetBundle is replaced only when model is present, so a reply without
                        // model checks the value left by an earlier call.
                        if (null != GameGlobals.assetBundle && GameGlobals.assetBundle.action != 0) {
                            final GameController controller = ServiceLocator.get().getInstance(GameController.class);
                            if (controller != null && controller.getScreen() != null && controller.getScreen().getDialogRouter() != null) {
                                controller.getScreen().getDialogRouter().showUpdateInfo(GameGlobals.assetBundle);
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

    /**
     * Sends an ActionParams model with the common fields; dlg is passed unchanged to the
     * dispatcher. On success, the reply is read as an ActivityRecord. Its time is copied to
     * GameUtils.internetTimeMillis and posted as event 4 whatever the status. recordStatus 0 posts
     * 1063 and calls onSuccess. Every other status calls onFailure and posts a 1031 tip.
     */
    public void connectServer(ActionParams params, boolean dlg, final ConnectCallback callback) {
        Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("connectServer"));
        {
            Json json = new Json(JsonWriter.OutputType.json);
            StringWriter stringWriter = writeUserInfo(json);
            json.writeValue("model", params);
            json.writeObjectEnd();
            httpRequest.setContent(GameUtils.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
        }
        ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, new ResponseCallback() {
            @Override
            public void onServerOk(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                GameUtils.onPromoResponse(httpResponse, jsonValue);
            }

            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                ActivityRecord serverTime = new Json().readValue(ActivityRecord.class, jsonValue);
                String tips = null;
                // A reply that maps to null produces an "Unknown response=" tip containing the raw
                // JSON, and no callback is called.
                if (serverTime != null) {
                    GameUtils.internetTimeMillis = serverTime.time;
                    ServiceLocator.get().getInstance(EventBus.class).post(4, serverTime.time);
                    if (serverTime.recordStatus == 1) {
                        if (callback != null) {
                            callback.onFailure(serverTime);
                        }
                        tips = GameUtils.getText("tip_game_data_invalidate");
                    } else if (serverTime.recordStatus == 2) {
                        if (callback != null) {
                            callback.onFailure(serverTime);
                        }
                        tips = GameUtils.getText("tip_game_data_expire");
                    } else if (serverTime.recordStatus == 0) {
                        ServiceLocator.get().getInstance(EventBus.class).post(1063, serverTime);
                        if (callback != null) {
                            callback.onSuccess(serverTime);
                        }
                        // The return skips the final tip post, so only non-zero statuses and null
                        // records produce a 1031 message.
                        return;
                    } else {
                        if (callback != null) {
                            callback.onFailure(serverTime);
                        }
                        // For example, recordStatus 3 calls onFailure and posts the tip "Unknown
                        // recordStatus=3".
                        tips = "Unknown recordStatus=" + serverTime.recordStatus;
                    }
                } else {
                    tips = "Unknown response=" + jsonValue;
                }
                ServiceLocator.get().getInstance(EventBus.class).post(1031, tips);
            }

            // HTTP errors, cancellation and failures are ignored, so the ConnectCallback gets
            // neither onSuccess nor onFailure in those cases.
            @Override
            public void onHttpError(Net.HttpResponse httpResponse) {
            }

            @Override
            public void cancelled() {
            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse httpResponse) {
            }

            @Override
            public void failed(Throwable t) {
            }
        }, dlg);
    }

    /**
     * onSuccess is called only for recordStatus 0 and onFailure for any other status. Neither is
     * called on a transport failure or when the reply maps to null.
     */
    public interface ConnectCallback {
        void onSuccess(ActivityRecord record);

        void onFailure(ActivityRecord record);
    }

    /**
     * Challenge-response login. Two random ints from 0 to 1000000 are joined as "left,right",
     * AES-encrypted with GameApp.tag, and Base64-encoded into signdata. The reply's data is
     * decoded and decrypted with the same key. Only when its en value matches the expected answer
     * are the SDK channel, signing key, start time and config stored and event 8 posted. A
     * mismatch, or any exception in that block, leaves the earlier session state as it was and
     * posts nothing.
     */
    public void login() throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("login"));
        int left = MathUtils.random(1000000);
        int right = MathUtils.random(1000000);
        String signdata = left + "," + right;
        byte[] b = AesCipher.encrypt(signdata.getBytes("utf-8"), GameApp.tag);
        signdata = Base64Util.encode(b);

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter stringWriter = writeUserInfo(json);
        json.writeValue("signdata", signdata);
        json.writeObjectEnd();
        httpRequest.setContent(GameUtils.buildSignedPayload(stringWriter.toString(), null));
        // 10054 is posted before sending, and each listener path (response, failed, cancelled)
        // posts 10055, so every 10054 is paired with one 10055.
        ServiceLocator.get().getInstance(EventBus.class).post(10054, null);
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
                String result = httpResponse.getResultAsString();
                JsonReader reader = new JsonReader();
                JsonValue data = null;
                try {
                    data = reader.parse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // data stays null when parsing threw. Only the generic error text is posted then;
                // 10055 has already been posted above.
                if (data == null) {
                    ServiceLocator.get().getInstance(EventBus.class).post(10056, "Server error 500!");
                    return;
                }
                // Both fields are read before the try and without defaults, so a reply that lacks
                // them throws from this listener instead of reaching the catch below.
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
                    // For example, left 10 and right 20 expect 959. The largest case, 1000000 +
                    // 909 + 2000000, still fits in an int before the sum is widened to long.
                    if (san == sd) {
                        GameController gameController = ServiceLocator.get().getInstance(GameController.class);
                        String esc = jsonValue.getString("esc");
                        // The platform's queryOrder gets the d field, a fixed string constant,
                        // "gcc" and esc. The toString of its result becomes the channel that later
                        // signed payloads pass through SaveProfile.getSdkChannel().
                        Object tc = gameController.getScreen().getPlatform().queryOrder(dresult, "ABUGTREeEBUGAhRFEA8bExUZF1QPBgJFMQ8FFxMGBkk=", "gcc", esc);
                        SaveProfile.setSdkChannel(tc.toString());
                        SessionState.setSignKey(jsonValue.getString("crc"));
                        // login always overwrites startTime, unlike syncGameState, which sets it
                        // only while it is 0.
                        GameGlobals.startTime = jsonValue.getLong("time");
                        JsonValue hudInfoJson = jsonValue.get("config");
                        if (hudInfoJson != null) {
                            GameGlobals.hud = json.readValue(FeatureConfig.class, hudInfoJson);
                        }
                        // Event 8 is posted only after the channel, key, start time and config are
                        // all stored.
                        ServiceLocator.get().getInstance(EventBus.class).post(8, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failed(Throwable t) {
                // On a transport failure the error text is posted first and then 10055 to close
                // the pending 10054.
                ServiceLocator.get().getInstance(EventBus.class).post(10056, "Server error 500! t=" + t.getMessage());
                ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
            }

            @Override
            public void cancelled() {
                ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
            }
        });
    }

    /**
     * Reports a purchase to the server with money, outTradeNo and identify. gameTime is sent
     * twice, as gameTime from writeUserInfo and as onlineTime, both cast to int. userName is
     * written again after writeUserInfo has already written it.
     */
    public void pay(String outTradeNo, int money, String identify) {
        SaveProfile g = ServiceLocator.get().getInstance(SaveProfile.class);
        Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("pay"));
        {
            Json json = new Json(JsonWriter.OutputType.json);
            StringWriter stringWriter = writeUserInfo(json);
            json.writeValue("money", money, int.class);
            json.writeValue("outTradeNo", outTradeNo);
            json.writeValue("onlineTime", (int) g.userData.gameTime, int.class);
            json.writeValue("userName", g.userData.heroName, String.class);
            json.writeValue("identify", identify, String.class);
            json.writeObjectEnd();
            httpRequest.setContent(GameUtils.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
        }
        ServiceLocator.get().getInstance(CommandDispatcher.class).post(
                httpRequest, new JsonCallback(), false);
    }

    /**
     * Has the same shape as pay but without money and outTradeNo; the transaction id goes into the
     * identify field.
     */
    public void restoreTransaction(String transactionId) {
        SaveProfile g = ServiceLocator.get().getInstance(SaveProfile.class);
        Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("restoreTransaction"));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter stringWriter = writeUserInfo(json);
        json.writeValue("onlineTime", (int) g.userData.gameTime, int.class);
        json.writeValue("userName", g.userData.heroName, String.class);
        json.writeValue("identify", transactionId, String.class);
        json.writeObjectEnd();
        httpRequest.setContent(GameUtils.buildSignedPayload(stringWriter.toString(), SaveProfile.getSdkChannel()));
        ServiceLocator.get().getInstance(CommandDispatcher.class).post(httpRequest, new JsonCallback(), false);
    }

    /**
     * Runs the same challenge exchange as login, but the body carries only uuid and signdata,
     * without userName or gameTime. The loading events 10054 and 10055 and the 10056 error text
     * are posted only when showLoading is true.
     */
    public void loginThenRun(final Runnable runnable, final boolean showLoading) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Net.HttpRequest httpRequest = GameUtils.createPostRequest(GameUtils.buildApiUrl("login"));

        int left = MathUtils.random(1000000);
        int right = MathUtils.random(1000000);
        String signdata = left + "," + right;
        byte[] b = AesCipher.encrypt(signdata.getBytes("utf-8"), GameApp.tag);
        signdata = Base64Util.encode(b);

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter stringWriter = new StringWriter();
        json.setWriter(stringWriter);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtils.getDeviceId());
        json.writeValue("signdata", signdata);
        json.writeObjectEnd();
        httpRequest.setContent(GameUtils.buildSignedPayload(stringWriter.toString(), null));
        if (showLoading) {
            ServiceLocator.get().getInstance(EventBus.class).post(10054, null);
        }
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if (showLoading) {
                    ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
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
                        ServiceLocator.get().getInstance(EventBus.class).post(10056, "Server error 500!");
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
                    // Same expected answer as in login, e.g. left 10 and right 20 need en equal to
                    // 959; on a mismatch the runnable never runs.
                    if (san == sd) {
                        String esc = jsonValue.getString("esc");
                        GameController gameController = ServiceLocator.get().getInstance(GameController.class);
                        // As in login, the result of queryOrder becomes the SDK channel used by
                        // later signed requests.
                        Object tc = gameController.getScreen().getPlatform().queryOrder(dresult, "ABUGTREeEBUGAhRFEA8bExUZF1QPBgJFMQ8FFxMGBkk=", "gcc", esc);
                        SaveProfile.setSdkChannel(tc.toString());
                        SessionState.setSignKey(jsonValue.getString("crc"));
                        JsonValue hudInfoJson = jsonValue.get("config");
                        if (hudInfoJson != null) {
                            GameGlobals.hud = json.readValue(FeatureConfig.class, hudInfoJson);
                        }
                        // Unlike login, no event 8 is posted here; the runnable takes its place.
                        GameGlobals.startTime = jsonValue.getLong("time");
                        // Gdx.app.postRunnable queues the runnable to run on the application's
                        // render thread. It is skipped when null, and it never runs after a failed
                        // verification, a parse error, a transport failure or a cancellation.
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
                // With showLoading false, transport failures are silent and the caller's runnable
                // is simply never run.
                if (showLoading) {
                    ServiceLocator.get().getInstance(EventBus.class).post(10056, "Server error 500! t=" + t.getMessage());
                    ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
                }
            }

            @Override
            public void cancelled() {
                if (showLoading) {
                    ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
                }
            }
        });
    }
}
