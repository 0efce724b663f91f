/*
 * Single-method callback that receives a Bitmap through onBitmap.
 */
package com.zenralia.listener;

import android.graphics.Bitmap;

public interface BitmapCallback {
    /**
     * 回调方法
     */
    void onBitmap(Bitmap bitmap);
}
