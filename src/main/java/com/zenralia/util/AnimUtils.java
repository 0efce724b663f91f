package com.zenralia.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * View animations. The hiding ones leave the view GONE at the end (unless another animation of
 * the view took over), with its alpha and scale restored.
 */
public class AnimUtils {

	private static final long RESET_DURATION = 256;

	/** Acts when its animation ends, but not when it was cancelled. */
	private abstract static class OnEndUnlessCancelled extends AnimatorListenerAdapter {
		private boolean cancelled;

		@Override
		public void onAnimationCancel(Animator animation) {
			cancelled = true;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (!cancelled) {
				ended();
			}
		}

		abstract void ended();
	}

	/** Hides the view when its animation ends, but not when it was cancelled. */
	private static class HideOnEnd extends OnEndUnlessCancelled {
		private final View view;

		HideOnEnd(View view) {
			this.view = view;
		}

		@Override
		void ended() {
			view.setVisibility(View.GONE);
			view.setAlpha(1f);
			view.setScaleX(1f);
			view.setScaleY(1f);
		}
	}

	public static void fadeIn(View view, long duration) {
		view.animate().cancel();
		view.setVisibility(View.VISIBLE);
		view.setAlpha(0f);
		view.animate().alpha(1f).setDuration(duration).setListener(null);
	}

	public static void fadeOut(View view, long duration) {
		view.animate().cancel();
		view.animate().alpha(0f).setDuration(duration).setListener(new HideOnEnd(view));
	}

	/** Unfolds a filter panel downwards from its top edge. */
	public static void showPanel(View view, long duration) {
		view.animate().cancel();
		view.setVisibility(View.VISIBLE);
		view.setPivotY(0f);
		view.setScaleY(0f);
		view.setAlpha(0f);
		view.animate().scaleY(1f).alpha(1f).setDuration(duration).setListener(null);
	}

	/** Folds a filter panel up to its top edge, then hides it. */
	public static void hidePanel(View view, long duration) {
		view.animate().cancel();
		view.setPivotY(0f);
		view.animate().scaleY(0f).alpha(0f).setDuration(duration).setListener(new HideOnEnd(view));
	}

	/** Moves a pulled list back to its place and shrinks the stretched background to its size. */
	public static void resetPull(float pullDistance, View list, View background) {
		list.animate().translationY(0f).setDuration(RESET_DURATION).setListener(null);
		background.animate().scaleX(1f).scaleY(1f).setDuration(RESET_DURATION).setListener(null);
	}

	/** Animates the layout height of a stretched image from baseHeight * fromFactor back to baseHeight. */
	public static void scaleImage(float fromFactor, final View image, int baseHeight) {
		ValueAnimator animator = ValueAnimator.ofInt(Math.round(baseHeight * fromFactor), baseHeight);
		animator.setDuration(RESET_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams params = image.getLayoutParams();
				params.height = (Integer) animation.getAnimatedValue();
				image.setLayoutParams(params);
			}
		});
		animator.start();
	}

	/** The like heart: pops up over the photo, then fades away. */
	public static void playPraiseAnim(final View view) {
		view.animate().cancel();
		view.setVisibility(View.VISIBLE);
		view.setAlpha(1f);
		view.setScaleX(0.3f);
		view.setScaleY(0.3f);
		view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(256).setListener(new OnEndUnlessCancelled() {
			@Override
			void ended() {
				view.animate().alpha(0f).setDuration(512).setListener(new HideOnEnd(view));
			}
		});
	}
}
