package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.privodex.game.master.AndroidLauncher;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import app.game.GameApp;
import app.game2.SaveProfile;

/**
 * The start command (README "Start the game"): AndroidLauncher created by Robolectric with the
 * app's manifest and assets, the game's server stand-in, and the device stand-in playing frames.
 * Prints what the screen shows whenever it changes; each line of standard input is a tap, by the
 * text a button shows or by position "x y" (pixels, y down from the top), or "type TEXT" leaves the
 * text in the field that has the focus (a tapped field); ends at the end of the input, or when
 * the game ends itself.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    static final int WIDTH = 1280, HEIGHT = 720;
    /**
     * matches() is used on it, so only a whole line of two non-negative numbers counts as a
     * position: "640 324" or "640.5 324" is a position, while "640" or "-5 3" is tried as button
     * text.
     */
    private static final Pattern POSITION = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s+(\\d+(?:\\.\\d+)?)");

    private Device device;
    private GameServerStandIn server;
    private ActivityController<AndroidLauncher> launcher;
    /**
     * Starts empty, so the first frame that shows any text is printed.
     */
    private String shown = "";

    public static void main(String[] args) {
        // Runs the @Test method play as a normal JUnit run, so the Robolectric runner sets up the
        // Android environment before it starts.
        Result result = JUnitCore.runClasses(Play.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the game as a phone would: launcher, surface, first frames. */
    public Device start() throws Exception {
        // the phone's media player takes the (silent) sounds as they are
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        server = GameServerStandIn.startForClient();
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup();
        // the placeholder tables are encrypted with the stand-in's own key (DataTables); the login
        // key that setDataKey also makes stays as the launcher left it
        String loginKey = GameApp.tag;
        SaveProfile.setDataKey(DataTables.KEY);
        GameApp.tag = loginKey;
        device = new Device(WIDTH, HEIGHT);
        return device;
    }

    /** The game's server stand-in this start runs with. */
    public GameServerStandIn server() {
        return server;
    }

    /** Frames in real time until the screen has shown the same for three seconds (at most the limit). */
    public void settle(long limitMillis) throws InterruptedException {
        // The timer for a still screen restarts at every change, so a screen that keeps changing
        // frames until the limit. The loop also stops once the activity is finishing.
        long end = System.currentTimeMillis() + limitMillis;
        long still = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && !launcher.get().isFinishing()) {
            // Runs the Android main-thread tasks posted since the last pass before the game draws
            // its frame.
            ShadowLooper.idleMainLooper();
            device.frame();
            String now = device.screenText();
            if (!now.equals(shown)) {
                shown = now;
                still = System.currentTimeMillis();
                System.out.println("--- screen ---");
                System.out.println(now);
                System.out.flush();
            } else if (System.currentTimeMillis() - still > 3000) {
                return;
            }
            Thread.sleep(16);
        }
    }

    /** A tap as one line of input gives it: a button's text, or a position "x y"; or text typed. */
    public void tap(String line) throws InterruptedException {
        System.out.println("> " + line);
        Matcher position = POSITION.matcher(line);
        // This check comes before the position check, so "type 12 34" types the text "12 34"
        // rather than tapping.
        if (line.startsWith("type ")) {
            for (Stage stage : Device.stages()) {
                // Every stage whose keyboard focus is a TextField gets the text after "type ",
                // which replaces the field's text. If no field has the focus, nothing changes.
                if (stage.getKeyboardFocus() instanceof TextField) ((TextField) stage.getKeyboardFocus()).setText(line.substring(5));
            }
        } else if (position.matches()) {
            device.tap(Float.parseFloat(position.group(1)), Float.parseFloat(position.group(2)));
        } else if (!device.tap(line)) {
            System.out.println("(nothing on the screen shows \"" + line + "\")");
        }
        // Every input, even a missed tap, is followed by up to 10 s of frames, so its result is
        // printed before the next line is read.
        settle(10000);
    }

    @Test
    public void play() throws Exception {
        start();
        settle(20000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reading also stops once the game finishes its activity, even if more input is waiting.
        for (String line; (line = in.readLine()) != null && !launcher.get().isFinishing(); ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            tap(line);
        }
        System.out.println(launcher.get().isFinishing() ? "--- the game ended ---" : "--- end of input ---");
    }
}
