package com.zenralia.entity;

import android.support.v4.view.ViewPager;

/**
 * A ViewPager.OnPageChangeListener whose methods do nothing; callers override the ones they need.
 */
public class MJOnPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
