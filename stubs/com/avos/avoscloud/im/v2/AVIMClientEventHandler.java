// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2): connection events. The in-process
// IM has no connection to lose, so none is ever reported.
package com.avos.avoscloud.im.v2;

public abstract class AVIMClientEventHandler {
    public abstract void onConnectionPaused(AVIMClient client);

    public abstract void onConnectionResume(AVIMClient client);

    public abstract void onClientOffline(AVIMClient client, int code);
}
