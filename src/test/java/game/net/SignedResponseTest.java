/*
 * Sends hand-built server envelopes through CommandDispatcher: the data field is the JSON
 * DES-encrypted to hex with the session's decrypt key, and sign is the MD5 of that hex followed by
 * the sign key. A sign with one extra character must leave the handler unreached; the matching
 * sign delivers the decrypted JSON and sets server time from its time field. An HTTP error
 * runnable must post event 10055 on the event bus.
 */
package game.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;

import org.junit.Test;

import app.bounds.DesCodec;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.payment.SignUtils;

/** The client reads a server answer only when its signature matches the session's sign key. */
public class SignedResponseTest {
    /**
     * Set only by onSuccess; null means no answer was delivered.
     */
    JsonValue received;

    final ResponseCallback handler = new ResponseCallback() {
        public void onServerOk(Net.HttpResponse server, JsonValue data) { }
        public void onSuccess(Net.HttpResponse server, JsonValue data) { received = data; }
        public void onInstructionsApplied(Net.HttpResponse server) { }
        public void cancelled() { }
        public void onHttpError(Net.HttpResponse response) { }
        public void failed(Throwable t) { }
    };

    @Test
    public void readsSignedAnswerAndRefusesForgedOne() {
        SessionState.setSignKey("test-sign");
        SessionState.setDecryptKey("testkey1");
        String data = DesCodec.encryptHex("{\"code\":0,\"time\":7,\"gold\":5}", "testkey1");
        // The sign covers the encrypted hex, not the plain JSON, with the key appended after it.
        String sign = SignUtils.md5(data + "test-sign");
        CommandDispatcher dispatcher = new CommandDispatcher();

        // The trailing "x" makes the sign mismatch.
        dispatcher.handleResponse(null, "{\"scc\":0,\"data\":\"" + data + "\",\"sign\":\"" + sign + "x\"}", handler);
        assertNull(received);

        dispatcher.handleResponse(null, "{\"scc\":0,\"data\":\"" + data + "\",\"sign\":\"" + sign + "\"}", handler);
        assertEquals(5, received.getInt("gold"));
        assertEquals(7, SessionState.getServerTime());
    }

    @Test
    public void anHttpErrorHidesTheLoadingItShowed() {
        EventBus bus = ServiceLocator.get().getInstance(EventBus.class);
        StringBuilder events = new StringBuilder();
        bus.addListener(e -> { events.append(e.getType()).append(' '); return false; });
        new HttpErrorRunnable(new HttpListener(null, handler, true), null).run();
        // Dispatch runs after the runnable so whatever it queued reaches the listener before the
        // check.
        bus.dispatch();
        assertTrue(events.toString().contains("10055"));
    }
}
