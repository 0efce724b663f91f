package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Stand-in for the renamed image loader (Universal-Image-Loader under ProGuard names):
 * ImageLoaderConfiguration, holding the served ImageLoaderConfiguration.
 */
public class e_2 {

    final ImageLoaderConfiguration config;

    private e_2(ImageLoaderConfiguration config) {
        this.config = config;
    }

    /** ImageLoaderConfiguration.Builder */
    public static class a_2 {

        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** threadPoolSize(int) */
        public a_2 b(int size) {
            builder.threadPoolSize(size);
            return this;
        }

        /** threadPriority(int) */
        public a_2 a(int priority) {
            builder.threadPriority(priority);
            return this;
        }

        /** denyCacheImageMultipleSizesInMemory() */
        public a_2 a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        /** diskCacheFileNameGenerator(FileNameGenerator) */
        public a_2 b(FileNameGenerator generator) {
            builder.diskCacheFileNameGenerator(generator);
            return this;
        }

        /** tasksProcessingOrder(QueueProcessingType) */
        public a_2 a(com.b.a.b.a.g type) {
            builder.tasksProcessingOrder(QueueProcessingType.valueOf(type.name()));
            return this;
        }

        /** imageDownloader(ImageDownloader) */
        public a_2 a(ImageDownloader downloader) {
            builder.imageDownloader(downloader);
            return this;
        }

        /** memoryCache(MemoryCache) */
        public a_2 a(MemoryCache cache) {
            builder.memoryCache(cache);
            return this;
        }

        /** build() */
        public e_2 c() {
            return new e_2(builder.build());
        }
    }
}
