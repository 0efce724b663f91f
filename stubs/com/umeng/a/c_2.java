package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent (MobclickAgent) under its renamed name: an analytics
 * service that cannot be reached here, so every call is a no-op.
 */
public class c_2 {

    /** onPageStart(String) */
    public static void a(String page) {
    }

    /** onPageEnd(String) */
    public static void b(String page) {
    }

    /** onPause(Context) */
    public static void a(Context context) {
    }

    /** onResume(Context) */
    public static void b(Context context) {
    }

    /** setDebugMode(boolean) */
    public static void d(boolean debug) {
    }
}
