/*
 * The first close releases this object's cloned reference, and any later close does nothing.
 */
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;

/**
 * Stand-in for Fresco's CloseableStaticBitmap: a decoded still image; it holds its own clone of the
 * bitmap reference.
 */
public class CloseableStaticBitmap extends CloseableImage {

    private CloseableReference<Bitmap> bitmapReference;
    private final QualityInfo qualityInfo;
    private final int rotationAngle;

    public CloseableStaticBitmap(CloseableReference<Bitmap> bitmapReference, QualityInfo qualityInfo, int rotationAngle) {
        this.bitmapReference = bitmapReference.clone();
        this.qualityInfo = qualityInfo;
        this.rotationAngle = rotationAngle;
    }

    public synchronized Bitmap getUnderlyingBitmap() {
        return bitmapReference == null ? null : bitmapReference.get();
    }

    public QualityInfo getQualityInfo() {
        return qualityInfo;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    @Override
    public synchronized void close() {
        if (bitmapReference != null) {
            bitmapReference.close();
            bitmapReference = null;
        }
    }
}
