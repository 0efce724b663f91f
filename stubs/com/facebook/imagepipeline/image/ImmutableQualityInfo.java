package com.facebook.imagepipeline.image;

/**
 * Stand-in for Fresco's ImmutableQualityInfo, with FULL_QUALITY under the renamed name that the
 * first commit's ImageDecoder reads.
 */
public class ImmutableQualityInfo implements QualityInfo {

    /** FULL_QUALITY */
    public static final QualityInfo a = new ImmutableQualityInfo(Integer.MAX_VALUE);

    private final int quality;

    public ImmutableQualityInfo(int quality) {
        this.quality = quality;
    }

    @Override
    public int getQuality() {
        return quality;
    }
}
