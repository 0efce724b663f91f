/*
 * Runs a one-to-one chat with the member held in ChatSession.chatUser: it opens or creates an IM
 * conversation, looks up that conversation's chat status record, then pages messages into the
 * adapter and sends typed text. Control runs openFromIntent, then createConversation or
 * initConversation, then chatStatusCallback, applyChatSession, loadMessages, messagesQueryCallback
 * and addMessages. One Handler retries failed steps after fixed delays and puts the blurred avatar
 * on the background. The conversation, chatSession, oldestMessage and paging flags are shared by
 * these callbacks and are reset in onNewIntent. The number passed to inputLayout.setViewState
 * follows the chat status found or created.
 */
package com.zenralia.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenralia.R;
import com.zenralia.adapter.AdapterChatting;
import com.zenralia.chat2.ChatManager;
import com.zenralia.chat2.ChatSession;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.ChatStatus;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.listener.MessageCallback;
import com.zenralia.service.NotificationHelper;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.AppUtils;
import com.zenralia.util.BlurUtil;
import com.zenralia.util.ClipboardUtil;
import com.zenralia.util.ImageUtil;
import com.zenralia.util.KeyboardWatcher;
import com.zenralia.util.TimeUtils;
import com.zenralia.util.ToastUtil;
import com.zenralia.util.UserActions;
import com.zenralia.view.InputLayoutView;
import com.zenralia.view.dialog.ChatConfirmDialog;
import com.zenralia.view.dialog.CommentDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天页面
 * 
 */
public class ActChatting extends BaseActivity {
    /**
     * Handler what-codes used next to the literal codes 16, 17 and 18 in handleMessage, so all
     * five must stay distinct.
     */
    private static final int MSG_SAVE_CHAT_STATUS = 0x13;
    private static final int MSG_SET_BACKGROUND = 0x14;

    private ZenraliaUser currentMember; // 当前交流的用户
    private ZenraliaUser currentUser; // 当前用户
    private Bitmap backgroundBitmap;  // 背景模糊图片

    private boolean keyboardVisible;  // 软键盘是否可见

    private InputLayoutView inputLayout;  // 底部输入框
    private RecyclerView messageList;     // 消息列表
    private EditText inputEdit;           // 输入框
    private ImageView backgroundView;     // 背景图

    private View emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTitleView;
    private TextView emptySubtitleView;
    private String emptyTitleText;
    private String emptySubtitleText;

    private AVIMConversation conversation;
    private AVIMMessage selectedMessage;
    /**
     * -1 means no message is picked; resendListener sets it and the retry and delete branches of
     * onClick reset it.
     */
    private int selectedPosition = -1;

    private AdapterChatting adapter;
    private LinearLayoutManager layoutManager;
    private ChatConfirmDialog resendDialog;

