package com.zenralia.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;

import com.zenralia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        assertFalse(dialog.isAdded());
    }

    @Test
    public void onlyOwnCommentsOfferDelete() {
        View own = show(new CommentDialog(v -> clicks.add(v.getId()), 0));
        assertEquals(View.VISIBLE, own.findViewById(R.id.dialog_comment_delete).getVisibility());
        View other = show(new CommentDialog(v -> clicks.add(v.getId()), CommentDialog.TYPE_REPORT));
        assertEquals(View.GONE, other.findViewById(R.id.dialog_comment_delete).getVisibility());
        other.findViewById(R.id.dialog_comment_copy).performClick();
        assertEquals(List.of(R.id.dialog_comment_copy), clicks);
    }
}
