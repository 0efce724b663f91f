package com.b.a.b.c;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Stand-in for the renamed image loader (Universal-Image-Loader under ProGuard names):
 * FadeInBitmapDisplayer, the served one.
 */
public class b_2 extends FadeInBitmapDisplayer {

    public b_2(int durationMillis, boolean network, boolean disk, boolean memory) {
        super(durationMillis, network, disk, memory);
    }
}
