/*
 * Carries only the source Uri and Postprocessor taken from its builder.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * Stand-in for Fresco's ImageRequest: the source of an image and the Postprocessor to run on it.
 */
public class ImageRequest {

    private final Uri sourceUri;
    private final Postprocessor postprocessor;

    ImageRequest(ImageRequestBuilder builder) {
        sourceUri = builder.sourceUri;
        postprocessor = builder.postprocessor;
    }

    public static ImageRequest fromUri(Uri uri) {
        return uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build();
    }

    public static ImageRequest fromUri(String uriString) {
        return uriString == null || uriString.length() == 0 ? null : fromUri(Uri.parse(uriString));
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public Postprocessor getPostprocessor() {
        return postprocessor;
    }
}
