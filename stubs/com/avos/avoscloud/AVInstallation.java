package com.avos.avoscloud;

import java.util.UUID;

/**
 * Stand-in for the LeanCloud SDK installation: this device's row in "_Installation" of the
 * in-process {@link Store}; the push stand-in delivers to it when its "user" matches.
 */
public class AVInstallation extends AVObject {
    private static AVInstallation current;

    public AVInstallation() {
        super("_Installation");
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
            // A fresh random id is made for every process, unlike the SDK, which keeps the
            // device's installation id across launches.
            current.put("installationId", UUID.randomUUID().toString());
            current.put("deviceType", "android");
        }
        return current;
    }

    /** A new process (AVOSCloud.initialize): a new installation. */
    static synchronized void reset() {
        current = null;
    }

    public String getInstallationId() {
        return getString("installationId");
    }

    public static AVQuery<AVInstallation> getQuery() {
        return new AVQuery<>("_Installation", AVInstallation.class);
    }
}
