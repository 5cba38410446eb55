/*
 * Keeps one int in its own private preferences file; getTotal answers 0 until saveTotal has run
 * once.
 */
package com.fenrenix.demo8.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the number of notices the user has last seen, so new ones show the red dot.
 */
public class MyShareUtil {

	private static final String NAME = "demo8_notice";

	private static final String KEY_TOTAL = "notice_total";

	public static int getTotal(Context context) {
		return prefs(context).getInt(KEY_TOTAL, 0);
	}

	public static void saveTotal(Context context, int total) {
		// apply writes to disk in the background, but later reads in this process already see the
		// new total.
		prefs(context).edit().putInt(KEY_TOTAL, total).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
