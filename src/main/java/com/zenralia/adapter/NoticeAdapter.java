/*
 * Shows notices in list order, one row per notice, with recycled row views whose widgets are held
 * in a tag. bindNotice picks the text, avatar, placeholder and visible widgets from the notice
 * type. One click listener per row routes avatar, action button and row clicks to the sender's
 * profile, to following the sender back, or to the photo pager. The pager reads its photo list and
 * sender from the shared AppConfig caches, which are filled before the activity is started for
 * result with request code 273.
 */
package com.zenralia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Notice;
import com.zenralia.entity.Photo;
import com.zenralia.util.AppUtils;
import com.zenralia.util.TimeUtils;
import com.zenralia.util.ToastUtil;
import com.zenralia.util.UserActions;
import com.zenralia.view.MJTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<Notice> notices;

	public NoticeAdapter(Activity context) {
		this.activity = context;
		this.inflater = LayoutInflater.from(context);
		if (notices == null) {
			notices = new ArrayList<Notice>();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Notice notify = notices.get(position);

		NoticeHolder holder;

		if (inflater == null) {
			this.inflater = LayoutInflater.from(activity);
		}

		if (convertView == null) {
			holder = new NoticeHolder();
			convertView = inflater.inflate(R.layout.item_notice, null);
			
			holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.item_notify_avtar);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_notify_name);
			holder.contentView = (TextView) convertView.findViewById(R.id.item_notify_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.item_notify_time);
			holder.actionButton = (MJTextView) convertView.findViewById(R.id.item_notify_btn);
			holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.item_notify_iv);
			convertView.setTag(holder);
		} else {
			holder = (NoticeHolder) convertView.getTag();
		}

		bindNotice(holder, notify);

		// Made on each bind so the click handlers act on this row's notice.
		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isThrottled(512L)) return;
				switch (v.getId()) {
				case R.id.item_notify_avtar:
					// Types 5 and 6 clear the sender in bindNotice, so for them this finds no user
					// and does nothing.
					ZenraliaUser user = notify.getUserFrom();
					if (user != null) {
						UserActions.openUserInfo(activity, user);
					}
					break;
				case R.id.item_notify_btn:
					// The follow notice's button follows the sender back, then hides.
					ZenraliaUser sender = notify.getUserFrom();
					if (sender != null) {
						// Follows with a null second argument and hides the button at once,
						// without waiting for the call; bindNotice shows the button again for type
						// 0 whenever the row is bound.
						CloudApi.follow(sender.getObjectId(), null);
						v.setVisibility(View.GONE);
					}
					break;
				case R.id.item_notify_rl:
					if (notify.getType() == Notice.TYPE_FOLLOW) {
						ZenraliaUser u = notify.getUserFrom();
						if (u != null) {
							UserActions.openUserInfoForResult(activity, u, 273);
						}
					} else {
						Photo photo = notify.getPhoto();
						// Only a photo with stat 0 opens the pager; a missing photo or any other
						// stat shows a toast instead.
						if (photo != null && photo.getStat() == 0) {
							Intent intent = new Intent("com.zenralia.photo_pager");
							// If the cache is null, neither the pager nor the toast appears.
							if (AppConfig.photoListCache != null) {
								String currentKey = photo.getObjectId();
								// The pager gets a one-photo list under the photo's own id, with
								// sliding turned off, so only this photo is viewable.
								List<Photo> photoList = new ArrayList<Photo>();
								photoList.add(photo);
								AppConfig.photoListCache.put(currentKey, photoList);
								intent.putExtra("currentKey", currentKey);
								intent.putExtra("currentPosition", 0);
								intent.putExtra("canSlide", false);
								// For comment and reply notices the sender is cached under its id
								// and passed on as replyUserId.
								if (notify.getType() == Notice.TYPE_COMMENT || notify.getType() == Notice.TYPE_REPLY) {
									ZenraliaUser u = notify.getUserFrom();
									String userId = u.getObjectId();
									AppConfig.userEntityCache.put(userId, u);
									intent.putExtra("replyUserId", userId);
								}
								activity.startActivityForResult(intent, 273);
							}
						} else {
							ToastUtil.show(activity, "照片不存在", Toast.LENGTH_SHORT);
						}
					}
					break;
				}
			}
		};

		holder.avatarView.setOnClickListener(mOnClickListener);
		holder.actionButton.setOnClickListener(mOnClickListener);
		// The row container is looked up on every bind rather than kept in the holder.
		convertView.findViewById(R.id.item_notify_rl).setOnClickListener(mOnClickListener);
		return convertView;
	}

	/**
	 * Views are recycled, so any visibility a type's case leaves unset keeps whatever the previous
	 * binding set. For example, a type the switch does not list, such as 4, leaves the action
	 * button and the photo as they were.
	 */
	private void bindNotice(NoticeHolder holder, Notice notify) {
		ZenraliaUser userFrom = notify.getUserFrom();
		String avatar = null, userName = null, photoUrl = null, info = null;
		// The default avatar placeholder, replaced by the owl drawable only for types 5 and 6.
		int resId = R.drawable.default_avatar;
		if (userFrom != null) {
			userName = userFrom.getNickname();
			avatar = notify.getUserFrom().getAvatarUrl() == null ? null : notify.getUserFrom().getAvatarUrl();
		}
		
		long when = 0;
		Date createdAt = notify.getCreatedAt();
		if (createdAt == null) {
			when = TimeUtils.getCurrentTimeMillis();
		} else {
			when = createdAt.getTime();
		}
		holder.timeView.setText(TimeUtils.formatRelativeTime(when));

		// Content visibility is set here for every notice; types 5 to 9 then hide it again in the
		// switch.
		if (TextUtils.isEmpty(notify.getContent())) {
			holder.contentView.setVisibility(View.GONE);
		} else {
			holder.contentView.setVisibility(View.VISIBLE);
			holder.contentView.setText(notify.getContent());
		}

		int type = notify.getType();
		// Default text, kept by type 1 and by any type the switch does not list.
		info = "赞美了你的照片";
		Photo photo = notify.getPhoto() == null ? null : notify.getPhoto();
		photoUrl = photo == null ? null : photo.getPictureUrl();
		// The grade is rounded by AppUtils and then capped, so a rounded 10.0 is shown as 9.9
		// while 9.4 stays 9.4.
		double grade = AppUtils.roundToOneDecimal(notify.getGrade());
		if (grade > 9.9) {
			grade = 9.9;
		}
		switch (type) {
		case 0:
			info = "关注了你";
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.iconView.setVisibility(View.GONE);
			break;
		case 1:
			holder.actionButton.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			break;
		case 2:
			info = "评论了你的照片";
			holder.actionButton.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			break;
		case 3:
			info = "回复了你的评论";
			holder.actionButton.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			break;
		case 5:
			// Types 5 and 6 have no person: name and avatar are cleared, and the notice's own
			// sender is set to null, which also changes what its click handlers find later.
			avatar = null;
			resId = R.drawable.signup_owl;
			userName = "";
			notify.setUserFrom(null);
			info = "你的照片初始颜值是 " + grade + "，继续加油哦";
			holder.actionButton.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			break;
		case 6:
			avatar = null;
			resId = R.drawable.signup_owl;
			userName = "";
			notify.setUserFrom(null);
			info = "恭喜，你的照片颜值上升到了 " + grade;
			holder.actionButton.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			break;
		case 7:
			info = "赞美了你的照片";
			holder.actionButton.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			break;
		case 8:
			info = "赞美了你的照片，初始颜值是 " + grade + "，继续加油哦";
			holder.actionButton.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			break;
		case 9:
			info = "赞美了你的照片，颜值上升到了 " + grade + "，继续加油哦";
			holder.actionButton.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			break;
		}
		// The placeholder is set on every bind because rows are recycled; without this, a row
		// bound after a type 5 or 6 row would keep the owl.
		GenericDraweeHierarchy hierarchy = holder.avatarView.getHierarchy();
		hierarchy.setPlaceholderImage(resId);
		
		// Both images request a variant by appending the same query to the stored URL.
		Uri uriAvatar = Uri.parse(avatar + "?imageView/2/w/128/h/128/q/92/format/jpg");
		holder.avatarView.setImageURI(uriAvatar);
		
		Uri uriPhoto = Uri.parse(photoUrl + "?imageView/2/w/128/h/128/q/92/format/jpg");
		holder.iconView.setImageURI(uriPhoto);
		
		String user = userName;
		// Only a non-empty name is wrapped in a colored font tag; the joined string is then parsed
		// as HTML, so name and type text share one line.
		if (!TextUtils.isEmpty(userName)) {
			user = "<font color='#808190'>" + user + "</font>";
		}
		String nInfo = user + " " + info;
		holder.nameView.setText(Html.fromHtml(nInfo));

	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Null or empty input is ignored, so clearNotices is the way to empty the list. The given list
	 * is kept by reference.
	 */
	public void setNotices(List<Notice> ns) {
		if (null != ns && ns.size() != 0) {
			notices = ns;
			notifyDataSetChanged();
		}
	}

	public void appendNotices(List<Notice> ns) {
		if (null != ns && ns.size() != 0) {
			notices.addAll(ns);
			notifyDataSetChanged();
		}
	}
	
	public void addNoticeFirst(Notice notice) {
		// Adds at position 0, shown as the first row.
		notices.add(0, notice);
		notifyDataSetChanged();
	}
	
	public void addNotice(Notice notice) {
		notices.add(notice);
		notifyDataSetChanged();
	}

	public void removeNoticeAt(int position) {
		// Unlike the other mutators, this one does not call notifyDataSetChanged itself. An index
		// out of range throws from List.remove.
		notices.remove(position);
	}

	public void clearNotices() {
		notices.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Widgets of one notice row, found once per inflated view and kept in its tag.
	 */
	private class NoticeHolder {
		SimpleDraweeView avatarView;
		SimpleDraweeView iconView;
		TextView nameView;
		TextView contentView;
		TextView timeView;
		MJTextView actionButton;
	}

}
