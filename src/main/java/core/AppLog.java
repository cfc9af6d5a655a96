/*
 * All logging passes through one synchronized write, so lines from different threads never
 * interleave in the file. Each public method fixes a level and passes its arguments on. Logcat
 * always gets the line. The file gets it only when logFile is set and the level is no more verbose
 * than logLevel.
 */
package core;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's logger: each line goes to logcat and, at or below logLevel, is appended to logFile. */
public final class AppLog {
    public static boolean initialized;
    // 1 ERROR, 2 WARN, 3 INFO, 4 DEBUG, 5 VERBOSE
    public static int logLevel = 3;
    public static File logFile;

    public static void verbose(String tag, String msg) {
        write(5, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(4, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        write(4, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        write(3, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        write(3, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        write(2, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        write(1, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        write(1, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        write(1, tag, msg, t);
    }

    public static void errorWithCause(String tag, String msg, Throwable t) {
        write(1, tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        write(1, tag, msg, t);
    }

    private static synchronized void write(int level, String tag, String msg, Throwable t) {
        // Levels map to logcat priorities, and any level above 4 becomes VERBOSE.
        Log.println(level == 1 ? Log.ERROR : level == 2 ? Log.WARN : level == 3 ? Log.INFO : level == 4 ? Log.DEBUG : Log.VERBOSE,
                tag, t == null ? msg : msg + "\n" + Log.getStackTraceString(t));
        File file = logFile;
        // For example, with logLevel 3, info (level 3) is written and debug (level 4) is skipped.
        if (file == null || level > logLevel) return;
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        // FileWriter in append mode creates the file again after the log viewer deleted it.
        try (FileWriter out = new FileWriter(file, true)) {
            // The level picks its letter by index in "?EWIDV", so level 2 gives W, and index 0 is
            // never reached by these methods. A throwable adds only its toString, not its stack
            // trace.
            out.write(stamp + " " + "?EWIDV".charAt(level) + "/" + tag + ": " + msg + (t == null ? "" : " — " + t) + "\n");
        } catch (IOException ignored) {
        }
    }
}
