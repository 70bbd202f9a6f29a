/*
 * Resolves a static String field from a class found by name when this class is initialized, and
 * exposes it as a constant. If the lookup fails, the constant is
 * ERROR_VALUE_OF_EXTRA_PREVIEW_MODE.
 */
package com.htc.lib3.wallpaperapi;

import android.util.Log;

public class HtcWrapWallpaperSettingsActivity {
    public static final String ERROR_VALUE_OF_EXTRA_PREVIEW_MODE = "";

    private static final String TAG = HtcWrapWallpaperSettingsActivity.class.getSimpleName();

	public static final String EXTRA_PREVIEW_MODE;

	static {
	 	// This fallback is kept if the class, field or cast fails.
	 	String EXTRA_PREVIEW_MODE_TEMP = ERROR_VALUE_OF_EXTRA_PREVIEW_MODE;
    	try {
	 		Class c = Class.forName("com.htc.wrap.android.service.wallpaper.HtcWrapWallpaperSettingsActivity");
			// The argument to get is ignored for a static field.
			EXTRA_PREVIEW_MODE_TEMP = (String) c.getDeclaredField("EXTRA_PREVIEW_MODE").get(c);
		} catch (Exception e) {
            Log.w(TAG, e);
    	}
    	
		// The blank final is assigned once, after the try block.
		EXTRA_PREVIEW_MODE = EXTRA_PREVIEW_MODE_TEMP;
	} 
}
