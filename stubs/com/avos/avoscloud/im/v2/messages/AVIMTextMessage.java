// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2.messages): a text message whose
// attributes keep their Java types.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.HashMap;
import java.util.Map;

public class AVIMTextMessage extends AVIMTypedMessage {
    private String text;
    private Map<String, Object> attrs;

    public AVIMTextMessage() {
        super(AVIMReservedMessageType.TextMessageType.getType());
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    @Override
    protected void copyContent(AVIMMessage source) {
        AVIMTextMessage m = (AVIMTextMessage) source;
        text = m.text;
        // The map is new, but its values are shared with the source message.
        attrs = m.attrs == null ? null : new HashMap<>(m.attrs);
    }
}
