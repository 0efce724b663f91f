package com.facebook.imagepipeline.animated.factory;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.EncodedImage;

/**
 * Stand-in for Fresco's AnimatedImageFactory, under the renamed names that the first commit's
 * ImageDecoder calls: the animated-image decoder, which the pipeline that builds an ImageDecoder
 * hands in.
 */
public interface AnimatedImageFactory {

    /** decodeGif */
    CloseableImage a(EncodedImage encodedImage, ImageDecodeOptions options);

    /** decodeWebP */
    CloseableImage b(EncodedImage encodedImage, ImageDecodeOptions options);
}
