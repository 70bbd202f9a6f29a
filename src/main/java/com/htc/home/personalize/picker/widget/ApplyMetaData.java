/*
 * A mutable holder for one flag that tells whether applying a picker item should also set the
 * wallpaper.
 */
package com.htc.home.personalize.picker.widget;

public class ApplyMetaData {
    private boolean m_bIsNeedApplyWallpaper = false;

    public ApplyMetaData(boolean isNeedApplyWallpaper) {
        m_bIsNeedApplyWallpaper = isNeedApplyWallpaper;
    }

    public void setNeedApplyWallpaper(boolean isNeedApplyWallpaper) {
        m_bIsNeedApplyWallpaper = isNeedApplyWallpaper;
    }

    public boolean isNeedApplyWallpaper() {
        return m_bIsNeedApplyWallpaper;
    }
}
