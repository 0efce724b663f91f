/*
 * Adapts the plain Scroller to the same ScrollerBase calls, forwarding each one unchanged.
 */
package com.zenralia.view.photoview.scroller;

import android.content.Context;
import android.widget.Scroller;

/**
 * 
 * Wrapper class for Scroller.
 * 
 * 
 */
public class LegacyScroller extends ScrollerBase {

	/** The scroller. */
	private final Scroller scroller;

	/**
	 * Instantiates a new legacy scroller.
	 *
	 * @param context the context
	 */
	public LegacyScroller(Context context) {
		this.scroller = new Scroller(context);
	}

	@Override
	public boolean computeScrollOffset() {
		return this.scroller.computeScrollOffset();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
			int minY, int maxY, int overX, int overY) {
		// Scroller.fling takes no overscroll parameters, so overX and overY are ignored and the
		// fling is bounded only by the min and max values.
		this.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}

	@Override
	public void forceFinished(boolean finished) {
		this.scroller.forceFinished(finished);
	}

	@Override
	public boolean isFinished() {
		return this.scroller.isFinished();
	}
	
	@Override
	public int getCurrX() {
		return this.scroller.getCurrX();
	}

	@Override
	public int getCurrY() {
		return this.scroller.getCurrY();
	}
}
