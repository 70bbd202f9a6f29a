/*
 * Keeps one SQLite database of cached store data in six tables, one per record class, so callers
 * pass a class object instead of a table name. The single instance from getInstance holds an open
 * writable connection that the insert, update, query and clear methods all share, and each of them
 * reopens it if it is still null. Schema creation asks each record class for its own CREATE
 * statement. A version increase drops and rebuilds every table, discarding all cached rows.
 * clearAllData also removes preview files on disk.
 */
package com.htc.home.personalize.storedatamanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.htc.home.personalize.util.FileHelper;

public class StoreDataDB extends SQLiteOpenHelper {
    private static final String TAG = "HomePersonalize StoreDataDB";

    public static final String DATABASE_NAME = "storedata.db";
    /**
     * Raising this value makes onUpgrade drop and recreate every table the next time the database
     * is opened.
     */
    public static final int DATABASE_VERSION = 2;

    private static StoreDataDB mInstance = null;
    private SQLiteDatabase mDB = null;
    /**
     * Context of the first getInstance caller; contexts passed by later callers are ignored.
     * clearAllData hands this context to FileHelper.
     */
    Context mContext = null;

    private StoreDataDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        // Opening eagerly runs schema creation or upgrade at construction. A failure is only
        // printed and leaves mDB null, which the lazy reopen in each data method then handles.
        try {
            mDB = this.getWritableDatabase();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Synchronized so two threads cannot both see mInstance as null and build two helpers over the
     * same file.
     */
    public static synchronized StoreDataDB getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StoreDataDB(context);
        }
        return mInstance;
    }

    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "DB onCreate");

        // The CREATE text for each table, including any unique keys that decide REPLACE conflicts
        // in insertData, comes from the record class itself.
        db.execSQL(SetupItem.getCreateTableSQL());
        db.execSQL(GetMoreItem.getCreateTableSQL());
        db.execSQL(CategoryListInfo.getCreateTableSQL());
        db.execSQL(Category.getCreateTableSQL());
        db.execSQL(StoreItemListInfo.getCreateTableSQL());
        db.execSQL(StoreItem.getCreateTableSQL());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
        // Dropping all six tables and then calling onCreate rebuilds the schema from scratch. No
        // rows are migrated, so every cached record is lost on a version increase.
        db.execSQL("DROP TABLE IF EXISTS setup_item");
        db.execSQL("DROP TABLE IF EXISTS getmore_item");
        db.execSQL("DROP TABLE IF EXISTS category_list_info");
        db.execSQL("DROP TABLE IF EXISTS category");
        db.execSQL("DROP TABLE IF EXISTS store_item_list_info");
        db.execSQL("DROP TABLE IF EXISTS store_item");
        onCreate(db);
    }

    /**
     * Inserts one record into the table chosen by the exact runtime class of data. A subclass or
     * an unmapped class matches nothing, is logged, and gets false back, and a null data throws at
     * getClass. Returns true whenever SQLite reports a row id other than -1.
     */
    public boolean insertData(Object data) {
        boolean bRes = false;

        // Unlike updateData, a failure to open the database here is not caught and propagates to
        // the caller; queryData and clearData behave the same way.
        if (mDB == null)
            mDB = this.getWritableDatabase();

        Class dataClass = data.getClass();
        String table = "";
        ContentValues initialValues = null;
        String nullColumnHack = null;

        if (dataClass.equals(SetupItem.class)) {
            SetupItem dataContent = (SetupItem) data;
            table = "setup_item";
            // The setup_item rows are deleted before the insert below, so after a successful call
            // the table holds only this record.
            initialValues = dataContent.toContentValues();
            // Always update all the data in SetupItem
            mDB.delete(table, null, null);
        } else if (dataClass.equals(GetMoreItem.class)) {
            GetMoreItem dataContent = (GetMoreItem) data;
            table = "getmore_item";
            // nullColumnHack names a column that SQLite may set to NULL, so an empty ContentValues
            // still forms a valid INSERT. SetupItem passes none.
            nullColumnHack = "type";
            initialValues = dataContent.toContentValues();
        } else if (dataClass.equals(CategoryListInfo.class)) {
            CategoryListInfo dataContent = (CategoryListInfo) data;
            table = "category_list_info";
            nullColumnHack = "parentCategoryID";
            initialValues = dataContent.toContentValues();
        } else if (dataClass.equals(Category.class)) {
            Category dataContent = (Category) data;
            table = "category";
            nullColumnHack = "categoryID";
            initialValues = dataContent.toContentValues();
        } else if (dataClass.equals(StoreItemListInfo.class)) {
            StoreItemListInfo dataContent = (StoreItemListInfo) data;
            table = "store_item_list_info";
            nullColumnHack = "id";
            initialValues = dataContent.toContentValues();
        } else if (dataClass.equals(StoreItem.class)) {
            StoreItem dataContent = (StoreItem) data;
            table = "store_item";
            nullColumnHack = "productID";
            initialValues = dataContent.toContentValues();
        }

        if (table != null && !table.isEmpty()) {
            // CONFLICT_REPLACE removes any existing row that collides on a unique or primary key
            // declared in the table's CREATE statement, then inserts this one. Re-saving a record
            // with the same key therefore overwrites it instead of failing.
            long lRes = mDB.insertWithOnConflict(table, nullColumnHack, initialValues, SQLiteDatabase.CONFLICT_REPLACE);

            Log.d(TAG, "lRes = " + lRes);
            if (lRes > -1) {
                bRes = true;
            } else {
                Log.d(TAG, "insert database fail, lRes = " + lRes);
            }
        } else {
            Log.d(TAG, "error table name = " + table + ", dataClass = " + dataClass);
        }

        return bRes;
    }

    /**
     * strWhere is used as-is with no bind arguments, so any values in it must already be escaped,
     * and a null strWhere updates every row. update returns the number of changed rows, which is
     * never negative, so a call that matches nothing still returns true. False comes only from an
     * unmapped class or a failed open.
     */
    public boolean updateData(Class clsName, ContentValues contentValues, String strWhere) {
        Log.d(TAG, "updateDatas clsName = " + clsName);

        if (mDB == null) {
            try {
                mDB = this.getWritableDatabase();
            } catch (Exception e) {

                e.printStackTrace();
                return false;
            }
        }

        boolean bRes = false;
        String table = "";

        if (clsName.equals(SetupItem.class)) {
            table = "setup_item";
        } else if (clsName.equals(GetMoreItem.class)) {
            table = "getmore_item";
        } else if (clsName.equals(CategoryListInfo.class)) {
            table = "category_list_info";
        } else if (clsName.equals(Category.class)) {
            table = "category";
        } else if (clsName.equals(StoreItemListInfo.class)) {
            table = "store_item_list_info";
        } else if (clsName.equals(StoreItem.class)) {
            table = "store_item";
        }

        if (table != null && !table.isEmpty()) {
            long lRes = mDB.update(table, contentValues, strWhere, null);

            Log.d(TAG, "lRes = " + lRes);
            if (lRes > -1) {
                bRes = true;
            } else {
                Log.d(TAG, "insert database fail, lRes = " + lRes);
            }
        } else {
            Log.d(TAG, "error table name = " + table + ", dataClass = " + clsName);
        }

        return bRes;
    }

    /**
     * Returns a cursor over the class's PROJECTION columns, filtered by selection (null selects
     * every row), or null for an unmapped class. The caller owns the cursor and must close it, as
     * the StoreDataManager readers do.
     */
    public Cursor queryData(Class classType, String selection) {
        Cursor cursor = null;

        if (mDB == null)
            mDB = this.getWritableDatabase();

        String table = "";
        String[] columns = null;

        if (classType.equals(SetupItem.class)) {
            table = "setup_item";
            columns = SetupItem.PROJECTION;
        } else if (classType.equals(Category.class)) {
            table = "category";
            columns = Category.PROJECTION;
        } else if (classType.equals(StoreItem.class)) {
            table = "store_item";
            columns = StoreItem.PROJECTION;
        } else if (classType.equals(GetMoreItem.class)) {
            table = "getmore_item";
            columns = GetMoreItem.PROJECTION;
        } else if (classType.equals(StoreItemListInfo.class)) {
            table = "store_item_list_info";
            columns = StoreItemListInfo.PROJECTION;
        } else if (classType.equals(CategoryListInfo.class)) {
            table = "category_list_info";
            columns = CategoryListInfo.PROJECTION;
        }

        if (table != null && !table.isEmpty()) {
            cursor = mDB.query(table, columns, selection, null, null, null, null);
        }
        return cursor;
    }

    /**
     * Returns the number of rows deleted. A null where empties the table, and an unmapped class
     * deletes nothing and returns 0.
     */
    public int clearData(Class clsName, String where) {
        Log.d(TAG, "clearData clsName = " + clsName + ", where=" + where);

        if (mDB == null)
            mDB = this.getWritableDatabase();

        String strTable = "";
        int lRes = 0;

        if (clsName.equals(SetupItem.class)) {
            strTable = "setup_item";
        } else if (clsName.equals(GetMoreItem.class)) {
            strTable = "getmore_item";
        } else if (clsName.equals(Category.class)) {
            strTable = "category";
        } else if (clsName.equals(CategoryListInfo.class)) {
            strTable = "category_list_info";
        } else if (clsName.equals(StoreItem.class)) {
            strTable = "store_item";
        } else if (clsName.equals(StoreItemListInfo.class)) {
            strTable = "store_item_list_info";
        }

        if (strTable != null && !strTable.isEmpty()) {
            lRes = mDB.delete(strTable, where, null);
        }

        return lRes;
    }

    /**
     * Empties all six tables, then deletes the preview files through FileHelper using the context
     * saved at construction.
     */
    public void clearAllData() {
        Log.d(TAG, "clearAllData");
        clearData(SetupItem.class, null);
        clearData(GetMoreItem.class, null);
        clearData(Category.class, null);
        clearData(CategoryListInfo.class, null);
        clearData(StoreItem.class, null);
        clearData(StoreItemListInfo.class, null);

        FileHelper.deleteAllPreviewFile(mContext);
    }

    /**
     * Clears only the category and item tables; the setup_item and getmore_item rows are kept.
     */
    public void clearAllItemData() {
        Log.d(TAG, "clearAllItemData");
        clearData(Category.class, null);
        clearData(CategoryListInfo.class, null);
        clearData(StoreItem.class, null);
        clearData(StoreItemListInfo.class, null);
    }
}
