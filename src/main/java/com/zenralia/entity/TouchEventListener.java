/*
 * Callback that receives a single MotionEvent through onTouchEvent.
 */
package com.zenralia.entity;

import android.view.MotionEvent;

public interface TouchEventListener {
	public void onTouchEvent(MotionEvent e);
}
