package com.zenralia.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image files shared with the camera, gallery and crop apps.
 */
public class FileUtils {

	/** A new empty .jpg in the app's pictures directory, or null when none can be made. */
	public static File createImageFile() {
		Context context = AppUtils.getAppContext();
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir gives null when external storage is not available, so the file falls
		// back to internal storage.
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		try {
			dir.mkdirs();
			// createTempFile puts random digits between prefix and suffix and creates the empty
			// file; it throws when the directory could not be made, and that gives null.
			return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
		} catch (IOException e) {
			return null;
		}
	}

	/** A content:// Uri that other apps may be granted for a file of this app (file_paths.xml). */
	static Uri contentUri(Context context, File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/** Hands the file of a file:// Uri to the media scanner. */
	public static void scanFile(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			MediaScannerConnection.scanFile(context, new String[] { uri.getPath() }, null, null);
		}
	}

	/**
	 * The file path of a file:// or content:// Uri. Content the media store gives no readable
	 * path for is copied into the cache directory. Null when it cannot be read.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			// A null cursor, an empty result or a path the app cannot read all fall through to
			// copying the stream.
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (Exception e) {
			// no DATA column: copy the content below
		}
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			if (in == null) {
				return null;
			}
			// Every call makes a new copy named .jpg, whatever the content's type.
			File copy = File.createTempFile("IMG_", ".jpg", context.getCacheDir());
			try (OutputStream out = new FileOutputStream(copy)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			return copy.getPath();
		} catch (Exception e) {
			return null;
		}
	}

	/** Picks an image from the gallery. */
	public static Intent createPickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}
}
