/*
 * Checks the round trip between the profile screen and the name editor. Clicking the name row on
 * ActEditProfile starts ActEditName for a result, and the editor is built from a copy of that
 * captured intent. The editor saves a new nickname, the looper is drained so the save finishes and
 * the result is set, and the editor's result intent is handed back with receiveResult. The test
 * then checks both the label on the profile screen and the current user's stored nickname.
 */
package com.zenralia.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zenralia.R;
import com.zenralia.entity.ZenraliaUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActEditProfileTest {

    /** The profile shows the name the editor returns once its save has landed. */
    @Test
    public void editedNameIsShownOnReturn() throws Exception {
        // The signed-up user is the one the profile screen and the final check read as the current
        // user.
        ZenraliaUser user = new ZenraliaUser();
        user.setUsername("13800000001");
        user.setPassword("secret");
        user.setNickname("old");
        user.signUp();
        ActEditProfile profile = Robolectric.buildActivity(ActEditProfile.class).setup().get();
        profile.findViewById(R.id.act_edit_profile_name_rl).performClick();
        // Robolectric records the started activity instead of launching it, so the intent and its
        // request are taken from the shadow.
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();

        // The editor gets its own copy of the intent, carrying the same extras the profile screen
        // sent.
        ActEditName editor = Robolectric.buildActivity(ActEditName.class, new Intent(started.intent)).setup().get();
        ((EditText) editor.findViewById(R.id.act_edit_name_et)).setText("new");
        editor.findViewById(R.id.view_title_right_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The result code is passed as RESULT_OK explicitly, with the editor's own result intent
        // as the data, the way the system would deliver it.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        assertEquals("new", ((TextView) profile.findViewById(R.id.act_edit_profile_name)).getText().toString());
        assertEquals("new", ZenraliaUser.getCurrentUser(ZenraliaUser.class).getNickname());
    }
}
