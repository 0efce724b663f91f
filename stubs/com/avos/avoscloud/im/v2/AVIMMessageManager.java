// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2): where the app registers the
// handler that incoming messages are handed to.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {
    private static AVIMTypedMessageHandler<AVIMTypedMessage> defaultHandler;

    @SuppressWarnings("unchecked")
    public static void registerDefaultMessageHandler(AVIMTypedMessageHandler<? extends AVIMTypedMessage> handler) {
        defaultHandler = (AVIMTypedMessageHandler<AVIMTypedMessage>) handler;
    }

    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        if (defaultHandler != null && message instanceof AVIMTypedMessage) {
            defaultHandler.onMessage((AVIMTypedMessage) message, conversation, client);
        }
    }
}
