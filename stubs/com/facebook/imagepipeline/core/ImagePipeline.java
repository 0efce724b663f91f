package com.facebook.imagepipeline.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Fresco's image pipeline: decodes res:///id, file:// and content:// images off the UI
 * thread (at most screen size), keeps decoded images in a memory cache, runs the request's
 * Postprocessor on a copy and hands the result to the UI thread.
 */
public class ImagePipeline {

    /** Receives the result on the UI thread: the bitmap, or null when the image cannot be had. */
    public interface Callback {
        void onResult(Bitmap bitmap);
    }

    private final Context context;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;

    public ImagePipeline(Context context) {
        this.context = context;
        memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /** A cached image for a request without a Postprocessor, or null. Safe on the UI thread. */
    public Bitmap getCachedImage(ImageRequest request) {
        if (request == null || request.getPostprocessor() != null) {
            return null;
        }
        return memoryCache.get(request.getSourceUri().toString());
    }

    /**
     * Fresco's fetchDecodedImage takes a caller context and returns a DataSource to subscribe to;
     * this stub instead posts the bitmap, or null on any failure, to the callback on the UI
     * thread.
     */
    public void fetchDecodedImage(final ImageRequest request, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(request.getSourceUri());
                    Postprocessor postprocessor = request.getPostprocessor();
                    if (bitmap != null && postprocessor != null) {
                        Bitmap dest = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        postprocessor.process(dest, bitmap);
                        bitmap = dest;
                    }
                } catch (RuntimeException | OutOfMemoryError e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    private Bitmap decode(Uri uri) {
        String key = uri.toString();
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int target = Math.max(metrics.widthPixels, metrics.heightPixels);
        options.inSampleSize = 1;
        // Every decode is downsampled toward screen size here, while Fresco decodes full size
        // unless the request asks for resizing.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= target) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        bitmap = decode(uri, options);
        if (bitmap != null) {
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) {
        String scheme = uri.getScheme();
        String path = uri.getPath();
        if ("res".equals(scheme) && path != null) {
            try {
                return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(path.substring(1)), options);
            } catch (NumberFormatException | Resources.NotFoundException e) {
                return null;
            }
        }
        InputStream is = null;
        try {
            if ("file".equals(scheme) && path != null) {
                is = new FileInputStream(path);
            } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
                is = context.getContentResolver().openInputStream(uri);
            } else {
                // Other schemes, http and https among them, give no image here, whereas Fresco's
                // pipeline fetches network images.
                return null;
            }
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
