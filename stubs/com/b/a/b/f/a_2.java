package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.b.a.b.a.b_2;

/**
 * Stand-in for the renamed image loader (Universal-Image-Loader under ProGuard names):
 * ImageLoadingListener.
 */
public interface a_2 {

    /** onLoadingStarted */
    void a(String imageUri, View view);

    /** onLoadingFailed */
    void a(String imageUri, View view, b_2 failReason);

    /** onLoadingComplete */
    void a(String imageUri, View view, Bitmap loadedImage);

    /** onLoadingCancelled */
    void b(String imageUri, View view);
}
