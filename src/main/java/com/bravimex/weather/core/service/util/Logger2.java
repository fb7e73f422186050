/*
 * Wraps android.util.Log behind level flags that are computed once, when the class loads, from
 * Log.isLoggable on the fixed tag "Logger" or from the forceLog switch. Each logging method checks
 * its flag and then writes under the caller's tag. The formatting variants render messages with
 * Locale.ENGLISH. The alias methods forward to the checked methods, so they obey the same flags.
 */
package com.bravimex.weather.core.service.util;

import android.util.Log;

import java.util.Locale;

public class Logger2 {

    private static String tag = "Logger";
    /**
     * This must stay declared above the level flags, because static fields initialize in textual
     * order and isLoggable reads this value while those flags are being set.
     */
    private static boolean forceLog = false;

    /**
     * Level checks use the class tag "Logger", not the per-call tag, so the caller's tag plays no
     * part in whether a line is written.
     */
    private static boolean verbose = isLoggable(Log.VERBOSE);
    private static boolean debug = isLoggable(Log.DEBUG);
    private static boolean info = isLoggable(Log.INFO);
    private static boolean warn = isLoggable(Log.WARN);
    private static boolean error = isLoggable(Log.ERROR);

    private static boolean isLoggable(int level) {
        return forceLog || Log.isLoggable(tag, level);
    }

    public static void debug(String tag, String message) {
        if (debug)
            Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        if (info)
            Log.i(tag, message);
    }


    public static void warn(String tag, String message) {
        if (warn)
            Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        if (error)
            Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (error)
            Log.e(tag, message, throwable);
    }

    /**
     * Takes a message and discards it at every level.
     */
    public static void ignore(String message) {
        // do nothing
    }

    public static void debug(String tag, String message, Object... args) {
        if (debug)
            Log.d(tag, String.format(Locale.ENGLISH, message, args));
    }

    public static void info(String tag, String message, Object... args) {
        if (info)
            Log.i(tag, String.format(Locale.ENGLISH, message, args));
    }

    public static void error(String tag, String message, Object... args) {
        if (error)
            Log.e(tag, String.format(Locale.ENGLISH, message, args));
    }

    public static void warn(String tag, String message, Object... args) {
        if (warn)
            Log.w(tag, String.format(Locale.ENGLISH, message, args));
    }

    /** Debug line; the message is formatted only when args are given, as messages may hold '%'. */
    public static void log(String tag, String message, Object... args) {
        if (debug)
            Log.d(tag, args == null || args.length == 0 ? message : String.format(Locale.ENGLISH, message, args));
    }

    /**
     * logf, logFormat and logFormatted all route to log, so they also skip formatting when no args
     * are passed.
     */
    public static void logf(String tag, String message, Object... args) {
        log(tag, message, args);
    }

    public static void logFormat(String tag, String message, Object... args) {
        log(tag, message, args);
    }

    public static void logFormatted(String tag, String message, Object... args) {
        log(tag, message, args);
    }

    public static void logMessage(String message) {
        debug(message);
    }

    /**
     * Writes under the class's own tag "Logger" instead of a caller-supplied tag.
     */
    public static void debug(String message) {
        if (debug)
            Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void verbose(String tag, String message) {
        if (verbose)
            Log.v(tag, message);
    }

    /**
     * a, b and d are plain debug aliases, while e and i map to error and info.
     */
    public static void a(String tag, String message) {
        debug(tag, message);
    }

    public static void b(String tag, String message) {
        debug(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }
}
