package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

/**
 * Stand-in for the renamed image loader (Universal-Image-Loader under ProGuard names):
 * WeakMemoryCache, the served one.
 */
public class h extends WeakMemoryCache {
}
