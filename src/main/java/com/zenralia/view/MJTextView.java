/*
 * Plain subclass of TextView whose three constructors pass straight to the superclass. It adds no
 * behaviour of its own, so it draws and measures like a TextView.
 */
package com.zenralia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view used for scores and follow buttons in lists.
 */
public class MJTextView extends TextView {

    public MJTextView(Context context) {
        super(context);
    }

    public MJTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MJTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
