/*
 * Plain subclass of ListView whose three constructors pass straight to the superclass. It adds no
 * behaviour, so it lays out and scrolls like a ListView.
 */
package com.zenralia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the photo page: the photo header and its comments.
 */
public class MJListView extends ListView {

    public MJListView(Context context) {
        super(context);
    }

    public MJListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MJListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
