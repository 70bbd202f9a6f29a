package com.htc.home.personalize;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.htc.home.personalize.app.AbsPreviewActivity;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.Utilities;

/**
 * Previews a live wallpaper named by the android.live_wallpaper.* extras. Apply sets its service
 * as the wallpaper component and returns RESULT_OK; Settings opens the wallpaper's own settings
 * activity.
 */
public class LiveWallpaperPreview extends AbsPreviewActivity {
    private static final String LOG_TAG = Logger.getLogTag(LiveWallpaperPreview.class);

    private static final String EXTRA_LIVE_WALLPAPER_INTENT = "android.live_wallpaper.intent";
    private static final String EXTRA_LIVE_WALLPAPER_SETTINGS = "android.live_wallpaper.settings";
    private static final String EXTRA_LIVE_WALLPAPER_PACKAGE = "android.live_wallpaper.package";
    private static final String EXTRA_LIVE_WALLPAPER_LABEL = "android.live_wallpaper.label";
    private static final String EXTRA_IS_CURRENT_LIVE_WALLPAPER = "extra_is_current_live_wallpaper";

    private Intent mWallpaperIntent;
    private String mSettings;
    private String mPackageName;
    private boolean mIsCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mWallpaperIntent = intent.getParcelableExtra(EXTRA_LIVE_WALLPAPER_INTENT);
        mSettings = intent.getStringExtra(EXTRA_LIVE_WALLPAPER_SETTINGS);
        mPackageName = intent.getStringExtra(EXTRA_LIVE_WALLPAPER_PACKAGE);
        mIsCurrent = intent.getBooleanExtra(EXTRA_IS_CURRENT_LIVE_WALLPAPER, false);

        super.onCreate(savedInstanceState);

        if (mWallpaperIntent == null || mWallpaperIntent.getComponent() == null) {
            Logger.w(LOG_TAG, "No live wallpaper to preview.");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setupPreview();
        String label = intent.getStringExtra(EXTRA_LIVE_WALLPAPER_LABEL);
        if (label != null) {
            getActionBarText().setPrimaryText(label);
        }
    }

    @Override
    protected boolean isWithSetting() {
        return mSettings != null;
    }

    @Override
    protected boolean isCurrent() {
        return mIsCurrent;
    }

    @Override
    protected void onClickApply() {
        try {
            WallpaperManager.getInstance(this).getIWallpaperManager()
                    .setWallpaperComponent(mWallpaperIntent.getComponent());
            setResult(RESULT_OK);
        } catch (RemoteException e) {
            Logger.e(LOG_TAG, "Failure set live wallpaper %s", mWallpaperIntent.getComponent(), e);
        }
        finish();
    }

    @Override
    protected void onClickSetting() {
        Intent intent = new Intent();
        intent.setClassName(mPackageName, mSettings);
        Utilities.startActivitySafely(this, intent, false);
    }
}
