package com.htc.font.util.widget;

import android.app.Activity;
import android.os.Build;

import com.htc.font.util.helper.Logger;
import com.htc.font.util.helper.Utilities;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;

import java.lang.ref.WeakReference;

/** Helper class for handling configuration changed.
*/
public class HtcConfigurationHelper implements HtcCommonUtil.ThemeChangeObserver {
private static final String TAG = "HtcConfigurationHelper";

private final int mThemeCategotyId;
/**
 * Font scale recorded at create time; each resume compares the current scale against it to decide
 * whether to recreate.
 */
private float mHtcFontScale = 0;
/**
 * Set by the theme observer and cleared by the next recreate check, so one theme change triggers
 * at most one recreate.
 */
private boolean mThemeChanged = false;
/**
 * Starts true, so theme callbacks before the first resume only set the flag and the recreate waits
 * for onActivityResume.
 */
private boolean mPaused = true;
/**
 * Held weakly because the theme observers keep this helper alive; the activity can still be
 * collected, so most uses check for null.
 */
private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);

/** Create a HtcConfigurationHelper.

@param activity The activity will be apply configuration changes.
@param themecategoryid The theme category id for initialize theme.
 */
public HtcConfigurationHelper (Activity activity, final int  themecategoryid) {
    mActivity =  new WeakReference<Activity>(activity);
    mThemeCategotyId =  themecategoryid;
}

/** Activity's onCreate implements must call this method.
 */
// Called when activity: onCreate
public void onActivityCreate() {
    setupTheme();
    setupFontScale();
}

/** Activity's onResume implements must call this method.
 */
// Called when activity: onResume
public void onActivityResume() {
    mPaused = false;
    // Applies any font or theme change that happened while the activity was paused.
    recreateOfConfigurationChanged();
}

/** Activity's onPause implements must call this method.
 */
// Called when activity: onPause
public void onActivityPause() {
    mPaused = true;
}

/** Activity's onDestroy implements must call this method.
 */
// Called when activity: onDestroy
public void onActivityDestroy() {
    unregisterThemeObserver();
}

/** Activity's onConfigurationChanged implements must call this method.
 */
// Called when activity: onConfigurationChanged
public void onActivityConfigurationChanged() {
    Activity a = mActivity.get();
    if (a != null) {
        HtcWrapConfiguration.applyHtcFontscale(a);
    }
}

private void setupFontScale() {
    Activity a = mActivity.get();
    if (a != null) {
        HtcWrapConfiguration.applyHtcFontscale(a);
        mHtcFontScale = a.getResources().getConfiguration().fontScale;
    }
}

private void setupTheme() {
    Activity a = mActivity.get();
    String strCustomPath = Utilities.getSysCurrentThemePath(a);

    // A custom theme path is used only above API 22 and only when it is non-empty; otherwise the
    // default theme for the category is loaded.
    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1 && strCustomPath != null && !strCustomPath.isEmpty()) {
        HtcCommonUtil.initTheme(a, mThemeCategotyId, strCustomPath);
    }
    else {
        HtcCommonUtil.initTheme(a, mThemeCategotyId);
    }

    registerThemeObserver();
}

private void recreateOfConfigurationChanged() {
    final Activity a = mActivity.get();
    if (a == null) {
        return;
    }
    final boolean fontChanged = HtcWrapConfiguration.checkHtcFontscaleChanged(a, mHtcFontScale);
    // Read and clear together so a later callback starts from a fresh flag.
    final boolean themeChanged = mThemeChanged;
    mThemeChanged = false;

    if (fontChanged || themeChanged) {
        Logger.d(TAG, "%s to recreate, font: %b, theme: %b", a, fontChanged, themeChanged);
        // Recreate is posted to the next animation frame instead of running inside the resume or
        // observer callback.
        a.getWindow().getDecorView().postOnAnimation( new Runnable() {
            @Override
            public void run() {
                HtcCommonUtil.notifyChange(a, 4);

                a.recreate();
                Logger.d(TAG, "%s recreated", a);
            }
        });
    }
}

private void registerThemeObserver() {
    Activity a = mActivity.get();
    if (a != null) {
        // Categories 0 and 1 match the cases handled in onThemeChange and the pair removed in
        // unregisterThemeObserver.
        HtcCommonUtil.registerThemeChangeObserver(a, 0, this);
        HtcCommonUtil.registerThemeChangeObserver(a, 1, this);
    }
}

/** When application is destroyed, you must call this function to unregister the observer.
 */
public void unregisterThemeObserver() {
    HtcCommonUtil.unregisterThemeChangeObserver(0, HtcConfigurationHelper.this);
    HtcCommonUtil.unregisterThemeChangeObserver(1, HtcConfigurationHelper.this);
}

@Override
public void onThemeChange (int categoryId) {
    switch (categoryId) {
    case 0:
    case 1:
        mThemeChanged = true;
        // While paused, only the flag is kept; onActivityResume performs the recreate.
        if (!mPaused) {
            recreateOfConfigurationChanged();
        }
        break;
    default:
        break;
    }
}
}
