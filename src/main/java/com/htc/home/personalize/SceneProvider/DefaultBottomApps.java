/*
 * Captures the default bottom bar apps from a scene's module bundle and stores them as rows in the
 * default_bottom_apps table, reached through the SceneProvider content URI.
 * saveDefaultBottomBarApps is the entry point: it reads the module bundle, clears the table,
 * inserts one row per screen-0 shortcut with container -101, and then records in the
 * PersonalizeSummary preferences that the save was done. getDefaultBottomAppsToDB reads the rows
 * back as FavoriteData objects, and getDefaultBottomAppsToXmlString concatenates their XML forms.
 * The create-table SQL is built here but run by whoever owns the database.
 */
package com.htc.home.personalize.SceneProvider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.htc.home.personalize.scene.FavoriteData;
import com.htc.htcSceneManager.scene.SceneManager;

import java.util.ArrayList;
import java.util.List;

public class DefaultBottomApps {
    public static final String TABLE_NAME = "default_bottom_apps";
    public static final String TAG = "DefaultBottomApps";

    /**
     * Column list used for reads; getDefaultBottomAppsToDB looks each column up by name, so the
     * order here does not affect parsing.
     */
    public static final String[] DefaultBottomAppsProjection =  new String[]{
        DefaultBottomAppsColumns.PACKAGENAME,
        DefaultBottomAppsColumns.CLASSNAME,
        DefaultBottomAppsColumns.SCREEN,
        DefaultBottomAppsColumns.X,
        DefaultBottomAppsColumns.Y,
        DefaultBottomAppsColumns.CONTAINER};

    private static final String PREFERENCE_SAVE_BOTTOMBAR_APP = "Save_BottomBar_Apps";
	private static final String KEY_ITEMTYPE = "itemtype";
	private static final String KEY_DEFAULT_QUICKLAUNCH = "default_quicklaunch";
	private static final String KEY_PLENTY_SET = "plenty_set";
	private static final String KEY_PACKAGE = "package";
	private static final String KEY_CLASS = "class";
	private static final String KEY_SCREEN = "screen";
	private static final String KEY_X = "x";
	private static final String KEY_Y = "y";

    /**
     * _id is the integer primary key and is left out of the projection, since rows read back
     * become FavoriteData objects without an id.
     */
    public static final class DefaultBottomAppsColumns {
        public static final String _ID = "_id";
        public static final String PACKAGENAME = "packageName";
        public static final String CLASSNAME = "className";
        public static final String SCREEN = "screen";
        public static final String X = "x";
        public static final String Y = "y";
        public static final String CONTAINER = "container";
    }

    public static String CreateDefaultBottomAppsTableSQL() {
        Log.d(TAG, "CreateDefaultBottomAppsTableSQL");
        StringBuilder sqlCreate = new StringBuilder();
        // IF NOT EXISTS lets this statement run against a database that already has the table
        // without failing.
        sqlCreate.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        sqlCreate.append(DefaultBottomAppsColumns._ID).append(" INTEGER PRIMARY KEY,");
        sqlCreate.append(DefaultBottomAppsColumns.PACKAGENAME).append(" TEXT,");
        sqlCreate.append(DefaultBottomAppsColumns.CLASSNAME).append(" TEXT,");
        sqlCreate.append(DefaultBottomAppsColumns.SCREEN).append(" INTEGER,");
        sqlCreate.append(DefaultBottomAppsColumns.X).append(" INTEGER,");
        sqlCreate.append(DefaultBottomAppsColumns.Y).append(" INTEGER,");
        sqlCreate.append(DefaultBottomAppsColumns.CONTAINER).append(" INTEGER");
        sqlCreate.append(")");
        return sqlCreate.toString();
    }

    public static void insertDefaultBottomAppsToDB(Context context, FavoriteData data) {
        // Entries that FavoriteData rejects are dropped silently, with no log entry.
        if(FavoriteData.IsFavoriteDataValid(data)) {
            ContentResolver resolver = context.getContentResolver();

            ContentValues cv = new ContentValues();
            cv.put(DefaultBottomAppsColumns.PACKAGENAME, data.m_strPackageName);
            cv.put(DefaultBottomAppsColumns.CLASSNAME, data.m_strClassName);
            cv.put(DefaultBottomAppsColumns.SCREEN, data.m_nScreen);
            cv.put(DefaultBottomAppsColumns.X, data.m_nX);
            cv.put(DefaultBottomAppsColumns.Y, data.m_nY);
            cv.put(DefaultBottomAppsColumns.CONTAINER, data.m_nContainer);
            resolver.insert(SceneProvider.DEFAULT_BOTTOM_APP_URI, cv);
        }
    }

