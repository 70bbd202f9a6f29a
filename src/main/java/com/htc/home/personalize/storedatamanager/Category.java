/*
 * Holds one store category in public fields and maps it to a row of the category table. setData
 * fills the fields, toContentValues turns them into values keyed by the CategoryColumn names, and
 * getCreateTableSQL defines the matching schema. PROJECTION lists the same seven columns in schema
 * order. generateIconImagePath derives a file path for the category's icon under the preview
 * directory.
 */
package com.htc.home.personalize.storedatamanager;

import android.content.ContentValues;
import android.content.Context;

import com.htc.home.personalize.util.FileHelper;

public class Category {
	
	public String categoryID;
	public String imageURL;
	public String contentCategory;
	public String displayName;
	public String description;
	public String navigateTo;
	public int displayOrder;
	
	public void setData(final String strCategoryID, final String strImageURL, final String strContentCategory,
			final String strDisplayName, final String strDescription, final String strNavigateTo,
			final int nDisplayOrder) {
		
		categoryID = strCategoryID;
		imageURL = strImageURL;
		contentCategory = strContentCategory;
		displayName = strDisplayName;
		description = strDescription;
		navigateTo = strNavigateTo;
		displayOrder = nDisplayOrder;	
	}
	
	/**
	 * Puts every field, nulls included. SQLite stores an explicit null as NULL, so the DEFAULT ''
	 * and DEFAULT 0 clauses in the schema apply only to columns left out of an insert.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(CategoryColumn.CATEGORY_ID, categoryID);
		cv.put(CategoryColumn.IMAGE_URL, imageURL);
		cv.put(CategoryColumn.CONTENT_CATEGORY, contentCategory);
		cv.put(CategoryColumn.DISPLAY_NAME, displayName);
		cv.put(CategoryColumn.DESCRIPTION, description);
		cv.put(CategoryColumn.NAVIGATE_TO, navigateTo);
		cv.put(CategoryColumn.DISPLAY_ORDER, displayOrder);
		return cv;
	}
	
	public static final class CategoryColumn {
		public static final String CATEGORY_ID = "categoryID";
		public static final String IMAGE_URL = "imageURL";
		public static final String CONTENT_CATEGORY = "contentCategory";
		public static final String DISPLAY_NAME = "displayName";
		public static final String DESCRIPTION = "description";
		public static final String NAVIGATE_TO = "navigateTo";
		public static final String DISPLAY_ORDER = "displayOrder";
		
	}
	
	public static final String TABLE_NAME = "category";
	
	public static final String[] PROJECTION = new String[] {
		CategoryColumn.CATEGORY_ID, 
		CategoryColumn.IMAGE_URL, 
		CategoryColumn.CONTENT_CATEGORY, 
		CategoryColumn.DISPLAY_NAME, 
		CategoryColumn.DESCRIPTION, 
		CategoryColumn.NAVIGATE_TO, 
		CategoryColumn.DISPLAY_ORDER
		};
	
	/**
	 * categoryID is the primary key, so two rows cannot share one category ID.
	 */
	public static String getCreateTableSQL(){
		
		StringBuilder sqlCreate = new StringBuilder();
		sqlCreate.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sqlCreate.append(CategoryColumn.CATEGORY_ID).append(" TEXT PRIMARY KEY,");
		sqlCreate.append(CategoryColumn.IMAGE_URL).append(" TEXT DEFAULT '',");
		sqlCreate.append(CategoryColumn.CONTENT_CATEGORY).append(" TEXT DEFAULT '',");
		sqlCreate.append(CategoryColumn.DISPLAY_NAME).append(" TEXT DEFAULT '',");
		sqlCreate.append(CategoryColumn.DESCRIPTION).append(" TEXT DEFAULT '',");
		sqlCreate.append(CategoryColumn.NAVIGATE_TO).append(" TEXT DEFAULT '',");
		sqlCreate.append(CategoryColumn.DISPLAY_ORDER).append(" INTEGER DEFAULT 0");
		sqlCreate.append(")");
		return sqlCreate.toString();
	}
	
    /**
     * Adds no separator of its own, so any separator must come at the end of the preview directory
     * string; categoryID "12" gives previewDir + "12_CATE_ICON".
     */
    public String generateIconImagePath(Context context) {
        
        String path = FileHelper.getPreviewDir(context) + categoryID + "_" + "CATE_ICON";
        return path;
    }
}
