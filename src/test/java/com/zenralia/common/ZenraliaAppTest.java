/*
 * Checks that ZenraliaApp.addActivity holds activities weakly, so a dropped activity can be
 * garbage collected.
 */
package com.zenralia.common;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class ZenraliaAppTest {

    /** The app's activity list, kept for finishing them all on a crash, does not keep them alive. */
    @Test
    public void addedActivitiesAreNotRetained() {
        Activity activity = new Activity();
        ((ZenraliaApp) RuntimeEnvironment.getApplication()).addActivity(activity);
        WeakReference<Activity> ref = new WeakReference<>(activity);
        activity = null;
        // System.gc is only a request, so it is repeated up to 20 times and the loop stops as soon
        // as the reference clears.
        for (int i = 0; i < 20 && ref.get() != null; i++) {
            System.gc();
        }
        assertNull(ref.get());
    }
}
