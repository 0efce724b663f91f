/*
 * Draws a set of stroked circles in the middle of a RelativeLayout that grow and fade in a
 * staggered, endless loop. Construction reads optional XML attributes, then builds the paint and
 * the shared centered layout params. It then adds one ripple child per count and three animators
 * (scaleX, scaleY, alpha) for each child, all played together by one AnimatorSet. The children
 * start invisible; start() shows them and runs the set, stop() ends it, and the running flag keeps
 * repeated calls to either from acting twice.
 */
package com.zenralia.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.zenralia.R;

import java.util.ArrayList;

public class RippleLayout extends RelativeLayout {
    // default animator settings
    private static final int  DEFAULT_COUNT  = 6;
    private static final int  DEFAULT_DURATION = 3000;
    private static final int  DEFAULT_COLOR  = Color.rgb(0x33, 0x99, 0xCC);
    private static final float DEFAULT_STROKE = 4.0f;
    private static final int  DEFAULT_SCALE   = 4;
    private static final int  DEFAULT_MAX_RADIUS = 60;
    private int color    = DEFAULT_COLOR;
    private float strokeWidth    = DEFAULT_STROKE;
    private float radius   = DEFAULT_MAX_RADIUS;
    private int duration  = DEFAULT_DURATION;
    private int rippleCount   = DEFAULT_COUNT;
    private int delayStep;
    private float scaleRatio = DEFAULT_SCALE;
    private boolean running = false;
    private Paint paint   = new Paint();
    private RelativeLayout.LayoutParams rippleParams;
    private AnimatorSet animatorSet = new AnimatorSet();
    private ArrayList<Animator> animators  = new ArrayList<Animator>();

    /**
     * A child view that draws one circle outline filling its smaller side; its size comes from
     * rippleParams and its growth from the animators attached to it.
     */
    private class RippleView extends View {
        public RippleView(Context context) {
            super(context);
            this.setVisibility(View.INVISIBLE);
        }
        @Override
        protected void onDraw(Canvas canvas) {
            // The circle is centered at (r, r) and shrunk by the stroke width so the outline is
            // not clipped at the view edges, e.g. a 128 px view gives center 64 and radius 60.
            int radius = Math.min(getWidth(), getHeight()) / 2;
            canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        }
    }

    public RippleLayout(Context context) {
        super(context);
        init(context, null);
    }
    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    @SuppressLint("NewApi")
    public RippleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs) {
        // In the layout editor no attributes, paint or ripples are set up, so the view stays an
        // empty RelativeLayout.
        if (isInEditMode()) {
            return;
        }
        // Attributes must be read before the paint and layout params are built, because both use
        // color, radius and stroke width.
        if (attrs != null) {
            readAttributes(context, attrs);
        }
        initPaint();
        initLayoutParams();
        setupRipples();
    }
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleLayout);
        color = a.getColor(R.styleable.RippleLayout_color, DEFAULT_COLOR);
        strokeWidth = a.getDimension(R.styleable.RippleLayout_strokeWidth, DEFAULT_STROKE);
        radius   = a.getDimension(R.styleable.RippleLayout_radius, DEFAULT_MAX_RADIUS);
        duration = a.getInt(R.styleable.RippleLayout_mduration, DEFAULT_DURATION);
        rippleCount  = a.getInt(R.styleable.RippleLayout_rippleNums,  DEFAULT_COUNT);
        scaleRatio   = a.getFloat(R.styleable.RippleLayout_scale, DEFAULT_SCALE);
        a.recycle();
    }
    private void initPaint() {
        // Replaces the paint made at field initialization; RippleView reads this field each time
        // it draws.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
    }

    private void initLayoutParams() {
        // Each ripple is a square wide enough for the circle and its stroke: with defaults (60 +
        // 4) * 2 = 128 px.
        int rippleWidth = (int) ((radius + strokeWidth) * 2);
        rippleParams = new LayoutParams(rippleWidth, rippleWidth);
        rippleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    }
    private void computeDelayStep() {
        // Spreads the ripple starts evenly over one period: 3000 ms / 6 = 500 ms. rippleCount must
        // not be 0, as integer division by zero throws.
        delayStep = duration / rippleCount;
    }
    /**
     * Structure of setting up the ripples creation
     */
    private void setupRipples() {
        computeDelayStep();
        initAnimatorSet();
        for (int i = 0; i < rippleCount; i++) {
            RippleView rippleView = new RippleView(getContext());
            addView(rippleView, rippleParams);
            setupRippleAnimators(rippleView, i);
        }
        // All collected animators run together; the stagger comes only from each one's start
        // delay.
        animatorSet.playTogether(animators);
    }
    private void initAnimatorSet() {
        // AnimatorSet.setDuration applies this duration to every child animator, replacing their
        // own.
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }
    private void setupRippleAnimators(RippleView rippleView, int i) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(rippleView, "scaleX", 1.0f, scaleRatio);
        scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnim.setRepeatMode(ObjectAnimator.RESTART);
        // Ripple i waits delayStep * i before its first cycle, e.g. the fourth ripple (i = 3)
        // waits 1500 ms with defaults.
        scaleXAnim.setStartDelay(delayStep * i);
        scaleXAnim.setDuration(duration);
        animators.add(scaleXAnim);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(rippleView, "scaleY", 1.0f, scaleRatio);
        scaleYAnim.setRepeatMode(ObjectAnimator.RESTART);
        scaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnim.setStartDelay(delayStep * i);
        scaleYAnim.setDuration(duration);
        animators.add(scaleYAnim);
        // Fades from opaque to invisible while it grows, so each ripple vanishes at its largest
        // scale.
        ObjectAnimator alphaAnim  = ObjectAnimator.ofFloat(rippleView, "alpha", 1.0f, 0f);
        alphaAnim.setRepeatMode(ObjectAnimator.RESTART);
        alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnim.setDuration(duration);
        alphaAnim.setStartDelay(delayStep * i);
        animators.add(alphaAnim);
    }
    /**
     * Start the rippling
     */
    public void start() {
        if (!isRunning()) {
            // Ripples are created invisible, so they must be shown for the animation to be seen.
            showRipples();
            animatorSet.start();
            running = true;
        }
    }
    private void showRipples() {
        for (int i = 0, len = getChildCount(); i < len; i++) {
            View rippleView = getChildAt(i);
            if (rippleView instanceof RippleView) {
                rippleView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Stop the rippling
     */
    public void stop() {
        if (isRunning()) {
            // Ends the set but does not hide the ripples again; a later start() runs the same set
            // once more.
            animatorSet.end();
            running = false;
        }
    }
    /**
     * Check if the animation is running
     */
    public boolean isRunning() {
        return running;
    }
}
