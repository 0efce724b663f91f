/*
 * Calls ShareHelper.onShareClick with a view whose tag is a share drawable id. It then reads the
 * intents the activity started from Robolectric's activity shadow. This is done three times: with
 * no matching app, after registering a fake QQ share activity in the package manager, and with the
 * Weixin tag, which shares an image.
 */
package com.zenralia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import com.zenralia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    /** The clicked cell's tag picks the target; without that app the system chooser is offered. */
    @Test
    public void cellTagPicksTargetApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View cell = new View(activity);
        cell.setTag(R.drawable.selector_share_zone);

        ShareHelper.onShareClick(activity, cell);
        // getNextStartedActivity takes started intents off in order, so each later call sees only
        // the next share.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));

        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Share");
        // Adding the component alone is not enough. The filter for a plain-text ACTION_SEND with
        // the DEFAULT category is what lets a share intent resolve to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(qq, filter);
        ShareHelper.onShareClick(activity, cell);
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Once the app can take the share, the send intent is addressed to its package directly,
        // with no chooser around it.
        assertEquals("com.tencent.mobileqq", send.getPackage());

        // An image goes as a content:// Uri of the app's FileProvider that the target may read.
        cell.setTag(R.drawable.selector_share_weixin);
        // No Weixin activity is registered, so this share comes back wrapped in a chooser again
        // and is read from EXTRA_INTENT.
        ShareHelper.onShareClick(activity, cell);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenralia.fileprovider", image.getAuthority());
        // read() gives -1 only at the end of the stream, so a value of 0 or more shows the shared
        // file can be opened and is not empty.
        assertTrue(activity.getContentResolver().openInputStream(image).read() >= 0);
    }
}
