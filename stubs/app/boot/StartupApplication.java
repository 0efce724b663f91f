package app.boot;

import android.app.Application;

/**
 * Stand-in for the start hook of an outside loader SDK, which is not available: a no-op.
 */
public class StartupApplication {

    public static void initialize(Application application) {
    }
}
