package com.b.a.b.a;

/**
 * Stand-in for the renamed image loader (Universal-Image-Loader under ProGuard names):
 * QueueProcessingType; the constant is handed on by name to the served QueueProcessingType.
 */
public enum g {
    LIFO
}
