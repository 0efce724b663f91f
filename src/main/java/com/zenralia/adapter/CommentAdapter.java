/*
 * Feeds a list of comments to a list view in reverse order, so the last comment in the list is the
 * first row shown. getView maps each display position to a list index and reuses row views through
 * a holder kept in the view's tag. It binds author, avatar, text, area and relative time through
 * bindComment. The mutators change the same list and notify the view, and the ones taking a
 * position use display positions, not list indexes.
 */
package com.zenralia.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.entity.Comment;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.AppUtils;
import com.zenralia.util.TimeUtils;
import com.zenralia.util.UserActions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	protected static final int TYPE_COMMENT = 0;
	
	private Context context;
	private LayoutInflater inflater;
	private List<Comment> comments;
	
	public CommentAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The field has no initializer, so it is always null here and every adapter starts with an
		// empty list.
		if (comments == null) {
			comments = new ArrayList<Comment>();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Comments are shown in reverse list order.
		final Comment comment = comments.get(getCount() - position - 1);

		CommentHolder holder;

		if (inflater == null) {
			this.inflater = LayoutInflater.from(context);
		}

		if (convertView == null) {
			holder = new CommentHolder();

			convertView = inflater.inflate(R.layout.item_photo_comment, null);
			
			holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.item_photo_avtar);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_photo_name);
			holder.contentView = (TextView) convertView.findViewById(R.id.item_photo_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.item_photo_time);
			holder.locationView = (TextView) convertView.findViewById(R.id.item_photo_location);
			holder.bottomLineView = (TextView) convertView.findViewById(R.id.item_photo_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		// Position getCount() - 1 is the last row on screen, which holds the first list element,
		// so its separator is hidden. Every other row sets it visible again because the view may
		// be recycled from that last row.
		if (position == getCount() - 1) {
			holder.bottomLineView.setVisibility(View.GONE);
		} else {
			holder.bottomLineView.setVisibility(View.VISIBLE);
		}
		
		bindComment(holder, comment);
		
		// A new listener is made on each bind so it captures this row's comment. Only the avatar
		// id has a case, so clicks on the name and location views pass the throttle check and then
		// do nothing further.
		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isThrottled(512L)) return;
				switch (v.getId()) {
				case R.id.item_photo_avtar:
					UserActions.openUserInfo(context, comment.getUser());
					break;
				}
			}
		};
		
		holder.nameView.setOnClickListener(mOnClickListener);
		holder.avatarView.setOnClickListener(mOnClickListener);
		holder.locationView.setOnClickListener(mOnClickListener);

		return convertView;
	}
	
	private void bindComment(CommentHolder holder, Comment comment) {
		ZenraliaUser commentFrom = comment.getUser();
		ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
		String avatar = null, userName = null;
		if (commentFrom != null) {
			// When the author equals the signed-in user, the current-user instance is used, so its
			// nickname and avatar are the ones shown.
			commentFrom = commentFrom.equals(me) ? me : commentFrom;
			userName = commentFrom.getNickname();
			avatar = commentFrom.getAvatarUrl();
		}
		holder.nameView.setText(userName);

		Uri uri = Uri.parse(avatar + "?imageView/2/w/128/h/128/q/92/format/jpg");
		holder.avatarView.setImageURI(uri);
		String content = comment.getContent();
		// A comment that refers to another user gets a reply prefix and that user's nickname in
		// front of its text.
		if (comment.getReferUser() != null) {
			content = "回复" + comment.getReferUser().getNickname() + ":" + content;
		}
		holder.contentView.setText(content);
		holder.locationView.setText(comment.getArea());
		
		long when = 0;
		Date createdAt = comment.getCreatedAt();
		// A missing creation time is formatted as the current time.
		if (createdAt == null) {
			when = TimeUtils.getCurrentTimeMillis();
		} else {
			when = createdAt.getTime();
		}
		holder.timeView.setText(TimeUtils.formatRelativeTime(when));
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Uses the same reversal as getView: with 5 comments, position 0 gives index 4, and
		// positions outside 0 to 4 return null instead of throwing.
		int index = getCount() - position - 1;
		return (index < 0 || index >= getCount()) ? null : comments.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setComments(List<Comment> cs) {
		// Null or empty input is ignored, so this cannot clear the list. The caller's list is kept
		// by reference, so later add and remove calls change that list too.
		if (cs != null && cs.size() != 0) {
			comments = cs;
			notifyDataSetChanged();
		}
	}
	
	public void appendComments(List<Comment> cs) {
		if (cs != null && cs.size() != 0) {
			comments.addAll(cs);
			notifyDataSetChanged();
		}
	}
	
	public void addCommentFirst(Comment comment) {
		if (comment != null) {
			// Index 0 is shown last, so this comment appears at the bottom.
			comments.add(0, comment);
			notifyDataSetChanged();
		}
	}
	
	public void addComment(Comment comment) {
		if (comment != null) {
			// The end of the list is display position 0, so this comment appears at the top.
			comments.add(comment);
			notifyDataSetChanged();
		}
	}
	
	public void removeCommentAt(int position) {
		if (position >= 0 && position < getCount()) {
			// Converts the display position to a list index; for example, position 0 of 3 removes
			// index 2.
			comments.remove(getCount() - position - 1);
			notifyDataSetChanged();
		}
	}

	private class CommentHolder {
		SimpleDraweeView avatarView;
		TextView nameView;
		TextView timeView;
		TextView contentView;
		TextView locationView;
		TextView bottomLineView;
	}
}
