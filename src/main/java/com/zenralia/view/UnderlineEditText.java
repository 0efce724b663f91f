/*
 * Draws an EditText with a line in the purple_dark color along its bottom edge, on top of the
 * normal text drawing.
 */
package com.zenralia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zenralia.R;

/**
 * 带下划线
 */
public class UnderlineEditText extends EditText {
    private Paint linePaint; // 下划线画笔
    public UnderlineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getResources().getColor(R.color.purple_dark));
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line sits at height - 1, the last pixel row inside the view; the default stroke
        // width of 0 draws a one-pixel hairline.
        canvas.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1, linePaint);
    }
}
