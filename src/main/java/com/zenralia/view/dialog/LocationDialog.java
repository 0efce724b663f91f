package com.zenralia.view.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.zenralia.R;

/**
 * Shown while location is switched off. It cannot be cancelled: its button (dialog_location_btn)
 * is the only way on, to the location settings.
 */
public class LocationDialog extends DialogFragment {
    private OnClickListener callback;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal comes before the callback, which tells the buttons apart by view id.
            dismiss();
            callback.onClick(v);
        }
    };

    public LocationDialog(OnClickListener onClick) {
        callback = onClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_location, container, false);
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
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_sacle);
    }

    private void initViews(View view) {
        view.findViewById(R.id.dialog_location_btn).setOnClickListener(clickListener);
    }
}
