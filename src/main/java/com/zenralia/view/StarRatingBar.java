/*
 * Shows a row of star images whose fill drawables change with the score, and lets a touch pick a
 * whole-star rating. The constructor reads size, count, spacing, drawables and the touch flag from
 * XML and adds one ImageView per star. setRating maps an accepted value to fill and half
 * drawables, then fills whole stars, puts a half star after them and empties the rest. Touch
 * positions pass through ratingAt to preview a score, and release reports it to the listener. A
 * rating set with TYPE_PRESET is restored when the finger leaves to the left or above.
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

/**
 * 显示1-5颗星的评分条，可触摸修改评分。
 */
public class StarRatingBar extends LinearLayout {
    private Drawable emptyDrawable, fillDrawable, halfDrawable;
    private float starSize;
    private int starCount;
    private int duration;
    private int starSpacing;
    private double viewWidth, presetRating;
    public static final int TYPE_PRESET = 1;
    private RatingChangeListener listener;
    private long lastClickTime;
    private boolean clickable;

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 获取xml中的自定义属性
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MJRatingBar);
        // Defaults apply when an attribute is missing: 20 px stars, five stars, 512 as duration
        // and 8 px spacing.
        starSize = mTypedArray.getDimension(R.styleable.MJRatingBar_starImageSize, 20f);
        starCount = mTypedArray.getInteger(R.styleable.MJRatingBar_starCount, 5);
        duration = mTypedArray.getInteger(R.styleable.MJRatingBar_duration, 512);
        starSpacing = (int) (mTypedArray.getDimension(R.styleable.MJRatingBar_starPadding, 8));
        emptyDrawable = mTypedArray.getDrawable(R.styleable.MJRatingBar_starEmpty);
        fillDrawable = mTypedArray.getDrawable(R.styleable.MJRatingBar_starFill);
        clickable = mTypedArray.getBoolean(R.styleable.MJRatingBar_clickable, false);
        // The number of children is fixed here; setRating indexes children by star position and
        // expects starCount of them.
        for (int i = 0; i < starCount; i++) {
            ImageView imageView = createStarView(context, i);
            addView(imageView);
        }
    }

    /**
     * 添加一个star的View
     */
    private ImageView createStarView(Context context, int i) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                Math.round(starSize), Math.round(starSize));
        // Only the gaps between stars get a margin, so the last star ends flush with the row.
        if (i < starCount - 1) {
            para.rightMargin = starSpacing;
        }
        imageView.setLayoutParams(para);
        imageView.setImageDrawable(emptyDrawable);
        imageView.setMaxWidth(10);
        imageView.setMaxHeight(10);
        return imageView;
    }

    /**
     * 根据类型填充星级
     * @param type 类型，为 TYPE_PRESET 时记住该星级，触摸移出时恢复
     */
    public void applyRating(double rating, int type) {
        if (type == TYPE_PRESET) {
            // Any other type clears the preset, so a later touch outside the bar restores an
            // all-empty row.
            presetRating = rating;
        } else {
            presetRating = 0;
        }
        setRating(rating);
    }

    /**
     * 设置星级，数字0-5
     */
    private void setRating(double rating) {
        Resources res = getResources();
        // Each accepted value picks the fill and half drawables; rating 0 leaves fillDrawable as
        // it was, since no star gets filled.
        if (rating == 0) {
            halfDrawable = null;
        } else if (rating == 1) {
            fillDrawable = res.getDrawable(R.drawable.star1);
            halfDrawable = null;
        } else if (rating == 2) {
            fillDrawable = res.getDrawable(R.drawable.star2);
            halfDrawable = null;
        } else if (rating == 2.5) {
            fillDrawable = res.getDrawable(R.drawable.star3);
            halfDrawable = res.getDrawable(R.drawable.star_half3);
        } else if (rating == 3) {
            fillDrawable = res.getDrawable(R.drawable.star3);
            halfDrawable = null;
        } else if (rating == 3.5) {
            fillDrawable = res.getDrawable(R.drawable.star4);
            halfDrawable = res.getDrawable(R.drawable.star_half4);
        } else if (rating == 4) {
            fillDrawable = res.getDrawable(R.drawable.star4);
            halfDrawable = null;
        } else if (rating == 4.5) {
            fillDrawable = res.getDrawable(R.drawable.star5);
            halfDrawable = res.getDrawable(R.drawable.star_half5);
        } else if (rating == 5) {
            fillDrawable = res.getDrawable(R.drawable.star5);
            halfDrawable = null;
        } else {
            rating = 3.0;
            setRating(rating);
        }
        // Clamping keeps the loops within the children when the value exceeds starCount, e.g. 5 on
        // a three-star bar fills three.
        if (rating > starCount) {
            rating = starCount;
        }
        if (rating < 0) {
            rating = 0;
        }
        int value = (int)rating;
        // 填充星级
        for (int i = 0; i < value; i++) {
            ImageView child = (ImageView) getChildAt(i);
            child.setImageDrawable(fillDrawable);
        }

        // 填充半个星级, when a star is left for it
        if (halfDrawable != null && value < starCount) {
            ImageView child = (ImageView) getChildAt(value);
            child.setImageDrawable(halfDrawable);
        }

        // 填充空星级
        for (int i = starCount - 1; i >= rating; i--) {
            ImageView child = (ImageView) getChildAt(i);
            child.setImageDrawable(emptyDrawable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The width is taken at touch time so ratingAt scales x to the current layout.
        viewWidth = getWidth();
        long currentTime = TimeUtils.getCurrentTimeMillis();
        // After a release, touches for 2.5 times duration are refused, 1280 ms with the default
        // 512, and returning false leaves the gesture unconsumed.
        if (currentTime - lastClickTime <= duration * 2.5) {
            return false;
        }
        if (!clickable) {
            return false;
        }
        int selectedRating;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selectedRating = ratingAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Keeps a scrolling parent from taking over while the finger moves across the
                // stars.
                getParent().requestDisallowInterceptTouchEvent(true);
                selectedRating = ratingAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                selectedRating = ratingAt(event.getX(), event.getY());
                // Only a release with a rating above 0 reaches the listener, while the throttle
                // restarts on any release.
                if (selectedRating > 0 && listener != null) {
                    listener.onRatingChanged(selectedRating);
                }
                lastClickTime = currentTime;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 触屏位置，折算成评分
     */
    private int ratingAt(double x, double y) {
        int rating;
        // A point left of or above the view restores the preset rating and reports 0, which the
        // release step does not pass on.
        if (x < 0 || y < 0) {
            setRating(presetRating);
            rating = 0;
        } else {
            // x is mapped across the width to 0–5 and rounded up. On a 200 px bar, x = 41 gives
            // 1.025 and therefore rating 2. An x past the right edge counts as 5.
            double ratingFloat = Math.min(x / viewWidth * 5, 5);
            rating = (int)ratingFloat;
            if (ratingFloat - rating > 0) {
                rating++;
            }
            // The preview is drawn at once on every touch event, not only on release.
            setRating(rating);
        }
        return rating;
    }

    /**
     * Sets the listener to be called when the rating changed.
     */
    public void setOnRatingChangeListener(RatingChangeListener onRatingChangeListener) {
        this.listener = onRatingChangeListener;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMClickable(boolean clickable) {
        this.clickable = clickable;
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

    // ////////// Listener

    /**
     * 评分修改监听器
     */
    public interface RatingChangeListener {
        /**
         * 修改了评分值
         * @param RatingCount 整数评分值
         */
        void onRatingChanged(int RatingCount);
    }

}
