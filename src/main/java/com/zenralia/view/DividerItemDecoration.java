/*
 * Draws list dividers with the theme's listDivider drawable. The orientation names the list
 * direction. VERTICAL reserves the drawable's intrinsic height under each item and draws a line
 * across the padded width below each child. HORIZONTAL reserves its intrinsic width to the right
 * of each item and draws a strip spanning the padded height. onDraw and getItemOffsets both branch
 * on the same field, so setOrientation changes both.
 */
package com.zenralia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/*
 * com.zenralia.view
 *
 *
 * 分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration{

    /**
     * A single-entry attribute set, so the resolved drawable is read at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public static final int HORIZONTAL = 0;

    public static final int VERTICAL = 1;

    private Drawable divider;

    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
        // Validation runs during construction, so an orientation other than 0 or 1 makes the
        // constructor throw IllegalArgumentException.
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override 
    public void onDraw(Canvas c, RecyclerView parent) {

        // Any value that passes setOrientation and is not VERTICAL is HORIZONTAL.
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // The line runs between the parent's padding edges, not the child's, so it is as wide as
        // the list's content area.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            // The line is drawn 1 pixel tall, starting at the outer edge of the child's bottom
            // margin.
            divider.setBounds(left, top, right, top + 1);
            divider.draw(c);
        }
    }

    /**
     * Draws one strip right of each child, spanning the padded height. Its width is the
     * drawable's intrinsic width, as getItemOffsets reserves it.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
