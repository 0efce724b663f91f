package com.zenralia.fra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zenralia.R;
import com.zenralia.adapter.AdapterChatList;
import com.zenralia.chat2.ChatCache;
import com.zenralia.chat2.ChatManager;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.ChatStatus;
import com.zenralia.entity.ConversationItem;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.listener.EntityListCallback;
import com.zenralia.listener.ExceptionCallback;
import com.zenralia.listener.MessageCallback;
import com.zenralia.service.NotificationHelper;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.AppUtils;
import com.zenralia.view.DividerItemDecoration;
import com.zenralia.view.dialog.ChatConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 单独一个fragment
 */
public class FraChat extends FraMainBase {

    // 未连接服务器后，延迟一段时间才提示无法聊天
    private final static long NET_GONE_DELAY = 8 * 1024;
    private final static int LIST_REFRESH_DELAY = 180 * 1024;

    private static final int MSG_CHECK_UNREAD = 1;

    private RecyclerView recyclerView;
    private View emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTextLarge;
    private TextView emptyTextSmall;
    private View netGoneView;

    private AdapterChatList<ConversationItem> chatAdapter;

    private int unreadCount;
    private boolean connected;
    private int deletePosition;

    private AVIMMessage lastMessage;

    private int unreadState;

    private ZenraliaUser currentUser;

    private View loginLayout;

