// Stands in for the device's customization settings provider (authority customization_settings),
// another program on the device: it holds the rows put into it, one "value" blob per
// SettingTable/<name> path, and answers a query on that path with the row.
package com.htc.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class CustomizationSettingsProvider extends ContentProvider {
    private final Map<String, byte[]> mValues = new HashMap<String, byte[]>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "value" });
        byte[] value = mValues.get(uri.getPath());
        if (value != null) {
            cursor.addRow(new Object[] { value });
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mValues.put(uri.getPath(), values.getAsByteArray("value"));
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
