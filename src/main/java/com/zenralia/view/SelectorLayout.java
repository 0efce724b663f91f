/*
 * Turns a horizontal LinearLayout into a two-sided toggle with a rounded rectangle that slides
 * between the left and right halves behind the children. onSizeChanged sizes the rectangle to half
 * the width minus padding and builds its path, and dispatchDraw paints it at offsetX before the
 * children. Every touch is intercepted: a horizontal drag moves the rectangle within one
 * half-width, and release animates it to whichever side is nearer. The animation's end records
 * that side in leftSelected, which sets the base of the next drag.
 */
package com.zenralia.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenralia.R;
import com.zenralia.util.ScreenUtils;

public class SelectorLayout extends LinearLayout {
    private int         moveX;
    private int         downX;
    private float   dragDistance;
    private int         sliderWidth;
    private int         sliderHeight;
    private float       offsetX;
    private int         leftX;
    private int         rightX;
    private int         startX;
    private boolean leftSelected = true;
    private Paint         paint = new Paint();
    private Path    sliderPath;
    private int  slideRange;
    private int      edgePadding;

    public SelectorLayout(Context context) {
        this(context, null);
    }

    /**
     * 中间划过
     */
    public SelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        // A fill with slightly rounded corners (CornerPathEffect radius 2) gives the slider its
        // shape.
        paint.setColor(this.getResources().getColor(R.color.purple_light));
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(new CornerPathEffect(2.0f));
        edgePadding = ScreenUtils.dp2px(context, 2f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // The path is built with y measured upward from the bottom, so the canvas is moved to the
        // bottom edge and shifted right by offsetX before drawing.
        canvas.translate(offsetX, getHeight());
        canvas.drawPath(sliderPath, paint);
        canvas.restore();
        // Drawing the slider before super.dispatchDraw keeps the children on top of it; sliderPath
        // must already be built by onSizeChanged.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: width 400 and padding 4 give sliderWidth 192, a 200 px slide range and end
        // points 4 and 204.
        sliderWidth = w / 2 - edgePadding * 2;
        sliderHeight = h - edgePadding * 2;
        slideRange = w / 2;
        // These are the two animation end points, one slideRange apart, in the view's own
        // coordinates as drawing uses them.
        rightX = edgePadding + slideRange;
        leftX = edgePadding;
        buildPath();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int cCount = getChildCount();
        if (cCount == 0) {
            return;
        }
        bindClicks();
    }

    private void buildPath() {
        sliderPath = new Path();
        // Corners run from y = -edgePadding up to -(sliderHeight + edgePadding), which after the
        // translate to the bottom edge leaves edgePadding clear at top and bottom.
        sliderPath.moveTo(edgePadding, -edgePadding);
        sliderPath.lineTo(sliderWidth, -edgePadding);
        sliderPath.lineTo(sliderWidth, -sliderHeight - edgePadding);
        sliderPath.lineTo(edgePadding, -sliderHeight - edgePadding);
        sliderPath.close();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes every touch from the children, so all gestures reach onTouchEvent
        // here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        boolean toLeft = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen X keeps the drag distance in screen terms, independent of where the
                // view sits.
                downX = (int) event.getRawX();
                dragDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getRawX();
                dragDistance = moveX - downX;
                if (leftSelected == false) {
                    // On the right side the drag is measured from the right end point, e.g. rightX
                    // 204 and a 50 px drag left give 154.
                    dragDistance += rightX;
                }
                // A drag outside (0, slideRange] resets dragDistance and leaves the slider where
                // it was; a release right after such a move then does nothing.
                if (dragDistance > slideRange || dragDistance <= 0) {
                    dragDistance = 0;
                } else {
                    offsetX = dragDistance;
                    refresh();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragDistance == 0) {
                    return true;
                }
                // 取距离两边更小的一个，是中间线到两边的距离
                if (offsetX < slideRange / 2) { // 左边
                    // With a 200 px range the left side wins below 100 (integer half), so an
                    // offset of 154 goes right.
                    toLeft = true;
                }
                // 动画的起始位置: offsetX is where the rectangle is drawn on either side
                startX = (int) (leftX + offsetX);
                animateTo(toLeft);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 记录当前选中的一侧
     * @param left
     */
    private void setSelector(boolean left) {
        leftSelected = left;
    }

    /**
     * 通知页面改变
     */
    private void refresh() {
        // UIThread
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // invalidate must run on the UI thread; postInvalidate schedules the redraw when
            // called from another thread.
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private void animateTo(final boolean toLeft) {
        int target = toLeft ? leftX : rightX;
        // Animates in end-point coordinates, which include edgePadding; the update subtracts it
        // again, so offsetX ends at 0 on the left or at slideRange on the right.
        final ValueAnimator toDestAnim = ValueAnimator.ofInt(startX, target);
        toDestAnim.setDuration(300);
        toDestAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        toDestAnim.start();
        toDestAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentValue = (Integer) animator.getAnimatedValue();
                offsetX = currentValue - edgePadding;
                refresh();
            }
        });
        toDestAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // leftSelected changes only when the animation finishes, so a drag begun
                // mid-animation is measured from the old side.
                setSelector(toLeft);
            }

        });
    }

    public SelectorListener selectorListener;

    public void setSelectorListener(SelectorListener listener) {
        selectorListener = listener;
    }

    private void resetTextColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            if (item instanceof TextView) {
                Button textView = (Button) item;
                textView.setTextColor(getResources().getColor(R.color.purple_gray));
            }
        }
    }

    private void highlightItem(int pos) {
        // Every TextView child goes back to the gray color first, so only the child at pos ends up
        // white.
        resetTextColors();
        View item = getChildAt(pos);
        if (item instanceof TextView) {
            Button textView = (Button) item;
            textView.setTextColor(getResources().getColor(R.color.white_text));
        }
    }

    /**
     * 设置点击事件
     */
    private void bindClicks() {
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            final View child = getChildAt(i);
            child.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    public interface SelectorListener {
        void onSelected(int pos);
    }
}
