package com.zenralia.view.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.zenralia.R;

/**
 * Prompt for a logged-out user: log in (dialog_login_login) or register (dialog_login_reg).
 */
public class LoginDialog extends DialogFragment {
    private OnClickListener callback;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal comes before the callback, which tells the buttons apart by view id.
            dismiss();
            callback.onClick(v);
        }
    };

    public LoginDialog(OnClickListener onClick) {
        callback = onClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_sacle);
    }

    private void initViews(View view) {
        view.findViewById(R.id.dialog_login_login).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_login_reg).setOnClickListener(clickListener);
    }
}
