package com.zenralia.view.dialog;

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
    private String title;

    public DeleteDialog(OnClickListener onClick, String title) {
        super(onClick, R.layout.dialog_delete, true, R.id.dialog_delete_delete, R.id.dialog_delete_cancel);
        this.title = title;
    }

    @Override
    protected void initViews(View view) {
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.dialog_delete_title)).setText(title);
        }
    }
}
