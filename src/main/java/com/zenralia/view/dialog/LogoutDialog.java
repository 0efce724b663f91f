/*
 * Bottom-sheet confirmation. ButtonDialog closes it on either button and passes the tapped view,
 * sure or cancel, to the listener given here.
 */
package com.zenralia.view.dialog;

import android.view.View.OnClickListener;

import com.zenralia.R;

/**
 * Asks before logging out: dialog_logout_sure confirms, dialog_logout_cancel only closes.
 */
public class LogoutDialog extends ButtonDialog {
    /** The system recreates the dialog with this. */
    public LogoutDialog() {
        this(null);
    }

    public LogoutDialog(OnClickListener onClick) {
        super(onClick, R.layout.dialog_logout, true, R.id.dialog_logout_sure, R.id.dialog_logout_cancel);
    }
}
