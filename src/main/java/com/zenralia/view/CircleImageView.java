/*
 * Draws the current drawable as a centre-cropped disc with an optional ring around it. On every
 * draw, onDraw turns the drawable into a bitmap through toBitmap and maps it with shaderMatrix so
 * it covers the view. It paints the disc through a BitmapShader, then strokes the ring with
 * borderPaint. The border width and colour are read once from XML; the one-argument constructor
 * skips that and leaves no ring.
 */
package com.zenralia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenralia.R;

/**
 * Round avatar. Whatever drawable is set (setImageURI, setImageResource, ...) is centre-cropped
 * into a circle, with an optional ring of border_width in border_color around it.
 */
public class CircleImageView extends ImageView {
    /**
     * Ring thickness in pixels; 0 draws no ring and gives the image the full radius.
     */
    private int borderWidth;
    private int borderColor = Color.BLACK;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw and set afresh each time from the current view and bitmap sizes.
     */
    private final Matrix shaderMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        // Nothing is drawn while there is no drawable or before layout has given the view a size.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The disc fits the view's shorter side: a 200x100 view gives radius 50.
        float radius = Math.min(cx, cy);
        // Centre crop: the bitmap's short side fills the view's short side.
        float scale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        // For a 400x400 bitmap in a 200x100 view, scale = max(0.5, 0.25) = 0.5, so the bitmap is
        // drawn 200x200.
        shaderMatrix.setScale(scale, scale);
        // Moves the scaled bitmap's centre onto the view's centre: with the numbers above the
        // shift is (100 - 100, 50 - 100) = (0, -50).
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP only matters at the edges, because the crop keeps the bitmap over the whole disc.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        // The image disc stops where the ring begins, so the two do not overlap.
        canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke is centred on its path, so this radius puts the ring between radius -
            // borderWidth and radius. With radius 50 and width 4 the stroke runs from 46 to 50 and
            // meets the image disc at 46.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    /**
     * Gives onDraw a bitmap for any drawable: a BitmapDrawable's own bitmap, or else a new
     * ARGB_8888 bitmap that the drawable is drawn into at its intrinsic size.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
        // being asked for a zero or negative size.
        int w = Math.max(drawable.getIntrinsicWidth(), 1), h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
