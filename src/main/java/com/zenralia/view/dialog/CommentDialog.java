package com.zenralia.view.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.zenralia.R;

/**
 * Menu for a comment or chat message. Mode 0 (own comment, or a comment on one's own photo)
 * offers copy and delete; TYPE_REPORT and MODE_CHAT offer copy only.
 */
public class CommentDialog extends DialogFragment {
    public static final int TYPE_REPORT = 1;
    public static final int MODE_CHAT = 2;
    private OnClickListener callback;
    private int mode;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal comes before the callback, which tells the buttons apart by view id.
            dismiss();
            callback.onClick(v);
        }
    };

    public CommentDialog(OnClickListener onClick, int mode) {
        callback = onClick;
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_comment, container, false);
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
        view.findViewById(R.id.dialog_comment_copy).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_comment_delete).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_comment_cancel).setOnClickListener(clickListener);
        // Only mode 0 may delete. The delete row carries its own divider, so it goes as a whole.
        if (mode != 0) {
            view.findViewById(R.id.dialog_comment_delete).setVisibility(View.GONE);
        }
    }
}
