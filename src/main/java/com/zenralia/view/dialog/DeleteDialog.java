/*
 * Bottom-sheet confirmation with delete and cancel buttons and a replaceable title. The title
 * travels in the fragment's arguments so a recreated dialog shows it too. initViews reads it back
 * after the buttons are wired.
 */
package com.zenralia.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenralia.R;

/**
 * Asks before deleting: dialog_delete_delete confirms, dialog_delete_cancel only closes. A
 * null or empty title keeps the layout's own text.
 */
public class DeleteDialog extends ButtonDialog {
    /**
     * Filled only in initViews; it is null before that.
     */
    private String title;

    /** The system recreates the dialog with this, and the title from its arguments. */
    public DeleteDialog() {
        this(null, null);
    }

    public DeleteDialog(OnClickListener onClick, String title) {
        super(onClick, R.layout.dialog_delete, true, R.id.dialog_delete_delete, R.id.dialog_delete_cancel);
        Bundle args = new Bundle();
        args.putString("title", title);
        setArguments(args);
    }

    @Override
    protected void initViews(View view) {
        title = getArguments().getString("title");
        // TextUtils.isEmpty covers both null and empty, so the no-argument constructor's null
        // title leaves the layout's text in place.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.dialog_delete_title)).setText(title);
        }
    }
}
