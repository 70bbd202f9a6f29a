/*
 * Describes one wallpaper preview entry in the picker, either a static image or a live wallpaper,
 * and the constructor used fixes which kind it is. The static form stores a preview path and a
 * label. The live form copies the package, service and settings activity names from a
 * WallpaperInfo. The dock-mode flag can be set afterwards and is carried alongside for callers.
 */
package com.htc.home.personalize.picker.widget;

import android.app.WallpaperInfo;

public class PreviewInfoMetaData {
    private PickerResourceType mPickerResourceType = PickerResourceType.getDefault();
    private String mPreviewPath;
    private String mLabel;
    private boolean mIsFromDockMode = false;

    private String packageName;
    private String previewClassName;
    private String serviceClassName;
    private String settingClassName;


    /**
     * In the static wallpaper form, the package, service and settings fields stay null, so
     * isAbleToSetup always returns false for these entries.
     */
    public PreviewInfoMetaData(String mPreviewPath, String mLabel) {
        this.mPickerResourceType = PickerResourceType.getWallpaper();

        this.mPreviewPath = mPreviewPath;
        this.mLabel = mLabel;
    }

    /**
     * wallpaperInfo must be non-null. In this form, getPreviewPath returns null, because only the
     * static constructor sets the path.
     */
    public PreviewInfoMetaData(WallpaperInfo wallpaperInfo, String label) {
        this.mPickerResourceType = PickerResourceType.getLiveWallpaper();

        packageName = wallpaperInfo.getPackageName();
        serviceClassName = wallpaperInfo.getServiceName();
        settingClassName = wallpaperInfo.getSettingsActivity();
        mLabel = label;
    }

    public void setFromDockMode(boolean isFromDockMode) {
        mIsFromDockMode = isFromDockMode;
    }

    public boolean isFromDockMode() {
        return mIsFromDockMode;
    }

    public boolean isForWallpaper() {
        return mPickerResourceType.isForWallpaper();
    }

    public boolean isForLiveWallpaper() {
        return mPickerResourceType.isForLiveWallpaper();
    }

    /**
     * The method is true only for a live wallpaper whose WallpaperInfo reports a settings
     * activity. Every static wallpaper entry yields false.
     */
    public boolean isAbleToSetup() {
        return (getPackageName() != null && getSettingsActivity() != null);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getServiceName() {
        return serviceClassName;
    }

    public String getPreviewService() {
        return previewClassName;
    }

    public String getSettingsActivity() {
        return settingClassName;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPreviewPath() {
        return mPreviewPath;
    }
}
