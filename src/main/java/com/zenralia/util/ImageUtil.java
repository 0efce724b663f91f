/*
 * Decodes image files into bitmaps of bounded size, reads and applies EXIF rotation, scales, saves
 * as JPEG and draws the share card. decodeBitmap first reads only the bounds, then decodes with a
 * power-of-two sample size, and finishes with scaleBitmap for an exact fit. readPictureDegree
 * gives the angle that rotateBitmap takes.
 */
package com.zenralia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: decoding, rotation, scaling, saving and the share card. They keep no state, so
 * they may run on any thread.
 */
public class ImageUtil {

	private static final int SHARE_WIDTH = 720;
	private static final int BLUR_SIDE = 160;

	/** Decodes file so that neither side exceeds maxSide; null when it cannot be decoded. */
	public static Bitmap decodeBitmap(File file, int maxSide) {
		if (file == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		// An unreadable file leaves the bounds at -1, and it is rejected here.
		int longSide = Math.max(options.outWidth, options.outHeight);
		if (longSide <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// The sample size doubles while the halved side still reaches maxSide, so the decode never
		// falls below it: 4000 px with maxSide 1000 gives 4 (1000 px), and 3000 px gives 2 (1500
		// px, then scaled to 1000). maxSide must be positive.
		while (longSide / (options.inSampleSize * 2) >= maxSide) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			return null;
		}
		longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		return longSide > maxSide ? scaleBitmap(bitmap, maxSide / (float) longSide) : bitmap;
	}

	/** The EXIF rotation of the image at path in degrees: 0, 90, 180 or 270. */
	public static int readPictureDegree(String path) {
		try {
			// Flipped or transposed orientations, a missing tag and an unreadable file all give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Writes bitmap as JPEG to target; returns target, or null when writing failed. */
	public static File saveBitmap(Bitmap bitmap, File target) {
		try (FileOutputStream out = new FileOutputStream(target)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? target : null;
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, float factor) {
		// Sides are rounded and kept at least 1 px: 1000x10 at factor 0.01 gives 10x1, not 10x0.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
				Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
	}

	/**
	 * A small mutable ARGB copy (long side at most 160 px) to blur; the source, which may belong
	 * to an image pipeline, is neither kept nor changed.
	 */
	public static Bitmap prepareForBlur(Bitmap source) {
		// Never enlarges: 1080x1920 gives 90x160, and a 100x80 source keeps its size. Drawing
		// through a Canvas yields ARGB_8888 whatever the source's config.
		float factor = Math.min(1f, BLUR_SIDE / (float) Math.max(source.getWidth(), source.getHeight()));
		int w = Math.max(1, Math.round(source.getWidth() * factor));
		int h = Math.max(1, Math.round(source.getHeight() * factor));
		Bitmap copy = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(copy).drawBitmap(source, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return copy;
	}

	/**
	 * The share card: the photo across the top; below it the round avatar, the nickname, the
	 * title and the QR code; the grade, unless null, large on the photo's lower right.
	 */
	public static Bitmap createShareBitmap(Context context, Bitmap avatar, Bitmap photo, Bitmap qrCode,
			String nickname, String title, String grade) {
		// The photo keeps its aspect ratio at 720 px wide: 1080x1440 gives 960, so the card is
		// 720x1160 with the 200 px footer. Without a photo, a white 720 px square stays.
		int photoHeight = photo == null ? SHARE_WIDTH
				: Math.round(SHARE_WIDTH * photo.getHeight() / (float) photo.getWidth());
		int footer = 200;
		Bitmap card = Bitmap.createBitmap(SHARE_WIDTH, photoHeight + footer, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(card);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (photo != null) {
			canvas.drawBitmap(photo, null, new Rect(0, 0, SHARE_WIDTH, photoHeight), paint);
		}
		if (grade != null) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(96);
			paint.setFakeBoldText(true);
			paint.setShadowLayer(6, 0, 2, Color.argb(160, 0, 0, 0));
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(grade, SHARE_WIDTH - 32, photoHeight - 32, paint);
			// Shadow, bold and alignment are reset because the same paint draws the footer texts.
			paint.clearShadowLayer();
			paint.setFakeBoldText(false);
			paint.setTextAlign(Paint.Align.LEFT);
		}
		if (avatar != null) {
			// The avatar is mapped onto the 96 px square at (24, photoHeight + 24), and the radius
			// 48 circle centred at (72, photoHeight + 72) fits exactly inside it; FILL stretches a
			// non-square avatar.
			Matrix matrix = new Matrix();
			matrix.setRectToRect(new RectF(0, 0, avatar.getWidth(), avatar.getHeight()),
					new RectF(24, photoHeight + 24, 120, photoHeight + 120), Matrix.ScaleToFit.FILL);
			BitmapShader shader = new BitmapShader(avatar, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(matrix);
			Paint round = new Paint(Paint.ANTI_ALIAS_FLAG);
			round.setShader(shader);
			canvas.drawCircle(72, photoHeight + 72, 48, round);
		}
		paint.setColor(Color.BLACK);
		paint.setTextSize(32);
		canvas.drawText(nickname == null ? "" : nickname, 144, photoHeight + 64, paint);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(26);
		canvas.drawText(title == null ? "" : title, 144, photoHeight + 112, paint);
		if (qrCode != null) {
			// The QR code fills a 152 px square set 24 px in from the right edge and from the
			// photo.
			canvas.drawBitmap(qrCode, null, new Rect(SHARE_WIDTH - 176, photoHeight + 24,
					SHARE_WIDTH - 24, photoHeight + 176), paint);
		}
		return card;
	}
}
