/*
 * Reads cached store categories and items back from the StoreDataDB singleton and turns each
 * cursor row into a Category or StoreItem. Each reader builds a filter with an escaped value, asks
 * queryData for a cursor, and copies rows only when the cursor is non-empty. It closes the cursor
 * before returning. The static readers take a context on each call, while the instance methods use
 * the context given to the constructor.
 */
package com.htc.home.personalize.storedatamanager;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StoreDataManager 
{
	private static final String LOG_TAG = "HomePersonalize StoreDataManager";

	private Context mContext = null;

	/**
	 * nType is only logged; the instance keeps just the context.
	 */
	public StoreDataManager(Context context, int nType) {
		Log.d(LOG_TAG, "StoreDataManager type = " + nType);
		mContext = context;
	}

	/**
	 * Returns every category row in cursor order, or an empty list when the table is empty or the
	 * query gives no cursor.
	 */
	public static List<Category> getWallpaperCategory(Context context) {
		List<Category> list = new ArrayList<Category>();
		Cursor cursor = null;
		
		cursor = StoreDataDB.getInstance(context).queryData(Category.class, null);
		if (cursor != null) {
			// The count check matters because the do-while reads the first row before it tests
			// anything, and reading from an empty cursor would fail.
			if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
					Category cate = new Category();
					// Values are passed by position, so this order must follow the parameter order
					// of Category.setData.
					cate.setData(cursor.getString(cursor.getColumnIndex("categoryID")),
							cursor.getString(cursor.getColumnIndex("imageURL")),
							cursor.getString(cursor.getColumnIndex("contentCategory")),
							cursor.getString(cursor.getColumnIndex("displayName")),
							cursor.getString(cursor.getColumnIndex("description")),
							cursor .getString(cursor .getColumnIndex("navigateTo")),
							cursor.getInt(cursor.getColumnIndex("displayOrder")));
					list.add(cate);
                } while (cursor.moveToNext());
            }
			
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return list;
	}

	/**
	 * True when the category table has at least one row. The cursor is only counted, never read,
	 * and is closed either way.
	 */
	public boolean hasWallpaperCategoryinDB() {
		boolean bRet = false;
		Cursor cursor = null;

		cursor = StoreDataDB.getInstance(mContext).queryData(Category.class, "");
		if ((cursor != null) && (cursor.getCount() > 0)) {
			bRet = true;
            Log.d(LOG_TAG, "hasWallpaperCategoryinDB ? " + bRet );
        } else {
			bRet = false;
			Log.d(LOG_TAG, "hasWallpaperCategoryinDB ? " + bRet );
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return bRet;
	}

	public boolean hasItemListinDB(String strType) {
		boolean bRet = false;
		Cursor cursor = null;
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so
		// "Wallpaper" becomes viewType = 'Wallpaper'. String.valueOf turns a null type into the
		// text "null", which matches only rows that store that literal word.
		String where = "viewType = " + DatabaseUtils.sqlEscapeString(String.valueOf(strType));

		cursor = StoreDataDB.getInstance(mContext).queryData(StoreItem.class, where);
		if (cursor != null && cursor.getCount() > 0) {
			bRet = true;
			Log.d(LOG_TAG, "hasItemListinDB ? " + bRet + " type = " + strType );
		}
		else {
			bRet = false;
			Log.d(LOG_TAG, "hasItemListinDB ? " + bRet + " type = " + strType );
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return bRet;
	}

	/**
	 * Loads every item whose viewType equals type, in the order the cursor returns them; when no
	 * rows match, the list is empty.
	 */
	public ArrayList<StoreItem> getStoreItem(String type){
		ArrayList<StoreItem> list = new ArrayList<StoreItem>();
		Cursor cursor = null;
		String where = "viewType = " + DatabaseUtils.sqlEscapeString(String.valueOf(type));

		cursor = StoreDataDB.getInstance(mContext).queryData(StoreItem.class, where);
		Log.d(LOG_TAG, "getStoreItem: " + type);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                	StoreItem item = new StoreItem();
                	// Values are passed by position, so this order must follow the parameter order
                	// of StoreItem.setData, ending with viewType and then cateID.
                	item.setData(cursor.getString(cursor.getColumnIndex("productID")),
                			cursor.getString(cursor.getColumnIndex("iconURL")),
                			cursor.getString(cursor.getColumnIndex("contentCategory")),
                			cursor.getString(cursor.getColumnIndex("displayName")),
                			cursor.getString(cursor.getColumnIndex("navigateTo")),
                			cursor.getInt(cursor.getColumnIndex("displayOrder")),
                			cursor.getString(cursor.getColumnIndex("appType")),
                			cursor.getString(cursor.getColumnIndex("appId")),
                			cursor.getString(cursor.getColumnIndex("appPackageName")),
                			cursor.getString(cursor.getColumnIndex("appSource")),
                			cursor.getString(cursor.getColumnIndex("versionCode")),
                			cursor.getString(cursor.getColumnIndex("publishedDate")),
                			cursor.getString(cursor.getColumnIndex("price")),
                			cursor.getString(cursor.getColumnIndex("contentSize")),
                			cursor.getString(cursor.getColumnIndex("previewImageLandscape")),
                			cursor.getString(cursor.getColumnIndex("previewImagePortrait")),
							cursor.getString(cursor.getColumnIndex("viewType")),
							cursor.getString(cursor.getColumnIndex("cateID")));
                	Log.d("GGG", "Add item: " + item);
                	list.add(item);
                }while (cursor.moveToNext());
            }

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns the item with this product id, or null when no row matches or the query gives no
	 * cursor. Only the first row is read; if several rows share the id, the rest are ignored and
	 * an error is logged.
	 */
	public static StoreItem loadStoreItemByProductId(Context context, String strProductId) {		
		Cursor cursor = null;
		StoreItem storeItem = null;
		String where = "productID = " + DatabaseUtils.sqlEscapeString(String.valueOf(strProductId));
		
		cursor = StoreDataDB.getInstance(context).queryData(StoreItem.class, where);
		Log.d(LOG_TAG, "loadStoreItemByProductId: " + strProductId);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                
                storeItem = new StoreItem();
                storeItem.setData(cursor.getString(cursor.getColumnIndex("productID")),
                		cursor.getString(cursor.getColumnIndex("iconURL")),
                		cursor.getString(cursor.getColumnIndex("contentCategory")),
                		cursor.getString(cursor.getColumnIndex("displayName")),
                		cursor.getString(cursor.getColumnIndex("navigateTo")),
                		cursor.getInt(cursor.getColumnIndex("displayOrder")),
                		cursor.getString(cursor.getColumnIndex("appType")),
                		cursor.getString(cursor.getColumnIndex("appId")),
                		cursor.getString(cursor.getColumnIndex("appPackageName")),
                		cursor.getString(cursor.getColumnIndex("appSource")),
                		cursor.getString(cursor.getColumnIndex("versionCode")),
                		cursor.getString(cursor.getColumnIndex("publishedDate")),
                		cursor.getString(cursor.getColumnIndex("price")),
                		cursor.getString(cursor.getColumnIndex("contentSize")),
                		cursor.getString(cursor.getColumnIndex("previewImageLandscape")),
						cursor.getString(cursor.getColumnIndex("previewImagePortrait")),
						cursor.getString(cursor.getColumnIndex("viewType")),
						cursor.getString(cursor.getColumnIndex("cateID")));
                if (1 != cursor.getCount()) {
                    Log.e(LOG_TAG, "There are assets with the same id: " + strProductId);
                }
            }
			
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return storeItem;
	}
	
}
