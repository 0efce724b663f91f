/*
 * Drives a user's photo grid: three square thumbnails per row, or a single status cell while there
 * are no rows. setPhotos, addPhotos, removePhoto and removePhotos rebuild or extend the flat
 * photos list and its rows of three in photoRows together, then refresh the list. setStatus picks
 * loading, error or empty, but that status only shows while photoRows is empty, and a tap on the
 * error view calls the OnRetryListener. Tapping a thumbnail stores the whole flat list under the
 * user's objectId and opens the photo pager at that photo's flat index, so taps do nothing until
 * setUser has been called.
 */
package com.zenralia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Photo;
import com.zenralia.util.AppUtils;
import com.zenralia.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class UserInfoPhotoAdapter extends BaseAdapter {

	/**
	 * These are the status values for setStatus. Any value other than STATE_NORMAL shows the
	 * status cell while there are no rows.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_EMPTY = 3;

	private Context context;
	private LayoutInflater inflater;
	private List<List<Photo>> photoRows;
	private List<Photo> photos;

	private int itemSize;
	/**
	 * One status cell and its three indicators are created the first time they are needed and
	 * reused after that.
	 */
	private View emptyView, loadFailView, emptyPhotoView, loadingView;

	private int status = STATE_NORMAL;
	private OnRetryListener listener;
	private ZenraliaUser user;

	public UserInfoPhotoAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		// 横向排列3个照片，需要计算
		int windowWidth = ScreenUtils.getScreenWidth();
		int spacing = ScreenUtils.getEdgeMargin();
		// Two margins sit between three cells, so for example a 1080 px width and a 20 px margin
		// give (1080 - 40) / 3 = 346 px, with the remainder dropped.
		this.itemSize = (windowWidth - spacing * 2) / 3;

		if (photos == null) {
			photos = new ArrayList<Photo>();
		}
		if (photoRows == null) {
			photoRows = new ArrayList<List<Photo>>();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		// This branch matches getCount returning 1, so photoRows.get is never reached while there
		// are no rows.
		if (getStatus() != STATE_NORMAL && (photoRows == null || photoRows.size() <= 0)) {
			if (emptyView == null) {
				// The cell is inflated against parent with attachToRoot false, so it gets the
				// list's layout params without being added twice.
				emptyView = inflater.inflate(R.layout.item_userprofile_empty, parent, false);
				loadFailView = emptyView.findViewById(R.id.user_profile_load_fail);
				emptyPhotoView = emptyView.findViewById(R.id.user_profile_empty_photo);
				loadingView = emptyView.findViewById(R.id.user_profile_loading_pb);
				loadFailView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onRetry();
						}
					}
				});
			}
			// All three indicators are hidden before one is shown, because the cached cell may
			// still show the previous status. A status outside the three cases leaves all of them
			// hidden.
			emptyPhotoView.setVisibility(View.INVISIBLE);
			loadFailView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.INVISIBLE);
			switch (getStatus()) {
			case STATE_LOADING:
				loadingView.setVisibility(View.VISIBLE);
				break;
			case STATE_ERROR:
				loadFailView.setVisibility(View.VISIBLE);
				break;
			case STATE_EMPTY:
				emptyPhotoView.setVisibility(View.VISIBLE);
				break;
			}
			return emptyView;
		}
		final List<Photo> rowPhotos = photoRows.get(position);
		ThreePhotoHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.item_userinfo, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ThreePhotoHolder) convertView.getTag();

		}
		bindHolder(holder, rowPhotos);

		// The listener is rebuilt on each bind so that position and rowPhotos match this row, not
		// the row the recycled view showed last.
		OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isThrottled(512L)) {
					return;
				}
				switch (v.getId()) {
				case R.id.item_userinfo_1:
					if (rowPhotos.size() > 0) {
						// Row and slot map to a flat index because rows are consecutive chunks of
						// three: row 2, slot 1 gives 2 * 3 + 1 = 7.
						openPhotoPager(position * 3);
					}
					break;
				case R.id.item_userinfo_2:
					if (rowPhotos.size() > 1) {
						openPhotoPager(position * 3 + 1);
					}
					break;
				case R.id.item_userinfo_3:
					if (rowPhotos.size() > 2) {
						openPhotoPager(position * 3 + 2);
					}
					break;
				}
			}
		};

		for (ImageView v : holder.photoViews) {
			v.setOnClickListener(mOnClickListener);
		}
		return convertView;
	}

	private void openPhotoPager(int position) {
		Intent intent = new Intent("com.zenralia.photo_pager");

		// 把照片放在全局缓存中，然后通过Intent传入查找ID和初始位置
		if (AppConfig.photoListCache != null && user != null) {
			String currentKey = user.getObjectId();
			// The adapter's own flat list is stored, so the pager gets photos in the order the
			// flat indexes assume. The cast below requires the context to be an Activity.
			AppConfig.photoListCache.put(currentKey, photos);
			intent.putExtra("currentKey", currentKey);
			intent.putExtra("currentPosition", position);
			intent.putExtra("canSlide", true);
			((Activity) context).startActivityForResult(intent, 273);
		}

	}

	private LayoutParams makeSquareParams(View view) {
		LayoutParams lp = view.getLayoutParams();
		lp.width = itemSize;
		lp.height = itemSize;
		return lp;
	}

	private ThreePhotoHolder createHolder(View convertView) {
		ThreePhotoHolder holder = new ThreePhotoHolder();
		for (int i = 0; i < holder.photoViews.length; i++) {// 3次
			// Ids are computed from the first one plus i, so the three view ids must be
			// consecutive.
			holder.photoViews[i] = (SimpleDraweeView) convertView.findViewById(R.id.item_userinfo_1 + i);
			holder.photoViews[i].setLayoutParams(makeSquareParams(holder.photoViews[i]));
		}
		return holder;
	}

	private void bindHolder(ThreePhotoHolder holder, List<Photo> rowPhotos) {
		int i;
		for (i = 0; i < rowPhotos.size(); i++) {
			holder.photoViews[i].setVisibility(View.VISIBLE);
			loadImage(holder.photoViews[i], rowPhotos.get(i));
		}
		// The loop counts down from the last slot and stops at the first filled one. For example,
		// a row of 1 hides slots 2 and 1, and a full row hides none.
		for (i = 2; i >= rowPhotos.size(); i--) {
			holder.photoViews[i].setVisibility(View.INVISIBLE);
		}
	}

	private void loadImage(SimpleDraweeView image, Photo photo) {
		String url = photo.getPictureUrl();
		image.setImageURI(Uri.parse(url + "?imageView/2/w/320/h/320/q/92/format/jpg"));
	}

	/**
	 * Appends rows of up to three without clearing photoRows; a null or empty list adds nothing.
	 */
	private void splitIntoRows(List<Photo> newPhotos) {
		if (newPhotos == null || newPhotos.size() == 0) {
			return;
		}
		List<Photo> tmp = null;
		for (int i = 0; i < newPhotos.size(); i++) {
			if (tmp == null) {
				tmp = new ArrayList<Photo>();
			}
			if (tmp.size() < 3) {
				tmp.add(newPhotos.get(i));
				if (i == newPhotos.size() - 1) {
					// 最后一个收集好后就放入photoRows中
					photoRows.add(tmp);
					tmp = null;
				}
			} else {
				// 已经满3个了，新建一个
				i--;
				photoRows.add(tmp);
				tmp = null;
			}
		}
	}

	private class ThreePhotoHolder {
		SimpleDraweeView[] photoViews = new SimpleDraweeView[3];
	}

	/**
	 * Fills the empty slots of the last row, if any, then starts new rows. It removes the moved
	 * photos from newPhotos.
	 */
	private void appendToRows(List<Photo> newPhotos) {
		if (newPhotos == null || newPhotos.size() == 0) {
			return;
		}
		// With no rows, room is 0 and every photo goes to new rows. For example, a last row of 2
		// and 5 new photos gives room 1: one photo moves, then the remaining four form rows of 3
		// and 1.
		List<Photo> tmp = photoRows.isEmpty() ? null : photoRows.get(photoRows.size() - 1);
		int room = tmp == null ? 0 : 3 - tmp.size(); // 最后一个的空余
		if (room >= newPhotos.size()) {
			photoRows.get(photoRows.size() - 1).addAll(newPhotos);
			newPhotos.clear();
			newPhotos = null;
		} else {
			// 将newPhotos 分到两个rowPhotos里面
			for (int index = 0; index < room; index++) {
				photoRows.get(photoRows.size() - 1).add(newPhotos.get(0));
				newPhotos.remove(0);
			}
		}
		// 空余的其余的新建行
		splitIntoRows(newPhotos);
	}

	@Override
	public int getCount() {
		// A single status cell stands in for the rows while there are none and the status is not
		// STATE_NORMAL.
		if (getStatus() != STATE_NORMAL && photoRows.size() <= 0) {
			return 1;
		}
		return photoRows.size();
	}

	@Override
	public Object getItem(int position) {
		return photoRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setPhotos(List<Photo> newPhotos) {
		// An empty list is accepted and clears every row, which lets the status cell appear.
		if (newPhotos != null) {
			this.photos = newPhotos;
			photoRows.clear();
			splitIntoRows(newPhotos);
			notifyDataSetChanged();
		}
	}

	public void addPhotos(List<Photo> newPhotos) {
		if (newPhotos != null) {
			// The flat list takes the photos first, since appendToRows removes the photos it moves
			// from newPhotos.
			photos.addAll(newPhotos);
			appendToRows(newPhotos);
			notifyDataSetChanged();
		}
	}

	public void removePhoto(int position) {
		// Out-of-range positions are ignored. The rows are rebuilt from the flat list, so later
		// photos move back one slot.
		if (position >= 0 && position < photos.size()) {
			photos.remove(position);
			photoRows.clear();
			splitIntoRows(photos);
			notifyDataSetChanged();
		}
	}

	public void removePhotos(List<Integer> positions) {
		if (positions == null || positions.size() == 0) {
			return;
		}
		// Photos are collected by index before anything is removed, so earlier removals cannot
		// shift later indexes. Every index must be within photos. removeAll then drops each
		// element equal to a collected photo.
		List<Photo> toRemove = new ArrayList<Photo>();
		for (int i : positions) {
			toRemove.add(photos.get(i));
		}
		if (toRemove.size() != 0) {
			photos.removeAll(toRemove);
			photoRows.clear();
			splitIntoRows(photos);
			notifyDataSetChanged();
		}
	}

	public void insertPhotoFirst(Photo photo) {
		// Only the flat list changes; the rows stay as they are until setPhotos, removePhoto or
		// removePhotos rebuilds them.
		photos.add(0, photo);
	}

	public void addPhoto(Photo photo) {
		photos.add(photo);
	}

	public void setUser(ZenraliaUser newUser) {
		this.user = newUser;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotosSilently(List<Photo> newPhotos) {
		this.photos = newPhotos;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
		// The refresh lets getCount and getView switch between the status cell and the rows.
		notifyDataSetChanged();
	}

	public static interface OnRetryListener {
		void onRetry();
	}

	public void setListener(OnRetryListener newListener) {
		this.listener = newListener;
	}

}
