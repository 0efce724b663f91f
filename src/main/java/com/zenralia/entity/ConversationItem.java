/*
 * Row model for a chat list entry, holding the peer's name, avatar and id, the conversation id,
 * the last message and an unread count. The conversation object itself is not stored:
 * getConversation looks it up in ChatCache by the id on every call. getTimestamp uses the last
 * message when there is one and otherwise falls back to that cached conversation's update time.
 */
package com.zenralia.entity;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.zenralia.chat2.ChatCache;

public class ConversationItem {

	/**
	 * Values for the type field: 0 for a one-to-one chat, 1 for the notice row.
	 */
	public final static int TYPE_SINGLE = 0;
	public final static int TYPE_NOTICE = 1;

	private String userName;
	private String userAvatar;
	private String userId;

	private String conversationId;
	private AVIMMessage lastMessage;
	private int unreadCount;

	private int status;
	private int type;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public AVIMMessage getLastMessage() {
		return lastMessage;
	}

	/**
	 * 获取对话最后更新时间
	 */
	public long getTimestamp() {
		// Stays 0 when there is no last message and no cached conversation with an update date, so
		// callers must treat 0 as "no time known".
		long timestamp = 0;
		if (lastMessage != null) {
			timestamp = lastMessage.getTimestamp();
		} else {
			AVIMConversation conversation = getConversation();
			if (conversation != null) {
				if (conversation.getUpdatedAt() != null) {
					timestamp = conversation.getUpdatedAt().getTime();
				}
			}
		}
		return timestamp;
	}

	/**
	 * 获取Conversation
	 */
	public AVIMConversation getConversation() {
		// Each call goes back to ChatCache, so the result follows whatever the cache holds for
		// this id at the time of the call.
		return ChatCache.getConversation(getConversationId());
	}

	public void setLastMessage(AVIMMessage lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
