/*
 * Stores the stack traces of uncaught exceptions in a libGDX Preferences store named
 * dragon_crash.dat under the key content. It passes an exception on to the previously installed
 * default handler only after more than three crashes. install must run first so that the earlier
 * handler is captured; readCrashLog and clearCrashLog read or empty the same entry.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    public int crashCount;

    public void clearCrashLog() {
        Preferences prefs = Gdx.app.getPreferences("dragon_crash.dat");
        // Also resets crashCount, so the allowance of three crashes starts over.
        prefs.putString("content", "").flush();
        crashCount = 0;
    }

    public String readCrashLog() {
        Preferences prefs = Gdx.app.getPreferences("dragon_crash.dat");
        return prefs.getString("content", "");
    }

    public void install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void saveCrashLog(Throwable ex) {
        Preferences prefs = Gdx.app.getPreferences("dragon_crash.dat");
        String existing = prefs.getString("content", "");
        // A stored log longer than 4000 characters is dropped before appending, so the text holds
        // at most one short older log plus the new trace.
        if (existing.length() > 4000) existing = "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        String content = existing + "\n" + sw.toString();
        System.out.println("writeToPro: content=" + content);
        prefs.putString("content", content).flush();
    }

    // ------------------
    // UncaughtException Handler Interface
    // ------------------

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        crashCount += 1;
        e.printStackTrace();
        System.out.println("catchException message=" + e.getMessage());
        e.printStackTrace();
        saveCrashLog(e);
        // The first three exceptions are only logged; the fourth and every later one also reach
        // the previous handler.
        if (crashCount > 3) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
