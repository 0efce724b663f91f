// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2), replaced in-process: a
// conversation as one client sees it. The conversations themselves (members, attributes,
// updatedAt, message history) are kept here for the process. Callbacks come on the UI thread.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversation {
    /** What the server keeps of a conversation. */
    static class Record {
        final String id;
        final List<String> members;
        final Map<String, Object> attributes;
        final Date updatedAt;
        final List<AVIMMessage> messages = new ArrayList<>();

        Record(String id, List<String> members, Map<String, Object> attributes, Date updatedAt) {
            this.id = id;
            this.members = members;
            this.attributes = attributes;
            this.updatedAt = updatedAt;
        }
    }

    /**
     * The real SDK keeps conversations and their history on the LeanCloud server and reaches them
     * over a network connection; here nothing ever leaves this static map.
     */
    private static final Map<String, Record> records = new HashMap<>();

    private final AVIMClient client;
    private final String conversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    static synchronized void createRecord(String id, List<String> members, Map<String, Object> attributes,
                                          Date updatedAt) {
        records.put(id, new Record(id, members,
                attributes == null ? new HashMap<String, Object>() : new HashMap<>(attributes), updatedAt));
    }

    static synchronized List<Record> allRecords() {
        return new ArrayList<>(records.values());
    }

    private Record record() {
        synchronized (AVIMConversation.class) {
            return records.get(conversationId);
        }
    }

    public String getConversationId() {
        return conversationId;
    }

    public List<String> getMembers() {
        Record r = record();
        return r == null ? Collections.<String>emptyList() : Collections.unmodifiableList(r.members);
    }

    public Object getAttribute(String key) {
        Record r = record();
        return r == null ? null : r.attributes.get(key);
    }

    public Date getUpdatedAt() {
        Record r = record();
        return r == null ? null : r.updatedAt;
    }

    /**
     * Sends in place: the message gets its id, conversation, sender and time, and the status
     * Sending, then Sent or Failed when the callback comes. It fails when the client is not open or
     * the conversation is unknown; a failed message keeps its id.
     */
    public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
        message.setMessageId(AVIMClient.newId());
        message.setConversationId(conversationId);
        message.setFrom(client.getClientId());
        message.setTimestamp(System.currentTimeMillis());
        message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending);
        final Record r = record();
        AVIMException error = null;
        if (!client.isOpen()) {
            error = new AVIMException(0, "IM client is not open");
        } else if (r == null) {
            error = new AVIMException(4401, "conversation not found");
        } else {
            synchronized (AVIMConversation.class) {
                r.messages.add(message.copy(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent));
            }
        }
        final AVIMException e = error;
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                message.setMessageStatus(e == null ? AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent
                        : AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed);
                if (callback != null) {
                    callback.done(e);
                }
            }
        });
        if (e == null) {
            for (String member : r.members) {
                if (!member.equals(client.getClientId())) {
                    // Each other member gets its copy by a direct in-process hand-off, where the
                    // real SDK has the server push the message to that member's connected client.
                    AVIMClient.route(member, message.copy(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent));
                }
            }
        }
    }

    /** The newest {@code limit} messages, oldest first. */
    public void queryMessages(int limit, AVIMMessagesQueryCallback callback) {
        queryMessages(null, Long.MAX_VALUE, limit, callback);
    }

    /** The {@code limit} messages just before the given one (by id, else by time), oldest first. */
    public void queryMessages(String beforeMsgId, long beforeTimestamp, int limit,
                              final AVIMMessagesQueryCallback callback) {
        final Record r = record();
        final List<AVIMMessage> result = new ArrayList<>();
        AVIMException error = null;
        if (!client.isOpen()) {
            error = new AVIMException(0, "IM client is not open");
        } else if (r != null) {
            synchronized (AVIMConversation.class) {
                int end = 0;
                // History is read from this in-memory list, so it holds only what this process
                // sent; the real SDK fetches history from the server's message store.
                while (end < r.messages.size() && r.messages.get(end).getTimestamp() <= beforeTimestamp
                        && !r.messages.get(end).getMessageId().equals(beforeMsgId)) {
                    end++;
                }
                for (AVIMMessage m : r.messages.subList(Math.max(0, end - limit), end)) {
                    result.add(m.copy(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent));
                }
            }
        }
        final AVIMException e = error;
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(e == null ? result : null, e);
                }
            }
        });
    }

    static boolean hasMembers(Record r, Collection<String> members) {
        return r.members.size() == members.size() && r.members.containsAll(members);
    }
}
