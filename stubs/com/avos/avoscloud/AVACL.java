package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the LeanCloud SDK access list. Kept with the object; the in-process backend does not enforce it. */
public class AVACL {
    private boolean publicRead;
    private final Map<String, Boolean> read = new HashMap<>();
    private final Map<String, Boolean> write = new HashMap<>();

    public void setPublicReadAccess(boolean allowed) {
        publicRead = allowed;
    }

    public void setReadAccess(AVUser user, boolean allowed) {
        read.put(user.getObjectId(), allowed);
    }

    public void setWriteAccess(AVUser user, boolean allowed) {
        write.put(user.getObjectId(), allowed);
    }
}
