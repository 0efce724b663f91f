package com.facebook.imageformat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Fresco's GifFormatChecker, under the renamed name that the first commit's
 * ImageDecoder calls: walks the GIF blocks and counts the frames.
 */
public final class GifFormatChecker {

    private GifFormatChecker() {
    }

    /** isAnimated(InputStream): true when the GIF holds more than one image. */
    public static boolean a(InputStream is) {
        try {
            byte[] head = new byte[13];
            if (!read(is, head) || head[0] != 'G' || head[1] != 'I' || head[2] != 'F') {
                return false;
            }
            skipColorTable(is, head[10]);
            int frames = 0;
            while (true) {
                int block = is.read();
                // Frames are counted by image descriptors here, whereas Fresco's checker counts
                // graphic control extension headers, so the two can disagree on a GIF whose frames
                // lack those headers.
                if (block == 0x2C) {
                    if (++frames > 1) {
                        return true;
                    }
                    byte[] descriptor = new byte[9];
                    if (!read(is, descriptor)) {
                        return false;
                    }
                    skipColorTable(is, descriptor[8]);
                    is.read();
                    skipSubBlocks(is);
                } else if (block == 0x21) {
                    is.read();
                    skipSubBlocks(is);
                } else {
                    return false;
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean read(InputStream is, byte[] buffer) throws IOException {
        int n = 0;
        int r;
        while (n < buffer.length && (r = is.read(buffer, n, buffer.length - n)) > 0) {
            n += r;
        }
        return n == buffer.length;
    }

    private static void skipColorTable(InputStream is, byte flags) throws IOException {
        if ((flags & 0x80) != 0) {
            skip(is, 3L << ((flags & 0x07) + 1));
        }
    }

    private static void skipSubBlocks(InputStream is) throws IOException {
        int size;
        while ((size = is.read()) > 0) {
            skip(is, size);
        }
        if (size < 0) {
            throw new IOException("truncated");
        }
    }

    private static void skip(InputStream is, long count) throws IOException {
        while (count > 0) {
            long skipped = is.skip(count);
            if (skipped <= 0) {
                if (is.read() < 0) {
                    throw new IOException("truncated");
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
