/*
 * Checks under Robolectric that the photo chooser adapter counts its rows with the leading camera
 * cell included. The adapter is fed an in-memory cursor of three image rows.
 */
package com.zenralia.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterPhotoChooseTest {

    /** The camera takes the first cell, so three pictures need a second row. */
    @Test
    public void rowsCountTheCameraCell() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the image ID and file path columns are supplied. The rows get IDs 1 to 3, each with
        // a matching path.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int i = 1; i <= 3; i++) {
            cursor.addRow(new Object[]{i, "/sdcard/" + i + ".jpg"});
        }
        AdapterPhotoChoose adapter = new AdapterPhotoChoose(activity, cursor, new ListView(activity),
                activity.getContentResolver(), null);
        // Three pictures plus the camera cell make four cells, which is more than one row holds,
        // so two rows are expected.
        assertEquals(2, adapter.getCount());
    }
}
