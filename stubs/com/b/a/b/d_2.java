package com.b.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.b_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Stand-in for the renamed image loader (Universal-Image-Loader under ProGuard names): ImageLoader,
 * handing on to the served com.nostra13.universalimageloader ImageLoader.
 */
public class d_2 {

    private static final d_2 instance = new d_2();

    private final ImageLoader loader = ImageLoader.getInstance();

    /** getInstance() */
    public static d_2 a() {
        return instance;
    }

    /** init(ImageLoaderConfiguration) */
    public void a(e_2 config) {
        loader.init(config.config);
    }

    /** displayImage(String, ImageView) */
    public void a(String uri, ImageView view) {
        loader.displayImage(uri, view);
    }

    /** displayImage(String, ImageView, DisplayImageOptions, ImageLoadingListener) */
    public void a(String uri, ImageView view, c_2 options, final com.b.a.b.f.a_2 listener) {
        ImageLoadingListener l = listener == null ? null : new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View v) {
                listener.a(imageUri, v);
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                listener.a(imageUri, v, new b_2(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                listener.a(imageUri, v, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View v) {
                listener.b(imageUri, v);
            }
        };
        loader.displayImage(uri, view, options == null ? null : options.options, l);
    }

    /** loadImageSync(String) */
    public Bitmap a(String uri) {
        return loader.loadImageSync(uri);
    }

    /** stop() */
    public void h() {
        loader.stop();
    }

    /** clearMemoryCache() */
    public void d() {
        loader.clearMemoryCache();
    }
}
