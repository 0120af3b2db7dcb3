/*
 * Stand-in (game server): plays the game's own server (GameConfig.serverUrlFormat,
 * /api/service/<name>), the two time servers (GameUtils.syncServerTime's POST
 * /service/dragon/getCurrTime, ServerTimeSync's GET /api/game/getCurrTime) and the vivo pay
 * callback (/api/vivoOrderCallBack2), which can't be had here. A small HTTP server on 127.0.0.1.
 * The client is pointed at it by a setting, not by a URL: the JVM's http.proxyHost and
 * http.proxyPort aimed at it (startForClient() sets both), so every plain-HTTP call of the
 * client reaches it, and the path tells the calls apart.
 *
 * It answers in the client's own format: requests {"version","data","sign"} with data
 * DES-encrypted (DesCodec) with the session key and sign = md5(data + sign key); replies
 * {"scc":0,"data","sign"} the same way, data holding {"code":0,"time":<its clock>, ...}. It keeps
 * saves, names, codes, transfers and orders in memory for the run, and answers from what the
 * client sends. What it can't do stays undone: it has no private key for the login handshake
 * (it answers the login 500 with no body, and the client refuses that), and it never
 * reports a purchase paid unless a test calls markPaid. The session keys a passed login would
 * give are chosen by the test and handed to it with setSession; a request it can't read under
 * them is answered scc 1 (log in again), as the client expects of its server.
 */
package standin;

import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import app.bounds.DesCodec;
import app.payment.SignUtils;

public class GameServerStandIn {
    /** Restores by name and safe code a save allows (queryUserData's remainderCount). */
    static final int RESTORES_PER_SAVE = 3;

    private final HttpServer server;
    private final JsonReader reader = new JsonReader();
    private final Random random = new Random();

    private String desKey;
    private String signKey;

    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Transfer> transfers = new HashMap<String, Transfer>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final List<JsonValue> instructions = new ArrayList<JsonValue>();
    private final List<String> records = new ArrayList<String>();
    private JsonValue notice;
    private final Map<String, Integer> gemDays = new HashMap<String, Integer>();
    private int orderCount;

    /** The gem level getDailyGem hands out, and the percent chance of an extra attribute. */
    public int dailyGemLevel = 1;
    public int dailyGemExtraChance = 0;
    /** How far this server's clock is ahead of the client's, in milliseconds (session replies' "time"). */
    public volatile long clockAhead = 0;

    static class Account {
        String name;
        String uuid;
        String userData;
        String safeCode;
        boolean codeModified;
        int remainder = RESTORES_PER_SAVE;
        int transferTime;
    }

    static class Transfer {
        String code;
        String name;
        boolean used;
        boolean cancelled;
    }

    static class Order {
        String outTradeNo;
        String identify;
        String uuid;
        String userName;
        int price;
        int payType;
        boolean paid;
        boolean delivered;
    }

    public GameServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port and points this JVM's plain-HTTP calls at it. */
    public static GameServerStandIn startForClient() throws IOException {
        GameServerStandIn standIn = new GameServerStandIn(0);
        standIn.pointClientHere();
        return standIn;
    }

