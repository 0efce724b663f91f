package com.facebook.imageformat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Fresco's ImageFormatChecker, under the renamed name that the first commit's
 * ImageDecoder calls: tells the format from the first bytes of an image.
 */
public final class ImageFormatChecker {

    private static final int HEADER_SIZE = 21;

    private ImageFormatChecker() {
    }

    /** getImageFormat_WrapIOException(InputStream) */
    public static ImageFormat b(InputStream is) {
        try {
            byte[] h = new byte[HEADER_SIZE];
            int n = 0;
            int r;
            // The header bytes stay consumed even when the stream supports mark, whereas Fresco's
            // checker marks and resets such a stream so the caller can read it again from the
            // start.
            while (n < HEADER_SIZE && (r = is.read(h, n, HEADER_SIZE - n)) > 0) {
                n += r;
            }
            return getImageFormat(h, n);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static ImageFormat getImageFormat(byte[] h, int n) {
        if (starts(h, n, 0, 0xFF, 0xD8, 0xFF)) {
            return ImageFormat.JPEG;
        }
        if (starts(h, n, 0, 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A)) {
            return ImageFormat.PNG;
        }
        if (starts(h, n, 0, 'G', 'I', 'F', '8', '7', 'a') || starts(h, n, 0, 'G', 'I', 'F', '8', '9', 'a')) {
            return ImageFormat.GIF;
        }
        if (starts(h, n, 0, 'B', 'M')) {
            return ImageFormat.BMP;
        }
        if (starts(h, n, 0, 'R', 'I', 'F', 'F') && starts(h, n, 8, 'W', 'E', 'B', 'P')) {
            if (starts(h, n, 12, 'V', 'P', '8', ' ')) {
                return ImageFormat.WEBP_SIMPLE;
            }
            if (starts(h, n, 12, 'V', 'P', '8', 'L')) {
                return ImageFormat.WEBP_LOSSLESS;
            }
            if (starts(h, n, 12, 'V', 'P', '8', 'X') && n > 20) {
                // VP8X flags: 0x02 animation, 0x10 alpha
                if ((h[20] & 0x02) != 0) {
                    return ImageFormat.WEBP_ANIMATED;
                }
                return (h[20] & 0x10) != 0 ? ImageFormat.WEBP_EXTENDED_WITH_ALPHA : ImageFormat.WEBP_EXTENDED;
            }
        }
        return ImageFormat.UNKNOWN;
    }

    private static boolean starts(byte[] h, int n, int offset, int... expected) {
        if (n < offset + expected.length) {
            return false;
        }
        for (int i = 0; i < expected.length; i++) {
            if ((h[offset + i] & 0xFF) != expected[i]) {
                return false;
            }
        }
        return true;
    }
}
