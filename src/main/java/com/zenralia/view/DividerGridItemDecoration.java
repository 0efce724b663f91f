/*
 * Draws grid dividers for a RecyclerView, using a drawable and a size read from resources.
 * getItemOffsets leaves dividerSize pixels to the right of and below every item, and onDraw paints
 * into that space: a bar under each visible child and a bar to its right. Every child gets both
 * bars, including children in the last row or column.
 */
package com.zenralia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.zenralia.R;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    /**
     * The constructor overwrites this with the dp8 dimension in pixels; the value 1 only holds
     * until then.
     */
    private int dividerSize = 1;

    public DividerGridItemDecoration(Context context) {
        Resources res = context.getResources();
        divider = res.getDrawable(R.drawable.shape_gray_light);
        dividerSize = res.getDimensionPixelSize(R.dimen.dp8);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    /**
     * Returns -1 for any layout manager other than a grid or staggered grid, including when there
     * is none.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // Extending right by dividerSize makes this bar also cover the corner square where it
            // meets the same child's vertical bar.
            final int right = child.getRight() + params.rightMargin
                    + dividerSize;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // Spans the child's own height plus its margins; the corner below is left to the
            // horizontal bar.
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Every position gets the same right and bottom gap, so the drawn bars land in reserved
        // space instead of over neighbours.
        outRect.set(0, 0, dividerSize,  dividerSize);
    }

}