    public void pointClientHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server and takes the proxy setting back if it still points here. */
    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        server.stop(0);
    }

    /** The keys a passed login gives the session: the DES key (esc) and the sign key (crc). */
    public synchronized void setSession(String desKey, String signKey) {
        this.desKey = desKey;
        this.signKey = signKey;
    }

    /** The only way an order becomes paid here: a test's own call. */
    public synchronized void markPaid(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        if (order == null) {
            throw new IllegalArgumentException("no order " + outTradeNo);
        }
        order.paid = true;
    }

    /** The order numbers prePay has handed out, oldest first. */
    public synchronized List<String> orders() {
        List<String> numbers = new ArrayList<String>(orders.keySet());
        Collections.sort(numbers);
        return numbers;
    }

    /** An instruction (CommandDispatcher's names) sent with the next signed reply. */
    public synchronized void queueInstruction(String instruction, String paramStr1, String paramStr2, String paramStr3,
            int parami1, int parami2) {
        JsonValue value = object();
        put(value, "instruction", instruction);
        put(value, "paramStr1", paramStr1);
        put(value, "paramStr2", paramStr2);
        put(value, "paramStr3", paramStr3);
        put(value, "parami1", parami1);
        put(value, "parami2", parami2);
        instructions.add(value);
    }

    /** The announcement the next notify answers with (once): its type, amount, text, link, and a store item's identify. */
    public synchronized void setNotice(int type, int quantity, String content, String url, String identify) {
        notice = object();
        put(notice, "type", type);
        put(notice, "quantity", quantity);
        put(notice, "content", content);
        put(notice, "url", url);
        put(notice, "identify", identify);
    }

    /** Names of the calls received, in order (e.g. "saveData", "time"). */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    /** The save stored for a name (the JSON the client sent, Base64 taken off), or null. */
    public synchronized String savedData(String userName) {
        Account account = accounts.get(userName);
        return account == null ? null : account.userData;
    }

    public synchronized String safeCode(String userName) {
        Account account = accounts.get(userName);
        return account == null ? null : account.safeCode;
    }

    /** What the client reported without an answer to act on: crash logs, machines, feedback, abnormal orders, pay callbacks. */
    public synchronized List<String> records() {
        return new ArrayList<String>(records);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            if (path.endsWith("/getCurrTime")) {
                calls.add("time");
                reply(exchange, 200, String.valueOf(System.currentTimeMillis()));
            } else if (path.endsWith("/api/vivoOrderCallBack2")) {
                calls.add("vivoOrderCallBack2");
                // vivo's notification is signed with the app's vivo key, which no one has here: it is
                // recorded, not trusted, and the order stays as it was.
                synchronized (this) {
                    records.add("vivoOrderCallBack2 " + body);
                }
                reply(exchange, 200, "fail");
            } else if (path.equals("/api/service/login")) {
                calls.add("login");
                // The login handshake needs the server's private key to answer the client's
                // challenge, and no one has it here: any answer in the format fails the client's
                // decryption with the server's public key. It answers as a server that cannot make
                // the answer (500, no body), and the client shows its own "Server error 500!".
                reply(exchange, 500, "");
            } else if (path.startsWith("/api/service/")) {
                String name = path.substring("/api/service/".length());
                calls.add(name);
                String answer = service(name, query(exchange.getRequestURI()), body);
                if (answer == null) {
                    reply(exchange, 404, "");
                } else {
                    reply(exchange, 200, answer);
                }
            } else {
                reply(exchange, 404, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "");
        } finally {
            exchange.close();
        }
    }

    private synchronized String service(String name, Map<String, String> query, String body) {
        if (name.equals("checkVersion")) {
            return checkVersion(query);
        }
        JsonValue request = reader.parse(body);
        if (request == null || !request.has("data")) {
            // saveUserMachine is also sent as bare JSON (event 1070): kept, but not a session call
            records.add(name + " " + body);
            return "{\"scc\":1}";
        }
        String data = request.getString("data", "");
        String sign = request.getString("sign", "");
        if (desKey == null || !SignUtils.md5(data + signKey).equals(sign) || data.startsWith("{")) {
            return "{\"scc\":1}";
        }
        JsonValue in;
        try {
            in = reader.parse(DesCodec.decryptHex(data, desKey));
        } catch (RuntimeException e) {
            return "{\"scc\":1}";
        }
        JsonValue out = object();
        put(out, "code", 0);
        put(out, "time", System.currentTimeMillis() + clockAhead);
        if (!answer(name, in, out)) {
            return null;
        }
        if (!instructions.isEmpty()) {
            JsonValue list = new JsonValue(JsonValue.ValueType.array);
            for (JsonValue instruction : instructions) {
                list.addChild(instruction);
            }
            instructions.clear();
            out.addChild("instructions", list);
        }
        String encrypted = DesCodec.encryptHex(out.toJson(JsonWriter.OutputType.json), desKey);
        JsonValue wrapper = object();
        put(wrapper, "scc", 0);
        put(wrapper, "data", encrypted);
        put(wrapper, "sign", SignUtils.md5(encrypted + signKey));
        return wrapper.toJson(JsonWriter.OutputType.json);
    }

    /** Fills the reply of a session call; false for a name the server doesn't have. */
    private boolean answer(String name, JsonValue in, JsonValue out) {
        String userName = in.getString("userName", null);
        String uuid = in.getString("uuid", null);
        Account account = userName == null ? null : accounts.get(userName);
        switch (name) {
            case "notify":
                if (notice != null) {
                    for (JsonValue field = notice.child; field != null; field = field.next) {
                        out.addChild(field.name, field.isLong() ? new JsonValue(field.asLong()) : new JsonValue(field.asString()));
                    }
                    notice = null;
                    return true;
                }
            case "activate":
                put(out, "type", 0);
                put(out, "identify", "");
                return true;
            case "connectServer": {
                // every action is answered with the server time the calling dialog reads
                put(out, "recordStatus", 0);
                JsonValue model = in.get("model");
                if (model != null) {
                    put(out, "parami1", model.getInt("parami1", 0));
                    put(out, "parami2", model.getInt("parami2", 0));
                }
                return true;
            }
            case "saveData":
                if (account != null && !owns(account, uuid)) {
                    // the save went to another device (restored there): this one's copy has expired
                    put(out, "recordStatus", 2);
                } else {
                    String key = userName != null ? userName : uuid;
                    if (account == null && key != null) {
                        account = new Account();
                        account.name = key;
                        account.uuid = uuid;
                        accounts.put(key, account);
                    }
                    if (account != null) {
                        account.userData = Base64Coder.decodeString(in.getString("userData", ""));
                    }
                    put(out, "recordStatus", 0);
                }
                return true;
            case "crashReport":
                records.add("crashReport " + Base64Coder.decodeString(in.getString("content", "")));
                return true;
            case "saveUserMachine":
            case "feedback":
            case "saveAbnormalOrder":
                records.add(name + " " + in.toJson(JsonWriter.OutputType.json));
                put(out, "type", 0);
                put(out, "message", "");
                return true;
            case "prePay": {
                Order order = new Order();
                order.outTradeNo = "SO" + System.currentTimeMillis() + (++orderCount);
                order.identify = in.getString("identify", "");
                order.uuid = uuid;
                order.userName = userName;
                order.price = in.getInt("price", 0);
                order.payType = in.getInt("payType", 0);
                orders.put(order.outTradeNo, order);
                put(out, "outTradeNo", order.outTradeNo);
                // a QR payment (1 Alipay, 2 WeChat) is paid by scanning the code of this link
                put(out, "orderInfo", order.payType == 1 || order.payType == 2 ? "http://pay.example/qr/" + order.outTradeNo : "");
                return true;
            }
            case "payCheck":
            case "iapCheck": {
                // a store receipt's signature can't be checked here: only markPaid makes an order paid
                Order order = orders.get(in.getString("outTradeNo", ""));
                put(out, "paySuccess", order != null && order.paid ? 1 : 0);
                put(out, "identify", order == null ? "" : order.identify);
                return true;
            }
            case "pay": {
                Order order = orders.get(in.getString("outTradeNo", ""));
                if (order != null) {
                    order.delivered = true;
                }
                records.add("pay " + in.toJson(JsonWriter.OutputType.json));
                return true;
            }
            case "restoreTransaction": {
                Order order = orders.get(in.getString("identify", ""));
                if (order != null && order.paid) {
                    queueInstruction("serverIAP", order.identify, null, null, 0, 0);
                }
                return true;
            }
            case "saveUserName":
                saveUserName(in, userName, uuid, account, out);
                return true;
            case "modifyUserCode": {
                String newCode = in.getString("newCode", "");
                int ret;
                if (account == null || !owns(account, uuid)) {
                    ret = 4;
                } else if (account.codeModified) {
                    ret = 6;
                } else if (!account.safeCode.equals(in.getString("oldCode", null)) || newCode.isEmpty()) {
                    ret = 1;
                } else {
                    account.safeCode = newCode;
                    account.codeModified = true;
                    ret = 0;
                }
                put(out, "returnType", ret);
                return true;
            }
            case "queryUserData": {
                int status = restoreStatus(account, in.getString("userCode", ""));
                put(out, "status", status);
                if (status == 0) {
                    put(out, "remainderCount", account.remainder);
                    put(out, "userData", account.userData);
                }
                return true;
            }
            case "confirmUserData": {
                String code = in.getString("userCode", "");
                int status = restoreStatus(account, code);
                put(out, "status", status);
                if (status == 0) {
                    account.remainder--;
                    account.transferTime++;
                    account.uuid = uuid;
                    Transfer transfer = transfers.get(code);
                    if (transfer != null) {
                        transfer.used = true;
                    }
                    put(out, "transferTime", account.transferTime);
                }
                return true;
            }
            case "getTransferCode":
                getTransferCode(in, userName, uuid, account, out);
                return true;
            case "queryTransferCode":
            case "cancelTransferCode": {
                Transfer transfer = transfers.get(in.getString("transferCode", ""));
                int status;
                if (transfer == null) {
                    status = -1;
                } else if (transfer.used) {
                    status = -3;
                } else if (transfer.cancelled) {
                    status = -2;
                } else {
                    if (name.equals("cancelTransferCode")) {
                        transfer.cancelled = true;
                    }
                    status = 0;
                }
                put(out, "status", status);
                return true;
            }
            case "nameCardIdCheck": {
                String gamerName = in.getString("gamerName", "");
                put(out, "succFlag", !gamerName.trim().isEmpty() && isIdNumber(in.getString("cardId", "")) ? 0 : 1);
                return true;
            }
            case "getDailyGem": {
                Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
                int today = calendar.get(Calendar.DAY_OF_YEAR);
                String key = userName != null ? userName : String.valueOf(uuid);
                Integer day = gemDays.get(key);
                if (day != null && day == today) {
                    put(out, "code", 1);
                    put(out, "message", "");
                } else {
                    gemDays.put(key, today);
                    put(out, "gemLevel", dailyGemLevel);
                    put(out, "extraAttrChance", dailyGemExtraChance);
                }
                return true;
            }
            case "issuedConfig": {
                // placeholder rules of its own: one rule (ChapterRule's format) for the layer's 500 waves
                int first = in.getInt("layer", 0) * 500 + 1;
                out.addChild("challengeConfigModels", reader.parse("[{start:" + first + ",end:" + (first + 499)
                        + ",min:3,max:4,scene_id:2,bomb_id:0,rage_pkg:0,can:\"[1,2]\",boss:1,chance:\"[0,0]\","
                        + "elder_can:\"[3,10]\",giant_can:\"[4,10]\"}]"));
                return true;
            }
            default:
                return false;
        }
    }

    private void saveUserName(JsonValue in, String userName, String uuid, Account account, JsonValue out) {
        String userData;
        try {
            userData = Base64Coder.decodeString(in.getString("userData", ""));
        } catch (IllegalArgumentException e) {
            userData = null;
        }
        if (userName == null || userName.trim().isEmpty()) {
            put(out, "status", -1);
        } else if (account != null && !owns(account, uuid)) {
            put(out, "status", -2);
        } else if (userData == null || reader.parse(userData) == null) {
            put(out, "status", -3);
        } else {
            if (account == null) {
                account = new Account();
                account.name = userName;
                account.uuid = uuid;
                accounts.put(userName, account);
            }
            if (account.safeCode == null) {
                account.safeCode = newCode();
            }
            account.userData = userData;
            put(out, "status", 0);
            put(out, "userCode", account.safeCode);
        }
    }

    private void getTransferCode(JsonValue in, String userName, String uuid, Account account, JsonValue out) {
        if (account != null && !owns(account, uuid)) {
            put(out, "recordStatus", 1);
            return;
        }
        if (account == null) {
            account = new Account();
            account.name = userName;
            account.uuid = uuid;
            account.safeCode = newCode();
            accounts.put(userName, account);
        }
        account.userData = Base64Coder.decodeString(in.getString("userData", ""));
        for (Transfer transfer : transfers.values()) {
            if (transfer.name.equals(userName) && !transfer.used && !transfer.cancelled) {
                put(out, "recordStatus", 4);
                put(out, "transferCode", transfer.code);
                return;
            }
        }
        Transfer transfer = new Transfer();
        transfer.name = userName;
        do {
            transfer.code = newCode();
        } while (transfers.containsKey(transfer.code));
        transfers.put(transfer.code, transfer);
        put(out, "recordStatus", 0);
        put(out, "transferCode", transfer.code);
    }

    private static boolean owns(Account account, String uuid) {
        return account.uuid == null || account.uuid.equals(uuid);
    }

    /** 0 when the code is the name's safe code or its open transfer code; -1 wrong; -3 no restores left. */
    private int restoreStatus(Account account, String code) {
        if (account == null || account.userData == null) {
            return -1;
        }
        Transfer transfer = transfers.get(code);
        boolean open = transfer != null && transfer.name.equals(account.name) && !transfer.used && !transfer.cancelled;
        if (!code.equals(account.safeCode) && !open) {
            return -1;
        }
        return account.remainder > 0 ? 0 : -3;
    }

    /** Six letters and digits, at least one of each (the form ModifySecurityCodeDialog asks for). */
    private String newCode() {
        String letters = "abcdefghjkmnpqrstuvwxyz";
        String digits = "23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            String from = i == 0 ? letters : i == 1 ? digits : random.nextBoolean() ? letters : digits;
            code.append(from.charAt(random.nextInt(from.length())));
        }
        return code.toString();
    }

    /** A 15-digit first-generation resident ID, or an 18-character one whose last character is its check character. */
    static boolean isIdNumber(String id) {
        if (id != null && id.matches("\\d{15}")) {
            return true;
        }
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** No newer version here: the model's action 0 (no update) with the version the client sent. */
    private String checkVersion(Map<String, String> query) {
        JsonValue model = object();
        put(model, "action", 0);
        put(model, "versionCode", parseInt(query.get("versionCode")));
        put(model, "versionName", query.containsKey("versionName") ? query.get("versionName") : "");
        JsonValue data = object();
        data.addChild("model", model);
        JsonValue out = object();
        put(out, "data", data.toJson(JsonWriter.OutputType.json));
        return out.toJson(JsonWriter.OutputType.json);
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonValue object() {
        return new JsonValue(JsonValue.ValueType.object);
    }

    private static void put(JsonValue object, String name, String value) {
        JsonValue old = object.get(name);
        if (old != null) {
            object.remove(name);
        }
        object.addChild(name, new JsonValue(value));
    }

    private static void put(JsonValue object, String name, long value) {
        if (object.get(name) != null) {
            object.remove(name);
        }
        object.addChild(name, new JsonValue(value));
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> values = new HashMap<String, String>();
        String raw = uri.getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** Runs alone on the given port (default 8099) until stopped; the game's JVM then takes -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>. */
    public static void main(String[] args) throws IOException {
        GameServerStandIn standIn = new GameServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("game server stand-in on 127.0.0.1:" + standIn.port());
    }
}
