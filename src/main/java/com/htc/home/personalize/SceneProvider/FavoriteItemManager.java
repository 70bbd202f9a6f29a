/*
 * Writes, reads and deletes a scene's favorite items through the scene content provider, turning
 * each FavoriteItem into ContentValues with fixed column names and rebuilding items from cursor
 * rows. Each public method acquires an unstable ContentProviderClient for its URI, makes one
 * provider call and releases the client in a finally block. Insert and bulk insert share one
 * conversion helper, while the query reads the same columns back by name, so the two sides must
 * agree on every column name. Exceptions from the provider are logged and swallowed, and callers
 * see 0, -1 or an empty or partial list instead.
 */
package com.htc.home.personalize.SceneProvider;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.htc.home.personalize.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage FavoriteItem data from SceneProvider.
 * <p> All the operation related to FavoriteItem data access will be here.
 * 
 */
public class FavoriteItemManager {
    
    private final static String LOG_TAG = Logger.getLogTag(FavoriteItemManager.class);
    
    /**
     * Bulk insert the saved desktop item into DB
     * 
     * @param context: Caller context
     * @param itemEntryList: a list-object contain desktop item need to save.
     * @return The number of rows successfully inserted.
     */
    public static int bulkInsertDesktopItemIntoScene(Context context, List<FavoriteItem> itemEntryList) {
        // Composite the all items to ContentValues[] format and then insert into SceneProvider
        ContentResolver contentResolver = context.getContentResolver();
        // Every item is converted before the provider is touched, so the array handed to
        // bulkInsert holds one ContentValues per list entry, in list order; an empty list gives an
        // empty array.
        List<ContentValues> valueList = new ArrayList<ContentValues>();
        for (FavoriteItem item : itemEntryList) {
            ContentValues value = FavoriteItemToContentValues(item);
            valueList.add(value);
        }
        int insertNum = 0;
        // An unstable client is used, so if the provider process dies the failure shows up as an
        // exception in the call below rather than ending this process; the client has to be
        // released on every path, which the finally block does.
        final ContentProviderClient cpc = contentResolver
                .acquireUnstableContentProviderClient(FavoriteItem.CONTENT_URI);

        try {
            // The result is the provider's count of inserted rows; any exception leaves insertNum
            // at 0, so 0 means either that nothing was inserted or that the call failed.
            insertNum = cpc.bulkInsert(FavoriteItem.CONTENT_URI,
                    valueList.toArray(new ContentValues[0]));
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Exception at bulk inserting favorite data", e);
        } finally {
            // The null check keeps release from being called when no client could be acquired for
            // the URI.
            if (cpc != null) {
                cpc.release();
            }
        }
        return insertNum;
    }
    
