/*
 * Keeps one SQLite table, Download, that maps each store item GUID to a download status and a skin
 * package name, behind a process-wide singleton. InsertNewItem adds a row at status 2 when the
 * item's package is already installed and at 0 otherwise. The setters change rows and also
 * broadcast the new status with the store's update action. The synchronized query and write
 * methods reopen the database when mDB is null, while UpdateSkinDatabaseByFOTA and
 * GetDownloadedSkinList log and skip instead. GetDownloadedSkinList fills the shared list that
 * getDownloadedSkinList returns.
 */
package com.htc.home.personalize.onlineskinmanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.htc.home.personalize.R;
import com.htc.home.personalize.storedatamanager.StoreDataManager;
import com.htc.home.personalize.storedatamanager.StoreItem;
import com.htc.home.personalize.util.FileHelper;
import com.htc.util.skin.HtcSkinUtil;

import java.util.ArrayList;

public class SkinDatabase extends SQLiteOpenHelper {
	public static final String TAG = "SkinPicker.OnlineSkinDatabase";
	public static final String SKINDB_NAME = "OnlineSkin.db";
	/**
	 * onUpgrade only logs, so raising this version leaves an existing table as it is.
	 */
	public static final int SKINDB_VERSION = 2;
	public static final String DB_PATH = "data/data/com.htc.skinpicker/databases/";
	public static final String ATT_GUID = "GUID";
	/**
	 * The column name is used exactly as spelled; tables already on disk were created with this
	 * string, so changing it breaks queries against them.
	 */
	public static final String ATT_DOWNLOADSTATUS = "dwonload_status";
	public static final String TABLE_DOWNLOAD = "Download";
	public static final String ATT_PACKAGENAME = "package_name";
	private static SkinDatabase mInstance = null;
			
	private SQLiteDatabase mDB = null;
	Context mContext = null;
	/**
	 * Filled by GetDownloadedSkinList and returned as is by getDownloadedSkinList; nothing in this
	 * class removes entries.
	 */
	ArrayList<String> DownloadedSkinList = new ArrayList<String>();
	
