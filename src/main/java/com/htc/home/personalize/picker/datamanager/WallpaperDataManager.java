/*
 * Builds and serves the wallpaper picker's item list from two sources: downloaded resources read
 * from the external resource folder, and built-in images listed in a customization content
 * provider and stored in the system resource folder. Downloaded items always occupy picker
 * positions before built-in ones, so every index lookup first checks the download list and then
 * offsets into the built-in list. Built-in items get small preview files cached under the app's
 * files folder, which are created on load or on demand and then decoded into the base class's
 * preview cache. The constructor registers two broadcast receivers and a file observer, and deInit
 * must be called to release them; any of these events asks the base class to reload.
 */
package com.htc.home.personalize.picker.datamanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.text.TextUtils;

import com.htc.home.personalize.ImageAdjuster;
import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.PickerFragment;
import com.htc.home.personalize.picker.config.PickerConfig;
import com.htc.home.personalize.picker.config.WallpaperConfig;
import com.htc.home.personalize.picker.util.ExtraWallpaperResource;
import com.htc.home.personalize.picker.util.SystemWallpaperUtils;
import com.htc.home.personalize.picker.widget.PreviewInfoMetaData;
import com.htc.home.personalize.util.AccCustomizationUtil;
import com.htc.home.personalize.util.BitmapUtils;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

/**
 * DataManager class for managing all wallpaper data.<BR>
 * No matter where the wallpapers come from, they should be managed by this manager class.
 */
public class WallpaperDataManager extends LocalDataManager
{
	private static final String LOG_TAG = Logger.getLogTag(WallpaperDataManager.class);

	/**
	 * Media mount broadcasts carry file URIs, so the filter must declare this scheme or no media
	 * event would match.
	 */
	private static final String MEDIA_RECEIVER_SCHEME = "file";

	private static final String CUSTOMIZATION_URI_APPLICATION_LAUNCHER = "content://customization_settings/SettingTable/application_Launcher";
	private static final String BUNDLE_KEY_EXTRA_WALLPAPERS = "extra_wallpapers";
	private static final String BUNDLE_KEY_CT_WALLPAPERS = "ct_wallpapers";
	private static final String BUNDLE_KEY_PLENTY_SET = "plenty_set";
	private static final String BUNDLE_KEY_IMAGE = "image";
	private static final String EXTRA_WALLPAPER_PATH = "EXTRA_WALLPAPER_PATH";
	private static final String ACTION_SET_WALLPAPER_DOCKMODE = "com.htc.intent.ACTION_SET_WALLPAPER_DOCKMODE";
    public static final String ACTION_UPDATE_EXTRA_RESOURCE = "com.htc.home.personalize.action.UPDATE_EXTRA_RESOURCE";

    private static final String PREFERENCES_FILE_WALLPAPER_PICKER = "WallpaperPicker";
	private static final String PREFERENCES_KEY_SENSE_VERSION_OF_LAST_TIME_LAUNCH_WALLPAPER = "SenseVersionOfLastTimeLaunchWallpaper";
	private static final String PREFERENCES_VALUE_SENSE_VERSION_60 = "6.0";
	private static final String URI_STRING = "content://customization_settings/SettingTable/";

	/**
	 * Built-in items, whose image path is a bare file name resolved against the system resource
	 * folder; they can't be deleted.
	 */
	private List<WallpaperDataItem> mBuiltinWallpaperDataItemList;
	/**
	 * Downloaded items, whose image path is a full path taken from their resource; only these can
	 * be deleted, backed up and restored.
	 */
	private List<WallpaperDataItem> mDownloadWallpaperDataItemList;

	/**
	 * The media UN-MOUNT and MOUNT receiver registration.
	 */
	private MediaReceiver m_mediaReceiver;

	/**
	 * The Extra Resource UPDATE receiver
	 */
	private ExtraResourceUpdateReceier m_extraResourceUpdateReceier;

	/**
	 * The wallpaper FileObserver
	 */
	private WallpaperFileObserver m_wallpaperObserver;

	/**
	 * Subfolder of the app's files folder that holds the cached built-in preview files.
	 */
	private static String FOLDER_WALLPAPER = "wallpaper";

	/**
	 * Constructor
	 */
	public WallpaperDataManager(Context context, PickerFragment.LocalPickerProxy localPickerProxy, PickerConfig pickerConfig)
	{
		// The base constructor runs before the lists exist, so anything it triggers must not touch
		// them.
		super(context, localPickerProxy, pickerConfig);

		mBuiltinWallpaperDataItemList = new ArrayList<WallpaperDataItem>();
		mDownloadWallpaperDataItemList = new ArrayList<WallpaperDataItem>();

		Assert.assertTrue("pickerConfig should be an instance of WallpaperConfig",
				pickerConfig instanceof WallpaperConfig);

		// Listeners start as soon as the manager exists; deInit is their only release point.
		registerReceivers(context);
		registerResourceObserver(context);

	}

