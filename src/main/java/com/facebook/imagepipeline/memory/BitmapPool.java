/*
 * Pools bitmaps for BasePool and counts each size as the number of rows in a bitmap one pixel
 * wide. The Object overrides cast their argument and forward to the Bitmap methods. Request sizes
 * serve as bucket sizes unchanged, the byte count is the bucket size times 4, and b(Bitmap)
 * divides the allocation byte count by the same 4.
 */
package com.facebook.imagepipeline.memory;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.imagepipeline.nativecode.Bitmaps;

import javax.annotation.concurrent.ThreadSafe;

@TargetApi(21)
@ThreadSafe
public class BitmapPool extends BasePool {
    public BitmapPool(MemoryTrimmableRegistry memoryTrimmableRegistry, PoolParams params, PoolStatsTracker statsTracker) {
        super(memoryTrimmableRegistry, params, statsTracker);
        a();
    }

    @Override
    protected Object b(int size) {
        return i(size);
    }

    @Override
    protected void b(Object value) {
        a((Bitmap) value);
    }

    @Override
    protected int c(Object value) {
        return b((Bitmap) value);
    }

    @Override
    protected boolean d(Object value) {
        return c((Bitmap) value);
    }

    protected Bitmap i(int size) {
        // Example: size 1000 gives a 1x1000 bitmap, which d counts as 4000 bytes and b turns back
        // into 1000.
        return Bitmap.createBitmap(1, size, Bitmaps.a);
    }

    protected void a(Bitmap value) {
        Preconditions.a(value);
        value.recycle();
    }

    protected boolean c(Bitmap bitmap) {
        Preconditions.a(bitmap);
        // A bitmap can be reused only if it is not recycled, is mutable and has config Bitmaps.a.
        return !bitmap.isRecycled() && bitmap.isMutable() && Bitmaps.a.equals(bitmap.getConfig());
    }

    @Override
    protected int c(int requestSize) {
        return requestSize;
    }

    @Override
    protected int d(int bucketedSize) {
        return bucketedSize * 4;
    }

    protected int b(Bitmap bitmap) {
        Preconditions.a(bitmap);
        return bitmap.getAllocationByteCount() / 4;
    }
}
