/*
 * Lets the user pick a wallpaper category from an online store. onCreate builds the adapter and a
 * UIHandler, restores data retained across a configuration change, and lays out the screen.
 * onResume may call askDB2Load, which registers a DBReceiver and broadcasts a request for the
 * subcategory list. When the matching response arrives, the receiver unregisters itself and calls
 * reloadList. reloadList fills the shared categories list, starts a thread that downloads each
 * distinct icon URL and copies it to every icon path that needs it, and may pick a category
 * automatically. Choosing a category starts a picker for a result, which is returned to the caller
 * or passed on to another activity.
 */
package com.htc.home.personalize.catechooser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.FileUtils;
import android.util.Log;
import android.view.View;

import com.htc.cscore.util.CSUtil;
import com.htc.home.personalize.R;
import com.htc.home.personalize.abstractresource.HttpDownloader;
import com.htc.home.personalize.olrespicker.UIHandler;
import com.htc.home.personalize.storedatamanager.Category;
import com.htc.home.personalize.storedatamanager.StoreDataConsts;
import com.htc.home.personalize.storedatamanager.StoreDataManager;
import com.htc.home.personalize.storedatamanager.StoreDataUtils;
import com.htc.home.personalize.util.FileHelper;
import com.htc.home.personalize.util.Utilities;
import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.HeaderBarText;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryChooser extends Activity implements UIHandler.OnlineResourcePicker {
	private static final String TAG = CategoryChooser.class.getSimpleName();

	public static final String ACTION_ONLINE_WALLPAPER_CATEGORY = "com.htc.personalize.action.ONLINE_WALLPAPER_CATEGORY";
	public static final String ACTION_HUB_ONLINE_WALLPAPER_CATEGORY = "com.htc.home.personalize.ACTION_HUB_WALLPAPER";

	private static final String CS_LOGIN_PKG = "com.htc.cs";
	private static final String CS_LOGIN_CLASS = "com.htc.cs.activity.accountactivities.CS_login";
	private static final String CS_LOGIN_EXTRA_SOURCE = "IntentSource";
	private static final String CS_LOGIN_EXTRA_SOURCE_VALUE = "thirdPartyWIntro";
	public static final int CS_LOGIN_REQ = 5384340;

	public static final String ICON_NAME_SUFFIX = "_CATE_ICON";
	/**
	 * Does nothing beyond logging when the account is already active. Otherwise it starts the
	 * login activity for a result under CS_LOGIN_REQ, and if that activity cannot be found it
	 * finishes the given activity instead.
	 */
	public static void activateCS(Activity act) {
		boolean isActive = CSUtil.isCSActive(act);
		if (isActive) {
			Log.i(TAG, "Has been logged in");
		} else {
			Intent intent = new Intent();
			intent.setClassName(CS_LOGIN_PKG, CS_LOGIN_CLASS);
			intent.putExtra(CS_LOGIN_EXTRA_SOURCE, CS_LOGIN_EXTRA_SOURCE_VALUE);
			try {
				act.startActivityForResult(intent, CS_LOGIN_REQ);
			} catch (ActivityNotFoundException an) {
				act.finish();
			}
		}
	}

	private static final int REQ_PICKER = 5876135;
	private CategoryAdapter adapter;
	private UIHandler uiHandler;

    private Context mContext;
	private Thread mPrepareIconThread = null;
	
	private final List<Category> categories = new ArrayList<Category>();
	/**
	 * Stays -1 unless the launch action is one of the two category actions. It is sent with the
	 * list request and compared against each response's type.
	 */
	private int type = -1;

	/**
	 * Together with orientationChanged and dbReceiver, these flags decide in onResume whether to
	 * send a request, rebuild the list, or do nothing.
	 */
	private boolean dataLoaded = false;
	private boolean orientationChanged = false;

	private BroadcastReceiver dbReceiver = null;

	private HeaderBarText mHeaderText = null; 
	
	private StoreDataManager mStoreManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		// When the language has changed, retained data is ignored below, so the categories are
		// loaded again.
		boolean bLangChanged = StoreDataUtils.checkLangChange(this.mContext);
		if (mStoreManager == null)
			mStoreManager = new StoreDataManager(this.mContext, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER);
		adapter = new CategoryAdapter(this, categories);
		uiHandler = new UIHandler(this, this);
		uiHandler.setAdapter(adapter);

		Intent intent = getIntent();
		// Returning here skips initPhase1, so no layout is set for this activity.
		if (intent == null) {
			Log.e(TAG, " intent = null ");
			return;
		}

		final String action = intent.getAction();
		if (ACTION_ONLINE_WALLPAPER_CATEGORY.equals(action)||ACTION_HUB_ONLINE_WALLPAPER_CATEGORY.equals(action)) {
			type = StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER;
		}

		// The retained object is the array built in onRetainNonConfigurationInstance: index 0
		// holds dataLoaded and index 1 holds the categories list.
		Object[] tmp = (Object[]) getLastNonConfigurationInstance();
		if (tmp != null && !bLangChanged) {
			orientationChanged = true;
			dataLoaded = (Boolean) tmp[0];
			categories.addAll((List<Category>) tmp[1]);
		}

		// When offline, showNetworkSetting is set; onResume skips all loading while that flag is
		// true.
		if (!Utilities.isNetworkAvailable(this)) {
			uiHandler.showNetworkSetting = true;
			uiHandler.sendEmptyMessage(UIHandler.ALERT_NETWORK_PROBLEM);
		}
		initPhase1();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult requestCode: " + requestCode + ",resultCode: " + resultCode);
		// Only a successful picker result is handled. Results from the login or account error
		// dialogs fall through untouched.
		if (REQ_PICKER == requestCode && Activity.RESULT_OK == resultCode) {
			final String guid = data.getStringExtra("GUID");
			final int sceneId = data.getIntExtra("com.htc.launcher.scene.EXTRA_SCENE_ID", -1);

			Intent intent = new Intent();
			intent.putExtra("GUID", guid);
			// A scene id of -1 is the default for an absent extra, so in that case the extra is
			// not forwarded.
			if (-1 != sceneId) {
				intent.putExtra("com.htc.launcher.scene.EXTRA_SCENE_ID", sceneId);
			}
			// When started for a result, the choice goes back to the caller. Otherwise a follow-up
			// picker is launched, chosen by type.
			ComponentName caller = getCallingActivity();
			if (caller != null) {
				setResult(Activity.RESULT_OK, intent);
			} else {
				if (StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER == type) {
					intent.setClassName("com.htc.home.personalize", "com.htc.home.personalize.WallpaperPicker");
				} else {
					intent.setClassName("com.htc.home.personalize", "com.htc.home.personalize.scene.ScenePicker");
				}
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A request is sent again after waiting for wireless, or when nothing is loaded and no
		// request is outstanding. When loaded data came through a configuration change, reloadList
		// rebuilds from it without refetching, because categories is already non-empty.
		if (!uiHandler.showNetworkSetting) {
			if (uiHandler.waitForWireless) {
				uiHandler.waitForWireless = false;
				askDB2Load();
			} else if (!dataLoaded && dbReceiver == null) {
				askDB2Load();
			} else if (dataLoaded && orientationChanged) {
				reloadList();
			}
			orientationChanged = false;
		}
		// The receiver is registered on each resume and unregistered in onPause, so account errors
		// are handled only while this screen is in the foreground.
		IntentFilter filter = new IntentFilter("com.htc.home.personalize.storedatamanager.ACTION_MYCSEXCEPTION");
		this.registerReceiver(this.MyCSExceptionReceiver, filter);
	}

	@Override
	protected void onPause() {
		this.unregisterReceiver(this.MyCSExceptionReceiver);
		super.onPause();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The element order must match the reads in onCreate.
		Object[] ret = new Object[] { this.dataLoaded, this.categories };
		return ret;
	}

	@Override
	protected void onDestroy() {
		// Stops the icon download thread. An outstanding list receiver is unregistered, and an
		// IllegalArgumentException, raised if it was already unregistered, is only logged.
		if (mPrepareIconThread != null) {
			if(mPrepareIconThread.isAlive()){
				mPrepareIconThread.interrupt();
			}
		}
		if (dbReceiver != null) {
			try {
				unregisterReceiver(dbReceiver);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "onDestroy:", e);
			}
			dbReceiver = null;
		}
		super.onDestroy();
	}

	private BroadcastReceiver MyCSExceptionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.htc.home.personalize.storedatamanager.ACTION_MYCSEXCEPTION")) {
				int nType = intent.getIntExtra("storedata_type", -1);
				// Only errors for the category-list type are handled. A missing error_code counts
				// as MISSINGDEVICE, and codes other than the two below are ignored.
				if (nType != StoreDataConsts.DATATYPE_CATEGORYLIST) {
					Log.w(TAG, "Error type: " + nType);
					return;
				}
				int errorCode = intent.getIntExtra("error_code", StoreDataConsts.STORE_RESULT_MISSINGDEVICE);
				if (errorCode == StoreDataConsts.STORE_RESULT_MISSINGDEVICE) {
					Log.d(TAG, "error code: MISSINGDEVICE");
					Intent activityIntent = new Intent("com.htc.cs.CSWebExceptionDB.DeviceDisconnected");
					activityIntent.setClassName("com.htc.cs",
							"com.htc.cs.activity.accountactivities.CSErrorHandlingDialog");
					// Each handled error code opens the account error dialog with its own action
					// and request code.
					CategoryChooser.this.startActivityForResult(activityIntent, StoreDataConsts.REQUEST_RESIGNIN);
				} else if (errorCode == StoreDataConsts.STORE_RESULT_INVALIDCREDENTIALS) {
					Log.d(TAG, "error code: INVALIDCREDENTIALS");
					Intent activityIntent = new Intent("com.htc.cs.CSWebExceptionDB.RequireNewPassword");
					activityIntent.setClassName("com.htc.cs",
							"com.htc.cs.activity.accountactivities.CSErrorHandlingDialog");
					CategoryChooser.this.startActivityForResult(activityIntent, StoreDataConsts.REQUEST_NEW_PASSWORD);
				}
			}
		}
	};
	public void setupHeaderBar() {
		mHeaderText = (HeaderBarText)findViewById(R.id.headerTextShort);
		mHeaderText.setPrimaryVisibility(View.VISIBLE);
	}
	private void initPhase1() {
		setContentView(R.layout.olrescatchooser_main);
		setupHeaderBar();
		// Looks up the background in the skin by name and falls back to the given resource id.
		int background = HtcSkinUtil.getDrawableResIdentifier(this, "common_app_bkg", 34080439);
		this.getWindow().setBackgroundDrawableResource(background);
		int title = R.string.olrespicker_title_wallpaper;
		mHeaderText.setPrimaryText(title);
		HtcListView listView = (HtcListView) findViewById(R.id.olrescatchooser_mainlist);
		listView.setOnItemClickListener(new HtcAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(HtcAdapterView<?> parent, View view, int pos, long id) {
				choose(pos);
			}
		});
		listView.setListBackground(new ColorDrawable(getResources().getColor(R.color.picker_black_background)));
		listView.setRoundBackground(getResources().getDrawable(34078931));
		listView.setAdapter(adapter);

		View dataEmptyView = findViewById(R.id.olrespicker_nodata_view);
		// Tapping the empty view hides the list and the empty view, shows the loading text, and
		// requests the data again.
		dataEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				findViewById(R.id.olrescatchooser_mainlist).setVisibility(View.GONE);
				findViewById(R.id.olrespicker_nodata_view).setVisibility(View.GONE);
				findViewById(R.id.loading_text).setVisibility(View.VISIBLE);
				askDB2Load();
			}
		});
	}

	private void askDB2Load() {
		// A non-null dbReceiver means a request is outstanding, so repeated calls send no
		// duplicate request. The base index and page size are both sent as -1.
		if (dbReceiver == null) {
			uiHandler.sendEmptyMessage(UIHandler.SHOW_LOADING_CURSOR);
			IntentFilter myFilter = new IntentFilter("com.htc.home.personalize.storedatamanager.ACTION_GETSUBCATEGORYLIST_RESPONSE");
			dbReceiver = new DBReceiver();
			this.registerReceiver(dbReceiver, myFilter);
			Intent intentToService = new Intent("com.htc.home.personalize.storedatamanager.ACTION_GETSUBCATEGORYLIST");
			intentToService.putExtra("storedata_type", type);
			intentToService.putExtra("base_idx", -1);
			intentToService.putExtra("page_size", -1);
			this.sendBroadcast(intentToService);
		}
	}

	/**
	 * Passes the type, the chosen category's id and label, and the GUID from the launch intent
	 * when one is present.
	 */
	private void choose(int pos) {
		Intent intent = new Intent();
		intent.setAction("com.htc.personalize.action.ONLINERESPICKER_WALLPAPER");
		intent.putExtra("RES_TYPE", type);
		String guid = getIntent().getStringExtra("GUID");
		if (guid != null) {
			intent.putExtra("GUID", guid);
		}
		intent.putExtra("CATE_ID", categories.get(pos).categoryID);
		intent.putExtra("CATE_LABEL", categories.get(pos).displayName);
		startActivityForResult(intent, REQ_PICKER);
	}

	@Override
	public void updateStatus() {
	}

	@Override
	public void reloadList() {
		// A running icon thread is interrupted. A new one is started below only if the old one is
		// no longer alive.
		if (mPrepareIconThread != null) {
			if (mPrepareIconThread.isAlive()) {
				mPrepareIconThread.interrupt();
			}
		}
		// Categories are read from StoreDataManager only when the list is empty, so data retained
		// across a rotation is reused as is.
		if (categories.size() == 0) {
			categories.clear();
			categories.addAll(StoreDataManager.getWallpaperCategory(this));
			uiHandler.handleNotifyDataSetChanged(-1);
		}
		// Still empty after the read means there is nothing to show, so the no-data view replaces
		// the list.
		if (categories.size() == 0) {
			uiHandler.sendEmptyMessage(UIHandler.CHANGE_TO_NO_DATA_VIEW);
			return;
		} else {
			if (mPrepareIconThread == null || !mPrepareIconThread.isAlive()) {
				mPrepareIconThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// For example, three categories where two share URL A and one has URL B
						// give {A: [pathA1, pathA2], B: [pathB]}. A is then downloaded once and
						// copied to both paths.
						Map<String, List<String>> categoryIconURLMap = collectDuplicateCategoryIconURL(categories);
						Set<String> urlSet = categoryIconURLMap.keySet();
						for (String strUrl : urlSet) {
							Log.d(TAG, "Download url: " + strUrl);
							String strTmpFilePath = null;
							try {
								URI uri = new URI(strUrl);
								// URLs without a host are skipped, and malformed URLs are only
								// logged, so such categories keep the folder icon.
								if (uri.getHost() != null) {
									strTmpFilePath = HttpDownloader.download(uri, null, -1, mContext);
								}
							} catch (URISyntaxException e) {
								Log.w(TAG, "prepare: URISyntaxException url=" + strUrl);
								e.printStackTrace();
							}
							if (strTmpFilePath != null && !strTmpFilePath.isEmpty()) {
								List<String> iconPathSet = categoryIconURLMap.get(strUrl);
								for (String strIconPath : iconPathSet) {
									Log.d(TAG, "Copy icon to path: " + strIconPath);
									FileUtils.copyFile(new File(strTmpFilePath), new File(strIconPath));
								}
								// The list is notified after each URL's copies, so icons appear
								// one download at a time.
								if(uiHandler != null){
									uiHandler.handleNotifyDataSetChanged(-1);
								}
							}

						}
					}
				});
				mPrepareIconThread.start();
			}

			// The list is swapped in for the loading text through uiHandler.post, which runs the
			// change on the handler's thread.
			dataLoaded = true;
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.loading_text).setVisibility(View.GONE);
					findViewById(R.id.olrescatchooser_mainlist).setVisibility(View.VISIBLE);
				}
			});

			// A CATE_ID in the launch intent opens the first category with that id straight away.
			// If no category matches, the list simply stays on screen.
			String cateId = getIntent().getStringExtra("CATE_ID");
			if (cateId != null && !cateId.isEmpty()) {
				for (int i = 0; i < categories.size(); i++) {
					if (categories.get(i).categoryID.equals(cateId)) {
						choose(i);
						return;
					}
				}
			}
		}
	}

	@Override
	public void change2NoDataView() {
		findViewById(R.id.loading_text).setVisibility(View.GONE);
		findViewById(R.id.olrescatchooser_mainlist).setVisibility(View.GONE);
		findViewById(R.id.olrespicker_nodata_view).setVisibility(View.VISIBLE);
	}

	/**
	 * Groups icon file paths by their image URL, so categories that share a URL share one
	 * download.
	 */
	private Map<String, List<String>> collectDuplicateCategoryIconURL(List<Category> categoryList) {
		Log.d(TAG, "collectDuplicateCategoryIconURL");
		Map<String, List<String>> categoryIconURLMap = new HashMap<String, List<String>>();
		for (Category category : categoryList) {
			if (!categoryIconURLMap.containsKey(category.imageURL)) {
				Log.d(TAG, "Add key: " + category.imageURL);
				categoryIconURLMap.put(category.imageURL, new LinkedList<String>());
			}
			categoryIconURLMap.get(category.imageURL).add(category.generateIconImagePath(mContext));
		}
		return categoryIconURLMap;
	}

	private class DBReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.htc.home.personalize.storedatamanager.ACTION_GETSUBCATEGORYLIST_RESPONSE")) {
				int resultCode = intent.getIntExtra("result_code", -1);
				int resultType = intent.getIntExtra("storedata_type", -1);
				// Responses for another type are ignored, and the receiver stays registered for
				// its own response.
				if (resultType == type) {
					try {
						context.unregisterReceiver(this);
					} catch (IllegalArgumentException e) {
						Log.e(TAG, "dbReceiver: unregisterReceiver this=" + this, e);
					}
					dbReceiver = null;
					uiHandler.sendEmptyMessage(UIHandler.HIDE_LOADING_CURSOR);
					// No reload happens while finishing, so the activity does not open the picker
					// as it closes.
					if (isFinishing()) {
						Log.w(TAG, "dbReceiver: get Wota response while finishing");
					} else {
						reloadList();
					}
				}
			}
		}
	}

	/**
	 * Deletes one icon preview per id, named the preview directory plus the id plus
	 * ICON_NAME_SUFFIX; for example, id "42" gives previewDir + "42_CATE_ICON".
	 */
	public static void cleanPreview(Context context, List<String> IdList) {
		Log.d(TAG, "clean preview");
		for (String id : IdList) {
			String iconPreview = FileHelper.getPreviewDir(context) + id + ICON_NAME_SUFFIX;
			FileHelper.DeleteFile(context, iconPreview);	
		}
	}
}
