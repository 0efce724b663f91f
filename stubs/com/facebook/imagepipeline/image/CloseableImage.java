package com.facebook.imagepipeline.image;

import java.io.Closeable;

/**
 * Stand-in for Fresco's CloseableImage: a decoded image that frees its memory on close.
 */
public abstract class CloseableImage implements Closeable {

    @Override
    public abstract void close();
}
