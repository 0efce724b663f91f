/*
 * Supplies photos to a three-column grid in list order, sizing every cell as a square of about a
 * third of the screen width. getView reuses cells through a holder and loads each picture with a
 * fixed query appended to its URL. openPhotoPager puts the adapter's own list in the shared photo
 * cache under the current user's id, so setCurrentUser has to be called first or the pager is not
 * launched.
 */
package com.zenralia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Photo;
import com.zenralia.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Photo> photos;
	private ZenraliaUser currentUser;
	private int itemSize;

	public PhotoGridAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		int width = ScreenUtils.getScreenWidth();
		int padding = 1;
		// One is taken off each third, so a screen 1080 wide gives cells of 359.
		itemSize = width / 3 - padding;
		if (photos == null) {
			photos = new ArrayList<Photo>();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Photo photo = photos.get(position);

		GridHolder holder;

		if (inflater == null) {
			this.inflater = LayoutInflater.from(context);
		}
		if (convertView != null) {
			holder = (GridHolder) convertView.getTag();
		} else {
			holder = new GridHolder();
			convertView = inflater.inflate(R.layout.item_grid_photo, null);
			
			holder.image = (SimpleDraweeView) convertView.findViewById(R.id.item_grid_photo);
			convertView.setTag(holder);
		}
		// Sized on every bind, although the size does not change after construction.
		applyItemSize(holder.image);
		loadPhoto(holder.image, photo);

		return convertView;
	}
	
	private void openPhotoPager(int position) {
		Intent intent = new Intent("com.zenralia.photo_pager");
		if (AppConfig.photoListCache != null) {
			if (currentUser == null) return;
			String currentKey = currentUser.getObjectId();
			// The adapter's own list goes into the cache, not a copy, so later changes to it are
			// seen by whoever reads the cache.
			AppConfig.photoListCache.put(currentKey, photos);
			intent.putExtra("currentKey", currentKey);
			intent.putExtra("currentPosition", position);
			intent.putExtra("canSlide", true);
			((Activity) context).startActivityForResult(intent, 273);
		}
	}

	private ViewGroup.LayoutParams applyItemSize(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Changes the params object the view already holds, with no setLayoutParams call, so the
		// size applies at the next layout pass.
		lp.width = itemSize;
		lp.height = itemSize;

		return lp;
	}
	
	private void loadPhoto(SimpleDraweeView image, Photo photo) {
		String url = photo.getPictureUrl();

		Uri uri = Uri.parse(url + "?imageView/2/w/320/h/320/q/92/format/jpg");
		image.setImageURI(uri);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setPhotos(List<Photo> photos) {
		// Only null is ignored, so an empty list does clear the grid.
		if (null != photos) {
			this.photos = photos;
			notifyDataSetChanged();
		}
	}
	
	public void appendPhotos(List<Photo> photos) {
		if (null != photos) {
			this.photos.addAll(photos);
			notifyDataSetChanged();
		}
	}
	
	public void removePhotoAt(int position) {
		if (position >=0 && position < photos.size()) {
			// remove the photo from local list.
			photos.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public void addPhotoFirst(Photo photo) {
		// Neither this nor addPhoto notifies the view.
		this.photos.add(0, photo);
	}
	
	public void addPhoto(Photo photo) {
		this.photos.add(photo);
	}
	
	public void setCurrentUser(ZenraliaUser user) {
		this.currentUser = user;
	}
	
	public List<Photo> getPhotos() {
		// Returns the live list, not a copy.
		return photos;
	}
	
	public void replacePhotosSilently(List<Photo> photos) {
		// Swaps the list without notifying the view.
		this.photos = photos;
	}

	private class GridHolder {
		SimpleDraweeView image;
	}
}
