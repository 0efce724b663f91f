package com.zenralia.chat2;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.zenralia.chat.ChatDao;
import com.zenralia.entity.ConversationItem;
import com.zenralia.listener.EntityListCallback;
import com.zenralia.listener.MessageCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天管理：IM客户端的登录和退出，消息处理器的注册，会话列表和一对一会话。
 */
public class ChatManager {
    private static ChatManager instance;

    private ChatMessageHandler messageHandler;
    private String selfId;
    private AVIMClient client; // 打开后才有

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * 应用启动时创建并注册消息处理器
     */
    public void init(Context context) {
        messageHandler = new ChatMessageHandler(context.getApplicationContext());
        AVIMMessageManager.registerDefaultMessageHandler(messageHandler);
    }

    public void init(String userId) {
        openClient(userId);
    }

    public void login(String userId) {
        openClient(userId);
    }

    public void openClient(String userId) {
        setSelfId(userId);
        openClient((AVIMClientCallback) null);
    }

    /**
     * 换了用户时先关闭原来的客户端
     */
    public void setSelfId(String userId) {
        if (selfId != null && !selfId.equals(userId)) {
            closeClient(null);
        }
        selfId = userId;
    }

    public void openClient(final AVIMClientCallback callback) {
        if (TextUtils.isEmpty(selfId)) {
            if (callback != null) {
                callback.done(null, new AVIMException(0, "no user"));
            }
            return;
        }
        final String id = selfId;
        AVIMClient.getInstance(id).open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null && id.equals(selfId)) {
                    client = avimClient;
                }
                if (callback != null) {
                    callback.done(avimClient, e);
                }
            }
        });
    }

    /**
     * 退出：关闭客户端，清除当前用户
     */
    public void closeClient(AVIMClientCallback callback) {
        if (selfId != null) {
            AVIMClient.getInstance(selfId).close(callback);
        } else if (callback != null) {
            callback.done(null, null);
        }
        selfId = null;
        client = null;
    }

    public AVIMClient getClient() {
        return client;
    }

    public AVIMConversationQuery getConversationQuery() {
        return client == null ? null : client.getQuery();
    }

    /**
     * 只处理一对一会话的消息
     */
    public boolean isChatEnabled(AVIMConversation conversation) {
        if (conversation == null) {
            return false;
        }
        Object type = conversation.getAttribute(ConversationType.KEY_TYPE);
        return type instanceof Number
                && ConversationType.fromValue(((Number) type).intValue()) == ConversationType.Single;
    }

    public ChatDao getChatDao() {
        return selfId == null ? null : ChatDao.getInstance(selfId);
    }

    /**
     * 会话列表的监听：不在当前聊天页面的新消息
     */
    public void setMessageListener(MessageCallback callback) {
        if (messageHandler != null) {
            messageHandler.setBackgroundCallback(callback);
        }
    }

    /**
     * 聊天页面的监听：当前会话的新消息
     */
    public void setMessageCallback(MessageCallback callback) {
        if (messageHandler != null) {
            messageHandler.setForegroundCallback(callback);
        }
    }

    /**
     * 读取本地的会话列表，并缓存其会话；未登录IM时错误码为0
     */
    public void loadRooms(final EntityListCallback callback) {
        final ChatDao dao = getChatDao();
        if (client == null || dao == null) {
            callback.onResult(null, new AVException(0, "IM not logged in"));
            return;
        }
        final List<ConversationItem> rooms = dao.getRooms();
        List<String> ids = new ArrayList<>();
        for (ConversationItem room : rooms) {
            ids.add(room.getConversationId());
        }
        ChatCache.loadConversations(ids, new ChatCache.FetchCallback() {
            @Override
            public void onResult(AVException e) {
                callback.onResult(e == null ? rooms : null, e);
            }
        });
    }

    public String getOtherMemberId(AVIMConversation conversation) {
        if (conversation != null) {
            for (String member : conversation.getMembers()) {
                if (!member.equals(selfId)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * 找到与该用户的一对一会话，没有则创建
     */
    public void createConversation(final String memberId, final AVIMConversationCreatedCallback callback) {
        final AVIMClient c = client;
        if (c == null) {
            callback.done(null, new AVIMException(0, "IM not logged in"));
            return;
        }
        final List<String> members = Arrays.asList(selfId, memberId);
        AVIMConversationQuery query = c.getQuery();
        query.withMembers(members);
        query.whereEqualTo(ConversationType.KEY_ATTR_TYPE, ConversationType.Single.getValue());
        query.setLimit(1);
        query.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                if (e != null) {
                    callback.done(null, e);
                } else if (!conversations.isEmpty()) {
                    callback.done(conversations.get(0), null);
                } else {
                    Map<String, Object> attrs = new HashMap<>();
                    attrs.put(ConversationType.KEY_TYPE, ConversationType.Single.getValue());
                    c.createConversation(members, attrs, callback);
                }
            }
        });
    }

    public static boolean isFromMe(AVIMTypedMessage message) {
        return TextUtils.equals(message.getFrom(), getInstance().selfId);
    }
}
