/*
 * Acts as a single shared coordinator for online skins: it asks a store data component for the
 * skin catalogue by broadcast, keeps the resulting list, fetches preview images and skin APKs on
 * worker threads, installs finished APKs and reports each step to registered listeners. Requests
 * go out as broadcasts, and their responses, along with download-provider, notification and
 * store-detail events, come back through onEventReceived, which routes them to the list, download,
 * cancel and launch helpers. Download state is kept per product ID in SkinDatabase (1 while
 * preparing or downloading, 0 after cancel or failure, 2 once installed), and the preparing and
 * waiting ID lists link a request to its later response. The list, listeners, context and paging
 * values are static, so getInstance must run before static helpers such as DownloadPreviews or
 * SetDownloadCompleteNotification, which read mContext.
 */
package com.htc.home.personalize.onlineskinmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Downloads;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.htc.home.personalize.R;
import com.htc.home.personalize.storedatamanager.StoreDataConsts;
import com.htc.home.personalize.storedatamanager.StoreDataManager;
import com.htc.home.personalize.storedatamanager.StoreItem;
import com.htc.home.personalize.util.FileHelper;
import com.htc.home.personalize.util.SkinDownloadUtils;
import com.htc.util.skin.HtcSkinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Only one instance is ever built, through getInstance; because most fields are static, that
 * instance and the static helpers share one skin list, one listener list and one context.
 */
public class OnlineSkinRetriever
{
    private static final String TAG = "HomePersonalize SkinPicker.OnlineSkinRetriever";
    public static final String ACTION_SKINPICKER = "com.htc.intent.ACTION_NOTIFICATION_SKINPICKER";
    private static final String ACTION_ONLINESKIN = "com.htc.skinpicker.action.ONLINESKIN";
    /**
     * Action used by the click intent that SetDownloadCompleteNotification builds and that
     * OnNotificationClicked handles.
     */
    private static final String ACTION_NOTIFICAIONCLICK = "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED";
    /**
     * Action whose handling runs on a separate thread and which both preview and APK downloads end
     * in.
     */
    private static final String ACTION_NOTIFICAIONCOMPLETE = "android.intent.action.DOWNLOAD_COMPLETED";
    /**
     * Extra key that carries the product ID (GUID) on notification click intents and on the
     * activity launch intents.
     */
    public static final String ACTION_EXTRA_NOTIFICATION_ITEM_GUID = "notification_item_id";
    /**
     * Download row ID meaning no row exists, which makes the notification carry Uri.EMPTY as its
     * data.
     */
    public static final int INVALID_ID = -1;
    
    /**
     * Stays null until the first skin list response arrives or after clearSkinList; it is replaced
     * wholesale on each response, not merged page by page.
     */
    private static ArrayList<StoreItem> mSkinList;
    /**
     * Copied from the "store_rehasnext" extra, and only on a non-empty list response, so an empty
     * response leaves the previous value in place.
     */
    private static boolean mbNext = false;
    /**
     * Start index sent with the paged request; it is recomputed from the current list size just
     * before each send.
     */
    private static int miBaseIndex = 0;
    private static int miPageSize = 10;

    private static Context mContext = null;
    /**
     * Read from the configuration at each DownloadPreviews call, and it picks both the preview URL
     * and the local preview file name.
     */
    private static int mOrientation = 0;
    private boolean mIsFirstListRetrieve = true;
    /**
     * Keeps only one list request outstanding: it is set when a request broadcast goes out and
     * cleared only by a skin-type list response, so until that arrives, further sync or retrieve
     * calls do nothing.
     */
    private boolean mIsRetrievingList = false;
         
    /**
     * Created by the constructor and walked by every Notify method; callbacks run on whichever
     * thread raised the event.
     */
    private static ArrayList<IOnlineDataListener> mArrayListener;

    /**
     * Product IDs whose download URL has been requested but not yet answered; a URL response for
     * an ID missing here is dropped, which is how a cancel that arrives before the URL stops the
     * download.
     */
    private ArrayList<String> mListPreparingDownloadItem;
    /**
     * Product IDs that the store details flow asked to download before the item was known locally;
     * NotifyListRetrieved drains them after the next list response.
     */
    private ArrayList<String> mListWaitingDownloadItem;
    private static OnlineSkinRetriever mInstance = null;
    private SkinDatabase mSkinDB;
    private StoreDataManager mStoreManager;

    private OnlineSkinRetriever(Context inContext)
    {
        mContext = inContext;
        mSkinDB = SkinDatabase.getInstance(mContext);
        mArrayListener = new ArrayList<IOnlineDataListener>();
        mListPreparingDownloadItem = new ArrayList<String>();
        mListWaitingDownloadItem = new ArrayList<String>();
        mStoreManager = new StoreDataManager(inContext, StoreDataConsts.DATATYPE_SKIN);
    }
    
    /**
     * Lazily creates the instance under the class lock; the context from the first call is kept
     * for the life of the process, and the context passed on later calls is ignored.
     */
    public static synchronized OnlineSkinRetriever getInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new OnlineSkinRetriever(context);
            
