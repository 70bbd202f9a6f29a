/*
 * Base activity that builds an HTC-styled action bar and paints the action bar and status-bar area
 * with theme textures. Subclasses supply the title, icon and menu resources through overridable
 * getters and call initHtcStyleActionBar after super.onCreate. setStatusBarBackground builds a
 * two-layer window background that switchStatusBarBackground later adjusts. Theme textures load
 * once and stay cached until onDestroy. The flat theme multiply color replaces them in landscape
 * or when no usable texture exists, and onConfigurationChanged reapplies both backgrounds for the
 * new orientation.
 */
package com.htc.home.personalize.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.htc.home.personalize.R;
import com.htc.home.personalize.util.Utilities;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;

public class HtcActionBarActivity extends HtcWrapConfigurationActivity {

    private ActionBarExt m_actionBarExt;
    private ActionBarDropDown m_actionBarText;
    private ActionBarContainer m_actionbarContainer;
    private boolean mActionBarLooksLikeRosie = false;
    private boolean m_bIsEnabledBack = true;
    protected static final int DEFAULT_PICKER_ICON_RESOURCE_ID = 0;
    protected static final int DEFAULT_PICKER_TITLE_RESOURCE_ID = 0;

    /**
     * Layer id given to the status-bar layer so that switchStatusBarBackground can replace that
     * layer's drawable.
     */
    private static int STATUS_BAR_ID = 9999;
    private Drawable mStatusBarTexture;
    private Drawable mActionBarTexture;
    private LayerDrawable mLayerWindowBkg;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content fragments are set up only when there is no saved state, that is, not when the
        // activity is recreated.
        if (savedInstanceState == null) {
            setupContentFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates getMenuResouceId, which is an empty menu unless overridden.
        setupMenu(menu);
        return true;
    }

    public ActionBarExt getActionBarExt() {
        return m_actionBarExt;
    }

    public ActionBarDropDown getActionBarText() {
        return m_actionBarText;
    }

    public ActionBarContainer getActionBarContainer() {
        return m_actionbarContainer;
    }

    protected void setActionBarLooksLikeRosie(final boolean isLikeRosie) {
        mActionBarLooksLikeRosie = isLikeRosie;
    }

    protected int getAppIconResourceId() {
        return 0;
    }

    protected int getAppTitleResourceId() {
        return 0;
    }

    protected int getMenuResouceId() {
        return R.menu.menu_empty;
    }

    protected void setupContentFragment() {
    }

    /**
     * Read by initHtcStyleActionBar, so it must be set before that call to take effect.
     */
    protected void setEnabledBack(final boolean bEnableBack) {
        m_bIsEnabledBack = bEnableBack;
    }

