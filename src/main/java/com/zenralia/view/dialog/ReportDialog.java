/*
 * Bottom-sheet list of four buttons, three reasons and cancel. ButtonDialog closes it on any of
 * them and hands the tapped view to the listener.
 */
package com.zenralia.view.dialog;

import android.view.View.OnClickListener;

import com.zenralia.R;

/**
 * Report reasons for a photo: ad, obscenity, not the person shown, or cancel.
 */
public class ReportDialog extends ButtonDialog {
    /** The system recreates the dialog with this. */
    public ReportDialog() {
        this(null);
    }

    public ReportDialog(OnClickListener onClick) {
        super(onClick, R.layout.dialog_report, true, R.id.dialog_report_ad, R.id.dialog_report_obscenity,
                R.id.dialog_report_notoneself, R.id.dialog_report_cancel);
    }
}
