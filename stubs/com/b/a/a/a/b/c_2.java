package com.b.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Stand-in for the renamed image loader (Universal-Image-Loader under ProGuard names):
 * Md5FileNameGenerator, the served one.
 */
public class c_2 extends Md5FileNameGenerator {
}
