package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the LeanCloud SDK push service. The app's pushes all carry an action and go to its
 * own receiver (see {@link AVPush}), so the default activity is only kept.
 */
public class PushService {
    private static Class<? extends Activity> defaultCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> callback) {
        // Nothing here reads this field, whereas the LeanCloud SDK opens this activity when a push
        // notification is tapped.
        defaultCallback = callback;
    }
}