        return mInstance;
    }
    
    public StoreDataManager getStoreDataManager(){
    	return mStoreManager;
    }

    /**
     * @category Retrieve and Parse Skin
     */
    public synchronized void syncSkinList(){
    	// Asks for the skin list with -1 as both base index and page size instead of the paging
    	// values that retrieveSkinList sends; like that method, it is skipped while a request is
    	// pending.
    	Log.d(TAG, "syncSkinList");
    	if(mIsRetrievingList == false){
    		mIsRetrievingList = true;
	        Intent intentToService = new Intent();
	        intentToService.setAction("com.htc.home.personalize.storedatamanager.ACTION_GETITEMLIST");
	        intentToService.putExtra("storedata_type", StoreDataConsts.DATATYPE_SKIN);
	        intentToService.putExtra("base_idx", -1);
	        intentToService.putExtra("page_size", -1);
	        mIsFirstListRetrieve = false;
	        mContext.sendBroadcast(intentToService);
        }
    }
    
    /**
     * Requests the next page, starting where the current list ends: with 20 items held, base_idx
     * is 20 and page_size is 10; with no list, the request starts at 0.
     */
    public synchronized void retrieveSkinList()
    {
        Log.d(TAG, "RetrieveSkinList");
        if( mIsRetrievingList == false )
        {
            mIsRetrievingList = true;
            Intent intentToService = new Intent();
            intentToService.setAction("com.htc.home.personalize.storedatamanager.ACTION_GETITEMLIST");
            intentToService.putExtra("storedata_type", StoreDataConsts.DATATYPE_SKIN);
            miBaseIndex = (mSkinList!=null ? mSkinList.size() : 0);
            intentToService.putExtra("base_idx", miBaseIndex);    
            intentToService.putExtra("page_size", miPageSize);
            mIsFirstListRetrieve = false;
            mContext.sendBroadcast(intentToService);
        }
    }
    
    /**
     * Reflects only the last non-empty list response.
     */
    public static boolean hasNextPage()
    {
        return mbNext;
    }

    public static void DownloadPreviews()
    {
        Log.d(TAG, "DownloadPreviews+");
        
        if (mSkinList == null) {
            Log.w(TAG, "no skin list!");
        } else {
            mOrientation = mContext.getResources().getConfiguration().orientation;
            int nRow = mSkinList.size();
            for (int i=0; i<nRow; i++)
            {
                StoreItem currentSkin = mSkinList.get(i);
                String strGUID = currentSkin.productID;
                String strName = FileHelper.getPreviewFileName(strGUID, mOrientation);
                String strFilePath = FileHelper.getPreviewFilePath(mContext, strGUID, mOrientation);
                String strPreviewURL = "";

                if ( mOrientation == Configuration.ORIENTATION_LANDSCAPE )
                    strPreviewURL = currentSkin.previewImageLandscape;
                else
                    strPreviewURL = currentSkin.previewImagePortrait;
                
                // Previews already on disk are reused across list refreshes; cleanPreview deletes
                // them so they are fetched again.
                if( !FileHelper.IsFileExists(strFilePath) )
                {
                    DownloadTask task = new DownloadTask(0, strGUID, strPreviewURL, "image/*", strName, mContext);
                    Thread thread = new Thread(task);
                    thread.start();
                }
            }
            
            Log.d(TAG, "DownloadPreviews-");
        }
    }
    		
	/**
	 * Converts free space on /data to kilobytes: for example, 2,000 free blocks of 4,096 bytes
	 * give 8,192,000 bytes, which is 8,000 KB.
	 */
	private double getAvailablePhoneKbSpace()
	{
		StatFs stat = new StatFs("/data/" ); 
		long blockSize = stat.getBlockSize(); 
		long availableBlocks = stat.getAvailableBlocks(); 

		return ((double)availableBlocks * (double)blockSize / 1024L);
	}//End of getAvailablePhoneKbSpace
	
	/**
	 * Returns false only when the item's size string parses and exceeds free space; a null item, a
	 * size with neither "kb" nor "mb", or an unparsable number all return true, so the download is
	 * allowed to go ahead.
	 */
	public boolean IsAvailablePhoneKbSpace(StoreItem objSkin)
	{
		if( objSkin == null )
		{
			Log.e(TAG, "can not find corresponding item");
			return true;
		}

		String strSkinSize = objSkin.contentSize;
		
		Log.v(TAG, "Download skin size :" + strSkinSize);
		String strSize = null;
		// "kb" is looked for first and matching ignores case; for "1.5 MB", no "kb" is found, "mb"
		// is found at index 4, "1.5 " is cut off and trimmed, and it parses to 1.5.
		int nIdx = strSkinSize.toLowerCase().indexOf("kb");
		if( nIdx != -1 && nIdx < strSkinSize.length() )
		{
			strSkinSize = strSkinSize.substring( 0 , nIdx);			
			strSize = "kb";
		}
		
		if( strSize == null )
		{
			nIdx = strSkinSize.toLowerCase().indexOf("mb");
			if( nIdx != -1 && nIdx < strSkinSize.length() )
			{
				strSkinSize = strSkinSize.substring( 0 , nIdx);
				strSize = "mb";
			}
			else
			{
				Log.w(TAG, "can not get skin size");
				return true;
			}
		}
		
		try {
			float fSkinSize = Float.parseFloat(strSkinSize.trim());
			double fAvaiableSize = getAvailablePhoneKbSpace();

			// Converts megabytes to kilobytes so both sides are compared in KB: 1.5 MB becomes
			// 1536 KB.
			if( strSize.equals("mb"))
				fSkinSize *= 1024;
			
			Log.v(TAG, "Phone space :" +fAvaiableSize + " skin:" + fSkinSize + "(in KB)" );

			if( fAvaiableSize < fSkinSize ) 
				return false;
		}
		catch (NumberFormatException e) 
		{ 
            Log.e(TAG, "Exception occurs during parse float " + strSkinSize + ", error = " + e);
            return true;
		}
		
		return true;
		
	}
	
    /**
     * Starts the first step of a download: it asks the store component for the download URL,
     * records the ID as preparing, stores status 1 with name and version, and notifies listeners.
     * The actual APK download begins only when the URL response reaches onEventReceived. The
     * caller must pass an index that is valid for a non-null mSkinList.
     */
    public void DownloadSkinOnIndex(int nIndex)
    {
        Log.d(TAG, "DownloadSkinOnIndex+ : " + nIndex);
        
        StoreItem objSkin = (StoreItem)mSkinList.get(nIndex);
        String strGUID = objSkin.productID;
        
        Intent intent = new Intent();
    	intent.setAction("com.htc.home.personalize.storedatamanager.ACTION_GETDOWNLOADURL");
    	// Type 0 must match what the URL response handler checks for, or the response is ignored.
    	intent.putExtra("storedata_type", 0);
    	intent.putExtra("store_productid", strGUID);
    	mContext.sendBroadcast(intent);
    	
		mListPreparingDownloadItem.add(strGUID);
        mSkinDB.SetDownloadStatus(strGUID, 1, "", objSkin.displayName, objSkin.versionCode);
    	NotifyDownloadStateChanged(strGUID, 1);
    	
        Log.d(TAG, "DownloadSkinOnIndex-");
    }
    
    /**
     * Out-of-range indices are logged and ignored. Otherwise it cancels any running APK download,
     * removes the ID from the preparing list so a late URL response is dropped, resets status to 0
     * and notifies listeners.
     */
    public void CancelDownloadSkinOnIndex(int nIndex)
    {
        Log.d(TAG, "CancelDownloadSkinOnIndex+ : " + nIndex);
        
        if (nIndex < 0 || nIndex >= mSkinList.size())
		{
			Log.e(TAG, "incorrect index. " + nIndex + ", skin list size = " + mSkinList.size());
			return;
		}
        
        StoreItem item = mSkinList.get(nIndex);
        String strGUID = item.productID;
        
		SkinDownloadUtils.CancelDownloadSkinAPK(mContext, strGUID);

		mListPreparingDownloadItem.remove(strGUID);
		
		// clean status in database
		mSkinDB.SetDownloadStatus(strGUID, 0, "", item.displayName, item.versionCode);
		
		NotifyDownloadStateChanged(strGUID, 0);
		
        Log.d(TAG, "CancelDownloadSkinOnIndex-");
    }

    
    /**
     * Tells the store details screen that this one item is not downloaded; it is used when free
     * space is short or when the ID is not in the loaded list.
     */
    private void updateNotDownloadToDetail(String strID){
    	Intent intentDetails = new Intent();
    	intentDetails.setAction("com.htc.store.action.UPDATE_DOWNLOAD_STATUS");
   	 	intentDetails.putExtra("requester", "com.htc.store_oad");
   	 	ArrayList<String> GUIDs = new ArrayList<String>();
   	 	GUIDs.add(strID);
   	 	intentDetails.putExtra("online_item_ids", GUIDs);
  	 	intentDetails.putExtra("online_item_content_type", "Skin");
  	 	intentDetails.putExtra("download_status", StoreDataConsts.NOTDOWNLOAD);
  	 	mContext.sendBroadcast(intentDetails);
    }
    
    /**
     * Routes each broadcast by action: list and URL responses from the store data component, click
     * and completion events from the download provider, and download, cancel or open requests from
     * store details.
     */
    public void onEventReceived(Context context, Intent intent)
    {
        String strAction = intent.getAction();
        
        Log.d(TAG, "SkinPicker: onEventReceived : " + strAction);
      
        // List Retrieved
         if(strAction.equals("com.htc.home.personalize.storedatamanager.ACTION_GETITEMLIST_RESPONSE"))
          {
              Log.d(TAG, "Get ACTION_GETITEMLIST_RESPONSE");
              
              // Responses for other data types neither clear the in-progress flag nor touch the
              // skin list.
              int storeDataType = intent.getIntExtra("storedata_type", -1);
              if( storeDataType != StoreDataConsts.DATATYPE_SKIN )
              {
                  Log.d(TAG, "not the response for skin. type = " + storeDataType);
              }
              else
              {
                  mIsRetrievingList = false;
                  LoadSkinFromStoreManagerDB(intent);      
              }
          }
         else if(strAction.equals("com.htc.home.personalize.storedatamanager.ACTION_GETDOWNLOADURL_RESPONSE"))
          {
              Log.d(TAG, "Get ACTION_GETDOWNLOADURL_RESPONSE");

              int type = intent.getIntExtra("storedata_type", -1);
              if( type == 0 )
              {
                  // A result_code of 0 means the URL was obtained; any other value, including a
                  // missing extra (-1), takes the failure branch.
                  int result = intent.getIntExtra("result_code", -1);
                  String strProductID = intent.getStringExtra("store_productid");

                  // if download canceled, download task should not run
                  if( !mListPreparingDownloadItem.contains(strProductID) )
                  {
                      Log.d(TAG, "download has canceled guid = " + strProductID);
                      return;
                  }
                  else
                      mListPreparingDownloadItem.remove(strProductID);
                  
                  // The item is loaded by product ID from the store data rather than from
                  // mSkinList, so downloads started from details work even when no list is loaded.
                  // The APK MIME type routes the completion event to the install branch of
                  // OnDownloadManagerComplete.
                  if( result == 0 )
                  {
                      StoreItem item = StoreDataManager.loadStoreItemByProductId(context, strProductID);
                      if( item == null )
                      {
                          Log.e(TAG, "Want to download product with id does not contains in SkinList");
                          return;
                      }
                      else
                      {
                          String strURI = intent.getStringExtra("store_url");
                          Log.d(TAG, "download skin uri success: " + strURI);
                          DownloadTask downloadSkinTask = new DownloadTask(0,strProductID,strURI, "application/vnd.android.package-archive",item.displayName, mContext);
                          new Thread(downloadSkinTask).start();
                      }
                      
                  }
                  else
                  {
                      // On failure the status goes back to 0, with null name and version, so the
                      // skin can be requested again.
                      Log.d(TAG, "download skin uri fail ");
                      mSkinDB.SetDownloadStatus(strProductID, 0, null, null, null);
                      NotifyDownloadStateChanged(strProductID, 0);
                  }
              }
         }
         else if( strAction.equals(ACTION_NOTIFICAIONCLICK) )
         {
              OnNotificationClicked(context, intent);
         }
         else if( strAction.equals(ACTION_NOTIFICAIONCOMPLETE) )
         {
              // Completion handling queries the download provider and may copy files or start an
              // install, so it runs on its own thread; listeners notified from there are called on
              // that thread.
              Thread task = new Thread(new DownloadManagerCompleteTask(context, intent));
              task.start();
         }
         else if (strAction.equals("com.htc.store.action.NOTIFY_OAD"))
         {
            // Requests from the store details screen; only items whose content type is "Skin" are
            // handled.
            String viewType = intent.getStringExtra("online_item_content_type");
            // if this asset is skin, handle it.
            if (viewType.equals("Skin"))
            {
                 String strID = intent.getStringExtra("online_item_id");
                 int action = intent.getIntExtra("online_item_action", -1);
                 
                 Log.i(TAG, "Got ACTION_FROM_ASSET_DETAILS, action: " + action);
                 switch (action)
                 {
                 	 case StoreDataConsts.OAD_DOWNLOAD:
                     		// With no list loaded, an item already in the store data is checked
                     		// for space and downloaded directly; an unknown item triggers a full
                     		// list sync, and its ID is queued until the list response arrives. If
                     		// a request is already pending, syncSkinList does nothing, but that
                     		// pending response still drains the queue.
                     		if(mSkinList == null || mSkinList.size() == 0)
                     		{
                     		    StoreItem objSkin = StoreDataManager.loadStoreItemByProductId(context, strID);
                    		    if( objSkin == null ){
                    		    	Log.d(TAG, "download from detail, objSkin == null. retrieve list first");
                    		    	syncSkinList();
                    		    	mListWaitingDownloadItem.add(strID);
                    		    }else{

                 					boolean bEnableDownload = IsAvailablePhoneKbSpace(objSkin);
                     				if( bEnableDownload )
                     				{
                     					DownLoadSkinbyIntent(strID,false);
                     				}
                     				else
                     				{
                     					Log.w(TAG, "Storage is full");
                            			updateNotDownloadToDetail(strID);
                            			// framework string resource id
                            			Toast.makeText(mContext, 34341314, Toast.LENGTH_SHORT).show();
                         				return;
                     				}
                    		    }
                     		}else{
                                // With a list loaded, the first item with a matching product ID is
                                // used; if none matches, details is told the item is not
                                // downloaded.
                                int count = mSkinList.size();
                                boolean bFound = false;
	                     		for( int nIdx=0; nIdx<count; nIdx ++)
								{
									if (mSkinList.get(nIdx).productID.equals(strID))
									{
										bFound = true;
										StoreItem objSkin = mSkinList.get(nIdx);
										boolean bEnableDownload = IsAvailablePhoneKbSpace(objSkin);
										if( bEnableDownload )
										{
		                         			DownloadSkinOnIndex(nIdx);
		                         			break;
										}
										else
										{
	                            			Log.w(TAG, "Storage is full");
	                            			updateNotDownloadToDetail(strID);
                                            Toast.makeText(mContext, 34341314, Toast.LENGTH_SHORT).show();
	 	                         			return;
										}
										
									}
								}
                                if( !bFound )
                                    updateNotDownloadToDetail(strID);
                         }
	                	 break;

                     // While a list request is pending, dropping the ID from the waiting queue
                     // keeps it from starting once the list arrives.
                     case StoreDataConsts.OAD_CANCEL_DL:
                         if(mIsRetrievingList)
                             mListWaitingDownloadItem.remove(strID);
                         
                     	// With no list, an unknown item only has its status reset to 0, while a
                     	// known one goes through CancelDownLoadSkinbyIntent, which acts only at
                     	// status 1. With a list, the first match is cancelled by index, and no
                     	// match does nothing.
                     	if(mSkinList == null || mSkinList.size() == 0)
                     	{
                     	    StoreItem objSkin = StoreDataManager.loadStoreItemByProductId(context, strID);
                    	    if( objSkin == null ){
                    	    	Log.d(TAG, "cancel download from detail, objSkin == null. download skin task not start");
                    	    	mSkinDB.SetDownloadStatus(strID, 0, "", null, null);
                    	    }else{
                                CancelDownLoadSkinbyIntent(strID);
                    	    }
                     	}else {
                            int count = mSkinList.size();
                      		for( int nIdx=0; nIdx<count; nIdx ++)
							{
								if( mSkinList.get(nIdx).productID.equals(strID) )
								{
	                         		CancelDownloadSkinOnIndex(nIdx);
	                         		break;
								}
							}
                     	}
                     	break;

                     // Opens the skin picker focused on this product ID.
                     case StoreDataConsts.OAD_GO_TO:
                    	LaunchSkinPickerfromNotification(context, strID);
                        break;

                     default:
                    	 Log.w(TAG, "unhandled action: " + action);
                 }
            }
        }
   }

	/**
     * @category Download related
     */
	private void DownLoadSkinbyIntent( String strGUID , boolean isSendtoPhone)
	{
		// Same request steps as DownloadSkinOnIndex, but it finds the item by product ID, refuses
		// when the stored status is not 0 (already downloading or installed), and does not notify
		// listeners.
		Log.d(TAG, "DownLoadSkinbyIntent " + strGUID +" isSendtoPhone="+isSendtoPhone);

		int nDownloadStatus = SkinDatabase.getInstance(mContext).GetDownloadStatus(strGUID);
	    Log.d(TAG, "DownloadStatus = " + nDownloadStatus);
		StoreItem objSkin = StoreDataManager.loadStoreItemByProductId(mContext, strGUID);
		
	    if( objSkin == null )
	    {
	        Log.e(TAG, "invalid application retrieved " + strGUID);
	        return;
	    }
	    else if( nDownloadStatus != 0 )
	    {
	        Log.d(TAG, "this skin is downloading, do not download again");
	        return;
	    }
	    else
	    {
    		Log.d(TAG, "send to phone or detail page action. download item " + strGUID );
    		
            Intent intent = new Intent();
        	intent.setAction("com.htc.home.personalize.storedatamanager.ACTION_GETDOWNLOADURL");
        	intent.putExtra("storedata_type", 0);
        	intent.putExtra("store_productid", strGUID);
        	mContext.sendBroadcast(intent);
        	
    		mListPreparingDownloadItem.add(strGUID);
            mSkinDB.SetDownloadStatus(strGUID, 1, "", objSkin.displayName, objSkin.versionCode);
	    }
	}//End of DownloadSkinbyIntent

	/**
	 * Acts only when the stored status is 1; unknown items are logged and skipped, and for the
	 * rest the APK download is cancelled, the ID leaves the preparing list and the status is reset
	 * to 0, with no listener notification.
	 */
	private void CancelDownLoadSkinbyIntent( String strGUID )
	{
		Log.d(TAG, "CancelDownLoadSkinbyIntent " + strGUID);

		int nDownloadStatus = SkinDatabase.getInstance(mContext).GetDownloadStatus(strGUID);
	    Log.d(TAG, "DownloadStatus = " + nDownloadStatus);
		
	    if( nDownloadStatus != 1 )
	    {
	        Log.d(TAG, "this skin is downloaded or not download, do not cancel download");
	        return;
	    }
	    
		StoreItem objSkin = StoreDataManager.loadStoreItemByProductId(mContext, strGUID);
	    if( objSkin == null )
	    {
	        Log.e(TAG, "invalid application retrieved " + strGUID);
	        return;
	    }
	    else
	    {
    		Log.d(TAG, "detail page action. cancel download item " + strGUID );
    		SkinDownloadUtils.CancelDownloadSkinAPK(mContext, strGUID);
    		mListPreparingDownloadItem.remove(strGUID);
    		// clean status in database
    		mSkinDB.SetDownloadStatus(strGUID, 0, "", objSkin.displayName, objSkin.versionCode);
	    }
	}//End of CancelDownLoadSkinbyIntent
		
	/**
     * @category Internal Process
     */
	private void LoadSkinFromStoreManagerDB(Intent intent)
    {
        // The old list object is emptied before the field is replaced, so any reference handed out
        // earlier through getSkinList or onListRetrieved becomes empty.
        if(mSkinList==null)
            mSkinList = new ArrayList<StoreItem>();
        mSkinList.clear();
        
        mSkinList = mStoreManager.getStoreItem("Skin");
        // An empty result reports -1 to listeners and skips the next-page flag, database rows and
        // previews. A non-empty one updates the flag, ensures a status row per item, reports 0 and
        // then starts preview downloads.
        if (mSkinList.size()==0)
        {
        	NotifyListRetrieved(-1);
        }
        else
        {
        	mbNext = intent.getBooleanExtra("store_rehasnext",false);
            CreateDownloadStatusItems();
            NotifyListRetrieved(0);
            DownloadPreviews();
        }            
    }
	
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context here may be a receiver's rather than an
     * activity's; a missing activity is only logged.
     */
    private void LaunchOnlineSkinfromNotification(Context context, String strGUID)
    {
        try 
        {
            Intent intentOnlineSkin = new Intent();
            intentOnlineSkin.setAction(ACTION_ONLINESKIN);
            intentOnlineSkin.putExtra(ACTION_EXTRA_NOTIFICATION_ITEM_GUID, strGUID);
            intentOnlineSkin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentOnlineSkin);
        } 
        catch (ActivityNotFoundException e) 
        {
            Log.e(TAG, "can not found activity ACTION_ONLINESKIN");
        }
    }

    /**
     * Also reached from OAD_GO_TO; it uses the same GUID extra key as the notification intents so
     * the picker can select the item.
     */
    private void LaunchSkinPickerfromNotification(Context context, String strGUID)
    {
        try 
        {
            Intent intentSkinPicker = new Intent();
            intentSkinPicker.setAction(ACTION_SKINPICKER);
            intentSkinPicker.putExtra(ACTION_EXTRA_NOTIFICATION_ITEM_GUID, strGUID);
            intentSkinPicker.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intentSkinPicker);
        }
        catch (ActivityNotFoundException e) 
        {
            Log.e(TAG, "can not found activity ACTION_SKINPICKER");
        }
    }
    
    private void LoadSkinListFromDB( Context context )
    {
        // create empty list for the failed case
        if(mSkinList==null)
            mSkinList = new ArrayList<StoreItem>();
        mSkinList.clear();
        
        mSkinList = mStoreManager.getStoreItem("Skin");
    }
  
    /**
     * Looks up the clicked download row through the intent's data URI for its status and the GUID
     * stored in notification extras. An incomplete download tells listeners false and opens the
     * online skin screen; a completed one tells listeners true, deletes every download row
     * carrying that GUID and opens the skin picker.
     */
    private void OnNotificationClicked(Context context, Intent intent)
    {
        String atrUri = intent.getDataString();

        ContentResolver  resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Uri.parse(atrUri), new String[] { Downloads.Impl.COLUMN_STATUS , Downloads.Impl.COLUMN_NOTIFICATION_EXTRAS }, null, null, null);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            int nStatus = cursor.getInt(cursor.getColumnIndex(Downloads.Impl.COLUMN_STATUS));
            String strGUID = cursor.getString(cursor.getColumnIndex(Downloads.Impl.COLUMN_NOTIFICATION_EXTRAS));
            
            if( !Downloads.Impl.isStatusCompleted(nStatus) )
            {
                for (IOnlineDataListener listener : mArrayListener)         
                    listener.onNotificationClick(strGUID, false);

                LaunchOnlineSkinfromNotification(context, strGUID);
            }
            else
            {
                for (IOnlineDataListener listener : mArrayListener)         
                    listener.onNotificationClick(strGUID, true);
     
                String where = Downloads.Impl.COLUMN_NOTIFICATION_EXTRAS + "=?";
                String[] whereArgs = { String.valueOf(strGUID) };
                // Once the rows are deleted, a later click for the same skin finds no row and
                // takes the GUID-extra branch below.
                resolver.delete(Downloads.Impl.CONTENT_URI, where, whereArgs);
                LaunchSkinPickerfromNotification(context, strGUID);
            }
        }
        else
        {
            // The GUID extra is set by SetDownloadCompleteNotification, so clicks on that
            // notification still work when the download row is absent.
            if( intent.hasExtra(ACTION_EXTRA_NOTIFICATION_ITEM_GUID) )
            {
                String strGUID = intent.getStringExtra(ACTION_EXTRA_NOTIFICATION_ITEM_GUID);

                for (IOnlineDataListener listener : mArrayListener)         
                    listener.onNotificationClick(strGUID, true);

                LaunchSkinPickerfromNotification(context, strGUID);
            }
        }
         
        // The cursor is closed after every branch, including when it had no rows.
        if( cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Reads the package info from the downloaded APK; if it parses, the install starts with an
     * observer that carries the package name, GUID and download row ID. If the package manager or
     * the archive info is null, the status goes back to 0 and listeners are told.
     */
    private void onPhoneStoreageSkinDownloaded(Context context, String strData, String strGUID, long id)
    {
        boolean bStartInstalling = false;
        
        PackageManager pm = context.getPackageManager();
        if( pm != null )
        {
        	PackageInfo packageInfo = pm.getPackageArchiveInfo( strData, 0);
      	  
        	if (packageInfo != null) 
        	{
        		Uri installUri = Uri.fromFile(new File(strData));
        		FileHelper.installApk(mContext, installUri, new SkinInstalledObserver(packageInfo.packageName, strGUID, id),  packageInfo.packageName);
                bStartInstalling = true;
                Log.d(TAG, "Downloaded skin: PackageName=" + packageInfo.packageName + ", SkinVersion=" + packageInfo.versionCode + ", SkinVerisonName=" + packageInfo.versionName);
        	}
        }

    	if( !bStartInstalling )
    	{
    		Log.d(TAG, "can not start install apk");
    		mSkinDB.SetDownloadStatus(strGUID, 0, null, null, null);
    		NotifyDownloadStateChanged(strGUID, 0);
    	}
    }
    
    /**
     * Static, and it reads mContext, so getInstance must already have run. The notification is
     * tagged with the GUID and ID 0, so each skin has one notification that a repeat replaces.
     * Tapping it broadcasts to DownloadReceiver with the download row URI, or Uri.EMPTY for
     * INVALID_ID, plus the GUID extra.
     */
    public static void SetDownloadCompleteNotification(String strPackageName, String strGUID, long id)
    {
        int icon = android.R.drawable.stat_sys_download_done;
        long when = System.currentTimeMillis();

        String contentTitle = HtcSkinUtil.getSkinName(mContext, strPackageName);
        String contentText = mContext.getString(R.string.olrespicker_notification_downloaded);

        Uri unknownUri = (id == INVALID_ID ? Uri.EMPTY : ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id));
        
        Intent notifyIntent = new Intent(ACTION_NOTIFICAIONCLICK);
        notifyIntent.setClassName(mContext.getPackageName(), DownloadReceiver.class.getName());
        notifyIntent.putExtra(ACTION_EXTRA_NOTIFICATION_ITEM_GUID, strGUID);
        notifyIntent.setData(unknownUri);
        
        // The data URI takes part in PendingIntent matching, so different download rows get
        // separate PendingIntents; FLAG_UPDATE_CURRENT replaces the extras of one that matches.
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        
        Notification notification = new Notification(icon,  contentTitle,  when);
        notification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
        // Auto-cancel removes the notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(strGUID, 0, notification);
    }

    private void OnDownloadManagerComplete(Context context, Intent intent)
    {
        String atrUri = intent.getDataString();
        String strGUID = intent.getStringExtra(Downloads.Impl.COLUMN_NOTIFICATION_EXTRAS);
        
        //find the temp file name with preview
        String [] colums = { Downloads.Impl.COLUMN_STATUS, 
                                       Downloads.Impl._DATA, 
                                       Downloads.Impl.COLUMN_MIME_TYPE, 
                                       Downloads.Impl.COLUMN_TITLE,
                                       Downloads.Impl._ID };
        Cursor cursor = context.getContentResolver().query(Uri.parse(atrUri), colums, null, null, null);

        if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst())
        {
            String strMIME = cursor.getString(cursor.getColumnIndex(Downloads.Impl.COLUMN_MIME_TYPE));

            Log.d(TAG, "strMIME = " + strMIME);
            if( strMIME.equals("image/*") )
            {
                int nStatus = cursor.getInt(cursor.getColumnIndex(Downloads.Impl.COLUMN_STATUS));
                String strData = cursor.getString(cursor.getColumnIndex(Downloads.Impl._DATA));
                // The title column holds the name given to DownloadTask, which for previews is the
                // preview file name that CopyFile writes to.
                String strOutputFile = cursor.getString(cursor.getColumnIndex(Downloads.Impl.COLUMN_TITLE));

                if( Downloads.Impl.isStatusSuccess(nStatus) )
                    FileHelper.CopyFile(mContext, strData, strOutputFile);

                NotifyPreviewDownloaded(strGUID);
            }
            else
            {
                int nStatus = cursor.getInt(cursor.getColumnIndex(Downloads.Impl.COLUMN_STATUS));
                if( Downloads.Impl.isStatusSuccess(nStatus) )
                {
                    String strData = cursor.getString(cursor.getColumnIndex(Downloads.Impl._DATA));
                    long lId = cursor.getLong(cursor.getColumnIndex(Downloads.Impl._ID));
                    onPhoneStoreageSkinDownloaded(context, strData, strGUID, lId);
                }
                else
                {
                	if( mSkinDB != null )
                	{
                		Log.d(TAG, "download skin fail " + nStatus);
                		mSkinDB.SetDownloadStatus(strGUID, 0, null, null, null);
                		NotifyDownloadStateChanged(strGUID, 0);
                	}
                }
            }
        }

        if( cursor != null && !cursor.isClosed() ) 
            cursor.close();
    }
     
	/**
	 * Duplicates are detected with indexOf, which compares with equals. The add takes the class
	 * lock, the same one held by the static Notify methods, so it cannot run in the middle of one
	 * of their loops.
	 */
	public synchronized void RegisterDownloadEventListener(IOnlineDataListener listener)
    {
        if( mArrayListener == null )
        {
            Log.e(TAG, "invlalid listener array");
            return;
        }
        
        if( mArrayListener.indexOf(listener) != -1 )
        {
            Log.d(TAG, "the listener has been registered" + listener);
            return;
        }
        
        synchronized (OnlineSkinRetriever.class)
        {
            mArrayListener.add(listener);
        }
    }

    /**
     * The index is found before the class lock is taken, and removal is by that index; a listener
     * that was never registered is ignored.
     */
    public synchronized void UnRegisterDownloadEventListener(IOnlineDataListener listener)
    {
        if( mArrayListener == null )
        {
            Log.e(TAG, "invlalid listener array");
            return;
        }
        
        int nIndex = mArrayListener.indexOf(listener);
        synchronized (OnlineSkinRetriever.class)
        {
            if( nIndex >= 0 )
                mArrayListener.remove(nIndex);
        }
    }

    // Actions to upper layer
    private static synchronized void NotifyPreviewDownloaded(String strGUID)
    {
        // Static synchronized, so the loop holds the class lock; listeners run on the completion
        // thread that called this.
        for (IOnlineDataListener listener : mArrayListener)        	
            listener.onPreviewDownloaded(strGUID);
    }

    private static synchronized void NotifyDownloadStateChanged(String strGUID, int nState)
    {
        // Reports the state values used across this class: 0 after cancel or failure, 1 while
        // preparing or downloading, 2 after a successful install.
        for (IOnlineDataListener listener : mArrayListener)         
            listener.onDownloadStateChanged(strGUID, nState);
    }
    
    /**
     * Queued IDs are handled first, oldest first, each checked for space and then requested. An ID
     * still unknown after the sync passes the space check (null counts as enough) and is then
     * dropped by DownLoadSkinbyIntent. Listeners get the list afterwards.
     */
    private void NotifyListRetrieved(int retCode)
    {
        if(mListWaitingDownloadItem != null && mListWaitingDownloadItem.size() > 0){
            Log.d(TAG, "handle waiting download items after retrieve list");
        	do{
        		String guid = mListWaitingDownloadItem.get(0);
        		mListWaitingDownloadItem.remove(0);
        		StoreItem objSkin = StoreDataManager.loadStoreItemByProductId(mContext, guid);
	            if ( IsAvailablePhoneKbSpace(objSkin) )
	            {
	            	DownLoadSkinbyIntent(guid,false);
	            }
	            else
	            {
	            	Log.w(TAG, "Storage is full");
	                updateNotDownloadToDetail(guid);
                    Toast.makeText(mContext, 34341314, Toast.LENGTH_SHORT).show();
	            }
        	}while(mListWaitingDownloadItem.size() > 0);
        }
        
        for (IOnlineDataListener listener : mArrayListener)         
            listener.onListRetrieved(mSkinList, retCode);
    }

    // data management
    private void CreateDownloadStatusItems()
    {
    	// Makes sure SkinDatabase has a status row for every listed product ID before listeners
    	// read states.
    	for (StoreItem item : mSkinList)    		
            mSkinDB.InsertNewItem(item.productID);
    }
    
    /**
     * Returns null when there is no list or the index is at or past its end.
     */
    public StoreItem getSkinOnIndex(int nIndex)
    {
        if (mSkinList == null)
        {
            Log.e(TAG, "skin list is invalid");
            return null;
        }
        
        if( nIndex >= mSkinList.size() )
        {
            Log.e(TAG, "index is larger than the list size ( " + nIndex + ", " + mSkinList.size() + ")");
            return null;
        }
        
        return mSkinList.get(nIndex);
    }

    /**
     * Returns the shared list itself, so later responses empty the object the caller holds.
     */
    public ArrayList<StoreItem> getSkinList()
    {
        return mSkinList;
    }

    /**
     * After clearing, the next retrieveSkinList starts at base index 0, and DownloadPreviews logs
     * and returns.
     */
    public void clearSkinList()
    {
        if( mSkinList != null )
            mSkinList.clear();
        mSkinList = null;
    }
    
    /**
     * Deletes both the portrait and landscape previews of each ID, so a later DownloadPreviews
     * downloads them again.
     */
    public static void cleanPreview(Context context, List<String> IdList) {
        
        Log.d(TAG, "clean preview");
        for (String id :IdList) {
            String portPreview = FileHelper.getPreviewFilePath(context,id,Configuration.ORIENTATION_PORTRAIT);
            FileHelper.DeleteFile(context,portPreview);
            
            String landPreview = FileHelper.getPreviewFilePath(context,id,Configuration.ORIENTATION_LANDSCAPE);
            FileHelper.DeleteFile(context,landPreview);            
        }
       
    }
    
    /**
     * An inner class, so run reaches the outer instance's OnDownloadManagerComplete; its own
     * mContext field shadows the static one and holds the receiver's context.
     */
    public class DownloadManagerCompleteTask implements Runnable 
    {
        Context mContext;
        Intent mIntent;
        
        DownloadManagerCompleteTask(Context context, Intent intent)
        {
            mContext = context;
            mIntent = intent;
        }
        
        @Override
        public void run()
        {
            Log.d(TAG, "DownloadManagerCompleteTask::run");
            OnDownloadManagerComplete(mContext, mIntent);
        }
    }
    
    /**
     * Without a list, every skin row is set to status 0. With one, skins at status 1 have their
     * download cancelled and are reset, and other skins whose stored package is not the applied
     * skin are reset to 0 while keeping their package name; the applied skin is left unchanged.
     * Each reset is reported to listeners.
     */
    public class CancelDownloadAllSkin implements Runnable 
    {
        @Override
        public void run()
        {
        	if(mSkinList == null)
        	{
        		Log.w(TAG, "no skin list to be canceled!");
        		mSkinDB.setStatusToAllSkin(0);
        	}
        	else
        	{
            	for (StoreItem info : mSkinList)
            	{
            		String strGUID = info.productID;
            		
            		if( mSkinDB.GetDownloadStatus(strGUID) == 1 )
            		{
            			SkinDownloadUtils.CancelDownloadSkinAPK(mContext, strGUID);
            			mSkinDB.SetDownloadStatus(strGUID, 0, "", info.displayName, info.versionCode);
            			NotifyDownloadStateChanged(strGUID, 0);
            		}
            		else if ( !TextUtils.equals(HtcSkinUtil.getAppliedSkinPackageName(), mSkinDB.getPackageName(strGUID)))
            		{
            			mSkinDB.SetDownloadStatus(strGUID, 0,  mSkinDB.getPackageName(strGUID), info.displayName, info.versionCode);
            			NotifyDownloadStateChanged(strGUID, 0);
            		}
            			
            	}
        	}
        }
    }
    
    /**
     * A static nested class, so it uses the outer static mContext; the package manager calls
     * packageInstalled through the binder stub, off the main thread.
     */
    private static class SkinInstalledObserver extends IPackageInstallObserver.Stub
    {
        private String mstrPackageName;
        private String mstrGUID;
        private long mId;
        
        public SkinInstalledObserver(String packageName, String strGUID, long id)
        {
            mstrPackageName = packageName;
            mstrGUID = strGUID;
            mId = id;
        }

        @Override
        public void packageInstalled(String packageName, int returnCode)
                throws RemoteException {
            Log.d(TAG, "skin" + packageName + "has been installed. return code = " + returnCode );
            
            // Success stores status 2 with the installed package name, notifies listeners and
            // posts the completion notification for the download row; any other return code stores
            // 0.
            if( returnCode == PackageManager.INSTALL_SUCCEEDED )
            {
                Log.d(TAG, "Install and add to notification : " + mstrGUID);
                
                StoreItem objSkin = StoreDataManager.loadStoreItemByProductId(mContext, mstrGUID);
                
                SkinDatabase.getInstance(mContext).SetDownloadStatus(mstrGUID, 2, mstrPackageName, objSkin.displayName, objSkin.versionCode);
                NotifyDownloadStateChanged(mstrGUID, 2);

                SetDownloadCompleteNotification(mstrPackageName, mstrGUID, mId);
            }
            else
            {
                StoreItem objSkin = StoreDataManager.loadStoreItemByProductId(mContext, mstrGUID);

                SkinDatabase.getInstance(mContext).SetDownloadStatus(mstrGUID, 0, mstrPackageName, objSkin.displayName, objSkin.versionCode);
                NotifyDownloadStateChanged(mstrGUID, 0);
                // A Toast must be shown from a thread with a Looper, so it is posted to the main
                // one.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.notification_download_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
