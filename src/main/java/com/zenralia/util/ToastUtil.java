/*
 * Inflates view_toast, puts the text and optional icon into it, and shows it as a short toast
 * built on the application context. Every call inflates and shows a fresh Toast.
 */
package com.zenralia.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralia.R;

/**
 * Short toasts in the app's own view_toast layout.
 */
public class ToastUtil {

	/**
	 * @param iconRes a drawable shown beside the text, or 0 for none
	 */
	public static void show(Context context, String text, int iconRes) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
		((TextView) view.findViewById(R.id.view_toast_tv)).setText(text);
		ImageView icon = (ImageView) view.findViewById(R.id.view_toast_iv);
		// Zero marks "no icon": the icon view is removed from layout, so the text is not offset by
		// an empty slot.
		if (iconRes == 0) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setImageResource(iconRes);
		}
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
