/*
 * Adds a tint view to an activity's decor view and sizes it to the top system window inset each
 * time insets are applied, so its background shows behind a translucent status bar. The view
 * starts hidden; setTintEnabled shows it, and the two setters give it a background.
 */
package com.zenralia.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Tints the status bar of an activity whose window has a translucent status bar: a view of the
 * status bar's height (as the window's insets give it: none without a bar) at the top of the decor
 * view, behind the bar.
 */
public class StatusBarHelper {

	private final View tintView;

	public StatusBarHelper(Activity activity) {
		tintView = new View(activity);
		// Height starts at 0 and is set only by the insets listener; gravity TOP keeps the view at
		// the top of the decor's FrameLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0);
		params.gravity = Gravity.TOP;
		tintView.setLayoutParams(params);
		tintView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
				v.getLayoutParams().height = insets.getSystemWindowInsetTop();
				v.requestLayout();
				// The insets are returned unconsumed, so the rest of the view tree still receives
				// them.
				return insets;
			}
		});
		tintView.setVisibility(View.GONE);
		((ViewGroup) activity.getWindow().getDecorView()).addView(tintView);
	}

	public void setTintEnabled(boolean enabled) {
		tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/** A colour or drawable resource as the tint; 0 makes it transparent. */
	public void setTintResource(int res) {
		tintView.setBackgroundResource(res);
	}

	public void setTintDrawable(Drawable drawable) {
		tintView.setBackground(drawable);
	}
}
