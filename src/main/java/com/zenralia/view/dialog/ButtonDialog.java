/*
 * Shared machinery for dialogs that are just a layout of buttons. A subclass constructor passes
 * the layout, the placement and the button ids. onCreate picks the style, onCreateView inflates
 * the layout, wires every listed id to one listener and calls initViews, and onActivityCreated
 * places and sizes the window. The listener closes the dialog before forwarding the clicked view.
 */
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
 * Base of the small button dialogs: shows a layout whose buttons each close the dialog and then
 * hand the clicked view to the callback. A bottom sheet sits on the bottom edge at full screen
 * width; the others are centred on a transparent background.
 */
abstract class ButtonDialog extends DialogFragment {
    private OnClickListener callback;
    private int layoutId;
    /**
     * True gives a bottom-edge, full-width window with the dialog_translate style. False gives a
     * centred window with the dialog_sacle style and a transparent background.
     */
    private boolean bottomSheet;
    /**
     * Every id must exist in the layout, or findViewById returns null for it and onCreateView
     * fails.
     */
    private int[] buttonIds;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal comes before the callback, which tells the buttons apart by view id. A
            // dialog the system recreated (through its subclass's no-argument constructor) has no
            // callback, so its buttons only close it.
            dismiss();
            if (callback != null) {
                callback.onClick(v);
            }
        }
    };

    /**
     * Subclass no-argument constructors call this with fixed layout and ids, so everything but the
     * callback is rebuilt when the system recreates a dialog.
     */
    ButtonDialog(OnClickListener onClick, int layoutId, boolean bottomSheet, int... buttonIds) {
        callback = onClick;
        this.layoutId = layoutId;
        this.bottomSheet = bottomSheet;
        this.buttonIds = buttonIds;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        for (int id : buttonIds) {
            // One shared listener serves every button, so the callback receives the view itself
            // rather than an index.
            view.findViewById(id).setOnClickListener(clickListener);
        }
        // Runs after the wiring, so a subclass may hide a wired button, as CommentDialog does,
        // without affecting the others.
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getDialog() only exists once onCreateView has run.
        Window win = getDialog().getWindow();
        // Outside taps close a bottom sheet, and its width is forced to MATCH_PARENT. A centred
        // dialog keeps the window's default size.
        if (bottomSheet) {
            getDialog().setCanceledOnTouchOutside(true);
            win.setGravity(Gravity.BOTTOM);
            LayoutParams lp = win.getAttributes();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
        }
        super.onActivityCreated(savedInstanceState);
        if (!bottomSheet) {
            // Replaces the window background with R.drawable.transparent, so only the inflated
            // layout's own background shows.
            win.setBackgroundDrawableResource(R.drawable.transparent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelable by default. A subclass that overrides onCreate can turn this off after
        // calling super, as LocationDialog does.
        setCancelable(true);
        // setStyle has to run before DialogFragment creates the dialog, which happens after
        // onCreate, so it cannot wait until onActivityCreated.
        setStyle(DialogFragment.STYLE_NO_TITLE, bottomSheet ? R.style.dialog_translate : R.style.dialog_sacle);
    }

    /** Sets up the layout's other views once the buttons are wired. */
    protected void initViews(View view) {
    }
}
