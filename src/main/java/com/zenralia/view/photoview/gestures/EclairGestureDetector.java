package com.zenralia.view.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import com.zenralia.view.photoview.PointerCompat;

/**
 * The Class EclairGestureDetector.
 */
@TargetApi(5)
public class EclairGestureDetector extends CupcakeGestureDetector {

	/** The Constant INVALID_POINTER_ID. */
	private static final int INVALID_POINTER_ID = -1;
	
	/** The active pointer id. */
	private int mActivePointerId = INVALID_POINTER_ID;
	
	/** The active pointer index. */
	private int mActivePointerIndex = 0;

	/**
	 * Instantiates a new eclair gesture detector.
	 *
	 * @param context the context
	 */
	public EclairGestureDetector(Context context) {
		super(context);
	}

	@Override
	float getActiveX(MotionEvent ev) {
		try {
			// findPointerIndex returns -1 when the id is not in the event. getX then throws, and
			// the first pointer is read instead.
			return ev.getX(mActivePointerIndex);
		} catch (Exception e) {
			return ev.getX();
		}
	}

	@Override
	float getActiveY(MotionEvent ev) {
		try {
			return ev.getY(mActivePointerIndex);
		} catch (Exception e) {
			return ev.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Masking strips the pointer index, so POINTER_UP from any pointer matches.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mActivePointerId = INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			final int pointerIndex = PointerCompat.getActionIndex(ev.getAction());
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == mActivePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				// Another pointer takes over, and the anchor moves to its position so the next
				// delta does not jump by the distance between fingers.
				mActivePointerId = ev.getPointerId(newPointerIndex);
				lastX = ev.getX(newPointerIndex);
				lastY = ev.getY(newPointerIndex);
			}
			break;
		}

		// Indices can change between events while ids persist, so the index is looked up again
		// each time. With no active id, the pointer whose id is 0 is used.
		mActivePointerIndex = ev.findPointerIndex(mActivePointerId != INVALID_POINTER_ID ? mActivePointerId : 0);
		return super.onTouchEvent(ev);
	}
}