	private WallpaperConfig getWallpaperConfig()
	{
		PickerConfig pickerConfig = getConfig();
		Assert.assertTrue("pickerConfig should be an instance of WallpaperConfig", pickerConfig instanceof WallpaperConfig);
		return (WallpaperConfig)pickerConfig;
	}

	@Override
	public void deInit(Context context)
	{
		super.deInit(context);
		unregisterReceivers(context);
		unregisterResourceObserver();
	}

	private void registerReceivers(Context context)
	{
		registerMediaReceiver(context);
		registerUpdateReceiver(context);
	}

	private void registerMediaReceiver(Context context)
	{
        if (m_mediaReceiver == null)
        {
            m_mediaReceiver = new MediaReceiver();
        }

		IntentFilter mediaIntentFilter = new IntentFilter();
		mediaIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mediaIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaIntentFilter.addDataScheme(MEDIA_RECEIVER_SCHEME);

        // The permission argument limits delivery to senders that hold it.
        context.registerReceiver(m_mediaReceiver, mediaIntentFilter,
				"android.permission.MOUNT_UNMOUNT_FILESYSTEMS", null);
	}

	private void registerUpdateReceiver(Context context)
	{
		if (m_extraResourceUpdateReceier == null)
		{
			m_extraResourceUpdateReceier = new ExtraResourceUpdateReceier();
		}

		IntentFilter updateIntentFilter = new IntentFilter();
		updateIntentFilter.addAction(ACTION_UPDATE_EXTRA_RESOURCE);
			
		// Same pattern as the media receiver: only senders holding this permission can trigger a
		// reload.
		context.registerReceiver(m_extraResourceUpdateReceier, updateIntentFilter, 
				"com.htc.home.personalize.permission.UPDATE_EXTRA_RESOURCE", null);
	}

	private void unregisterReceivers(Context context)
	{
		if (m_mediaReceiver != null)
		{
			context.unregisterReceiver(m_mediaReceiver);
			// Clearing the field lets a later registration create a fresh receiver.
			m_mediaReceiver = null;
			Logger.d(LOG_TAG, "unregister media receiver");
		}

	    if (m_extraResourceUpdateReceier != null)
	    {
		    context.unregisterReceiver(m_extraResourceUpdateReceier);
	    	m_extraResourceUpdateReceier = null;
		    Logger.d(LOG_TAG, "unregister update receiver");
	    }
	}

    private void registerResourceObserver(Context context)
    {
    	if (m_wallpaperObserver == null)
    	{
    		// Watches the resource folder so that deleting a details file can flag a reload; see
    		// WallpaperFileObserver.
    		m_wallpaperObserver = new WallpaperFileObserver(ExtraWallpaperResource.WALLPAPER_DIR);
    	}

    	m_wallpaperObserver.startWatching();
    }

    private void unregisterResourceObserver()
    {
    	if (m_wallpaperObserver != null)
    	{
    		m_wallpaperObserver.stopWatching();
    		m_wallpaperObserver = null;
    	}
    }


	@Override
	protected List<DataItem> backupData()
	{
		// A shallow copy of the download list, so later clearing of the live list doesn't empty
		// the backup.
		ArrayList<DataItem> backUpList = new ArrayList<DataItem>(mDownloadWallpaperDataItemList);
		return backUpList;
	}

	@Override
	protected void recoverFromData(List<DataItem> data)
	{
		// Each live downloaded item takes state from every saved item with the same image path, as
		// isSameItem decides.
		for (WallpaperDataItem galleryDataItem : mDownloadWallpaperDataItemList)
		{
			for (DataItem wallpaperDataItem : data)
			{
				if (galleryDataItem.isSameItem(wallpaperDataItem))
				{
					galleryDataItem.mergeWith(wallpaperDataItem);
				}
			}
		}
	}

	@Override
	protected void loadData(Context context)
	{
		// Base loading runs first; the steps below depend on the order shown.
		super.loadData(context);
		//need to clear old preview
		if (Utilities.isRomVersionChange(context, "rom_version_wallpaper"))
			deleteAllWallpaperPreviews(context);

		File folder = new File(getWallpaperPath(context));
		if (!folder.exists()) {
			// The cache folder must exist before built-in loading writes preview files into it.
			folder.mkdirs();
		}

		WallpaperConfig config = getWallpaperConfig();

		// Each source is loaded only when the config enables it; normal and CT built-ins share one
		// list, normal first.
		if (config.isEnableNormal())
			loadBuiltinWallpapers(context, BUNDLE_KEY_EXTRA_WALLPAPERS);

		if (config.isEnableCT())
			loadBuiltinWallpapers(context, BUNDLE_KEY_CT_WALLPAPERS);

		if (config.isEnableDownload())
			loadNetworkWallpapers(context);

		// Status is set to finished only after every enabled source has been loaded; the version
		// is recorded afterward.
		setLocalDataManagerStatus(LocalDataManagerStatus.LoadFinished);
		recordeSenseVersion(context);
	}

