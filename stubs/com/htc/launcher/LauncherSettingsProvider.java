/* Stand-in for the launcher's settings provider (authority com.htc.launcher.settings, another program): its widget_item_types table, which the widget scan fills. */
package com.htc.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

public class LauncherSettingsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.htc.launcher.settings";
    private static final String TABLE = "widget_item_types";

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY, TABLE, 1);
        sUriMatcher.addURI(AUTHORITY, TABLE + "/#", 2);
    }

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), "launcher.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, package_name TEXT,"
                        + " widget_name TEXT, plugin_classname TEXT, item_category INTEGER, parent_id INTEGER,"
                        + " text_resource INTEGER, icon_resource INTEGER, span_x INTEGER, span_y INTEGER,"
                        + " layout_resource INTEGER, extra_properties BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The row id of an item uri joined to the caller's selection. */
    private static String where(Uri uri, String selection) {
        if (sUriMatcher.match(uri) == 1) {
            return selection;
        }
        if (sUriMatcher.match(uri) != 2) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        String id = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
    }

    private void notifyIfAsked(Uri uri) {
        if (!"false".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        notifyIfAsked(uri);
        return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + TABLE), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
        notifyIfAsked(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
        notifyIfAsked(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
