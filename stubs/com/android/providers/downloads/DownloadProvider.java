/* Stand-in for the host's downloads provider (content://downloads/my_downloads, Downloads.Impl; another program, not available here): a row inserted with a "uri" is fetched into the provider's own file ("_data") with its HTTP status, then the row's notificationclass gets ACTION_DOWNLOAD_COMPLETED with the row's URI and its notificationextras. Tests register it as the host would. */
package com.android.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Downloads;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DownloadProvider extends ContentProvider {
    public static final String AUTHORITY = "downloads";
    private static final String TABLE = "downloads";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // An in-memory database: rows last only while this provider lives, unlike the Android
        // downloads provider's database file.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, mimetype TEXT,"
                + " destination INTEGER, notificationextras TEXT, title TEXT, hint TEXT, visibility INTEGER,"
                + " notificationpackage TEXT, notificationclass TEXT, status INTEGER, _data TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("status", Downloads.Impl.STATUS_RUNNING);
        long id = mDb.insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
        File target = new File(new File(getContext().getCacheDir(), "downloads"), String.valueOf(id));
        // Downloads synchronously inside insert, so the row is finished on return; the Android
        // downloads provider returns at once and downloads in the background.
        int status = fetch(values.getAsString("uri"), target);
        ContentValues done = new ContentValues();
        done.put("status", status);
        done.put("_data", target.getAbsolutePath());
        mDb.update(TABLE, done, "_id = ?", new String[] {String.valueOf(id)});

        String pkg = values.getAsString("notificationpackage");
        String cls = values.getAsString("notificationclass");
        if (pkg != null && cls != null) {
            Intent intent = new Intent(Downloads.Impl.ACTION_DOWNLOAD_COMPLETED, rowUri);
            intent.setClassName(pkg, cls);
            intent.putExtra("notificationextras", values.getAsString("notificationextras"));
            getContext().sendBroadcast(intent);
        }
        return rowUri;
    }

    private static int fetch(String from, File target) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return code;
            }
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return Downloads.Impl.STATUS_SUCCESS;
        } catch (IOException | RuntimeException e) {
            return Downloads.Impl.STATUS_HTTP_DATA_ERROR;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isRow(uri)) {
            return mDb.query(TABLE, projection, "_id = ?", new String[] {uri.getLastPathSegment()}, null, null, sortOrder);
        }
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isRow(uri)) {
            return mDb.delete(TABLE, "_id = ?", new String[] {uri.getLastPathSegment()});
        }
        return mDb.delete(TABLE, selection, selectionArgs);
    }

    private static boolean isRow(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike the Android downloads provider, which reports MIME types for
        // its lists and rows.
        return null;
    }
}
