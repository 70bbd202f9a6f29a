/* Stand-in for the launcher's providers (another program): com.htc.launcher.settings (favorites, workspaceConfig, current_workspace_id, widget_item_types) and com.htc.launcher.AppWidgetDataProvider (widget). Each first path segment is a table in an in-memory database, a second one a row id; widget_item_types has the launcher's columns, any other table is made with the columns (typed by their values) of its first insert. A change is notified unless the uri says notify=false. */
package com.htc.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

public class LauncherProvider extends ContentProvider {
    public static final String AUTHORITY = "com.htc.launcher.settings";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE widget_item_types (_id INTEGER PRIMARY KEY, package_name TEXT,"
                + " widget_name TEXT, plugin_classname TEXT, item_category INTEGER, parent_id INTEGER,"
                + " text_resource INTEGER, icon_resource INTEGER, span_x INTEGER, span_y INTEGER,"
                + " layout_resource INTEGER, extra_properties BLOB)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            return mDb.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        } catch (SQLiteException e) {
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(uri)).append(" (");
        String separator = "";
        for (String column : values.keySet()) {
            Object value = values.get(column);
            sql.append(separator).append('"').append(column).append('"')
                    .append(value instanceof Number ? " INTEGER" : value instanceof String ? " TEXT" : "");
            separator = ",";
        }
        mDb.execSQL(sql.append(")").toString());
        long id = mDb.insert(table(uri), null, values);
        if (id < 0) {
            return null;
        }
        notifyIfAsked(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            int count = mDb.delete(table(uri), where(uri, selection), selectionArgs);
            notifyIfAsked(uri);
            return count;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            int count = mDb.update(table(uri), values, where(uri, selection), selectionArgs);
            notifyIfAsked(uri);
            return count;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        return '"' + uri.getPathSegments().get(0) + '"';
    }

    /** The row id of an item uri joined to the caller's selection. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String id = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
    }

    private void notifyIfAsked(Uri uri) {
        if (!"false".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
