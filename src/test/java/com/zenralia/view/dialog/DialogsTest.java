/*
 * Shows the app's DialogFragment subclasses from platform activities, clicks their buttons and
 * checks which views are shown. It also recreates the host activity to see the dialogs restored.
 * Clicks are recorded as view ids, through a lambda listener or, after recreation, through the
 * Host activity. The last test hands UpdateDialog a DownloadManager whose query returns a prepared
 * cursor.
 */
package com.zenralia.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenralia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> clicks = new ArrayList<>();

    private View show(DialogFragment dialog) {
        dialog.show(activity.getFragmentManager(), "");
        // executePendingTransactions makes the fragment and its dialog exist at once. The decor
        // view is returned so that buttons can be found by id.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void buttonClosesTheDialogAndReachesTheListener() {
        LoginDialog dialog = new LoginDialog(v -> clicks.add(v.getId()));
        show(dialog).findViewById(R.id.dialog_login_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(R.id.dialog_login_login), clicks);
        // isAdded turning false shows that the dialog removed itself after passing the click on.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void onlyOwnCommentsOfferDelete() {
        // 0 selects the own-comment mode, which keeps delete; TYPE_REPORT hides it.
        View own = show(new CommentDialog(v -> clicks.add(v.getId()), 0));
        assertEquals(View.VISIBLE, own.findViewById(R.id.dialog_comment_delete).getVisibility());
        View other = show(new CommentDialog(v -> clicks.add(v.getId()), CommentDialog.TYPE_REPORT));
        assertEquals(View.GONE, other.findViewById(R.id.dialog_comment_delete).getVisibility());
        other.findViewById(R.id.dialog_comment_copy).performClick();
        // The list holds only the copy id, because neither earlier dialog was clicked.
        assertEquals(List.of(R.id.dialog_comment_copy), clicks);
    }

    /**
     * Public and static with a no-argument constructor, so Robolectric can build and recreate it.
     * After recreation the avatar click lands in the new Host's list, so the restored dialog takes
     * its listener from the current activity.
     */
    public static class Host extends Activity implements View.OnClickListener {
        final List<Integer> clicks = new ArrayList<>();

        @Override
        public void onClick(View v) {
            clicks.add(v.getId());
        }
    }

    private static View shown(Activity host, String tag) {
        // Recreation brings back new fragment instances, so dialogs are looked up again by the tag
        // they were shown with.
        return ((DialogFragment) host.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** Recreated as on a rotation, the dialogs come back with their texts and mode. */
    @Test
    public void dialogsComeBackWhenTheActivityIsRecreated() {
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        FragmentManager fm = host.get().getFragmentManager();
        new ChatNoAvatarDialog(host.get()).show(fm, "avatar");
        new ChatConfirmDialog(host.get(), "Resend?", "Resend", null).show(fm, "confirm");
        new CommentDialog(host.get(), CommentDialog.TYPE_REPORT).show(fm, "comment");
        fm.executePendingTransactions();
        // Destroys Host and builds a new one; the fragment manager restores the three dialogs
        // under their tags.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = shown(host.get(), "confirm");
        assertEquals("Resend?", ((TextView) confirm.findViewById(R.id.dialog_chat_confirm_title)).getText().toString());
        // The second button's text was null, and after the restore that button is still hidden.
        assertEquals(View.GONE, confirm.findViewById(R.id.dialog_chat_confirm_btn2).getVisibility());
        assertEquals(View.GONE, shown(host.get(), "comment").findViewById(R.id.dialog_comment_delete).getVisibility());
        shown(host.get(), "avatar").findViewById(R.id.dialog_chat_no_avatar_btn).performClick();
        // After recreate, host.get() returns the new Host instance.
        assertEquals(List.of(R.id.dialog_chat_no_avatar_btn), host.get().clicks);
    }

    /** A poll of the update download passes on its progress and closes its query. */
    @Test
    public void downloadPollClosesItsQuery() {
        // Holds one row with the five columns the poll reads: running, 40 of 100 bytes downloaded.
        MatrixCursor row = new MatrixCursor(new String[] {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
                DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
        row.addRow(new Object[] {DownloadManager.STATUS_RUNNING, 0, "update", 100, 40});
        UpdateDialog.showDialog(activity, "tip", "msg", false, v -> { }, v -> { });
        UpdateDialog.showProgress();
        // The anonymous subclass returns the prepared row for any query; 1 is the download id that
        // is polled.
        UpdateDialog.handleDownload(new DownloadManager(activity) {
            @Override
            public Cursor query(Query query) {
                return row;
            }
        }, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The cursor is closed only if handleDownload closed it after reading the row.
        assertTrue(row.isClosed());
    }
}
