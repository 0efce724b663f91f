/*
 * Reports which WebP variants this device can decode, and transcodes WebP streams to JPEG or PNG
 * through native methods. Loading the class first runs ImagePipelineNativeLoader.a(), then probes
 * extended WebP support once and stores the result in b, which a(ImageFormat) reads for the
 * lossless and extended formats.
 */
package com.facebook.imagepipeline.nativecode;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import com.facebook.common.internal.DoNotStrip;
import com.facebook.common.internal.Preconditions;
import com.facebook.imageformat.ImageFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@DoNotStrip
public class WebpTranscoder {

    /**
     * Base64 text of a sample WebP image, decoded only by the API 17 probe in a().
     */
    private static final String a = "UklGRkoAAABXRUJQVlA4WAoAAAAQAAAAAAAAAAAAQUxQSAwAAAARBxAR/Q9ERP8DAABWUDggGAAAABQBAJ0BKgEAAQAAAP4AAA3AAP7mtQAAAA==";

    private static final boolean b;

    static {
        ImagePipelineNativeLoader.a();
        b = a();
    }

    public static boolean a(ImageFormat imageFormat) {
        boolean supported = false;
        switch (imageFormat) {
            case WEBP_SIMPLE:
                // Simple WebP needs API 14 or later, so on API 13 this returns false.
                if (Build.VERSION.SDK_INT >= 14) {
                    supported = true;
                }
                return supported;
            case WEBP_LOSSLESS:
            case WEBP_EXTENDED:
            case WEBP_EXTENDED_WITH_ALPHA:
                if (b) {
                    supported = true;
                }
                return supported;
            case WEBP_ANIMATED:
                return false;
            default:
                // Formats that are not WebP go to Preconditions.a(false), and if that returns, the
                // answer is false.
                Preconditions.a(false);
                return supported;
        }
    }

    // On API 17 the sample image must decode to 1x1 bounds to count as supported
    private static boolean a() {
        boolean supported = false;
        // Below API 17 the probe returns false without decoding, and above 17 it returns true
        // without decoding.
        if (Build.VERSION.SDK_INT >= 17) {
            if (Build.VERSION.SDK_INT == 17) {
                byte[] decodedBytes = Base64.decode(a, 0);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the size without allocating pixels, and a failed
                // decode leaves bounds other than 1x1.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);
                if (options.outHeight != 1 || options.outWidth != 1) {
                    return supported;
                }
            }
            supported = true;
        }
        return supported;
    }

    public static void a(InputStream inputStream, OutputStream outputStream, int quality) throws IOException {
        // Both streams pass through Preconditions.a before the native call, and quality is passed
        // on unchanged.
        nativeTranscodeWebpToJpeg(Preconditions.a(inputStream), Preconditions.a(outputStream), quality);
    }

    public static void a(InputStream input, OutputStream output) throws IOException {
        nativeTranscodeWebpToPng(Preconditions.a(input), Preconditions.a(output));
    }

    @DoNotStrip
    private static native void nativeTranscodeWebpToJpeg(InputStream inputStream, OutputStream outputStream, int quality) throws IOException;

    @DoNotStrip
    private static native void nativeTranscodeWebpToPng(InputStream inputStream, OutputStream outputStream) throws IOException;
}
