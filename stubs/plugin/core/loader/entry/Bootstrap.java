/*
 * attach does nothing here.
 */
package plugin.core.loader.entry;

import android.app.Activity;

/**
 * Stand-in for the activity entry of an outside plug-in loader SDK, which is not available: a
 * no-op.
 */
public class Bootstrap {

    public static void attach(Activity activity) {
    }
}
