package com.b.a.b.a;

/**
 * Stand-in for the renamed image loader (Universal-Image-Loader under ProGuard names):
 * ImageScaleType; the constant is handed on by name to the served ImageScaleType.
 */
public enum d {
    IN_SAMPLE_INT
}
