package com.facebook.imagepipeline.bitmaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.nativecode.Bitmaps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Fresco's PlatformBitmapFactory, under the renamed names that the first commit's
 * ImageDecoder calls: decodes with the platform BitmapFactory into references that recycle the
 * bitmap.
 */
public class PlatformBitmapFactory {

    private static final CloseableReference.Releaser<Bitmap> RECYCLER = new CloseableReference.Releaser<Bitmap>() {
        @Override
        public void release(Bitmap value) {
            value.recycle();
        }
    };

    /** decodeFromEncodedImage(EncodedImage) */
    public CloseableReference<Bitmap> a(EncodedImage encodedImage) {
        return a(encodedImage, encodedImage.getSize());
    }

    /** decodeJPEGFromEncodedImage(EncodedImage, int): decodes the first length bytes. */
    public CloseableReference<Bitmap> a(EncodedImage encodedImage, int length) {
        byte[] data = readAll(encodedImage.d());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmaps.a;
        options.inMutable = true;
        // Only the first length bytes are decoded, as they stand, with no end-of-image marker
        // added, whereas Fresco's decoder appends one to a JPEG that is cut short.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, Math.min(length, data.length), options);
        if (bitmap == null) {
            throw new IllegalStateException("cannot decode the image");
        }
        return CloseableReference.of(bitmap, RECYCLER);
    }

    private static byte[] readAll(InputStream is) {
        if (is == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
