/*
 * Horizontal row of star ImageViews that shows a rating and, when clickable, lets the user pick
 * one by touch. The constructor reads size, count, spacing, drawables and duration from XML
 * attributes and adds starCount stars. setRating repaints the stars as filled, half or empty.
 * Touch handling turns x into a whole rating, repaints, and reports the rating to the listener on
 * release. savedRating is what the bar falls back to when a touch reaches negative coordinates.
 */
package com.zenralia.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenralia.R;
import com.zenralia.util.TimeUtils;

/*
 * com.zenralia.view
 *
 *
 * 多功能RatingBar
 */
public class MJRatingBar extends LinearLayout {

    public static final int TYPE_SAVE_RATING = 1;

    /**
     * Set only through setRatingWithType; any type other than TYPE_SAVE_RATING stores 0.
     */
    private double savedRating;
    /**
     * Refreshed from getWidth on each touch, before calculateRating divides by it.
     */
    private double viewWidth;
    private Drawable emptyDrawable;
    private Drawable fillDrawable;
    private Drawable halfDrawable;
    private boolean clickable;

    private float starSize;
    private int starCount;
    private int starSpacing;

    private OnRatingChangeListener ratingChangeListener;
    private long lastClickTime;

    /**
     * Compared in milliseconds against TimeUtils time. Touches within 2.5 times this value after
     * the last release are ignored.
     */
    private int duration;

    public MJRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MJRatingBar);
        starSize = mTypedArray.getDimension(R.styleable.MJRatingBar_starImageSize, 20);
        starCount = mTypedArray.getInteger(R.styleable.MJRatingBar_starCount, 5);
        duration = mTypedArray.getInteger(R.styleable.MJRatingBar_duration, 512);
        // The defaults 20, 5, 512 and 8 apply when these attributes are absent; the two drawables
        // may be null.
        starSpacing = (int) mTypedArray.getDimension(R.styleable.MJRatingBar_starPadding, 8);
        emptyDrawable = mTypedArray.getDrawable(R.styleable.MJRatingBar_starEmpty);
        fillDrawable = mTypedArray.getDrawable(R.styleable.MJRatingBar_starFill);
        clickable = mTypedArray.getBoolean(R.styleable.MJRatingBar_clickable, false);
        for (int i = 0; i < starCount; ++i) {
            ImageView imageView = createStarView(context, i);
            addView(imageView);
        }
    }

    private ImageView createStarView(Context context, int i) {
        ImageView imageView = new ImageView(context);
        LayoutParams para = new LayoutParams(Math.round(starSize), Math.round(starSize));
        // Every star except the last gets the spacing as its right margin.
        if (i < starCount - 1) {
            para.rightMargin = starSpacing;
        }
        imageView.setLayoutParams(para);
        imageView.setImageDrawable(emptyDrawable);
        imageView.setMaxWidth(10);
        imageView.setMaxHeight(10);
        return imageView;
    }

    public void setRatingWithType(double rating, int type) {
        if (type == TYPE_SAVE_RATING) {
            savedRating = rating;
        } else {
            savedRating = 0;
        }
        // The rating passed is drawn as given, whether or not it was stored.
        setRating(rating);
    }

    private void setRating(double rating) {
        Resources res = getResources();
        // Only exactly 2.5, 3.5 and 4.5 get the half icon, and only when a star is left for it.
        if ((rating == 2.5 || rating == 3.5 || rating == 4.5) && rating < starCount) {
            halfDrawable = res.getDrawable(R.drawable.heart_half);
        } else {
            halfDrawable = null;
        }
        // Clamping to 0..starCount happens after the half check, so that check sees the unclamped
        // value.
        if (rating > starCount) {
            rating = starCount;
        }
        if (rating < 0) {
            rating = 0;
        }
        int count = (int) rating;
        int i;
        // With starCount 5 and rating 3.5, stars 0 to 2 get the fill icon and star 3 the half
        // icon. The loop below then empties only star 4, because it stops once i falls below 3.5.
        // With rating 3, stars 3 and 4 are emptied.
        for (i = 0; i < count; ++i) {
            ((ImageView) getChildAt(i)).setImageDrawable(fillDrawable);
        }
        if (halfDrawable != null) {
            ((ImageView) getChildAt(count)).setImageDrawable(halfDrawable);
        }
        for (i = starCount - 1; i >= rating; --i) {
            ((ImageView) getChildAt(i)).setImageDrawable(emptyDrawable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        viewWidth = this.getWidth();
        long currentTime = TimeUtils.getCurrentTimeMillis();
        // With the default 512, all touches are blocked for 1280 ms after a release. The method
        // returns false, so the event is not consumed.
        if (currentTime - lastClickTime <= duration * 2.5) {
            return handled;
        }
        if (clickable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    calculateRating(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Stops a scrolling parent from taking over the gesture while the finger drags
                    // across the stars.
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    calculateRating(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    int selectedRating = calculateRating(ev.getX(), ev.getY());
                    // A rating of 0, from a touch at x 0 or at negative coordinates, is not
                    // reported.
                    if (selectedRating > 0 && ratingChangeListener != null) {
                        ratingChangeListener.onRatingChanged(selectedRating);
                    }
                    // Only a release starts the ignore window; DOWN and MOVE leave lastClickTime
                    // unchanged.
                    lastClickTime = currentTime;
                    break;
            }
            // When clickable is false, every event returns false.
            handled = true;
        }
        return handled;
    }

    /**
     * 计算分数
     *
     * @return
     */
    private int calculateRating(double x, double y) {
        int rating = 0;
        if (x < 0 || y < 0) {
            setRating(savedRating);
        } else {
            // The scale is fixed at 5 regardless of starCount, and any fraction rounds up. With
            // width 500 and x 230, the raw value is 2.3, so the rating is 3. An x of exactly 0
            // gives 0, and an x past the right edge counts as 5.
            double actuallyRating = Math.min(x / viewWidth * 5.0, 5.0);
            rating = (int) actuallyRating;
            double fraction = actuallyRating - rating;
            if (fraction > 0) {
                rating += 1;
            }
            setRating(rating);
        }
        return rating;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.ratingChangeListener = onRatingChangeListener;
    }

    public void setMClickable(boolean mClickable) {
        this.clickable = mClickable;
    }

    public void setStarFillDrawable(Drawable starFillDrawable) {
        this.fillDrawable = starFillDrawable;
    }

    public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
        this.emptyDrawable = starEmptyDrawable;
    }

    public void setStarImageSize(float starImageSize) {
        this.starSize = starImageSize;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public interface OnRatingChangeListener {
        public void onRatingChanged(int ratingCount);
    }
}
