/*
 * Keeps a local SQLite table of builder scenes, one row per online id, holding an update timestamp
 * and portrait and landscape preview image URLs. A single shared instance opens the writable
 * database once in its constructor, and every query and write method goes through that handle. If
 * opening fails, the handle stays null, and each public method then logs and returns null, zero or
 * nothing instead of touching the database. Rows are written one at a time with
 * replace-on-conflict, so re-inserting an id overwrites it, and removeAllBuilderSceneInfo empties
 * the table.
 */
package com.htc.home.personalize.SceneProvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.htc.home.personalize.scene.BuilderSceneInfo;

import java.util.ArrayList;

public class BuilderSceneDatabase extends SQLiteOpenHelper {
    public static String TAG = "BuilderSceneDatabase";
    public static String BuilderSceneDB_Name = "builder_scene.db";
    public static int BuilderSceneDB_Version = 1;

    /**
     * Created lazily by getInstance; the Context given on that first call is the one the helper
     * keeps for its whole life.
     */
    private static BuilderSceneDatabase mInstance = null;
    private Context mContext;
    /**
     * Writable handle opened in the constructor; it stays null if opening threw, which is what the
     * null checks in the methods below guard against.
     */
    private SQLiteDatabase mDb;

    private static String TABLE_BUILDERSCENE = "builder_scene";
    private static String ATT_ONLINEID = "online_id";
    private static String ATT_PORT_PREVIEW_URL = "port_preview_url";
    private static String ATT_LAND_PREVIEW_URL = "land_preview_url";
    private static String ATT_UPDATE_TIME = "update_timestamp";

    /**
     * Synchronized so that concurrent first calls cannot build two helpers over the same file;
     * later calls return the existing instance and ignore their context argument.
     */
    public static synchronized BuilderSceneDatabase getInstance(Context context) {
        Log.i(TAG, "BuilderSceneDatabase getInstance");
        if(mInstance==null) {
            mInstance = new BuilderSceneDatabase(context);
        }
        return mInstance;
    }

