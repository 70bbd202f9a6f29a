/* Stand-in for HTC's scene manager library (com.htc.htcSceneManager.scene.SceneManager): the launcher's customization module bundle, read from the customization_settings provider as the app's own PreSceneLoader does; the scenes are the app's own (SceneProvider.SceneManager) and the library keeps each scene's wallpaper and preview files in its preferences. */
package com.htc.htcSceneManager.scene;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.htc.home.personalize.SceneProvider.PreSceneLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SceneManager {
    private static final String PREFERENCES = "htc_scene_manager";
    private static final String EXTRA_GUID = "com.htc.launcher.scene.ONLINE_SCENE_ID";
    private static final String EXTRA_LABEL = "com.htc.launcher.scene.LOCALIZED_SCENE_NAME";

    private static SceneManager sInstance;

    private Context mContext;
    private boolean mSceneUpdate;

    public SceneManager() {
    }

    /** One per application. */
    public static synchronized SceneManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new SceneManager();
            sInstance.mContext = app;
        }
        return sInstance;
    }

    /** The launcher module of the device customization; empty when there is none. */
    public Bundle getModuleBundle(Context context) {
        return PreSceneLoader.getModuleBundle(context, PreSceneLoader.CUSTOMIZATION_URI_STRING_LAUNCHER);
    }

    private com.htc.home.personalize.SceneProvider.SceneManager scenes() {
        return com.htc.home.personalize.SceneProvider.SceneManager.getInstance(mContext);
    }

    private SharedPreferences files() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private Scene withFiles(com.htc.home.personalize.SceneProvider.Scene row) {
        Scene scene = new Scene();
        scene.setId(row.getId());
        scene.setName(row.getName());
        scene.setDisplayName(row.getDisplayName());
        scene.setTranslateId(row.getTranslateId());
        scene.setSceneType(row.getSceneType());
        scene.setOnlineSceneId(row.getOnlineSceneId());
        scene.setHomeScreen(row.getHomeScreen());
        scene.setPageCount(row.getPageCount());
        scene.setFeedIndex(row.getFeedIndex());
        scene.setHomeScreenStyle(row.getHomeScreenStyle());
        scene.setFeedEnable(row.getFeedEnable());
        int id = row.getId();
        SharedPreferences files = files();
        scene.mStaticWallpaperPath = files.getString("static_" + id, null);
        scene.mLiveWallpaperComponent = files.getString("live_" + id, null);
        scene.mPreviewPathPort = files.getString("port_" + id,
                new File(mContext.getFilesDir(), "scenes_picker_" + id + ".png").getPath());
        scene.mPreviewPathLand = files.getString("land_" + id,
                new File(mContext.getFilesDir(), "scenes_picker_land_" + id + ".png").getPath());
        return scene;
    }

    /** The scenes in the order of the scene store; read again after a scene update was told. */
    public ArrayList<Scene> getSceneList() {
        if (mSceneUpdate) {
            mSceneUpdate = false;
            scenes().resetSceneList();
        }
        ArrayList<Scene> list = new ArrayList<Scene>();
        for (com.htc.home.personalize.SceneProvider.Scene row : scenes().getSceneList()) {
            list.add(withFiles(row));
        }
        return list;
    }

    public List<Scene> getSceneList(boolean reload) {
        if (reload) {
            setSceneUpdate(true);
        }
        return getSceneList();
    }

    /** Tells that the scene store changed elsewhere, so the next list is read from it again. */
    public void setSceneUpdate(boolean update) {
        mSceneUpdate = update;
    }

    public Scene getSceneById(int id) {
        for (Scene scene : getSceneList()) {
            if (scene.getId() == id) {
                return scene;
            }
        }
        return null;
    }

    public Scene getBuilderSceneById(String guid) {
        com.htc.home.personalize.SceneProvider.Scene row = scenes().getSceneByIdAndType(guid,
                com.htc.home.personalize.SceneProvider.SceneManager.SceneType.BUILDER_SCENE);
        return row == null ? null : withFiles(row);
    }

    public int getCurrentSceneId() {
        return scenes().getCurrentSceneId();
    }

    public Scene getCurrentScene() {
        return getSceneById(getCurrentSceneId());
    }

    public static Scene getCurrentScene(Context context) {
        return getInstance(context).getCurrentScene();
    }

    /** Where the launcher leaves its screen capture of the current scene. */
    public static String getCurrentScenePreviewPath(boolean isPortrait) {
        return new File(sInstance.mContext.getFilesDir(),
                isPortrait ? "current_scene_capture.png" : "current_scene_capture_land.png").getPath();
    }

    public int createNewScene(String name) {
        return scenes().createNewScene(name);
    }

    public boolean setCurrentScene(int sceneId) {
        return scenes().setCurrentScene(sceneId);
    }

    public int removeScenes(int[] sceneIds) {
        SharedPreferences.Editor editor = files().edit();
        for (int id : sceneIds) {
            editor.remove("static_" + id).remove("live_" + id).remove("port_" + id).remove("land_" + id);
        }
        editor.apply();
        return scenes().removeScenes(sceneIds);
    }

    public void updateTranslateId(int sceneId, int translateId) {
        com.htc.home.personalize.SceneProvider.Scene row = scenes().getSceneById(sceneId);
        if (row != null) {
            row.setTranslateId(translateId);
            scenes().updateSceneToDB(mContext.getContentResolver(), row,
                    com.htc.home.personalize.SceneProvider.Scene.SceneDbColumn.TRANSLATE_ID);
        }
    }

    /** Keeps the scene's wallpaper. */
    public static void updateScene(ContentResolver cr, Scene scene) {
        sInstance.files().edit()
                .putString("static_" + scene.getId(), scene.getStaticWallpaperPath())
                .putString("live_" + scene.getId(), scene.getLiveWallpaperComponent())
                .apply();
    }

    public void updateSceneWallpaper(int sceneId, boolean isLive, String component, String path) {
        Scene scene = new Scene();
        scene.setId(sceneId);
        if (isLive) {
            scene.setLiveWallpaperComponent(component);
        } else {
            scene.setStaticWallpaperPath(path);
        }
        updateScene(mContext.getContentResolver(), scene);
    }

    public void updateScenePreviewPath(int sceneId, String portPath, String landPath) {
        files().edit().putString("port_" + sceneId, portPath).putString("land_" + sceneId, landPath).apply();
    }

    /** Tells the scene's listeners (UpdateSceneReceiver) which scenes changed and how. */
    public void notifySceneChanged(int type, int[] sceneIds) {
        Intent intent = new Intent("com.htc.home.personalize.SceneProvider.ACTION_SCENE_CHANGED");
        intent.putExtra("scene_changed_type", type);
        intent.putExtra("scene_changed_id", sceneIds);
        mContext.sendBroadcast(intent);
    }

    /** Adds a downloaded scene (its online id and name) and tells that it is saved. */
    public int addDownloadScene(Intent intent) {
        String guid = intent.getStringExtra(EXTRA_GUID);
        ContentValues values = new ContentValues();
        values.put(com.htc.home.personalize.SceneProvider.Scene.SceneDbColumn.NAME.name,
                intent.getStringExtra(EXTRA_LABEL));
        values.put(com.htc.home.personalize.SceneProvider.Scene.SceneDbColumn.TYPE.name,
                com.htc.home.personalize.SceneProvider.SceneManager.SceneType.DOWNLOAD_SCENE.toString());
        values.put(com.htc.home.personalize.SceneProvider.Scene.SceneDbColumn.ONLINE_SCENE_ID.name, guid);
        Uri uri = mContext.getContentResolver().insert(Scene.CONTENT_URI, values);
        if (uri == null) {
            return -1;
        }
        scenes().resetSceneList();
        int sceneId = Integer.parseInt(uri.getLastPathSegment());
        Intent saved = new Intent("com.htc.launcher.scene.ACTION_DOWNLOAD_SCENE_SAVED");
        saved.putExtra(EXTRA_GUID, guid);
        saved.putExtra("com.htc.launcher.scene.EXTRA_SCENE_ID", sceneId);
        mContext.sendBroadcast(saved);
        return sceneId;
    }
}
