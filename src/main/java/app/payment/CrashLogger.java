/*
 * Appends timestamped crash stack traces to one file on external storage. A lazily created single
 * instance remembers whether the file exists, so the existence check repeats only until it
 * succeeds.
 */
package app.payment;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashLogger {

    private static final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/dragongo_log.file";
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

    private File logFile;
    private boolean logCreated;

    private static CrashLogger instance;

    /**
     * logCreated becomes true when the file already exists or createNewFile succeeds; after an
     * IOException it stays false, so the next writeLog tries again.
     */
    private void createLogFile() {
        logFile = new File(LOG_PATH);
        if (!logFile.exists()) {
            try {
                logCreated = logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            logCreated = true;
        }
    }

    public static void writeLog(Throwable throwable) {
        if (instance == null) {
            instance = new CrashLogger();
        }
        if (!instance.logCreated) {
            instance.createLogFile();
        }
        // Example: a 1.5 MB log makes the append flag false, so FileWriter truncates and this
        // trace starts the file afresh. An IOException is printed and the trace is lost.
        try {
            // append until the log grows past 1 MB, then start over
            BufferedWriter writer = new BufferedWriter(new FileWriter(instance.logFile, instance.logFile.length() <= 1024 * 1024));
            writer.append(DATE_FORMAT.format(new Date()));
            PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            writer.newLine();
            // Closing the BufferedWriter flushes the date and the trace the PrintWriter wrote into
            // it.
            writer.close();
            printWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
