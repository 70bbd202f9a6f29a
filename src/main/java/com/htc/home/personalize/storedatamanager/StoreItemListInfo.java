/*
 * Describes one item list as a row of store_item_list_info: an id key, ttl text, a view type, a
 * total count and a has-next flag. PROJECTION, toContentValues and getCreateTableSQL all use the
 * names in StoreItemListInfoColumn.
 */
package com.htc.home.personalize.storedatamanager;

import android.content.ContentValues;

import java.util.List;

public class StoreItemListInfo {
    public static final String TABLE_NAME = "store_item_list_info";
    public static final String[]  PROJECTION = {
            StoreItemListInfoColumn.ID,
            StoreItemListInfoColumn.TTL,
            StoreItemListInfoColumn.VIEW_TYPE,
            StoreItemListInfoColumn.TOTAL_COUNT,
            StoreItemListInfoColumn.HAS_NEXT
    };

    /**
     * toContentValues does not write this list and the table has no column for it, so it is not
     * saved with the row. getItemList returns this same reference, which may be null.
     */
    public List<StoreItem> items;
    public String  id;
    public String  ttl;
    public String  viewType;
    public int   totalCount;
    /**
     * Held as an int to match its INTEGER column, which defaults to 0.
     */
    public int   hasNext;

    public List<StoreItem> getItemList() {
        return items;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(StoreItemListInfoColumn.ID, id);
        cv.put(StoreItemListInfoColumn.TTL, ttl);
        cv.put(StoreItemListInfoColumn.VIEW_TYPE, viewType);
        cv.put(StoreItemListInfoColumn.TOTAL_COUNT, totalCount);
        cv.put(StoreItemListInfoColumn.HAS_NEXT, hasNext);

        return cv;
    }

    public static String getCreateTableSQL() {
        StringBuilder sqlCreate = new StringBuilder();
        sqlCreate.append("CREATE TABLE ").append(StoreItemListInfo.TABLE_NAME).append(" (");
        sqlCreate.append(StoreItemListInfoColumn.ID).append(" TEXT PRIMARY KEY,");
        sqlCreate.append(StoreItemListInfoColumn.TTL).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemListInfoColumn.VIEW_TYPE).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemListInfoColumn.TOTAL_COUNT).append(" INTEGER DEFAULT 0,");
        sqlCreate.append(StoreItemListInfoColumn.HAS_NEXT).append(" INTEGER DEFAULT 0");
        sqlCreate.append(")");

        return sqlCreate.toString();
    }

    public static final class StoreItemListInfoColumn {
        public static final String ID = "id";
        public static final String TTL = "ttl";
        public static final String VIEW_TYPE = "viewType";
        public static final String TOTAL_COUNT = "totalCount";
        public static final String HAS_NEXT = "hasNext";
    }
}
