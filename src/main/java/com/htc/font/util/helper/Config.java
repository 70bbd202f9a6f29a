/*
 * Holds constants. CACHE_DISABLED is read once at class load and is true when log tag
 * theme_disable_cache is loggable at VERBOSE.
 */
package com.htc.font.util.helper;

import android.util.Log;

public class Config {
	private static final String DISABLE_CACHE_PROPERTY = "theme_disable_cache";

	public static final boolean CACHE_DISABLED = isPropertyEnabled(DISABLE_CACHE_PROPERTY);

	public static final int THEME_CATEGORY_ID = 0;

	private static boolean isPropertyEnabled(String p) {
		return Log.isLoggable(p, Log.VERBOSE);
	}

}
