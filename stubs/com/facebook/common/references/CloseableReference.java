package com.facebook.common.references;

import java.io.Closeable;

/**
 * Stand-in for Fresco's CloseableReference: a counted reference to a value; the value is released
 * when its last reference closes.
 */
public final class CloseableReference<T> implements Closeable, Cloneable {

    /** Frees a value once no reference holds it. */
    public interface Releaser<T> {
        void release(T value);
    }

    private static final class Shared<T> {
        final T value;
        final Releaser<T> releaser;
        int count = 1;

        Shared(T value, Releaser<T> releaser) {
            this.value = value;
            this.releaser = releaser;
        }
    }

    private final Shared<T> shared;
    private boolean closed;

    private CloseableReference(Shared<T> shared) {
        this.shared = shared;
    }

    public static <T> CloseableReference<T> of(T value, Releaser<T> releaser) {
        // A null value or releaser is taken here, and a null releaser frees nothing; Fresco's of
        // returns null for a null value and rejects a null releaser.
        return new CloseableReference<T>(new Shared<T>(value, releaser));
    }

    public synchronized T get() {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        return shared.value;
    }

    @Override
    public CloseableReference<T> clone() {
        synchronized (shared) {
            if (closed || shared.count == 0) {
                throw new IllegalStateException("closed");
            }
            shared.count++;
        }
        return new CloseableReference<T>(shared);
    }

    @Override
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        boolean last;
        synchronized (shared) {
            last = --shared.count == 0;
        }
        if (last && shared.releaser != null) {
            shared.releaser.release(shared.value);
        }
    }
}
