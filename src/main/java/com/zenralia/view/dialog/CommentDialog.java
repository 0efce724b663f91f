/*
 * Bottom-sheet menu with copy, delete and cancel rows. The mode goes into the fragment's arguments
 * so it outlives recreation. initViews reads it back and removes the delete row for any mode other
 * than 0.
 */
package com.zenralia.view.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.zenralia.R;

/**
 * Menu for a comment or chat message. Mode 0 (own comment, or a comment on one's own photo)
 * offers copy and delete; TYPE_REPORT and MODE_CHAT offer copy only.
 */
public class CommentDialog extends ButtonDialog {
    /**
     * Any nonzero mode, this one included, hides the delete row; the constants only name values
     * for callers.
     */
    public static final int TYPE_REPORT = 1;
    public static final int MODE_CHAT = 2;
    private int mode;

    /** The system recreates the dialog with this, and the mode from its arguments. */
    public CommentDialog() {
        this(null, 0);
    }

    public CommentDialog(OnClickListener onClick, int mode) {
        super(onClick, R.layout.dialog_comment, true, R.id.dialog_comment_copy, R.id.dialog_comment_delete,
                R.id.dialog_comment_cancel);
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        setArguments(args);
    }

    @Override
    protected void initViews(View view) {
        // Read from the arguments, not the constructor parameter, which a recreated dialog never
        // saw. For example, TYPE_REPORT (1) leaves only copy and cancel.
        mode = getArguments().getInt("mode");
        // Only mode 0 may delete. The delete row carries its own divider, so it goes as a whole.
        if (mode != 0) {
            view.findViewById(R.id.dialog_comment_delete).setVisibility(View.GONE);
        }
    }
}
