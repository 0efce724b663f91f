/*
 * Abstract fling scroller that PhotoViewAttacher uses only through this interface. getScroller
 * chooses a concrete subclass from the running API level.
 */
package com.zenralia.view.photoview.scroller;

import android.content.Context;
import android.os.Build;

/**
 * Common face of the fling scrollers. getScroller picks the one the platform supports.
 */
public abstract class ScrollerBase {

	/**
	 * LegacyScroller before Gingerbread, GingerbreadScroller before ICS, IcsScroller from ICS on.
	 */
	public static ScrollerBase getScroller(Context context) {
		// The choice depends only on the device's SDK level, so every call on one device gets the
		// same kind.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return new LegacyScroller(context);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new GingerbreadScroller(context);
		} else {
			return new IcsScroller(context);
		}
	}

	/**
	 * Advances to the current time; the attacher stops animating when this returns false.
	 */
	public abstract boolean computeScrollOffset();

	/**
	 * Takes the start position, the velocity, the allowed range on each axis, then the overscroll
	 * on each axis. The attacher passes 0 for overscroll.
	 */
	public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
			int maxY, int overX, int overY);

	public abstract void forceFinished(boolean finished);

	public abstract boolean isFinished();

	public abstract int getCurrX();

	public abstract int getCurrY();
}
