package com.facebook.imagepipeline.image;

/**
 * Stand-in for Fresco's QualityInfo: how complete a decoded image is.
 */
public interface QualityInfo {

    int getQuality();
}
