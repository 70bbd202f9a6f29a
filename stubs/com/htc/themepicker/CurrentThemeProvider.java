/* Stand-in for the theme picker app's current-theme provider (content://com.htc.themepicker.CurrentThemeProvider), another app not available here: one row of the current theme's values per path (currentTheme, currentColor), set by update and read by query. */
package com.htc.themepicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class CurrentThemeProvider extends ContentProvider {
    private final Map<String, ContentValues> mRows = new HashMap<String, ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The path's row with the projection's columns (all its columns without one); no row before an update. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentValues row = mRows.get(uri.getPath());
        String[] columns = projection != null ? projection
                : row == null ? new String[0] : row.keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        if (row != null) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Sets the given values on the path's row, making the row on first use. */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = mRows.get(uri.getPath());
        if (row == null) {
            row = new ContentValues();
            mRows.put(uri.getPath(), row);
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mRows.remove(uri.getPath()) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
