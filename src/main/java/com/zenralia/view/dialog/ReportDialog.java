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
 * Report reasons for a photo: ad, obscenity, not the person shown, or cancel.
 */
public class ReportDialog extends DialogFragment {
    private OnClickListener callback;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal comes before the callback, which tells the buttons apart by view id.
            dismiss();
            callback.onClick(v);
        }
    };

    public ReportDialog(OnClickListener onClick) {
        callback = onClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_report, container, false);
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
        view.findViewById(R.id.dialog_report_ad).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_report_obscenity).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_report_notoneself).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_report_cancel).setOnClickListener(clickListener);
    }
}
