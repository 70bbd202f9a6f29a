/*
 * Base screen for full-screen previews with a footer that holds an Apply button and an optional
 * Settings button. onCreate sets the window features and the HTC action bar, then a subclass calls
 * setupPreview to inflate the layout and wire the footer. Subclasses answer isWithSetting and
 * isCurrent and react through onClickApply and onClickSetting. On tablets the footer is hidden and
 * its buttons are left unwired. showLoading and dismissDialog share the single mDialog field.
 */
package com.htc.home.personalize.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.htc.home.personalize.R;
import com.htc.home.personalize.util.SettingUtil;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;

public abstract class AbsPreviewActivity extends HtcActionBarActivity {

    private Dialog mDialog;
    private HtcFooter mFooterBar = null;
    private HtcFooterButton mFooterButtonLeft = null;
    private HtcFooterButton mFooterButtonRight = null;

    /**
     * Sets the content view, so it runs after onCreate. setupHeaderFooter must come before the
     * visibility step, which uses mFooterBar.
     */
    protected void setupPreview() {
        this.setContentView(R.layout.main_live_wallpaper_preview);
        setupHeaderFooter();
        setupHeaderFooterVisibility();
        if (!SettingUtil.isTabletDevice()) {
            setupFooterButtonsActionInfo();
        }
    }

    protected void setupHeaderFooter() {
        mFooterBar = (HtcFooter) this.findViewById(R.id.preview_footerbar);
        mFooterButtonLeft = (HtcFooterButton) this.findViewById(R.id.footerButtonLeft);
        mFooterButtonRight = (HtcFooterButton) this.findViewById(R.id.footerButtonRight);
    }

    private void setupHeaderFooterVisibility() {
        if (SettingUtil.isTabletDevice()) {
            mFooterBar.setVisibility(View.GONE);
        } else {
            mFooterBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Apply always goes on the right button. The left button becomes Settings only when
     * isWithSetting is true and is hidden otherwise. Apply is disabled when isCurrent returns
     * true.
     */
    private void setupFooterButtonsActionInfo() {
        if (isWithSetting()) {
            // Footer Bar R Button
            mFooterButtonRight.setText(R.string.apply);
            mFooterButtonRight.setOnClickListener(mApplyClick);

            // Footer Bar L Button (Menu Button)
            mFooterButtonLeft.setText(R.string.menu_settings);
            mFooterButtonLeft.setOnClickListener(mSettingClick);
        } else {
            // Footer Bar R Button
            mFooterButtonRight.setText(R.string.apply);
            mFooterButtonRight.setOnClickListener(mApplyClick);
            // Disable menu button
            mFooterButtonLeft.setVisibility(View.GONE);
        }

        if (isCurrent()) {
            mFooterButtonRight.setEnabled(false);
        } else {
            mFooterButtonRight.setEnabled(true);
        }
    }

    protected boolean isWithSetting() {
        return false;
    }

    /**
     * The listeners forward to overridable hooks, so subclasses need not touch the buttons.
     */
    private View.OnClickListener mSettingClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            onClickSetting();
        }
    };

    private View.OnClickListener mApplyClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            onClickApply();
        }
    };

    protected void onClickApply() {
    }

    protected void onClickSetting() {
    }

    protected boolean isCurrent() {
        return false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features are requested before super.onCreate because Android rejects them once
        // content has been added. Phones get an overlaid, full-screen action bar that is made
        // transparent below; tablets keep a normal bar.
        if (SettingUtil.isTabletDevice()) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
        } else {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setActionBarLooksLikeRosie(true);

        super.onCreate(savedInstanceState);
        // Creates the ActionBarExt that getActionBarExt returns, so the transparency call below
        // must follow it.
        initHtcStyleActionBar();

        if (!SettingUtil.isTabletDevice()) {
            getActionBarExt().setTransparentEnabled(true);
        }
    }

    /**
     * Hides or shows the footer and the action bar together, keyed on the footer's current
     * visibility.
     */
    protected void toggleHeaderFooter() {
        if (mFooterBar.getVisibility() == View.VISIBLE) {
            mFooterBar.setVisibility(View.GONE);
            getActionBar().hide();
        } else {
            mFooterBar.setVisibility(View.VISIBLE);
            getActionBar().show();
        }
    }

    protected void dismissDialog () {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }


    /**
     * Each call makes a new full-screen dialog and replaces mDialog, so dismissDialog closes only
     * the most recent one. strId is a string resource shown in the loading view.
     */
    protected void showLoading(final int strId) {
        HtcEmptyView v = (HtcEmptyView) LayoutInflater.from(this).inflate(R.layout.common_live_wallpaper_loading, null);
        v.setText(strId);

        mDialog = new Dialog (this, android.R.style.Theme_Black);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA);
        mDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDialog.show();
    }
}