	/**
	 * Opens the database at once. If that throws, the stack trace is printed and mDB stays null,
	 * which later methods handle either by reopening or by logging and skipping.
	 */
	private SkinDatabase(Context context) {
		super(context, SKINDB_NAME, null, SKINDB_VERSION);
		mContext = context;	
		try{
			mDB = getWritableDatabase();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized on the class, so concurrent first calls create a single instance. The context
	 * from that first call stays in the instance for as long as the static reference holds it, and
	 * later contexts are ignored.
	 */
	public static synchronized SkinDatabase getInstance(Context context) {
		Log.i(TAG, "SkinDatabase getInstance");
		if(mInstance == null)
			mInstance = new SkinDatabase(context);
		return mInstance;
	}
	
	/**
	 * Closes the raw handle and then the helper, but only once the instance is collected, which
	 * cannot happen while mInstance still refers to it.
	 */
	protected void finalize() throws Throwable
	{
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
			mDB = null;
		}
		close();
		super.finalize();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CreateDownloadStateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
    }
	
	/**
	 * Sets status 0 for each listed package through SetDownloadStatusByPackageName, which also
	 * broadcasts per package. When mDB is null, nothing changes.
	 */
	public void UpdateSkinDatabaseByFOTA(ArrayList<String> DeletedSkinList)
	{
		if (mDB == null)
    	{
            Log.d(TAG, "Skin Database = null");
    	}
		else
		{			
			for(String strPackageName : DeletedSkinList)
			{
				SetDownloadStatusByPackageName(strPackageName, 0);
			}
		}		
	}
	
	/**
	 * Adds the package names of rows whose status equals 2 to DownloadedSkinList. A null cursor,
	 * no matching rows or a missing package column leave the list as it was. Each call appends, so
	 * two calls add the same names twice.
	 */
	public void GetDownloadedSkinList(){
		
	    if (mDB == null)
    	{
            Log.d(TAG, "Skin Database = null");
    	}
	    else
	    {
	    	String columns[] = { ATT_GUID, ATT_DOWNLOADSTATUS, ATT_PACKAGENAME };		
			// The literal is quoted, but the column has INTEGER affinity, so SQLite converts the
			// text to the number 2 before comparing, and rows stored as 2 match.
			String selection = ATT_DOWNLOADSTATUS +"= \"2\"";
			Cursor cursor = mDB.query(TABLE_DOWNLOAD,columns,selection, null, null, null, null);
			if (cursor != null && cursor.getCount() != 0 ) {
				
				int nColumnIndexUID = cursor.getColumnIndex(ATT_PACKAGENAME);
				if (nColumnIndexUID == -1) {
					if ( cursor.isClosed() != true) {
						cursor.close();
					}	
				}
				else
				{
					Log.i(TAG,"packageList Num "+cursor.getCount());
				    cursor.moveToFirst();
				    
				    do {
				    	String strPackage = cursor.getString(nColumnIndexUID); 
				    	
				    	DownloadedSkinList.add(strPackage);
				    	Log.i(TAG,"Uninstall "+strPackage);
					} while (cursor.moveToNext());
		
					if ( cursor.isClosed() != true) {
						cursor.close();
					}
				}				
			}
			else
			{
				if(cursor == null){
					Log.i(TAG,"cursor = null");
				}
				else{
					Log.i(TAG,"cursor.getCount() == 0");
					if ( cursor.isClosed() != true) {
						cursor.close();
					}
				}
			}
	    }		
	}

	public ArrayList<String> getDownloadedSkinList(){
		return DownloadedSkinList;	
	}
	
	/**
	 * GUID is the primary key, so there is at most one row per item; package_name has no
	 * uniqueness rule, so several GUIDs can share a package.
	 */
	public void CreateDownloadStateTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " ("+
				ATT_GUID +" TEXT PRIMARY KEY,"+
				ATT_DOWNLOADSTATUS +" INTEGER," +
				ATT_PACKAGENAME +" TEXT" +
				")");
		Log.i(TAG,"Table " + TABLE_DOWNLOAD + " created");
	}
	
	public void DropDownloadStateTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE "+ TABLE_DOWNLOAD);
		Log.i(TAG,"Table " + TABLE_DOWNLOAD + " dropped");
	}	
	
	/**
	 * Returns the package stored for the GUID, or an empty string when no row matches; a row whose
	 * package column is null yields null.
	 */
	public synchronized String getPackageName(String strID){
		String strPackage = "";
		if (mDB == null)
    	{
            mDB = getWritableDatabase();
    	}

		String selection = ATT_GUID +"= ?";
		String columns[] = { ATT_PACKAGENAME };
		Cursor cr = mDB.query(TABLE_DOWNLOAD,columns,selection, new String[] { String.valueOf(strID) }, null, null, null);
		if (cr != null) {
			if (cr.getCount() != 0) {
				cr.moveToFirst();
				strPackage = cr.getString(0);
			}
			
			if ( cr.isClosed() != true) {
				cr.close();
			}		
		}
		
		return strPackage;		
	}
	
	/**
	 * Returns the status stored for the GUID, or -1 when no row exists for it.
	 */
	public synchronized int GetDownloadStatus(String strID) {
		
		Integer nState = -1;
		if (mDB == null)
    	{
            mDB = getWritableDatabase();
    	}
		
		String selection = ATT_GUID +"= ?";
		String columns[] = { ATT_DOWNLOADSTATUS };
		Cursor cr = mDB.query(TABLE_DOWNLOAD,columns,selection, new String[] { String.valueOf(strID) }, null, null, null);
		if (cr != null) {
			if (cr.getCount() != 0) {
				cr.moveToFirst();
				nState = cr.getInt(0);
			}
			
			if ( cr.isClosed() != true) {
				cr.close();
			}		
		}
		return nState;
	}
	
	/**
	 * Does the same lookup keyed by package name. A null or empty name returns -1 without running
	 * a query, and when several rows share the package, the first row the cursor returns decides.
	 */
	public synchronized int GetDownloadStatusByPackageName(String strPackageName) {
		
		Integer nState = -1;
		if (mDB == null)
    	{
            mDB = getWritableDatabase();
    	}
		
		if(strPackageName == null || strPackageName.length() == 0)
		{
			return nState;
		}
		
		String selection = ATT_PACKAGENAME +"= ?";
		String columns[] = { ATT_DOWNLOADSTATUS };
		Cursor cr = mDB.query(TABLE_DOWNLOAD,columns,selection, new String[] { strPackageName }, null, null, null);
		if (cr != null) {
			if (cr.getCount() != 0) {
				cr.moveToFirst();
				nState = cr.getInt(0);
			}
			
			if ( cr.isClosed() != true) {
				cr.close();
			}		
		}
		return nState;
	}	
	
	/**
	 * Broadcasts before writing. The icon is the preview file for the current screen orientation,
	 * or the default skin drawable when that file is missing, decoded as RGB_565 to halve its
	 * memory. The update only touches an existing GUID row, so for a GUID never inserted the
	 * broadcast still goes out but the table stays unchanged.
	 */
	public synchronized void SetDownloadStatus(String strGUID, int nDownloadStatus, String strPackageName, String strDisplayName, String strVersion)
	{
		if (mDB == null)
    	{
            mDB = getWritableDatabase();
    	}
		Log.d(TAG, "+SetDownloadStatus ( " + strGUID + ", " + nDownloadStatus + ")");

		Intent intentDetails = new Intent();
		intentDetails.setAction("com.htc.store.action.UPDATE_DOWNLOAD_STATUS");
		intentDetails.putExtra("requester", "com.htc.store_oad");
		ArrayList<String> GUIDs = new ArrayList<String>();
		GUIDs.add(strGUID);
		intentDetails.putExtra("online_item_ids", GUIDs);
		intentDetails.putExtra("online_item_content_type", "Skin");
		intentDetails.putExtra("download_status", nDownloadStatus);
		Bundle bundle = new Bundle();
		Bitmap icon;
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inDither = false;
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		String previewPath = FileHelper.getPreviewFilePath(mContext, strGUID, mContext.getResources().getConfiguration().orientation);
		if(FileHelper.IsFileExists(previewPath))
			icon = BitmapFactory.decodeFile(previewPath, mOptions);
		else
			icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.home_picker_skin_default, mOptions);
		bundle.putParcelable("online_item_optional_icon", icon);
		bundle.putString("online_item_optional_label", strDisplayName);
		bundle.putString("online_item_optional_version", strVersion);
		intentDetails.putExtra("online_item_optional_data", bundle);
		mContext.sendBroadcast(intentDetails);

		ContentValues values = new ContentValues();
		values.put(ATT_DOWNLOADSTATUS, nDownloadStatus);
		values.put(ATT_PACKAGENAME, strPackageName);
		mDB.update(TABLE_DOWNLOAD,values, ATT_GUID + " = ?", new String[] { String.valueOf(strGUID) });
		Log.d(TAG, "-SetDownloadStatus");
	}	
	
	/**
	 * Broadcasts with the GUID of the first row that has this package, then updates every row with
	 * that package. If no row matches, nothing is broadcast and the update changes nothing.
	 */
	public synchronized void SetDownloadStatusByPackageName(String strPackageName, int nStatus)
	{
		Log.d(TAG, "+SetDownloadStatusByPackageName ( " + strPackageName + ", " + nStatus + ")");
		if (mDB == null)
    	{
            mDB = getWritableDatabase();
    	}

		String columns[] = { ATT_GUID };
		Cursor cr = mDB.query(TABLE_DOWNLOAD, columns, ATT_PACKAGENAME + " = ?", new String[] { String.valueOf(strPackageName) }, null, null, null);
		if (cr != null) {
			if (cr.getCount() != 0) {
				cr.moveToFirst();
				String strGUID = cr.getString(0);
				Intent intentDetails = new Intent();
				intentDetails.setAction("com.htc.store.action.UPDATE_DOWNLOAD_STATUS");
				intentDetails.putExtra("requester", "com.htc.store_oad");
				ArrayList<String> GUIDs = new ArrayList<String>();
				GUIDs.add(strGUID);
				intentDetails.putExtra("online_item_ids", GUIDs);
				intentDetails.putExtra("online_item_content_type", "Skin");
				intentDetails.putExtra("download_status", nStatus);
				mContext.sendBroadcast(intentDetails);
			}
			
			if ( cr.isClosed() != true) {
				cr.close();
			}		
		}
		
		ContentValues values = new ContentValues();
		values.put(ATT_DOWNLOADSTATUS, nStatus);
		values.put(ATT_PACKAGENAME, strPackageName);
		mDB.update(TABLE_DOWNLOAD,values, ATT_PACKAGENAME + " = ?", new String[] { String.valueOf(strPackageName) });
		Log.d(TAG, "-SetDownloadStatusByPackageNam");
	}

	/**
	 * Sets nStatus on every row except those whose package equals the applied skin, with one
	 * broadcast per changed row. For example, with row A on package p1, row B on p2 and p2
	 * applied, only A is broadcast and updated. TextUtils.equals treats two nulls as equal, so if
	 * no skin name is applied, rows with a null package are skipped too.
	 */
	public synchronized void setStatusToAllSkin(int nStatus)
	{
		Log.d(TAG, "+setStatusToAllSkin ( " + nStatus + ")");
		if (mDB == null)
    	{
            mDB = getWritableDatabase();
    	}

		String columns[] = { ATT_GUID, ATT_PACKAGENAME };
		// An empty selection adds no WHERE clause, so every row is read.
		Cursor cr = mDB.query(TABLE_DOWNLOAD, columns, "", null, null, null, null);
		if (cr != null) {
			if (cr.getCount() != 0) {
				cr.moveToFirst();
				do {
					Log.d(TAG, "Applied skin package name : " + cr.getString(1) + " " + HtcSkinUtil.getAppliedSkinPackageName());
					if (TextUtils.equals(HtcSkinUtil.getAppliedSkinPackageName(), cr.getString(1)) == false) {
						String strGUID = cr.getString(0);
						Intent intentDetails = new Intent();
						intentDetails.setAction("com.htc.store.action.UPDATE_DOWNLOAD_STATUS");
						intentDetails.putExtra("requester", "com.htc.store_oad");
						ArrayList<String> GUIDs = new ArrayList<String>();
						GUIDs.add(strGUID);
						intentDetails.putExtra("online_item_ids", GUIDs);
						intentDetails.putExtra("online_item_content_type", "Skin");
						intentDetails.putExtra("download_status", nStatus);
						mContext.sendBroadcast(intentDetails);
						ContentValues values = new ContentValues();
						values.put(ATT_PACKAGENAME, cr.getString(1));
						values.put(ATT_DOWNLOADSTATUS, nStatus);
						mDB.update(TABLE_DOWNLOAD, values, ATT_GUID + " = ?",
								new String[] { String.valueOf(strGUID) });
						Log.d(TAG, "Set skin : " + cr.getString(1));
					}
				} while (cr.moveToNext());
			}
			
			if ( cr.isClosed() != true) {
				cr.close();
			}		
		}
		Log.d(TAG, "-setStatusToAllSkin");
	}
	
    /**
     * Returns null, not an empty string as getPackageName does, when no file exists at DB_PATH
     * plus the database name or when no row has the package.
     */
    public synchronized String getGUIDByPackageName(String strPackage){

		String strGUID = null;
		if (mDB == null)
    	{
            mDB = getWritableDatabase();
    	}

		if(FileHelper.IsFileExists(DB_PATH+SKINDB_NAME))
		{
			String selection = ATT_PACKAGENAME +"= ?";
			String columns[] = { ATT_GUID };
			Cursor cr = mDB.query(TABLE_DOWNLOAD,columns,selection, new String[] { String.valueOf(strPackage) }, null, null, null);
			if (cr != null) {
				if (cr.getCount() != 0) {
					cr.moveToFirst();
					strGUID = cr.getString(0);
				}
				
				if ( cr.isClosed() != true) {
					cr.close();
				}		
			}			
		}
		
		return strGUID;
	}
    
	/**
	 * Adds a row for the GUID only if none exists; CONFLICT_IGNORE keeps an existing row
	 * untouched, so a repeat call never resets its status. The stored store item supplies the
	 * package name, and when getPackageInfo throws NameNotFoundException the row gets status 0 and
	 * no package name.
	 */
	public synchronized void InsertNewItem(String strGUID){
		if (mDB == null)
    	{
            mDB = getWritableDatabase();
    	}
		
		ContentValues valuesDownloadStatus = new ContentValues();
		valuesDownloadStatus.put(ATT_GUID, strGUID);
		StoreItem objSkinItem = StoreDataManager.loadStoreItemByProductId(mContext, strGUID);
		int nDownloadStatus = 0;
		if (objSkinItem != null) {
			String strPackageName = objSkinItem.appPackageName;
			
			if (strPackageName != null) {
				try{
					PackageInfo pi = mContext.getPackageManager().getPackageInfo(strPackageName,PackageManager.GET_GIDS);	    
					if (pi != null) {
						Log.d(TAG, "package " + strPackageName + " is installed");
						nDownloadStatus = 2;
					    valuesDownloadStatus.put(ATT_PACKAGENAME, strPackageName);
					} 
				} catch(PackageManager.NameNotFoundException e) {
					Log.w(TAG, "NameNotFoundException" + strPackageName);		       
				}   
			}
		}		
		valuesDownloadStatus.put(ATT_DOWNLOADSTATUS, nDownloadStatus);
		mDB.insertWithOnConflict(TABLE_DOWNLOAD, ATT_GUID, valuesDownloadStatus, SQLiteDatabase.CONFLICT_IGNORE);
	}	
	
	/**
	 * Returns an empty string for a null package name, otherwise the skin utility's name for that
	 * package; the database is not read.
	 */
	public synchronized String getSkinNameByPackageName(String strSkinPackageName){
		String strSkinName = "";
		if(strSkinPackageName == null){
			Log.w(TAG, "invalid skin name");
			strSkinName = "";
		}
		else
		{
			strSkinName = HtcSkinUtil.getSkinName(mContext, strSkinPackageName);
		}
		return strSkinName;
	}
}
