/*
 * Feeds signed, encrypted replies carrying instruction lists to CommandDispatcher.
 * requireBattleSync plus an unknown name sets flag 2048, and the reply reaches onSuccess.
 * intercept plus clearBattleSync clears the flags, and the reply reaches onInstructionsApplied. An
 * scc of 1 reaches onServerOk. The time field of the replies is kept as the server time.
 */
package game.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;

import org.junit.Test;

import app.bounds.DesCodec;
import app.payment.SignUtils;

/** Job 65's dispatch rules: a reply whose instructions include one that takes it over ("intercept") reaches its caller as applied, not as data; toggles alone leave the data to the caller. */
public class InstructionRulesTest {
    /**
     * Records the callbacks in the order they are made.
     */
    final StringBuilder heard = new StringBuilder();

    final ResponseCallback handler = new ResponseCallback() {
        public void onServerOk(Net.HttpResponse server, JsonValue data) { heard.append("relogin "); }
        public void onSuccess(Net.HttpResponse server, JsonValue data) { heard.append("data "); }
        public void onInstructionsApplied(Net.HttpResponse server) { heard.append("applied "); }
        public void cancelled() { }
        public void onHttpError(Net.HttpResponse response) { }
        public void failed(Throwable t) { }
    };

    private static String instruction(String name) {
        // One instruction object with every parameter null or zero, so only the name matters.
        return "{\"instruction\":\"" + name + "\",\"paramStr1\":null,\"paramStr2\":null,\"paramStr3\":null,\"parami1\":0,\"parami2\":0}";
    }

    private String reply(String instructions) {
        // Encrypted with the same key that is set as the session's decrypt key below.
        String data = DesCodec.encryptHex("{\"code\":0,\"time\":7,\"instructions\":[" + instructions + "]}", "testkey1");
        // The sign is the md5 of the encrypted text followed by the sign key, the same pair the
        // session is given.
        return "{\"scc\":0,\"data\":\"" + data + "\",\"sign\":\"" + SignUtils.md5(data + "test-sign") + "\"}";
    }

    @Test
    public void interceptTakesTheReplyOverWhileTogglesAndUnknownNamesDoNot() {
        SessionState.setSignKey("test-sign");
        SessionState.setDecryptKey("testkey1");
        CommandDispatcher dispatcher = new CommandDispatcher();
        // Flags start at 0, so the totals below come only from these replies.
        RestrictionFlags.setFlags(0);

        dispatcher.handleResponse(null, reply(instruction("requireBattleSync") + "," + instruction("whatever")), handler);
        // 2048 comes from requireBattleSync alone; the unknown name adds nothing.
        assertEquals(2048, RestrictionFlags.getFlags());
        dispatcher.handleResponse(null, reply(instruction("intercept") + "," + instruction("clearBattleSync")), handler);
        assertEquals(0, RestrictionFlags.getFlags());
        dispatcher.handleResponse(null, "{\"scc\":1}", handler);
        // One callback per reply, in order: data for toggles only, applied for intercept, relogin
        // for scc 1.
        assertEquals("data applied relogin ", heard.toString());
        assertTrue(SessionState.getServerTime() == 7);
    }
}
