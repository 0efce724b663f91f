/*
 * Sets the decor view's flags so the layout fills the window behind a visible status bar and stays
 * stable when bars change.
 */
package com.zenralia.util;

import android.app.Activity;
import android.view.View;

/**
 * Lets an activity's content (the photo viewer) lay out under the status bar, which stays shown.
 */
public class ImmersiveHelper {

	public static void apply(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
}
