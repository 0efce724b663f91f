/*
 * Tests ActEditSex with the current user set locally through changeCurrentUser, without signing
 * up. The sex values are 0 and 1, and the female option gives 1. Choosing female and tapping done
 * saves the user and returns RESULT_OK with the value in the "sex" extra. Tapping done with no
 * change keeps the value and sets no result.
 */
package com.zenralia.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenralia.R;
import com.zenralia.entity.ZenraliaUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActEditSexTest {

    @Test
    public void chosenSexIsSavedAndReturned() {
        ZenraliaUser user = new ZenraliaUser();
        // Starts at 0, so choosing female is a real change.
        user.setSex(0);
        ZenraliaUser.changeCurrentUser(user, false);
        ActEditSex act = Robolectric.buildActivity(ActEditSex.class).setup().get();

        act.findViewById(R.id.act_edit_sex_female).performClick();
        act.findViewById(R.id.view_title_right_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the result follows the save

        assertEquals(1, ZenraliaUser.getCurrentUser(ZenraliaUser.class).getSex());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The default -1 tells a missing extra apart from a returned 0.
        assertEquals(1, shadowOf(act).getResultIntent().getIntExtra("sex", -1));
    }

    /** A female user who taps done without a change stays female, and nothing is returned. */
    @Test
    public void unchangedFemaleStaysFemale() {
        ZenraliaUser user = new ZenraliaUser();
        user.setSex(1);
        ZenraliaUser.changeCurrentUser(user, false);
        ActEditSex act = Robolectric.buildActivity(ActEditSex.class).setup().get();

        // Done is tapped without any choice, and the user already has sex 1.
        act.findViewById(R.id.view_title_right_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ZenraliaUser.getCurrentUser(ZenraliaUser.class).getSex());
        // RESULT_CANCELED is what an Activity reports when no result was set, so this shows that
        // nothing was returned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
    }
}
