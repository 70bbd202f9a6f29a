/*
 * Describes one fetched list of subcategories under a parent category: an id, the parent's ID and
 * name, and a ttl string. Only these four scalar fields make up the category_list_info row.
 * toContentValues does not write the subcategories list, which stays only on the object.
 */
package com.htc.home.personalize.storedatamanager;

import android.content.ContentValues;

import java.util.List;

public class CategoryListInfo {

    public static final String TABLE_NAME = "category_list_info";
    public static final String[] PROJECTION = new String[] {
    	CategoryListInfoColumn.ID,
        CategoryListInfoColumn.PARENT_CATEGORY_ID,
        CategoryListInfoColumn.TTL,
        CategoryListInfoColumn.PARENT_CATEGORY_NAME
    };

    public String id;
    public String parentCategoryID;
    public String ttl;
    public String parentCategoryName;
    public List<Category> subcategories;

    /**
     * Returns the subcategories field itself, which is null if it was never assigned.
     */
    public List<Category> getCategories() {
        return subcategories;
    }

    public ContentValues toContentValues() {
    	ContentValues cv= new ContentValues();
    	cv.put(CategoryListInfoColumn.ID, id);
    	cv.put(CategoryListInfoColumn.PARENT_CATEGORY_ID, parentCategoryID);
    	cv.put(CategoryListInfoColumn.TTL, ttl);
    	cv.put(CategoryListInfoColumn.PARENT_CATEGORY_NAME, parentCategoryName);
        return cv;
    }

	/**
	 * id is the primary key; the other three columns fall back to '' only when they are left out
	 * of an insert.
	 */
	public static String getCreateTableSQL() {
		StringBuilder sqlCreate = new StringBuilder();
		sqlCreate.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sqlCreate.append(CategoryListInfoColumn.ID).append(" TEXT PRIMARY KEY,");
		sqlCreate.append(CategoryListInfoColumn.PARENT_CATEGORY_ID).append(" TEXT DEFAULT '',");
		sqlCreate.append(CategoryListInfoColumn.TTL).append(" TEXT DEFAULT '',");
		sqlCreate.append(CategoryListInfoColumn.PARENT_CATEGORY_NAME).append(" TEXT DEFAULT ''");
		sqlCreate.append(")");
		return sqlCreate.toString();	
		
	}
	
	public static final class CategoryListInfoColumn {
		public static final java.lang.String ID = "id";
		public static final java.lang.String PARENT_CATEGORY_ID = "parentCategoryID";
		public static final java.lang.String TTL = "ttl";
		public static final java.lang.String PARENT_CATEGORY_NAME = "parentCategoryName";
	}
}