	/**
	 * Reads the stored version, falling back to the current one when nothing is stored, and
	 * reports a change whenever it differs from the fixed "6.0" constant.
	 */
	private boolean isCustomizationWallpaperChanged(Context context){
		String KEY_SENSE_VERION_OF_LAST_TIME_LAUNCH_WALLPAPER = "SenseVersionOfLastTimeLaunchWallpaper";
		boolean isChanged = false;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_WALLPAPER_PICKER, Context.MODE_PRIVATE);
		String last = prefs.getString(KEY_SENSE_VERION_OF_LAST_TIME_LAUNCH_WALLPAPER, AccCustomizationUtil.readSenseVersion());

		if (!PREFERENCES_VALUE_SENSE_VERSION_60.equals(last)){
			isChanged = true;
		}
		return isChanged;
	}

	/**
	 * Stores the current version under the same key that isCustomizationWallpaperChanged reads.
	 */
	private void recordeSenseVersion(Context context){
		String KEY_SENSE_VERION_OF_LAST_TIME_LAUNCH_WALLPAPER = "SenseVersionOfLastTimeLaunchWallpaper";
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_WALLPAPER_PICKER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_SENSE_VERION_OF_LAST_TIME_LAUNCH_WALLPAPER, AccCustomizationUtil.readSenseVersion());
		editor.commit();
	}

	/**
	 * Clears every file in the cache folder, then only matching files in the files folder itself.
	 */
	private void deleteAllWallpaperPreviews(Context context){

		Logger.d(LOG_TAG, "To delete wallpaper previes");

		File wallpaperFolder = new File(getWallpaperPath(context));
		if (wallpaperFolder.isDirectory())
		{
			String[] children = wallpaperFolder.list();
			if (children != null)
			{
				for (String child : children)
				{
					File prevFile = new File(wallpaperFolder, child);
					prevFile.delete();
				}
			}
		}
		
		// Only the old wallpaper previews in the files folder are deleted here.
		File oldWallpaperFolder = context.getFilesDir();
		if (oldWallpaperFolder.isDirectory()) {
			String[] children = oldWallpaperFolder.list();
			if (children != null) {
				for (String child : children) {
					
					// Matches names such as "wallpapers_1.jpg" or "wallpapers.jpg";
					// "wallpaper.jpg" doesn't match because the regex needs the "s".
					boolean isMathced = child.matches("wallpapers.*\\.jpg");
					if (isMathced) {
						Logger.d(LOG_TAG, "To delete the old wallpaper preview: " + child);
						File prevFile = new File(oldWallpaperFolder, child);
						prevFile.delete();						
					}
				}
			}
		}
	}

	@Override
	protected void preparationAtFinishLoad(Context context)
	{
		preloadPreviewImages(context);
	}

	@Override
	protected void unloadData(Context context)
	{
		super.unloadData(context);
		// Both lists are emptied, so positions are meaningless until the next load.
		mBuiltinWallpaperDataItemList.clear();
		mDownloadWallpaperDataItemList.clear();
	}

	@Override
	protected int getDataItemCount()
	{
		int count = 0;

		// Delete mode lists only downloaded items, since they alone can be removed; they come
		// first, so their positions don't move.
		if (isDeleteMode())
		{
			count = mDownloadWallpaperDataItemList.size();
		}
		else
		{
			// Example: 3 downloads and 5 built-ins give 8 items in normal mode and 3 in delete
			// mode.
			count = mDownloadWallpaperDataItemList.size() + mBuiltinWallpaperDataItemList.size();
		}

		return count;
	}

	@Override
	public WallpaperDataItem getPickerItem(int index)
	{
		// Positions 0 to downloadListCount-1 map to downloads; higher positions map to built-ins.
		int downloadListCount = mDownloadWallpaperDataItemList.size();

		WallpaperDataItem pickerItem = null;

		// Out-of-range indexes, including negative ones, return null instead of throwing.
		if (index >= 0 && index < getCount())
		{
			if (index < downloadListCount)
			{
				pickerItem = mDownloadWallpaperDataItemList.get(index);
			}
			else
			{
				// Example: with 3 downloads, index 4 becomes built-in position 1.
				int nBuiltPos = index - downloadListCount;
				pickerItem = mBuiltinWallpaperDataItemList.get(nBuiltPos);
			}
		}

		return pickerItem;
	}

	@Override
	protected void generateCachePreview(Context context, int position)
	{
		int downloadListCount = mDownloadWallpaperDataItemList.size();

		int nOrientation = context.getResources().getConfiguration().orientation;
		boolean bIsPortrait = (nOrientation == Configuration.ORIENTATION_PORTRAIT);

		if (position < downloadListCount)
		{
			WallpaperDataItem wallpaperItem = mDownloadWallpaperDataItemList.get(position);
			// A downloaded item's preview path is already a full path from its resource, so no
			// cache folder is added.
			generateWallpaperCachePreview(context, wallpaperItem, wallpaperItem.getPreviewPath(bIsPortrait));
		}
		else
		{
			int nBuiltPos = position - downloadListCount;

			if (nBuiltPos >= 0 && nBuiltPos < mBuiltinWallpaperDataItemList.size())
			{
				WallpaperDataItem wallpaperItem = mBuiltinWallpaperDataItemList.get(nBuiltPos);

				// A built-in preview path is only a file name, so it is resolved inside the cache
				// folder; orientation picks portrait or landscape.
				String cachePreviewPath = getWallpaperPath(context) + wallpaperItem.getPreviewPath(bIsPortrait);
				File cachePreviewFile = new File(cachePreviewPath);

				if (!cachePreviewFile.exists())
				{
					String imageFileName = wallpaperItem.getImagePath();
					// Loading creates only portrait previews, so the landscape file is often first
					// made here.
					generateBuiltInPreviewImage(context, imageFileName, cachePreviewFile);
				}

				generateWallpaperCachePreview(context, wallpaperItem, cachePreviewPath);
			}
			else
			{
				Logger.w(LOG_TAG, "generateCachePreview for index out of mBuiltinWallpaperDataItemList size.");
			}
		}
	}

	@Override
	public String getItemLabel(Context context, int position)
	{
		WallpaperDataItem item = getPickerItem(position);
		// Built-in items have an empty label; only a missing item yields null.
		return (item == null) ? null : item.getLabel();
	}

	@Override
	public int getItemPosition(Context context, String key)
	{
		// Only downloaded items are searched; built-ins have no resource id, so -1 means no match
		// or a built-in key. A null key throws.
		int returnValue = -1;
		int downloadListCount = mDownloadWallpaperDataItemList.size();
		for (int j = 0; j < downloadListCount; j++)
		{
			if (key.equals(mDownloadWallpaperDataItemList.get(j).mExtraResource.getExtraResourceId()))
			{
				// The loop keeps going after a match, so with duplicate ids the last one wins.
				returnValue = j;
			}
		}

		return returnValue;
	}

	@Override
	public void onDelete(Context context)
	{
		// Items are cleared through their resources, not removed from the list; the list changes
		// only when the data is reloaded.
		int downloadListCount = mDownloadWallpaperDataItemList.size();

		// Delete all marked downloaded wallpaper
		for (int i = 0; i < downloadListCount; i++)
		{
			if (mDownloadWallpaperDataItemList.get(i).isMarked())
			{
				deleteNetworkWallpaper(i);
			}
		}
		// Runs once after the loop, even when nothing was marked.
		notifyDataDeleted();
	}

	@Override
	public void onApply(Context context, int position)
	{
		// Null means the position didn't map to an item.
		String wallpaperFilePath = getWallpaperFilePath(position);
		
		if (wallpaperFilePath == null)
		{
			Logger.w(LOG_TAG, "Fail to apply wallpaper for null wallpaper path.");
		}
		else
		{
			Utilities.applyWallpaper(context, wallpaperFilePath);
		}
	}

	@Override
	public void onApplyDockMode(Context context, int position)
	{
		// The path goes out as an intent extra for the dock-mode receiver to apply; no null check
		// is made here.
		String path = getWallpaperFilePath(position);
		Intent dockmode = new Intent();
		dockmode.setAction(ACTION_SET_WALLPAPER_DOCKMODE);
		dockmode.putExtra(EXTRA_WALLPAPER_PATH, path);
		context.sendBroadcast(dockmode);
	}

	@Override
	public void onApplyMessageMode(Activity activity, int position)
	{
		String path = getWallpaperFilePath(position);
		Intent messagemode = new Intent();
		messagemode.putExtra(EXTRA_WALLPAPER_PATH, path);
		// Returns the chosen path to the activity that launched the picker rather than applying
		// it.
		activity.setResult(Activity.RESULT_OK, messagemode);
	}

	private void generateWallpaperCachePreview(Context context, WallpaperDataItem wallpaperItem, String previewPath)
	{
		if (wallpaperItem == null)
		{
			Logger.w(LOG_TAG, "Null wallpaper item at prepareWallpaperPreview");
		}
		else
		{
			try
			{
				// Decodes the preview file at full size; any decode failure falls into the catches
				// below.
				Bitmap wallpaperPreview = BitmapUtils.decodeFile(previewPath);

				if (previewWithGradient(context, wallpaperItem))
				{
					// Labelled items, in practice downloaded ones, get a gradient, likely so the
					// label text stays readable on top.
					wallpaperPreview = BitmapUtils.generateGradientBitmap(context, wallpaperPreview);
				}

				// The preview is stored under the item key, which is the image path.
				setPreview(wallpaperItem.getItemKey(), wallpaperPreview);
			}
			catch (OutOfMemoryError | NullPointerException e)
			{
				Logger.w(LOG_TAG, "Fail to generate wallpaper cache preview: " + previewPath + ", e=" + e);
				// A failure leaves no preview stored for the item; the collection call asks the
				// runtime to free memory after an OOM.
				System.gc();
			}
			catch (Exception | Error e)
			{
				Logger.w(LOG_TAG, "Fail to generate wallpaper cache preview: " + previewPath + ", e=" + e);
				System.gc();
			}
		}
	
	}

	/**
	 * True only for a non-empty label; built-in items always have "" and so never get a gradient.
	 */
	protected boolean previewWithGradient(Context context, WallpaperDataItem dataItem)
	{
		boolean bPreviewWithGradient = false;

		if (dataItem != null)
		{
			String strItemLabel = dataItem.getLabel();

			if (strItemLabel != null && !strItemLabel.isEmpty())
			{
				bPreviewWithGradient = true;
			}
		}

		return bPreviewWithGradient;
	}

	private void loadBuiltinWallpapers(Context context, String bundleKey)
	{
		loadWallpapersInSIEByKey(context, bundleKey);
	}

	private void deleteNetworkWallpaper(int index)
	{
		if (index >= 0 && index < mDownloadWallpaperDataItemList.size())
		{
			WallpaperDataItem dataItem = mDownloadWallpaperDataItemList.get(index);

			// Only downloaded items have a resource; built-ins are unaffected.
			dataItem.removeOrCancel();
		}
		else
		{
			Logger.w(LOG_TAG, "deleteNetworkWallpaper for index out of mDownloadWallpaperDataItemList size.");
		}
	}

	private void loadNetworkWallpapers(Context context)
	{
		// Cleared first, so a reload replaces the list rather than adding to it.
		mDownloadWallpaperDataItemList.clear();

		List<ExtraWallpaperResource> extraResourceList = loadExtraWallpaperFromExternal();

		Logger.d(LOG_TAG, "loadNetworkWallpapers extraResourceList size: " + extraResourceList.size());

		int nSize = extraResourceList.size();
		for (int i = 0; i < nSize; i++)
		{
			WallpaperDataItem dataItem = convertResourceToWallpaperDataItem(context, extraResourceList.get(i));
			mDownloadWallpaperDataItemList.add(dataItem);
		}
	}

	private WallpaperDataItem convertResourceToWallpaperDataItem(Context context, ExtraWallpaperResource extraResource)
	{
		String previewPathPort = extraResource.getResourcePath(ExtraWallpaperResource.ResourceConst.THUMBNAIL_PORTRAIT);
		String previewPathLand = extraResource.getResourcePath(ExtraWallpaperResource.ResourceConst.THUMBNAIL_LANDSCAPE);
		// The no-argument path is the full image path; apply uses it as is.
		String imagePath = extraResource.getResourcePath();

		WallpaperDataItem dataItem = new WallpaperDataItem(imagePath, previewPathPort, previewPathLand, extraResource);

		return dataItem;
	}

	private void loadWallpapersInSIEByKey(Context context, String bundleKey)
	{
		Uri uri = Uri.parse(CUSTOMIZATION_URI_APPLICATION_LAUNCHER);
		// An unstable client is used, so a crash in the provider doesn't take this process down;
		// it is released in finally.
		ContentProviderClient cpClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
		Cursor c = null;
		

		try
		{
			// Only the first row is read; its "value" column holds a serialized Bundle of all
			// settings.
			c = cpClient.query(uri, null, null, null, null);
			if (c != null && c.getCount() != 0)
			{
				int idValue = c.getColumnIndexOrThrow("value");
				
				c.moveToFirst();

				byte[] buffer = c.getBlob(idValue);
				Bundle bundle = Utilities.byteArrayToBundle(buffer);

				// The sub-bundle for this key holds one entry per wallpaper. A missing sub-bundle
				// or a null client throws a RuntimeException, caught below.
				Bundle bookmarkBundle = bundle.getBundle(bundleKey);
				if (context!=null){
					// These static ImageAdjuster settings are global and apply to every later
					// adjust call, including on-demand previews.
					ImageAdjuster.targetDensity = context.getResources().getDisplayMetrics().densityDpi;
				}
				ImageAdjuster.compressQuality = 95;
				ImageAdjuster.downSampling = false;
				ImageAdjuster.dither = false;
				ImageAdjuster.format = Bitmap.CompressFormat.JPEG;

				// Entries are keyed "plenty_set1" to "plenty_setN", one-based, where N is the
				// sub-bundle size; a gap in the numbering makes getBundle return null and the call
				// after it throw.
				int size = bookmarkBundle.size();
				Logger.i(LOG_TAG, "size=" + size);

				for (int i = 0; i < size; i++)
				{
					String imageFileName = null;

					Bundle data = bookmarkBundle.getBundle(BUNDLE_KEY_PLENTY_SET + (i + 1));
					Logger.i(LOG_TAG, BUNDLE_KEY_PLENTY_SET + (i + 1));
					String str = data.getString(BUNDLE_KEY_IMAGE);
					imageFileName = (str == null) ? null : str;

					if (imageFileName == null)
					{
						Logger.e(LOG_TAG, "image file name is null");
					}
					else
					{
						Logger.i(LOG_TAG, "data.image = " + imageFileName);

						// A listed image is skipped unless its file exists in the system resource
						// folder.
						File imageFile = new File(SystemWallpaperUtils.generateWallpaperPath(SystemWallpaperUtils.SYSTEM_RESOURCE_DIR, imageFileName));

						if (!imageFile.exists())
						{
							Logger.e(LOG_TAG, "image does not exist");
						}
						else
						{
							String previewFileNamePort = generatePreviewFileName(context, imageFileName, true);
							String previewFileNameLand = generatePreviewFileName(context, imageFileName, false);

							if ((imageFileName != null) && (previewFileNamePort != null) && (previewFileNameLand != null) && (context != null))
							{
								// The item keeps only the bare file name; later steps rebuild the
								// full path.
								WallpaperDataItem dataItem = new WallpaperDataItem(imageFileName, previewFileNamePort, previewFileNameLand, null);
								mBuiltinWallpaperDataItemList.add(dataItem);

								File filesDir = context.getFilesDir();
								if (!filesDir.exists())
								{
									filesDir.mkdir();
								}

								// Only the portrait preview is made now; generateCachePreview
								// creates the landscape one when needed.
								File previewFile = new File(getWallpaperPath(context) + previewFileNamePort);
								if (!previewFile.exists()) {
									generateBuiltInPreviewImage(context, imageFileName, previewFile);
								}
							}

							Logger.i(LOG_TAG, "Cust_CustWallpaper : idx = " + i + ", Normal = " + imageFileName);
						}
					}
				}
			}
			else
			{
				Logger.w(LOG_TAG, "no wallpaper in SIE setting");
			}
		}
		catch (RuntimeException e)
		{
			// RuntimeExceptions, such as a missing column or a null bundle, only print a stack
			// trace, and items added so far stay in the list.
			e.printStackTrace();
		}
		catch (Exception e)
		{
			Logger.w(LOG_TAG, "Exception at loadWallpapersInSIEByKey", e);
		}
		finally
		{
			// Cursor and client are closed in every case, even when loading stopped midway.
			if (c != null && !c.isClosed())
			{
				c.close();
			}
			if (cpClient != null){
				cpClient.release();
			}
		}
	}

	/**
	 * Builds a preview name from the image's base name, keeping its extension.
	 */
	private String generatePreviewFileName(Context context, String imageFileName, boolean bIsPortrait)
	{
		File imageFile = new File(imageFileName);
		String strImageName = imageFile.getName();
		int len = strImageName.length();

		// File name may not contain "."; then the whole name is used as base name
		int lastExtensionIndex = strImageName.lastIndexOf(".");
		if (lastExtensionIndex == -1)
			lastExtensionIndex = len;

		String previewFileName;
		if (bIsPortrait)
		{
			// Example: "dir/sunset.jpg" gives "sunset_panel.jpg" in portrait and
			// "sunset_panel_land.jpg" in landscape.
			previewFileName = strImageName.substring(0, lastExtensionIndex) + "_panel" + strImageName.substring(lastExtensionIndex, len);
		}
		else
		{
			previewFileName = strImageName.substring(0, lastExtensionIndex) + "_panel_land" + strImageName.substring(lastExtensionIndex, len);
		}

		return previewFileName;
	}

	private void generateBuiltInPreviewImage(Context context, String imageFileName, File previewFile)
	{
		try
		{
			// Target size is the picker grid cell, taken from dimension resources.
			int width = context.getResources().getDimensionPixelSize(R.dimen.grid_picker_item_width);
			int height = context.getResources().getDimensionPixelSize(R.dimen.grid_picker_item_height);
			ImageAdjuster.adjust(SystemWallpaperUtils.generateWallpaperPath(SystemWallpaperUtils.SYSTEM_RESOURCE_DIR, imageFileName),
					previewFile.getAbsolutePath(), height, width);
		}
		catch (Exception e)
		{
			Logger.e(LOG_TAG, "generate preview image Exception e=" + e);
			e.printStackTrace();

			if (previewFile != null && previewFile.exists()) {
				// A partial file is deleted so the exists() checks elsewhere will try again
				// instead of using a broken preview.
				previewFile.delete();
			}
		}
	}

	@Override
	public boolean isWithDeletableItem()
	{
		// Built-ins can't be deleted, so only the download list counts.
		return !(mDownloadWallpaperDataItemList == null || mDownloadWallpaperDataItemList.size() == 0);
	}

	private String getWallpaperFilePath(int position)
	{
		String wallpaperFilePath = null;

		WallpaperDataItem wallpaper = getPickerItem(position);

		if (wallpaper == null)
		{
			wallpaperFilePath = null;
		}
		else if (wallpaper.mExtraResource != null)
		{
			wallpaperFilePath = wallpaper.getImagePath();
		}
		else
		{
			// Built-in image paths are bare file names, resolved against the system resource
			// folder.
			wallpaperFilePath = SystemWallpaperUtils.generateWallpaperPath(SystemWallpaperUtils.SYSTEM_RESOURCE_DIR,
					wallpaper.getImagePath());
		}

		return wallpaperFilePath;
	}

	@Override
	public PreviewInfoMetaData getPreviewInfo(Context context, int currentPosition)
	{
		// Both values come from the same position; either may be null for an out-of-range
		// position.
		String filePath = getWallpaperFilePath(currentPosition);
		String label = getItemLabel(context, currentPosition);
		return new PreviewInfoMetaData(filePath, label);
	}

	private List<ExtraWallpaperResource> loadExtraWallpaperFromExternal()
	{
		List<ExtraWallpaperResource> extraWallpapers = new ArrayList<ExtraWallpaperResource>();

		File extraResourceFolder = new File(ExtraWallpaperResource.WALLPAPER_DIR);
		// listFiles returns null when the folder is missing or unreadable; that case and an empty
		// folder both give an empty list.
		File[] extraResourceFiles = extraResourceFolder.listFiles();

		if (extraResourceFiles != null && extraResourceFiles.length > 0)
		{
			// Reverse sort by last modified time
			Arrays.sort(extraResourceFiles, new Comparator<File>()
					{
						@Override
						public int compare(final File f1, final File f2)
						{
							// Compares f2 to f1, so the newest files come first, and downloads
							// appear in the picker newest first.
							return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
						}
					});

			for (File extraResourceFile : extraResourceFiles)
			{
				String strDetailFile = extraResourceFile.getAbsolutePath();

				// Only files whose path ends with the DETAILS enum name are treated as resource
				// descriptors; their companion files are reached through the imported resource.
				if (strDetailFile.endsWith(ExtraWallpaperResource.ResourceConst.DETAILS.name()))
				{
					Logger.d(LOG_TAG, "Extra Wallpaper Resource Detail: " + strDetailFile);

					ExtraWallpaperResource extraResource = ExtraWallpaperResource
							.importExtraWallpaperResource(new File(strDetailFile));

					if (extraResource != null)
					{
						extraWallpapers.add(extraResource);
					}
					else
					{
						// Removes the suffix to get the shared resource path; example:
						// ".../abcDETAILS" becomes ".../abc".
						String strResourcePath = strDetailFile.substring(0, strDetailFile.length() -
								ExtraWallpaperResource.ResourceConst.DETAILS.name().length());

						Logger.d(LOG_TAG, "Import extra wallpaper fail. Clear all resources of resource path: " + strResourcePath);

						// A descriptor that fails to import has all files under its resource path
						// cleared, so it isn't retried on each load.
						ExtraWallpaperResource.clearExtraResourcesByResourcePath(strResourcePath);
					}
				}
			}
		}

		return extraWallpapers;
	}

	@Override
	protected boolean pickerPreviewNeedsExtraAction(Context context, int nPosition)
	{
		int downloadListCount = mDownloadWallpaperDataItemList.size();

		int nOrientation = context.getResources().getConfiguration().orientation;
		boolean bIsPortrait = (nOrientation == Configuration.ORIENTATION_PORTRAIT);

		// Downloaded positions never need extra work; their previews come with the resource.
		if (nPosition >= downloadListCount)
		{
			int nBuiltPos = nPosition - downloadListCount;

			if (nBuiltPos >= 0 && nBuiltPos < mBuiltinWallpaperDataItemList.size())
			{
				WallpaperDataItem wallpaperItem = mBuiltinWallpaperDataItemList.get(nBuiltPos);

				if (wallpaperItem != null)
				{
					String cachePreviewPath = getWallpaperPath(context) + wallpaperItem.getPreviewPath(bIsPortrait);				
					File cachePreviewFile = new File(cachePreviewPath);

					// True when a built-in item's preview for the current orientation isn't cached
					// yet, so it must be generated first.
					return !cachePreviewFile.exists();
				}
				else
				{
					Logger.d(LOG_TAG, "Wallpaper item is null. Skip to check if picker preview needs extra action.");
				}
			}
			else
			{
				Logger.w(LOG_TAG, "pickerPreviewNeedsExtraAction for index out of mBuiltinWallpaperDataItemList size.");
			}
		}

		return false;
	}

	private static String getWallpaperPath(Context context) {
		// Result ends with a separator, so callers append a bare file name directly.
		return context.getFilesDir().getAbsolutePath()+ File.separator + FOLDER_WALLPAPER+ File.separator;
	}	
	
	/**
	 * The broadcast receiver to get media mount and un-mount events, and
	 * perform proper reaction.
	 */
	private class MediaReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();

			Logger.d(LOG_TAG, "MediaReceiver.onReceive: " + strAction);

			// Mount and unmount both reload, since either can change which resources are
			// reachable.
			if (Intent.ACTION_MEDIA_UNMOUNTED.equals(strAction) ||
					Intent.ACTION_MEDIA_MOUNTED.equals(strAction))
			{
				requestToReloadData(context);
			}
		}
	}

	/**
	 * The broadcast receiver to get update events, and
	 * perform proper reaction.
	 */
	private class ExtraResourceUpdateReceier extends BroadcastReceiver
	{
		@Override
        public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();

			Logger.d(LOG_TAG, "ExtraResourceUpdateReceier.onReceive: " + strAction);

			if (ACTION_UPDATE_EXTRA_RESOURCE.equals(strAction))
			{
				// The broadcast carries no data; the whole list is reloaded.
				requestToReloadData(context);
			}
        }
	}

	/**
	 * One picker entry; downloaded items carry a resource and built-ins carry null, and that
	 * difference decides path handling, label and deletion.
	 */
	private static class WallpaperDataItem extends LocalDataItem
	{
		private String mImagePath;
		private String mPreviewPathPort;
		private String mPreviewPathLand;
		private String mLabel;

		private ExtraWallpaperResource mExtraResource;

		WallpaperDataItem(String imagePath, String previewPathPort, String previewPathLand, ExtraWallpaperResource extraResource)
		{
			mImagePath = imagePath;
			mPreviewPathPort = previewPathPort;
			mPreviewPathLand = previewPathLand;
			mExtraResource = extraResource;

			if (extraResource != null)
			{
				mLabel = extraResource.getDisplayName();
			}
			else
			{
				mLabel = "";
			}

			// The item key is the image path: full for downloads, a bare name for built-ins; it
			// keys previews and matching.
			setItemKey(getImagePath());
		}

		/**
		 * Wallpapers have one fixed source, so these source setters only log.
		 */
		@Override
		protected void setAsDownload(long time)
		{
			Logger.w(LOG_TAG, "For current, it doesn't set source as download for a wallpaper");
		}

		@Override
		protected void setAsSystem()
		{
			Logger.w(LOG_TAG, "For current, it doesn't set source as system for a wallpaper");
		}

		@Override
		protected void setAsSpecial(int command)
		{
			Logger.w(LOG_TAG, "For current, it doesn't set source as sepcial for a wallpaper");
		}

		@Override
		public boolean isSameItem(DataItem item)
		{
			boolean isSame = false;

			if (item instanceof WallpaperDataItem)
			{
				WallpaperDataItem wallpaperItem = (WallpaperDataItem) item;

				// Identity is the image path alone; TextUtils.equals treats two nulls as equal.
				if (TextUtils.equals(getImagePath(), wallpaperItem.getImagePath()))
				{
					isSame = true;
				}
				else
				{
					isSame = false;
				}
			}

			return isSame;
		}

		public String getLabel()
		{
			return mLabel;
		}

		public String getImagePath()
		{
			return mImagePath;
		}

		public String getPreviewPath(boolean isPortrait)
		{
			// Portrait and landscape previews are kept apart because each orientation has its own
			// cached file.
			return (isPortrait ? mPreviewPathPort : mPreviewPathLand);
		}

		public void removeOrCancel()
		{
			if (mExtraResource != null)
			{
				mExtraResource.clearExtraWallpaperResources();	
			}
		}
	}

	private class WallpaperFileObserver extends FileObserver
	{
		public WallpaperFileObserver(String path)
		{
			super(path);
		}

		@Override
		public void onEvent(int event, String path)
		{
			// Only deletions matter; creations and changes are ignored.
			switch (event) {
			case FileObserver.DELETE: {
				Logger.d(LOG_TAG, "WallpaperFileObserver file deleted: " + path);

				// The proxy is inherited from the base class and may be null; then the deletion is
				// only logged.
				if (m_LocalPickerProxy == null)
				{
					Logger.d(LOG_TAG, "Null local picker proxy. Skip to set to reload at resume.");
				}
				else
				{
					// Only a deleted details file flags a reload, and that reload is deferred to
					// the next resume instead of running on the observer thread.
					if (path != null && path.endsWith(ExtraWallpaperResource.ResourceConst.DETAILS.name()))
					{
						m_LocalPickerProxy.setToReloadAtResume();
					}
				}
			}
				break;
			default:
				break;
			}
		}
		
	}
}
