/*
 * Tests the scene content provider through a ContentResolver: scenes and their favorites, the
 * current-scene pointer, scene info, loading status and version, downloaded scenes, default bottom
 * bar apps, and upgrading an older database. Each test registers the provider itself, because the
 * upgrade test must create the old database file before the provider opens it. putCustomization
 * feeds a launcher customization Bundle, parcelled to bytes, into a customization provider for the
 * bottom bar apps.
 */
package com.htc.home.personalize.SceneProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.htc.customization.CustomizationSettingsProvider;
import com.htc.home.personalize.scene.FavoriteData;
import com.htc.htcSceneManager.scene.SceneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SceneProviderTest {
    private static final String BASE = "content://" + SceneProvider.AUTHORITY + "/";
    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    /**
     * Reads one int from the first row by column name; the query must return at least one row.
     */
    private int queryInt(Uri uri, String column) {
        try (Cursor c = mResolver.query(uri, null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex(column));
        }
    }

    @Test
    public void scenesFavoritesAndCurrentScene() {
        Robolectric.setupContentProvider(SceneProvider.class, SceneProvider.AUTHORITY);
        ContentValues scene = new ContentValues();
        scene.put("scene_name", "Work");
        Uri inserted = mResolver.insert(Scene.CONTENT_URI, scene);
        // The new scene's id is the last path segment of the inserted row's URI.
        long id = Long.parseLong(inserted.getLastPathSegment());

        ContentValues[] items = new ContentValues[2];
        for (int i = 0; i < items.length; i++) {
            items[i] = new ContentValues();
            items[i].put(FavoriteItem.SCENE_ID, id);
        }
        // Two favorites for the same scene; bulkInsert reports 2 inserted rows, and favorite/<id>
        // then lists both.
        assertEquals(2, mResolver.bulkInsert(FavoriteItem.CONTENT_URI, items));
        try (Cursor c = mResolver.query(Uri.parse(BASE + "favorite/" + id), null, null, null, null)) {
            assertEquals(2, c.getCount());
        }

        ContentValues current = new ContentValues();
        current.put("_id", id);
        // Updating the current-scene-id URI with _id moves the pointer, which the current-scene
        // URI then resolves to the "Work" row.
        mResolver.update(Scene.CURRENT_SCNEN_ID_URI, current, null, null);
        assertEquals(id, queryInt(Scene.CURRENT_SCNEN_ID_URI, "_id"));
        try (Cursor c = mResolver.query(Scene.CURRENT_SCNEN_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Work", c.getString(c.getColumnIndex("scene_name")));
        }
        // With one scene stored, the first scene-info column reads 1.
        assertEquals(1, queryInt(Uri.parse(BASE + "scene_info"), GlobalSceneInfoColumns.COLUMN_NAMES[0]));

        // Deleting the scene cascades to its favorites.
        assertEquals(1, mResolver.delete(Uri.parse(BASE + "scene/" + id), null, null));
        // After the scene row is deleted, favorite/<id> returns no rows.
        try (Cursor c = mResolver.query(Uri.parse(BASE + "favorite/" + id), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void statusKeepsOnlyKnownValuesAndVersion() {
        Robolectric.setupContentProvider(SceneProvider.class, SceneProvider.AUTHORITY);
        Uri status = Uri.parse(BASE + "status");
        ContentValues values = new ContentValues();
        values.put("status", "STATUS_COMPLETE");
        values.put("scene_version", 4);
        // A known status together with a version is stored: one row updated.
        assertEquals(1, mResolver.update(status, values, null, null));
        values.put("status", "DONE");
        values.remove("scene_version");
        // An unknown status "DONE" is refused with 0 rows updated, and the stored status and
        // version stay as they were.
        assertEquals(0, mResolver.update(status, values, null, null));
        try (Cursor c = mResolver.query(status, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("STATUS_COMPLETE", c.getString(0));
            assertEquals(4, c.getInt(1));
        }
        // With no previous scene recorded, previous_scene_id reads -1.
        assertEquals(-1, queryInt(Uri.parse(BASE + "previous_scene_id"), "PreviousSceneId"));
    }

    @Test
    public void downloadedScenesAndDefaultBottomApps() {
        Robolectric.setupContentProvider(SceneProvider.class, SceneProvider.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(DownloadedScene.DownloadedSceneColumn.PRODUCT_ID, "p1");
        values.put(DownloadedScene.DownloadedSceneColumn.SCENE_ID, 3);
        assertNotNull(mResolver.insert(SceneProvider.DOWNLOADED_SCENE_CONTENT_URI, values));
        values.clear();
        values.put(DownloadedScene.DownloadedSceneColumn.SCENE_ID, -1);
        // The update matches the row by its old scene id 3 and sets it to -1; column 1 of the
        // projection then reads -1.
        assertEquals(1, mResolver.update(SceneProvider.DOWNLOADED_SCENE_CONTENT_URI, values, "sceneID = 3", null));
        try (Cursor c = mResolver.query(SceneProvider.DOWNLOADED_SCENE_CONTENT_URI,
                DownloadedScene.DOWNLOADED_SCENE_PROJECTION, "productID = ?", new String[] {"p1"}, null)) {
            c.moveToFirst();
            assertEquals(-1, c.getInt(1));
        }

        // The bottom bar apps come from the launcher customization: only screen "0" entries.
        Bundle app1 = new Bundle();
        app1.putString("package", "com.a");
        app1.putString("class", "com.a.Main");
        // app1 sits on screen "0" at x 1, y 0; app2 is a copy moved to screen "2", so only app1
        // qualifies.
        app1.putString("screen", "0");
        app1.putString("x", "1");
        app1.putString("y", "0");
        Bundle app2 = new Bundle(app1);
        app2.putString("screen", "2");
        Bundle quickLaunch = new Bundle();
        quickLaunch.putBundle("plenty_set1", app1);
        quickLaunch.putBundle("plenty_set2", app2);
        Bundle module = new Bundle();
        module.putBundle("default_quicklaunch", quickLaunch);
        putCustomization(module);

        // Saving reads the customization and stores one app, with container -101.
        DefaultBottomApps.saveDefaultBottomBarApps(mContext, new SceneManager());
        List<FavoriteData> apps = DefaultBottomApps.getDefaultBottomAppsToDB(mContext);
        assertEquals(1, apps.size());
        assertEquals("com.a.Main", apps.get(0).m_strClassName);
        assertEquals(-101, apps.get(0).m_nContainer);
        // Saving a second time still leaves one stored app, not two.
        DefaultBottomApps.saveDefaultBottomBarApps(mContext, new SceneManager());
        assertEquals(1, DefaultBottomApps.getDefaultBottomAppsToDB(mContext).size());
    }

    /** The host's customization provider, holding the launcher module as a parcelled Bundle. */
    static void putCustomization(Bundle module) {
        // The Bundle's parcel bytes are stored in the "value" column of the launcher customization
        // URI.
        Robolectric.setupContentProvider(CustomizationSettingsProvider.class, "customization_settings");
        Parcel parcel = Parcel.obtain();
        module.writeToParcel(parcel, 0);
        ContentValues values = new ContentValues();
        values.put("value", parcel.marshall());
        // The parcel is recycled once its bytes are marshalled into the values.
        parcel.recycle();
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse(PreSceneLoader.CUSTOMIZATION_URI_STRING_LAUNCHER), values);
    }

    @Test
    public void upgradeFromOldSchemaKeepsCurrentSceneAndAddsColumns() {
        // Builds a version 3 database with the old scene and download_scene columns, scene 7
        // flagged as current, and a COMPLETE loading status in preferences.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath("scene.db"), null);
        old.execSQL("CREATE TABLE scene (_id INTEGER PRIMARY KEY, scene_name TEXT, translate_id INTEGER,"
                + " scene_type TEXT, preview_port TEXT, preview_land TEXT, static_wallpaper_path TEXT,"
                + " current_scene INTEGER)");
        old.execSQL("CREATE TABLE download_scene (productID TEXT PRIMARY KEY, sceneID INTEGER)");
        old.execSQL("INSERT INTO scene (_id, scene_name, current_scene) VALUES (7, 'Old', 1)");
        old.execSQL("INSERT INTO download_scene VALUES ('p', 7)");
        old.setVersion(3);
        old.close();
        mContext.getSharedPreferences("SceneProvider", Context.MODE_PRIVATE).edit()
                .putString("LoadingStatus", "STATUS_COMPLETE").commit();

        // Registering the provider opens the old database and upgrades it.
        Robolectric.setupContentProvider(SceneProvider.class, SceneProvider.AUTHORITY);
        // The query would fail if the new columns were missing. After the upgrade the scene rows
        // are gone, yet the current scene id 7 is kept.
        try (Cursor c = mResolver.query(Scene.CONTENT_URI, new String[] {"home_screen", "page_count",
                "feed_index", "home_screen_style", "feedEnable"}, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals(7, queryInt(Scene.CURRENT_SCNEN_ID_URI, "_id"));
        // The upgrade resets the stored loading status to STATUS_INIT and empties download_scene.
        assertEquals("STATUS_INIT", SceneStatusItemManager.getLoadingStatus(mContext));
        try (Cursor c = mResolver.query(SceneProvider.DOWNLOADED_SCENE_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
