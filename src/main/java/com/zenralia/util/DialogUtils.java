/*
 * Builds the app's custom message dialogs and list dialogs. Every message-dialog entry point ends
 * in showDialogWithTitle, directly or through showDialogCancelable; the resource-id variants first
 * turn ids into strings, and a null button text hides that button. A button click dismisses the
 * dialog and then passes it to the caller's listener with BUTTON_POSITIVE or BUTTON_NEGATIVE,
 * while list items pass their index.
 */
package com.zenralia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenralia.R;

public class DialogUtils {

    /**
     * 只有一个返回按钮
     * 
     * @param context
     * @param content
     * @param okText
     */
    public static void showMessageDialog(Activity context, String content, String okText) {
        // There is no listener and no cancel text, so the dialog has a single button that only
        // dismisses it.
        showDialogCancelable(context, content, okText, null, null, true);
    }

    /**
     * 默认带有返回按钮
     * @param context
     * @param content
     * @param okText
     * @param listener
     */
    public static void showConfirmDialog(Activity context, String content, String okText,
            DialogInterface.OnClickListener listener) {
        // The cancel text is null, so only the positive button is shown; it calls the listener
        // after dismissing the dialog.
        showDialogCancelable(context, content, okText, null, listener, true);
    }

    /**
     * 显示有确定，取消按钮的弹出框
     * 
     * @param context
     * @param content
     * @param okText
     * @param cancelText
     * @param listener
     */
    public static void showDialogWithCancel(Activity context, String content, String okText,
            String cancelText, DialogInterface.OnClickListener listener) {
        showDialogCancelable(context, content, okText, cancelText, listener, true);
    }

    /**
     * 显示只有确定按钮的弹出框
     * 
     * @param context
     * @param content
     * @param okText
     * @param listener
     */
    public static void showDialogRes(Activity context, int content, int okText,
            DialogInterface.OnClickListener listener) {
        // Passing -1 as the cancel id makes the cancel text null, so only the positive button
        // appears.
        showDialogResWithCancel(context, content, okText, -1, listener);
    }

    public static void showDialogResWithCancel(Activity context, int content, int okText,
            int cancelText, DialogInterface.OnClickListener listener) {
        // An ok id of 0 or less, or a cancel id not above 0, becomes null and hides that button.
        // This variant always passes cancelable as true.
        showDialogCancelable(context, context.getString(content), okText <= 0 ? null
                : context.getString(okText), cancelText > 0 ? context.getString(cancelText) : null, listener,
                true);
    }

    public static void showDialogResCancelable(Activity context, int content, int okText,
            int cancelText, DialogInterface.OnClickListener listener, boolean cancelable) {
        // The id-to-string mapping is the same as in showDialogResWithCancel, but here the
        // cancelable flag comes from the caller.
        showDialogCancelable(context, context.getString(content), okText <= 0 ? null
                : context.getString(okText), cancelText > 0 ? context.getString(cancelText) : null, listener,
                cancelable);
    }

    public static void showDialogCancelable(final Activity context, String content, String okText,
            String cancelText, DialogInterface.OnClickListener listener, boolean cancelable) {
        showDialogWithTitle(context, null, content, okText, cancelText, listener, cancelable);
    }

    public static void showDialogWithTitle(final Activity context, String title, String content,
            String okText, String cancelText, final DialogInterface.OnClickListener listener,
            boolean cancelable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        final AlertDialog alert = builder.create();
        // The dialog is shown before setContentView because AlertDialog installs its own layout
        // when it is first shown, and that layout would replace content set earlier. The custom
        // views can be looked up only after this point.
        alert.show();

        alert.setContentView(R.layout.dialog_normal);
        TextView titleText = (TextView) alert.findViewById(R.id.dialog_normal_title);
        // A null or empty title falls back to the fixed default title text.
        titleText.setText(TextUtils.isEmpty(title) ? "提示" : title);
        TextView contentView = (TextView) alert.findViewById(R.id.dialog_normal_message);
        contentView.setText(content);
        Button positive = (Button) alert.findViewById(R.id.dialog_normal_positive);
        if (okText != null) {
            positive.setText(okText);
            positive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener receives
                    // an already-dismissed dialog.
                    alert.dismiss();
                    if (listener != null) {
                        listener.onClick(alert, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        } else {
            // Hiding either button also hides the divider between them.
            positive.setVisibility(View.GONE);
            alert.findViewById(R.id.dialog_normal_button_dividing_line)
                    .setVisibility(View.GONE);
        }

        Button negative = (Button) alert.findViewById(R.id.dialog_normal_negative);
        if (cancelText != null) {
            negative.setText(cancelText);
            negative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    if (listener != null) {
                        listener.onClick(alert, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
        } else {
            negative.setVisibility(View.GONE);
            alert.findViewById(R.id.dialog_normal_button_dividing_line)
                    .setVisibility(View.GONE);
        }

        // When only one button is left it takes the single-button background; when both texts are
        // given, neither button changes.
        if (okText == null) {
            negative.setBackgroundResource(R.drawable.selector_dialog_single_button_bg);
        } else if (cancelText == null) {
            positive.setBackgroundResource(R.drawable.selector_dialog_single_button_bg);

        }
    }

    /**
     * 列表弹框
     * 
     * @param mContext
     * @param array
     * @param listener
     */
    public static void showListDialog(
            final Context mContext, final String[] array, final DialogInterface.OnClickListener listener) {
      
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog alert = builder.create();
        alert.show();
        alert.setContentView(R.layout.dialog_list);
        
        // A ColorDrawable of 0 makes the window background fully transparent, so only the layout's
        // own shapes show.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alert.getWindow().setGravity(Gravity.CENTER);

        // With a null or empty array the dialog stays open but empty, and no cancel handler is
        // attached.
        if (null == array || array.length <= 0) {
            return;
        }
        LinearLayout list = (LinearLayout) alert.findViewById(R.id.dialog_list_lv);
        for (int i = 0; i < array.length; i++) {
            // The loop index is copied into a final local so that each item's click handler
            // reports its own position.
            final int which = i;
            View item = LayoutInflater.from(mContext).inflate(R.layout.dialog_list_item, null, false);
            TextView text = (TextView) item.findViewById(R.id.netease_mpay__alert_list_item_text);
            text.setText(array[i]);
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, before the dialog is dismissed,
                    // so a caller that supplies items must also supply a listener.
                    listener.onClick(alert, which);
                    alert.dismiss();
                }
            });
            list.addView(item);
        }

        Button cancel = (Button) alert.findViewById(R.id.dialog_list_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();

            }
        });

        alert.show();
    }
}
