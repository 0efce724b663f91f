/*
 * Turns an encoded image into a CloseableImage according to its format. The four-argument a reads
 * the format from encodedImage.e(). When that is null or UNKNOWN, it detects the format with
 * ImageFormatChecker.b on the InputStream from encodedImage.d(). It then dispatches: JPEG goes to
 * the length-limited static decode with the caller's QualityInfo, GIF to a header-checked path,
 * WEBP_ANIMATED to the animated factory, and UNKNOWN to an exception; every other format gets the
 * full static decode. Each static decode takes a bitmap reference from the platform factory, wraps
 * it in a CloseableStaticBitmap and closes its own reference before returning.
 */
package com.facebook.imagepipeline.decoder;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imageformat.GifFormatChecker;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.animated.factory.AnimatedImageFactory;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;

import java.io.InputStream;

public class ImageDecoder {

    private final AnimatedImageFactory a;
    private final PlatformBitmapFactory b;

    public ImageDecoder(AnimatedImageFactory animatedFactory, PlatformBitmapFactory bitmapFactory) {
        this.a = animatedFactory;
        this.b = bitmapFactory;
    }

    public CloseableImage a(EncodedImage encodedImage, int length, QualityInfo qualityInfo, ImageDecodeOptions options) {
        CloseableImage closeableImage;
        ImageFormat imageFormat = encodedImage.e();
        if (imageFormat == null || imageFormat == ImageFormat.UNKNOWN) {
            imageFormat = ImageFormatChecker.b(encodedImage.d());
        }
        switch (imageFormat) {
            case JPEG:
                closeableImage = a(encodedImage, length, qualityInfo);
                break;
            case GIF:
                closeableImage = a(encodedImage, options);
                break;
            case UNKNOWN:
                // Reached only when detection also yields UNKNOWN, because a stored UNKNOWN sends
                // the image through detection first.
                throw new IllegalArgumentException("unknown image format");
            case WEBP_ANIMATED:
                closeableImage = b(encodedImage, options);
                break;
            default:
                closeableImage = a(encodedImage);
                break;
        }
        return closeableImage;
    }

    public CloseableImage a(EncodedImage encodedImage, ImageDecodeOptions options) {
        InputStream inp = encodedImage.d();
        if (inp == null) {
            return null;
        }
        // A GIF-labelled image whose stream fails this header check is decoded as a still bitmap
        // instead, and a null stream gives null.
        if (GifFormatChecker.a(inp)) {
            return a.a(encodedImage, options);
        }
        return a(encodedImage);
    }

    public CloseableStaticBitmap a(EncodedImage encodedImage) {
        CloseableReference<Bitmap> bitmapReference = this.b.a(encodedImage);
        try {
            // Non-JPEG static images get the fixed ImmutableQualityInfo.a rather than a
            // QualityInfo from the caller.
            CloseableStaticBitmap closeableStaticBitmap = new CloseableStaticBitmap(bitmapReference, ImmutableQualityInfo.a, encodedImage.f());
            return closeableStaticBitmap;
        } finally {
            // Runs both on success and when the constructor throws, so this method's reference is
            // released on every exit.
            bitmapReference.close();
        }
    }

    public CloseableStaticBitmap a(EncodedImage encodedImage, int length, QualityInfo qualityInfo) {
        CloseableReference<Bitmap> bitmapReference = this.b.a(encodedImage, length);
        try {
            CloseableStaticBitmap closeableStaticBitmap = new CloseableStaticBitmap(bitmapReference, qualityInfo, encodedImage.f());
            return closeableStaticBitmap;
        } finally {
            bitmapReference.close();
        }
    }

    public CloseableImage b(EncodedImage encodedImage, ImageDecodeOptions options) {
        return this.a.b(encodedImage, options);
    }
}