    private BuilderSceneDatabase(Context cx) {
        super(cx, BuilderSceneDB_Name, null, BuilderSceneDB_Version);
        mContext = cx;
        try {
            // Opening here triggers onCreate on a fresh database, so the table exists before any
            // method runs a query.
            mDb = getWritableDatabase();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    public void onCreate(SQLiteDatabase idb) {
        CreateDownloadStateTable(idb, BuilderSceneDB_Version);
    }

    /**
     * Builds the table with online_id as a text primary key, which is what lets
     * insertBuilderSceneInfo replace a row rather than duplicate it.
     */
    public void CreateDownloadStateTable(SQLiteDatabase idb, int iSkinVersion) {
        String sql = "CREATE TABLE " + TABLE_BUILDERSCENE + " ("
                + ATT_ONLINEID + " TEXT PRIMARY KEY,"
                + ATT_UPDATE_TIME + " TEXT,"
                + ATT_PORT_PREVIEW_URL + " TEXT,"
                + ATT_LAND_PREVIEW_URL + " TEXT"
                +")";

        idb.execSQL(sql);
        Log.i(TAG, "Table " + TABLE_BUILDERSCENE + " created");
    }

    public void onUpgrade(SQLiteDatabase idb, int oldVersion, int newVersion) {
    }

    //query all builder scene
    public ArrayList<BuilderSceneInfo> getBuilderScenes() {
        // Returns null when the database or cursor is missing, but an empty list when the table
        // simply has no rows.
        if(mDb==null) {
            Log.e(TAG, "Builder scene db = null");
            return null;
        }
        BuilderSceneInfo tmp = null;
        ArrayList<BuilderSceneInfo> builderScenes = new ArrayList<BuilderSceneInfo>();
        // Only the id and timestamp columns are read, so the preview URL fields of the returned
        // objects keep whatever BuilderSceneInfo starts with; getBuilderSceneByGUID reads all four
        // columns.
        String[] columns = new String[] {
                ATT_ONLINEID,
                ATT_UPDATE_TIME,
        };

        Cursor c = mDb.query(TABLE_BUILDERSCENE, columns, null, null, null, null, null);
        if(c==null) {
            Log.i(TAG, "cursor = null");
            return null;
        }else {
            if(c.moveToFirst()) {
                do{
                    tmp = new BuilderSceneInfo();
                    tmp.id = c.getString(c.getColumnIndex(ATT_ONLINEID));
                    tmp.updatedTimestamp = c.getString(c.getColumnIndex(ATT_UPDATE_TIME));
                    Log.d(TAG, "BuilderSceneInfo: "+tmp);
                    builderScenes.add(tmp);
                }while(c.moveToNext());
            }
            c.close();
        }
        return builderScenes;
    }

    public void insertBuilderSceneInfo(BuilderSceneInfo bsi) {
        if(mDb==null) {
            Log.e(TAG, "Builder scene db = null");
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put(ATT_ONLINEID, bsi.id);
        cv.put(ATT_PORT_PREVIEW_URL, bsi.portraitPreviewImageUrl);
        cv.put(ATT_LAND_PREVIEW_URL, bsi.landscapePreviewImageUrl);
        cv.put(ATT_UPDATE_TIME, bsi.updatedTimestamp);
        // With CONFLICT_REPLACE, an existing row with the same online_id is replaced, so calling
        // this twice for one id leaves a single row holding the second call's values.
        mDb.insertWithOnConflict(TABLE_BUILDERSCENE, null, cv,SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertAllBuilderSceneInfo(ArrayList<BuilderSceneInfo> bsis) {
        // Converts the list to an array and delegates; each element is then inserted by a separate
        // call, with no enclosing transaction.
        insertAllBuilderSceneInfo(bsis.toArray(new BuilderSceneInfo[0]));
    }

    public void insertAllBuilderSceneInfo(BuilderSceneInfo[] bsis) {
        for(BuilderSceneInfo info:bsis) {
            insertBuilderSceneInfo(info);
        }
    }

    /**
     * Because online_id is the primary key, the count is either 0 or 1.
     */
    private int getSceneCountByGUID(String strGUID) {
        if(mDb==null) {
            Log.e(TAG, "Builder scene db = null");
            return 0;
        }

        String[] columns = new String[] {
                ATT_ONLINEID
        };
        String strWhere = ATT_ONLINEID + "=?";
        Cursor c = mDb.query(TABLE_BUILDERSCENE, columns, strWhere,
                new String[] {String.valueOf(strGUID)}, null, null, null);
        if(c==null) {
            Log.e(TAG, "cursor is null");
            return 0;
        }else {
            int count = c.getCount();
            c.close();
            return count;
        }
    }

    public BuilderSceneInfo getBuilderSceneByGUID(String strGUID) {
        if(mDb==null) {
            Log.e(TAG, "Builder scene db = null");
            return null;
        }

        BuilderSceneInfo tmp = null;
        String[] columns = new String[] {
                ATT_ONLINEID,
                ATT_UPDATE_TIME,
                ATT_PORT_PREVIEW_URL,
                ATT_LAND_PREVIEW_URL
        };
        String strWhere = ATT_ONLINEID + "=?";
        Cursor c = mDb.query(TABLE_BUILDERSCENE, columns, strWhere,
                new String[] {String.valueOf(strGUID)}, null, null, null);
        if(c==null) {
            Log.e(TAG, "cursor is null");
            return null;
        }else {
            // At most one row can match the primary key, so only the first row is read; when
            // nothing matches, tmp stays null and null is returned.
            if(c.moveToFirst()) {
                tmp = new BuilderSceneInfo();
                tmp.id = c.getString(c.getColumnIndex(ATT_ONLINEID));
                tmp.updatedTimestamp = c.getString(c.getColumnIndex(ATT_UPDATE_TIME));
                tmp.portraitPreviewImageUrl = c.getString(c.getColumnIndex(ATT_PORT_PREVIEW_URL));
                tmp.landscapePreviewImageUrl = c.getString(c.getColumnIndex(ATT_LAND_PREVIEW_URL));
            }
            c.close();
        }
        return tmp;
    }

    public void removeAllBuilderSceneInfo() {
        if(mDb==null) {
            Log.e(TAG, "Builder scene db = null");
            return;
        }

        // A null where clause deletes every row while keeping the table itself.
        mDb.delete(TABLE_BUILDERSCENE, null, null);
    }
}
