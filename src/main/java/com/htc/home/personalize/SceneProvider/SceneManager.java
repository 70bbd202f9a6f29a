/*
 * Keeps a cached, sorted list of home-screen scenes read from the scene content provider, and
 * performs create, update, delete and lookup operations against that provider. Lookups all go
 * through getSceneList, which loads the cache lazily via resetSceneList; createNewScene reloads
 * the cache after inserting and removeScenesFromDB prunes it, while the other writes leave the
 * cache as it is. The current scene id comes from a separate launcher provider, and applying a
 * scene is a broadcast sent only when the id exists in the cache. Client-setup scenes are parsed
 * from XML supplied either through a content Uri or a plain file path, depending on the vendor.
 */
package com.htc.home.personalize.SceneProvider;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.datamanager.HomeScreenStyleDataManager;
import com.htc.home.personalize.picker.util.SceneDefines;
import com.htc.home.personalize.util.Logger;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParserException;

public class SceneManager {
    /**
     * When true, turns on the extra debug log lines guarded by localLOGD below.
     */
    private static final boolean localLOGD = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private static final String LOG_TAG = Logger.getLogTag(SceneManager.class);

    public static final String ACTION_SCENE_INIT = "com.htc.android.rosie.scene.ACTION_SCENE_INIT";

    static final String AndroidCurrentVersion = "AndroidCurrentVersion";

    /**
     * Declaration order matters: CompareSceneType and the list comparator use ordinals, so the two
     * DUMMY entries act as dividers between pre-built types (before them) and downloaded or
     * user-made types (after them).
     */
    public static enum SceneType {
        DEFAULT_SCENE, CUSTOMIZED_SCENE,

        DUMMY_PREBUILDSCENE, // Dummy scene type for Pre-build Scene

        DUMMY_DOWNLOADEDSCENE, // Dummy scene type for Downloaded Scene

        DOWNLOAD_SCENE, USER_SCENE, BUILDER_SCENE, CLIENT_SETUP_SCENE;
    }

    /**
     * Returns 1 when the first type is pre-built (DEFAULT_SCENE or CUSTOMIZED_SCENE) and the
     * second is a later type, -1 for the reverse, and 0 when both fall in the same group or either
     * is a DUMMY type. For example, (DEFAULT_SCENE, USER_SCENE) gives 1, so USER_SCENE sorts
     * first.
     */
    public int CompareSceneType(SceneType scenetype1, SceneType scenetype2) {
        if (scenetype1.ordinal() < SceneType.DUMMY_PREBUILDSCENE.ordinal()
                && scenetype2.ordinal() > SceneType.DUMMY_DOWNLOADEDSCENE.ordinal()) {
            // Pre-build scene is sorted after downloaded scene
            return 1;
        } else if (scenetype1.ordinal() > SceneType.DUMMY_DOWNLOADEDSCENE.ordinal()
                && scenetype2.ordinal() < SceneType.DUMMY_PREBUILDSCENE.ordinal()) {
            // Downloaded scene is sorted before pre-build scene
            return -1;
        } else {
            return 0;
        }

    }

    /**
     * Authority and table of the launcher provider whose single row holds the id of the workspace
     * in use; getCurrentSceneId queries the URI built from them.
     */
    private static final String AUTHORITY_LAUNCHER_PROVIDER = "com.htc.launcher.settings";
    private static final String TABLE_LAUNCHER_PRIVDER_CURRENT_WORKSPACE = "current_workspace_id";
    private static final Uri URI_LAUNCHER = Uri.parse("content://" + AUTHORITY_LAUNCHER_PROVIDER
            + "/" + TABLE_LAUNCHER_PRIVDER_CURRENT_WORKSPACE);

    /**
     * Broadcast action and extra keys exposed for receivers of scene-change notifications; none of
     * them are read or sent by this class.
     */
    public static final String ACTION_CURRENT_SCENE_CHANGED = "com.htc.home.personalize.SceneProvider.ACTION_CURRENT_SCENE_CHANGED";

    public static final String KEY_CHANGED_TYPE = "scene_changed_type";
    public static final String KEY_CHANGED_SCENE = "scene_changed_id";
    public static final String KEY_CHANGED_EXTRA_INFO = "extra_info";

    public static final String EXTRA_INFO_CHANGED_SCENE = "change_scene";
    public static final String EXTRA_INFO_INIT_SCENES = "init_scenes";
    public static final String EXTRA_INFO_UPDATE_SCENE = "update_scene";

    public static final String KEY_CURRENT_SCENE_ID = "current_scene_id";

    /**
     * Single shared instance created lazily by getInstance; applyScene and resetSceneList refer to
     * it directly.
     */
    private static SceneManager mSceneManager = null;

