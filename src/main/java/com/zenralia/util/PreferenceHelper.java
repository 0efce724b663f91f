/*
 * Typed get and set wrappers over one private SharedPreferences file, plus object storage that
 * serializes with ObjectOutputStream and keeps the bytes as Base64 text under the key. Writes use
 * apply, so reads see the new value at once while the disk write happens in the background.
 */
package com.zenralia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's SharedPreferences, reached through the application context. Objects are stored as
 * Base64 text of their Java serialization. The getters take the default value.
 */
class PreferenceHelper {

	/**
	 * The preferences are looked up again on every call instead of being kept in a field.
	 */
	private static SharedPreferences prefs() {
		return AppUtils.getAppContext().getSharedPreferences("zenralia", Context.MODE_PRIVATE);
	}

	static boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	static void setBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	static String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	static void setString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	static int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	static void setInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	static long getLong(String key, long def) {
		return prefs().getLong(key, def);
	}

	static void setLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	/** Returns null when the key is absent or the stored object can no longer be read. */
	static Object getObject(String key) {
		String text = prefs().getString(key, null);
		if (text == null) {
			return null;
		}
		// Any failure, such as text that is not Base64 or a stored class that has changed, gives
		// null rather than an exception.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
				Base64.decode(text, Base64.DEFAULT)))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/** The object must be Serializable. */
	static void setObject(String key, Object value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		} catch (java.io.IOException e) {
			// A value that cannot be serialized throws IllegalArgumentException, and nothing is
			// stored.
			throw new IllegalArgumentException(e);
		}
		setString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
	}

	static void clearKey(String key) {
		prefs().edit().remove(key).apply();
	}
}
