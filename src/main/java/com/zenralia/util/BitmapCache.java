/*
 * Two-level bitmap cache: a byte-bounded LRU cache holds strong references, and each bitmap it
 * drops or replaces is copied into a static soft-reference map, where it stays findable until the
 * garbage collector clears it. Reads try the LRU cache first, then the soft map, removing cleared
 * entries as they are found.
 */
package com.zenralia.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.zenralia.common.Logger;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache{
    private static final int MAX_SOFT_SIZE = 40;

    private final int maxSize;

    // Second-level cache holding bitmaps evicted from the LRU cache
    private static final LinkedHashMap<String, SoftReference<Bitmap>> softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(MAX_SOFT_SIZE, 0.75f, true) {
        @Override
        public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
            return super.put(key, value);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
            // Access order (the true flag) makes the eldest entry the least recently read or
            // written, so adding a 41st key drops that one; the map is static, so all instances
            // share this 40-entry limit.
            if (this.size() > MAX_SOFT_SIZE) {
                Logger.debug("tag", "Soft Reference limit , purge one");
                return true;
            }
            return false;
        }
    };

    private final LruCache<String, Bitmap> lruCache;

    public BitmapCache() {
        // 8 * 1024 * 1024 = 8,388,608 bytes, since sizeOf reports bytes; e.g. a 320x320 ARGB_8888
        // bitmap has 1280 row bytes, 409,600 bytes in all, so about 20 fit.
        this.maxSize = 8 * 1024 * 1024;
        lruCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                BitmapCache.this.moveToSoftCache(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return BitmapCache.this.bitmapSize(key, value);
            }
        };
    }

    protected void moveToSoftCache(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        synchronized (softCache) {
            // LruCache calls this both for evictions and for replacement by put, and evicted is
            // not checked, so both land here; it runs under putBitmap's lruCache lock, so locks
            // are taken lruCache first, then softCache.
            softCache.put(key, new SoftReference<Bitmap>(oldValue));
        }
    }

    protected int bitmapSize(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    public boolean putBitmap(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        synchronized (lruCache) {
            lruCache.put(key, bitmap);
        }
        return true;
    }

    public Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        synchronized (lruCache) {
            bitmap = lruCache.get(key);
            if (bitmap != null) {
                return bitmap;
            }
        }

        synchronized (softCache) {
            SoftReference<Bitmap> bitmapReference = softCache.get(key);
            if (bitmapReference != null) {
                bitmap = bitmapReference.get();
                // A soft hit is returned but not moved back into the LRU cache; a cleared
                // reference yields null and drops its key.
                if (bitmap == null) {
                    Logger.debug("tag", "soft reference removed");
                    softCache.remove(key);
                }
            }
        }
        return bitmap;
    }

}
