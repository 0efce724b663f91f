// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2): a message of a known type.
package com.avos.avoscloud.im.v2;

public abstract class AVIMTypedMessage extends AVIMMessage {
    private final int messageType;

    protected AVIMTypedMessage(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }
}
