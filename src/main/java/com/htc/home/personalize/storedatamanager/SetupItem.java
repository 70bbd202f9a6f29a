/*
 * Carries the setup values and maps them to a row of the setup_item table: a ttl, base URIs for
 * category lists, item lists, buying, friend feedback and get-more, and two cache TTL strings.
 * toContentValues, PROJECTION and getCreateTableSQL use the same eight SetupItemColumn names in
 * the same order, so a column added to one must be added to all three.
 */
package com.htc.home.personalize.storedatamanager;

import android.content.ContentValues;

public class SetupItem {
	
	public final static String TAG = "HomePersonalize SetupItem";
	
    public static final String TABLE_NAME = "setup_item";
    public static final String[] PROJECTION = new String[] {
    		SetupItemColumn.TTL,
    		SetupItemColumn.CATEGORY_LIST_URI,
    		SetupItemColumn.ITEM_LIST_URI,
    		SetupItemColumn.BUY_URI,
    		SetupItemColumn.FRIEND_FEEDBACK_URI,
    		SetupItemColumn.GETMORE_URI,
    		SetupItemColumn.ASSET_CACHE_TTL,
    		SetupItemColumn.CACHE_EXPIRE_TTL

		};
    
    /**
     * These fields are package-private and have no setter, so only code in this package can fill
     * them.
     */
    String ttl;
    String categorylistURI;
    String itemlistURI;
    String buyURI;
    String friendFeedbackURI;
    String getmoreURI;
    String staticAssetCacheTTL;
    String cacheExpireTTL;
    
    /**
     * Every field is put, nulls included, so an unset field is stored as NULL rather than as the
     * '' default.
     */
    public ContentValues toContentValues()
    {
    	ContentValues cv= new ContentValues();
    	cv.put(SetupItemColumn.TTL, ttl);
    	cv.put(SetupItemColumn.CATEGORY_LIST_URI, categorylistURI);
    	cv.put(SetupItemColumn.ITEM_LIST_URI, itemlistURI);
    	cv.put(SetupItemColumn.BUY_URI, buyURI);    	
    	cv.put(SetupItemColumn.FRIEND_FEEDBACK_URI, friendFeedbackURI);
    	cv.put(SetupItemColumn.GETMORE_URI,getmoreURI);   	
    	cv.put(SetupItemColumn.ASSET_CACHE_TTL, staticAssetCacheTTL);    	
    	cv.put(SetupItemColumn.CACHE_EXPIRE_TTL, cacheExpireTTL);
        return cv;
    }

	/**
	 * No column is a primary key, so the schema by itself does not limit the table to a single
	 * setup row.
	 */
	public static String getCreateTableSQL() {
		StringBuilder sqlCreate = new StringBuilder();
		sqlCreate.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sqlCreate.append(SetupItemColumn.TTL).append(" TEXT DEFAULT '',");
		sqlCreate.append(SetupItemColumn.CATEGORY_LIST_URI).append(" TEXT DEFAULT '',");
		sqlCreate.append(SetupItemColumn.ITEM_LIST_URI).append(" TEXT DEFAULT '',");
		sqlCreate.append(SetupItemColumn.BUY_URI).append(" TEXT DEFAULT '',");		
		sqlCreate.append(SetupItemColumn.FRIEND_FEEDBACK_URI).append(" TEXT DEFAULT '',");
		sqlCreate.append(SetupItemColumn.GETMORE_URI).append(" TEXT DEFAULT '',");
		sqlCreate.append(SetupItemColumn.ASSET_CACHE_TTL).append(" TEXT DEFAULT '',");		
		sqlCreate.append(SetupItemColumn.CACHE_EXPIRE_TTL).append(" TEXT DEFAULT ''");
		sqlCreate.append(")");
		return sqlCreate.toString();		
	}
	
    public static final class SetupItemColumn {
        public static final String TTL = "ttl";
        public static final String CATEGORY_LIST_URI = "categorylistURI";
		public static final String ITEM_LIST_URI = "itemlistURI";
		public static final String BUY_URI = "buyURI";
		public static final String FRIEND_FEEDBACK_URI = "friendFeedbackURI";		
		public static final String GETMORE_URI = "getmoreURI";
		/**
		 * The constant's name differs from its column string; the string matches the field name
		 * staticAssetCacheTTL.
		 */
		public static final String ASSET_CACHE_TTL = "staticAssetCacheTTL";
		public static final String CACHE_EXPIRE_TTL = "cacheExpireTTL";
    }
}
