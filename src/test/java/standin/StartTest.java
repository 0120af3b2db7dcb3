package standin;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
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

/** Job 2: the game's own start, from AndroidLauncher to the home screen, begun behind the login check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void reachesTheHomeScreen() throws Exception {
        Play play = new Play();
        Device device = play.start();
        play.settle(20000);
        // the first run asks the privacy terms over the title: the player agrees
        assertTrue(device.screenText().contains("同意并进入"));
        play.tap("同意并进入");
        assertTrue(GamePrefs.isPrivacyAgreed());
        play.tap("start game");
        assertTrue(play.server().calls().contains("login"));
        // the login handshake needs the server's key: the test sets and posts what a passed check
        // does, with session keys of its own that the server stand-in is given too
        SaveProfile.setSdkChannel("k3y-for-test");
        SessionState.setSignKey("sign-for-test");
        play.server().setSession("k3y-for-test", "sign-for-test");
        ServiceLocator.get().getInstance(EventBus.class).post(8, null);
        play.settle(20000);
        assertTrue(screen() instanceof IntroScreen);
        // the scripted first battle (chapter 101) is job 7; here it counts as played
        ModeFlags.addFlag(256);
        play.tap("start game");
        assertTrue(screen() instanceof MainScreen);
    }

    static Stage screen() {
        return ((GameApp) ((AndroidApplication) Gdx.app).getApplicationListener()).getEngine().update2();
    }
}
