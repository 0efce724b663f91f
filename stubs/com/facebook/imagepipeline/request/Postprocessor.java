package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;

/**
 * Stand-in for Fresco's Postprocessor: works on a copy of each decoded image, off the UI thread,
 * before it is shown.
 */
public interface Postprocessor {

    /** Fills destBitmap, of the source's size, from sourceBitmap, which must stay unchanged. */
    void process(Bitmap destBitmap, Bitmap sourceBitmap);
}
