/*
 * Schema upgrade steps for the scene database, each run against an open SQLiteDatabase.
 * UpgradeSceneDatabase reads the old scene rows, saves the current scene's id in the
 * "current_scene" preferences, and then drops the downloaded-scene table. Each add...Column method
 * runs the column SQL supplied by Scene and then sets that column to a default on every scene row.
 * An SQLiteException at either step is logged and ignored, so the upgrade continues.
 * clearAllScenes empties the scene and favorites tables.
 */
package com.htc.home.personalize.SceneProvider.SceneUpgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.htc.home.personalize.SceneProvider.DownloadedScene;
import com.htc.home.personalize.SceneProvider.Scene;
import com.htc.home.personalize.picker.util.SceneDefines;
import com.htc.home.personalize.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SceneUpgradeManager {

    private static final String LOG_TAG = Logger.getLogTag(SceneUpgradeManager.class);

    public static void UpgradeSceneDatabase(Context context, SQLiteDatabase db) {
        Logger.d(LOG_TAG, "UpgradeSceneDatabase");
        backupSceneData(context, db);
        dropDownloadedSceneTable(db);
    }

    /**
     * The list is used only to find the current scene.
     */
    private static void backupSceneData(Context context, SQLiteDatabase db) {
        // backup whole former table data
        List<FormerScene> formerSceneList = getFormerSceneList(context, db);

        // backup Current Scene Id
        backupCurrentScene(context, formerSceneList);
    }

    /**
     * Only the first row flagged as current is saved. If no row is flagged, the preferences are
     * left as they were.
     */
    private static void backupCurrentScene(Context context, List<FormerScene> formerSceneList) {
        for (FormerScene formerScene : formerSceneList) {
            if (formerScene.getCurrentScene() == true) {
                int nCurrentId = formerScene.getId();
                Logger.d(LOG_TAG, "setupCurrentSceneId: " + nCurrentId);
                setupCurrentSceneId(context, nCurrentId);
                break;
            }
        }
    }

    /**
     * Stored in the private "current_scene" preferences under the key named by Scene's _id column,
     * written asynchronously with apply().
     */
    private static void setupCurrentSceneId(Context context, int sceneId) {
        SharedPreferences preference = context.getSharedPreferences("current_scene", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preference.edit();
        edit.putInt(Scene.SceneDbColumn._ID.name, sceneId);
        edit.apply();
    }

    /**
     * If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the drop
     * back; the error is only logged.
     */
    private static void dropDownloadedSceneTable(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            final String strDropDownloadedSceneSQL = DownloadedScene.DropDownloadedSceneTableSQL();
            db.execSQL(strDropDownloadedSceneSQL);

            db.setTransactionSuccessful();

        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, "SQLiteException", e);
        } finally {
            db.endTransaction();
        }

    }

    /**
     * The UPDATE that fills in the default runs whether or not the column SQL succeeded.
     */
    public static void addHomeScreenColumn(Context context, SQLiteDatabase db) {

        try {
            final String strDropDownloadedSceneSQL = Scene.AddHomeScreenColumnSQL();
            Logger.d(LOG_TAG, "addHomeScreenColumn: " + strDropDownloadedSceneSQL);
            db.execSQL(strDropDownloadedSceneSQL);
        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, "SQLiteException", e);
        }

        setDefaultHomeScreen(context, db);
    }

    /**
     * Sets HOME_SCREEN on every row, since the UPDATE has no WHERE clause. The default is appended
     * as-is, without quoting.
     */
    private static void setDefaultHomeScreen(Context context, SQLiteDatabase db) {
        try {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder
                    .append("UPDATE ").append("scene").append(" SET ")
                    .append(Scene.SceneDbColumn.HOME_SCREEN.name).append("=")
                    .append(SceneDefines.getDefaultHomeScreen());

            db.execSQL(strBuilder.toString());
        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, "SQLiteException", e);
        }
    }

    /**
     * Same two-step pattern as addHomeScreenColumn, applied to the page count column.
     */
    public static void addPageCountColumn(Context context, SQLiteDatabase db) {
        try {
            final String strDropDownloadedSceneSQL = Scene.AddPageCountColumnSQL();
            Logger.d(LOG_TAG, "addPageCountColumn: " + strDropDownloadedSceneSQL);
            db.execSQL(strDropDownloadedSceneSQL);
        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, "SQLiteException", e);
        }

        setDefaultPageCount(context, db);
    }

    /**
     * Every scene row gets SceneDefines' default page count, appended unquoted.
     */
    private static void setDefaultPageCount(Context context, SQLiteDatabase db) {
        try {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder
                    .append("UPDATE ").append("scene")
                    .append(" SET ").append(Scene.SceneDbColumn.PAGE_COUNT.name)
                    .append("=").append(SceneDefines.getDefaultPageCount());

            db.execSQL(strBuilder.toString());
        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, "SQLiteException", e);
        }
    }

    /**
     * Same two steps for the feed index column; the default UPDATE runs even if the column SQL
     * fails.
     */
    public static void addFeedIndexColumn(Context context, SQLiteDatabase db) {
        try {
            final String strAddFeedIndexSQL = Scene.AddFeedIndexColumnSQL();
            Logger.d(LOG_TAG, "addFeedIndexColumn: " + strAddFeedIndexSQL);
            db.execSQL(strAddFeedIndexSQL);
        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, "SQLiteException", e);
        }

        setDefaultFeedIndex(context, db);
    }

    private static void setDefaultFeedIndex(Context context, SQLiteDatabase db) {
        try {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder
                    .append("UPDATE ").append("scene").append(" SET ")
                    .append(Scene.SceneDbColumn.FEED_INDEX.name).append("=")
                    .append(SceneDefines.getDefaultFeedIndex());

            db.execSQL(strBuilder.toString());
        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, "SQLiteException", e);
        }
    }

    /**
     * nOldVersion is the version being upgraded from, and its only use is choosing the default
     * style.
     */
    public static void addHomeScreenStyleColumn(Context context, SQLiteDatabase db, int nOldVersion) {
        try {
            final String strAddHomeScreenStyleSQL = Scene.AddHomeScreenStyleColumnSQL();
            Logger.d(LOG_TAG, "addHomeScreenStyleColumn: " + strAddHomeScreenStyleSQL);
            db.execSQL(strAddHomeScreenStyleSQL);
        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, "SQLiteException", e);
        }

        setDefaultHomeScreenStyle(context,db, nOldVersion);
    }

    private static void setDefaultHomeScreenStyle(Context context, SQLiteDatabase db, int nOldVersion) {
        try {
            // databases up to version 6 get the "WidgetHome" style, later ones "BlinkFeed"
            final String strScenHomeStyle = (nOldVersion <= 6) ?  "WidgetHome" : "BlinkFeed";

            // The style name is written inside double quotes and applied to every scene row, as
            // there is no WHERE clause.
            StringBuilder strBuilder = new StringBuilder();
            strBuilder
                    .append("UPDATE ").append("scene").append(" SET ")
                    .append(Scene.SceneDbColumn.HOME_SCREEN_STYLE.name)
                    .append("=\"")
                    .append(strScenHomeStyle)
                    .append("\"");

            db.execSQL(strBuilder.toString());
        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, "SQLiteException", e);
        }
    }


    /**
     * nOldVersion is passed on, but the default that gets written does not depend on it.
     */
    public static void addFeedEnableColumn(Context context, SQLiteDatabase db, int nOldVersion) {
        try {
            final String strAddFeedEnableSQL = Scene.AddFeedEnableColumnSQL();
            Logger.d(LOG_TAG, "addFeedEnableColumn: " + strAddFeedEnableSQL);
            db.execSQL(strAddFeedEnableSQL);
        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, "SQLiteException", e);
        }

        setDefaultFeedEnable(context, db, nOldVersion);
    }

    private static void setDefaultFeedEnable(Context context, SQLiteDatabase db, int nOldVersion) {
        try {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder
                    .append("UPDATE ").append("scene").append(" SET ")
                    .append(Scene.SceneDbColumn.FEED_ENABLE.name).append("=")
                    .append(SceneDefines.getDefaultFeedEnable());

            db.execSQL(strBuilder.toString());
        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, "SQLiteException", e);
        }
    }

    /**
     * Both DELETEs share one try and run outside a transaction, so each commits on its own. If the
     * first one throws, the favorites table is left untouched.
     */
    public static void clearAllScenes(Context context, SQLiteDatabase db) {
        try {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("DELETE FROM ").append("scene");
            Logger.d(LOG_TAG, "clearAllScenes: " + strBuilder);
            db.execSQL(strBuilder.toString());

            StringBuilder strBuilder1 = new StringBuilder();
            strBuilder1.append("DELETE FROM ").append("favorites");
            Logger.d(LOG_TAG, "clearFavorite: " + strBuilder1);
            db.execSQL(strBuilder1.toString());
        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, "SQLiteException", e);
        }
    }

    /**
     * Returns the _id of every scene row in cursor order. The list is empty when the query gives
     * no cursor or no rows. The column index is looked up again for each row.
     */
    private static List<Integer> getSceneIdList(Context context, SQLiteDatabase db) {

        List<Integer> sceneIdList = new ArrayList<Integer>();

        final String TableName = "scene";

        final String[] columns = new String[] {Scene.SceneDbColumn._ID.name};

        Cursor cursor = db.query(TableName, columns, null, null, null, null, null, null);

        if (null == cursor) {
            Logger.d(LOG_TAG, "cursor is null...");
            return sceneIdList;
        }

        if (cursor.moveToFirst()) {
            do {
                int nIndexId = cursor.getColumnIndex(Scene.SceneDbColumn._ID.name);

                int nId = cursor.getInt(nIndexId);

                sceneIdList.add(nId);

            } while (cursor.moveToNext());

        } else {
            Logger.d(LOG_TAG, "cursor.moveToFirst() fail...");
        }

        cursor.close();

        return sceneIdList;
    }

    /**
     * Builds one FormerScene per row of the scene table. A column missing from the cursor (index
     * -1) leaves that field at its default: id -1, null paths, and not current.
     */
    private static List<FormerScene> getFormerSceneList (Context context, SQLiteDatabase db) {

        final String TableName = "scene";
        List<FormerScene> formerSceneList = new ArrayList<FormerScene>();

        Cursor cursor = db.query(TableName, FormerScene.FORMER_SCENE_DB_COLUMNS, null, null, null, null, null, null);

        if (null == cursor) {
            Logger.d(LOG_TAG, "cursor is null...");
            return formerSceneList;
        }

        if (cursor.moveToFirst()) {
            do {
                int nIndexId = cursor.getColumnIndex(FormerScene.SceneDbColumn._ID.name);
                int nIndexPreviewPort = cursor.getColumnIndex(FormerScene.SceneDbColumn.PREVIEW_PORT.name);
                int nIndexPreviewLand = cursor.getColumnIndex(FormerScene.SceneDbColumn.PREVIEW_LAND.name);
                int nIndexStaticWallpaper = cursor.getColumnIndex(FormerScene.SceneDbColumn.STATICWALLPAPER_PATH.name);
                int nIndexIsCurrentScene = cursor.getColumnIndex(FormerScene.SceneDbColumn.IS_CURRENT_SCENE.name);

                FormerScene formerScene = new FormerScene();

                if (nIndexId != -1) {
                    int nId = cursor.getInt(nIndexId);
                    formerScene.setId(nId);
                }

                if (nIndexPreviewPort != -1) {
                    String strPreviewPort = cursor.getString(nIndexPreviewPort);
                    formerScene.setPreviewPathPort(strPreviewPort);
                }

                if (nIndexPreviewLand != -1) {
                    String strPreviewLand = cursor.getString(nIndexPreviewLand);
                    formerScene.setPreviewPathLand(strPreviewLand);
                }

                if (nIndexStaticWallpaper != -1) {
                    String strStaticWallpaper = cursor.getString(nIndexStaticWallpaper);
                    formerScene.setStaticWallpaperPath(strStaticWallpaper);
                }

                if (nIndexIsCurrentScene != -1) {
                    int nSceneState = cursor.getInt(nIndexIsCurrentScene);
                    // For example, a current_scene value of 1 gives true, while 0 or 2 gives
                    // false.
                    if (nSceneState == FormerScene.CURRENT_SCENE) {
                        formerScene.setCurrentScene(true);
                    } else {
                        formerScene.setCurrentScene(false);
                    }
                }

                Logger.d(LOG_TAG, "FormerScene: " + formerScene);

                formerSceneList.add(formerScene);
            } while (cursor.moveToNext());
        } else {
            Logger.d(LOG_TAG, "cursor.moveToFirst() fail...");
        }

        cursor.close();

        return formerSceneList;
    }

}
