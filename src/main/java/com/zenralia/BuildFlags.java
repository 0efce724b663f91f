/*
 * Compile-time switch: DEBUG_MODE is fixed to false.
 */
package com.zenralia;

public final class BuildFlags {
    public static final boolean DEBUG_MODE = false;
}
