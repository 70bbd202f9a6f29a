package com.htc.home.personalize.util;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Reads and writes the default home view stored in the launcher settings content provider.
 */
public class HomeScreenExperienceUtilities {

	/**
	 * Task that writes the default view type to the database in the background.
	 */
	public static class AsyncWirteDBTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Callback for the end of the write; AsyncTask calls onPostExecute on the main thread.
		 */
		public interface OnAsyncWriteDBDataListener {
			/**
			 * Called after the background database write has finished.
			 */
			void onPostExecute();
		}
		
		OnAsyncWriteDBDataListener m_AsyncWriteDBDataListener;
		private int m_HomeScreenExperienceviewType;
		private Context m_Context;
		
		public void setAyncWriteDBListener(OnAsyncWriteDBDataListener listener) {
			this.m_AsyncWriteDBDataListener = listener;
		}
		
		public AsyncWirteDBTask(Context context, int homeScreenExperienceviewType) {			
			this.m_Context = context;
			this.m_HomeScreenExperienceviewType = homeScreenExperienceviewType;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The provider write blocks, so it runs here on the worker thread rather than on the
			// UI thread.
			HomeScreenExperienceUtilities.setDefaultViewType(m_Context, m_HomeScreenExperienceviewType);
			return null;
		}
		
		@Override
        protected void onPostExecute(Void result) {
			// Called unconditionally, so a listener must be set through setAyncWriteDBListener
			// before the task runs.
			m_AsyncWriteDBDataListener.onPostExecute();
        }
	}
			
	private static final String DB_TABLE_DEFAULT_VIEW = "defaultView";
    private static final String DB_AUTHORITY = "com.htc.launcher.settings";
    
	private static final String LOG_TAG = Logger.getLogTag(HomeScreenExperienceUtilities.class);
	
	/**
	 * The table name doubles as the column name, so one string serves as both the URI path and the
	 * value key.
	 */
	public static final String DEFAULT_VIEW = DB_TABLE_DEFAULT_VIEW;
	public static final int DEFAULT_VIEW_FEED = 1;
    public static final int DEFAULT_VIEW_ALL_APPS = 2;
    
    /** URI_LAUNCHER is used to access the defaultView table */
    private static final Uri URI_LAUNCHER = Uri.parse("content://" + DB_AUTHORITY + "/" + DEFAULT_VIEW + "?notify=true");
	
    /** Name of the URI query parameter for notification. */
    static final String PARAMETER_NOTIFY = "notify";
    
	/**
	 * Get DefaultView Type from DB. 
	 * 
	 * @param context The application's context.
	 *
	 * @return 1 means set Feed as default view.<br />
	 *         2 means set All Apps as default view.<br />
	 *         return -1 means something wrong when try to get the default view type.
	 */
	public static int getDefaultViewTypeFromDB(Context context) {	    
		Uri uri = HomeScreenExperienceUtilities.URI_LAUNCHER;
		// With an unstable client, a crash of the provider process surfaces as an exception here
		// instead of taking this process down with it.
		ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);		
		Cursor cursor = null;
		
		//Feed is the default view
		int nViewType = HomeScreenExperienceUtilities.DEFAULT_VIEW_FEED;
		
		try {
			// Any exception from here on is logged, and the Feed default is returned.
			cursor = providerClient.query(uri, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if(cursor.moveToFirst()){
					// Only the first row is read; a missing column yields -1 from getDBInt.
					nViewType = getDBInt(cursor, HomeScreenExperienceUtilities.DEFAULT_VIEW);
				}
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, "getDefaultViewType() e = ", e);
		} finally {
        	if (cursor != null && !cursor.isClosed()) {
        		cursor.close();
        	}
        	
        	if (providerClient != null) {
				providerClient.release();
			}
		}
		
		Logger.d(LOG_TAG, "getDefaultViewTypeFromDB = " + nViewType);		
		return nViewType;
	}

    /**
     * Update DefaultViewType to DB. 
     * 
     * @param context The application's context.
     * @param viewType DEFAULT_VIEW_FEED or DEFAULT_VIEW_ALL_APPS
     */
	public static void setDefaultViewType(Context context, int viewType) {
		ContentValues value = new ContentValues();
		ContentResolver cr = context.getContentResolver();
		ContentProviderClient mClient = cr.acquireUnstableContentProviderClient(URI_LAUNCHER);
		value.put(DB_TABLE_DEFAULT_VIEW, viewType);

		try {
			// With no selection, the update applies to every row the provider matches for this
			// URI.
			mClient.update(URI_LAUNCHER, value, null, null);
			Logger.d(LOG_TAG, "setDefaultViewType = " + viewType);
		} catch (Exception e) {
			Logger.w(LOG_TAG, "setDefaultViewType() e = ", e);
		} finally {
			if (mClient != null) {
				mClient.release();
			}
		}		
	}
	
	 /**
	  * Returns -1 when the column is absent or the read throws.
	  */
	 private static int getDBInt(Cursor cursor, String column) {
        int value = -1;
        int index = cursor.getColumnIndex(column);
        
        if (index >= 0) {
            try {
                value = cursor.getInt(index);
            } catch (Exception e) {
                Logger.e(LOG_TAG, "getDBInt() e = " + e);
            }
            
        } else {
            Logger.e(LOG_TAG, "getDBInt() incorrect index = " + index);
        }
            
        return value;
    }
	 
    /**
     * Maps a picker position to a view type: 0 gives All Apps, 1 gives Feed, and any other
     * position falls back to All Apps.
     */
    public static int getViewTypeFromPosition(int itemIndex) {
        int viewType = HomeScreenExperienceUtilities.DEFAULT_VIEW_ALL_APPS;

        switch (itemIndex) {
        case 0:
            viewType = HomeScreenExperienceUtilities.DEFAULT_VIEW_ALL_APPS;
            break;
        case 1:
            viewType = HomeScreenExperienceUtilities.DEFAULT_VIEW_FEED;
            break;
        }

        return viewType;
    }	
}
