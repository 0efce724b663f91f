/*
 * AVObject stored as ChatStatus that keeps a conversation id, an int status, the creator, and two
 * last-time values, one for the creator and one for the other side. getMyLastTime and
 * setMyLastTime pick between them by comparing the creator with the SDK's current user.
 */
package com.zenralia.entity;

import com.avos.avoscloud.AVClassName;

@AVClassName("ChatStatus")
public class ChatStatus extends BaseObject {
	
	public String getConversationId() {
		// The value is stored under the key conversation, not conversationId.
		return getString("conversation");
	}
	
	public void setConversationId(String conversationId) {
		put("conversation", conversationId);
	}
	
	public int getStatus() {
		return getInt("status");
	}
	
	public void setStatus(int status) {
		put("status", status);
	}
	
	public void setCreator(ZenraliaUser creator) {
		put("creator", creator);
	}
	
	public ZenraliaUser getCreator() {
		return getAVUser("creator", ZenraliaUser.class);
	}
	
	public long getLastTimeCreator() {
		return getLong("lastTimeCreator");
	}
	
	public void setLastTimeCreator(long lastTimeCreator) {
		put("lastTimeCreator", lastTimeCreator);
	}
	
	public long getLastTimeOther() {
		return getLong("lastTimeOther");
	}
	
	public void setLastTimeOther(long lastTimeOther) {
		put("lastTimeOther", lastTimeOther);
	}
	
	public long getMyLastTime() {
		ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
		// creator must be set; any current user not equal to the creator reads and writes
		// lastTimeOther.
		return getCreator().equals(me) ? getLastTimeCreator()
				: getLastTimeOther();
	}
	
	public void setMyLastTime(long lastTime) {
		ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
		if (getCreator().equals(me)) {
			put("lastTimeCreator", lastTime);
		}
		else {
			put("lastTimeOther", lastTime);
		}
	}
}