    /**
     * Stays null until a status record is found, built from the cached status or created on the
     * first send; while null, a sent message is marked as a request.
     */
    private ChatStatus chatSession;       // 聊天会话状态
    /**
     * Only set when a page holds 32 or more messages, which is also the only case that turns
     * hasMoreHistory on, so loadMessages never reads it while it is null.
     */
    private AVIMMessage oldestMessage;    // 载入更多时作为起点的最旧消息
    private boolean hasMoreHistory = false;// 是否还有旧消息
    /**
     * Once true, every later query result is prepended as older history rather than replacing the
     * list.
     */
    private boolean loadingHistory = false;
    /**
     * Stops the scroll listener from starting a second query while one is still waiting for its
     * callback.
     */
    private boolean queryingMessages = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_chatting);
        super.onCreate(savedInstanceState);
        // initViews must run first because bindUserInfo uses the adapter and the title views.
        initViews();
        bindUserInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.dialog_chat_confirm_btn1: // 发送失败时重试
            // The status is set to sending first so the redrawn row shows the retry in progress;
            // resend=true keeps sendMessage from adding the row a second time.
            selectedMessage.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending);
            sendMessage(selectedMessage, true);
            adapter.notifyItemChanged(selectedPosition);
            selectedPosition = -1;
            break;

        case R.id.dialog_chat_confirm_btn2: // 发送失败时删除
            // The failed message is removed from both the list and the local store, where
            // sendMessage saved it when the send failed.
            adapter.removeMessage(selectedPosition);
            ChatManager.getInstance().getChatDao().deleteMessage(selectedMessage.getMessageId());
            selectedPosition = -1;
            break;

        case R.id.view_input_send:
            sendInputText();
            break;

        case R.id.view_chat_input_check_yes: // 允许聊天
            // This only changes the input layout; no status is saved until the user sends a reply.
            inputLayout.setViewState(0);
            break;

        case R.id.view_chat_input_check_no: // 不允许聊天
            finish();
            break;

        case R.id.view_title_back:
            finish();
            break;

        case R.id.view_title_ll:
            UserActions.openUserInfo(activity, currentMember);
            break;

        case R.id.dialog_comment_copy: // 复制聊天文字
            // commentListener picks only AVIMTextMessage instances, so this cast holds.
            ClipboardUtil.copyText(activity, ((AVIMTextMessage) selectedMessage).getText());
            break;

        default:
            break;
        }
    }

    private void initViews() {
        inputLayout = (InputLayoutView) findViewById(R.id.act_chatting_ib);
        messageList = (RecyclerView) findViewById(R.id.act_chatting_rv);
        inputEdit = (EditText) findViewById(R.id.act_photo_input_et);
        backgroundView = (ImageView) findViewById(R.id.act_chatting_bg);

        emptyLayout = findViewById(R.id.act_chatting_empty_LL);
        emptyImage = (ImageView) findViewById(R.id.view_empty_iv);
        emptyTitleView = (TextView) findViewById(R.id.view_empty_text_large);
        emptySubtitleView = (TextView) findViewById(R.id.view_empty_text_small);

        emptyTitleText = getString(R.string.empty_chating_1);
        emptySubtitleText = getString(R.string.empty_chating_11);
        emptyImage.setImageResource(R.drawable.chat_list_empty);
        showEmptyView(false);

        inputLayout.setOnClick(this);

        // 标题栏设置
        backText.setOnClickListener(this);
        findViewById(R.id.view_title_ll).setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);
        adapter = new AdapterChatting(this, resendListener, commentListener);
        messageList.setAdapter(adapter);
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.setOnTouchListener(touchListener);
        KeyboardWatcher.addKeyboardListener(activity, keyboardListener);
        messageList.addOnScrollListener(scrollListener);
    }

    private void bindUserInfo() {
        currentMember = ChatSession.chatUser;
        currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        // ChatSession.chatUser is static and set by whoever opens this screen. Without a
        // member, its id or a logged-in user there is nothing to chat with.
        if (currentMember == null || TextUtils.isEmpty(currentMember.getObjectId()) || currentUser == null) {
            finish();
            return;
        }

        // The list is emptied when this runs again from onNewIntent, so the previous member's
        // messages do not show.
        if (adapter.getItemCount() > 0) {
            adapter.clearMessages();
        }
        openFromIntent();
        leftText.setText(currentMember.getNickname());
        leftImage.setVisibility(View.VISIBLE);

        // A resize query is appended to the avatar URL for the title image.
        String url = currentMember.getAvatarUrl() + "?imageView/2/w/128/h/128/q/92/format/jpg";
        // 判断已有的背景图片是否可用
        if (ChatSession.chatAvatar != null && !ChatSession.chatAvatar.isRecycled()) {
            backgroundView.setImageBitmap(ChatSession.chatAvatar);
            leftImage.setImageURI(Uri.parse(url));

        } else {
            ImageRequest request = ImageRequestBuilder.fromRequest(ImageRequest.fromUri(url))
                    .setPostprocessor(imagePostprocessor).build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(leftImage.getController()).setImageRequest(request).build();
            leftImage.setController(controller);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversation != null) {
            // The tag is set to the open conversation while the screen is resumed and cleared
            // again in onPause, and the stored unread count is zeroed.
            NotificationHelper.setCurrentTag(conversation.getConversationId());
            ChatManager.getInstance().getChatDao().clearUnreadCount(conversation.getConversationId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (conversation != null) {
            NotificationHelper.clearCurrentTag();
            AVIMMessage lastMessage = adapter.getLastMessage();
            // The room is saved with the newest adapter message each time the screen is left.
            ChatManager.getInstance().getChatDao().saveRoom(conversation, currentMember, lastMessage);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes openFromIntent read the new extras instead of the ones from the first
        // launch.
        setIntent(intent);
        // The previous chat's retries and state go, so the new member's chat starts as a new screen.
        handler.removeCallbacksAndMessages(null);
        conversation = null;
        chatSession = null;
        oldestMessage = null;
        hasMoreHistory = false;
        loadingHistory = false;
        backgroundBitmap = null;
        bindUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These statics are cleared so a later open cannot pick up this member or avatar.
        ChatSession.chatUser = null;
        ChatSession.chatAvatar = null;
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        // Pending retries are dropped; handleMessage also checks isDestroyed for messages posted
        // after this.
        handler.removeCallbacksAndMessages(null);
        ChatManager.getInstance().setMessageCallback(null);
    }

    // 把接收的Intent信息提取出来开始聊天
    private void openFromIntent() {
        Bundle extras = getIntent().getExtras();
        // Without extras there is neither a member id nor a conversation id to open.
        if (extras == null) {
            finish();
            return;
        }

        AVIMClient imClient = ChatManager.getInstance().getClient();
        // With no IM client, a chat login is started and this method runs again after 3072 ms. It
        // repeats every 3072 ms until getClient returns a client or the screen is destroyed.
        if (imClient == null) {
            AppPreferences.loginChat(null);
            handler.sendEmptyMessageDelayed(16, 3072);

        } else {
            // 聊天客户端已登录则开始聊天
            if (extras.containsKey(ChatSession.EXTRA_USER_ID)) {
                // When both extras are present, the member id wins and a conversation is created
                // for it.
                createConversation(extras.getString(ChatSession.EXTRA_USER_ID));

            } else if (extras.containsKey(ChatSession.EXTRA_CONVERSATION_ID)) {
                String conversationId = extras.getString(ChatSession.EXTRA_CONVERSATION_ID);
                AVIMConversation conversation = imClient.getConversation(conversationId);
                // initConversation ignores a null conversation, and nothing else then happens.
                initConversation(conversation);
            }
            // The listener is registered only once a client exists, so no incoming messages reach
            // this screen during the login retries.
            ChatManager.getInstance().setMessageCallback(newMessageListener);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that lands after onDestroy may still schedule a retry; it starts nothing.
            if (isDestroyed()) return;
            switch (msg.what) {
            case 16: // 重新进入聊天
                openFromIntent();
                break;

            case 17: // 重新查询消息
                loadMessages();
                break;

            case 18: // 重新查询聊天状态
                // Code 18 is only posted by chatStatusCallback, which runs after initConversation
                // has set conversation.
                CloudApi.getChatStatus(conversation.getConversationId(), chatStatusCallback);
                break;

            case MSG_SAVE_CHAT_STATUS:
                if (chatSession != null) {
                    // With a failed save, saveCallback posts this code again, so the save repeats
                    // every 3072 ms until it succeeds.
                    CloudApi.updateChatStatus(chatSession, saveCallback);
                }
                break;

            case MSG_SET_BACKGROUND:
                // Fresco runs postprocessors off the main thread, so the bitmap is placed on the
                // view here on the handler's thread.
                backgroundView.setImageBitmap(backgroundBitmap);
                break;
            default:
                break;
            }
        }
    };

    private AVIMConversationCreatedCallback conversationCreatedCallback = new AVIMConversationCreatedCallback() {
        @Override
        public void done(AVIMConversation conversation, AVIMException e) {
            // On failure conversation stays null, and sendInputText then ignores input. One that
            // arrives after onDestroy is not opened.
            if (e == null && !isDestroyed()) {
                initConversation(conversation);
            }
        }
    };

    private MessageCallback newMessageListener = new MessageCallback() {
        @Override
        public void onMessage(AVIMMessage msg, int pos) {
            // Messages from other conversations are ignored here.
            if (conversation != null && msg != null
                    && TextUtils.equals(conversation.getConversationId(), msg.getConversationId())) {
                // 无论是否是会话当前对话者发来, 都自动加到消息列表末尾
                adapter.addMessage(msg);
                if (chatSession == null) {
                    // With no status known yet, the status is fetched; its callback then runs
                    // applyChatSession, which reloads the messages.
                    inputLayout.setViewState(3);
                    CloudApi.getChatStatus(conversation.getConversationId(), chatStatusCallback);
                } else if (chatSession.getStatus() == 0) {
                    // An incoming message while the status is 0 turns it to 1 in memory only;
                    // nothing is saved here.
                    chatSession.setStatus(1);
                    inputLayout.setViewState(0);
                }
                scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    };

    private AVIMMessagesQueryCallback messagesQueryCallback = new AVIMMessagesQueryCallback() {
        @Override
        public void done(List<AVIMMessage> list, AVIMException e) {
            // Cleared before the result is handled, so the scroll listener can start a new query
            // even after a failure.
            queryingMessages = false;
            if (e != null) {
                // The retry runs loadMessages with the same loadingHistory mode, so it asks for
                // the same page again.
                handler.sendEmptyMessageDelayed(17, 1024);
            } else {
                addMessages(list);
                if (adapter.getItemCount() == 0) {
                    showEmptyView(true);
                } else {
                    showEmptyView(false);
                }
            }
        }
    };

    private void addMessages(List<AVIMMessage> list) {
        // Stale messages are removed before the size check below, so a trimmed page can end
        // paging: 32 queried, 5 at or before the clear time, leaves 27 and hasMoreHistory turns
        // false.
        removeStaleMessages(list);
        if (loadingHistory) {
            adapter.prependMessages(list);
            // Scrolling to the last prepended item keeps the view where the older block meets the
            // messages already shown.
            scrollToPosition(list.size() - 1);

        } else {
            // Stored messages fetched with 1, the same value saveMessage is given, are appended
            // after the queried page.
            List<AVIMMessage> storedMessages = ChatManager.getInstance().getChatDao()
                    .getMessages(conversation.getConversationId(), 1);
            // The stored messages count toward the size check too: 30 queried plus 2 stored gives
            // 32, so paging stays on.
            list.addAll(storedMessages);
            adapter.setMessages(list);
            scrollToPosition(adapter.getItemCount() - 1);
        }
        if (list.size() < 32) {
            hasMoreHistory = false;
        } else {
            hasMoreHistory = true;
            // The first element is taken as the oldest message and becomes the anchor for the next
            // older page.
            oldestMessage = list.get(0);
        }
    }

    // 会话状态清空后删除用户清空聊天时间之前的消息
    private void removeStaleMessages(List<AVIMMessage> list) {
        if (chatSession == null) {
            return;
        }
        long lastTime = chatSession.getMyLastTime();
        // 0 means no clear time is recorded, so nothing is trimmed.
        if (lastTime == 0) {
            return;
        }
        List<AVIMMessage> staleMessages = new ArrayList<>();
        // The loop stops at the first message newer than the clear time, so only a leading run is
        // removed: with clear time 1000 and timestamps 900, 1000, 1100, 950, only 900 and 1000 go.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTimestamp() <= lastTime) {
                staleMessages.add(list.get(i));
            } else {
                break;
            }
        }
        list.removeAll(staleMessages);
    }

    private void loadMessages() {
        if (loadingHistory) { // 载入更多
            queryingMessages = true;
            // Asks for up to 32 messages older than the anchor, identified by its id and
            // timestamp.
            conversation.queryMessages(oldestMessage.getMessageId(), oldestMessage.getTimestamp(), 32,
                    messagesQueryCallback);
        } else {
            queryingMessages = true;
            // The first load asks for the newest 32 messages; addMessages then replaces the whole
            // list.
            conversation.queryMessages(32, messagesQueryCallback);
        }
    }

    private void sendInputText() {
        String text = inputEdit.getText().toString();
        // No conversation yet, empty text or text over the limit sends nothing and keeps the
        // input; only the length check shows a message.
        if (conversation == null || TextUtils.isEmpty(text) || isTextTooLong(text)) {
            return;
        }
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        // Sender and timestamp are filled in locally so the row can be drawn before the server
        // answers.
        message.setFrom(currentUser.getObjectId());
        message.setTimestamp(TimeUtils.getCurrentTimeMillis());

        if (chatSession == null) {
            Map<String, Object> attr = new HashMap<>();
            // The first message with no status record is marked as a request; ensureChatSession
            // then saves a status 0 record with the current user as creator.
            attr.put("is_request", 1);
            message.setAttrs(attr);
            inputLayout.setViewState(2);
            ensureChatSession();

        } else if (chatSession.getStatus() == 0
                && TextUtils.equals(chatSession.getCreator().getObjectId(), currentMember.getObjectId())) {
            // Replying to the other member's pending request accepts it and saves status 1.
            acceptRequest();
        }

        sendMessage(message, false);
        // The input is cleared as soon as the send is handed off, whatever its outcome.
        inputEdit.setText("");
    }

    private boolean isTextTooLong(String text) {
        boolean result = false;
        int length = text.length();
        // The toast reports the excess: 1024 characters gives 24.
        if (length > 1000) {
            String alert = getString(R.string.chat_text_too_long);
            alert = String.format(alert, length - 1000);
            ToastUtil.show(activity, alert, Toast.LENGTH_SHORT);
            result = true;
        }
        return result;
    }

    // 发送消息,resend为true时为重新发送
    private void sendMessage(final AVIMMessage message, final boolean resend) {
        // The id is read before sending; on a retry it is the id of the locally stored copy, which
        // is deleted once the resend succeeds.
        final String msgId = message.getMessageId();
        if (!resend) {
            adapter.addMessage(message);
            scrollToPosition(adapter.getItemCount() - 1);
        }

        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    if (resend) {
                        ChatManager.getInstance().getChatDao().deleteMessage(msgId);
                    }
                } else {
                    // A failed message is stored with 1, the value addMessages reads back, so it
                    // reappears after the queried page on the next load.
                    ChatManager.getInstance().getChatDao().saveMessage(message, 1);
                }
                adapter.notifyDataSetChanged(); // 刷新以实现状态变更
            }
        });
        showEmptyView(false);
    }

    // 初始化会话并获取聊天状态
    private void initConversation(AVIMConversation conversation) {
        if (conversation != null) {
            this.conversation = conversation;
            String conversationId = this.conversation.getConversationId();
            NotificationHelper.setCurrentTag(conversationId);
            // A cached status of 1, written by applyChatSession, skips the server query: a local
            // status 1 record is built with the last delete time and fed through
            // chatStatusCallback as if it had been queried.
            int defStatus = AppPreferences.getLastChatStatus(conversationId);

            if (defStatus == 1) { // 聊天预置状态
                createChatSession(1);
                chatSession.setMyLastTime(AppPreferences.getLastDelete(conversationId));
                List<ChatStatus> list = new ArrayList<>();
                list.add(chatSession);
                chatStatusCallback.done(list, null);
            } else {
                CloudApi.getChatStatus(conversationId, chatStatusCallback);
            }
        }
    }

    // 创建一对一聊天
    private void createConversation(String memberId) {
        ChatManager.getInstance().createConversation(memberId, conversationCreatedCallback);
    }

    // 接受聊天邀请
    private void acceptRequest() {
        if (chatSession != null) {
            chatSession.setStatus(1);
            CloudApi.updateChatStatus(chatSession, saveCallback);
        }
    }

    // 用户点击发送按钮时确保聊天会话存在
    private void ensureChatSession() {
        if (chatSession == null) {
            createChatSession(0);
        }
        // On failure clearCallback sets chatSession back to null, so the next send creates and
        // saves a status again.
        CloudApi.updateChatStatus(chatSession, clearCallback);
    }

    // 创建空的会话对象
    private void createChatSession(int status) {
        chatSession = new ChatStatus();
        // The creator is a new user object that carries only the current user's id.
        ZenraliaUser creator = new ZenraliaUser();
        creator.setObjectId(currentUser.getObjectId());
        chatSession.setCreator(creator);
        chatSession.setStatus(status);
        // Needs conversation to be set; every caller runs after initConversation.
        chatSession.setConversationId(conversation.getConversationId());
    }

    // 滑动列表至指定的位置
    private void scrollToPosition(int pos) {
        layoutManager.scrollToPositionWithOffset(pos, 0);
    }

    // 聊天关系凭证更新
    private SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void done(AVException e) {
            if (e != null) {
                // A failed status save is retried every 3072 ms through MSG_SAVE_CHAT_STATUS until
                // it succeeds.
                handler.sendEmptyMessageDelayed(MSG_SAVE_CHAT_STATUS, 3072);
            }
        }
    };

    // 聊天关系创建
    private SaveCallback clearCallback = new SaveCallback() {
        @Override
        public void done(AVException e) {
            if (e != null) {
                // Dropping the status makes the next send mark its message as a request again.
                chatSession = null;
            }
        }
    };

    private FindCallback<ChatStatus> chatStatusCallback = new FindCallback<ChatStatus>() {
        @Override
        public void done(List<ChatStatus> results, AVException e) {
            if (e == null) {
                // Only the first record is used when the query returns several.
                if (results != null && results.size() > 0) {
                    applyChatSession(results.get(0));
                } else if (adapter.getItemCount() < 1) {
                    showEmptyView(true);
                    inputLayout.setViewState(0);
                }
            } else {
                // A failed lookup is retried after 2048 ms through code 18.
                handler.sendEmptyMessageDelayed(18, 2048);
            }
        }
    };

    // 应用查询到的聊天状态并加载消息
    private void applyChatSession(ChatStatus cs) {
        chatSession = cs;
        if (cs.getStatus() == 0) {
            // A pending status started by the other member gives input state 1; one started by the
            // current user gives state 2.
            if (TextUtils.equals(cs.getCreator().getObjectId(), currentMember.getObjectId())) {
                inputLayout.setViewState(1);
            } else {
                inputLayout.setViewState(2);
            }
        } else {
            inputLayout.setViewState(0);
            // Status 1 is cached so the next open of this conversation can skip the server lookup.
            AppPreferences.setLastChatStatus(conversation.getConversationId(), 1);
        }
        loadMessages();
    }

    private MessageCallback resendListener = new MessageCallback() {
        @Override
        public void onMessage(AVIMMessage msg, int pos) {
            if (msg != null) {
                // The picked message and row are kept for the dialog's retry and delete buttons
                // handled in onClick.
                selectedMessage = (AVIMTypedMessage) msg;
                selectedPosition = pos;
                resendDialog = new ChatConfirmDialog(ActChatting.this, getString(R.string.chat_dialog_resend_title),
                        getString(R.string.chat_dialog_resend), getString(R.string.delete));
                resendDialog.show(getFragmentManager(), null);
            }
        }
    };

    private MessageCallback commentListener = new MessageCallback() {
        @Override
        public void onMessage(AVIMMessage msg, int pos) {
            if (msg instanceof AVIMTextMessage) {
                selectedMessage = msg;
                CommentDialog dialogComment = new CommentDialog(ActChatting.this, CommentDialog.MODE_CHAT);
                dialogComment.show(activity.getFragmentManager(), "");
            }
        }
    };

    private void showEmptyView(boolean show) {
        if (show) {
            // The texts follow the current input state; other states, or a null status, keep the
            // texts shown last.
            if (chatSession != null) {
                if (inputLayout.getViewShowing() == 0) {
                    emptyTitleText = getString(R.string.empty_chating_2);
                    emptySubtitleText = getString(R.string.empty_chating_22);
                } else if (inputLayout.getViewShowing() == 1
                        || inputLayout.getViewShowing() == 2) {
                    emptyTitleText = getString(R.string.empty_chating_3);
                    emptySubtitleText = getString(R.string.empty_chating_33);
                }
            }
            emptyTitleView.setText(emptyTitleText);
            emptySubtitleView.setText(emptySubtitleText);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private KeyboardWatcher.OnKeyboardChangeListener keyboardListener = new KeyboardWatcher.OnKeyboardChangeListener() {
        @Override
        public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
            ActChatting.this.keyboardVisible = keyboardVisible;
            if (keyboardVisible) {
                // Opening the keyboard scrolls to the newest message so it stays visible above the
                // input.
                scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!queryingMessages) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Reaching the top row while older pages exist switches to history mode and
                // queries the next page.
                if (firstVisibleItem == 0 && hasMoreHistory) {
                    loadingHistory = true;
                    loadMessages();
                }
            }
        }
    };

    // 加载聊天背景模糊图片
    private BasePostprocessor imagePostprocessor = new BasePostprocessor() {
        @Override
        public void process(Bitmap bitmap) {
            // The blur is made only once per screen, from a copy scaled by AppConfig.HALF_SCALE,
            // with radius 4.
            if (backgroundBitmap == null) {
                backgroundBitmap = BlurUtil.blur(activity, ImageUtil.scaleBitmap(bitmap, AppConfig.HALF_SCALE), 4);
            }
            handler.sendEmptyMessageDelayed(MSG_SET_BACKGROUND, 0);
        }
    };

    // 触摸聊天消息列表时隐藏输入法
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (keyboardVisible) {
                AppUtils.hideKeyboard(inputEdit);
            }
            // Returning false leaves the touch to the list, so scrolling still works while the
            // keyboard closes.
            return false;
        }
    };
}
