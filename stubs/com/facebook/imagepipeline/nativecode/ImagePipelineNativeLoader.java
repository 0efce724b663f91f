package com.facebook.imagepipeline.nativecode;

/**
 * Stand-in for Fresco's ImagePipelineNativeLoader, under the renamed name that the first commit's
 * WebpTranscoder calls. It loads the native image library when the device has one; this build ships
 * none, so the native transcode methods stay unbound and throw UnsatisfiedLinkError if called.
 */
public class ImagePipelineNativeLoader {

    /** load() */
    public static void a() {
        try {
            // Unlike Fresco's loader, a missing library is silently ignored.
            System.loadLibrary("imagepipeline");
        } catch (UnsatisfiedLinkError e) {
            // no native library here
        }
    }
}
