/*
 * Base activity that keeps its screen in step with a custom font scale and theme. onCreate applies
 * the font scale, stores the resulting value, sets up the theme and registers for theme-change
 * callbacks on two categories, which onDestroy removes. A theme change that arrives while the
 * activity is paused only sets m_bThemeChanged. onResume then checks the stored font scale and
 * that flag, and recreates the activity if either has changed. Recreation is posted to the next
 * animation frame and happens only while the activity is resumed.
 */
package com.htc.home.personalize.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.Utilities;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;

public class HtcWrapConfigurationActivity extends Activity implements HtcCommonUtil.ThemeChangeObserver {
    private static final String LOG_TAG = HtcWrapConfigurationActivity.class.getSimpleName();
    private static final int THEME_CATEGORY_ID = 0x00;

    /**
     * Font scale read after applying it; onResume compares against this value, and it stays 0 if
     * applying throws.
     */
    private float m_fHtcFontScale = 0;
    /**
     * Set by onThemeChange and cleared only when a recreate is actually posted, so a change
     * received while paused lasts until onResume.
     */
    protected boolean m_bThemeChanged = false;

    /**
     * Starts true, so recreateActivity does nothing before the first onResume.
     */
    private boolean m_bPaused = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        initFontScale();
        initTheme();
    }

    private void initFontScale() {
        try {
            HtcWrapConfiguration.applyHtcFontscale(this);
            m_fHtcFontScale = getResources().getConfiguration().fontScale;
        } catch(Exception e) {
            Logger.d(LOG_TAG, "applyHtcFontscale failed", e);
        }
        Logger.d(LOG_TAG, "initFontScale: %f", m_fHtcFontScale);
    }

    private void initTheme() {
       	final String strCustomPath = Utilities.getSysCurrentThemePath(this);
       	// On API 23+ use the system's current theme path when one is available.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
        		&& strCustomPath != null && !strCustomPath.isEmpty()) {
    		HtcCommonUtil.initTheme(this, THEME_CATEGORY_ID, strCustomPath);
        } else {
        	HtcCommonUtil.initTheme(this, THEME_CATEGORY_ID);
        }
        registerThemeObserver();
    }

    @Override
    protected void onResume(){
        Logger.d(LOG_TAG, "onResume");
        super.onResume();
        // Cleared before the check below so that recreateActivity is able to post the recreate.
        m_bPaused = false;
        if (htcConfigurationChanged())
            recreateActivity(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        m_bPaused = true;
    }

    private boolean htcConfigurationChanged(){
        boolean bFontScale = false;
        boolean bTheme = false;
        boolean bResult = false;
        // Any exception leaves bResult false, so a failed check never triggers a recreate.
        try {
            bFontScale = HtcWrapConfiguration.checkHtcFontscaleChanged(this, m_fHtcFontScale);
            bTheme = m_bThemeChanged;

            Logger.d(LOG_TAG, "HtcConfiguration: FontScale? %b, Theme? %b", bFontScale, bTheme, m_bThemeChanged);
            bResult = (bFontScale || bTheme);
        } catch (Exception e) {
            Logger.d(LOG_TAG, "htcConfigurationChanged failed", e);
        }
        return bResult;
    }

    @Override
    protected void onDestroy() {
        Logger.d(LOG_TAG, "onDestroy");
        super.onDestroy();
        unregisterThemeObserver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d(LOG_TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        try {
            // Reapplies the font scale after a system configuration change; a failure is only
            // logged and does not propagate.
            HtcWrapConfiguration.applyHtcFontscale(this);
            HtcCommonUtil.updateCommonResConfiguration(this);
        } catch (Exception e) {
            Logger.d(LOG_TAG, "applyHtcFontscale failed", e);
        }
    }

    @Override
    public void onThemeChange(int type) {
        switch(type) {
        case THEME_CATEGORY_ID:
        // Both registered categories are handled the same way, and any other type is ignored.
        case 1:
            m_bThemeChanged = true;
            recreateActivity(this);
            break;
        }
    }

    private void registerThemeObserver() {
        HtcCommonUtil.registerThemeChangeObserver(this, THEME_CATEGORY_ID, this);
        HtcCommonUtil.registerThemeChangeObserver(this, 1, this);
    }

    private void unregisterThemeObserver() {
        HtcCommonUtil.unregisterThemeChangeObserver(THEME_CATEGORY_ID, this);
        HtcCommonUtil.unregisterThemeChangeObserver(1, this);
    }

    private void recreateActivity(final Context context) {
        Logger.d(LOG_TAG, "recreateActivity: paused? %b", m_bPaused);
        // While paused nothing is posted and the flag stays set, so the check in onResume
        // recreates later.
        if (!m_bPaused) {
            // recreate() runs on the next animation frame instead of inside the current callback.
            getWindow().getDecorView().postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    Logger.d(LOG_TAG, "recreate");
                    HtcCommonUtil.notifyChange(context, 4);
                    recreate();
                }
            });
            // Cleared as soon as the runnable is posted, before it runs.
            m_bThemeChanged = false;
        }
    }
}
