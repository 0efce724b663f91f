// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2): the base of the handlers that
// receive typed messages (registered with AVIMMessageManager).
package com.avos.avoscloud.im.v2;

public abstract class AVIMTypedMessageHandler<T extends AVIMTypedMessage> {
    public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
    }

    public void onMessageReceipt(T message, AVIMConversation conversation, AVIMClient client) {
    }
}
