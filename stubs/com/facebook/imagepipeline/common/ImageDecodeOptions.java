package com.facebook.imagepipeline.common;

/**
 * Stand-in for Fresco's ImageDecodeOptions: the options handed to the animated decoders.
 */
public class ImageDecodeOptions {
}
