package com.b.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Stand-in for the renamed image loader (Universal-Image-Loader under ProGuard names):
 * DisplayImageOptions, holding the served DisplayImageOptions.
 */
public class c_2 {

    final DisplayImageOptions options;

    private c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** DisplayImageOptions.Builder */
    public static class a_2 {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** cacheInMemory(boolean) */
        public a_2 b(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        /** cacheOnDisk(boolean) */
        public a_2 d(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        /** considerExifParams(boolean) */
        public a_2 e(boolean consider) {
            builder.considerExifParams(consider);
            return this;
        }

        /** imageScaleType(ImageScaleType) */
        public a_2 a(com.b.a.b.a.d scaleType) {
            builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
            return this;
        }

        /** bitmapConfig(Bitmap.Config) */
        public a_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        /** displayer(BitmapDisplayer) */
        public a_2 a(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        /** build() */
        public c_2 d() {
            return new c_2(builder.build());
        }
    }
}
