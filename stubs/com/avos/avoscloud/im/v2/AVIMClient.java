// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2), replaced in-process on this
// device: one client per user id. A message for a user whose client is not open waits here and is
// handed to the registered handler when that client opens. Callbacks come on the UI thread.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMClient {
    private static final Map<String, AVIMClient> clients = new HashMap<>();
    private static final Map<String, List<AVIMMessage>> pending = new HashMap<>();
    private static AVIMClientEventHandler eventHandler;
    private static Handler mainHandler;

    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();
    private boolean open;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            clients.put(clientId, client);
        }
        return client;
    }

    public static void setClientEventHandler(AVIMClientEventHandler handler) {
        eventHandler = handler;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Always reports success with a null error and needs no network, unlike the LeanCloud IM SDK,
     * whose open connects to the IM server and can fail.
     */
    public void open(final AVIMClientCallback callback) {
        final List<AVIMMessage> waiting;
        synchronized (AVIMClient.class) {
            open = true;
            waiting = pending.remove(clientId);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(AVIMClient.this, null);
                }
                if (waiting != null) {
                    for (AVIMMessage m : waiting) {
                        deliver(m);
                    }
                }
            }
        });
    }

    public void close(final AVIMClientCallback callback) {
        synchronized (AVIMClient.class) {
            open = false;
        }
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.done(AVIMClient.this, null);
                }
            });
        }
    }

    public synchronized AVIMConversation getConversation(String conversationId) {
        AVIMConversation conversation = conversations.get(conversationId);
        if (conversation == null) {
            conversation = new AVIMConversation(this, conversationId);
            conversations.put(conversationId, conversation);
        }
        return conversation;
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /**
     * The conversation exists only in this process, and the callback always gets a null error,
     * unlike the real SDK, which creates the conversation on the IM server and can report a
     * failure.
     */
    public void createConversation(List<String> members, Map<String, Object> attributes,
                                   final AVIMConversationCreatedCallback callback) {
        List<String> all = new ArrayList<>(members);
        if (!all.contains(clientId)) {
            all.add(0, clientId);
        }
        String id = newId();
        AVIMConversation.createRecord(id, all, attributes, new Date());
        final AVIMConversation conversation = getConversation(id);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(conversation, null);
                }
            }
        });
    }

    boolean isOpen() {
        synchronized (AVIMClient.class) {
            return open;
        }
    }

    /** Hands a message to its recipient's handler now if its client is open, else when it opens. */
    static void route(String recipient, final AVIMMessage message) {
        final AVIMClient client;
        synchronized (AVIMClient.class) {
            client = clients.get(recipient);
            if (client == null || !client.open) {
                List<AVIMMessage> list = pending.get(recipient);
                if (list == null) {
                    list = new ArrayList<>();
                    pending.put(recipient, list);
                }
                list.add(message);
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                client.deliver(message);
            }
        });
    }

    private void deliver(AVIMMessage message) {
        AVIMMessageManager.dispatch(message, getConversation(message.getConversationId()), this);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
