package com.htc.home.personalize;

import android.content.Context;

/**
 * The wallpaper picker's remembered aspect: thumbnails (panel) or grid, kept in the "PREF"
 * preferences the scene aspect uses too.
 */
public class WallpaperPicker {
    private static final String PREF = "PREF";
    private static final String KEY_PANEL_TYPE = "wallpaper_panel_type_thumbnail";

    public static void setPanelType(Context context, boolean isThumbnail) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_PANEL_TYPE, isThumbnail).apply();
    }

    public static boolean getPanelType(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(KEY_PANEL_TYPE, true);
    }
}
