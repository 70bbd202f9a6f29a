/*
 * Routes each leveled call through one formatter and writes the result with Log.println at the
 * chosen priority. A trailing Throwable becomes the line's stack trace, and the remaining
 * arguments fill a String.format pattern. Tags built by getLogTag share one prefix, so the app's
 * lines can be filtered together.
 */
package com.htc.home.personalize.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Logs through android.util.Log. A message with arguments is a String.format format; a trailing
 * Throwable argument is logged as the exception of the line.
 */
public class Logger {
    private static final String TAG_PREFIX = "HomePersonalize.";

    /**
     * Callers use the static methods; the protected constructor still allows a subclass.
     */
    protected Logger() {
    }

    /**
     * For example, SettingUtil.class gives the tag HomePersonalize.SettingUtil.
     */
    public static String getLogTag(Class<?> clazz) {
        return TAG_PREFIX + clazz.getSimpleName();
    }

    public static void v(String tag, String format, Object... args) {
        log(Log.VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    private static void log(int priority, String tag, String format, Object... args) {
        Throwable tr = null;
        // A null varargs array, as from passing null alone, counts as no arguments.
        int count = args == null ? 0 : args.length;
        if (count > 0 && args[count - 1] instanceof Throwable) {
            // The pre-decrement takes the Throwable out of the count, so a call whose only
            // argument is a Throwable logs the format unformatted. The Throwable still stays in
            // the array handed to String.format, which ignores extra arguments.
            tr = (Throwable) args[--count];
        }
        // A null format logs as the text "null" instead of throwing.
        String msg = String.valueOf(format);
        if (count > 0) {
            try {
                msg = String.format(msg, args);
            } catch (IllegalFormatException e) {
                // The line is still logged, unformatted.
            }
        }
        if (tr != null) {
            // The stack trace follows the message on its own lines, so the whole report goes out
            // as one println.
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, msg);
    }
}
