package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for Fresco's PipelineDraweeControllerBuilder.
 */
public class PipelineDraweeControllerBuilder {

    private ImageRequest imageRequest;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    /** The stand-in's controllers hold nothing that a new one could take over. */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    /** The stand-in shows still images only (the first frame of an animation). */
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean enabled) {
        return this;
    }

    public PipelineDraweeController build() {
        return new PipelineDraweeController(imageRequest);
    }
}
