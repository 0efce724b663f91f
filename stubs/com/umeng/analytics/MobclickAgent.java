/*
 * Nothing is recorded, unlike Umeng's agent, which reports usage.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent: an analytics service that cannot be reached here, so
 * every call is a no-op.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void setDebugMode(boolean debug) {
    }
}
