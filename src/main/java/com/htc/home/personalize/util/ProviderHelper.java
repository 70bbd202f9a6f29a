/*
 * Gathers the table and column names of a launcher personalization content provider, along with
 * two helpers that query it. getDataCursor adds a table name to the provider's base URI and asks
 * for the fixed projection COLUMN_NAMES. getRoomCursor queries a separate workspace-info authority
 * with no projection. Both helpers return null on failure, and the caller owns any returned
 * cursor.
 */
package com.htc.home.personalize.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ProviderHelper {
    private static final String LOG_TAG = Logger.getLogTag(ProviderHelper.class);
    public static final String TABLE_COMBINED_GADGET_ITEMS = "combined_gadget";
    public static final String TABLE_CHT_ITEMS = "cht";
    
    public static final String TABLE_FOLDER_ITEMS = "folder";
    
    public static final String TABLE_PROGRAM_ITEMS = "program";
    
    public static final String TABLE_EXT_ITEMS = "ext";
    
    public static final String TABLE_SHORTCUT_ITEMS = "shortcut";
    
    public static final String TABLE_LIVE_FOLDER_ITEMS = "live_folder";

    public static final String TABLE_MENU_ITEMS = "menu";
    
    public static final String TABLE_FUNCTION_MENU_ITEMS = "function_menu";
    
    public static final String TABLE_SETTING_WIDGET_ITEMS = "setting_widget";
    
    public static final String COLUMN_GADGET_ID = "gadgetId";
    
    public static final String COLUMN_PACKAGE_NAME = "packageName";
    
    public static final String COLUMN_CLASS_NAME = "className";
    
    public static final String COLUMN_COMPONENT = "component";
    
    public static final String COLUMN_TEXT = "text";
    
    public static final String COLUMN_ACTION_TAG = "actionTag";
    
    public static final String COLUMN_PRIORITY = "priority";
    
    public static final String COLUMN_NEXT_LEVEL = "next_level";
    
    public static final String COLUMN_CELL_WIDTH = "cell_width";
    
    public static final String COLUMN_CELL_HEIGHT = "cell_height";
    
    public static final String COLUMN_MAX_SPAN_X = "max_span_x";
    public static final String COLUMN_MAX_SPAN_Y = "max_span_y";
    
    public static final String COLUMN_IMAGE = "image";
    
    public static final String COLUMN_WIDGET_GROUP = "widget_item_is_group_item";
    
    public static final String COLUMN_WIDGET_TYPE = "widget_item_type";
    
    public static final String COLUMN_INTENT = "intent";
    
    public static final String COLUMN_INDEX = "index";
    
    /**
     * Projection used by getDataCursor for every table, so each table queried must supply all of
     * these columns.
     */
    public static String[] COLUMN_NAMES = {COLUMN_INDEX, COLUMN_TEXT, 
        COLUMN_ACTION_TAG, COLUMN_PRIORITY, 
        COLUMN_GADGET_ID, COLUMN_PACKAGE_NAME, COLUMN_CLASS_NAME, COLUMN_COMPONENT, 
        COLUMN_NEXT_LEVEL, COLUMN_INTENT, COLUMN_WIDGET_GROUP, COLUMN_WIDGET_TYPE, COLUMN_IMAGE};
    
    private static final Uri WORKSPACE_INFO_URI= Uri.parse("content://com.htc.launcher.workspaceinfo");
    
    private static final String PERSONALIZE_URI = "content://com.htc.launcher.personalize/";
    
    /**
     * The table name is added directly to PERSONALIZE_URI, so "menu" becomes that base URI
     * followed by menu. The table is expected to be one of the TABLE_ constants.
     */
    public static Cursor getDataCursor(Context ctx, String table) {
        Logger.d(LOG_TAG, "getDataCursor()");
        Logger.d(LOG_TAG, "tableName = " + table);
        
        Uri tableUri = Uri.parse(PERSONALIZE_URI+table);
        
        // An unstable client lets a crash in the provider's process show up as an exception here
        // instead of also stopping this process.
        ContentProviderClient mClient = ctx.getContentResolver().acquireUnstableContentProviderClient(tableUri);
        
        try {
            // The cursor is returned to the caller, who must close it. The finally block still
            // runs first and releases the client.
            return mClient.query(tableUri, COLUMN_NAMES, null, null, null);
        } catch (Exception e) {
             // Any failure, including the exception thrown when no client could be acquired, is
             // logged, and the method then returns null.
             Logger.w(LOG_TAG, "Exception at getDataCursor", e);
        } finally {
            if(mClient != null){
                mClient.release();
            }
        }
        return null;
    }

    /**
     * Passing a null projection requests every column the workspace-info provider exposes.
     */
    public static Cursor getRoomCursor(Context ctx) {
        ContentProviderClient mClient = ctx.getContentResolver().acquireUnstableContentProviderClient(WORKSPACE_INFO_URI);
        try {
           // As in getDataCursor, the caller receives the cursor after the client has been
           // released in finally, and is responsible for closing it.
           return mClient.query(WORKSPACE_INFO_URI, null, null, null, null);
            
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Exception at getRoomCursor", e);
            
        } finally {
            if(mClient != null){
                mClient.release();
            }
        }
        
        // This point is reached only after the query threw. The exception is logged above, and
        // null is returned instead of being rethrown.
        return null;
    }
}
