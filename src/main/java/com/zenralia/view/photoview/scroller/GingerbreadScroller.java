/*
 * Adapts the platform OverScroller to the ScrollerBase calls by passing each call straight
 * through. fling also forwards the overscroll distances overX and overY, which the OverScroller
 * accepts.
 */
package com.zenralia.view.photoview.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

/**
 * The Class GingerbreadScroller.
 */
@TargetApi(9)
public class GingerbreadScroller extends ScrollerBase {

	/** The scroller. */
	protected final OverScroller scroller;
	
	private boolean mPendingFinish = false;

	/**
	 * Instantiates a new gingerbread scroller.
	 *
	 * @param context the context
	 */
	public GingerbreadScroller(Context context) {
		scroller = new OverScroller(context);
	}

	@Override
	public boolean computeScrollOffset() {
		// When mPendingFinish is set, one extra computeScrollOffset call advances the scroller a
		// step and the flag is cleared. The returned result then comes from the second call.
		if (mPendingFinish) {
			scroller.computeScrollOffset();
			mPendingFinish = false;
		}
		return scroller.computeScrollOffset();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
	}

	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}
	
	@Override
	public int getCurrX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrY() {
		return scroller.getCurrY();
	}
}
