// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2): the built-in message types.
package com.avos.avoscloud.im.v2;

public enum AVIMReservedMessageType {
    /**
     * The real enum also has video and file types.
     */
    TextMessageType(-1), ImageMessageType(-2), AudioMessageType(-3), LocationMessageType(-5);

    private final int type;

    AVIMReservedMessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
