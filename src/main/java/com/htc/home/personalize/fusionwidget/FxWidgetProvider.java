/*
 * Exposes a SQLite table of widget records as a content provider. The table is "fxwidgets" in
 * "fxwidget.db": an integer _id plus one column for each ProviderInfoHelper.DB_COLUMNS entry. The
 * static block builds the projection map and a UriMatcher that tells the whole table apart from
 * one row addressed by its numeric id. query, delete and update scope their work to a single row
 * when given the id form. query, insert and delete notify the content resolver so that observers
 * can reload.
 */
package com.htc.home.personalize.fusionwidget;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.htc.android.rosie.widget.ProviderInfoHelper;

import java.util.HashMap;

public class FxWidgetProvider extends ContentProvider {

    private static final String TAG = "FxWidgetProvider";

    /**
     * Match codes returned by sUriMatcher: 1 means the whole table, 2 means a single row addressed
     * by its id.
     */
    private static final int INCOMING_WIDGET_COLLECTION_URI_INDICATOR = 1;
    private static final int INCOMING_SINGAL_WIDGET_URI_INDICATOR = 2;

    /**
     * Maps _id and every DB_COLUMNS name to itself, and is handed to the query builder for both
     * URI forms.
     */
    private static HashMap<String, String> sWidgetProjectionMap;
    private static final UriMatcher sUriMatcher;

    /**
     * Created in onCreate; the database file is opened on the first get*Database call.
     */
    private DatabaseHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Schema version 2. Raising it makes onUpgrade drop and rebuild the table.
         */
        DatabaseHelper(Context context) {
            super(context, "fxwidget.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // With columns a TEXT and b INTEGER, this builds "CREATE TABLE fxwidgets (_id INTEGER
            // PRIMARY KEY,a TEXT,b INTEGER);". The comma goes only between data columns.
            StringBuilder sb = new StringBuilder("CREATE TABLE ");
            sb.append("fxwidgets").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY,");

            int count = ProviderInfoHelper.DB_COLUMNS.length;
            for (int i = 0; i < count; i++) {
                ProviderInfoHelper.DbColumn dbColumn = ProviderInfoHelper.DB_COLUMNS[i];
                sb.append(dbColumn.name).append(' ').append(dbColumn.type);
                if (i < count - 1) {
                    sb.append(',');
                }
            }
            sb.append(");");

            db.execSQL(sb.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will delete all old data");
            // All existing rows are discarded; nothing is migrated.
            db.execSQL("DROP TABLE IF EXISTS fxwidgets");
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        if (null == mOpenHelper) {
            mOpenHelper = new DatabaseHelper(getContext());
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
        case INCOMING_WIDGET_COLLECTION_URI_INDICATOR:
            qb.setTables("fxwidgets");
            qb.setProjectionMap(sWidgetProjectionMap);
            break;
        case INCOMING_SINGAL_WIDGET_URI_INDICATOR:
            qb.setTables("fxwidgets");
            qb.setProjectionMap(sWidgetProjectionMap);
            // The "/#" pattern matches only digits, so segment 1 is a number. For example,
            // .../fxwidgets/7 adds the condition _id=7.
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("unknown uri " + uri);
        }

        // query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        int count = -1;
        if (null != c) {
            count = c.getCount();
            // Lets this cursor's observers learn of a notifyChange on this URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        Log.d(TAG, "row " + count);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String result = null;
        switch (sUriMatcher.match(uri)) {
        case INCOMING_WIDGET_COLLECTION_URI_INDICATOR:
            result = "vnd.android.cursor.dir/vnd.htc.fxrosiewidget";
            break;
        case INCOMING_SINGAL_WIDGET_URI_INDICATOR:
            result = "vnd.android.cursor.item/vnd.htc.fxrosiewidget";
            break;
        default:
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert");

        // Rows can be inserted only through the table URI, never through the single-row form.
        if (sUriMatcher.match(uri) != INCOMING_WIDGET_COLLECTION_URI_INDICATOR) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        // Rows without the provider column are rejected before the database is touched.
        if (!values.containsKey(ProviderInfoHelper.DbColumn.PROVIDER.name)) {
            throw new SQLException("failed to insert row because provider is needed " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert("fxwidgets", null, values);
        Log.d(TAG, "insert " + rowId);
        // SQLiteDatabase.insert returns -1 on failure, so zero or less is treated as an error.
        if (rowId <= 0) {
            throw new SQLException("failed to insert row into " + uri);
        } else {
            Uri insertedWidgetUri = ContentUris.withAppendedId(FxWigetProviderMetaData.FxWidgetTableMedata.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(insertedWidgetUri, null);
            return insertedWidgetUri;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int count;
        switch (sUriMatcher.match(uri)) {
        case INCOMING_WIDGET_COLLECTION_URI_INDICATOR:
            count = db.delete("fxwidgets", selection, selectionArgs);
            break;
        case INCOMING_SINGAL_WIDGET_URI_INDICATOR:
            // The row id is combined with the caller's filter. For id 7 and selection "a=1", the
            // clause becomes "_id=7 AND (a=1)".
            String rowId = uri.getPathSegments().get(1);
            count = db.delete("fxwidgets",
                    "_id" + "=" + rowId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("unknown uri: " + uri);
        }

        // Observers are notified of the URI as given, even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        // This switch has no default case, so an unmatched URI returns 0 instead of throwing.
        switch (sUriMatcher.match(uri)) {
        case INCOMING_WIDGET_COLLECTION_URI_INDICATOR:
            count = db.update("fxwidgets", values, selection, selectionArgs);
            Log.d(TAG, "update " + count);
            break;
        case INCOMING_SINGAL_WIDGET_URI_INDICATOR:
            String rowId = uri.getPathSegments().get(1);
            count = db.update("fxwidgets",
                    values,
                    "_id" + "=" + rowId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
            Log.d(TAG, "update " + count);
            break;
        }
        return count;
    }

    static {
        sWidgetProjectionMap = new HashMap<String, String>();
        sWidgetProjectionMap.put("_id", "_id");

        int count = ProviderInfoHelper.DB_COLUMNS.length;
        for (int i = 0; i < count; i++) {
            String dataColumnName = ProviderInfoHelper.DB_COLUMNS[i].name;
            sWidgetProjectionMap.put(dataColumnName, dataColumnName);
        }

        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Registers the two URI forms under this authority: "fxwidgets" for the table and
        // "fxwidgets/#" for one row.
        sUriMatcher.addURI("com.htc.home.personalize.fusionwidget.FxWidgetProvider", "fxwidgets",
                INCOMING_WIDGET_COLLECTION_URI_INDICATOR);
        sUriMatcher.addURI("com.htc.home.personalize.fusionwidget.FxWidgetProvider", "fxwidgets" + "/#",
                INCOMING_SINGAL_WIDGET_URI_INDICATOR);
    }
}
