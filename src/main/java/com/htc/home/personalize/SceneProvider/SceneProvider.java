/*
 * Serves a SQLite database of scenes, favorites, default bottom apps and downloaded scenes through
 * one content authority. It also exposes values held in SharedPreferences: the current scene id,
 * the previous scene id, the loading status and the scene version. Each public operation first
 * opens and caches the writable database through checkIsGetWritableDatabase, then switches on the
 * UriMatcher code; many codes only log that they are not supported. The nested DatabaseHelper
 * creates the scene and favorites tables. It re-runs the other two tables' SQL on every writable
 * open and applies cumulative phone upgrades keyed on the old schema version.
 */
package com.htc.home.personalize.SceneProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.htc.home.personalize.SceneProvider.SceneUpgrade.SceneUpgradeManager;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.SettingUtil;
import com.htc.home.personalize.util.Utilities;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class SceneProvider extends ContentProvider {
    private static final boolean localLOGD = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private static final String LOG_TAG = Logger.getLogTag(SceneProvider.class);

    /**
     * Shared by the UriMatcher registrations and the public content URIs, so every URI handled
     * here must use this exact authority.
     */
    public static final String AUTHORITY = "com.htc.home.personalize.SceneProvider.SceneProvider";
    public static final String SCENE_TABLE_NAME = "scene";
    public static final Uri DEFAULT_BOTTOM_APP_URI = Uri.parse("content://" + AUTHORITY + "/" + DefaultBottomApps.TABLE_NAME);
    public static final Uri DOWNLOADED_SCENE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DownloadedScene.TABLE_NAME);

    public static final String DATABASE_NAME = "scene.db";
    /**
     * DATABASE_VERSION (9) is what the helper opens with; the older numbers serve only as cutoffs
     * in onUpgradeForPhone.
     */
    private static final int DATABASE_VERSION_PHONE35_TABLET11 = 1;
    private static final int DATABASE_VERSION_PHONE35CS2 = 2;
    private static final int DATABASE_VERSION_PHONE35ICS = 3;
    public static final int DATABASE_VERSION_OLD_40 = 4;
    public static final int DATABASE_VERSION_PHONE40 = 5;
    public static final int DATABASE_VERSION_PHONE45 = 6;
    public static final int DATABASE_VERSION_PHONE50 = 7;
    public static final int DATABASE_VERSION_PHONE51 = 8;
    public static final int DATABASE_VERSION = 9;

    public static final String _ID = "_id";
    public static final String PARAMETER_NOTIFY = "notify";

    /**
     * match() returns NO_MATCH (-1) for any URI not registered below, which lands in each switch's
     * default branch.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Opaque codes returned by sUriMatcher.match; only their distinctness matters.
     */
    private static final int CASE_SCENE = 1;
    private static final int CASE_SCENE_ID = 2;
    private static final int CASE_FAVORITE = 3;
    private static final int CASE_FAVORITE_ID = 4;
    private static final int CASE_CURRENT_SCENE = 5;
    private static final int CASE_STATUS = 6;
    private static final int CASE_PREVIOUS_SCENE = 7;
    private static final int CASE_CURRENT_SCENE_ID = 8;
    private static final int CASE_SCENE_INFO = 9;
    private static final int CASE_DEFAULT_BOTTOM_APP = 10;
    private static final int CASE_DOWNLOADED_SCENE = 11;

    static {
        sUriMatcher.addURI(SceneProvider.AUTHORITY, SCENE_TABLE_NAME, CASE_SCENE);
        sUriMatcher.addURI(SceneProvider.AUTHORITY, SCENE_TABLE_NAME + "/#", CASE_SCENE_ID);
        sUriMatcher.addURI(SceneProvider.AUTHORITY, "favorite/", CASE_FAVORITE);
        sUriMatcher.addURI(SceneProvider.AUTHORITY, "favorite/#", CASE_FAVORITE_ID);
        sUriMatcher.addURI(AUTHORITY, "current_scene", CASE_CURRENT_SCENE);
        sUriMatcher.addURI(AUTHORITY, "current_scene_id", CASE_CURRENT_SCENE_ID);
        sUriMatcher.addURI(AUTHORITY, "status", CASE_STATUS);
        sUriMatcher.addURI(AUTHORITY, "previous_scene_id", CASE_PREVIOUS_SCENE);
        sUriMatcher.addURI(AUTHORITY, "scene_info", CASE_SCENE_INFO);
        sUriMatcher.addURI(AUTHORITY, DefaultBottomApps.TABLE_NAME, CASE_DEFAULT_BOTTOM_APP);
        sUriMatcher.addURI(AUTHORITY, DownloadedScene.TABLE_NAME, CASE_DOWNLOADED_SCENE);
    }

    /**
     * Built in onCreate or lazily by getDatabaseHelper; mDb caches the opened database for the
     * provider's lifetime and stays null after a failed open, so the next call retries.
     */
    private DatabaseHelper mOpenHelper;
    private SQLiteDatabase mDb = null;

    @Override
    public boolean onCreate() {
        // Keeps an existing helper instead of building a second one over the same file.
        if (mOpenHelper == null) {
            mOpenHelper = new DatabaseHelper(getContext());
        }
        return true;
    }

    /**
     * Lazy accessor that covers any path that reaches the database before onCreate has set the
     * helper.
     */
    private DatabaseHelper getDatabaseHelper() {
        if (mOpenHelper == null) {
            mOpenHelper = new DatabaseHelper(getContext());
        }
        return mOpenHelper;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs, String sortOrder) {
        Logger.i(LOG_TAG, "query() +");
        Logger.i(LOG_TAG, "query() uri: " + uri);
        // Even URIs answered from SharedPreferences return null here if the database cannot be
        // opened.
        if (!checkIsGetWritableDatabase()) return null;

        Cursor resultCursor = null;
        String table = null;
        switch (sUriMatcher.match(uri)) {
        case CASE_SCENE:
            table = SCENE_TABLE_NAME;
            // Returns at once and skips the exit logging; the cursor is null if the query threw
            // SQLiteException.
            resultCursor = queryDBWithoutException(projection, selectionArgs, sortOrder, mDb, table, where);
            return resultCursor;
        case CASE_SCENE_ID:
            Logger.w(LOG_TAG, "query CASE_SCENE_ID is not support");
            break;
        case CASE_FAVORITE:
            Logger.w(LOG_TAG, "query CASE_FAVORITE is not support");
            break;
        case CASE_FAVORITE_ID:
            table = "favorites";
            // Path segment 1 is matched against the scene_id column, not the row _id; for example,
            // favorite/7 with where "x=1" becomes "scene_id=7 AND (x=1)".
            String favoriteSceneId = uri.getPathSegments().get(1);
            where = this.generateWhereClauseWithID("scene_id", favoriteSceneId, where);
            resultCursor = queryDBWithoutException(projection, selectionArgs, sortOrder, mDb, table, where);
            break;
        case CASE_CURRENT_SCENE:
            table = SCENE_TABLE_NAME;
            // The stored id defaults to -1 when never set, giving the clause "<_id column>=-1".
            // The caller's where is not included here, though selectionArgs are still passed.
            String currentSceneId = String.valueOf(this.getCurrentSceneFromSharedPreferences());
            where = generateWhereClauseWithID(Scene.SceneDbColumn._ID.name, currentSceneId, null);
            resultCursor = queryDBWithoutException(projection, selectionArgs, sortOrder, mDb, table, where);
            break;
        case CASE_CURRENT_SCENE_ID:
            // A one-row, one-column cursor built from preferences without reading any table.
            resultCursor = new MatrixCursor(new String[] {Scene.SceneDbColumn._ID.name});
            ((MatrixCursor) resultCursor).addRow(new Object[] {this.getCurrentSceneFromSharedPreferences()});
            return resultCursor;
        case CASE_PREVIOUS_SCENE:
            Logger.i(LOG_TAG, "CASE_PREVIOUS_SCENE");
            resultCursor = getPreviousSceneFromSharedPreferences();
            return resultCursor;
        case CASE_STATUS:
            // The preferences file is named after the class's simple name, the same file used by
            // the update and previous-scene methods and by resetLoadingStatus; defaults are
            // STATUS_INIT and 0.
            SharedPreferences sp = getContext().getSharedPreferences(SceneProvider.class.getSimpleName(), Context.MODE_PRIVATE);
            String LoadingStatus = sp.getString("LoadingStatus", "STATUS_INIT");
            int sceneVersion = sp.getInt("SceneVersion", 0);
            resultCursor = new MatrixCursor(new String[] {"status", "scene_version"});
            ((MatrixCursor)resultCursor).addRow(new Object[] {LoadingStatus, sceneVersion});
            return resultCursor;
        case CASE_SCENE_INFO:
            int count = 0;
            // Only the row count is needed, so an empty projection is passed and the cursor is
            // closed at once; if the query fails, count stays 0.
            Cursor scenes = queryDBWithoutException(new String[] {}, null, null, mDb, SCENE_TABLE_NAME, null);
            if (scenes != null) {
                count = scenes.getCount();
                scenes.close();
            }
            resultCursor = new MatrixCursor(GlobalSceneInfoColumns.COLUMN_NAMES);
            long sceneDataSize = Utilities.getFolderSize(getContext().getFilesDir());
            ((MatrixCursor)resultCursor).addRow(new Object[] {count, sceneDataSize});
            return resultCursor;
        case CASE_DEFAULT_BOTTOM_APP:
        case CASE_DOWNLOADED_SCENE:
            // The table name is the first path segment; for these two codes it can only be
            // DefaultBottomApps.TABLE_NAME or DownloadedScene.TABLE_NAME, because those are the
            // registered paths.
            return queryDBWithoutException(projection, selectionArgs, sortOrder, mDb, uri.getPathSegments().get(0), where);
        default:
            // Unknown URIs throw here, whereas delete returns -1 for them.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Reached only by the cases that break: CASE_SCENE_ID and CASE_FAVORITE (cursor still
        // null), CASE_FAVORITE_ID and CASE_CURRENT_SCENE.
        Logger.i(LOG_TAG, "query() resultCursor=" + resultCursor);
        Logger.i(LOG_TAG, "query() -");
        return resultCursor;
    }

    /**
     * Catches SQLiteException, prints it and returns null, so every caller has to allow for a null
     * cursor.
     */
    private Cursor queryDBWithoutException(String[] projection, String[] selectionArgs,
            String sortOrder, SQLiteDatabase db, String table, String where) {
        Cursor cursor = null;
        try {
            cursor = db.query(table, projection, where, selectionArgs, null, null, sortOrder);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * The id is concatenated as text rather than bound as an argument; for example, ("_id", "5",
     * "flag=1") yields "_id=5 AND (flag=1)".
     */
    private String generateWhereClauseWithID(String mainWhere, String id, String where) {
        return mainWhere + "=" + id + generateWhereClause(where);
    }

    /**
     * Null or empty input yields "" so no dangling AND is emitted. The parentheses keep an OR in
     * the caller's clause from escaping the id condition: "a=1 OR b=2" becomes "id=5 AND (a=1 OR
     * b=2)".
     */
    private String generateWhereClause(String where) {
        String clause = "";
        if (!TextUtils.isEmpty(where)) {
            clause = " AND (" + where + ")";
        }
        return clause;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.i(LOG_TAG, "insert() +");
        Logger.i(LOG_TAG, "insert() uri: " + uri);
        // Returns null without inserting when the database cannot be opened.
        if (!checkIsGetWritableDatabase()) return null;

        Uri resultUri = null;
        switch (sUriMatcher.match(uri)) {
        case CASE_SCENE:
            long rowId = mDb.insertWithOnConflict(SCENE_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId > 0) {
                resultUri = ContentUris.withAppendedId(uri, rowId);
            }
            break;
        case CASE_SCENE_ID:
            Logger.w(LOG_TAG, "insert CASE_SCENE_ID is not support");
            break;
        case CASE_FAVORITE:
            // The "favorite/" URI writes into the "favorites" table, and the returned URI appends
            // the new row id to the caller's URI.
            rowId = mDb.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId > 0) {
                resultUri = ContentUris.withAppendedId(uri, rowId);
            }
            break;
        case CASE_FAVORITE_ID:
            Logger.w(LOG_TAG, "insert CASE_SCENE_ID is not support");
            break;
        case CASE_CURRENT_SCENE:
            Logger.w(LOG_TAG, "insert CASE_CURRENT_SCENE is not support");
            break;
        case CASE_STATUS:
            Logger.w(LOG_TAG, "insert CASE_STATUS is not support");
            break;
        case CASE_PREVIOUS_SCENE:
            Logger.w(LOG_TAG,"insert CASE_PREVIOUS_SCENE is not support");
            break;
        case CASE_CURRENT_SCENE_ID:
            Logger.w(LOG_TAG,"insert CASE_CURRENT_SCENE_ID is not support");
            break;
        case CASE_DEFAULT_BOTTOM_APP:
        case CASE_DOWNLOADED_SCENE:
            // The target table comes from the URI's first path segment, exactly as in query.
            rowId = mDb.insertWithOnConflict(uri.getPathSegments().get(0), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId > 0) {
                resultUri = ContentUris.withAppendedId(uri, rowId);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Logger.i(LOG_TAG, "insert() -");
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        Logger.i(LOG_TAG, "delete() +");
        Logger.i(LOG_TAG, "delete() uri: " + uri);
        // delete reports -1, not 0, when the database is unavailable; -1 also stays for
        // unsupported and unknown codes, because default does not throw here.
        if (!checkIsGetWritableDatabase()) return -1;

        int count = -1;
        switch (sUriMatcher.match(uri)) {
        case CASE_SCENE:
            count = mDb.delete(SCENE_TABLE_NAME, where, selectionArgs);
            break;
        case CASE_SCENE_ID:
            // For scene/<id>, the caller's where is ANDed onto the _id condition, so both must
            // hold for a row to be deleted.
            String strSceneId = uri.getPathSegments().get(1);
            where = this.generateWhereClauseWithID(Scene.SceneDbColumn._ID.name, strSceneId, where);
            count = mDb.delete(SCENE_TABLE_NAME, where, selectionArgs);
            break;
        case CASE_CURRENT_SCENE:
            Logger.w(LOG_TAG, "delete CASE_CURRENT_SCENE is not support");
            break;
        case CASE_FAVORITE:
            Logger.w(LOG_TAG, "delete CASE_FAVORITE is not support");
            break;
        case CASE_FAVORITE_ID:
            String favoriteSceneId = uri.getPathSegments().get(1);
            where = this.generateWhereClauseWithID("scene_id", favoriteSceneId, where);
            Logger.d(LOG_TAG, "delete CASE_FAVORITE_ID: " + where);
            count = mDb.delete("favorites", where, selectionArgs);
            break;
        case CASE_STATUS:
            Logger.w(LOG_TAG,"delete CASE_STATUS is not support");
            break;
        case CASE_PREVIOUS_SCENE:
            Logger.w(LOG_TAG,"delete CASE_PREVIOUS_SCENE is not support");
            break;
        case CASE_CURRENT_SCENE_ID:
            Logger.w(LOG_TAG,"delete CASE_CURRENT_SCENE_ID is not support");
            break;
        case CASE_DEFAULT_BOTTOM_APP:
        case CASE_DOWNLOADED_SCENE:
            count = mDb.delete(uri.getPathSegments().get(0), where, selectionArgs);
            break;
        default:
            break;
        }

        Logger.i(LOG_TAG, "delete() -");
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        Logger.i(LOG_TAG, "update() +");
        Logger.i(LOG_TAG, "update() uri: " + uri);
        // update reports 0 rows when the database cannot be opened.
        if (!checkIsGetWritableDatabase()) return 0;

        String strSceneId;
        int count = 0;
        switch (sUriMatcher.match(uri)) {
        case CASE_SCENE:
            Logger.w(LOG_TAG, "update CASE_SCENE is not support");
            break;
        case CASE_SCENE_ID:
            strSceneId = uri.getPathSegments().get(1);
            where = this.generateWhereClauseWithID(Scene.SceneDbColumn._ID.name, strSceneId, where);
            // Returns directly with the row count and skips the exit logging.
            count = mDb.update(SCENE_TABLE_NAME, values, where, selectionArgs);
            return count;
        case CASE_CURRENT_SCENE:
            Logger.w(LOG_TAG, "update CASE_CURRENT_SCENE is not support");
            break;
        case CASE_CURRENT_SCENE_ID:
            // The id is stored in preferences, but count stays 0, so callers see 0 rows even when
            // the value was written.
            setCurrentSceneToSharedPreferences(values);
            break;
        case CASE_FAVORITE:
            Logger.w(LOG_TAG, "update CASE_FAVORITE is not support");
            break;
        case CASE_FAVORITE_ID:
            Logger.w(LOG_TAG, "update CASE_FAVORITE_ID is not support");
            break;
        case CASE_STATUS:
            Logger.d(LOG_TAG, "update CASE_STATUS");
            SharedPreferences sp = getContext().getSharedPreferences(SceneProvider.class.getSimpleName(), Context.MODE_PRIVATE);
            // Only the three listed status strings are stored; any other value is ignored and
            // leaves count at 0 unless scene_version is also present.
            if (values.containsKey("status")) {
                String status = values.getAsString("status");
                if ("STATUS_INIT".equals(status) ||
                    "STATUS_LOADING".equals(status) ||
                    "STATUS_COMPLETE".equals(status)) {
                    Logger.i(LOG_TAG, "update() set loading status : " + status );
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("LoadingStatus", status);
                    editor.apply();
                    count = 1;
                }
            }

            // Handled independently of status, so either key alone sets count to 1.
            if (values.containsKey("scene_version")) {
                int sceneVersion = values.getAsInteger("scene_version");
                Logger.i(LOG_TAG, "update() set scene version : " + sceneVersion );
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("SceneVersion", sceneVersion);
                editor.apply();
                count = 1;
            }
            return count;
        case CASE_PREVIOUS_SCENE:
            // Stored in preferences; count stays 0, as with CASE_CURRENT_SCENE_ID.
            setPreviousSceneToSharedPreferences(values);
            break;
        case CASE_DOWNLOADED_SCENE:
            // Uses the caller's where unchanged; CASE_DEFAULT_BOTTOM_APP is not listed in update,
            // so it reaches default and throws.
            count = mDb.update(DownloadedScene.TABLE_NAME, values, where, selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Logger.i(LOG_TAG, "update() -");
        return count;
    }

    /**
     * Writes the _id value into the "current_scene" preferences file, which the CASE_CURRENT_SCENE
     * and CASE_CURRENT_SCENE_ID queries read back. Without the key, apply() commits no change and
     * the earlier id is kept.
     */
    private void setCurrentSceneToSharedPreferences(ContentValues values) {
        SharedPreferences sp = getContext().getSharedPreferences("current_scene", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (values.containsKey(Scene.SceneDbColumn._ID.name)) {
            editor.putInt(Scene.SceneDbColumn._ID.name,  values.getAsInteger(Scene.SceneDbColumn._ID.name));
        }
        editor.apply();
    }

    /**
     * Returns -1 when no current scene has ever been stored.
     */
    private int getCurrentSceneFromSharedPreferences() {
        SharedPreferences sp = getContext().getSharedPreferences("current_scene", Context.MODE_PRIVATE);
        int currenSceneId = sp.getInt(Scene.SceneDbColumn._ID.name, -1);
        return currenSceneId;
    }

    /**
     * Uses the class-named preferences file shared with LoadingStatus and SceneVersion; a missing
     * PreviousSceneId key leaves the stored value unchanged.
     */
    private void setPreviousSceneToSharedPreferences(ContentValues values) {
        SharedPreferences sp = getContext().getSharedPreferences(SceneProvider.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (values.containsKey("PreviousSceneId")) {
            editor.putInt("PreviousSceneId",
                    values.getAsInteger("PreviousSceneId"));
        }
        editor.apply();
    }

    /**
     * Always yields exactly one row, holding -1 when no previous scene was stored.
     */
    private Cursor getPreviousSceneFromSharedPreferences() {
        SharedPreferences sp = getContext().getSharedPreferences(SceneProvider.class.getSimpleName(), Context.MODE_PRIVATE);
        MatrixCursor result = new MatrixCursor(new String[] {"PreviousSceneId"});
        result.addRow(new Object[] {
                sp.getInt("PreviousSceneId", -1)
                });
        Logger.i(LOG_TAG, "query() resultCursor=" + result);
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Logger.i(LOG_TAG, "bulkInsert() +");
        Logger.i(LOG_TAG, "bulkInsert() uri: " + uri);
        if (!checkIsGetWritableDatabase()) return 0;

        int rowsInserted = 0;
        switch (sUriMatcher.match(uri)) {
        case CASE_SCENE:
            Logger.e(LOG_TAG, "bulkInsert CASE_SCENE is not support");
            break;
        case CASE_SCENE_ID:
            Logger.e(LOG_TAG, "bulkInsert CASE_SCENE_ID is not support");
            break;
        case CASE_CURRENT_SCENE:
            Logger.e(LOG_TAG, "bulkInsert CASE_CURRENT_SCENE is not support");
            break;
        case CASE_FAVORITE:
            final int numValues = values.length;
            // All rows share one transaction; if an exception escapes the loop, endTransaction
            // runs without setTransactionSuccessful and rolls back the work not yet committed.
            mDb.beginTransaction();
            try {
                for (int i = 0; i < numValues; ++i) {
                    // A plain insert, without REPLACE: a row that fails returns -1 and is skipped.
                    // For example, five values with one conflicting row return 4.
                    long rowId = mDb.insert("favorites", null, values[i]);
                    // Lets waiting threads use the database by ending the transaction temporarily;
                    // rows inserted before the yield are committed at that point.
                    mDb.yieldIfContendedSafely();
                    if (rowId < 0) {
                        continue;
                    }

                    rowsInserted++;
                }
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
            break;
        case CASE_FAVORITE_ID:
            Logger.e(LOG_TAG, "bulkInsert CASE_FAVORITE is not support");
            break;
        case CASE_STATUS:
            Logger.e(LOG_TAG, "bulkInsert CASE_STATUS is not support");
            break;
        case CASE_PREVIOUS_SCENE:
            Logger.w(LOG_TAG,"bulkInsert CASE_PREVIOUS_SCENE is not support");
            break;
        case CASE_CURRENT_SCENE_ID:
            Logger.e(LOG_TAG, "bulkInsert CASE_CURRENT_SCENE_ID is not support");
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Logger.i(LOG_TAG, "bulkInsert() -");
        return rowsInserted;
    }

    /**
     * Opens the database only once and reuses it; a null result makes the caller bail out, and the
     * next call tries again.
     */
    private boolean checkIsGetWritableDatabase() {
        if (mDb == null) {
            mDb = getDatabaseHelper().getWritableDatabaseWithoutException();
            if (mDb == null) {
                Logger.w(LOG_TAG, "Cannot get writable database");
                return false;
            }
        }

        return true;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper{
        /**
         * Kept for SceneUpgradeManager calls and for resetLoadingStatus, which run outside any
         * provider call.
         */
        Context m_Context;
        DatabaseHelper(Context context) {
            // SQLiteOpenHelper compares version 9 with the file's stored version to choose between
            // onCreate, onUpgrade and onDowngrade.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            m_Context = context;
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys=ON;");
                db.execSQL(DefaultBottomApps.CreateDefaultBottomAppsTableSQL());
                db.execSQL(DownloadedScene.getCreateTableSQL());
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.i(LOG_TAG, "onCreate() +");
            // Creates only the scene and favorites tables; the default bottom apps and downloaded
            // scene tables come from onOpen, which runs after onCreate.
            db.execSQL(Scene.CreateSceneTableSQL());
            db.execSQL(FavoriteItem.CreateFavoriteItemTableSQL());
            Logger.i(LOG_TAG, "onCreate() -");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.i(LOG_TAG, "onUpgrade() +");
            // The tablet branch currently makes no schema changes.
            if (SettingUtil.isTabletDevice() == false) {
                onUpgradeForPhone(db, oldVersion, newVersion);
            } else {
                onUpgradeForTablet(db, oldVersion, newVersion);
            }
            Logger.i(LOG_TAG, "onUpgrade() -");
        }

        private void onUpgradeForPhone(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.i(LOG_TAG, "onUpgradeForPhone()+ from "+ oldVersion + " to " + newVersion);

            // The cutoffs have no else, so each step for every later version also runs. For
            // example, oldVersion 6 runs addFeedIndexColumn, then the version-7 block, then
            // addFeedEnableColumn; oldVersion 8 runs only addFeedEnableColumn.
            if (oldVersion <= DATABASE_VERSION_PHONE35ICS) {
                db.execSQL(FavoriteItem.CreateFavoriteItemTableSQL());
                SceneUpgradeManager.UpgradeSceneDatabase(m_Context, db);
            }

            if (oldVersion <= DATABASE_VERSION_OLD_40) {
                SceneUpgradeManager.addHomeScreenColumn(m_Context, db);
            }

            if (oldVersion <= DATABASE_VERSION_PHONE40) {
                SceneUpgradeManager.addPageCountColumn(m_Context, db);
            }

            if (oldVersion <= DATABASE_VERSION_PHONE45) {
                SceneUpgradeManager.addFeedIndexColumn(m_Context, db);
            }

            if (oldVersion <= DATABASE_VERSION_PHONE50) {
                // After all scenes are cleared, LoadingStatus is reset to STATUS_INIT, so the
                // status query does not report a completed load for data that is gone.
                SceneUpgradeManager.clearAllScenes(m_Context, db);
                resetLoadingStatus();
                SceneUpgradeManager.addHomeScreenStyleColumn(m_Context, db, oldVersion);
            }

            if (oldVersion <= DATABASE_VERSION_PHONE51) {
                SceneUpgradeManager.addFeedEnableColumn(m_Context, db, oldVersion);
            }

            Logger.i(LOG_TAG, "onUpgradeForPhone()-");
        }

        /**
         * Writes the same file and key that the CASE_STATUS update and query use.
         */
        private void resetLoadingStatus() {
            Logger.i(LOG_TAG, "resetLoadingStatus+");
            SharedPreferences sp = m_Context.getSharedPreferences(
                    SceneProvider.class.getSimpleName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("LoadingStatus", "STATUS_INIT");
            editor.apply();
            Logger.i(LOG_TAG, "resetLoadingStatus-");
        }

        private void onUpgradeForTablet(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.i(LOG_TAG, "onUpgradeForTablet() +");

            Logger.i(LOG_TAG, "onUpgradeForTablet() -");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d(LOG_TAG, "onDowngrade from "+ oldVersion + " to " + newVersion);
        }

        @Override
        protected void finalize() throws Throwable {
            this.close();
            super.finalize();
        }

        /**
         * Any exception from opening is printed and turned into null, which
         * checkIsGetWritableDatabase treats as unavailable.
         */
        public SQLiteDatabase getWritableDatabaseWithoutException() {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return db;
        }
    }
}
