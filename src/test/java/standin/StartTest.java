package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.core.EventBus;
import app.game2.GamePrefs;
import app.game2.ModeFlags;
import app.core.ServiceLocator;
import app.game.GameApp;
import app.game2.SaveProfile;
import app.host.IntroScreen;
import app.host.MainScreen;
import game.net.SessionState;

/** Job 2: the game's own start, from AndroidLauncher through the title's terms and real-name check to the home screen, begun behind the login check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void reachesTheHomeScreen() throws Exception {
        Play play = new Play();
        Device device = play.start();
        // Up to 20 s of frames, so loading has finished and the terms are on screen before the
        // first assertion.
        play.settle(20000);
        // the first run asks the privacy terms over the title; BACK hides them unanswered, and
        // start asks them again instead of logging in: the player agrees
        assertTrue(device.screenText().contains("同意并进入"));
        Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
        play.settle(5000);
        assertFalse(device.screenText().contains("同意并进入"));
        play.tap("start game");
        assertTrue(device.screenText().contains("同意并进入"));
        // Tapping "start game" while the terms are unanswered shows them again and records no
        // "login" call at the server.
        assertFalse(play.server().calls().contains("login"));
        play.tap("同意并进入");
        assertTrue(GamePrefs.isPrivacyAgreed());
        // the login handshake needs the server's key: the test sets the session keys a passed
        // login sets, which the server stand-in is given too
        SaveProfile.setSdkChannel("k3y-for-test");
        SessionState.setSignKey("sign-for-test");
        play.server().setSession("k3y-for-test", "sign-for-test");
        // with no real name saved, start asks the real-name check: a minor's ID is refused
        // without asking the server, an adult's passes, and start then logs in
        int logins = Collections.frequency(play.server().calls(), "login");
        play.tap("start game");
        // Each position tap focuses a field of the real-name form, and the "type" line after it
        // fills that field.
        play.tap("640 324");
        play.tap("type 张三");
        play.tap("640 444");
        play.tap("type 110105202001010015");
        play.tap("我已阅读并同意");
        play.tap("立即认证");
        assertFalse(play.server().calls().contains("nameCardIdCheck"));
        play.tap("640 444");
        play.tap("type 11010519491231002X");
        play.tap("立即认证");
        assertEquals("张三", ServiceLocator.get().getInstance(SaveProfile.class).realName);
        assertFalse(device.screenText().contains("立即认证"));
        // Passing the check saves the name but does not log in by itself; only the next "start
        // game" adds one login call.
        assertEquals(logins, Collections.frequency(play.server().calls(), "login"));
        play.tap("start game");
        assertEquals(logins + 1, Collections.frequency(play.server().calls(), "login"));
        // what a passed login check posts
        ServiceLocator.get().getInstance(EventBus.class).post(8, null);
        play.settle(20000);
        assertTrue(screen() instanceof IntroScreen);
        // the scripted first battle (chapter 101) is job 7; here it counts as played
        ModeFlags.addFlag(256);
        play.tap("start game");
        // "start game" leads to MainScreen only once flag 256 is set.
        assertTrue(screen() instanceof MainScreen);
    }

    /**
     * The stage the engine's update2 returns, which the assertions compare against the screen
     * classes.
     */
    static Stage screen() {
        return ((GameApp) ((AndroidApplication) Gdx.app).getApplicationListener()).getEngine().update2();
    }
}
