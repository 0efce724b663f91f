package com.facebook.imagepipeline.memory;

/**
 * Stand-in for Fresco's PoolStatsTracker: told of each value a pool allocates, reuses or frees.
 */
public interface PoolStatsTracker {

    void onAlloc(int sizeInBytes);

    void onValueReuse(int sizeInBytes);

    void onFree(int sizeInBytes);
}
