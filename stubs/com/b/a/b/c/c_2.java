package com.b.a.b.c;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Stand-in for the renamed image loader (Universal-Image-Loader under ProGuard names):
 * RoundedBitmapDisplayer, the served one.
 */
public class c_2 extends RoundedBitmapDisplayer {

    public c_2(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
