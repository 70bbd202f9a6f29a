/*
 * Maps one get-more entry to a row of the getmore_item table: a ttl, a navigateTo target, an id
 * and an integer type. toContentValues, PROJECTION and getCreateTableSQL all use the same four
 * GetMoreItemColumn names.
 */
package com.htc.home.personalize.storedatamanager;

import android.content.ContentValues;

public class GetMoreItem {
	
	public static final class GetMoreItemColumn {
		public static final String TTL = "ttl";
    	public static final String NAVIGATE_TO = "navigateTo";
    	public static final String ID = "id";
    	public static final String TYPE = "type";
	}
	
	public static final String TABLE_NAME = "getmore_item";
	
	int type;
	String ttl;
	String navigateTo;
	String id;
	
	public static final String[] PROJECTION = new String[] {
	    	GetMoreItemColumn.TTL,
	    	GetMoreItemColumn.NAVIGATE_TO,
	    	GetMoreItemColumn.ID,
	    	GetMoreItemColumn.TYPE
		};
	
	/**
	 * The fields are package-private, so code outside this package fills them only through
	 * setData.
	 */
	public void setData(final String strttl, final String strNavigateTO, final String strId, final int iType) {
		
		
		ttl = strttl;
		navigateTo = strNavigateTO;
		id = strId;
		type = iType;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(GetMoreItemColumn.TTL, ttl);
		cv.put(GetMoreItemColumn.NAVIGATE_TO, navigateTo);
		cv.put(GetMoreItemColumn.ID, id);
		cv.put(GetMoreItemColumn.TYPE, type);
		return cv;
	}
	
	public static String getCreateTableSQL(){
		
		StringBuilder sqlCreate = new StringBuilder();
		sqlCreate.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sqlCreate.append(GetMoreItemColumn.TTL).append(" TEXT DEFAULT '',");
		sqlCreate.append(GetMoreItemColumn.NAVIGATE_TO).append(" TEXT DEFAULT '',");
		sqlCreate.append(GetMoreItemColumn.ID).append(" TEXT DEFAULT '',");
		// type is the primary key, so the table holds at most one row for each type value. The
		// three text columns fall back to '' only when they are left out of an insert.
		sqlCreate.append(GetMoreItemColumn.TYPE).append(" INTEGER DEFAULT 0").append(" PRIMARY KEY");
		sqlCreate.append(")");
		return sqlCreate.toString();
	}
}
