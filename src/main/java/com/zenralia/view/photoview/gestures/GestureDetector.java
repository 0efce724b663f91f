package com.zenralia.view.photoview.gestures;

import android.view.MotionEvent;

/**
 * Detects drag, fling and scale gestures and reports them to an
 * {@link OnGestureListener}.
 */
public interface GestureDetector {

    /**
     * Checks if is scaling.
     *
     * @return true, if is scaling
     */
    public boolean isScaling();

    /**
     * Checks if is dragging.
     *
     * @return true, if is dragging
     */
    public boolean isDragging();

    /**
     * Sets the on gesture listener.
     *
     * @param listener the new on gesture listener
     */
    public void setOnGestureListener(OnGestureListener listener);

    /**
     * Analyzes the given motion event and if applicable triggers the appropriate
     * callbacks on the {@code OnGestureListener} supplied.
     * 
     * @param ev
     *            The current motion event.
     * @return true if the event was handled.
     */
    public boolean onTouchEvent(MotionEvent ev);
}
