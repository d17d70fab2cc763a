package com.fenvira.pulltorefresh;

import android.content.Context;

/**
 * 上次刷新时间: the text kept in SharedPreferences, or "" when none was kept.
 */
public class RefreshTime {
	private static final String PREFS = "refresh_time";
	private static final String KEY = "refresh_time";

	public static String getRefreshTime(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}
}
