/*
 * Binds one chat bubble, using the right-hand layout for the current user's messages and the
 * left-hand one for the other side. onBind fills in the time, the avatar of either the current
 * user or ChatSession.chatUser, the text and the sending state. It then tags the retry button and
 * content view with the message and its adapter position. A retry click goes to resendCallback and
 * a long press on the content goes to the inherited long-click listener. Subclasses set both
 * callbacks after construction and extend initViews and onBind.
 */
package com.zenralia.view.viewHolder;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.chat2.ChatSession;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.TimeUtils;
import com.zenralia.util.UserActions;

public class HolderItemChat extends HolderCommonView {
	private Activity activity;

	public HolderItemChat(Activity activity, ViewGroup parent, boolean isSelf) {
		super(activity, parent, isSelf ? R.layout.item_chat_right
				: R.layout.item_chat_left);
		this.activity = activity;
		// isSelf must be set before initViews, which picks view ids by it. Because initViews runs
		// from this constructor, a subclass override runs before the subclass constructor body.
		this.isSelf = isSelf;
		initViews();
	}

	protected boolean isSelf;
	protected View loadingLayout;
	protected ImageView retryButton;
	protected ProgressBar progressBar;
	protected SimpleDraweeView avatarView;
	protected TextView timeView;
	protected TextView contentView;

	protected ZenraliaUser currentUser;
	protected AVIMTypedMessage message;

	public void initViews() {
		if (isSelf) {
			avatarView = (SimpleDraweeView) itemView.findViewById(R.id.item_chat_right_avatar);
			timeView = (TextView) itemView.findViewById(R.id.item_chat_right_time);
			contentView = (TextView) itemView.findViewById(R.id.item_chat_right_content);
			loadingLayout = itemView.findViewById(R.id.item_chat_right_loading_rl);
			retryButton = (ImageView) itemView.findViewById(R.id.loading_dialog_chat_retry);
			progressBar = (ProgressBar) itemView.findViewById(R.id.loading_dialog_chat_pb);
		} else {
			avatarView = (SimpleDraweeView) itemView.findViewById(R.id.item_chat_left_avatar);
			timeView = (TextView) itemView.findViewById(R.id.item_chat_left_time);
			contentView = (TextView) itemView.findViewById(R.id.item_chat_left_content);
			retryButton = (ImageView) itemView.findViewById(R.id.loading_dialog_chat_retry);
			progressBar = (ProgressBar) itemView.findViewById(R.id.loading_dialog_chat_pb);
		}
		// currentUser is read once per holder, so the right-hand avatar and its click use the user
		// known when the holder was created.
		currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
	}

	@Override
	public void onBind(Object object) {
		message = (AVIMTypedMessage) object;
		String time = TimeUtils.formatChatTime(message.getTimestamp());
		timeView.setText(time);
		ZenraliaUser user = null;
		if (isSelf) {
			user = currentUser;
		} else {
			user = ChatSession.chatUser;
		}
		if (user != null) {
			String url = user.getAvatarUrl();
			// A fixed resize query is appended to every avatar URL before it is given to the
			// drawee view.
			url += "?imageView/2/w/128/h/128/q/92/format/jpg";
			Uri uri = Uri.parse(url);
			avatarView.setImageURI(uri);
		} else {
			avatarView.setImageURI(null);
		}
		if (message instanceof AVIMTextMessage) {
			AVIMTextMessage textMessage = (AVIMTextMessage) this.message;
			String text = textMessage.getText();
			contentView.setText(text);
		} else if (message instanceof AVIMImageMessage) {

		}
		// Only a sending message shows the spinner, and only a failed one shows the retry button,
		// both inside the loading container. The none, sent and receipt states hide the container.
		switch (message.getMessageStatus()) {
		case AVIMMessageStatusNone:
			if (loadingLayout != null)
				loadingLayout.setVisibility(View.GONE);
			break;
		case AVIMMessageStatusSending:
			if (loadingLayout != null)
				loadingLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			break;
		case AVIMMessageStatusSent:
			if (loadingLayout != null)
				loadingLayout.setVisibility(View.GONE);
			break;
		case AVIMMessageStatusFailed:
			if (loadingLayout != null)
				loadingLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
			break;
		case AVIMMessageStatusReceipt:
			if (loadingLayout != null)
				loadingLayout.setVisibility(View.GONE);

			break;
		default:
			break;
		}

		if (retryButton != null) {
			retryButton.setTag(R.id.tag_first, message);
			// The position is taken at bind time, so if items shift later the callback receives
			// the position from the last binding.
			retryButton.setTag(R.id.tag_second, getAdapterPosition());
			retryButton.setOnClickListener(clickListener);
		}
		contentView.setTag(R.id.tag_first, message);
		contentView.setTag(R.id.tag_second, getAdapterPosition());
		contentView.setOnLongClickListener(longClickListener);
		avatarView.setOnClickListener(clickListener);
	}

	public void onItemClick(View view) {
	};

	public void onItemLongClick(View view) {

	}

	public void setTimeVisible(boolean isShow) {
		timeView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatch is by view id, so one listener serves the retry button and whichever avatar
			// this layout holds.
			switch (v.getId()) {
			case R.id.loading_dialog_chat_retry:
				if (resendCallback != null) {
					resendCallback.onMessage((AVIMMessage) v
							.getTag(R.id.tag_first), (Integer) v
							.getTag(R.id.tag_second));
				}
				break;
			case R.id.item_chat_left_avatar:
				if (ChatSession.chatUser != null) {
					UserActions.openUserInfo(activity, ChatSession.chatUser);
				}
				break;
			case R.id.item_chat_right_avatar:
				if (currentUser != null) {
					UserActions.openUserInfo(activity, currentUser);
				}
				break;
			default:

				break;
			}
		}
	};

}
