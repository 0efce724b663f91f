/*
 * ImageView that hands its touch handling and image matrix to a PhotoViewAttacher made in the
 * constructor. Every way of setting an image asks the attacher to refit, which drops any zoom.
 */
package com.zenralia.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed and panned through its PhotoViewAttacher. Every new image is
 * fitted anew; a single tap goes to the OnViewTapListener.
 */
public class PhotoView extends ImageView {

	/**
	 * Created last in the constructor, so it is still null while the superclass constructor runs.
	 */
	private PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attacher = new PhotoViewAttacher(this);
	}

	/**
	 * Stores the listener in the attacher, which calls it on a confirmed single tap.
	 */
	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor sets an XML src before the attacher exists.
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		// Same null check as setImageDrawable, for the same reason.
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (attacher != null) {
			attacher.update();
		}
	}
}
