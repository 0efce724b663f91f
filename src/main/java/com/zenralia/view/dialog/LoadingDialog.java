/*
 * Wraps a plain Dialog that shows a small loading box of fixed size with its retry image hidden.
 * show builds a fresh dialog on each call, and dismiss closes it and drops the reference.
 */
package com.zenralia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenralia.R;

public class LoadingDialog {
    private Context context;
    private View contentView;
    private Dialog dialog;
    private int width;
    private int height;

    // UI references
    private ImageView retryView;

    public LoadingDialog(Context c) {
        context = c;
        // Both sizes come from dimension resources and are read once here as whole pixels for the
        // screen density.
        width = c.getResources().getDimensionPixelSize(R.dimen.dp128);
        height = c.getResources().getDimensionPixelSize(R.dimen.dp64);
    }

    /**
     * The window size and background are applied after setContentView and before show, so the
     * dialog first appears at the set size.
     */
    public void show(boolean canceledOnTouchOutside) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setContentView(contentView);
        initViews(contentView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        lp.height = height;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(R.drawable.shape_coner_black);
        dialog.show();
    }

    public void dismiss() {
        // Only a dialog that is showing gets dismissed and forgotten, so a call when nothing is
        // shown does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void initViews(View rootView) {
        retryView = (ImageView) rootView.findViewById(R.id.loading_dialog_retry);
        retryView.setVisibility(View.GONE);

    }
}
