package app.sdk.bridge;

/**
 * Stand-in for the bridge of an outside loader SDK, which is not available: a no-op.
 */
public class SdkBridge {

    public static void stop() {
    }
}
