/*
 * Reads and writes strings in one private preferences file named "iev"; a missing key reads as
 * null, which AppUtil.getUserId returns as is.
 */
package com.android.iev.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "iev";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously before returning.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}
}
