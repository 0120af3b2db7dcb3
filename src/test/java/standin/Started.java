/*
 * Starts one game for all job tests in a run and hands it out through static accessors. title
 * brings it to the title: privacy terms agreed, session keys set on both sides, real name saved.
 * game goes on from there: it taps "start game" until a game state exists, then posts event 8. The
 * flags play and started ensure each stage runs only once per run. shows polls the device for a
 * whole line of text.
 */
package standin;

import org.robolectric.shadows.ShadowMediaPlayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

import app.core.EventBus;
import app.core.ServiceLocator;
import app.game.GameApp;
import app.game2.GamePrefs;
import app.game2.SaveProfile;
import game.net.SessionState;

/**
 * The game started once for the tests of its jobs, as StartTest starts it: the launcher and the
 * device, the privacy terms the first run asks agreed to, the real name a player passed kept in the
 * save, "start game" tapped, and event 8 posted
 * behind the login check (with session keys the server stand-in is given too). The game's services are one set a run, so every test shares it.
 */
public final class Started {
    /**
     * Set only after the title setup has completed, so an exception before that leaves it null and
     * the next call starts again.
     */
    private static Play play;
    private static Device device;
    /**
     * Set once game has tapped "start game" and posted event 8; later calls only reset the media
     * shadow.
     */
    private static boolean started;

    private Started() {
    }

    /** The game started up to its title: the privacy terms agreed, the real name kept; game() goes on from there. */
    public static synchronized GameApp title() throws Exception {
        if (play == null) {
            Play p = new Play();
            device = p.start();
            SaveProfile.setSdkChannel("k3y-for-test");
            SessionState.setSignKey("sign-for-test");
            p.server().setSession("k3y-for-test", "sign-for-test");
            // the first run asks the privacy terms over the title once loading is done: agree
            for (int i = 0; i < 1000 && !GamePrefs.isPrivacyAgreed(); i++) {
                if (!device.tap("同意并进入")) device.frame();
                Thread.sleep(10);
            }
            // the player passed the real-name check on an earlier run: the save holds it
            ServiceLocator.get().getInstance(SaveProfile.class).realName = "张三";
            ServiceLocator.get().getInstance(SaveProfile.class).realId = "11010519491231002X";
            play = p;
        }
        return (GameApp) ((AndroidApplication) Gdx.app).getApplicationListener();
    }

    public static synchronized GameApp game() throws Exception {
        GameApp app = title();
        // each test begins with the media player's shadow reset: it takes the sounds as Play set it to
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        if (!started) {
            // "start game" posts the login (1055), which takes up the loaded save
            for (int i = 0; i < 2000 && app.getGameState() == null; i++) {
                if (!device.tap("start game")) device.frame();
                Thread.sleep(10);
            }
            ServiceLocator.get().getInstance(EventBus.class).post(8, null);
            device.frames(5);
            started = true;
        }
        return app;
    }

    public static Device device() {
        return device;
    }

    public static GameServerStandIn server() {
        return play.server();
    }

    /** Frames until the screen shows the text (at most about a second of frames). */
    public static boolean shows(String text) {
        for (int i = 0; i < 60; i++) {
            // Wrapping both sides in newlines makes the text match whole lines only: "start"
            // matches a line "start" but not "start game".
            if (("\n" + device.screenText() + "\n").contains("\n" + text + "\n")) return true;
            device.frame();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // An interrupt during the wait ends the polling as not shown.
                return false;
            }
        }
        return false;
    }
}
