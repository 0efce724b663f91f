package com.facebook.imagepipeline.memory;

import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Stand-in for Fresco's BasePool, under the renamed names that the first commit's BitmapPool calls
 * and overrides: values are kept by bucketed size after release and handed out again by get.
 */
public abstract class BasePool<V> implements MemoryTrimmable {

    private final MemoryTrimmableRegistry registry;
    private final PoolParams params;
    private final PoolStatsTracker statsTracker;
    private final Map<Integer, LinkedList<V>> freeValues = new HashMap<Integer, LinkedList<V>>();
    private int freeBytes;

    protected BasePool(MemoryTrimmableRegistry registry, PoolParams params, PoolStatsTracker statsTracker) {
        this.registry = registry;
        this.params = params;
        this.statsTracker = statsTracker;
    }

    /** initialize(): registers with the trimmable registry. */
    protected void a() {
        registry.registerMemoryTrimmable(this);
    }

    /** alloc(int bucketedSize) */
    protected abstract V b(int bucketedSize);

    /** free(V) */
    protected abstract void b(V value);

    /** getBucketedSizeForValue(V) */
    protected abstract int c(V value);

    /** isReusable(V) */
    protected boolean d(V value) {
        return true;
    }

    /** getBucketedSize(int requestSize) */
    protected abstract int c(int requestSize);

    /** getSizeInBytes(int bucketedSize) */
    protected abstract int d(int bucketedSize);

    public synchronized V get(int size) {
        int bucketedSize = c(size);
        int bytes = d(bucketedSize);
        LinkedList<V> list = freeValues.get(bucketedSize);
        while (list != null && !list.isEmpty()) {
            V value = list.removeFirst();
            freeBytes -= bytes;
            if (d(value)) {
                statsTracker.onValueReuse(bytes);
                return value;
            }
            b(value);
            statsTracker.onFree(bytes);
        }
        // Allocation here is never refused for size, whereas Fresco's pool also counts bytes in
        // use and throws past its hard cap.
        statsTracker.onAlloc(bytes);
        return b(bucketedSize);
    }

    public synchronized void release(V value) {
        int bucketedSize = c(value);
        int bytes = d(bucketedSize);
        if (!d(value) || freeBytes + bytes > params.maxFreeBytes) {
            b(value);
            statsTracker.onFree(bytes);
            return;
        }
        LinkedList<V> list = freeValues.get(bucketedSize);
        if (list == null) {
            list = new LinkedList<V>();
            freeValues.put(bucketedSize, list);
        }
        list.add(value);
        freeBytes += bytes;
    }

    @Override
    public synchronized void trim() {
        for (Map.Entry<Integer, LinkedList<V>> entry : freeValues.entrySet()) {
            int bytes = d(entry.getKey());
            for (V value : entry.getValue()) {
                b(value);
                statsTracker.onFree(bytes);
            }
        }
        freeValues.clear();
        freeBytes = 0;
    }
}
