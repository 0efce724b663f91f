/*
 * Converts density-independent sizes to pixels and reports screen metrics and the layout sizes
 * derived from them. It also reports device facts: the location providers, installed apps and the
 * app's own manifest meta-data. The dimension methods share dp2px, which rounds to the nearest
 * pixel.
 */
package com.zenralia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Locale;

/**
 * Screen metrics and device facts. The methods without a Context use the application's.
 */
public class ScreenUtils {

	private static DisplayMetrics metrics() {
		return AppUtils.getAppContext().getResources().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		// Metrics follow the current orientation, so width and height swap when the screen
		// rotates.
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	/** Side padding of the photo grids, 8dp. */
	public static int getWindowPadding() {
		return dp2px(AppUtils.getAppContext(), 8);
	}

	/** Gap between grid thumbnails, 10dp. */
	public static int getEdgeMargin() {
		return dp2px(AppUtils.getAppContext(), 10);
	}

	/** Height of a card in the "fresh" stack: a square photo inset 16dp each side, plus 64dp of text. */
	public static int getCardHeight() {
		Context context = AppUtils.getAppContext();
		// On a 1080 px wide screen at density 3 this is 1080 - 96 + 192 = 1176 px.
		return getScreenWidth() - 2 * dp2px(context, 16) + dp2px(context, 64);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The platform's status_bar_height dimension is used when it exists; otherwise 24dp is
		// assumed.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : dp2px(context, 24);
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive values: 10dp at density 1.75 is 17.5, which
		// gives 18, not 17.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	/** True when the GPS or the network location provider is on. */
	public static boolean isLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/** One flag per package name, in the same order: whether that app is installed. */
	public static boolean[] checkInstalled(Context context, String[] packages) {
		boolean[] installed = new boolean[packages.length];
		PackageManager pm = context.getPackageManager();
		for (int i = 0; i < packages.length; i++) {
			try {
				// getPackageInfo throws NameNotFoundException for an absent package, and that
				// marks it false.
				pm.getPackageInfo(packages[i], 0);
				installed[i] = true;
			} catch (PackageManager.NameNotFoundException e) {
				installed[i] = false;
			}
		}
		return installed;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** A meta-data value of the application from the manifest, or null. */
	public static String getMetaData(String key) {
		Context context = AppUtils.getAppContext();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			// Values come back through toString, so integer or boolean meta-data is returned as
			// text, for example "5".
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
