package com.zenralia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.d_2;
import com.b.a.b.e_2;

public class ImageLoaderUtils {

	/**
	 * Final, so init never changes it, unlike the two suffixes below.
	 */
	public static final String THUMB_SUFFIX = "?imageView/2/w/320/h/320/q/92/format/jpg";
	/**
	 * Reassigned by init on screens 800 px wide or less, so reads made before init see the larger
	 * defaults.
	 */
	public static String LARGE_SUFFIX = "?imageView/2/w/800/h/800/q/92/format/jpg";
	public static String SMALL_SUFFIX = "?imageView/2/w/128/h/128/q/92/format/jpg";

	private static d_2 imageLoader = d_2.a();
	private static com.b.a.b.c_2 defaultOptions;
	private static com.b.a.b.c_2 roundedOptions;
	private static com.b.a.b.c_2 fadeOptions;

	static {
		defaultOptions = new com.b.a.b.c_2.a_2().b(true).d(true).e(true)
				.a(com.b.a.b.a.d.IN_SAMPLE_INT).a(Bitmap.Config.RGB_565)
				.d();
		fadeOptions = new com.b.a.b.c_2.a_2().b(true).d(true).e(true)
				.a(com.b.a.b.a.d.IN_SAMPLE_INT).a(new com.b.a.b.c.b_2(512, true, true, false))
				.a(Bitmap.Config.RGB_565)
				.d();
		roundedOptions = new com.b.a.b.c_2.a_2().b(true).d(true).e(true)
				.a(com.b.a.b.a.d.IN_SAMPLE_INT).a(new com.b.a.b.c.c_2(8))
				.a(Bitmap.Config.RGB_565)
				.d();
	}

	public static void init(Context context) {
		e_2 config = new e_2.a_2(context)
				.b(3).a()
				.b(new com.b.a.a.a.b.c_2()).a(com.b.a.b.a.g.LIFO)
				.a(new com.b.a.b.d.a_2(context, 15000, 1000 * 60 * 1))
				.a(3)
				.a(new com.b.a.a.b.a.h())
				.c();
		imageLoader.a(config);

		// smaller image variants on low-resolution screens
		if (ScreenUtils.getScreenWidth() <= 800) {
			// Runs only after the loader is configured; code that cached the old suffixes keeps
			// the larger sizes.
			LARGE_SUFFIX = "?imageView/2/w/600/h/600/q/100/format/jpg";
			SMALL_SUFFIX = "?imageView/2/w/96/h/96/q/100/format/jpg";
		}
	}

	public static void loadImage(ImageView v, String url, String suffix,
			com.b.a.b.f.a_2 listener) {
		if (v == null || !(v instanceof ImageView)) {
			return;
		}

		// An empty or null url starts no load and leaves the tag untouched; the listener alone is
		// told, with a null second detail.
		if (TextUtils.isEmpty(url)) {
			if (listener != null) {
				listener.a(url, (View)v, (com.b.a.b.a.b_2) null);
			}
		} else {
			final String u = url + suffix;
			// The tag holds the exact string handed to the loader, suffix included.
			v.setTag(u);
			imageLoader.a(u, v, fadeOptions, listener);
		}

	}

	public static void loadImageOrPlaceholder(ImageView v, String url,
			int placeHolder, com.b.a.b.f.a_2 listener) {
		if (v == null || !(v instanceof ImageView)) {
			return;
		}

		// The literal strings "null" and "null_tiny", in any case, count as missing and show the
		// placeholder instead.
		if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null") || "null_tiny".equalsIgnoreCase(url)) {
			((ImageView)v).setImageResource(placeHolder);
		} else {
			v.setTag(url);
			imageLoader.a(url, v, roundedOptions, listener);
		}
	}

	public static Bitmap getCachedBitmap(String url) {
		return imageLoader.a(url);
	}

	public static void stop() {
		imageLoader.h();
	}

	public static void clearMemory() {
		imageLoader.d();
		// Only requests a collection after the memory clear; the runtime may ignore it.
		System.gc();
	}
}
