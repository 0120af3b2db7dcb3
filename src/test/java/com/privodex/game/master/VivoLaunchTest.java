/*
 * Checks what the launch sets up: CrashHandler as the default uncaught exception handler, the
 * channel id in GameConfig, and no purchase manager. The second test checks that once the terms
 * are agreed, the launcher reaches its purchasing state.
 */
package com.privodex.game.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;

import app.game2.GameConfig;
import app.game2.GamePrefs;
import app.payment.CrashHandler;
import standin.Started;
import standin.Steps;

/** Jobs 1 and 4: the launch sets up the vivo channel; the vivo account signs in once the terms are agreed. */
@RunWith(RobolectricTestRunner.class)
public class VivoLaunchTest {
    @After
    public void close() {
        // Closes after each test any dialogs the launch opened.
        Steps.closeDialogs();
    }

    @Test
    public void launchSetsUpTheVivoChannel() throws Exception {
        Started.game();
        // instanceof fails on null, so the handler must be installed.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals("vivo", GameConfig.channelId);
        assertNull(((AndroidLauncher) Gdx.app).getPurchaseManager());
    }

    @Test
    public void agreeingToTheTermsSignsInTheVivoAccount() throws Exception {
        Started.game();   // the start agreed to the terms the first run asks: the vivo account signs in
        AndroidLauncher launcher = (AndroidLauncher) Gdx.app;
        assertTrue(GamePrefs.isPrivacyAgreed());
        // The check is polled because sign-in completes after the start returns.
        assertTrue(Steps.waitFor(launcher::isPurchasing));
    }
}
