/*
 * Shows a fixed two-button layout and, after closing itself, passes the tapped button to a
 * listener that tells the two apart by view id.
 */
package com.zenralia.view.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.zenralia.R;

public class ChatNoPhotoDialog extends DialogFragment{
    private OnClickListener callback;

    private OnClickListener clickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            callback.onClick(v);
        }
    };

    /** The system recreates the dialog with this; the clicks then go to the hosting activity. */
    public ChatNoPhotoDialog(){
    }

    public ChatNoPhotoDialog(OnClickListener onClick){
        callback=onClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_chat_no_photo, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a system recreation the constructor's callback is gone, so the hosting activity is
        // used instead and must implement View.OnClickListener for this cast to succeed.
        if(callback==null){
            callback=(OnClickListener) getActivity();
        }
        // Being cancelable, the dialog closes on a back press without the listener hearing of it,
        // because only the two buttons reach the callback.
        this.setCancelable(true);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_sacle);

    }

    private void initViews(View view){
        view.findViewById(R.id.dialog_chat_no_photo_btn).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_chat_no_photo_later).setOnClickListener(clickListener);
    }
}
