/*
 * Writes zero-filled files of known size into the internal and external cache directories. It then
 * checks the label that CacheUtil.getCacheSize builds, before and after CacheUtil.clearCache.
 */
package com.zenralia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

    private static void write(File file, int bytes) throws Exception {
        // Missing parent folders are created first, so nested paths such as img/a/1.jpg can be
        // written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    /** The settings screen's label: nested files of both cache dirs are summed; clearing keeps the dirs. */
    @Test
    public void sizeCountsBothCacheDirsAndClearEmptiesThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        write(new File(context.getCacheDir(), "img/a/1.jpg"), 1024 * 1024);
        write(new File(context.getExternalCacheDir(), "2.jpg"), 512 * 1024);
        // 1024 KiB plus 512 KiB makes 1536 KiB, which is 1.5 MiB, shown with two decimals as
        // 1.50Mb.
        assertEquals("1.50Mb", CacheUtil.getCacheSize(context));

        CacheUtil.clearCache(context);
        assertEquals("0Kb", CacheUtil.getCacheSize(context));
        assertTrue(context.getCacheDir().isDirectory());

        write(new File(context.getCacheDir(), "3.jpg"), 3 * 1024 + 10);
        // 3 * 1024 + 10 = 3082 bytes, which is about 3.01 KiB; below a megabyte the label shows
        // whole kilobytes, so 3Kb.
        assertEquals("3Kb", CacheUtil.getCacheSize(context));
    }
}
