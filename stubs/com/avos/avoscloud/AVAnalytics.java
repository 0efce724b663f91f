/*
 * Every method is empty, so nothing is recorded; the LeanCloud SDK records sessions and crashes.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the LeanCloud analytics service: a no-op. */
public class AVAnalytics {
    public static void enableCrashReport(Context context, boolean enable) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onFragmentStart(String name) {
    }

    public static void onFragmentEnd(String name) {
    }
}
