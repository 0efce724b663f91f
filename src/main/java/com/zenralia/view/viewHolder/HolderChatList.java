/*
 * Binds one conversation row: the contact's name and avatar from the user cache, an unread badge,
 * a relative time and a preview of the last message. onBind stores the row's ConversationItem and
 * adapter position as view tags, and the click and long-click listeners read them back, so a
 * recycled row acts on its latest binding. A click opens either the notice screen or the chat
 * screen, publishing the contact in ChatSession.chatUser first.
 */
package com.zenralia.view.viewHolder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.chat2.ChatCache;
import com.zenralia.chat2.ChatSession;
import com.zenralia.entity.ConversationItem;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.listener.MessageCallback;
import com.zenralia.util.TimeUtils;

public class HolderChatList extends HolderCommonView {
	private Activity activity;

	public HolderChatList(Activity activity, ViewGroup parent,
			MessageCallback longClickCallback) {
		super(parent.getContext(), parent, R.layout.item_chat_list);
		this.activity = activity;
		this.longClickCallback = longClickCallback;
		initViews();
	}

	private SimpleDraweeView avatarView;
	private TextView nameView;
	private TextView lastMessageView;
	private TextView timeView;
	private TextView unreadView;
	private TextView unreadNoticeView;

	public void initViews() {
		this.avatarView = (SimpleDraweeView) itemView
				.findViewById(R.id.item_chat_avtar);
		this.nameView = (TextView) itemView.findViewById(R.id.item_chat_name);
		this.lastMessageView = (TextView) itemView.findViewById(R.id.item_chat_last_msg);
		this.timeView = (TextView) itemView.findViewById(R.id.item_chat_time);
		this.unreadView = (TextView) itemView.findViewById(R.id.item_chat_unread);
		this.unreadNoticeView = (TextView) itemView.findViewById(R.id.item_chat_unread_notice);
	}

	@Override
	public void onBind(Object object) {
		ConversationItem room = (ConversationItem) object;
		ZenraliaUser user = ChatCache.getUser(room.getUserId());
		int type = room.getType();
		// A user missing from the cache gets a fixed notice name and drawable on notice rows, and
		// a placeholder name with no avatar otherwise. Every branch overwrites both views, so
		// nothing from an earlier binding survives recycling.
		if(user != null){
			nameView.setText(user.getNickname());
			String avatarUrl = user.getAvatarUrl();
			if (!TextUtils.isEmpty(avatarUrl)) {
				avatarView.setImageURI(Uri.parse(avatarUrl));
			} else {
				avatarView.setImageURI(null);
			}
		}else{
			if(type == ConversationItem.TYPE_NOTICE){
				nameView.setText(activity.getString(R.string.notify));
				avatarView.setImageURI(Uri.parse("res:///" + R.drawable.signup_owl));
			}else{
				nameView.setText("加载中");
				avatarView.setImageURI(null);
			}
			
		}

		int num = room.getUnreadCount();
		// Notice rows show only the separate notice indicator without a count. Other rows show the
		// number, so 3 unread gives the badge text "3". Zero or less hides both views.
		if (num > 0) {
			if(type == ConversationItem.TYPE_NOTICE){
				unreadView.setText(null);
				unreadView.setVisibility(View.GONE);
				unreadNoticeView.setVisibility(View.VISIBLE);
			}else{
				unreadView.setText(num + "");
				unreadNoticeView.setVisibility(View.GONE);
				unreadView.setVisibility(View.VISIBLE);
			}
		} else {
			unreadView.setVisibility(View.GONE);
			unreadNoticeView.setVisibility(View.GONE);
		}

		AVIMMessage msg = room.getLastMessage();
		if (msg != null) {
			String time = null;
			// A zero timestamp leaves time null, which clears the time view.
			if(room.getLastMessage().getTimestamp() != 0)
			time = TimeUtils.formatRelativeTime(room.getLastMessage()
					.getTimestamp());
			timeView.setText(time);
			String content = "";
			if (msg instanceof AVIMTextMessage) {
				AVIMTextMessage txtMsg = (AVIMTextMessage) msg;
				// The text is HTML-escaped because the preview is parsed with Html.fromHtml, where
				// the failure prefix relies on a real font tag.
				content += TextUtils.htmlEncode(txtMsg.getText());
			} else if (msg instanceof AVIMImageMessage) {
				content += "[图片]";
			}
			// status 2: sending failed, status 1: chat request
			if(room.getStatus() == 2){
				content = "<font color=\"#f27369\">[发送失败]</font>" + content;
			}else if(room.getStatus() == 1 && !TextUtils.equals(ZenraliaUser.getCurrentUser(ZenraliaUser.class).getObjectId(), msg.getFrom())){
				content = "[聊天请求]" + content;
			}
			lastMessageView.setText(Html.fromHtml(content));
		} else {
			// A recycled row keeps no text of the conversation it showed before.
			timeView.setText(null);
			lastMessageView.setText(null);
		}

		itemView.setTag(R.id.tag_first, room);
		// tag_first holds a ConversationItem, not an AVIMMessage, so the inherited long-click
		// listener passes its callback a null message along with this position.
		itemView.setTag(R.id.tag_second, getAdapterPosition());
		itemView.setOnLongClickListener(longClickListener);
		itemView.setOnClickListener(itemClickListener);
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ConversationItem room = (ConversationItem) v.getTag(R.id.tag_first);
			if(room.getType() == ConversationItem.TYPE_NOTICE){
				Intent intentNotice = new Intent("com.zenralia.notice");
				// Notice rows start the notice screen for a result with request code 281. Other
				// rows open a chat only when the contact is cached, so clicking a still-loading
				// row does nothing.
				activity.startActivityForResult(intentNotice, 281);
			}else{
				ZenraliaUser user = ChatCache.getUser(room.getUserId());
				if(user != null){
					ChatSession.chatUser = user;
					Intent intentChat = new Intent("com.zenralia.chatting");
					intentChat.putExtra(ChatSession.EXTRA_CONVERSATION_ID, room.getConversationId());
					activity.startActivity(intentChat);
				}
			}
		}
	};

}
