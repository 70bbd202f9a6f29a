/* Stand-in for the launcher's providers (another program): com.htc.launcher.settings (favorites, workspaceConfig, current_workspace_id) and com.htc.launcher.AppWidgetDataProvider (widget). Each first path segment is a table in an in-memory database; a table is made with the columns (typed by their values) of its first insert. */
package com.htc.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class LauncherProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            return mDb.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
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
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return mDb.delete(table(uri), selection, selectionArgs);
        } catch (SQLiteException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            return mDb.update(table(uri), values, selection, selectionArgs);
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
}
