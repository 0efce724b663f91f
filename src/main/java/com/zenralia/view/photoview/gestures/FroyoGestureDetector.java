/*
 * Adds pinch-zoom detection on top of the drag and fling logic it extends. Each touch event goes
 * first to a platform ScaleGestureDetector and then to the parent chain for drag and fling. The
 * scale callback passes each finite scale factor and its focus point to the shared listener, and
 * isScaling reports whether the scale detector is in progress.
 */
package com.zenralia.view.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The Class FroyoGestureDetector.
 */
@TargetApi(8)
public class FroyoGestureDetector extends EclairGestureDetector {

	/** The scale detector. */
	protected final ScaleGestureDetector mDetector;

	/**
	 * Instantiates a new froyo gesture detector.
	 *
	 * @param context the context
	 */
	public FroyoGestureDetector(Context context) {
		super(context);

		ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();

				// A NaN or infinite factor is dropped. Returning false tells the scale detector
				// the event was not handled, so it keeps measuring from the last handled event.
				if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
					return false;

				listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// NO-OP
			}
		};
		mDetector = new ScaleGestureDetector(context, mScaleListener);
	}

	@Override
	public boolean isScaling() {
		return mDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);

		return super.onTouchEvent(ev);
	}
}
