/*
 * Reports and empties the app's two cache directories, internal and external. Both public methods
 * walk the same pair of directories recursively. The size is summed file by file and shown in
 * kilobytes or megabytes, and clearing removes every entry beneath each directory.
 */
package com.zenralia.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache directories (internal and external), where the image
 * caches keep their files.
 */
public class CacheUtil {

	/** The size as text, "0Kb" for an empty cache, "12Kb", or "1.50Mb" from one megabyte on. */
	public static String getCacheSize(Context context) throws Exception {
		long bytes = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
		// Below 1 MiB the kilobytes are floored by integer division: 1023 bytes give "0Kb" and
		// 1536 give "1Kb".
		if (bytes < 1024 * 1024) {
			return bytes / 1024 + "Kb";
		}
		return String.format(Locale.US, "%.2fMb", bytes / (1024.0 * 1024.0));
	}

	/** Deletes everything inside the cache directories; the directories stay. */
	public static void clearCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/**
	 * Children go depth first, so a subdirectory is already empty when its own delete() runs;
	 * failed deletes are ignored.
	 */
	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteContents(child);
			child.delete();
		}
	}
}
