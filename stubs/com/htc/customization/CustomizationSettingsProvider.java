/* Stand-in for the device's customization provider (authority customization_settings, another program): content://customization_settings/SettingTable/<module> answers one row whose "value" blob is the module's Bundle written to a Parcel. It holds what is inserted there. */
package com.htc.customization;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class CustomizationSettingsProvider extends ContentProvider {
    private final Map<String, byte[]> mModules = new HashMap<String, byte[]>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        byte[] value = mModules.get(uri.getLastPathSegment());
        if (value == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
        cursor.addRow(new Object[] {value});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mModules.put(uri.getLastPathSegment(), values.getAsByteArray("value"));
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mModules.remove(uri.getLastPathSegment()) != null ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        insert(uri, values);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
