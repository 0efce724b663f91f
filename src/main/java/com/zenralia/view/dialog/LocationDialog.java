/*
 * Centred one-button dialog whose only way out is its button, because onCreate turns cancelling
 * off after the base class turned it on.
 */
package com.zenralia.view.dialog;

import android.os.Bundle;
import android.view.View.OnClickListener;

import com.zenralia.R;

/**
 * Shown while location is switched off. It cannot be cancelled: its button (dialog_location_btn)
 * is the only way on, to the location settings.
 */
public class LocationDialog extends ButtonDialog {
    /** The system recreates the dialog with this. */
    public LocationDialog() {
        this(null);
    }

    public LocationDialog(OnClickListener onClick) {
        super(onClick, R.layout.dialog_location, false, R.id.dialog_location_btn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after ButtonDialog.onCreate's setCancelable(true), so neither a back press nor an
        // outside tap closes this dialog.
        setCancelable(false);
    }
}
