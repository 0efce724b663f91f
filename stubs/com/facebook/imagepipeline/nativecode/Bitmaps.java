package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;

/**
 * Stand-in for Fresco's Bitmaps, with BITMAP_CONFIG under the renamed name that the first commit's
 * files read.
 */
public class Bitmaps {

    /** BITMAP_CONFIG */
    public static final Bitmap.Config a = Bitmap.Config.ARGB_8888;
}
