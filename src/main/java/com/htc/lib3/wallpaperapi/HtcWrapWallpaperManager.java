/*
 * Sets the wallpaper component by reflectively calling a static method on a class loaded by name.
 * The code therefore builds and runs even when that class is absent.
 */
package com.htc.lib3.wallpaperapi;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class HtcWrapWallpaperManager {
	private static final String TAG = HtcWrapWallpaperManager.class.getSimpleName();

	public static void setWallpaperComponent(Context context, ComponentName componentName) {
		try {
			Class<?> clazz = Class.forName("com.htc.wrap.android.app.HtcWrapIWallpaperManager");
			Method method = clazz.getMethod( "setWallpaperComponent", ComponentName.class);
			// A null receiver works only because the target method is static.
			method.invoke( null, new Object[] { componentName });
		} catch (Exception e) { 
			// Failures are only logged, so callers get no signal that the wallpaper was left
			// unchanged.
			Log.w(TAG, e);
		}
	}

}
