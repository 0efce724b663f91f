/*
 * Shows a flat list of liked photos as rows of three. likes holds the flat order and rows holds
 * the same entries grouped, and each list position is one row. Each mutator updates both lists so
 * every row but the last is full, which lets a cell map back to its flat index as row * 3 +
 * column. A cell click puts all liked photos in the shared cache under the key actGraded and
 * starts the pager at that index.
 */
package com.zenralia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenralia.R;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.Photo;
import com.zenralia.entity.UserPhoto;
import com.zenralia.util.AppUtils;
import com.zenralia.util.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserLikesAdapter extends BaseAdapter {
	private List<UserPhoto> likes = new LinkedList<UserPhoto>();
	private LayoutInflater inflater;
	private Activity activity;
	private int itemSize;
	private List<List<UserPhoto>> rows = new LinkedList<List<UserPhoto>>();

	public UserLikesAdapter(Activity context) {
		int windowWidth = ScreenUtils.getScreenWidth();
		int windowPadding = ScreenUtils.getWindowPadding();
		// Cells share the width left after padding on both sides; for example, 1080 wide with 30
		// padding gives (1080 - 60) / 3 = 340.
		itemSize = (windowWidth - windowPadding * 2) / 3;
		this.activity = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LikesHolder h = new LikesHolder();
		// This local row shadows the flat likes field, and the click handler below captures it.
		final List<UserPhoto> likes = rows.get(position);
		if (convertView == null) {
			if (inflater == null) {
				inflater = LayoutInflater.from(activity);
			}
			convertView = inflater.inflate(R.layout.item_userinfo, null);
			for (int i = 0; i < 3; i++) {
				// Relies on the three cell ids being consecutive, starting at item_userinfo_1.
				h.images[i] = (ImageView) convertView.findViewById(R.id.item_userinfo_1 + i);
				ViewGroup.LayoutParams lp = h.images[i].getLayoutParams();
				lp.width = itemSize;
				lp.height = itemSize;
				h.images[i].setLayoutParams(lp);
			}
			convertView.setTag(h);
		} else {
			h = (LikesHolder) convertView.getTag();
		}

		// Clears cells past the end of a short last row, since a recycled view may still hold
		// images; a row of one clears cells 2 and 1.
		for (int i = 2; i >= likes.size(); i--) {
			h.images[i].setImageBitmap(null);
		}
		for (int i = 0; i < likes.size(); i++) {
			bindLikeImage(h.images[i], likes.get(i));
		}

		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isThrottled(512L)) return;
				switch (v.getId()) {
				case R.id.item_userinfo_1:
					if (likes.size() > 0) {
						// Row 2, column 0 maps to flat index 6, which matches that like's entry in
						// collectLikedPhotos.
						openLikePager(likes.get(0), position * 3);
					}
					break;
				case R.id.item_userinfo_2:
					if (likes.size() > 1) {
						openLikePager(likes.get(1), position * 3 + 1);
					}
					break;
				case R.id.item_userinfo_3:
					if (likes.size() > 2) {
						openLikePager(likes.get(2), position * 3 + 2);
					}
					break;
				}
			}
		};

		for (ImageView v : h.images) {
			v.setOnClickListener(mOnClickListener);
		}
		return convertView;
	}

	private void bindLikeImage(ImageView imageView, UserPhoto like) {
		String url = null;
		if (like.getPhoto() != null)
			url = like.getPhoto().getPictureUrl();
		Uri uri = Uri.parse(url + "?imageView/2/w/320/h/320/q/92/format/jpg");
		imageView.setImageURI(uri);
	}
	
	private void openLikePager(UserPhoto like, int position) {
		Intent intent = new Intent("com.zenralia.photo_pager");
		if (AppConfig.photoListCache != null) {
			String currentKey = "actGraded";
			// The list is rebuilt from the flat likes on each click, one entry per like, with a
			// null where a like has no photo.
			AppConfig.photoListCache.put(currentKey, collectLikedPhotos());
			intent.putExtra("currentKey", currentKey);
			intent.putExtra("currentPosition", position);
			intent.putExtra("canSlide", true);
			activity.startActivityForResult(intent, 273);
		}
	}
	
	private List<Photo> collectLikedPhotos() {
		List<Photo> list = new ArrayList<Photo>();
		for (UserPhoto like : likes) {
			Photo p = like.getPhoto();
			list.add(p);
		}
		return list;
	}

	public void setLikes(List<UserPhoto> likes) {
		if (null != likes && likes.size() != 0) {
			// Kept by reference; appendLikes later adds to this same list.
			this.likes = likes;
			rows.clear();
			regroupRows(likes);
			notifyDataSetChanged();
		}
	}

	public void appendLikes(List<UserPhoto> likes) {
		if (null != likes && likes.size() != 0) {
			// The flat list must take the new likes before appendToRows runs, because appendToRows
			// empties or shortens the passed list as it moves entries into rows.
			this.likes.addAll(likes);
			appendToRows(likes);
			notifyDataSetChanged();
		}
	}

	// Groups the given likes into rows of three.
	private void regroupRows(List<UserPhoto> likes) {
		List<UserPhoto> row = null;
		for (int i = 0; i < likes.size(); i++) {
			if (row == null) {
				row = new LinkedList<UserPhoto>();
			}
			if (row.size() < 3) {
				row.add(likes.get(i));
				if (i == likes.size() - 1) {
					rows.add(row);
					row = null;
				}
			} else {
				// When the row is full, the current like is not consumed: the row is closed and i
				// steps back, so the next pass puts that like in a new row. Four likes give rows
				// of 3 and 1.
				--i;
				rows.add(row);
				row = null;
			}
		}
	}

	// Fills up the last row first, then groups the rest into new rows.
	private void appendToRows(List<UserPhoto> likes) {
		// Needs at least one row, so setLikes must have run with a non-empty list; after
		// clearLikes this throws.
		List<UserPhoto> row = rows.get(rows.size() - 1);
		// room is the number of free slots in the last row. If it holds 1 like and 5 are appended, 2
		// fill it and the other 3 form a new row.
		int room = 3 - row.size();
		if (room >= likes.size()) {
			rows.get(rows.size() - 1).addAll(likes);
			// Either branch removes the moved entries from the passed list, so regroupRows sees
			// only the rest, which is empty when everything fit.
			likes.clear();
		} else {
			for (int i = 0; i < room; i++) {
				rows.get(rows.size() - 1).add(likes.get(0));
				likes.remove(0);
			}
		}
		regroupRows(likes);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clearLikes() {
		rows.clear();
		likes.clear();
		notifyDataSetChanged();
	}

	public void removeLikeAt(int position) {
		// Position is a flat index, not a row; rows are rebuilt from scratch, so later likes shift
		// back one cell.
		likes.remove(position);
		rows.clear();
		regroupRows(likes);
		notifyDataSetChanged();
	}

	class LikesHolder {
		/**
		 * One slot per cell in a row.
		 */
		ImageView[] images = new ImageView[3];
	}
}
