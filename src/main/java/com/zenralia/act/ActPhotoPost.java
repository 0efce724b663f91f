/*
 * Lets the user add a caption to the StickerItem passed in the "photo" extra and hands the same
 * item back as the result. The image is shown as a decoded preview, and tapping it opens a full
 * preview dialog. The right title text submits.
 */
package com.zenralia.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenralia.R;
import com.zenralia.entity.StickerItem;
import com.zenralia.util.ImageUtil;
import com.zenralia.view.dialog.ImagePreviewDialog;

public class ActPhotoPost extends BaseActivity {

	private ImageView imageView;
	private EditText contentEdit;

	private StickerItem photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_photo_send);
		super.onCreate(savedInstanceState);

		initViews();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.view_title_back:
			finish();
			break;
		// The right title text submits through submitPhoto.
		case R.id.view_title_right_tv:
			submitPhoto();
			break;
		case R.id.photo_post_image:
			ImagePreviewDialog dialogPreview = new ImagePreviewDialog(
					photo.getFile());
			dialogPreview.show(getFragmentManager(), "");
			break;
		default:
			break;
		}
	}

	private void submitPhoto() {

		Intent intent = new Intent();

		// The caption is written into the item that came in, which is then returned under the same
		// "photo" key with RESULT_OK.
		photo.setContent(contentEdit.getText().toString());

		intent.putExtra("photo", photo);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initViews() {

		setupTitleBar(0, null, getString(R.string.title_photo_send),
				getString(R.string.photo_send));

		rightText.setTextColor(getResources().getColor(R.color.white_text));
		rightText.setBackgroundResource(R.drawable.selector_coner_purple);

		photo = (StickerItem) getIntent().getSerializableExtra("photo");

		contentEdit = (EditText) findViewById(R.id.photo_send_content);
		imageView = (ImageView) findViewById(R.id.photo_post_image);

		if (photo != null) {

			// A bitmap is decoded only when the extra was present, so a missing extra leaves the
			// view empty.
			imageView.setImageBitmap(ImageUtil.decodeBitmap(photo.getFile(), 160));
		}

		contentEdit.requestFocus();

		// Routes image taps to the preview case in onClick.
		imageView.setOnClickListener(this);
	}
}
