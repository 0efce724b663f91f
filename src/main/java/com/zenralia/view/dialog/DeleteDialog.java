package com.zenralia.view.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.zenralia.R;

/**
 * Asks before deleting: dialog_delete_delete confirms, dialog_delete_cancel only closes. A
 * null or empty title keeps the layout's own text.
 */
public class DeleteDialog extends DialogFragment {
    private OnClickListener callback;
    private String title;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal comes before the callback, which tells the buttons apart by view id.
            dismiss();
            callback.onClick(v);
        }
    };

    public DeleteDialog(OnClickListener onClick, String title) {
        callback = onClick;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getDialog() only exists once onCreateView has run. The sheet sits on the bottom edge at
        // full screen width.
        Window win = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        win.setGravity(Gravity.BOTTOM);
        LayoutParams lp = win.getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_translate);
    }

    private void initViews(View view) {
        view.findViewById(R.id.dialog_delete_delete).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_delete_cancel).setOnClickListener(clickListener);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.dialog_delete_title)).setText(title);
        }
    }
}
