/*
 * Centred two-button dialog. ButtonDialog closes it on either button and passes the tapped view,
 * login or register, to the listener.
 */
package com.zenralia.view.dialog;

import android.view.View.OnClickListener;

import com.zenralia.R;

/**
 * Prompt for a logged-out user: log in (dialog_login_login) or register (dialog_login_reg).
 */
public class LoginDialog extends ButtonDialog {
    /** The system recreates the dialog with this. */
    public LoginDialog() {
        this(null);
    }

    public LoginDialog(OnClickListener onClick) {
        super(onClick, R.layout.dialog_login, false, R.id.dialog_login_login, R.id.dialog_login_reg);
    }
}
