package com.facebook.common.memory;

/**
 * Stand-in for Fresco's MemoryTrimmable: something that gives memory back when the system runs low.
 */
public interface MemoryTrimmable {

    /**
     * Fresco's trim takes a MemoryTrimType; this one takes no argument.
     */
    void trim();
}
