/*
 * Binds one recommended user to a row and turns taps into callbacks. onBind loads the small
 * avatar, the nickname and the follow state. onClick reports the adapter position with -1 for the
 * avatar, or with the toggled follow state; it flips the check mark first so the row shows the
 * change at once.
 */
package com.zenralia.view.viewHolder;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.listener.IntPairCallback;

/**
 * One recommended user in the feed: avatar, nickname and a follow toggle. The callback gets the
 * row's position and -1 for a tap on the avatar (open the profile), or the toggle's new state for a
 * tap on follow: 1 follow, 0 unfollow.
 */
public class HolderItemFeedRecommend extends RecyclerView.ViewHolder implements View.OnClickListener {
	private SimpleDraweeView avatarView;
	private TextView nameView;
	private CheckedTextView followView;
	/**
	 * May be null, in which case taps do nothing.
	 */
	private IntPairCallback callback;

	public HolderItemFeedRecommend(View view, IntPairCallback callback) {
		super(view);
		this.callback = callback;
		avatarView = (SimpleDraweeView) view.findViewById(R.id.item_feed_recommend_user_avatar);
		nameView = (TextView) view.findViewById(R.id.item_feed_recommend_user_name);
		followView = (CheckedTextView) view.findViewById(R.id.item_feed_recommend_user_follow);
		avatarView.setOnClickListener(this);
		followView.setOnClickListener(this);
	}

	public void onBind(ZenraliaUser user) {
		String avatarUrl = user.getAvatarUrl();
		// An empty URL gives a null URI rather than a URL made of the suffix alone.
		avatarView.setImageURI(TextUtils.isEmpty(avatarUrl) ? null : Uri.parse(avatarUrl + AppConfig.SUFFIX_SMALL));
		nameView.setText(user.getNickname());
		// Relations 1 and 3 mean the current user follows this one.
		followView.setChecked(user.getRelation() == 1 || user.getRelation() == 3);
	}

	@Override
	public void onClick(View v) {
		int position = getAdapterPosition();
		// NO_POSITION means the row is being removed or not yet laid out, so such a tap is
		// dropped.
		if (callback == null || position == RecyclerView.NO_POSITION) {
			return;
		}
		if (v == avatarView) {
			callback.onItemChanged(position, -1);
		} else {
			// Flipped before reporting, so an unchecked row reports 1 and becomes checked. Nothing
			// here flips it back afterwards.
			followView.setChecked(!followView.isChecked());
			callback.onItemChanged(position, followView.isChecked() ? 1 : 0);
		}
	}
}
