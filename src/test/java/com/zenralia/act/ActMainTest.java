/*
 * Launches the main screen the way the launcher does, with location services forced on or off
 * through the LocationManager shadow. The tests then check the launcher overlay hand-off, the four
 * tabs, the drawer's login gate, the back-twice exit, the update dialog that a saved AppVersion
 * row triggers, and the location dialog that sends the user to system settings. Timed work on the
 * main looper is run by advancing the clock with idleFor.
 */
package com.zenralia.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenralia.R;
import com.zenralia.entity.AppVersion;
import com.zenralia.view.dialog.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {

    /**
     * The enabled flag and both providers are set together, so every check the screen might make
     * sees the same location state.
     */
    private Activity launch(boolean locationOn) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(locationOn);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
        // The package manager's launch intent starts ActMain as the home-screen icon would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ActMain.class, intent).setup().get();
    }

    @Test
    public void startShowsTabsAndDrawerAndBackTwiceLeaves() {
        Activity main = launch(true);
        // Four seconds of simulated time let the launcher overlay's timed hide run before the tabs
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(4, ((ViewPager) main.findViewById(R.id.act_main_vp)).getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.act_main_launcher).getVisibility());

        main.findViewById(R.id.indicator_drawer_rl).performClick();
        // No user is logged in, so the drawer header shows its login area.
        assertEquals(View.VISIBLE, main.findViewById(R.id.drawer_header_login_ll).getVisibility());
        ListView drawer = (ListView) main.findViewById(R.id.act_main_drawer);
        // performItemClick goes to the list's item listener without a row view; position 5 is
        // settings, which is gated behind login.
        drawer.performItemClick(null, 5, drawer.getItemIdAtPosition(5)); // settings needs a login
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        boolean loginShown = false;
        // The login dialog is found by type among the framework fragments; |= keeps the flag true
        // once any fragment matches.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            loginShown |= f instanceof LoginDialog;
        }
        assertTrue(loginShown);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only arms the exit and does not finish. The second comes with no
        // time passing in between, so it finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        AppVersion version = new AppVersion();
        version.put("ver", 10100); // newer than the manifest's 1.0 (10000)
        version.put("ostype", "android");
        version.put("message", "新版本来了");
        // The row is saved before launch, so the version check at start finds it.
        version.put("type", 0);
        version.save();
        launch(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The dialog's text is searched through its whole view tree, because its layout is not
        // known here.
        assertTrue(textShown(dialog.getWindow().getDecorView(), "新版本来了"));
    }

    @Test
    public void locationOffShowsDialogThatOpensSettings() {
        Activity main = launch(false);
        shadowOf(Looper.getMainLooper()).idle();
        View button = null;
        // Fragments without a view are skipped. If several views contain the button, the last
        // match wins.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f.getView() != null) button = f.getView().findViewById(R.id.dialog_location_btn);
        }
        assertNotNull(button);
        button.performClick();
        // The button starts the system location settings and finishes the main screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(main.isFinishing());
    }

    /**
     * Depth-first search of the view tree that stops at the first TextView whose text equals the
     * given string. contentEquals compares by characters, so styled text matches too.
     */
    private static boolean textShown(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (textShown(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
