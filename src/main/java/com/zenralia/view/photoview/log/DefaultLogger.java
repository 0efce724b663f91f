/*
 * Implements Logger by forwarding each level to the matching android.util.Log call with the same
 * tag, message and optional throwable. Every method returns Log's own int result, the number of
 * bytes written.
 */
package com.zenralia.view.photoview.log;

import android.util.Log;

/**
 * Logger that writes to android.util.Log. LogManager uses it unless another one is set.
 */
public class DefaultLogger implements Logger {

    @Override
    public int verbose(String tag, String msg) {
        return Log.v(tag, msg);
    }

    @Override
    public int verbose(String tag, String msg, Throwable tr) {
        return Log.v(tag, msg, tr);
    }

    @Override
    public int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    @Override
    public int debug(String tag, String msg, Throwable tr) {
        return Log.d(tag, msg, tr);
    }

    @Override
    public int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

    @Override
    public int info(String tag, String msg, Throwable tr) {
        return Log.i(tag, msg, tr);
    }

    /**
     * The warning level maps to Log.w, the platform's name for it.
     */
    @Override
    public int warning(String tag, String msg) {
        return Log.w(tag, msg);
    }

    @Override
    public int warning(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    @Override
    public int error(String tag, String msg) {
        return Log.e(tag, msg);
    }

    /**
     * Log appends the throwable's stack trace to the message.
     */
    @Override
    public int error(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }
}
