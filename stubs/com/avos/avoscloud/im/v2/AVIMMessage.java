// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2), replaced in-process: a message.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessage {
    private String messageId;
    private String conversationId;
    private String from;
    private long timestamp;
    private AVIMMessageStatus status = AVIMMessageStatus.AVIMMessageStatusNone;

    public enum AVIMMessageStatus {
        AVIMMessageStatusNone(0), AVIMMessageStatusSending(1), AVIMMessageStatusSent(2),
        AVIMMessageStatusReceipt(3), AVIMMessageStatusFailed(4);

        private final int code;

        AVIMMessageStatus(int code) {
            this.code = code;
        }

        public int getStatusCode() {
            return code;
        }

        public static AVIMMessageStatus getMessageStatus(int code) {
            for (AVIMMessageStatus s : values()) {
                if (s.code == code) {
                    return s;
                }
            }
            return AVIMMessageStatusNone;
        }
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public AVIMMessageStatus getMessageStatus() {
        return status;
    }

    public void setMessageStatus(AVIMMessageStatus status) {
        this.status = status;
    }

    /** The copy the server keeps or hands to a peer: same class, ids, time and content. */
    AVIMMessage copy(AVIMMessageStatus status) {
        try {
            // Each subclass needs an accessible no-argument constructor, or copy throws
            // IllegalStateException.
            AVIMMessage m = getClass().getDeclaredConstructor().newInstance();
            m.messageId = messageId;
            m.conversationId = conversationId;
            m.from = from;
            m.timestamp = timestamp;
            m.status = status;
            m.copyContent(this);
            return m;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Subclasses copy their content fields from a message of their own class. */
    protected void copyContent(AVIMMessage source) {
    }
}
