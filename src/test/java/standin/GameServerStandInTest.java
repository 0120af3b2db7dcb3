package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.JsonValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.bounds.DesCodec;
import app.bounds.ServerTimeSync;
import app.payment.SignUtils;
import game.net.CommandDispatcher;
import game.net.ResponseCallback;
import game.net.SessionState;

/** The client's own request code (CommandDispatcher, ServerTimeSync) reaching the stand-in through the proxy setting. */
public class GameServerStandInTest {
    static final String URL = "http://www.game-server.example:8083/api/service/%s?versionCode=250731&et=1";
    GameServerStandIn server;
    Object last;
    final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(4);

    final ResponseCallback callback = new ResponseCallback() {
        public void onServerOk(Net.HttpResponse r, JsonValue data) { answers.add("scc1"); }
        public void onSuccess(Net.HttpResponse r, JsonValue data) { answers.add(data); }
        public void onInstructionsApplied(Net.HttpResponse r) { }
        public void cancelled() { }
        public void onHttpError(Net.HttpResponse r) { }
        public void failed(Throwable t) { answers.add(t); }
    };

    @Before
    public void start() throws Exception {
        final NetJavaImpl net = new NetJavaImpl();
        Gdx.net = (Net) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Net.class}, (p, m, a) -> {
            net.sendHttpRequest((Net.HttpRequest) a[0], (Net.HttpResponseListener) a[1]);
            return null;
        });
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Application.class}, (p, m, a) -> {
            if (m.getName().equals("postRunnable")) ((Runnable) a[0]).run();
            return null;
        });
        server = GameServerStandIn.startForClient();
        // what a passed login sets: keys chosen by the test, handed to the client and the stand-in
        SessionState.setDecryptKey("k3y-for-test");
        SessionState.setSignKey("sign-for-test");
        server.setSession("k3y-for-test", "sign-for-test");
    }

    @After
    public void stop() {
        server.stop();
        Gdx.net = null;
        Gdx.app = null;
    }

    /** As GameUtils.buildSignedPayload builds a request body (GameUtils does not compile yet). */
    JsonValue post(String name, String json) throws Exception {
        String data = DesCodec.encryptHex(json, SessionState.getDecryptKey());
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        request.setUrl(String.format(URL, name));
        request.setContent("{\"version\":\"1\",\"data\":\"" + data + "\",\"sign\":\"" + SignUtils.md5(data + SessionState.getSignKey()) + "\"}");
        new CommandDispatcher().post(request, callback, false);
        last = answers.poll(10, TimeUnit.SECONDS);
        return last instanceof JsonValue ? (JsonValue) last : null;
    }

    @Test
    public void savedNameIsFoundAndRestoredByItsSafeCode() throws Exception {
        String save = "{\"versionCode\":250731,\"user\":{\"heroName\":\"ann\",\"diamond\":42}}";
        JsonValue named = post("saveUserName", "{\"uuid\":\"dev-1\",\"gameTime\":5,\"userName\":\"ann\",\"userData\":\"" + Base64Coder.encodeString(save) + "\"}");
        assertEquals(0, named.getInt("status"));
        String code = named.getString("userCode");

        assertEquals(-1, post("queryUserData", "{\"userName\":\"ann\",\"userCode\":\"wrong1\"}").getInt("status"));
        JsonValue found = post("queryUserData", "{\"userName\":\"ann\",\"userCode\":\"" + code + "\"}");
        assertEquals(save, found.getString("userData"));
        JsonValue restored = post("confirmUserData", "{\"uuid\":\"dev-2\",\"userName\":\"ann\",\"userCode\":\"" + code + "\"}");
        assertEquals(1, restored.getInt("transferTime"));
        // the first device's copy has now expired
        assertEquals(2, post("saveData", "{\"uuid\":\"dev-1\",\"userName\":\"ann\",\"userData\":\"\"}").getInt("recordStatus"));

        String order = post("prePay", "{\"uuid\":\"dev-2\",\"price\":6,\"payType\":3,\"identify\":\"diamonds_100\"}").getString("outTradeNo");
        assertEquals(0, post("payCheck", "{\"outTradeNo\":\"" + order + "\"}").getInt("paySuccess"));
        server.markPaid(order);
        assertEquals(1, post("payCheck", "{\"outTradeNo\":\"" + order + "\"}").getInt("paySuccess"));

        SessionState.setSignKey("not-the-session");
        post("notify", "{}");
        assertEquals("scc1", last);
    }

    @Test
    public void timeServerAnswersItsClock() throws Exception {
        ServerTimeSync sync = new ServerTimeSync();
        sync.addListener(time -> answers.add(time));
        long before = System.currentTimeMillis();
        assertTrue(sync.sync());
        long time = (Long) answers.poll(10, TimeUnit.SECONDS);
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertEquals("time", server.calls().get(0));
    }
}
