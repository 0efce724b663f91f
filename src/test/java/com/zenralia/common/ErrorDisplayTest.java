/*
 * Checks ErrorDisplay.showError on a bare activity. ERROR_80005 toasts the SYSTEM_ERROR text,
 * starts the login action and finishes the activity. ERROR_20007 toasts the WRONG_PASS_ERROR text.
 */
package com.zenralia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zenralia.R;
import com.zenralia.act.AccountScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorDisplayTest {

    @Test
    public void expiredSessionOpensLoginAndFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Pins the resource text, so the toast check below compares against a known string.
        assertEquals("系统错误，请重新登录", activity.getString(R.string.SYSTEM_ERROR));
        ErrorDisplay.showError(activity, ErrorCodes.ERROR_80005);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(IntentActions.ACTION_LOGIN, next.getAction());
        assertTrue(activity.isFinishing());
        // AccountScreensTest.toast gives the text of the latest toast.
        assertEquals("系统错误，请重新登录", AccountScreensTest.toast());
        ErrorDisplay.showError(activity, ErrorCodes.ERROR_20007);
        assertEquals(activity.getString(R.string.WRONG_PASS_ERROR), AccountScreensTest.toast());
    }
}