    /**
     * Save a desktop item into DB
     * 
     * @param context: Caller context
     * @param itemEntry: a object contain desktop item need to save.
     * @return The ID of the new item, or -1 on failure.
     */
    public static int insertDesktopItemIntoScene(Context context, FavoriteItem itemEntry) {
        ContentValues value = FavoriteItemToContentValues(itemEntry);

        // Insert ContentValues item into Scene Provider
        ContentResolver contentResolver = context.getContentResolver();
        // Stays -1 when the provider returns no URI or the call throws.
        int  itemID = -1;
        final ContentProviderClient cpc = contentResolver
                .acquireUnstableContentProviderClient(FavoriteItem.CONTENT_URI);
        try {
            Uri uri = cpc.insert(FavoriteItem.CONTENT_URI, value);
            if(uri != null){
                Logger.i(LOG_TAG, "insertScene(): create a new favorite item success with uri=" + uri);
                List<String> pathSegments = uri.getPathSegments();
                // The second path segment is taken as the new row id, so for a returned URI whose
                // path is a/42 the segments are [a, 42] and itemID becomes 42. A path with fewer
                // than two segments or a non-numeric id throws, the catch below logs it, and -1 is
                // returned.
                String id = pathSegments.get(1);
                itemID = Integer.parseInt(id);
            } else {
                Logger.e(LOG_TAG, "insertScene(): create a new favorite item fail.");
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Exception at inserting favorite data", e);
        } finally {
            if (cpc != null) {
                cpc.release();
            }
        }
        return itemID;
    }
    
    /**
     * Convert a desktop item into ContentValues format.
     * 
     * @param item: a object contain desktop item.
     */
    private static ContentValues FavoriteItemToContentValues(FavoriteItem item) {
        // These keys must match the names read back in getFavoriteItemsOfScene; the scene id is
        // stored too, so each row records which scene owns it.
        ContentValues value = new ContentValues();
        value.put("scene_id", item.getSceneId());
        value.put("title", item.getTitle());
        value.put("screen", item.getScreenId());
        value.put("cellX", item.getCellX());
        value.put("cellY", item.getCellY());
        value.put("spanX", item.getSpanX());
        value.put("spanY", item.getSpanY());
        value.put("type", item.getType());
        value.put("container", item.getContainer());
        value.put("package_name", item.getPackageName());
        value.put("class_name", item.getClassName());
        value.put("widget_name", item.getWidgetName());
        value.put("provider_name", item.getComponentName());
        // Both property sets are stored in their XML form; the query side reads these two columns
        // as blobs and parses them with setPropertiesFromXML and setLocalPropertiesFromXML.
        value.put("properties", item.getPropertiesAsXML());
        value.put("local_properties", item.getLocalPropertiesAsXML());

        // Logs every field, including both property XML values, once per converted item, so a bulk
        // insert writes one log line for each item.
        Logger.i(LOG_TAG,"FavoriteItemToContentValues, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s", item.getSceneId(),item.getTitle(),item.getScreenId(),item.getCellX(),item.getCellY(),item.getSpanX(),item.getSpanY(),item.getType(),item.getContainer(),item.getPackageName(),item.getClassName(),item.getWidgetName(),item.getComponentName(),item.getPropertiesAsXML(),item.getLocalPropertiesAsXML());
        return value;
    }
    
    /**
    * Delete all the FavoriteItem of the scene from Scene Provider
     * 
     * @param context: Caller context
    * @param sceneId: The ID of scene which owner all the items.
    * @return The number of rows deleted.
    */
    public static int deleteFavoriteItemOfScene(Context context, int sceneId) {
        Logger.d(LOG_TAG, "deleteFavoriteItemOfScene+ for id: " + sceneId);
        int deleteNum = 0;
        ContentResolver contentResolver = context.getContentResolver();
        // The scene id is appended as the last path segment, e.g. scene 5 gives CONTENT_URI/5, and
        // with a null selection the provider decides from the URI alone which rows to delete.
        Uri  uri = ContentUris.withAppendedId(FavoriteItem.CONTENT_URI, sceneId);
        final ContentProviderClient cpc = contentResolver.acquireUnstableContentProviderClient(uri);
        try {
                // The result is the provider's count of deleted rows; if the call throws,
                // deleteNum stays 0, so 0 covers both no matching rows and a failed call.
                deleteNum = cpc.delete(uri,
                                                        null,
                                                        null);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Exception at inserting favorite data", e);
        } finally {
            if (cpc != null) {
                cpc.release();
            }
        }
        Logger.d(LOG_TAG, "deleteFavoriteItemOfScene- with deleteNum: " + deleteNum);
        return deleteNum;
    }
    
    /**
     * Get all the FavoriteItem of the scene from Scene Provider
     * 
     * @param context: Caller context
     * @param sceneId: The ID of scene which owner all the items
     * @return a List with all the items of scene.
     */
    public static List<FavoriteItem> getFavoriteItemsOfScene(Context context, int sceneId) {
        Logger.d(LOG_TAG, "getFavoriteItemsOfScene+ for id: " + sceneId);
        List<FavoriteItem> sceneFavoriteItems = new ArrayList<FavoriteItem>();
        // Same URI form as in deleteFavoriteItemOfScene, so a read and a delete for one scene id
        // address the same rows.
        Uri scene_uri = ContentUris.withAppendedId(FavoriteItem.CONTENT_URI, sceneId);
       
        // The empty projection is passed unchanged; the columns are then looked up by name, and
        // Cursor.getColumnIndex returns -1 for any column the result lacks.
        String[] projection = {};
        Cursor cursor = null;
        final ContentProviderClient cpc = context.getContentResolver()
        .acquireUnstableContentProviderClient(scene_uri);
        try {
            cursor = cpc.query(scene_uri
                                                , projection
                                                , null, null, null);
         
            // Indexes are resolved once before the loop instead of once per row. If the query gave
            // a null cursor, this first call throws and the catch leaves the list empty.
            int nIndexTitle = cursor.getColumnIndex("title");
            int nIndexContainerId = cursor.getColumnIndex("container");
            int nIndexScreenId = cursor.getColumnIndex("screen");
            int nIndexCellX = cursor.getColumnIndex("cellX");
            int nIndexCellY = cursor.getColumnIndex("cellY");
            int nIndexSpanX = cursor.getColumnIndex("spanX");
            int nIndexSpanY = cursor.getColumnIndex("spanY");
            int nIndexType = cursor.getColumnIndex("type");
            int nIndexPackageName = cursor.getColumnIndex("package_name");
            int nIndexProviderName = cursor.getColumnIndex("provider_name");
            int nIndexWidgetName = cursor.getColumnIndex("widget_name");
            int nIndexClassName = cursor.getColumnIndex("class_name");
            int nIndexProperty = cursor.getColumnIndex("properties");
            int nIndexLocalProp = cursor.getColumnIndex("local_properties");
            Logger.d(LOG_TAG, "FavoriteItemsOfScene count: " + cursor.getCount());
            // On an empty cursor moveToFirst leaves the position after the last row, so the loop
            // body never runs and an empty list is returned.
            for (cursor.moveToFirst();  !cursor.isAfterLast() ;  cursor.moveToNext()) {                
                String strTitle = cursor.getString(nIndexTitle);
                int nContainer= cursor.getInt(nIndexContainerId);
                int nScreen = cursor.getInt(nIndexScreenId);
                int nCellX = cursor.getInt(nIndexCellX);
                int nCellY = cursor.getInt(nIndexCellY);
                int nSpanX= cursor.getInt(nIndexSpanX);
                int nSpanY= cursor.getInt(nIndexSpanY);
                String strType = cursor.getString(nIndexType);
                String strPackageName = cursor.getString(nIndexPackageName);
                String strProviderName = cursor.getString(nIndexProviderName);
                String strWidgetName= cursor.getString(nIndexWidgetName);
                String strClassName= cursor.getString(nIndexClassName);
                byte[] property = cursor.getBlob(nIndexProperty);
                byte[] localProperty = cursor.getBlob(nIndexLocalProp);				

                // The scene id comes from the method argument, not from a cursor column, so every
                // returned item carries the scene that was requested.
                FavoriteItem item = new FavoriteItem(
                                            		sceneId, 
                                                    nScreen,
                                                    nCellX,
                                                    nCellY,
                                                    nSpanX,
                                                    nSpanY,
                                                    nContainer);				
                item.setAsDirty(strTitle, strType, strPackageName, strClassName, strProviderName, strWidgetName);
                item.setPropertiesFromXML(property);	
                item.setLocalPropertiesFromXML(localProperty);
                // Items are added as they are built, so an exception partway through the rows
                // returns the items read up to that point.
                sceneFavoriteItems.add(item);
            }

        } catch (Exception e) {
            Logger.w(LOG_TAG, "Exception at querying favorite data", e);
        } finally {
            // The cursor is closed whether or not the loop finished; it is still null here only
            // when the query returned null or threw before it was assigned.
            if (cursor != null) {
                cursor.close();
            } else {
                Logger.w(LOG_TAG, "getFavoriteItemsOfScene retrieve null cursor.");
            }
            if (cpc != null) {
                cpc.release();
            }
        }
        Logger.d(LOG_TAG, "getFavoriteItemsOfScene-");
        return sceneFavoriteItems;
    }
}
