/*
 * Applies a scene's wallpaper. The receiver forwards each broadcast to SaveHomeWallpaperService by
 * wrapping the received intent as an extra. loadHomeWallpaper, on its own thread, looks up a scene
 * by id and either broadcasts its live wallpaper component or streams its static wallpaper file
 * into WallpaperManager.
 */
package com.htc.home.personalize.SceneProvider;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.htcSceneManager.scene.Scene;
import com.htc.htcSceneManager.scene.SceneManager;

import java.io.FileInputStream;
import java.io.IOException;

public class SaveHomeWallpaper extends BroadcastReceiver {
    private static final String TAG = "SaveHomeWallpaper";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive" + intent.getAction());
        Intent iServer = new Intent();
        iServer.setClass(context, SaveHomeWallpaperService.class);
        // The service receives the original intent under the extra_intent_service key and must
        // unwrap it from there.
        iServer.putExtra("extra_intent_service", intent);
        ComponentName cn = context.startService(iServer);
        Log.d(TAG, "startService " + cn);
    }

    public static void loadHomeWallpaper(final Context context, final int sceneId){
        // The lookup and file reading run on a separate thread so the caller returns immediately;
        // the wallpaper is set some time later.
        Thread th = new Thread("loadHomeWallpaper") {
            public void run() {
                Scene scene;
                try {
                    SceneManager sm = SceneManager.getInstance(context);
                    scene = sm.getSceneById(sceneId);
                }catch(Exception e) {
                    // Any exception from the scene lookup ends the thread silently, with no log
                    // entry and no wallpaper change.
                    return;
                }
                if(scene != null && scene.isLiveWallpaper()) {
                    // Live wallpapers are not set here; the component is broadcast for a receiver
                    // of that action to apply.
                    Intent intent = new Intent("com.htc.rosie.ACTION_SET_WALLPAPER_COMPONENT");
                    intent.putExtra("wallpaper_component",
                            scene.getLiveWallpaperComponent());
                    context.sendBroadcast(intent);
                }else {
                    try {
                        String strWallpaperPath = scene.getStaticWallpaperPath();
                        Log.i(TAG, "loadHomeWallpaper: " + strWallpaperPath);
                        FileInputStream fis = null;
                        fis = new FileInputStream(strWallpaperPath);
                        try {
                            WallpaperManager wm = WallpaperManager.getInstance(context);
                            wm.setStream(fis);
                        } finally {
                            // Closing in finally releases the file even if setStream throws; an
                            // IOException from either step is logged by the outer catch.
                            fis.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "loadHomeWallpaper", e);
                    }catch (NullPointerException e) {
                        Log.e(TAG, "NullPointerException", e);
                    }
                }
            }
        };
        th.start();
    }
}