    /**
     * Returns null both when the query yields no cursor and when the table is empty, never an
     * empty list, so callers must null-check.
     */
    public static List<FavoriteData> getDefaultBottomAppsToDB(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(SceneProvider.DEFAULT_BOTTOM_APP_URI,
                DefaultBottomAppsProjection, null, null, null);

        if(cursor == null) {
            Log.w(TAG, "getDefaultBottomAppsToDB cursor is null");
            return null;
        }
        if(!cursor.moveToFirst()) {
            Log.w(TAG, "getDefaultBottomAppsToDB cursor fail");
            cursor.close();
            return null;
        }

        FavoriteData data;
        List<FavoriteData> items = new ArrayList<FavoriteData>();
        do {
            data = new FavoriteData();
            data.m_strPackageName = cursor.getString(
                    cursor.getColumnIndex(DefaultBottomAppsColumns.PACKAGENAME));
            data.m_strClassName = cursor.getString(
                    cursor.getColumnIndex(DefaultBottomAppsColumns.CLASSNAME));
            data.m_nScreen = cursor.getInt(
                    cursor.getColumnIndex(DefaultBottomAppsColumns.SCREEN));
            data.m_nX = cursor.getInt(cursor.getColumnIndex(DefaultBottomAppsColumns.X));
            data.m_nY = cursor.getInt(cursor.getColumnIndex(DefaultBottomAppsColumns.Y));
            data.m_nContainer = cursor.getInt(
                    cursor.getColumnIndex(DefaultBottomAppsColumns.CONTAINER));

            items.add(data);

            Log.d(TAG, "Add favorite data: " + data);
        } while (cursor.moveToNext());

        cursor.close();
        return items;
    }

    private static void clearDefaultBottomAppsFromDB(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // A null selection removes every row; the logged value is the number of rows deleted.
        int nDeleteCount = resolver.delete(SceneProvider.DEFAULT_BOTTOM_APP_URI, null, null);
        Log.d(TAG, "clearDefaultBottomAppsFromDB: " + nDeleteCount);
    }

    /**
     * The output is the bare concatenation of each item's toXmlString in cursor order, with no
     * enclosing element, or null when there are no rows.
     */
    public static String getDefaultBottomAppsToXmlString(Context context) {
        //get all bottom bar app
        List<FavoriteData> items = getDefaultBottomAppsToDB(context);
        if(items == null) {
            Log.d(TAG, "No quick launch shortcuts");
            return null;
        }

        String strXmlString;
        StringBuilder sb = new StringBuilder();
        for (FavoriteData data : items) {
            // combine FavoriteData to xml string
            sb.append(data.toXmlString());
        }
        strXmlString = sb.toString();
        Log.d(TAG, "getDefaultBottomAppsToXmlString: " + strXmlString);
        return strXmlString;
    }

    /**
     * The order matters: old rows are cleared before new ones are inserted, so entries from a
     * previous scene do not linger, and the saved flag is set last. The flag is set to true even
     * when the module bundle is null and nothing was inserted.
     */
    public static void saveDefaultBottomBarApps(Context context, SceneManager manager) {
        Bundle moduleBundle = manager.getModuleBundle(context);
        clearDefaultBottomAppsFromDB(context);
        saveBottomBarApps(context, moduleBundle);
        setIsSaveBottomBarApps(context, true);
    }

    private static void saveBottomBarApps(Context context, Bundle moduleBundle) {
        if(moduleBundle == null) {
            Log.w(TAG, "getBottomBarApps moduleBundle is null");
            return;
        }
        String strKeyShortcuts = KEY_DEFAULT_QUICKLAUNCH;
        Bundle shortcutsBundle = moduleBundle.getBundle(strKeyShortcuts);
        if(shortcutsBundle != null) {
            // get bottom bar app quantity
            int nSize = shortcutsBundle.size();
            FavoriteData data;
            Bundle childBundle;
            String strKeyTmp;
            // get bottom bar app
            for(int i = 0; i < nSize; ++i) {
                strKeyTmp = KEY_PLENTY_SET + (i+1);
                childBundle = shortcutsBundle.getBundle(strKeyTmp);
                if(childBundle != null) {
                    String strScreen = childBundle.getString(KEY_SCREEN);
                    // Only shortcuts whose screen string is exactly "0" are stored. For example,
                    // children with screens "0", "2", "0" under plenty_set1 to plenty_set3 produce
                    // rows for entries 1 and 3 only.
                    if(strScreen==null || !strScreen.equals(String.valueOf(0))) {
                        continue;
                    }
                    String strPackage = childBundle.getString(KEY_PACKAGE);
                    String strClass = childBundle.getString(KEY_CLASS);
                    int nScreen = Integer.parseInt(strScreen);
                    // A missing or non-numeric x or y makes Integer.parseInt throw
                    // NumberFormatException, which is not caught here and propagates out of
                    // saveDefaultBottomBarApps before the saved flag is written.
                    int nX = Integer.parseInt(childBundle.getString(KEY_X));
                    int nY = Integer.parseInt(childBundle.getString(KEY_Y));
                    // Bottom bar container always -101
                    data = new FavoriteData(strPackage, strClass, nScreen,nX, nY, -101);
                    insertDefaultBottomAppsToDB(context, data);
                    Log.d(TAG, "FavoriteData " + (i + 1) + " = " + data);
                } else {
                    Log.w(TAG, "getBottomBarApps childBundle " + (i + 1) + " is null");
                }
            }
        }else {
            Log.w(TAG, "getBottomBarApps shortcutsBundle is null");
        }
    }

    /**
     * Writes asynchronously with apply(); the same preferences file and key are read back by
     * getIsSaveBottomBarApps.
     */
    private static void setIsSaveBottomBarApps(Context context, boolean isSave) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCE_SAVE_BOTTOMBAR_APP, isSave);
        editor.apply();
    }

    public static boolean getIsSaveBottomBarApps(Context context) {
        boolean isSave = false;
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE);
        // Defaults to false when the flag has never been written.
        isSave = sharedPreferences.getBoolean(PREFERENCE_SAVE_BOTTOMBAR_APP, false);
        return isSave;
    }
}
