/*
 * Reads, writes and removes string values in one private preferences file named by FILE_NAME;
 * writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.fenvira.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 中的用户信息（用户名、密码）
 */
public class SPUtils {
	private static final String FILE_NAME = "share_data";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	public static String get(Context context, String key, String defaultValue) {
		// Returns defaultValue when the key was never stored.
		return sp(context).getString(key, defaultValue);
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).apply();
	}
}
