/*
 * Static helpers used across the app: network checks through ConnectivityManager, version lookup
 * from the package manager, a process-wide call throttle, input length checks, distance and score
 * formatting, and soft-keyboard control. Few methods depend on one another: the version code is
 * parsed from the version name, and the distance formatters share the rounding helpers below. The
 * one piece of shared state is the timestamp that isThrottled reads and writes.
 */
package com.zenralia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenralia.R;
import com.zenralia.common.Logger;
import com.zenralia.common.ZenraliaApp;
import com.zenralia.entity.ZenraliaUser;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class AppUtils {

	// 长按延时
	public static final long LONG_PRESS_DELAY = 512;
	// 等待双击时间
	public static final long CLICK_WAIT_DELAY = 256;

	private static long lastThrottleTime;

	public static Context getAppContext() {
		return ZenraliaApp.getContext();
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean available = false;
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr != null) {
			NetworkInfo nwInfo = mgr.getActiveNetworkInfo();
			if (nwInfo != null && nwInfo.isAvailable()) {
				available = true;
			}
		}
		return available;
	}

	public static String getNetworkTypeName(Context context) {
		String net = "";
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null) {
			net = cm.getActiveNetworkInfo().getTypeName();
		}
		return net;
	}

	/**
	 * 获得当前程序的版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		// 获取packagemanager的实例
		String versionName = "1.0";
		try {
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名，0表示不附加标志
			PackageInfo packInfo = packageManager.getPackageInfo(context
					.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 根据app的版本名字比如2.1.2获取到他的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {
		String appVersionName = getAppVersionName(context);
		int[] vInt = new int[3];
		// Each dot-separated part becomes two decimal digits of the code, so "2.1.2" gives 2*10000
		// + 1*100 + 2 = 20102. A name with only two parts leaves the last slot at 0, so "2.1"
		// gives 20100.
		String[] vStr = appVersionName.split("\\.");
		for (int i = 0; i < vStr.length; i++) {
			vInt[i] = Integer.parseInt(vStr[i]);
		}
		return vInt[0] * 10000 + vInt[1] * 100 + vInt[2];
	}

	/**
	 * 根据两次调用相隔的时间判断是否成功
	 * 
	 * @param duration
	 *            阀值
	 * @return true 是否成功
	 */
	public static boolean isThrottled(long duration) {
		// A call arriving less than duration ms after the last accepted call returns true and
		// leaves the timestamp alone. With duration 500, calls at 1000, 1300 and 1600 ms return
		// false, true and false, because the 1300 call does not move the stamp.
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastThrottleTime < duration) {
			return true;
		}
		lastThrottleTime = currentTime;
		return false;
	}

	public static boolean isLongerThanSix(String content) {
		boolean isCorrect = false;
		if (TextUtils.isEmpty(content))
			return false;

		// The test is strictly greater than six, so seven characters is the shortest length that
		// passes; null and empty give false.
		if (content.length() > 6)
			isCorrect = true;
		return isCorrect;
	}

	/**
	 * 验证长度是否在6到18位之间
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isValidPassword(String content) {
		boolean isCorrect = false;
		if (TextUtils.isEmpty(content))
			return false;
		if (content.length() >= 6 && content.length() <= 18)
			isCorrect = true;
		return isCorrect;
	}

	/**
	 * Debug输出Log信息
	 * 
	 * @param msg
	 */
	public static void logDebug(String msg) {
		Logger.info("debug log", msg);
	}

	/**
	 * 格式化距离（附近的人专用）
	 * 
	 * @param distance
	 *            当前距离
	 * @return
	 */
	public static String formatNearbyDistance(double distance) {
		String distanceStr;
		// The input here is in kilometres. Below 0.1 the nearby string is shown, below 1 the value
		// becomes whole metres (0.35 gives 350m), and otherwise one decimal of km is shown (2.46
		// gives 2.5km).
		if (distance < 0.1) {
			distanceStr = getAppContext().getResources().getString(
					R.string.nearby);
		} else if (distance < 1) {
			distanceStr = formatWholeNumber(distance * 1000) + "m";
		} else {
			distanceStr = roundToOneDecimal(distance) + "km";
		}
		return distanceStr;
	}

	/**
	 * 格式化距离（最短距离条目使用）
	 * 
	 * @param distance
	 *            当前距离
	 * @return
	 */
	public static String formatDistanceShort(double distance) {

		String distanceStr;
		// The input here is in metres, so 1500 gives 1.5km. The 1000 test runs before rounding, so
		// 999.6 gives 1000m.
		if (distance < 1000) {
			distanceStr = formatWholeNumber(distance) + "m";

		} else {
			distanceStr = roundToOneDecimal(distance / 1000) + "km";
		}
		return distanceStr;
	}

	/**
	 * 距离保留两位小数点
	 * 
	 * @param value
	 * @return
	 */
	public static String formatTwoDecimals(double value) {
		// The # before the point drops a zero integer part, so 0.5 formats as .50.
		DecimalFormat df = new DecimalFormat("#.00");
		return df.format(value);
	}

	/**
	 * 返回的数字没有小数点
	 * 
	 * @param value
	 * @return
	 */
	public static String formatWholeNumber(double value) {
		DecimalFormat df = new DecimalFormat("0");
		return df.format(value);
	}

	public static double roundToOneDecimal(double value) {
		// The BigDecimal is built from the exact binary value of the double, so half-up applies to
		// that value rather than to its printed decimal; 2.46 gives 2.5.
		BigDecimal bg = new BigDecimal(value);
		return bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Show soft keyboard
	 * 
	 * @param editText
	 */
	public static void focusAndShowKeyboard(EditText editText) {
		// The view is made focusable and given focus first because showSoftInput acts on the view
		// that holds input focus.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();

		((InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(View view) {

		((InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
	}

	/**
	 * 数字转换为星星，最大5星
	 * 
	 * @param score
	 * @return
	 */
	public static double scoreToStars(double score) {
		double star = 5;
		// The bands rise in half-star steps from 2. A score of 6.5 falls in [6.3, 7.3) and gives
		// 3.5, and anything at or above 9.3 keeps the initial 5.
		if (score < 4.2) {
			star = 2;
		} else if (score < 5.3) {
			star = 2.5;
		} else if (score < 6.3) {
			star = 3;
		} else if (score < 7.3) {
			star = 3.5;
		} else if (score < 8.3) {
			star = 4;
		} else if (score < 9.3) {
			star = 4.5;
		}
		return star;
	}

	public static int getRatingColor(Context con, double score) {
		Resources res = con.getResources();
		// getColor returns the resolved colour value, so the result is a colour int, not a
		// resource id. A score of 5.0 gives ragting_color_3 and 8.0 keeps ragting_color_5.
		int colorId = res.getColor(R.color.ragting_color_5);
		if (score < 4.2) {
			colorId = res.getColor(R.color.ragting_color_2);
		} else if (score < 6.3) {
			colorId = res.getColor(R.color.ragting_color_3);
		} else if (score < 7.3) {
			colorId = res.getColor(R.color.ragting_color_4);
		}
		return colorId;
	}

	public static boolean isCurrentUser(ZenraliaUser user) {
		if (user == null)
			return false;
		return user.equals(ZenraliaUser.getCurrentUser(ZenraliaUser.class));
	}
}
