/*
 * Static wrapper over android.util.Log that drops every message while ENABLED is false.
 */
package com.zenralia.common;

import android.util.Log;

public class Logger {

    /**
     * Checked on every call. ZenraliaApp sets it to false at startup, which silences all four levels
     * and logStackTrace.
     */
    public static boolean ENABLED = true;

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private Logger() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void info(String tag, String msg) {
        if (ENABLED) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (ENABLED) {
            Log.e(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (ENABLED) {
            Log.v(tag, msg);
        }
    }

    /**
     * Log StackTrace Message
     */
    public static void logStackTrace(String tag, Exception e) {

        // Joins only the stack frames, each followed by CRLF, then logs them at error level. The
        // exception's message and cause are left out, a null e throws NullPointerException, and
        // the string is built even when logging is off.
        String msg = "";

        StackTraceElement[] stack = e.getStackTrace();
        for (StackTraceElement element : stack) {
            msg += element + "\r\n";
        }
        error(tag, msg);
    }
}
