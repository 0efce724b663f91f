package com.zenralia.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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
        user.setSex(0);
        ZenraliaUser.changeCurrentUser(user, false);
        ActEditSex act = Robolectric.buildActivity(ActEditSex.class).setup().get();

        act.findViewById(R.id.act_edit_sex_female).performClick();
        act.findViewById(R.id.view_title_right_tv).performClick();

        assertEquals(1, ZenraliaUser.getCurrentUser(ZenraliaUser.class).getSex());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(1, shadowOf(act).getResultIntent().getIntExtra("sex", -1));
    }
}
