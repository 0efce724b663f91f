package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * Stand-in for Fresco's ImageRequestBuilder.
 */
public class ImageRequestBuilder {

    Uri sourceUri;
    Postprocessor postprocessor;

    private ImageRequestBuilder(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public static ImageRequestBuilder fromRequest(ImageRequest imageRequest) {
        return newBuilderWithSource(imageRequest.getSourceUri()).setPostprocessor(imageRequest.getPostprocessor());
    }

    public ImageRequestBuilder setPostprocessor(Postprocessor postprocessor) {
        this.postprocessor = postprocessor;
        return this;
    }

    /** Local images are decoded whole at once, so there is nothing to render progressively. */
    public ImageRequestBuilder setProgressiveRenderingEnabled(boolean enabled) {
        // The flag is ignored here, whereas Fresco's builder stores it on the request.
        return this;
    }

    public ImageRequest build() {
        return new ImageRequest(this);
    }
}
