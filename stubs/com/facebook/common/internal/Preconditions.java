package com.facebook.common.internal;

/**
 * Stand-in for Fresco's Preconditions, under the renamed names that the first commit's Fresco files
 * call.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /** checkArgument(boolean) */
    public static void a(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /** checkNotNull(T) */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
