package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for Fresco's SimpleDraweeView: an ImageView that shows the image of a URI or a
 * controller's request, loaded through the image pipeline off the UI thread, and keeps the
 * width/height ratio set by setAspectRatio.
 */
public class SimpleDraweeView extends ImageView {

    /** The image that the layout gives (android:src) is the placeholder. */
    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy(this, getDrawable());
    private DraweeController controller;
    private float aspectRatio;
    private int loadGeneration;

    public SimpleDraweeView(Context context) {
        this(context, null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public DraweeController getController() {
        return controller;
    }

    @Override
    public void setImageURI(Uri uri) {
        setController(uri == null ? null : Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(uri)).setOldController(controller).build());
    }

    public void setController(DraweeController draweeController) {
        controller = draweeController;
        final int generation = ++loadGeneration;
        final ImageRequest request = draweeController instanceof PipelineDraweeController
                ? ((PipelineDraweeController) draweeController).getImageRequest() : null;
        if (request == null || request.getSourceUri() == null) {
            hierarchy.reset();
            return;
        }
        ImagePipeline pipeline = Fresco.getImagePipeline(getContext());
        Bitmap cached = pipeline.getCachedImage(request);
        if (cached != null) {
            hierarchy.setImage(cached);
            return;
        }
        hierarchy.reset();
        // The fetch starts as soon as the controller is set, whether or not the view is attached,
        // whereas in Fresco a controller submits its request only once the view is attached to a
        // window.
        pipeline.fetchDecodedImage(request, new ImagePipeline.Callback() {
            @Override
            public void onResult(Bitmap bitmap) {
                if (generation != loadGeneration) {
                    return;
                }
                if (bitmap != null) {
                    hierarchy.setImage(bitmap);
                } else if ("res".equals(request.getSourceUri().getScheme())) {
                    // a drawable that is no bitmap (a shape or a vector) is shown as it is
                    try {
                        hierarchy.setImageResource(Integer.parseInt(request.getSourceUri().getPath().substring(1)));
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        });
    }

    /** The width divided by the height; the dimension that the layout leaves open follows it. */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio != this.aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (aspectRatio > 0 && lp != null) {
            int hPadding = getPaddingLeft() + getPaddingRight();
            int vPadding = getPaddingTop() + getPaddingBottom();
            if (isOpen(lp.height)) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = (int) ((width - hPadding) / aspectRatio + vPadding);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (isOpen(lp.width)) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                int width = (int) ((height - vPadding) * aspectRatio + hPadding);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static boolean isOpen(int layoutDimension) {
        return layoutDimension == 0 || layoutDimension == ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
