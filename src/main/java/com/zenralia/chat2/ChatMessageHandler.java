/*
 * Receives typed IM messages and routes each one. A text message from one fixed sender id that
 * carries attrs is a control message: a true "quit" attr logs the user out, and the message is
 * never dispatched. Other messages are dispatched only when ChatManager reports chat enabled for
 * the conversation and the sender is not this client. Dispatch saves the room through ChatDao. If
 * the conversation's tag is not current, dispatch also raises the unread count and hands the
 * message to the background callback, or to a system notification when there is no background
 * callback. If the tag is current, the message goes to the foreground callback.
 */
package com.zenralia.chat2;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zenralia.R;
import com.zenralia.chat.ChatDao;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.listener.MessageCallback;
import com.zenralia.service.NotificationHelper;
import com.zenralia.util.AppPreferences;

import java.util.Map;

public class ChatMessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {

  private Context context;

  public ChatMessageHandler(Context context) {
    this.context = context;
  }

  @Override
  public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
    // Messages without a message id are dropped entirely.
    if (message != null && message.getMessageId() != null) {
      if (message instanceof AVIMTextMessage && TextUtils.equals(message.getFrom(), "5646fde500b0d1dbac1ae65e")) {
        Map<String, Object> attr = ((AVIMTextMessage) message).getAttrs();
        if (attr != null) {
          Object obj = attr.get("quit");
          // A missing quit attr counts as false.
          boolean quit = (obj == null ? false : (Boolean)obj);
          if (quit) {
            AppPreferences.logout();
          }
          // Returns even when quit is false, so no attrs-bearing text from this sender reaches
          // dispatch.
          return;
        }
      }
      // Skips echoes of this client's own messages.
      if (ChatManager.getInstance().isChatEnabled(conversation) && !message.getFrom().equals(client.getClientId())) {
        dispatchMessage(message, conversation);
      }
    }
  }

  @Override
  public void onMessageReceipt(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
    super.onMessageReceipt(message, conversation, client);
  }

  /**
   * 处理收到的消息
   *
   * @param message
   */
  private void dispatchMessage(AVIMTypedMessage message, AVIMConversation conversation) {
    ZenraliaUser sender = ChatCache.getUser(message.getFrom());
    if (sender == null) {
      // For an uncached sender, a placeholder user holding only the id lets saveRoom still receive
      // a sender.
      sender = new ZenraliaUser();
      sender.setObjectId(message.getFrom());
    }
    ChatDao chatDao = ChatManager.getInstance().getChatDao();
    if (chatDao != null) {
      chatDao.saveRoom(conversation, sender, message);
    }

    // 非当前tag
    if (!NotificationHelper.isCurrentTag(conversation.getConversationId())) {
      // 增加未读数
      if (chatDao != null) {
        chatDao.incrementUnreadCount(message.getConversationId());
      }
      // A background callback replaces the system notification instead of adding to it.
      if (backgroundCallback != null) {
        backgroundCallback.onMessage(message, -1);
      } else {
        showNotification(message, conversation);
      }
    } else {// 当前tag，走消息更新流程
      if (foregroundCallback != null) {
        foregroundCallback.onMessage(message, -1);
      }
    }
  }

  private void showNotification(AVIMTypedMessage message, AVIMConversation conversation) {
    if (conversation == null || message == null) return;
    // Starts as the image label; only text messages overwrite it, and the image branch keeps the
    // default.
    String notificationContent = "[图片]";
    if (message instanceof AVIMTextMessage) {
      notificationContent = ((AVIMTextMessage) message).getText();
    } else if (message instanceof AVIMImageMessage) {
    }
    String title = context.getString(R.string.chat_push_new);
    NotificationHelper.showConversationNotification(context, title, notificationContent, null, conversation.getConversationId(), message.getFrom());
  }

  /**
   * When null, messages for the current tag are only saved and not forwarded.
   */
  private MessageCallback foregroundCallback;
  private MessageCallback backgroundCallback;

  /**
   * set open msg listener
   * @param mCallback
   */
  public void setForegroundCallback(MessageCallback mCallback) {
    this.foregroundCallback = mCallback;
  }

  /**
   * set background msg listener
   * @param mCallback
   */
  public void setBackgroundCallback(MessageCallback mCallback) {
    this.backgroundCallback = mCallback;
  }
}
