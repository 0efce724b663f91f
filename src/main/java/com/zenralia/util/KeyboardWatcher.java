/*
 * Detects soft-keyboard visibility by comparing the activity root view's height with the window's
 * visible frame on every global layout, and calls the listener only when the result flips.
 */
package com.zenralia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardWatcher {

	public interface OnKeyboardChangeListener {
		public void onKeyboardVisibilityChanged(boolean isVisible);
	}

	public static void addKeyboardListener(Context context,
			final OnKeyboardChangeListener listener) {
		// The context must be an Activity or this cast throws; the layout listener is never
		// removed, so it lives as long as the view tree.
		Activity activity = (Activity)context;
		final View activityRootView = ((ViewGroup)activity
				.findViewById(android.R.id.content)).getChildAt(0);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// in dp, how high the view can get pushed by the keyboard.
			private final int thresholdDp = 100;
			private final int MAGIC_NUM_FOR_LOLLIPOP = 48;
			// Despite its name this value is in dp: 100, plus 48 on API 21 and above;
			// onGlobalLayout converts it to pixels.
			private final int thresholdPx = (Build.VERSION.SDK_INT >= 21 ? MAGIC_NUM_FOR_LOLLIPOP
					: 0)
					+ thresholdDp;
			// Set to true by listener when the keyboard is visible.
			private boolean keyboardShown;
			// Comes pre-allocated so we don't need to create one during layout.
			private final Rect visibleFrame = new Rect();

			@Override
			public void onGlobalLayout() {
				int px = (int)TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, thresholdPx,
						activityRootView.getResources().getDisplayMetrics());

				activityRootView.getWindowVisibleDisplayFrame(visibleFrame);
				int heightDiff = activityRootView.getRootView().getHeight()
						- (visibleFrame.bottom - visibleFrame.top);
				// E.g. at density 3 on API 21, 148 dp is 444 px; a 1920 px root with a 1200 px
				// visible frame gives 720, so the keyboard counts as shown.
				boolean isVisible = heightDiff >= px;
				if (isVisible != keyboardShown) {
					keyboardShown = isVisible;
					listener.onKeyboardVisibilityChanged(isVisible);
				}
			}
		});
	}
}
