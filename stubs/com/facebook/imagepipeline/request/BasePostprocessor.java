package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;

/**
 * Stand-in for Fresco's BasePostprocessor: copies the source into the destination, then lets
 * process(Bitmap) change the copy in place.
 */
public abstract class BasePostprocessor implements Postprocessor {

    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        int[] pixels = new int[width * height];
        sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        destBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        process(destBitmap);
    }

    public void process(Bitmap bitmap) {
    }
}
