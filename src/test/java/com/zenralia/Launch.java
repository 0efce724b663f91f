/*
 * Starts the app in one Robolectric test method. Location is set up on the emulated
 * LocationManager first, the launcher activity is then resolved from the package manager and run
 * through setup, and the main looper's clock is advanced. The decor view tree is then walked
 * twice: once to print its visible texts and once to draw it into a bitmap. Location must be
 * configured before the activity is built so that the screen sees it from its first lifecycle
 * call.
 */
package com.zenralia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): boots the app under Robolectric as Android would, the
 * Application from the manifest and then its MAIN/LAUNCHER activity, with location switched on for
 * the emulated device (a fix in Beijing); lets the splash fade, prints the texts on screen and writes the screen to
 * target/launch.png. Not a test of its own (surefire does not pick the name up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // The location switch and both providers are turned on before any activity exists, so code
        // that checks providers in onCreate or onResume finds them enabled.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The component's class name is loaded by reflection, so this follows whichever activity
        // the manifest marks as launcher. With no launcher intent, launch is null and this line
        // throws NullPointerException.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the decor view is
        // attached and laid out before it is measured and drawn.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // With a paused main looper, delayed main-thread tasks run only when the clock is
        // advanced. Four seconds lets the posted splash work and transitions finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size. At the configured 360x640 dp and xhdpi
        // (density 2), this gives 720 by 1280 pixels. Native graphics mode makes the drawn pixels
        // real.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality of 100 has no effect. try-with-resources closes the
            // stream even if compress throws. The target directory must already exist, or
            // FileOutputStream throws.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/launch.png");
    }

    private static void printTexts(View v) {
        // A view that is invisible or gone prunes its whole subtree. Texts under a hidden parent
        // are therefore not printed, even when the child itself is visible.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and edit texts are TextViews too, so their labels and typed content print as
        // well; empty texts are skipped. Output follows a depth-first, parent-before-children
        // order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
