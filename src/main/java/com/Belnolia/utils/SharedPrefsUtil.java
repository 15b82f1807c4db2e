/*
 * Keeps string values in one private preferences file, read back with a default.
 */
package com.Belnolia.utils;

import android.content.Context;

/** Strings kept in the app's one preferences file. */
public class SharedPrefsUtil {
	private static final String NAME = "belnolia";

	public static void putValue(Context context, String key, String value) {
		// commit writes on the calling thread before it returns.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getValue(Context context, String key, String defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
