package com.zenralia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the camera, gallery and crop apps. Results come back to the activity as request 277
 * (camera, into the given file), 278 (gallery, a Uri in the data) and 280 (crop, into the given
 * output).
 */
public class ImageUtils {

	public static final int REQUEST_CAMERA = 277;
	public static final int REQUEST_GALLERY = 278;
	public static final int REQUEST_CROP = 280;

	/**
	 * Both flags are needed: the camera and crop apps write into the Uri, and the crop app also
	 * reads its input.
	 */
	private static final int GRANT = Intent.FLAG_GRANT_READ_URI_PERMISSION
			| Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

	public static void takePhoto(Activity activity, File output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = FileUtils.contentUri(activity, output);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Grant flags cover an intent's data and ClipData but not its extras, so the EXTRA_OUTPUT
		// Uri is repeated as ClipData.
		intent.setClipData(ClipData.newRawUri(null, uri));
		intent.addFlags(GRANT);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** Lets the user choose between the camera (into cameraOutput) and the gallery. */
	public static void pickImage(final Activity activity, final File cameraOutput) {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera; any other choice opens the gallery.
						if (which == 0) {
							takePhoto(activity, cameraOutput);
						} else {
							activity.startActivityForResult(FileUtils.createPickIntent(), REQUEST_GALLERY);
						}
					}
				}).show();
	}

	/** Square crop of source, written as JPEG to output. */
	public static void cropImage(Activity activity, Uri source, Uri output) {
		Uri in = shareable(activity, source);
		Uri out = shareable(activity, output);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(in, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("scale", true);
		// The crop result is asked for in the output Uri as a 640x640 JPEG, not as a bitmap in the
		// returned intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		ClipData clip = ClipData.newRawUri(null, in);
		clip.addItem(new ClipData.Item(out));
		intent.setClipData(clip);
		intent.addFlags(GRANT);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/** Other apps may not be handed file:// Uris; these become content:// Uris of this app. */
	private static Uri shareable(Activity activity, Uri uri) {
		return "file".equals(uri.getScheme()) ? FileUtils.contentUri(activity, new File(uri.getPath())) : uri;
	}
}
