/*
 * Sends HTTP requests and interprets each JSON reply. The reply's scc field picks the path. A
 * value of 1 goes straight to the caller's handler, and 2 reports a transfer error and may request
 * a sync. Anything else is a signed payload, which is checked with SessionState's sign key,
 * decrypted with its decrypt key and parsed. A payload with code 0 updates the server time and
 * runs each listed instruction through the command table. The handler is then told whether any
 * instruction took effect. Replies reach handleResponse through HttpListener and SuccessRunnable
 * on the application thread.
 */
package game.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;

import app.bounds.DesCodec;
import app.payment.SignUtils;
import app.bounds.StringUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.network.DefaultCallback;
import app.network.EventCallback;
import app.network.QuitCommand;
import app.network.ToggleCallback;

public class CommandDispatcher {
    /**
     * Static, so it is shared by every dispatcher. When true, request bodies, URLs, raw replies,
     * scc values and decrypted payloads are printed to standard output.
     */
    public static boolean debugEnabled = true;
    /**
     * Time in milliseconds of the last sync request made for an scc=2 reply. -1 means none yet, so
     * the first such reply always sends one. Each dispatcher keeps its own value.
     */
    long lastTimeoutTime = -1;
    /**
     * Maps an instruction name from the decrypted payload to the callback that runs it. Names
     * absent from the table are skipped without any message.
     */
    ObjectMap<String, app.network.ResponseCallback> commandTable;

    public CommandDispatcher() {
        this.commandTable = new ObjectMap();

        // Toggle entries come in pairs that share one power-of-two value, with one name passing
        // false and its partner true. The values used are 1 through 128 and 2048.
        this.commandTable.put("startRestrictMode", new ToggleCallback(1, false));
        this.commandTable.put("removeRestrictMode", new ToggleCallback(1, true));
        this.commandTable.put("startIgnoreSave", new ToggleCallback(2, false));
        this.commandTable.put("removeIgnoreSave", new ToggleCallback(2, true));
        this.commandTable.put("requireLoginValidate", new ToggleCallback(4, false));
        this.commandTable.put("removeLoginValidate", new ToggleCallback(4, true));
        this.commandTable.put("requireCheckSchedule", new ToggleCallback(8, false));
        this.commandTable.put("removeCheckSchedule", new ToggleCallback(8, true));
        this.commandTable.put("requireCheckPlugin", new ToggleCallback(16, false));
        this.commandTable.put("removeCheckPlugin", new ToggleCallback(16, true));
        this.commandTable.put("disableIAP", new ToggleCallback(32, false));
        this.commandTable.put("enableIAP", new ToggleCallback(32, true));
        this.commandTable.put("lockGame", new ToggleCallback(64, false));
        this.commandTable.put("unlockGame", new ToggleCallback(64, true));
        this.commandTable.put("enableEncrypt", new ToggleCallback(128, false));
        this.commandTable.put("disableEncrypt", new ToggleCallback(128, true));
        this.commandTable.put("intercept", new DefaultCallback());

        this.commandTable.put("addCoin", new EventCallback(10010));
        this.commandTable.put("showMessage", new EventCallback(10001));
        this.commandTable.put("setNote", new EventCallback(10002));
        this.commandTable.put("clearData", new EventCallback(10008));
        this.commandTable.put("setCoin", new EventCallback(10009));
        this.commandTable.put("showToast", new EventCallback(10013));
        this.commandTable.put("replaceSavefile", new EventCallback(10018));
        this.commandTable.put("checkServerPlugin", new EventCallback(10027));
        this.commandTable.put("clearServerPlugin", new EventCallback(10028));
        this.commandTable.put("lockVarifyCheat", new EventCallback(10058));
        this.commandTable.put("unlockVarifyCheat", new EventCallback(10057));
        this.commandTable.put("quit", new QuitCommand());
        this.commandTable.put("clearMaybeCheatFlag", new EventCallback(10026));

        ToggleCallback rand = new ToggleCallback(2048, false);
        this.commandTable.put("requireBattleSync", rand);
        ToggleCallback rand1 = new ToggleCallback(2048, true);
        this.commandTable.put("clearBattleSync", rand1);

        this.commandTable.put("clearTimeOutTick", new EventCallback(10061));
        this.commandTable.put("newVersionAvailable", new EventCallback(10062));
        this.commandTable.put("runDX", new EventCallback(10063));
        this.commandTable.put("serverIAP", new EventCallback(10064));
        this.commandTable.put("collectEnv", new EventCallback(10065));
        this.commandTable.put("syncGameData", new EventCallback(10066));
    }

