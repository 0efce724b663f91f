package com.zenralia.view.photoview.gestures;

import android.content.Context;
import android.os.Build;

/**
 * The Class GestureDetectorFactory.
 */
public final class GestureDetectorFactory {

	/**
	 * Create.
	 *
	 * @param context the context
	 * @param listener the listener
	 * @return the gesture detector
	 */
	public static GestureDetector create(Context context, OnGestureListener listener) {
		final int sdkVersion = Build.VERSION.SDK_INT;
		GestureDetector detector;

		// Picks by platform level: below Eclair single-pointer drag, below Froyo multi-pointer
		// drag, Froyo and later adds pinch scaling.
		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			detector = new CupcakeGestureDetector(context);
		} else if (sdkVersion < Build.VERSION_CODES.FROYO) {
			detector = new EclairGestureDetector(context);
		} else {
			detector = new FroyoGestureDetector(context);
		}

		// The listener must not be null, because detectors call it without checks.
		detector.setOnGestureListener(listener);
		return detector;
	}
}
