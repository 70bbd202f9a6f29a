/*
 * Holds the picker's display options, read from an optional Bundle: a title, and whether a menu is
 * shown. The menu flag starts true, and only subclasses can turn it off.
 */
package com.htc.home.personalize.picker.config;

import android.os.Bundle;

import com.htc.home.personalize.util.Logger;

public class PickerConfig {
    private static final String LOG_TAG = Logger.getLogTag(PickerConfig.class);

    private static final String KEY_PICKER_TITLE = "KEY_PICKER_TITLE";

    private String mTitle;
    
    private boolean m_bWithMenu = true;

    /**
     * A null bundle, or one without the title key, leaves the title null.
     */
    protected PickerConfig(Bundle bundle) {
        Logger.d(LOG_TAG, "PickerConfig, bundle: " + bundle);

        if (null != bundle) {
            String title = bundle.getString(KEY_PICKER_TITLE);
            mTitle = title;
        }
    }

    public PickerConfig() {
        this(null);
    }

    public String getTitle() {
        return mTitle;
    }
    
    protected void setWithMenu(boolean bEnable) {
    	m_bWithMenu = bEnable;
    }
    
    public boolean isWithMenu() {
    	return m_bWithMenu;
    }
}
