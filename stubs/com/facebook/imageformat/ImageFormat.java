package com.facebook.imageformat;

/**
 * Stand-in for Fresco's ImageFormat: the formats that ImageFormatChecker tells apart.
 */
public enum ImageFormat {
    WEBP_SIMPLE, WEBP_LOSSLESS, WEBP_EXTENDED, WEBP_EXTENDED_WITH_ALPHA, WEBP_ANIMATED,
    JPEG, PNG, GIF, BMP, UNKNOWN
}
