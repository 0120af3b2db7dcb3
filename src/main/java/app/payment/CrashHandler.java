/*
 * Chains into the process-wide crash path: install saves the previous default handler and
 * registers this one, so each uncaught exception is printed, written via CrashLogger, then passed
 * on.
 */
package app.payment;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;

    public void install(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        CrashLogger.writeLog(ex);
        defaultHandler.uncaughtException(thread, ex);
    }
}
