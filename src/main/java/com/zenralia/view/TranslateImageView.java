/*
 * Shows a bitmap scaled so its shorter side fills the view, lets a one-finger drag pan it along
 * the axis that overflows, and reports the visible area as fractions of the image. On a new bitmap
 * the fit mode scales and centers the image and stores the scaled size and offset. Moves then
 * switch to drag mode: onTouchEvent stores a clamped step in dragX and dragY, and onDraw adds it
 * to the offset. getImageLabel turns the current offset and view size into a crop rectangle.
 */
package com.zenralia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenralia.entity.StickerItem;

public class TranslateImageView extends View {
    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private int viewWidth;
    private int viewHeight;
    private float imageWidth;
    private float imageHeight;
    /**
     * -1 marks that no move has been seen since the last release, so the first move of a drag
     * starts from where it lands with a zero step.
     */
    private float lastX = -1;
    private float lastY = -1;
    private float dragX;
    private float dragY;
    private float offsetX;
    private float offsetY;

    private int fitMode;
    private static final int MODE_FIT = 1;
    private static final int MODE_DRAG = 4;

    private float scale = 1.0f;
    private int mode = MODE_FIT;

    public TranslateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap is fitted again, even after a drag.
        mode = MODE_FIT;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The view size is refreshed only on a layout change and feeds fitting, the drag
            // limits and getImageLabel.
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_UP:
            lastX = -1;
            lastY = -1;
            break;
        case MotionEvent.ACTION_MOVE:
            // Only single-finger moves pan; moves with more fingers are ignored.
            if (event.getPointerCount() == 1) {
                float xMove = event.getX();
                float yMove = event.getY();
                if (lastX == -1 && lastY == -1) {
                    lastX = xMove;
                    lastY = yMove;
                }
                mode = MODE_DRAG;
                dragX = xMove - lastX;
                dragY = yMove - lastY;
                // 检查X轴方向的界限
                if (offsetX + dragX > 0) {
                    dragX = 0;
                } else if (viewWidth - (offsetX + dragX) > imageWidth) {
                    dragX = 0 ;
                }
                // 检查Y轴方向的界限
                if (offsetY + dragY > 0) {
                    dragY = 0;
                } else if (viewHeight - (offsetY + dragY) > imageHeight) {
                    dragY = 0;
                }
                invalidate();
                lastX = xMove;
                lastY = yMove;
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            switch (mode) {
            case MODE_FIT:
                drawFitted(canvas);
                break;
            case MODE_DRAG:
                drawDragged(canvas);
                // Returns here because drawDragged has already drawn the bitmap.
                return;
            default:
                break;
            }
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }
    }

    private void drawDragged(Canvas canvas) {
        matrix.reset();
        float x = offsetX + dragX;
        float y = offsetY + dragY;
        matrix.postScale(scale, scale);
        // Only the overflowing axis pans: fitMode 1 (width overflows) keeps y at 0, fitMode 2
        // keeps x at 0, and before any fit both stay 0.
        if (fitMode == 1) {
            y = 0f;
        } else if (fitMode == 2) {
            x = 0f;
        } else {
            x = 0f;
            y = 0f;
        }
        matrix.postTranslate(x, y);
        // The drawn position becomes the new base, so each move adds onto it once.
        offsetX = x;
        offsetY = y;
        dragX = 0;
        dragY = 0;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    private void drawFitted(Canvas canvas) {
        if (bitmap != null) {
            matrix.reset();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float offsetX = 0f;
            float offsetY = 0f;
            if (bitmapWidth < bitmapHeight) {
                // Portrait: width fills the view and the extra height is split above and below,
                // e.g. a 600x1200 bitmap in a 400x600 view gives scale 2/3, height 800 and offsetY
                // 100.
                scale = viewWidth / (bitmapWidth * 1.0f);
                // 求出缩放后图片的高
                float imageHeight = scale * bitmapHeight;
                // 原图应该的起始坐标
                offsetY = (imageHeight - viewHeight) / 2;
                fitMode = 2;
            } else {
                // Landscape or square: height fills the view, e.g. an 800x600 bitmap in a 400x600
                // view gives scale 1 and offsetX 200.
                scale = viewHeight / (bitmapHeight * 1.0f);
                // 求出缩放后图片的宽
                float imageWidth = scale * bitmapWidth;
                // 原图应该的起始坐标
                offsetX = (imageWidth - viewWidth) / 2;
                fitMode = 1;
            }
            matrix.postScale(scale, scale);
            matrix.postTranslate(-offsetX, -offsetY);
            // The stored offsets are negative: the image's left and top edges relative to the
            // view.
            this.offsetX = -offsetX;
            this.offsetY = -offsetY;
            this.imageWidth = bitmapWidth * scale;
            this.imageHeight = bitmapHeight * scale;
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    public StickerItem getImageLabel() {
        StickerItem il = new StickerItem();
        // Example: offsetX -200, view 400 and image 800 give x from 0.25 to 0.75. Needs a bitmap
        // and a fitted draw first, as the ratios divide by the scaled image size.
        il.setX1(Math.abs(offsetX) / imageWidth);
        il.setY1(Math.abs(offsetY) / imageHeight);
        il.setX2((Math.abs(offsetX) + viewWidth) / imageWidth);
        il.setY2((Math.abs(offsetY) + viewHeight) / imageHeight);
        // The label's scale carries the bitmap's width-to-height ratio, e.g. 800 / 600.
        il.setScale((float) bitmap.getWidth() / (float) bitmap.getHeight());
        return il;
    }

}