    /**
     * Must follow super.onCreate, since it wraps getActionBar(). The first child of the custom
     * container is reused as the title view, and a new one is added when the container is empty.
     */
    protected void initHtcStyleActionBar() {
        // Set action bar
        m_actionBarExt = new ActionBarExt(getWindow(), getActionBar());
        setThemeableBackground(getResources().getConfiguration().orientation);
        m_actionbarContainer = m_actionBarExt.getCustomContainer();
        m_actionBarText = (ActionBarDropDown) m_actionbarContainer.getChildAt(0);

        if (m_actionBarText == null) {
            m_actionBarText = new ActionBarDropDown(this);
            m_actionbarContainer.addCenterView(m_actionBarText);
        }

        // titleText
        int titleResId = getAppTitleResourceId();
        // A title id of 0, the default, leaves the title unset.
        if (titleResId != 0) {
            m_actionBarText.setPrimaryText(titleResId);
        }

        // Back up button
        if (m_bIsEnabledBack) {
            getActionBarContainer().setBackUpEnabled(true);
            getActionBarContainer().setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onActionBarBackUpClicked();
                }
            });
        }
    }

    protected void onActionBarBackUpClicked() {
        finish();
    }

    private void setupMenu(final Menu menu) {
        int menuId = getMenuResouceId();
        getMenuInflater().inflate(menuId, menu);
    }

    /**
     * obj picks the texture: a Window gets the window-background texture, an ActionBarExt the
     * header texture, and anything else none. The flat multiply color is used instead in
     * landscape, when no texture loaded, or when both intrinsic sizes are zero or less, as with a
     * ColorDrawable, whose intrinsic size is -1.
     */
    protected Drawable getThemeDrawable (int orientation, Object obj) {
        Drawable appBkg;
        if (obj instanceof Window) {
            appBkg = getStatusBarTexture(this);
        } else if (obj instanceof ActionBarExt) {
            appBkg = getActionBarTexture(this);
        } else {
            appBkg = null;
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE || appBkg == null
                || (appBkg.getIntrinsicHeight() <= 0 && appBkg.getIntrinsicWidth() <= 0)) {
            appBkg = getMultiplyColor(this);
        }

        return appBkg;
    }

    protected void setThemeableBackground (int orientation) {
        Drawable appBkg = getThemeDrawable(orientation, m_actionBarExt);
        m_actionBarExt.setBackgroundDrawable(appBkg);
    }

    protected void setStatusBarBackground(int orientataion) {
        Window win = getWindow();

        // Layer 0 is the status-bar strip. Layer 1 is the app background pushed down by the status
        // bar height so the two do not overlap.
        Drawable[] layers = new Drawable[2];
        layers[0] = getMultiplyColor(this);
        layers[1] = getResources().getDrawable(R.drawable.common_app_bkg);
        mLayerWindowBkg = new LayerDrawable(layers);
        mLayerWindowBkg.setLayerInset(1, 0, getStatusBarHeight(getResources()), 0, 0);
        mLayerWindowBkg.setId(0, STATUS_BAR_ID);

        win.setBackgroundDrawable(mLayerWindowBkg);
        switchStatusBarBackground(orientataion, win);
    }

    protected void switchStatusBarBackground(int orientation, Object obj){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Insets layer 0 from the bottom so it covers only the top strip: with heightPixels 1920
        // and a 75 px status bar the bottom inset is 1845, leaving 75 px. Works on the layer
        // drawable built by setStatusBarBackground.
        mLayerWindowBkg.setLayerInset(0, 0, 0, 0, (metrics.heightPixels - getStatusBarHeight(getResources())));
        // The strip gets the themed drawable only when a window texture exists; otherwise the
        // multiply color set by setStatusBarBackground stays.
        if (getStatusBarTexture(this) != null) {
            mLayerWindowBkg.setDrawableByLayerId(STATUS_BAR_ID, getThemeDrawable(orientation, obj));
        }
    }

    protected int getStatusBarHeight(Resources res) {
        // Looks up the framework's status_bar_height dimension by name; 0 means it was not found.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId == 0) {
            // Fall back to the app's own dimension when the framework one is missing.
            resourceId = R.dimen.status_bar_height;
        }
        return res.getDimensionPixelSize(resourceId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cached textures held by this activity.
        mStatusBarTexture = null;
        mActionBarTexture = null;
    }

    protected Drawable getStatusBarTexture(Context context){
        if (mStatusBarTexture == null) {
            String strCustomPath = Utilities.getSysCurrentThemePath(context);
            // A custom theme path is passed only above API 22 and when it is non-empty; otherwise
            // the default theme texture is loaded.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && strCustomPath != null && !strCustomPath.isEmpty()) {
                mStatusBarTexture = HtcCommonUtil.getCommonThemeTexture(context, R.styleable.CommonTexture_android_windowBackground, strCustomPath);
            } else {
                mStatusBarTexture = HtcCommonUtil.getCommonThemeTexture(context, R.styleable.CommonTexture_android_windowBackground);
            }
        }
        return mStatusBarTexture;
    }

    protected Drawable getActionBarTexture(Context context) {
        if (mActionBarTexture == null) {
            String strCustomPath = Utilities.getSysCurrentThemePath(context);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && strCustomPath != null && !strCustomPath.isEmpty()) {
                mActionBarTexture = HtcCommonUtil.getCommonThemeTexture(context, R.styleable.CommonTexture_android_headerBackground, strCustomPath);
            } else {
                mActionBarTexture = HtcCommonUtil.getCommonThemeTexture(context, R.styleable.CommonTexture_android_headerBackground);
            }
        }
        return mActionBarTexture;
    }

    protected ColorDrawable getMultiplyColor(Context context) {
        ColorDrawable multiplyColorDrawable = new ColorDrawable(HtcCommonUtil.getCommonThemeColor(context, R.styleable.ThemeColor_multiply_color));
        return multiplyColorDrawable;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both backgrounds depend on orientation, so a rotation reapplies them.
        switchStatusBarBackground(newConfig.orientation, getWindow());
        setThemeableBackground(newConfig.orientation);
    }
}