    /**
     * Cached scene list; null until the first getSceneList call. resetSceneList clears and refills
     * this same object, so references handed out earlier see the new contents.
     */
    private ArrayList<Scene> mScenes = null;

    public int getDefaultScene(Context context) {
        return getDefaultSceneId(context);
    }

    /**
     * Starts from the built-in default id. If a scene saved during device setup must be applied,
     * that scene's id is used instead, unless loading it returns -1, in which case the built-in
     * default is returned.
     */
    private int getDefaultSceneId(Context context) {
        int def_id = SceneDefines.getDefaultSceneId();

        if (ClientSetupUtils.isNeedApplySceneSaveInOobe(context)) {
            def_id = ClientSetupUtils.loadClientSetupScene(context);
            if (def_id == -1) {
                return SceneDefines.getDefaultSceneId();
            }
        }

        return def_id;
    }

    private Context mContext;

    private SceneManager(Context context) {
        // Stores the application context rather than the caller's context so the long-lived
        // singleton does not keep a shorter-lived context, such as an activity, alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads calling concurrently cannot each create an instance; the
     * context passed on later calls is ignored.
     */
    public static synchronized SceneManager getInstance(Context context) {

        if (mSceneManager == null) {
            mSceneManager = new SceneManager(context);
        }

        return mSceneManager;
    }

    /**
     * Broadcasts the theme-change action only when setCurrentScene reports that the id exists in
     * the cached list; otherwise it only logs. The id travels in the workspace_id extra.
     */
    public synchronized void applyScene(Context context, int sceneId) {
        final boolean result = mSceneManager.setCurrentScene(sceneId);

        if (!result) {
            Logger.d(LOG_TAG, "do not need to apply scene " + sceneId);
        } else {
            Intent intent = new Intent();
            mSceneManager.getSceneById(sceneId);
            intent.setAction("com.htc.launcher.ThemeChooser.action.theme_change");
            intent.putExtra("workspace_id", sceneId);
            Logger.d(LOG_TAG, "Apply scene " + sceneId);
            context.sendBroadcast(intent);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

    }

    /**
     * Deletes every row under the scene content URI and logs the count. The cached mScenes list is
     * not modified here. Any exception during the delete is logged, and the client is released in
     * every case.
     */
    public void clearAllScenes() {
        Logger.d(LOG_TAG, "clearAllScenes+");

        ContentProviderClient client = mContext.getContentResolver()
                .acquireUnstableContentProviderClient(Scene.CONTENT_URI);
        try {
            int count = client.delete(Scene.CONTENT_URI, null, null);
            Logger.d(LOG_TAG, "clearAllScenes Delete " + count + " data records.");
        } catch (Exception ex) {
            Logger.d(LOG_TAG, "Exception at storePreviousSceneId", ex);
        } finally {
            if (client != null) {
                client.release();
            }
        }
    }

    /**
     * For each cached scene, looks up its stored name in the original-name array and writes the
     * resulting index to the TRANSLATE_ID column only. A scene whose name is not in the array gets
     * -1.
     */
    public void initSceneTranslateId() {
        Logger.d(LOG_TAG, "send initSceneTranslateId");

        ContentResolver cr = mContext.getContentResolver();
        ArrayList<Scene> sceneList = getSceneList();
        int size = sceneList.size();
        for (int i = 0; i < size; i++) {
            Scene scene = sceneList.get(i);
            if (scene != null) {
                int translateId = getTranslateId(scene.getName());
                scene.setTranslateId(translateId);
                updateSceneToDB(cr, scene, Scene.SceneDbColumn.TRANSLATE_ID);
            } else {
                Logger.e(LOG_TAG, "update translate id for null scene...");
            }
        }
    }

    /**
     * Linear search returning the index of the first exact match, or -1. For example, a name equal
     * to the third array entry yields 2; getSceneName later uses that index in a parallel array.
     */
    private int getTranslateId(String strSceneName) {
        String[] defaultSceneNamesArray = mContext.getResources().getStringArray(
                R.array.original_workspace_names);
        int ret = -1;
        for (int i = 0; i < defaultSceneNamesArray.length; i++) {
            if (defaultSceneNamesArray[i].equals(strSceneName)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Builds a USER_SCENE with the default home screen, page count, feed index and style, inserts
     * it, and then reloads the cache so the new scene shows up in lookups. Returns the new row id,
     * or -1 if the insert fails.
     */
    public int createNewScene(String newSceneName) {

        Scene scene = new Scene();
        scene.setName(newSceneName);
        scene.setSceneType(SceneType.USER_SCENE);
        scene.setHomeScreen(SceneDefines.getDefaultHomeScreen());
        scene.setPageCount(SceneDefines.getDefaultPageCount());
        scene.setFeedIndex(SceneDefines.getDefaultFeedIndex());
        scene.setHomeScreenStyle(HomeScreenStyleDataManager.getDefaultHomeScreenStyle());
        int sceneId = saveSceneToDB(mContext.getContentResolver(), scene);
        resetSceneList();

        return sceneId;
    }

    /**
     * Negative ids are rejected with -1 and nothing is touched; otherwise returns how many cached
     * scenes matched and were deleted, either 0 or 1.
     */
    public int removeScene(int sceneId) {
        if (sceneId >= 0) {
            Logger.d(LOG_TAG, "removeScene : " + sceneId);
            return removeScenesFromDB(new int[] {
                sceneId
            });
        } else {
            Logger.w(LOG_TAG, "Remove scene but there is no scene id or the id is invalidate. "
                    + "sceneId = " + sceneId);
            return -1;
        }
    }

    /**
     * Returns -1 for a null or empty array; otherwise returns the match count from
     * removeScenesFromDB.
     */
    public int removeScenes(int[] sceneId) {
        int result = -1;
        if ((sceneId != null) && (sceneId.length > 0)) {
            for (int i = 0; i < sceneId.length; i++) {
                Logger.d(LOG_TAG, "removeScenes : " + sceneId[i]);
            }
            result = removeScenesFromDB(sceneId);
        }
        return result;
    }

    /**
     * Compares against each scene's title from getTitle, not the raw name, and returns the id of
     * the first match in sorted order. Returns -1 for a null name or when nothing matches.
     */
    public int findSceneByName(String sceneName) {
        if (sceneName != null) {
            ArrayList<Scene> sceneList = getSceneList();
            for (Scene scene : sceneList) {
                if (sceneName.equals(scene.getTitle(mContext))) {
                    return scene.getId();
                }
            }
        }
        return -1;
    }

    /**
     * Parses the vendor's XML as CLIENT_SETUP_SCENE entries and returns whatever startParsing
     * returns. Returns -1 when no reader can be opened or on any of the caught exceptions. The
     * finally block closes the reader; for a descriptor-backed reader, that also closes the
     * descriptor.
     */
    public int addClientScene(String strSceneXmlFile, XmlUtils.XmlResultConfig resultConfig,
            ClientSetupUtils.ClientSetupVendor vendor) {
        Logger.d(LOG_TAG, "addClientScene");
        FileReader sceneFileReader = null;

        try {
            sceneFileReader = getClientSceneReader(strSceneXmlFile, vendor);
            if (sceneFileReader != null) {
                return XmlUtils.startParsing(mContext, sceneFileReader, SceneType.CLIENT_SETUP_SCENE,
                        resultConfig);
            }
        } catch (XmlPullParserException e) {
            Logger.w(LOG_TAG, "Fail to parse scene file", e);
        } catch (FileNotFoundException e) {
            Logger.w(LOG_TAG, "Fail to read scene file", e);
        } catch (IOException e) {
            Logger.w(LOG_TAG, "Cannot find scene file", e);
        } catch (SecurityException e) {
            Logger.w(LOG_TAG, "Denied to access scene file", e);
        } finally {
            if (sceneFileReader != null) {
                try {
                    sceneFileReader.close();
                } catch (IOException e) {
                    Logger.w(LOG_TAG, "Fail to close scene file", e);
                }
            }
        }

        return -1;
    }

    /**
     * For the Aurora and Ready2Go vendors the argument is a content Uri opened read-only through
     * the resolver. For Restore it is a file path. Any other vendor, including null, yields null.
     */
    private FileReader getClientSceneReader(String strSceneXmlFile, ClientSetupUtils.ClientSetupVendor vendor)
            throws FileNotFoundException, SecurityException {
        FileReader sceneFileReader = null;
        if (ClientSetupUtils.ClientSetupVendor.Aurora.equals(vendor)
                || ClientSetupUtils.ClientSetupVendor.Ready2Go.equals(vendor)) {
            Uri configFileUri = Uri.parse(strSceneXmlFile); // use openFileDescriptor
                                                            // to access config file
                                                            // in other applications
                                                            // internal storage

            ParcelFileDescriptor pfd = null;
            pfd = mContext.getContentResolver().openFileDescriptor(configFileUri, "r");
            if (pfd != null) {
                final ParcelFileDescriptor ownedPfd = pfd;
                // This subclass ties the descriptor's lifetime to the reader: closing the reader
                // also closes the ParcelFileDescriptor, and the finally block ensures this happens
                // even if the reader's own close throws.
                sceneFileReader = new FileReader(pfd.getFileDescriptor()) {
                    @Override
                    public void close() throws IOException {
                        try {
                            super.close();
                        } finally {
                            ownedPfd.close();
                        }
                    }
                };
            } else {
                Logger.w(LOG_TAG, "Get null ParcelFileDescriptor.");
            }
        } else if (ClientSetupUtils.ClientSetupVendor.Restore.equals(vendor)) {
            sceneFileReader = new FileReader(strSceneXmlFile);
        } else {
            Logger.w(LOG_TAG, "Unknow client setup vendor: " + vendor);
        }
        return sceneFileReader;
    }

    /**
     * The scene_apply extra is added only when true, so receivers see it missing rather than
     * false. The low_version extra is added only when the XmlUtils flag is set.
     */
    public static void notifyUpdateFavorite(Context context, int scene_id, boolean apply_scene) {
        Intent intent = new Intent(
                "com.htc.home.personalize.ACTION_UPDATE_FAVORITE");
        intent.putExtra("scene_id",
                scene_id);
        Logger.i(LOG_TAG, "notifyUpdateFavorite, bApplyScene=%b", apply_scene);
        if (apply_scene) {
            intent.putExtra("scene_apply",
                    apply_scene);
        }
        if (XmlUtils.FLAG_SENSE_LOW_VERSION) {
            intent.putExtra(
                    "low_version",
                    true);
        }
        context.sendBroadcast(intent);
    }

    private int getSceneId(Scene scene) {
        if (scene == null) {
            return -1;
        } else {
            return scene.getId();
        }
    }

    /**
     * Looks among DOWNLOAD_SCENE entries first and falls back to BUILDER_SCENE, so if both types
     * carry the same online id, the downloaded one wins.
     */
    public Scene getOnlineSceneById(String sceneId) {
        Scene scene = getSceneByIdAndType(sceneId, SceneType.DOWNLOAD_SCENE);
        if (scene == null) {
            scene = getSceneByIdAndType(sceneId, SceneType.BUILDER_SCENE);
        }
        return scene;
    }

    /**
     * Matches on the online scene id string rather than the numeric row id. Scenes of that type
     * with a null online id are logged and skipped. Returns null for a null id or when nothing
     * matches.
     */
    public Scene getSceneByIdAndType(String sceneId, SceneType sceneType) {
        if (sceneId != null) {
            ArrayList<Scene> sceneList = getTypedSceneList(sceneType);
            for (Scene scene : sceneList) {
                if (scene.getOnlineSceneId() == null) {
                    Logger.e(LOG_TAG, "BuilderScene with null GUID: " + scene);
                } else if (scene.getOnlineSceneId().equals(sceneId)) {
                    return scene;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first cached scene in sorted order whose style string equals the argument.
     * Scenes with a null style are logged and skipped.
     */
    public Scene getSceneByHomeScreenStyle(String sStyleName) {
        if (sStyleName != null) {
            ArrayList<Scene> sceneList = getSceneList();
            for (Scene scene : sceneList) {
                if (scene.getHomeScreenStyle() == null) {
                    Logger.e(LOG_TAG, "Scene with null home screen style: " + scene);
                } else if (scene.getHomeScreenStyle().equals(sStyleName)) {
                    return scene;
                }
            }
        } else {
            Logger.w(LOG_TAG, "Cannot get scene with null home screen style.");
        }
        return null;
    }

    /**
     * Returns the cached list object itself, not a copy, so changes made by a caller affect every
     * other user of the cache; removeScenesFromDB relies on this to drop deleted entries.
     */
    public ArrayList<Scene> getSceneList() {
        Logger.d(LOG_TAG, "getSceneList");

        if (null == mScenes) {
            resetSceneList();
        }

        return mScenes;
    }

    public void resetSceneList() {
        // Locks on the singleton so that two concurrent reloads cannot interleave their clear, add
        // and sort steps on the shared list.
        synchronized (mSceneManager) {
            Logger.d(LOG_TAG, "resetSceneList+");
            // The list is cleared in place instead of being replaced, so references already
            // returned by getSceneList stay valid.
            if (null == mScenes) {
                mScenes = new ArrayList<Scene>();
            } else {
                mScenes.clear();
            }

            ContentProviderClient client = mContext.getContentResolver()
                    .acquireUnstableContentProviderClient(Scene.CONTENT_URI);
            Cursor cursor = null;
            try {
                // A null projection returns all columns, so every getColumnIndex lookup below can
                // find its column.
                cursor = client.query(Scene.CONTENT_URI, null, null, null, null);

                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    Scene scene;
                    do {
                        scene = new Scene();
                        scene.setId(cursor.getInt(cursor
                                .getColumnIndex(Scene.SceneDbColumn._ID.name)));
                        scene.setName(cursor.getString(cursor
                                .getColumnIndex(Scene.SceneDbColumn.NAME.name)));
                        scene.setTranslateId(cursor.getInt(cursor
                                .getColumnIndex(Scene.SceneDbColumn.TRANSLATE_ID.name)));
                        scene.setSceneType(StringToSceneType(cursor.getString(cursor
                                .getColumnIndex(Scene.SceneDbColumn.TYPE.name))));
                        scene.setOnlineSceneId(cursor.getString(cursor
                                .getColumnIndex(Scene.SceneDbColumn.ONLINE_SCENE_ID.name)));
                        scene.setHomeScreen(cursor.getInt(cursor
                                .getColumnIndex(Scene.SceneDbColumn.HOME_SCREEN.name)));
                        scene.setPageCount(cursor.getInt(cursor
                                .getColumnIndex(Scene.SceneDbColumn.PAGE_COUNT.name)));
                        scene.setFeedIndex(cursor.getInt(cursor
                                .getColumnIndex(Scene.SceneDbColumn.FEED_INDEX.name)));
                        scene.setHomeScreenStyle(cursor
                                .getString(cursor
                                        .getColumnIndex(Scene.SceneDbColumn.HOME_SCREEN_STYLE
                                                .name)));
                        // If an exception stops the loop, the scenes added so far stay in the list
                        // and are still sorted below.
                        mScenes.add(scene);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                Logger.w(LOG_TAG, "Exception at resetSceneList", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (client != null) {
                    client.release();
                }
            }

            Logger.d(LOG_TAG, "mScenes : " + mScenes);
            for (Scene scene : mScenes) {
                Logger.d(LOG_TAG, "scene: " + scene);
            }
            // Orders downloaded and user-made types before pre-built ones. Within the pre-built
            // group, ids are ascending; within the other group, descending. For example, DEFAULT
            // ids 1 and 2, USER id 5 and DOWNLOAD id 7 end up ordered 7, 5, 1, 2.
            Collections.sort(mScenes, new Comparator<Scene>() {
                @Override
                public int compare(Scene sceneA, Scene sceneD) {
                    int result = CompareSceneType(sceneA.getSceneType(), sceneD.getSceneType());
                    if (result == 0) {
                        // When the type comparison returns 0, sceneA's type alone decides whether
                        // ids are sorted ascending or descending.
                        int sceneType = sceneA.getSceneType().ordinal();
                        if (sceneType < SceneType.DUMMY_PREBUILDSCENE.ordinal()) { // pre-build
                                                                                   // scene
                            result = sceneA.getId() - sceneD.getId(); // smallest id is in front
                        } else {
                            result = sceneD.getId() - sceneA.getId(); // biggest id is in front
                        }
                    }
                    return result;
                }
            });
        }
        Logger.d(LOG_TAG, "resetSceneList()-");
    }

    /**
     * Matches the stored string against each constant's enum name. A null or unknown string falls
     * back to DEFAULT_SCENE, which places that scene in the pre-built group when sorting.
     */
    private SceneType StringToSceneType(String sceneType) {
        for (SceneType type : SceneType.values()) {
            if (type.toString().equals(sceneType)) {
                return type;
            }
        }
        return SceneType.DEFAULT_SCENE;
    }

    /**
     * Returns a new list on each call, keeping the cache's sorted order; the scenes in it are the
     * same objects held by the cache.
     */
    public ArrayList<Scene> getTypedSceneList(SceneType type) {
        ArrayList<Scene> typedSceneList = new ArrayList<Scene>();
        ArrayList<Scene> sceneList = getSceneList();
        for (Scene scene : sceneList) {
            if (scene.getSceneType().equals(type)) {
                typedSceneList.add(scene);
            }
        }

        return typedSceneList;
    }

    /**
     * Returns true only when a cached scene has the given id, and nothing is written to any
     * provider. The previous id read from the launcher provider is used only in the log line. If
     * duplicate ids exist, the last match is kept.
     */
    public boolean setCurrentScene(final int sceneId) {
        ArrayList<Scene> sceneList = getSceneList();
        Logger.d(LOG_TAG, "setCurrentScene with id : " + sceneId + ", when current scenes : \n"
                + sceneList);
        boolean hasSceneSwitched = true;

        final int prevSceneId = getCurrentSceneId();
        Scene nextScene = null;

        for (Scene scene : sceneList) {
            if (scene.getId() == sceneId) {
                nextScene = scene;
            }
        }
        Logger.d(LOG_TAG, "nextScene : " + nextScene + "\nprevSceneId : " + prevSceneId);

        if (nextScene != null) {
            hasSceneSwitched = true;
        } else {
            if (localLOGD)
                Logger.d(LOG_TAG, "[Set Scene]Cannot find scene with id " + sceneId);
            hasSceneSwitched = false;
        }

        return hasSceneSwitched;
    }

    /**
     * Reads the name and translate id of the provider's current-scene row into a scratch Scene,
     * then resolves its title through getSceneName. If no row is returned, the scratch scene keeps
     * whatever values Scene's constructor gives it.
     */
    public String getCurrentSceneName() {
        Logger.d(LOG_TAG, "getCurrentSceneName");
        Scene currentScene = new Scene();

        Uri uri = Scene.CURRENT_SCNEN_URI;

        ContentProviderClient client = mContext.getContentResolver()
                .acquireUnstableContentProviderClient(uri);
        Cursor cursor = null;
        try {
            String[] columns = new String[] {
                    Scene.SceneDbColumn.NAME.name, Scene.SceneDbColumn.TRANSLATE_ID.name
            };
            cursor = client.query(uri, columns, null, null, null);

            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                currentScene.setName(cursor.getString(cursor
                        .getColumnIndex(Scene.SceneDbColumn.NAME.name)));
                currentScene.setTranslateId(cursor.getInt(cursor
                        .getColumnIndex(Scene.SceneDbColumn.TRANSLATE_ID.name)));
            }
        } catch (Exception ex) {
            Logger.w(LOG_TAG, "Exception at getCurrentSceneName", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (client != null) {
                client.release();
            }
        }

        return SceneManager.getSceneName(currentScene, mContext);
    }

    /**
     * Reads _id from the first row of the launcher's current-workspace table. Returns -1 when the
     * cursor is null or empty, or when the query throws.
     */
    public int getCurrentSceneId() {
        final Uri uri = URI_LAUNCHER;
        final String[] projection = new String[] {
                "_id"
        };

        ContentProviderClient client = mContext.getContentResolver()
                .acquireUnstableContentProviderClient(uri);
        Cursor cursor = null;
        int sceneid = -1;
        try {
            cursor = client.query(uri, projection, null, null, null);

            if (null != cursor) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    sceneid = cursor.getInt(cursor.getColumnIndex("_id"));
                } else {
                    Logger.w(LOG_TAG, "getCurrentSceneId with cursor.getcount()=0");
                }
            } else {
                Logger.w(LOG_TAG, "getCurrentSceneId with cursor=null");
            }
        } catch (Exception ex) {
            Logger.w(LOG_TAG, "Exception at getCurrentSceneId", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (client != null) {
                client.release();
            }
        }

        Logger.d(LOG_TAG, "getCurrentSceneId-: " + sceneid);

        return sceneid;
    }

    /**
     * Linear search over the cached list by numeric id; returns null when no scene matches.
     */
    public Scene getSceneById(int id) {
        Logger.d(LOG_TAG, "getSceneById: " + id);
        ArrayList<Scene> sceneList = getSceneList();

        for (Scene scene : sceneList) {
            if (id == scene.getId()) {
                return scene;
            }
        }

        return null;
    }

    /**
     * Name, type and online id are put only when non-null, so the provider decides what those
     * columns hold when they are absent. The returned id comes from the last path segment of the
     * inserted Uri; for example, a Uri ending in /scene/12 gives 12, while a failed insert or a
     * non-numeric segment gives -1.
     */
    int saveSceneToDB(ContentResolver cr, Scene scene) {
        Logger.d(LOG_TAG, "saveSceneToDB : " + scene);
        ContentValues values = new ContentValues();

        if (scene.getName() != null) {
            values.put(Scene.SceneDbColumn.NAME.name, scene.getName());
        }
        values.put(Scene.SceneDbColumn.TRANSLATE_ID.name, scene.getTranslateId());

        if (scene.getSceneType() != null) {
            values.put(Scene.SceneDbColumn.TYPE.name, scene.getSceneType().toString());
        }
        if (scene.getOnlineSceneId() != null) {
            values.put(Scene.SceneDbColumn.ONLINE_SCENE_ID.name, scene.getOnlineSceneId());
        }

        // Save page info.
        values.put(Scene.SceneDbColumn.HOME_SCREEN.name, scene.getHomeScreen());
        values.put(Scene.SceneDbColumn.PAGE_COUNT.name, scene.getPageCount());
        values.put(Scene.SceneDbColumn.FEED_INDEX.name, scene.getFeedIndex());
        values.put(Scene.SceneDbColumn.HOME_SCREEN_STYLE.name, scene.getHomeScreenStyle());
        // FEED_ENABLE is written only here on insert; fillSceneToContentValues has no branch for
        // it, so updateSceneToDB cannot change it.
        values.put(Scene.SceneDbColumn.FEED_ENABLE.name, scene.getFeedEnable());

        ContentProviderClient client = mContext.getContentResolver()
                .acquireUnstableContentProviderClient(Scene.CONTENT_URI);
        Uri uri = null;
        try {
            uri = client.insert(Scene.CONTENT_URI, values);
        } catch (Exception ex) {
            Logger.w(LOG_TAG, "Exception at saveSceneToDB", ex);
        } finally {
            if (client != null) {
                client.release();
            }
        }

        if (localLOGD)
            Logger.d(LOG_TAG, "insert scene " + uri);

        int result;
        try {
            result = uri != null ? Integer.parseInt(uri.getLastPathSegment()) : -1;
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception for saving scene to DB. values: " + values
                    + ", uri.getLastPathSegment(): " + uri.getLastPathSegment());
            result = -1;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes only the single named column to the row URI built from scene.getId() with
     * notify=true. The return value is parsed back out of that URI, so it is the scene's own id
     * rather than a count of updated rows.
     */
    public int updateSceneToDB(ContentResolver cr, Scene scene, Scene.SceneDbColumn col) {
        Logger.d(LOG_TAG, "updateSceneToDB : " + scene + ", col : " + col.name);
        ContentValues values = new ContentValues();

        fillSceneToContentValues(values, scene, col);

        final Uri uri = getContentUri(scene.getId(), true);
        ContentProviderClient client = cr.acquireUnstableContentProviderClient(uri);
        try {
            client.update(uri, values, null, null);
        } catch (Exception ex) {
            Logger.w(LOG_TAG, "Exception at updateSceneToDB", ex);
        } finally {
            if (client != null) {
                client.release();
            }
        }

        if (localLOGD)
            Logger.d(LOG_TAG, "update scene " + uri);

        return uri != null ? Integer.parseInt(uri.getLastPathSegment()) : -1;
    }

    /**
     * Collects every listed column into one ContentValues object so that a single update call
     * covers all of them; otherwise it behaves like the single-column overload.
     */
    public int updateSceneToDB(ContentResolver cr, Scene scene, Scene.SceneDbColumn[] cols) {
        Logger.d(LOG_TAG, "updateSceneToDB : " + scene + ", cols.length : " + cols.length);
        ContentValues values = new ContentValues();

        for (int i = 0; i < cols.length; i++) {
            Scene.SceneDbColumn col = cols[i];
            fillSceneToContentValues(values, scene, col);
        }

        final Uri uri = getContentUri(scene.getId(), true);
        ContentProviderClient client = cr.acquireUnstableContentProviderClient(uri);
        try {
            client.update(uri, values, null, null);
        } catch (Exception ex) {
            Logger.w(LOG_TAG, "Exception at updateSceneToDB", ex);
        } finally {
            if (client != null) {
                client.release();
            }
        }

        if (localLOGD)
            Logger.d(LOG_TAG, "update scene " + uri);

        return uri != null ? Integer.parseInt(uri.getLastPathSegment()) : -1;
    }

    /**
     * Adds the value for a column that has a branch below and ignores any other column, such as
     * _ID, DISPLAY_NAME or FEED_ENABLE. The TYPE branch calls toString on the scene type, so that
     * type must be non-null.
     */
    private void fillSceneToContentValues(ContentValues values, Scene scene, Scene.SceneDbColumn col) {
        Logger.d(LOG_TAG, "fillSceneToContentValues : " + scene + ", col : " + col.name);

        if (col.equals(Scene.SceneDbColumn.NAME)) {
            values.put(Scene.SceneDbColumn.NAME.name, scene.getName());
        } else if (col.equals(Scene.SceneDbColumn.TRANSLATE_ID)) {
            values.put(Scene.SceneDbColumn.TRANSLATE_ID.name, scene.getTranslateId());
        } else if (col.equals(Scene.SceneDbColumn.TYPE)) {
            values.put(Scene.SceneDbColumn.TYPE.name, scene.getSceneType().toString());
        } else if (col.equals(Scene.SceneDbColumn.ONLINE_SCENE_ID)) {
            values.put(Scene.SceneDbColumn.ONLINE_SCENE_ID.name, scene.getOnlineSceneId());
        } else if (col.equals(Scene.SceneDbColumn.HOME_SCREEN)) {
            values.put(Scene.SceneDbColumn.HOME_SCREEN.name, scene.getHomeScreen());
        } else if (col.equals(Scene.SceneDbColumn.PAGE_COUNT)) {
            values.put(Scene.SceneDbColumn.PAGE_COUNT.name, scene.getPageCount());
        } else if (col.equals(Scene.SceneDbColumn.FEED_INDEX)) {
            values.put(Scene.SceneDbColumn.FEED_INDEX.name, scene.getFeedIndex());
        } else if (col.equals(Scene.SceneDbColumn.HOME_SCREEN_STYLE)) {
            values.put(Scene.SceneDbColumn.HOME_SCREEN_STYLE.name, scene.getHomeScreenStyle());
        }
    }

    /**
     * For each cached scene matching any requested id, deletes its row and records it. Recorded
     * scenes are removed from the cache only after the loop, because removing them while iterating
     * the same list would throw ConcurrentModificationException. A repeated id is counted once for
     * each time it appears in the array. If an exception stops the loop, only the scenes recorded
     * up to that point leave the cache.
     */
    private int removeScenesFromDB(int[] sceneId) {
        ContentProviderClient client = mContext.getContentResolver()
                .acquireUnstableContentProviderClient(Scene.CONTENT_URI);
        ArrayList<Scene> scenes = getSceneList();
        ArrayList<Scene> removeScenes = new ArrayList<Scene>();
        try {
            for (Scene scene : scenes) {
                for (int i = 0; i < sceneId.length; i++) {
                    int id = sceneId[i];
                    if (scene.getId() == id) {
                        client.delete(getContentUri(id, true), null, null);
                        removeScenes.add(scene);
                        if (localLOGD)
                            Logger.d(
                                    LOG_TAG,
                                    "removeSceneFromDB(" + id + "), getContentUri(sceneId, true) = "
                                            + getContentUri(id, true));
                    }
                }
            }
        } catch (Exception ex) {
            Logger.w(LOG_TAG, "Exception at removeScenesFromDB", ex);
        } finally {
            if (client != null) {
                client.release();
            }
        }
        for (Scene scene : removeScenes) {
            scenes.remove(scene);
        }
        return removeScenes.size();
    }

    /**
     * For example, id 5 with notify true gives .../scene/5?notify=true; the update and delete
     * paths above always pass true.
     */
    public static Uri getContentUri(long id, boolean notify) {
        return Uri.parse("content://com.htc.home.personalize.SceneProvider.SceneProvider/scene/" + id + "?notify="
                + notify);
    }

    /**
     * Current: check if the scene name or scene display name exists or not. If
     * exists, return true. Otherwise, return false.
     *
     * @param sceneName the scene name or scene display name the caller wants to
     *            check
     * @return true if a scene with the given name or display name exists
     */
    public boolean containSceneName(String sceneName) {

        // Queries only the name and display-name columns and scans every row. A null argument
        // never matches and returns false. Returning from inside the loop still runs the finally
        // block, so the cursor and client are released.
        ContentProviderClient client = mContext.getContentResolver()
                .acquireUnstableContentProviderClient(Scene.CONTENT_URI);
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = client.query(Scene.CONTENT_URI, new String[] {
                    Scene.SceneDbColumn.DISPLAY_NAME.name, Scene.SceneDbColumn.NAME.name
            }, null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    final String name = cursor.getString(cursor
                            .getColumnIndex(Scene.SceneDbColumn.NAME.name));
                    final String displayname = cursor.getString(cursor
                            .getColumnIndex(Scene.SceneDbColumn.DISPLAY_NAME.name));
                    if (((name != null) && name.equals(sceneName))
                            || ((displayname != null) && displayname.equals(sceneName))) {
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Logger.w(LOG_TAG, "Exception at containSceneName", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (client != null) {
                client.release();
            }
        }

        return result;
    }

    /**
     * Return Scene name for sense default scenes when using default languages.
     * Return the original title for non-sense default scene.
     *
     * @param scene the scene that want to get it's title
     * @return scene's title
     */
    public static String getSceneName(Scene scene, Context context) {
        // An id inside the bounds of the default-name array selects the entry at that index, for
        // example 1 selects the second entry; -1 or any out-of-range value falls back to the
        // stored name. The index comes from the position in the original-name array set by
        // getTranslateId.
        int translateId = scene.getTranslateId();
        String[] translastNames = context.getResources().getStringArray(
                R.array.default_workspace_names);
        if (translastNames != null && translateId >= 0 && translateId < translastNames.length) {
            // return translated names at sense default scene
            return translastNames[translateId];
        }
        // return original titles at non-sense default scene and custom scene
        return scene.getName();
    }

    /**
     * Appends 1, 2, 3 and so on to the hint until containSceneName finds no match; for example, if
     * hint1 and hint2 exist, the result is hint3. Each attempt runs a fresh provider query.
     */
    public static String generateDefaultSceneName(Context context) {
        String strHint = context.getString(R.string.scene_custom);
        int index = 1;
        while (SceneManager.getInstance(context).containSceneName(strHint + index)) {
            index++;
        }
        return strHint + index;
    }
}
