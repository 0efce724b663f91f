/*
 * Plain subclass of CheckedTextView. Its three constructors pass straight to the superclass and it
 * adds no behaviour, so setChecked and isChecked work exactly as in CheckedTextView.
 */
package com.zenralia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * Toggle tab or follow button. isChecked() follows setChecked(), which the rank filter tabs and follow buttons rely on.
 */
public class MJCheckedTextView extends CheckedTextView {

    public MJCheckedTextView(Context context) {
        super(context);
    }

    public MJCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MJCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
