package com.zenralia.view.photoview.scroller;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(14)
public class IcsScroller extends GingerbreadScroller {

	/**
	 * Instantiates a new ics scroller.
	 *
	 * @param context the context
	 */
	public IcsScroller(Context context) {
		super(context);
	}

	@Override
	public boolean computeScrollOffset() {
		// Plain delegation that skips the parent's pending-finish step.
		return scroller.computeScrollOffset();
	}
}
