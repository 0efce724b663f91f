/*
 * Shows a strip at the bottom of the screen with a title, one or two action buttons and a cancel
 * control, and passes a tap on any of them to one listener after closing itself. The constructor
 * packs the three texts into the fragment arguments. onCreate unpacks them into fields before
 * onCreateView builds the views from them, and onActivityCreated then places and sizes the window.
 * The listener tells the three controls apart by the clicked view's id.
 */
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

public class ChatConfirmDialog extends DialogFragment{
    private OnClickListener callback;
    private TextView button1,button2;
    private String title;
    private String button1Text;
    private String button2Text;

    private OnClickListener clickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal always comes before the callback, whichever view was clicked. A dialog
            // the system recreated has no callback: the host's selection it acted on is gone.
            dismiss();
            if(callback!=null)
                callback.onClick(v);
        }
    };

    /** The system recreates the dialog with this, and the texts from its arguments. */
    public ChatConfirmDialog(){
    }

    /**
     * The texts go into the arguments as one array in the order title, first button, second
     * button, so they survive recreation, and onCreate reads them back by those indexes. A null or
     * empty second text hides the second button.
     */
    public ChatConfirmDialog(OnClickListener onClick,String title,String button1,String button2){
        callback=onClick;
        Bundle args=new Bundle();
        args.putStringArray("texts",new String[]{title,button1,button2});
        setArguments(args);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_chat_confirm, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes the dialog a
        // full-width strip as tall as its content, and a touch outside it closes it.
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
        String[] texts=getArguments().getStringArray("texts");
        title=texts[0];
        button1Text=texts[1];
        button2Text=texts[2];
        this.setCancelable(true);
        // setStyle runs here because the dialog it styles is only created after onCreate, and a
        // style set later has no effect.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_translate);
    }

    private void initViews(View view){
        button1= (TextView) view.findViewById(R.id.dialog_chat_confirm_btn1);
        button2= (TextView) view.findViewById(R.id.dialog_chat_confirm_btn2);
        button1.setOnClickListener(clickListener);
        button2.setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_chat_confirm_cancel).setOnClickListener(clickListener);
        TextView titleView= (TextView) view.findViewById(R.id.dialog_chat_confirm_title);
        // A null or empty title or first-button text leaves the text the layout already gives that
        // view.
        if(!TextUtils.isEmpty(title))
            titleView.setText(title);
        if(!TextUtils.isEmpty(button1Text))
            button1.setText(this.button1Text);
        if(!TextUtils.isEmpty(button2Text)){
            button2.setText(this.button2Text);
            button2.setVisibility(View.VISIBLE);
        }else{
            button2.setVisibility(View.GONE);
        }
    }
}
