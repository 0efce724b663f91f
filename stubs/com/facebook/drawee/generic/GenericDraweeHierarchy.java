package com.facebook.drawee.generic;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for Fresco's GenericDraweeHierarchy: the layers of a drawee view; here the placeholder,
 * shown until an image arrives and when none can be had, and the image itself.
 */
public class GenericDraweeHierarchy {

    private final ImageView view;
    private Drawable placeholder;
    private boolean showingImage;

    /**
     * Fresco's hierarchy is built by GenericDraweeHierarchyBuilder and owns no view; this one
     * draws straight into the given ImageView.
     */
    public GenericDraweeHierarchy(ImageView view, Drawable placeholder) {
        this.view = view;
        this.placeholder = placeholder;
    }

    public void setPlaceholderImage(int resourceId) {
        placeholder = view.getResources().getDrawable(resourceId);
        if (!showingImage) {
            reset();
        }
    }

    /** Shows the placeholder, or nothing if there is none. */
    public void reset() {
        showingImage = false;
        view.setImageDrawable(placeholder);
    }

    public void setImage(Bitmap bitmap) {
        showingImage = true;
        view.setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        showingImage = true;
        view.setImageResource(resId);
    }
}
