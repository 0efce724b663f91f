/*
 * Two static helpers: one extracts a pointer index from a MotionEvent action, and one schedules a
 * runnable for the view's next frame, which the attacher uses to drive flings.
 */
package com.zenralia.view.photoview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pointer and animation helpers shared by the gesture detectors and the attacher.
 */
public class PointerCompat {

	/**
	 * Index of the pointer that an ACTION_POINTER_DOWN or ACTION_POINTER_UP refers to.
	 */
	public static int getActionIndex(int action) {
		// Masks the index bits and shifts them down. An ACTION_POINTER_DOWN for the second finger
		// has 1 in those bits, so the result is 1.
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

	/**
	 * Runs the runnable on the next animation frame of the view.
	 */
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
