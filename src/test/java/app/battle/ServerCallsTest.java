/*
 * Checks how the client reacts to what the server returns: update offers, the instructions carried
 * by a reply, crash log upload, the machine report and a stage start that needs network time.
 * Instructions are queued on the server, then nextReply makes the client send saveData so they
 * arrive on its answer. Every test starts the game and the server fresh and closes leftover
 * dialogs afterward. The last test points the client's HTTP at a closed port and must point it
 * back at the server in a finally block, since later steps need the server to answer again.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.count;
import static standin.Steps.post;
import static standin.Steps.save;
import static standin.Steps.shown;
import static standin.Steps.tap;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.ServiceLocator;
import app.dialog.UpdateDialog2;
import app.game.GameApp;
import app.game2.CrashHandler;
import app.game2.GameGlobals;
import game.net.RestrictionFlags;
import standin.GameServerStandIn;
import standin.Started;
import standin.Steps;

/** Jobs 64, 65 and 66: update offers, the instructions a reply carries, crash reports and machine reports. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    GameServerStandIn server;

    @Before
    public void start() throws Exception {
        Steps.game();
        server = Started.server();
    }

    @After
    public void stop() {
        Steps.closeDialogs();
    }

    /**
     * Every queueInstruction takes effect only after this, because instructions arrive on the
     * reply to the saveData call that posting 2003 causes.
     */
    private void nextReply() throws Exception {
        answered("saveData", () -> post(2003, null));
    }

    /** Job 64: checkVersion without a newer version opens nothing; newVersionAvailable opens UpdateDialog2, whose confirm opens the download; a forced one stays. */
    @Test
    public void newVersionInstructionOffersTheDownload() throws Exception {
        // Nothing is queued, so the version check finds no newer version and no update dialog may
        // open.
        answered("checkVersion", () -> ServiceLocator.get().getInstance(ServerClient.class).checkVersion());
        assertNull(shown(UpdateDialog2.class));

        // This offer and the one below differ only in the fifth argument, 0 against 1: with 0 the
        // confirm closes the dialog, with 1 it stays.
        server.queueInstruction("newVersionAvailable", "http://update.example/dragon.apk", "4.7.0", null, 0, 3);
        nextReply();
        UpdateDialog2 dialog = shown(UpdateDialog2.class);
        assertTrue(Steps.showsText(GameUtils.formatText("tip_new_version", "4.7.0")));
        tap(dialog, "text_confirm");
        // Confirm must start an intent whose data is exactly the download address given in the
        // instruction.
        assertEquals("http://update.example/dragon.apk", Steps.startedIntent().getDataString());
        assertTrue(Steps.waitFor(() -> shown(UpdateDialog2.class) == null));

        server.queueInstruction("newVersionAvailable", "http://update.example/dragon.apk", "4.7.1", null, 1, 3);
        nextReply();
        tap(shown(UpdateDialog2.class), "text_confirm");
        // A full second after confirm, the offer with 1 in its fifth argument must still be shown.
        Steps.seconds(1);
        assertNotNull(shown(UpdateDialog2.class));
    }

    /** Job 65: a reply's instructions set and clear RestrictionFlags and show the server's toast; unknown ones are passed over. */
    @Test
    public void replyInstructionsToggleFlagsAndShowToasts() throws Exception {
        server.queueInstruction("disableIAP", null, null, null, 0, 0);
        server.queueInstruction("lockGame", null, null, null, 0, 0);
        // The unknown instruction sits between known ones, so the toast after it showing proves an
        // unknown one is passed over and does not stop the rest.
        server.queueInstruction("noSuchInstruction", null, null, null, 0, 0);
        server.queueInstruction("showToast", "server says hi", null, null, 0, 0);
        nextReply();
        // After disableIAP and lockGame both restriction flags 32 and 64 must be set; the second
        // reply must clear both.
        assertTrue(RestrictionFlags.hasFlag(32) && RestrictionFlags.hasFlag(64));
        assertTrue(Steps.showsText("server says hi"));

        server.queueInstruction("enableIAP", null, null, null, 0, 0);
        server.queueInstruction("unlockGame", null, null, null, 0, 0);
        nextReply();
        assertFalse(RestrictionFlags.hasFlag(32) || RestrictionFlags.hasFlag(64));
    }

    /** Job 66: a kept crash log goes up with the start-up calls (2002) and is cleared once the server has it; collectEnv sends the machine report. */
    @Test
    public void crashLogGoesUpOnceAndMachineReportOnRequest() throws Exception {
        // The crash upload check assumes an activated save; the assertion stops the test early if
        // the save is not.
        assertTrue(save().activated);
        CrashHandler crash = ServiceLocator.get().getInstance(CrashHandler.class);
        crash.saveCrashLog(new IllegalStateException("boom at stage 3"));
        // Posting 2002 runs the start-up calls, and the saved log must go up in a crashReport call
        // carrying the exception's message.
        answered("crashReport", () -> post(2002, null));
        assertTrue(server.records().stream().anyMatch(r -> r.startsWith("crashReport ") && r.contains("boom at stage 3")));
        // Once the server has the report the stored log is emptied, which is why the second 2002
        // sends notify but no new crashReport.
        assertEquals("", crash.readCrashLog().trim());
        int reports = count("crashReport");
        answered("notify", () -> post(2002, null));
        assertEquals(reports, count("crashReport"));

        server.queueInstruction("collectEnv", null, null, null, 0, 0);
        nextReply();
        // The machine report is sent after the reply, so half a second is allowed before the
        // records are searched.
        Steps.seconds(0.5f);
        assertTrue(server.records().stream().anyMatch(r -> r.startsWith("saveUserMachine ")));
    }

    /** requireBattleSync: a stage start whose time request fails says so and clears missionStarting; with the time server back, the next start enters the battle. */
    @Test
    public void failedTimeRequestLetsTheMissionStartAgain() throws Exception {
        GameApp app = Steps.game();
        server.queueInstruction("requireBattleSync", null, null, null, 0, 0);
        nextReply();
        // After requireBattleSync the client must ask for network time before a stage can start.
        assertTrue(GameUtils.needsNetworkTime());
        // the client's plain-HTTP calls go to a closed port: the time request fails
        int closed;
        // Port 0 lets the system pick a free port; the socket closes on leaving the try, so
        // nothing listens there when the client connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Sending plain HTTP through that port makes the time request fail at once instead of
        // reaching the server.
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            GameUtils.startMission(save().chapters.get(1), 1);
            // A failed time request must reset missionStarting, or the next start below would be
            // refused as already under way.
            assertTrue(Steps.waitFor(() -> !GameGlobals.missionStarting));
            assertTrue(Steps.showsText(GameUtils.getText("tip_cannot_get_internet_time")));
        } finally {
            // In a finally block so the client reaches the server again even when an assertion
            // above fails.
            server.pointClientHere();
        }
        answered("time", () -> GameUtils.startMission(save().chapters.get(1), 1));
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() == app.getGameScreen()));
        // Clears the battle-sync requirement so whatever runs after this test does not need
        // network time.
        server.queueInstruction("clearBattleSync", null, null, null, 0, 0);
        nextReply();
    }
}
