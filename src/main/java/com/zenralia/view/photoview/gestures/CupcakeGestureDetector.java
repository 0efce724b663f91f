package com.zenralia.view.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.zenralia.view.photoview.log.LogManager;

/**
 * The Class CupcakeGestureDetector.
 */
public class CupcakeGestureDetector implements GestureDetector{

    /**
     * Tag passed to LogManager when the velocity tracker cannot be obtained.
     */
    private static final String TAG = "CupcakeGestureDetector";

    /** The velocity tracker. */
    private VelocityTracker velocityTracker;

    /** The is dragging. */
    private boolean isDragging;

    /** The last x and y. */
    float lastX, lastY;
    
    /** The min fling velocity. */
    final float minFlingVelocity;

    /** The touch slop. */
    final float touchSlop;

    /** The listener. */
    protected OnGestureListener listener;

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Instantiates a new cupcake gesture detector.
     *
     * @param context the context
     */
    public CupcakeGestureDetector(Context context) {
        // Values are scaled for the screen density, so slop is in pixels and the fling threshold
        // in pixels per second on this device.
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Gets the active x.
     *
     * @param ev the ev
     * @return the active x
     */
    float getActiveX(MotionEvent ev) {
        // Always reads the first pointer. Subclasses override this to follow the active pointer
        // instead.
        return ev.getX();
    }

    /**
     * Gets the active y.
     *
     * @param ev the ev
     * @return the active y
     */
    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean isScaling() {
        // This class has no pinch support, so it never reports scaling.
        return false;
    }

    @Override
    public boolean isDragging() {
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Each gesture gets its own tracker. It is recycled and cleared on UP or CANCEL.
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                } else {
                    LogManager.getLogger().info(TAG, "Velocity tracker is null");
                }
                // Anchor for the first move delta and for the slop test.
                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                isDragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - lastX, dy = y - lastY;

                // Slop is the straight-line distance from the anchor. For example, dx=3 and dy=4
                // give 5, so with a slop of 8 there is no drag yet. Once set, dragging stays true
                // until the next DOWN.
                if (!isDragging) {
                    // See if we have moved far enough to be a drag
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                // The anchor only advances while dragging, so the first onDrag delta includes all
                // movement made before passing the slop.
                if (isDragging) {
                    // The listener has to be set before events arrive, because it is called here
                    // without a null check.
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    // Track the velocity
                    if (null != velocityTracker) {
                        // Moves below the slop are never added, so velocity reflects only drag
                        // motion.
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            // Cancel discards the tracker without a fling. isDragging keeps its value until the
            // next DOWN.
            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (isDragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(ev);
                        lastY = getActiveY(ev);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(ev);
                        // 1000 gives pixels per second, the same unit as minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity is at least minVelocity, call
                        // listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // A fling fires when either axis alone reaches the threshold. For
                            // example, vX=-900 and vY=10 against a threshold of 50 fires.
                            // Velocities are negated before they reach the listener.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        // Every event is reported as consumed, including actions that match no case.
        return true;
    }
}
