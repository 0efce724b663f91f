/*
 * Formats grades and elapsed days for display, and checks or cleans text typed into input screens;
 * each method depends only on its arguments.
 */
package com.zenralia.util;

import java.util.Locale;

/**
 * Grade display and the text checks of the input screens.
 */
public class GradeFormatter {

	/** The grade as used by the app: kept within 0..9.9 and rounded to one decimal. */
	public static double adjustGrade(double grade) {
		// The clamp comes first: 12.3 becomes 9.9 and -0.4 becomes 0 before rounding.
		return AppUtils.roundToOneDecimal(Math.max(0, Math.min(grade, 9.9)));
	}

	/** One decimal, for example 7.46 gives "7.5". */
	public static String formatGrade(double grade) {
		return String.format(Locale.US, "%.1f", grade);
	}

	/** How long ago a photo was posted: 今天, 昨天 or N天前. */
	public static String formatDays(int days) {
		// Zero and negative counts both show as today.
		if (days <= 0) {
			return "今天";
		}
		return days == 1 ? "昨天" : days + "天前";
	}

	/** True when text is not null and its length lies within min..max, both included. */
	public static boolean isLengthInRange(String text, int min, int max) {
		return text != null && text.length() >= min && text.length() <= max;
	}

	/** Counts each character outside ASCII (Chinese, emoji) as 2 and the others as 1. */
	public static int getCharCount(String text) {
		int count = 0;
		// codePointAt and charCount step over a surrogate pair as one character, so "a中😀" counts 1
		// + 2 + 2 = 5; text must not be null.
		for (int i = 0; i < text.length(); ) {
			int c = text.codePointAt(i);
			count += c < 0x80 ? 1 : 2;
			i += Character.charCount(c);
		}
		return count;
	}

	/** Drops control characters, line breaks and emoji from a name. */
	public static String filterText(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); ) {
			int c = text.codePointAt(i);
			// Every code point above U+FFFF is dropped, as are BMP symbols of type OTHER_SYMBOL
			// such as ☺ and ISO controls, tab and newline included.
			if (!Character.isISOControl(c) && !Character.isSupplementaryCodePoint(c)
					&& Character.getType(c) != Character.OTHER_SYMBOL) {
				sb.appendCodePoint(c);
			}
			i += Character.charCount(c);
		}
		return sb.toString();
	}
}
