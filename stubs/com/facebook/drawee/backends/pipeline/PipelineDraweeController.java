/*
 * Holds only its ImageRequest, whereas Fresco's controller also fetches and draws the image.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for Fresco's PipelineDraweeController: shows the image of one ImageRequest.
 */
public class PipelineDraweeController implements DraweeController {

    private final ImageRequest imageRequest;

    PipelineDraweeController(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
    }

    public ImageRequest getImageRequest() {
        return imageRequest;
    }
}