    private boolean netGone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_chat, container, false);
        bindViews(view);
        initList();

        return view;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that lands after onDestroy may still schedule a message; it starts nothing.
            if (!isAdded()) return;
            switch (msg.what) {
                case 16:
                    AppPreferences.loginChat(clientCallback);
                    break;
                case 17:
                    if (netGone) {
                        netGoneView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 18:
                    netGoneView.setVisibility(View.GONE);
                    break;
                case MSG_CHECK_UNREAD:
                    if (AppPreferences.isLoggedIn()){
                        queryUnreadCount();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void queryUnreadCount() {
        CloudApi.countUnreadNotifies(countCallback);
    }

    private ConversationItem buildNoticeRoom() {
        ConversationItem notice = new ConversationItem();
        AVIMTextMessage lastMessage = new AVIMTextMessage();
        String lastNotice = AppPreferences.getLastNotice(currentUser == null ? null : currentUser.getObjectId());
        if (lastNotice == null){
            lastNotice = getString(R.string.notify_no);
        }
        lastMessage.setText(lastNotice);
        lastMessage.setTimestamp(AppPreferences.getLastNoticeTime(currentUser == null ? null : currentUser.getObjectId()));
        notice.setLastMessage(lastMessage);
        notice.setType(ConversationItem.TYPE_NOTICE);
        notice.setUnreadCount(unreadState);
        return notice;
    }

    private void updateNetState(boolean netGone) {
        if (netGone) {
            if (!this.netGone) {
                this.netGone = true;
                handler.sendEmptyMessageDelayed(17, NET_GONE_DELAY);
            }
        } else {
            this.netGone = false;
            handler.sendEmptyMessage(18);
        }
    }

    private EntityListCallback roomCallback = new EntityListCallback() {
        @Override
        public void onResult(List<ConversationItem> roomList, AVException exception) {
            if (exception != null) {
                connected = false;
                if (exception.getCode() == 0) {
                    handler.sendEmptyMessageDelayed(16, 128);
                }
            } else {
                setEmptyVisible(false);
                updateRooms(roomList);
                showRooms(roomList);
            }
        }
    };

    private MessageCallback messageListener = new MessageCallback() {
        @Override
        public void onMessage(AVIMMessage msg, int pos) {
            registerRoomListener();
        }
    };

    private AVIMClientCallback clientCallback = new AVIMClientCallback() {
        @Override
        public void done(AVIMClient client, AVIMException exception) {
            if (exception != null) {
                handler.sendEmptyMessageDelayed(16, 3 * 1024);
                connected = false;
            } else {
                ChatManager.getInstance().setMessageListener(messageListener);
                registerRoomListener();
                connected = true;
                updateNetState(false);
            }
        }
    };

    private MessageCallback deleteListener = new MessageCallback() {
        @Override
        public void onMessage(AVIMMessage msg, int pos) {
            if (activity == null || !isAdded() || pos == 0) return;
            deletePosition = pos;
            ChatConfirmDialog dialog = new ChatConfirmDialog(FraChat.this, getString(R.string.chat_dialog_delete_title),
                    getString(R.string.delete), null);
            dialog.show(activity.getFragmentManager(), null);
        }
    };

    private FindCallback<ChatStatus> findCallback = new FindCallback<ChatStatus>() {
        @Override
        public void done(List<ChatStatus> results, AVException error) {
            if (error == null && lastMessage != null && results != null && results.size() != 0) {
                ChatStatus cs = results.get(0);
                cs.setMyLastTime(lastMessage.getTimestamp());
                cs.saveInBackground();
            }
        }
    };

    private AVIMClientEventHandler eventHandler = new AVIMClientEventHandler() {
        @Override
        public void onConnectionResume(AVIMClient avimClient) {
            FraChat.this.updateNetState(false);
        }

        @Override
        public void onConnectionPaused(AVIMClient avimClient) {
            FraChat.this.updateNetState(true);
        }

        @Override
        public void onClientOffline(AVIMClient avimClient, int i) {

        }
    };

    private CountCallback countCallback = new CountCallback() {
        @Override
        public void done(int count, AVException error) {
            handler.sendEmptyMessageDelayed(MSG_CHECK_UNREAD, LIST_REFRESH_DELAY);
            if (activity == null || count <= 0) {
                return;
            }
            unreadState = 1;
            chatAdapter.getMessage(0).setUnreadCount(unreadState);
            chatAdapter.notifyItemChanged(0);
            notifyUnread(0, count);
        }
    };

    private void updateRooms(List<ConversationItem> rooms) {
        if (rooms == null || rooms.size() == 0) return;
        AVIMConversation conversation;
        ZenraliaUser user;
        String uName;
        List<String> needCacheUsers = new ArrayList<>();
        unreadCount = 0;
        for (ConversationItem room : rooms) {
            conversation = room.getConversation();
            if (room.getType() != ConversationItem.TYPE_NOTICE) {
                unreadCount += room.getUnreadCount();
            }
            uName = room.getUserName();
            if (TextUtils.isEmpty(uName)) {
                needCacheUsers.add(ChatManager.getInstance().getOtherMemberId(conversation));
            } else {
                user = new ZenraliaUser();
                user.setObjectId(room.getUserId());
                user.setNickname(uName);
                user.setAvatarUrl(room.getUserAvatar());
                ChatCache.cacheUser(room.getUserId(), user);
            }
        }
        ChatCache.loadUsers(needCacheUsers, new ExceptionCallback() {
            @Override
            public void onError(Exception e) {
                chatAdapter.notifyDataSetChanged();
            }
        });
        notifyUnread(1, unreadCount);
    }

    private void notifyUnread(int position, int count) {
        if (callback != null) {
            callback.onItemChanged(position, count);
        }
    }

    private void deleteRoom(int pos) {
        if (chatAdapter.getMessages() != null && chatAdapter.getMessages().size() > pos) {
            ConversationItem room = chatAdapter.getMessages().get(pos);
            lastMessage = room.getLastMessage();
            CloudApi.getChatStatus(room.getConversationId(), findCallback);
            AppPreferences.setLastDelete(room.getConversationId(), lastMessage.getTimestamp());
            ChatManager.getInstance().getChatDao().deleteRoom(room.getConversationId());
            chatAdapter.removeMessage(pos);
            unreadCount -= room.getUnreadCount();
            notifyUnread(1, unreadCount);
            if (chatAdapter.getItemCount() == 0) {
                setEmptyVisible(true);
            }
        }
    }

    private void registerRoomListener() {
        ChatManager.getInstance().loadRooms(roomCallback);
    }

    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyImage.setImageResource(R.drawable.chat_list_empty);
            emptyTextLarge.setText(getString(R.string.empty_chat_list));
            emptyTextSmall.setText(getString(R.string.empty_chat_list2));
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (!AppUtils.isThrottled(812) && activity != null) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.dialog_chat_confirm_btn1:
                    deleteRoom(deletePosition);
                    break;
                case R.id.dialog_login_reg:
                    Intent intentReg = new Intent("com.zenralia.register1");
                    activity.startActivityForResult(intentReg, 17);
                    break;
                case R.id.dialog_login_login:
                    Intent intentLogin = new Intent("com.zenralia.login");
                    activity.startActivityForResult(intentLogin, 18);
                    break;
                default:
                    break;
            }
        }
    }

    private void showRooms(List<ConversationItem> roomList) {
        roomList.add(0, buildNoticeRoom());
        chatAdapter.setMessages(roomList);
        chatAdapter.notifyDataSetChanged();
    }

    private void initList() {
        if (!AppUtils.isNetworkAvailable(activity)) {
            netGoneView.setVisibility(View.VISIBLE);
        }
        currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        chatAdapter = new AdapterChatList<>(getActivity(), deleteListener);
        recyclerView.setAdapter(chatAdapter);
        showRooms(new ArrayList<ConversationItem>());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        AVIMClient.setClientEventHandler(eventHandler);
        handler.sendEmptyMessageDelayed(MSG_CHECK_UNREAD, 1024);
    }

    private void bindViews(View parent) {
        recyclerView = (RecyclerView) parent.findViewById(R.id.fra_chat_rv);
        netGoneView = parent.findViewById(R.id.fra_chat_net_gone);
        emptyLayout = parent.findViewById(R.id.fra_chat_empty_LL);
        emptyImage = (ImageView) parent.findViewById(R.id.view_empty_iv);
        emptyTextLarge = (TextView) parent.findViewById(R.id.view_empty_text_large);
        emptyTextSmall = (TextView) parent.findViewById(R.id.view_empty_text_small);

        loginLayout = parent.findViewById(R.id.fra_chat_login_rl);
        ((TextView)parent.findViewById(R.id.dialog_login_title)).setText(getString(R.string.act_chatting_login_title));
        parent.findViewById(R.id.dialog_login_login).setOnClickListener(this);
        parent.findViewById(R.id.dialog_login_reg).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        if (currentUser != null) {
            loginLayout.setVisibility(View.GONE);
            if (!connected) {
                handler.sendEmptyMessageDelayed(16, 128);
            } else {
                ChatManager.getInstance().setMessageListener(messageListener);
                registerRoomListener();
            }
        } else {
            connected = false;
            setEmptyVisible(false);
            loginLayout.setVisibility(View.VISIBLE);
            notifyUnread(1, 0);
            notifyUnread(0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ChatManager.getInstance().setMessageListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The login retry and the unread check schedule themselves again; none of them outlives
        // the screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 281:
                    unreadState = 0;
                    notifyUnread(0, unreadState);
                    break;
                default:
                    break;
            }
        }
    }

    public void launchLogin(){
        NotificationHelper.cancelNotification(activity, 17);
    }
}
