package com.facebook.imagepipeline.image;

import com.facebook.imageformat.ImageFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stand-in for Fresco's EncodedImage, under the renamed names that the first commit's ImageDecoder
 * calls: the undecoded bytes of an image with their format and rotation.
 */
public class EncodedImage {

    private final byte[] bytes;
    private final ImageFormat imageFormat;
    private final int rotationAngle;

    public EncodedImage(byte[] bytes, ImageFormat imageFormat, int rotationAngle) {
        this.bytes = bytes;
        this.imageFormat = imageFormat;
        this.rotationAngle = rotationAngle;
    }

    /** getInputStream(): a new stream over the bytes on each call; null without bytes. */
    public InputStream d() {
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    /** getImageFormat() */
    public ImageFormat e() {
        return imageFormat;
    }

    /** getRotationAngle() */
    public int f() {
        return rotationAngle;
    }

    public int getSize() {
        return bytes == null ? 0 : bytes.length;
    }
}
