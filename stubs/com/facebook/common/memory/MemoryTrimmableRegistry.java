package com.facebook.common.memory;

/**
 * Stand-in for Fresco's MemoryTrimmableRegistry: the owner that trims what registers with it.
 */
public interface MemoryTrimmableRegistry {

    /**
     * Fresco's registry also has unregisterMemoryTrimmable; this one cannot unregister.
     */
    void registerMemoryTrimmable(MemoryTrimmable trimmable);
}
