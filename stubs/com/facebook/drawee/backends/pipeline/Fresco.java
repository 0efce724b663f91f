package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

/**
 * Stand-in for Fresco's entry point: sets up the image pipeline that the drawee views load through.
 */
public class Fresco {

    private static ImagePipeline imagePipeline;

    public static synchronized void initialize(Context context) {
        if (imagePipeline == null) {
            imagePipeline = new ImagePipeline(context.getApplicationContext());
        }
    }

    /**
     * Initializes on demand from a context; Fresco's no-argument getImagePipeline needs initialize
     * called first.
     */
    public static synchronized ImagePipeline getImagePipeline(Context context) {
        initialize(context);
        return imagePipeline;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
