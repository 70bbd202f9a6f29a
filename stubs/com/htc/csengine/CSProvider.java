/* Stand-in for the CS engine app's provider (content://com.htc.csengine.csprovider/csengine, another app, not available here): one SQLite table holding the device config and sign-in row, in the column order its readers index. Tests register it as the host would. */
package com.htc.csengine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CSProvider extends ContentProvider {
    public static final String AUTHORITY = "com.htc.csengine.csprovider";
    private static final String TABLE = "csengine";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, date INTEGER, service TEXT, imc TEXT,"
                + " cms TEXT, status TEXT, store TEXT, personalize TEXT, setup TEXT, authkey TEXT, ttl INTEGER,"
                + " storettl INTEGER, personalizettl INTEGER, email TEXT, deviceid TEXT, hashpw TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = mDb.update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = mDb.delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
