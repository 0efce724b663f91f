/*
 * Wraps the shared Universal Image Loader singleton: init configures it once and picks size
 * suffixes from screen width, and the load methods build the final URL, tag the view with it and
 * hand off to the loader with a prebuilt option set. All state is static, so init must run before
 * any load or suffix lookup.
 */
package com.zenralia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtils {

	public static final String THUMB_SUFFIX = "?imageView/2/w/320/h/320/q/92/format/jpg";
	/**
	 * Not final because init may swap this and SMALL_SUFFIX for smaller variants, so read them
	 * after init.
	 */
	public static String LARGE_SUFFIX = "?imageView/2/w/800/h/800/q/92/format/jpg";
	public static String SMALL_SUFFIX = "?imageView/2/w/128/h/128/q/92/format/jpg";

	private static ImageLoader imageLoader = ImageLoader.getInstance();
	private static DisplayImageOptions defaultOptions;
	private static DisplayImageOptions roundedOptions;
	private static DisplayImageOptions fadeOptions;

	static {
		// All three sets cache in memory and on disk, honour EXIF orientation, downsample by an
		// integer factor and decode as RGB_565 at 2 bytes per pixel; fade animates for 512 ms when
		// loaded from network or disk but not from memory, and rounded uses an 8-pixel corner
		// radius.
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		fadeOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new FadeInBitmapDisplayer(512, true, true, false))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		roundedOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new RoundedBitmapDisplayer(8))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static void init(Context context) {
		// Three worker threads, LIFO so the newest queued request runs first, one cached size per
		// image in memory, MD5-named disk files, 15 s connect and 60 s read timeouts, and weak
		// references in the memory cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(context, 15000, 1000 * 60 * 1))
				.threadPriority(3)
				.memoryCache(new WeakMemoryCache())
				.build();
		imageLoader.init(config);

		// smaller image variants on low-resolution screens
		if (ScreenUtils.getScreenWidth() <= 800) {
			LARGE_SUFFIX = "?imageView/2/w/600/h/600/q/100/format/jpg";
			SMALL_SUFFIX = "?imageView/2/w/96/h/96/q/100/format/jpg";
		}
	}

	public static void loadImage(ImageView v, String url, String suffix,
			ImageLoadingListener listener) {
		if (v == null || !(v instanceof ImageView)) {
			return;
		}

		// An empty or null url starts no load and leaves the tag untouched; the listener alone is
		// told that loading failed, with a null FailReason.
		if (TextUtils.isEmpty(url)) {
			if (listener != null) {
				listener.onLoadingFailed(url, v, null);
			}
		} else {
			// The tag holds url plus suffix, the exact URL being loaded.
			final String u = url + suffix;
			v.setTag(u);
			imageLoader.displayImage(u, v, fadeOptions, listener);
		}

	}

	public static void loadImageOrPlaceholder(ImageView v, String url,
			int placeHolder, ImageLoadingListener listener) {
		if (v == null || !(v instanceof ImageView)) {
			return;
		}

		// Empty, "null" or "null_tiny" in any case shows the placeholder directly without calling
		// the listener; other URLs load unchanged, with no suffix, using the rounded options.
		if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null") || "null_tiny".equalsIgnoreCase(url)) {
			v.setImageResource(placeHolder);
		} else {
			v.setTag(url);
			imageLoader.displayImage(url, v, roundedOptions, listener);
		}
	}

	public static Bitmap getCachedBitmap(String url) {
		// Loads on the calling thread and blocks until done, so it may read disk or network, not
		// only the memory cache.
		return imageLoader.loadImageSync(url);
	}

	public static void stop() {
		imageLoader.stop();
	}

	public static void clearMemory() {
		imageLoader.clearMemoryCache();
		System.gc();
	}
}
