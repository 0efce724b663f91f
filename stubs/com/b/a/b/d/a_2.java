package com.b.a.b.d;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Stand-in for the renamed image loader (Universal-Image-Loader under ProGuard names):
 * BaseImageDownloader, the served one.
 */
public class a_2 extends BaseImageDownloader {

    public a_2(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }
}
