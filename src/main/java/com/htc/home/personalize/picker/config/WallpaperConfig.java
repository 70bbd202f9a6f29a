/*
 * Adds three source flags to the picker options for the wallpaper picker. By default the download
 * and normal sources are enabled and the CT source is disabled.
 */
package com.htc.home.personalize.picker.config;

import android.os.Bundle;

public class WallpaperConfig extends PickerConfig {

    private static final String KEY_WALLPAPER_SOURCE = "KEY_WALLPAPER_SOURCE";
    private static final String VALUE_WALLPAPER_SOURCE_CT = "VALUE_WALLPAPER_SOURCE_CT";

    private boolean m_bEnableDownload = true;
    private boolean m_bEnableNormal = true;
    private boolean m_bEnableCT = false;

    public WallpaperConfig(Bundle bundle) {
        super(bundle);
        if (null != bundle) {
            String wallpaperSource = bundle.getString(KEY_WALLPAPER_SOURCE);
            // Only this exact source value changes the defaults: CT becomes the only enabled
            // source and the menu is hidden. Any other value, or a missing one, keeps the
            // defaults.
            if (VALUE_WALLPAPER_SOURCE_CT.equals(wallpaperSource)) {
            	setWithMenu(false);
                m_bEnableCT = true;
                m_bEnableNormal = false;
                m_bEnableDownload = false;
            }
        }
    }

    public boolean isEnableDownload() {
        return m_bEnableDownload;
    }

    public boolean isEnableNormal() {
        return m_bEnableNormal;
    }

    public boolean isEnableCT() {
        return m_bEnableCT;
    }
}
