/*
 * Shows AppConfig.defaultBitmap in a zoomable PhotoView, and closes at once if that shared bitmap
 * is null. A tap on the image or on its container closes the screen. A view tap from the PhotoView
 * also clears the shared bitmap before closing.
 */
package com.zenralia.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zenralia.R;
import com.zenralia.common.AppConfig;
import com.zenralia.view.photoview.PhotoView;
import com.zenralia.view.photoview.PhotoViewAttacher;

public class ActPhotoZoom extends Activity implements View.OnClickListener {

	private PhotoView photoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_zoom);

		if (AppConfig.defaultBitmap == null) {
			finish();
		} else {
			initViews();
		}
	}

	private void initViews() {

		photoView = (PhotoView) findViewById(R.id.act_photo_zoom_iv);
		photoView.setOnClickListener(this);
		photoView.setImageBitmap(AppConfig.defaultBitmap);
		findViewById(R.id.act_photo_zoom).setOnClickListener(this);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x,
					float y) {
				
				// Only this tap path clears the shared bitmap. The onClick path finishes and
				// leaves it set.
				AppConfig.defaultBitmap = null;
				finish();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_photo_zoom_iv:
		case R.id.act_photo_zoom:
			finish();
			break;
		default:
			break;
		}
	}
}
