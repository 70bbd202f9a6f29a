/* Stand-in for HTC's scene manager library scene (com.htc.htcSceneManager.scene.Scene): the app's own scene row with the files the library keeps per scene (static wallpaper or live wallpaper component, portrait and landscape previews). */
package com.htc.htcSceneManager.scene;

import android.content.Context;

import java.io.File;

public class Scene extends com.htc.home.personalize.SceneProvider.Scene {
    String mStaticWallpaperPath;
    String mLiveWallpaperComponent;
    String mPreviewPathPort;
    String mPreviewPathLand;

    /** The home wallpaper file kept for a scene; id -1 is the one of the default home. */
    public static String getHomeWallpaper(Context context, int sceneId) {
        String name = sceneId == -1 ? "home_wallpaper.jpg" : "home_wallpaper_" + sceneId + ".jpg";
        return new File(context.getFilesDir(), name).getPath();
    }

    public boolean isLiveWallpaper() {
        return mLiveWallpaperComponent != null;
    }

    public String getLiveWallpaperComponent() {
        return mLiveWallpaperComponent;
    }

    /** A live wallpaper takes the place of the static one. */
    public void setLiveWallpaperComponent(String component) {
        mLiveWallpaperComponent = component;
        mStaticWallpaperPath = null;
    }

    public String getStaticWallpaperPath() {
        return mStaticWallpaperPath;
    }

    /** A static wallpaper takes the place of the live one. */
    public void setStaticWallpaperPath(String path) {
        mStaticWallpaperPath = path;
        mLiveWallpaperComponent = null;
    }

    public String getPreviewPathPort() {
        return mPreviewPathPort;
    }

    public String getPreviewPathLand() {
        return mPreviewPathLand;
    }
}
