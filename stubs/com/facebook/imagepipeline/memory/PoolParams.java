package com.facebook.imagepipeline.memory;

/**
 * Stand-in for Fresco's PoolParams: how many bytes of free values a pool may keep for reuse.
 */
public class PoolParams {

    public final int maxFreeBytes;

    public PoolParams(int maxFreeBytes) {
        this.maxFreeBytes = maxFreeBytes;
    }
}