    /**
     * handler is the game.net ResponseCallback, while commandTable holds
     * app.network.ResponseCallback objects; these are separate types. Text that fails to parse, or
     * parses to null, posts 10056 with a fixed message, and the handler gets no call.
     */
    final void handleResponse(Net.HttpResponse server, String strData, ResponseCallback handler) {
        JsonValue innerDataObj;
        JsonValue dataObj;
        JsonReader jsonReader = new JsonReader();
        try {
            dataObj = jsonReader.parse(strData);
        } catch (Exception e) {
            e.printStackTrace();
            dataObj = null;
        }
        if (dataObj == null) {
            ServiceLocator.get().getInstance(EventBus.class).post(10056, "Server error 500!");
            return;
        }
        // getInt without a default throws when scc is missing. SuccessRunnable catches that, so
        // the handler then gets no call.
        int status = dataObj.getInt("scc");
        if (debugEnabled) {
            System.out.println("scc=" + status);
        }
        // For scc=1 the handler receives the outer object as parsed. No signature check,
        // decryption or instruction handling happens on this path.
        if (status == 1) {
            if (handler != null) {
                handler.onServerOk(server, dataObj);
            }
        } else if (status == 2) {
            ServiceLocator.get().getInstance(EventBus.class).post(10056,
                    "Trasnfer error..... scc=2");

           // request a data sync at most once every 2 seconds
           long ts = TimeUtils.millis();
           // For example, with scc=2 replies at 1000, 2500 and 3001 ms, sync requests go out at
           // 1000 and 3001. The reply at 2500 is only 1500 ms after the last request.
           if (lastTimeoutTime == -1 || ((ts - lastTimeoutTime) > 2000)) {
               lastTimeoutTime = ts;
               ServiceLocator.get().getInstance(EventBus.class).post(10067, null);
           }
        } else {
            // Any scc other than 1 or 2, including 0 or negative values, takes this path and needs
            // both a data and a sign field.
            String encryptText = dataObj.getString("data");
            String hashKey = dataObj.getString("sign");
            // the payload is accepted only if its signature matches
            if (!(SignUtils.md5(encryptText + SessionState
                    .getSignKey()).equals(hashKey))) {
                ServiceLocator.get().getInstance(EventBus.class).post(10056, "Trasnfer error.....");
            } else {
                // The signature covers the encrypted text, so decryption runs only after a match.
                // The decrypted text is parsed again and replaces dataObj.
                String input = DesCodec.decryptHex(encryptText, SessionState.getDecryptKey());
                dataObj = jsonReader.parse(input);
                if (debugEnabled) {
                    System.out.println(dataObj);
                }

                int code = dataObj.getInt("code");
                // A nonzero code ends handling here. The message is posted only if it is not
                // blank, and the handler is never called on this path.
                if (code != 0) {
                    String msg = dataObj.getString("message", "");
                    if (!StringUtils.isBlank(msg)) {
                        ServiceLocator.get().getInstance(EventBus.class).post(10056, msg);
                    }
                } else {
                    // Server time is stored before any instruction runs, so instruction callbacks
                    // already see the new value in SessionState.
                    SessionState.setServerTime(dataObj.getLong("time"));
                    Json json = new Json();
                    innerDataObj = dataObj.get("instructions");
                    if (innerDataObj == null) {
                        if (handler != null) {
                            handler.onSuccess(server, dataObj);
                        }
                    } else {
                        // Set with |= rather than ||, so every known instruction runs even after
                        // one has returned true. For example, with [A returning false, an unknown
                        // name, B returning true], the unknown name is skipped. appliedInst ends
                        // true, so the handler gets onInstructionsApplied instead of onSuccess.
                        boolean appliedInst = false;
                        for (int i = 0, size = innerDataObj.size; i < size; ++i) {
                            JsonValue instructionObj = innerDataObj.get(i);
                            String instName = instructionObj.getString("instruction");
                            app.network.ResponseCallback iCommand = commandTable.get(instName);
                            if (iCommand != null) {
                                // Reading goes through InstructionParams.read, which needs the
                                // three paramStr fields to be present.
                                InstructionParams instParams = json.readValue(InstructionParams.class, instructionObj);
                                appliedInst |= iCommand.onResponse(server, instParams);
                            }
                        }
                        if (handler != null) {
                            if (appliedInst) {
                                handler.onInstructionsApplied(server);
                            } else {
                                handler.onSuccess(server, dataObj);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The listener keeps this dispatcher, the handler and the loading flag, so the reply can be
     * routed back to handleResponse.
     */
    private void sendRequest(Net.HttpRequest req, boolean loading, ResponseCallback handler) {
        Gdx.net.sendHttpRequest(req, new HttpListener(this, handler, loading));
    }

    /**
     * Event 10054 is posted on the caller's thread before the request starts. The success, failure
     * and cancel runnables post 10055 when loading is set.
     */
    public void post(Net.HttpRequest request, ResponseCallback handler, boolean loading) {
        if (loading) {
            ServiceLocator.get().getInstance(EventBus.class).post(10054, null);
        }
        if (debugEnabled) {
            System.out.println("post:" + request.getContent());
            System.out.println("to:" + request.getUrl());
        }
        // Each call starts a new thread only to hand the request to Gdx.net. The reply is
        // processed later on the application thread through the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(request, loading, handler);
            }
        }).start();
    }

}
