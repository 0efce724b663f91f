/*
 * Makes an ImageView zoomable by driving its image matrix. onTouch feeds every touch to two
 * detectors: the scale/drag detector calls back onDrag, onScale and onFling, and the platform
 * detector handles single and double taps. Each change goes into suppMatrix, then checkAndApply
 * shifts the image back into bounds and applyMatrix sets baseMatrix followed by suppMatrix on the
 * view. update runs on construction, on every size change and whenever PhotoView gets a new image;
 * it refits baseMatrix and clears the user's zoom.
 */
package com.zenralia.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zenralia.view.photoview.gestures.GestureDetector;
import com.zenralia.view.photoview.gestures.GestureDetectorFactory;
import com.zenralia.view.photoview.gestures.OnGestureListener;
import com.zenralia.view.photoview.log.LogManager;
import com.zenralia.view.photoview.scroller.ScrollerBase;

/**
 * Makes an ImageView zoomable: pinch to scale, drag and fling to pan, double tap to step the zoom,
 * single tap reported to the OnViewTapListener. The image is first fitted centred into the view
 * (base matrix); the user's zoom and pan live in a second matrix applied on top of it.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	private static final String TAG = "PhotoViewAttacher";
	/**
	 * Zoom levels in suppMatrix terms, where 1 is the fitted image. A pinch may go below MIN_SCALE
	 * to about half, and this is undone on release.
	 */
	static final float MIN_SCALE = 1.0f, MID_SCALE = 1.75f, MAX_SCALE = 3.0f;

	/**
	 * Told of a single tap anywhere on the view, in view coordinates.
	 */
	public static interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final GestureDetector scaleDragDetector;
	private final android.view.GestureDetector tapDetector;
	/**
	 * Only suppMatrix is changed by gestures. drawMatrix is scratch shared by getDisplayRect and
	 * applyMatrix and always holds base followed by supp.
	 */
	private final Matrix baseMatrix = new Matrix(), suppMatrix = new Matrix(), drawMatrix = new Matrix();
	/**
	 * Reused result of getDisplayRect. Each call overwrites it, so use the returned rectangle
	 * before the next call.
	 */
	private final RectF displayRect = new RectF();
	/**
	 * Scratch array for getScale's matrix values.
	 */
	private final float[] values = new float[9];
	private OnViewTapListener viewTapListener;
	/**
	 * The fling in progress, if any; cancelFling stops it.
	 */
	private FlingRunnable currentFling;
	/**
	 * Last size seen by onGlobalLayout. Both start at 0, so the first layout with a real size
	 * triggers update.
	 */
	private int lastWidth, lastHeight;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		// Layout callbacks give the attacher the view's size, which update needs.
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		Context context = view.getContext();
		// Feeds drags, pinches and flings back to this object's OnGestureListener methods.
		scaleDragDetector = GestureDetectorFactory.create(context, this);
		tapDetector = new android.view.GestureDetector(context,
				new android.view.GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (viewTapListener != null) {
							viewTapListener.onViewTap(imageView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Steps 1 -> MID -> MAX -> 1, zooming around the tapped point.
						float scale = getScale();
						// From the fit (1) the step goes to 1.75 with factor 1.75, then to 3 with
						// factor 3/1.75 ≈ 1.71, then back to 1 with factor 1/3. A pinched value in
						// between goes to the next step up.
						float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
						// Scaling around the tap point keeps the tapped pixel in place until
						// checkAndApply pulls the image back into bounds.
						suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
						checkAndApply();
						return true;
					}
				});
		// Before layout the view has no size, so this first update leaves baseMatrix as identity;
		// onGlobalLayout refits once the size is known.
		update();
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	/**
	 * Current zoom of the user's matrix: 1 is the fitted image.
	 */
	public float getScale() {
		// Takes the length of the matrix's x axis, sqrt(scaleX² + skewY²). Without rotation that
		// is just scaleX, for example 1.75 after one double tap.
		suppMatrix.getValues(values);
		return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
				+ values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
	}

	/**
	 * Refits the drawable into the view and drops the user's zoom. Called when the image changes.
	 */
	public void update() {
		// Any fling must stop first, or its next frame would pan the freshly fitted image.
		cancelFling();
		Drawable d = imageView.getDrawable();
		// The fit area is the view minus its padding.
		int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		// A missing drawable, an unlaid view or a drawable without an intrinsic size leaves
		// baseMatrix as identity, so the image is drawn unscaled.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// CENTER scales by the smaller ratio and centres. A 1000x500 image in a 400x400 area
			// is scaled by 0.4 to 400x200 and moved down by 100.
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		// Resetting the user matrix makes every new image or size start at the fit.
		suppMatrix.reset();
		applyMatrix();
	}

	@Override
	public void onGlobalLayout() {
		// The first layout (and any resize) gives the view its size, which the fit depends on.
		if (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight) {
			lastWidth = imageView.getWidth();
			lastHeight = imageView.getHeight();
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a drawable the touch is not consumed, so the view and its parents handle it
		// normally.
		if (imageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = v.getParent();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A zoomed image keeps the gesture; an unzoomed one lets a pager take horizontal drags.
			if (parent != null) {
				// Decided once per gesture, at the first finger down.
				parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
			}
			cancelFling();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A pinch that ended below the fit (down to about 0.5) snaps back to it.
			if (getScale() < MIN_SCALE) {
				suppMatrix.reset();
				checkAndApply();
			}
			break;
		default:
			break;
		}
		// Both detectors see every event, so one gesture can drive both pan/zoom and taps. The
		// method always consumes the event from here on.
		scaleDragDetector.onTouchEvent(ev);
		tapDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// While a pinch is running, its focal movement is left to onScale, so the image is not
		// also panned.
		if (scaleDragDetector.isScaling()) {
			return;
		}
		suppMatrix.postTranslate(dx, dy);
		checkAndApply();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// The runnable takes its bounds from the current display rectangle, then reposts itself
		// each frame until the scroller ends or cancelFling stops it.
		currentFling = new FlingRunnable(imageView.getContext());
		currentFling.fling((int) velocityX, (int) velocityY);
		PointerCompat.postOnAnimation(imageView, currentFling);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// Zooming in is refused once scale reaches MAX_SCALE, and zooming out once it reaches
		// MIN_SCALE/2 = 0.5. The check runs before scaling, so one step can overshoot, e.g. 2.9 ×
		// 1.1 = 3.19.
		if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
			suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			checkAndApply();
		}
	}

	private void cancelFling() {
		if (currentFling != null) {
			// forceFinished makes the runnable's next run return without reposting, which ends the
			// loop.
			currentFling.scroller.forceFinished(true);
			currentFling = null;
		}
	}

	/**
	 * Finds where the drawable currently lands in view coordinates by mapping its intrinsic bounds
	 * through base, then supp. Returns the shared displayRect, or null when there is no drawable.
	 */
	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);
		return displayRect;
	}

	/**
	 * Keeps the image on screen: an image smaller than the view is centred, a larger one may not
	 * show a gap at any edge.
	 */
	private void checkAndApply() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int vw = imageView.getWidth(), vh = imageView.getHeight();
			suppMatrix.postTranslate(correction(rect.left, rect.right, vw), correction(rect.top, rect.bottom, vh));
		}
		applyMatrix();
	}

	/**
	 * Finds the shift needed along one axis. With size 100: an image 60 long at 5..65 moves by
	 * (100 - 60)/2 - 5 = 15 to 20..80. One at 10..210 moves by -10 to close the left gap, one at
	 * -150..50 moves by 50, and one at -30..170 stays put.
	 */
	private static float correction(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	/**
	 * The view draws with base first and then the user's zoom and pan on top, so suppMatrix works
	 * in view coordinates.
	 */
	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	/**
	 * Animates a fling by feeding the scroller's position changes into suppMatrix, one frame at a
	 * time.
	 */
	private class FlingRunnable implements Runnable {
		final ScrollerBase scroller;
		/**
		 * Scroller position at the last frame, used to turn absolute positions into per-frame
		 * deltas.
		 */
		private int currentX, currentY;

		FlingRunnable(Context context) {
			scroller = ScrollerBase.getScroller(context);
		}

		void fling(int velocityX, int velocityY) {
			RectF rect = getDisplayRect();
			if (rect == null) {
				return;
			}
			int vw = imageView.getWidth(), vh = imageView.getHeight();
			// The scroller runs in "distance scrolled" space: 0 is the current position.
			currentX = Math.round(-rect.left);
			currentY = Math.round(-rect.top);
			// For an image at left -50 and 300 wide in a 100-wide view, currentX is 50 and the
			// scroller may travel 0..200. The image can then move between left 0 and left -200.
			int maxX = Math.max(0, Math.round(rect.width() - vw));
			int maxY = Math.max(0, Math.round(rect.height() - vh));
			// Velocities are negated because moving the finger right scrolls back toward 0 in this
			// space. Overscroll is 0 on both axes.
			scroller.fling(currentX, currentY, -velocityX, -velocityY, 0, maxX, 0, maxY, 0, 0);
			LogManager.getLogger().debug(TAG, "fling to " + maxX + "," + maxY);
		}

		@Override
		public void run() {
			// A finished scroller, or computeScrollOffset returning false, ends the loop by not
			// reposting.
			if (scroller.isFinished() || !scroller.computeScrollOffset()) {
				return;
			}
			int newX = scroller.getCurrX(), newY = scroller.getCurrY();
			// Moves the image by the step in scrolled distance: newX going from 50 to 60 shifts it
			// 10 pixels left.
			suppMatrix.postTranslate(currentX - newX, currentY - newY);
			// The clamp still runs every frame, so an image narrower than the view stays centred
			// during a fling.
			checkAndApply();
			currentX = newX;
			currentY = newY;
			PointerCompat.postOnAnimation(imageView, this);
		}
	}
}
