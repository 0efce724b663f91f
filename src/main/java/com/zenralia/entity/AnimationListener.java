package com.zenralia.entity;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener whose methods do nothing; callers override the ones they need.
 */
public class AnimationListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
