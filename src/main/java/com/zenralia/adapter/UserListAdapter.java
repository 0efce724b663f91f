/*
 * Lists users, one row each, with an avatar, a nickname, a formatted photo count and a sex icon.
 * Rows reuse recycled views through a holder stored in the view's tag, and every field is bound
 * again on each getView call. setUsers replaces the user list, addUsers extends it, and clearUsers
 * empties it.
 */
package com.zenralia.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.entity.ZenraliaUser;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

	/**
	 * The list starts empty, so getCount is 0 before setUsers. setUsers keeps the caller's list,
	 * which addUsers and clearUsers then change.
	 */
	private List<ZenraliaUser> users = new ArrayList<ZenraliaUser>();
	private LayoutInflater inflater;
	private Context context;

	public UserListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserViewHolder holder = new UserViewHolder();
		ZenraliaUser user = users.get(position);
		// Only a new view has its child views looked up; a recycled one takes the holder from its
		// tag. Every field below is therefore set on each call, which replaces the previous user's
		// values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_user, null);
			holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_follow_avtar);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_follow_name);
			holder.photoCountView = (TextView) convertView.findViewById(R.id.item_follow_photo);
			holder.sexIcon = (ImageView) convertView.findViewById(R.id.item_follow_sex);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}
		// 头像
		String url = null;
		if (!TextUtils.isEmpty(user.getAvatarUrl())) {
			url = user.getAvatarUrl();
		}
		// A fixed query suffix is added to the avatar URL before the image is loaded.
		Uri uri = Uri.parse(url + "?imageView/2/w/128/h/128/q/92/format/jpg");
		holder.avatar.setImageURI(uri);

		// 姓名
		holder.nameView.setText(user.getNickname());

		// 照片数量
		final String photoFormat = context.getString(R.string.photo);
		// R.string.photo is used as a format string and filled with user.getPhotos().
		final String photoText = String.format(photoFormat, user.getPhotos());
		holder.photoCountView.setText(photoText);

		// 性别图标
		if (user.getSex() == 0) {
			holder.sexIcon.setBackgroundResource(R.drawable.shape_circle_blue_white_stroke);
			holder.sexIcon.setImageResource(R.drawable.signup_male_pressed);
		} else {
			holder.sexIcon.setBackgroundResource(R.drawable.shape_circle_purple_white_stroke);
			holder.sexIcon.setImageResource(R.drawable.signup_female_pressed);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class UserViewHolder {
		SimpleDraweeView avatar;
		TextView nameView, photoCountView;
		ImageView sexIcon;
	}

	public void setUsers(List<ZenraliaUser> newUsers) {
		// This does not call notifyDataSetChanged, so the caller must refresh the list itself.
		if (newUsers != null) {
			this.users = newUsers;
		}
	}

	public void addUsers(List<ZenraliaUser> newUsers) {
		if (newUsers != null) {
			users.addAll(newUsers);
			notifyDataSetChanged();
		}
	}

	public void clearUsers() {
		if (users != null) {
			users.clear();
			notifyDataSetChanged();
		}
	}
}
