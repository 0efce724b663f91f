/*
 * Shows photos in a list where each row holds up to five square thumbnails. Photos are kept twice:
 * as a flat list in photos, and split into rows of five in photoRows, which drives getCount and
 * getView. addPhotos and setPhotos update both for non-empty input, while insertPhotoFirst,
 * addPhoto, removePhoto and setPhotosSilently change only the flat list. Tapping a thumbnail puts
 * that single photo in AppConfig.photoListCache and starts the photo pager.
 */
package com.zenralia.adapter;

import android.app.Activity;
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
import com.zenralia.entity.Photo;
import com.zenralia.util.AppUtils;
import com.zenralia.util.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhotoGridAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Each inner list is one row of at most five photos, in the order they were added, and getView
	 * reads the row at its position.
	 */
	private List<List<Photo>> photoRows;
	private List<Photo> photos;

	private int itemSize; // 图片边长
	private Activity activity;

	public PhotoGridAdapter2(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);

		// 横向排列5个照片，需要计算
		int windowWidth = ScreenUtils.getScreenWidth();
		int spacing = ScreenUtils.getEdgeMargin();
		// Four margins sit between five cells, so for example a 1080 px wide screen with a 20 px
		// margin gives (1080 - 80) / 5 = 200 px per side.
		itemSize = (windowWidth - spacing * 4) / 5;

		if (photos == null) {
			photos = new LinkedList<Photo>();
		}
		if (photoRows == null) {
			photoRows = new LinkedList<List<Photo>>();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final List<Photo> rowPhotos = photoRows.get(position);
		if (inflater == null) {
			inflater = LayoutInflater.from(activity);
		}
		FivePhotoHolder holder = null;
		// A recycled view that has no holder tag is treated like a missing one and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.item_photo_5, null);
			holder = new FivePhotoHolder();
			for (int i = 0; i < holder.photoViews.length; i++) {// 5次
				// Each view is found by adding i to the first id, so the five ids in the layout
				// must be consecutive. Each view is then sized to an itemSize square.
				holder.photoViews[i] = (SimpleDraweeView) convertView.findViewById(R.id.item_photo_5_0 + i);
				holder.photoViews[i].setLayoutParams(makeSquareParams(holder.photoViews[i]));
			}
			convertView.setTag(holder);
		} else {
			holder = (FivePhotoHolder) convertView.getTag();
		}
		bindHolder(holder, rowPhotos);

		// A new listener is built on every bind so that it holds this row's rowPhotos. The
		// recycled view's old listener would open photos from the row it showed before.
		OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isThrottled(512L)) {
					return;
				}
				switch (v.getId()) {
				case R.id.item_photo_5_0:
					// The size check ignores a tap on a slot this row does not fill, for example
					// slots 3 and 4 of a row with three photos.
					if (rowPhotos.size() > 0) {
						openPhotoPager(rowPhotos.get(0));
					}
					break;
				case R.id.item_photo_5_1:
					if (rowPhotos.size() > 1) {
						openPhotoPager(rowPhotos.get(1));
					}
					break;
				case R.id.item_photo_5_2:
					if (rowPhotos.size() > 2) {
						openPhotoPager(rowPhotos.get(2));
					}
					break;
				case R.id.item_photo_5_3:
					if (rowPhotos.size() > 3) {
						openPhotoPager(rowPhotos.get(3));
					}
					break;
				case R.id.item_photo_5_4:
					if (rowPhotos.size() > 4) {
						openPhotoPager(rowPhotos.get(4));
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

	private void openPhotoPager(Photo photo) {
		Intent intent = new Intent("com.zenralia.photo_pager");

		// 把照片放在全局缓存中，然后通过Intent传入查找ID和初始位置
		if (AppConfig.photoListCache != null) {
			// The photo's objectId is the cache key, and the list holds only this photo, so the
			// pager opens at position 0.
			String currentKey = photo.getObjectId();
			List<Photo> list = new ArrayList<Photo>();
			list.add(photo);
			AppConfig.photoListCache.put(currentKey, list);
			intent.putExtra("currentKey", currentKey);
			intent.putExtra("currentPosition", 0);
			intent.putExtra("canSlide", true);
			// 273 is the request code that comes back to this activity's onActivityResult.
			activity.startActivityForResult(intent, 273);
		}

	}

	private LayoutParams makeSquareParams(View view) {
		// This edits the params the view already has, so the layout must give the view some. Width
		// and height both become itemSize.
		LayoutParams lp = view.getLayoutParams();
		lp.width = itemSize;
		lp.height = lp.width;
		return lp;
	}

	private void bindHolder(FivePhotoHolder holder, List<Photo> rowPhotos) {
		for (int i = 0; i < holder.photoViews.length; i++) {
			// Unfilled slots are INVISIBLE rather than GONE, so they keep their space in the row.
			if (rowPhotos.size() > i) {
				holder.photoViews[i].setVisibility(View.VISIBLE);
				loadImage(holder.photoViews[i], rowPhotos.get(i));
			} else {
				holder.photoViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	private void loadImage(ImageView image, Photo photo) {
		// A fixed query suffix is added to the picture URL, and the view loads the resulting URI.
		Uri uri = Uri.parse(photo.getPictureUrl() + "?imageView/2/w/320/h/320/q/92/format/jpg");
		image.setImageURI(uri);
	}

	private class FivePhotoHolder {
		SimpleDraweeView[] photoViews = new SimpleDraweeView[5];
	}

	/**
	 * Adds rows of up to five without clearing photoRows; a null list adds nothing.
	 */
	private void splitIntoRows(List<Photo> newPhotos) {
		if (newPhotos == null) {
			return;
		}
		List<Photo> tmp = null;
		for (int i = 0; i < newPhotos.size(); i++) {
			if (tmp == null) {
				tmp = new LinkedList<Photo>();
			}
			if (tmp.size() < 5) {
				tmp.add(newPhotos.get(i));
				// A row that is not full is stored only when the last photo is reached, so the
				// final row may hold one to five photos.
				if (i == newPhotos.size() - 1) {
					// 最后一个收集好后就放入photoRows中
					photoRows.add(tmp);
					tmp = null;
				}
			} else {
				// 已经满5个了，新建一个
				i--;
				photoRows.add(tmp);
				tmp = null;
			}
		}
	}

	/**
	 * Fills the last row, if any, then starts new rows; it removes the photos it moves from
	 * newPhotos.
	 */
	private void appendToRows(List<Photo> newPhotos) {
		List<Photo> tmp = photoRows.isEmpty() ? null : photoRows.get(photoRows.size() - 1);
		int room = tmp == null ? 0 : 5 - tmp.size(); // 最后一个的空余
		// Example: the last row holds 3 and 4 photos arrive, so room is 2. Two photos move from
		// the front of newPhotos, and the other 2 become a new row. addPhotos only passes a
		// non-empty list.
		if (room >= newPhotos.size()) {
			photoRows.get(photoRows.size() - 1).addAll(newPhotos);
			newPhotos.clear();
			// With null, splitIntoRows returns at once.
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
		// This counts rows, not photos; getPhotoCount gives the flat total.
		return photoRows.size();
	}

	public int getPhotoCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photoRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addPhotos(List<Photo> newPhotos) {
		if (newPhotos != null && newPhotos.size() != 0) {
			// Photos are copied into the flat list first, because appendToRows then removes the
			// moved photos from newPhotos, which shortens or empties the caller's list.
			photos.addAll(newPhotos);
			appendToRows(newPhotos);
			notifyDataSetChanged();
		}
	}

	public void setPhotos(List<Photo> newPhotos) {
		if (newPhotos != null && newPhotos.size() != 0) {
			// The flat list becomes the caller's list itself, and the rows are rebuilt from it.
			// Null or empty input changes nothing.
			this.photos = newPhotos;
			photoRows.clear();
			splitIntoRows(newPhotos);
			notifyDataSetChanged();
		}
	}

	public void insertPhotoFirst(Photo photo) {
		// This changes only the flat list; rows and the screen stay as they are until setPhotos or
		// addPhotos runs.
		photos.add(0, photo);
	}

	public void addPhoto(Photo photo) {
		photos.add(photo);
	}

	public void removePhoto(int position) {
		photos.remove(position);
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotosSilently(List<Photo> newPhotos) {
		this.photos = newPhotos;
	}
}
