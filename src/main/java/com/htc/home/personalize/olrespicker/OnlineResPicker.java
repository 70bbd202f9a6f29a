/*
 * Shows a paged online catalogue of scenes or wallpapers in one of three layouts: a thumbnail
 * deck, a grid (ICON) or a list. onCreate takes the resource type and category from the intent
 * action, and doCreate and doNewIntent build the views, the OnlineResourceList and the shared
 * adapter. onResume restores the saved layout and calls askDB2load, which broadcasts a page
 * request; the matching response runs reloadList, which refreshes the list and switches to the
 * current layout. A trailing DummyResource stands for the next page, and the list reports status
 * changes back through update(). The selected index drives the footer buttons, the header count
 * and the label, and sceneMap (filled by scene-install broadcasts) overrides scene status in
 * fakeStatus.
 */
package com.htc.home.personalize.olrespicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.cscore.util.CSUtil;
import com.htc.home.personalize.R;
import com.htc.home.personalize.WallpaperPicker;
import com.htc.home.personalize.abstractresource.Logger;
import com.htc.home.personalize.abstractresource.PrepareThread;
import com.htc.home.personalize.abstractresource.Resource;
import com.htc.home.personalize.abstractresource.Resource.Const;
import com.htc.home.personalize.catechooser.CategoryChooser;
import com.htc.home.personalize.localresource.LocalResource;
import com.htc.home.personalize.localresource.LocalResourceList;
import com.htc.home.personalize.onlineresource.DummyResource;
import com.htc.home.personalize.onlineresource.OnlineResource;
import com.htc.home.personalize.onlineresource.OnlineResourceList;
import com.htc.home.personalize.storedatamanager.StoreDataConsts;
import com.htc.home.personalize.storedatamanager.StoreDataManager;
import com.htc.home.personalize.storedatamanager.StoreDataUtils;
import com.htc.home.personalize.util.BitmapUtils;
import com.htc.home.personalize.util.Utilities;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.AdapterView;
import com.htc.widget.DeckControl;
import com.htc.widget.DeckControlView;
import com.htc.widget.HeaderBarImage;
import com.htc.widget.HeaderBarText;
import com.htc.widget.HtcAbsListView;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcFooter;
import com.htc.widget.HtcFooterButton;
import com.htc.widget.HtcGridView;
import com.htc.widget.HtcListView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Entry points:
 * ACTION_ONLINE_ONLINERESPICKER_SCENE and ACTION_HUB_ONLINE_ONLINERESPICKER_SCENE
 * for scenes, ACTION_ONLINE_ONLINERESPICKER_WALLPAPER and
 * ACTION_HUB_ONLINE_ONLINERESPICKER_WALLPAPER with the "RES_TYPE" and
 * "CATE_ID" extras for wallpapers.
 */
public class OnlineResPicker extends Activity implements
        AdapterView.OnItemSelectedListener, HtcAdapterView.OnItemClickListener, View.OnClickListener, Observer,
        UIHandler.OnlineResourcePicker, AdapterView.OnItemClickListener{
    private static final String TAG = OnlineResPicker.class.getSimpleName();
    /**
     * Passed to the DeckControl constructor in doCreate as its cache size.
     */
    private static final int CACHE_SIZE = 20;
    /**
     * Id of the only options-menu item, which toggles between the thumbnail deck and the grid or
     * list layout.
     */
    private static final int MENU_VIEW = 1;
    /**
     * onCreate checks the incoming action against these four strings. Any other action leaves type
     * at 0 and cateId null.
     */
    public static final String ACTION_ONLINE_ONLINERESPICKER_WALLPAPER = "com.htc.personalize.action.ONLINERESPICKER_WALLPAPER";
    public static final String ACTION_ONLINE_ONLINERESPICKER_SCENE = "com.htc.personalizer.action.ONLINERESPICKER_SCENE";
    public static final String ACTION_HUB_ONLINE_ONLINERESPICKER_WALLPAPER = "com.htc.home.personalize.ACTION_HUB_WALLPAPER";
    public static final String ACTION_HUB_ONLINE_ONLINERESPICKER_SCENE = "com.htc.home.personalize.ACTION_HUB_SCENE";
    public static final String CATE_ID = "CATE_ID";
    /**
     * Read in doNewIntent as the header title, but only when the category is not the
     * "all_category" pseudo-category.
     */
    public static final String CATE_LABEL = "CATE_LABEL";
    public static final String TYPE = "RES_TYPE";
    /**
     * Intent key for a product id. An incoming value preselects that item (reloadList pages
     * forward until it is found), and goto_ puts the chosen item's id under the same key.
     */
    public static final String GUID = "GUID";
    /**
     * Handled by UpdatePanelItemReceier, which looks up the item by EXTRA_UPDATE_GUID and clears
     * its prepare-download flag.
     */
    public static final String ACTION_UDPATE_PANELITEM = "com.htc.home.personalize.action.UPDATE_PANELITEM";
    public static final String EXTRA_UPDATE_RESULT = "extra_update_result";
    public static final String EXTRA_UPDATE_GUID = "extra_update_guid";
    
    private HtcGridView mGridView;
    private HtcListView mListView;
    /**
     * Start index of the most recent page request. It is recomputed in every askDB2load before
     * sending and, being static, is shared by all instances of this class.
     */
    private static int mBaseIndex = 0;
    /**
     * Number of items requested per page. It is not reassigned in this class.
     */
    private static int mPageSize = 10;
    /**
     * Non-null exactly while a page request is outstanding. askDB2load sends nothing while it is
     * set, and onResume and onOptionsItemSelected use it to choose between the loading view and
     * the no-data view.
     */
    private DBReceiver dbReceiver = null;
    private UpdatePanelItemReceier updateItemReceiver=null;
    /**
     * Background preparation handle. reloadList pauses it before reloading and restarts it after
     * the layout switch, and onDestroy asks it to stop.
     */
    private PrepareThread thread = null;
    /**
     * Reused by doUpdateLabel, which clears it on every call to avoid a new builder per selection
     * change.
     */
    private final StringBuilder textBuffer = new StringBuilder();
    /**
     * Set only when state is restored from a configuration change. onResume uses it once to
     * rebuild the view from data already loaded, then clears it.
     */
    private boolean orientationChanged = false;
    /**
     * Product id to select once it appears in the list. reloadList clears it when the item is
     * found or when no pages remain.
     */
    private String selectGuid = null;
    DeckControlView mDeckControlView = null;
    DeckControl mDeckControl = null;
    /**
     * Placeholder bitmap decoded in initDefaultView and recycled in onDestroy.
     */
    Bitmap mPreloadBackground = null;
    /**
     * Index of the selected item in mList; -1 means nothing is selected. It is kept across
     * configuration changes.
     */
    int currentSelect = -1;
    /**
     * Becomes true after the first reload that yields items. It also gates the one-time reset of
     * scene download status in reloadList.
     */
    private boolean dataLoaded = false;
    /**
     * Maps a scene product id to the scene id that the install broadcast reported. A key present
     * here makes fakeStatus report DOWNLOADED and lets goto_ and change2DetailsView pass the scene
     * id on.
     */
    private final Map<String, Integer> sceneMap = new HashMap<String, Integer>();
    private HeaderBarText mHeaderText = null;
    private HeaderBarImage mHeaderImageRight = null;
    private HtcFooter mFooterBar = null;
    private HtcFooterButton mFooterButtonLeft = null;
    private HtcFooterButton mFooterButtonRight = null;

    private UIHandler uiHandler;
    private OnlineResourceListAdapter adapter;
    private String cateId, cateName;
    
    private OnlineResourceList mList;
    private int type; /* 1: scene, 2: wallpaper */
    /**
     * Current layout: THUMBNAIL (deck), ICON (grid) or LIST. It is set by loadAspect and by the
     * change2 view methods.
     */
    private Resource.Const currentView;
    /**
     * True between onPause and onResume. update() uses it to show a dialog in the foreground and
     * only a toast otherwise.
     */
    private boolean onPause;

    /**
     * The header shows this title followed by mHeaderCountText. The count is filled only in the
     * thumbnail layout.
     */
    private String mHeaderTitleText = "";
    private String mHeaderCountText = "";
    /**
     * Registered once, and only for scenes, in doNewIntent; unregistered in onDestroy.
     */
    private BroadcastReceiver sceneInstallReceiver;
    
    private StoreDataManager mStoreManager = null;
    private Context mContext = null;
    /**
     * result_code of the last list response. reloadList adds the next-page dummy and chases
     * selectGuid only when this is 0.
     */
    private int miDBResult = -1;
    
    /**
     * Builds the activity: restores retained state, resolves type and category from the action,
     * builds the views, then creates the list. The network check sits after doCreate because
     * uiHandler is created there, and doNewIntent needs the adapter, deck and header that doCreate
     * sets up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();

        // When the language has changed, retained state is ignored, so the list starts empty and
        // loads again from the first page.
        boolean bLangChanged = StoreDataUtils.checkLangChange(mContext);
        // The array order here must match onRetainNonConfigurationInstance: selection, loaded
        // flag, then the scene map.
        Object[] tmp = (Object[]) getLastNonConfigurationInstance();
        if (null != tmp && !bLangChanged) {
            currentSelect = (Integer) tmp[0];
            dataLoaded = (Boolean) tmp[1];
            sceneMap.putAll((Map<String, Integer>) tmp[2]);
            orientationChanged = true;
        }
        final int background = HtcSkinUtil.getDrawableResIdentifier(this, "common_app_bkg",
                34080439);
        getWindow().setBackgroundDrawableResource(background);
        
        Intent intent = getIntent();
        if (null != intent) {
            String action = intent.getAction();
            // Scene actions always browse the "all_category" pseudo-category. Wallpaper actions
            // take both the type and the category from the extras.
            if (action.equals(ACTION_ONLINE_ONLINERESPICKER_SCENE)
                    || action.equals(ACTION_HUB_ONLINE_ONLINERESPICKER_SCENE)) {
                type = StoreDataConsts.DATATYPE_SCENE;
                cateId = "all_category";
            } else if (action.equals(ACTION_ONLINE_ONLINERESPICKER_WALLPAPER)
                    || action.equals(ACTION_HUB_ONLINE_ONLINERESPICKER_WALLPAPER)) {
                type = intent.getIntExtra(TYPE, -1);
                cateId = intent.getStringExtra(CATE_ID);
            }
        }
        doCreate();
        
        // Without a network, showNetworkSetting makes onResume skip loading, and an alert is
        // queued instead.
        if(!Utilities.isNetworkAvailable(OnlineResPicker.this)) {
            uiHandler.showNetworkSetting = true;
            uiHandler.sendEmptyMessage(UIHandler.ALERT_NETWORK_PROBLEM);
        }
        
        doNewIntent(intent);
        // Created last, with the type resolved above.
        mStoreManager = new StoreDataManager(mContext,type);
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode: " + requestCode + ",resultCode: " + resultCode);
        switch (requestCode) {
        default:
            break;
        }
    }

    /**
     * loadAspect runs first so that change2LoadingView styles the right layout. Loading then takes
     * one of three branches: returning from the network settings, a first load with no request
     * outstanding, or a rebuild after rotation. For example, after a rotation with data loaded,
     * dataLoaded and orientationChanged are both true, so reloadList runs without a new request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onPause = false;
        loadAspect();
        
        if (!uiHandler.showNetworkSetting) {
            if (uiHandler.waitForWireless) {
                uiHandler.waitForWireless = false;
                change2LoadingView();
                askDB2load();
            } else if (!dataLoaded && null == dbReceiver) {
                change2LoadingView();
                askDB2load();
            } else if (dataLoaded && orientationChanged) {
                reloadList();
            }
        }
        
        orientationChanged = false;
        // Registered only once and kept until onDestroy, so item updates still arrive while the
        // activity is paused.
        if(updateItemReceiver==null){
            updateItemReceiver = new UpdatePanelItemReceier();
            IntentFilter filter = new IntentFilter(ACTION_UDPATE_PANELITEM);
            registerReceiver(updateItemReceiver,filter);
        }
        
        // Registered on every resume and unregistered in onPause, so account errors are handled
        // only in the foreground.
        IntentFilter interFilter = new IntentFilter("com.htc.home.personalize.storedatamanager.ACTION_MYCSEXCEPTION");
        registerReceiver(MyCSExceptionReceiver, interFilter);
    }

    /**
     * Hands the selection, the loaded flag and the scene map to the next instance. onCreate reads
     * them back by position.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        Object[] tmp = { currentSelect, dataLoaded, sceneMap };
        return tmp;
    }

    @Override
    protected void onPause() {
        onPause = true;
        unregisterReceiver(MyCSExceptionReceiver);
        super.onPause();
    }
    
    /**
     * Tears down in order: receivers first, then the preparation thread, then the deck, the views
     * and finally the list. Unregistering dbReceiver and MyCSExceptionReceiver is wrapped, so a
     * RuntimeException is logged and the rest of the teardown still runs.
     */
    @Override
    protected void onDestroy() {
        if (null != sceneInstallReceiver) {
            unregisterReceiver(sceneInstallReceiver);
            sceneInstallReceiver = null;
        }
        if (null != dbReceiver) {
            try {
                unregisterReceiver(dbReceiver);
            } catch (RuntimeException e) {
                Logger.e(TAG, "onDestroy: unreg dbReceiver", e);
            }
            dbReceiver = null;
        }
        if(null != updateItemReceiver){
            unregisterReceiver(updateItemReceiver);
            updateItemReceiver=null;
        }
        if (null != MyCSExceptionReceiver) {
            try {
                unregisterReceiver(MyCSExceptionReceiver);
            } catch (RuntimeException e) {
                Logger.e(TAG, "onDestroy: unreg MyCSExceptionReceiver", e);
            }
            MyCSExceptionReceiver = null;
        }
        // Stops background preparation before the deck, views and list it feeds are released.
        PrepareThread.askToStopPreparing(thread);
        mDeckControl.destroy();    
        mDeckControlView.release();
        if (null != mPreloadBackground) {
            mPreloadBackground.recycle();
        }
        
        if (null != mGridView) {
            mGridView.setVisibility(View.GONE);
            mGridView.setAdapter(null);
        }
        if (null != mDeckControl && null != mDeckControlView) {
            mDeckControl.setOnItemSelectedListener(null);
            mDeckControlView.setVisibility(View.GONE);
        }
        if (null != mListView) {
            mListView.setVisibility(View.GONE);
            mListView.setAdapter(null);
        }
        // The list is detached from the adapter before its own onDestroy. mList is then nulled, so
        // the DBReceiver, reloadList's posted runnable and the other receivers see null and skip
        // their work.
        if (null != mList) {
            adapter.setOnlineResourceList(null);
            mList.onDestroy();
            mList = null;
        }
        mStoreManager = null;
        Logger.d(TAG, "onDestroy: set list to null");
	super.onDestroy();
    }

    /**
     * -1 is inside changeSelect's accepted range, so this clears the selection.
     */
    @Override
    public void onNothingSelected(final AdapterView<?> arg0) {
        changeSelect(-1);
    }

    @Override
    public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int pos, final long arg3) {
        changeSelect(pos);
    }

    /**
     * Handles clicks from the grid and list views. The trailing DummyResource is ignored. In the
     * grid, a click both selects the item and opens the store details page.
     */
    @Override
    public void onItemClick(HtcAdapterView<?> arg0, View arg1, int pos,
            long arg3) {
        OnlineResource res = mList.get(pos);
        if (null != res && !(res instanceof DummyResource)) {
            changeSelect(pos);
            if (Const.ICON == currentView) {
                change2DetailsView();
            }
        }
    }
    
    /**
     * Acts only on the item that is already selected, and uses onTap(false), so a tap here can
     * never cancel a running download.
     */
    @Override
    public void onItemClick(final AdapterView<?> arg0, final View arg1, final int pos, final long arg3) {
        if (pos == currentSelect) {
            onTap(false);
        }
    }

    /**
     * The right footer button calls onTap(true), which may cancel a download. Any other registered
     * view (the left footer button) opens the details page.
     */
    @Override
    public void onClick(final View btn) {
        if (btn == mFooterButtonRight) {
            onTap(true);
        } else {
            change2DetailsView();
        }
    }
    
    /**
     * Adds the item with an empty title. onPrepareOptionsMenu sets its title and icon from
     * currentView each time the menu opens.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        menu.add(0, MENU_VIEW, 0, "");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem item = menu.findItem(MENU_VIEW);
        // From the thumbnail deck, the item offers the grid for ATG-server wallpapers and the list
        // for everything else. From the grid or list, it offers a return to the panel.
        switch (currentView) {
        case THUMBNAIL:
            if (StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER == type) {
                item.setTitle(R.string.wallpaper_menu_grid);
                item.setIcon(34079526);
            } else {
                item.setTitle(R.string.menu_list);
                item.setIcon(34079530);
            }
            break;
        case ICON:
        case LIST:
            item.setTitle(R.string.panel);
            item.setIcon(34081209);
            break;
        default:
            break;
        }
        return true;
    }
    
    /**
     * Switches between the same layout pairs the menu offers. If the list is still empty, it then
     * shows the loading view when a request is outstanding and the no-data view otherwise.
     * saveAspect then persists the choice.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == MENU_VIEW) {
            switch (currentView) {
            case THUMBNAIL:
                Logger.d("ANALYTIC_HomePersonalize", "[OnlineResPicker]THUMBNAIL");
                if (StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER == type) {
                    change2GridView();
                } else {
                    change2ListView();
                }
                break;
            case ICON:
            case LIST:
                Logger.d("ANALYTIC_HomePersonalize", "[OnlineResPicker]ICON/LIST");
                change2ThumbnailView();
                break;
            default:
                break;
            }
            if (mList.size() == 0) {
                if (null != dbReceiver) {
                    change2LoadingView();
                } else {
                    change2NoDataView();
                }
            }
            saveAspect();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Observer callback from OnlineResourceList. data is a four-element array: previous status,
     * resource, action code and result code. The resource may be null, so status and label are
     * derived null-safely.
     */
    public void update(final Observable list, final Object data) {
        final Object[] tmp = (Object[]) data;
        final Const oldStatus = (Const) tmp[0];
        final OnlineResource res = (OnlineResource) tmp[1];
        final int action = (Integer) tmp[2];
        final int result = (Integer) tmp[3];
        final Const status = null == res ? null : res.getStatus();
        final String label = null == res ? null : res.getDisplayName();

        Log.d(TAG, "update: label=" + label + " oldStatus=" + oldStatus + " status=" + status
                + " action=" + action + " result=" + result);
        // For scenes, two transitions are ignored: DOWNLOADING to DOWNLOADED, and DOWNLOADED to
        // ONLINE for a scene already in sceneMap. fakeStatus keeps the first showing as
        // downloading until the install broadcast fills sceneMap, and keeps the second showing as
        // downloaded.
        if (StoreDataConsts.DATATYPE_SCENE == type && null != res
                && ((Const.DOWNLOADING == oldStatus && Const.DOWNLOADED == res.getStatus()) // DOWNLOADING --> DOWNLOADED
                || (Const.DOWNLOADED == oldStatus && Const.ONLINE == res.getStatus() && null != sceneMap.get(res.getProductID())))) {  // DOWNLOADED --> ONLINE
        } else {
            // Actions 1 and 11 to 13 with a resource refresh that resource's row. Action 14, or a
            // null resource, passes -1 to handleUpdateStatus.
            switch(action) {
            case 1:
            case 11:
            case 12:
            case 13:
            case 14:
                if (null != res && 14 != action) {
                    if (null != mList) {
                        uiHandler.handleUpdateStatus(mList.indexOfGuid(res.getProductID()));
                    }
                } else {
                    uiHandler.handleUpdateStatus(-1);
                }
                break;
            case 10:
                // Each storage or limit result shows an alert through the handler while in the
                // foreground, and only a toast while paused.
                if (-10 == result) { // sd card not ready
                    if (!onPause) {
                        uiHandler.sendEmptyMessage(UIHandler.ALERT_SD_NOT_READY);
                    } else {
                        Log.w(TAG, "SD card not ready.");
                        // only toast on sd card not ready during this case
                        uiHandler.post(new Runnable(){
							@Override
							public void run() {

                                Toast.makeText(OnlineResPicker.this,
                                        R.string.olrespicker_sdnotready_mesg,
                                        Toast.LENGTH_SHORT).show();
							}                            
                        });
                    }
                } else if (-11 == result) { // sd card is full
                    if (!onPause) {
                        uiHandler.sendEmptyMessage(UIHandler.ALERT_NO_ENOUGH_STORAGE);
                    } else {
                        Log.w(TAG, "Not enough storage.");
                        // only toast on sd card not enough during this case
                        uiHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(OnlineResPicker.this,
                                        R.string.olrespicker_storgaefull_mesg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else if (-20 == result) { // reached limit of list
                    if (!onPause) {
                        uiHandler.sendEmptyMessage(UIHandler.ALERT_LIMIT_REACHED);
                    } else {
                        Log.w(TAG, "Reached limit count.");
                        // only toast on reached limit count during this case
                        uiHandler.post(new Runnable(){
							@Override
							public void run() {

                                Toast.makeText(OnlineResPicker.this,
                                        R.string.dialog_content_maximun_scene,
                                        Toast.LENGTH_SHORT).show();
							}                            
                        });
                    }
                } else if (0 != result) {
                    if (null != mList) {
                        uiHandler.handleUpdateStatus(mList.indexOfGuid(res.getProductID()));
                    }
            	    uiHandler.post(new Runnable(){
			            @Override
			            public void run() {
                            Toast.makeText(OnlineResPicker.this, R.string.olrespicker_download_fail, Toast.LENGTH_SHORT).show();
			            }
            	    });
                } else {
                    if (null != mList) {
                        uiHandler.handleUpdateStatus(mList.indexOfGuid(res.getProductID()));
                    }
                }
                break;
            case 15:
                // Acts only when the previous status equals the adapter's fakeAspect value for the
                // current layout, and only for a non-null resource. A null list notifies with
                // index -1.
                if (oldStatus == adapter.fakeAspect(currentView)) {
                    if (null != res) {
                        if (null != mList) {
                            uiHandler.handleNotifyDataSetChanged(mList.indexOfGuid(res.getProductID()));
                        } else {
                            uiHandler.handleNotifyDataSetChanged(-1);
                        }
                    }
                }
                break;
            default:
                break;	    	     
            }
        }
    }

    /**
     * Requests the next page of items; it does nothing while a request is outstanding. The
     * response receiver is registered before the broadcast is sent, so a fast answer cannot arrive
     * unheard.
     */
    public void askDB2load() {
        Logger.w(TAG, "OnlineResPicker.askDB2load: dbReceiver should be null " + String.valueOf(null == dbReceiver));
        if (null == dbReceiver) {
            uiHandler.sendEmptyMessage(UIHandler.SHOW_LOADING_CURSOR);
            IntentFilter myFilter = new IntentFilter("com.htc.home.personalize.storedatamanager.ACTION_GETITEMLIST_RESPONSE");
            dbReceiver = new DBReceiver();
            registerReceiver(dbReceiver, myFilter);
            Logger.d(TAG, "askDB2load: dbReceiver=" + String.valueOf(dbReceiver));
            // create intent and send request
            Intent intentToService = new Intent("com.htc.home.personalize.storedatamanager.ACTION_GETITEMLIST");
            intentToService.putExtra("storedata_type", type);
            intentToService.putExtra("store_id", cateId);
            // index of the first item to request; a trailing dummy item is not counted
            mBaseIndex = (null != mList) ? (mList.hasMorePages() ? (mList.size() - 1) : mList.size()) : (0);
            // For example, with ten loaded items plus the dummy, hasMorePages gives size 11 and a
            // base index of 10. With no more pages, the full size is used instead.
            intentToService.putExtra("base_idx", mBaseIndex);
            intentToService.putExtra("page_size", mPageSize);
            // The request carries the type, category, base index and page size. The answer arrives
            // as ACTION_GETITEMLIST_RESPONSE at DBReceiver.
            sendBroadcast(intentToService);
        }
    }
    
    /**
     * One-shot receiver for a page response. result_code is stored before the type check, so any
     * response overwrites miDBResult. Only a response whose type matches unregisters the receiver
     * and continues with the reload.
     */
    private class DBReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: intent=" + intent);
            String actionStr = intent.getAction();
            if ("com.htc.home.personalize.storedatamanager.ACTION_GETITEMLIST_RESPONSE".equals(actionStr)) {
                miDBResult = intent.getIntExtra("result_code",-1);
                int resultType = intent.getIntExtra("storedata_type", -1);
                if (resultType == type) {
                    try {
                        context.unregisterReceiver(this);
                    } catch (IllegalArgumentException e) {
                        Logger.e(TAG, "DBReceiver.onReceive: unregister receiver", e);
                    }
                    // Clearing this lets the next askDB2load send a new request.
                    dbReceiver = null;
                    Logger.d(TAG, "DBReceiver.onReceive: dbReceiver=" + String.valueOf(dbReceiver));
                    uiHandler.sendEmptyMessage(UIHandler.HIDE_LOADING_CURSOR);
                    // Skips the reload when the activity is finishing or onDestroy has already
                    // dropped the list.
                    if (isFinishing() || (null == mList)) {
                        Logger.w(TAG, "DBReceiver.onReceive: get server response while finishing");
                    } else {
                        reloadList();
                    }
                }
            }
        }
    }
    
    /**
     * Refreshes the list from stored data and rebuilds the current layout. If the last response
     * succeeded and more pages exist, a DummyResource is created for the next page. An empty list
     * shows the no-data view. Otherwise the selection is resolved, and the layout switch is posted
     * to uiHandler.
     */
    public void reloadList() {
        Log.d(TAG, "reloadList");
        PrepareThread.askToPausePreparing(thread);
        DummyResource dummy = null;
        mList.reload();

        if ((0 == miDBResult)
                && (mList.hasMorePages())) {
            dummy = new DummyResource(mList, cateId, this, type, 1);
        }

        if (mList.size() == 0) {
            uiHandler.sendEmptyMessage(UIHandler.CHANGE_TO_NO_DATA_VIEW);
        } else {
            // Runs only on the first successful load of scenes, so that download status left over
            // from earlier sessions is cleared once.
            if (!dataLoaded && StoreDataConsts.DATATYPE_SCENE == type) { // clean historical status from db
                StatusSyncer.resetDownloadStatus(this, "Scene");
            }
            dataLoaded = true;
            adapter.setAspect(currentView);
            // A wanted guid that is not yet loaded triggers the next page through the dummy, and
            // this method runs again on the next response. For example, with ten items per page,
            // an item at position 25 is found on the third reload.
            if (null != selectGuid) {
                if (null != mList) {
                    final int tmp = mList.indexOfGuid(selectGuid);
                    if (-1 != tmp) {
                        selectGuid = null;
                        changeSelect(tmp);
                    } else if ((0 == miDBResult) && mList.hasMorePages()) {
                        // dummy should not be null here.
                        dummy.loadNextPage();
                    } else {
                        Logger.w(TAG, "reloadList: can not find specified item selectGuid=" + selectGuid);
                        selectGuid = null;
                    }
                }
            } else if (-1 == currentSelect) {
                changeSelect(0);
            }

            // Posted so the layout switch runs on the handler's thread after the current message.
            // It checks finishing and mList again, because the activity may be destroyed in
            // between.
            uiHandler.post(new Runnable(){
                public void run() {
                    if (OnlineResPicker.this.isFinishing() || mList == null) {
                        Logger.w(TAG, "reloadList: activity is destroyed or finishing");
                    } else {
                        switch (currentView) {
                        case ICON:
                            change2GridView();
                            break;
                        case LIST:
                            change2ListView();
                            break;
                        default:
                            change2ThumbnailView();
                            break;
                        }
                        thread = PrepareThread.startToPrepare(thread, adapter, adapter, uiHandler);
                    }
                }
            });
        }
    }

    /**
     * Accepts indexes from -1 to size-1; anything else keeps the previous selection. For example,
     * with 5 items, 7 is ignored and -1 clears the selection. A null list always resets to -1. It
     * then refreshes the parts of the UI that the current layout shows: nothing for the grid, the
     * buttons for the list, and buttons, index and label for the deck.
     */
    private void changeSelect(final int i) {
        if (null == mList) {
            currentSelect = -1;
        } else {
            if (-1 <= i && mList.size() > i) {
                currentSelect = i;
            }
        }
        switch (currentView) {
        case ICON:
            break;
        case LIST:	  
            doUpdateButtons();
            break;
        default:
            doUpdateButtons();
            doUpdateIndex();
            doUpdateLabel();
            break;
        }
    }

    /**
     * Same refresh as changeSelect but without the header count, for status changes that keep the
     * selection.
     */
    @Override
    public void updateStatus() {
        switch (currentView) {
        case ICON:
            break;
        case LIST:
            doUpdateButtons();
            break;
        default:
            doUpdateButtons();
            doUpdateLabel();
            break;
        }
    }

    /**
     * Builds the header as title plus count. For example, selection 2 in a list of 11 gives
     * "(3/11)". The count is blank for a DummyResource with flag 0, and dropped outside the
     * thumbnail layout.
     */
    private void doUpdateIndex() {
        final OnlineResource res =  (null == mList) ? (null) : (mList.get(currentSelect));
        String strHeaderCountText = "";
        if (!(res instanceof DummyResource) || ((DummyResource) res).flag != 0) {
            strHeaderCountText = String.format("(%d/%d)", currentSelect + 1, mList.size());
        }
        
        if (currentView == Const.THUMBNAIL) {
            mHeaderCountText = strHeaderCountText;
        } else {
            mHeaderCountText = "";
        }
        
        String strHeaderText = String.format("%s %s", mHeaderTitleText, mHeaderCountText);
        mHeaderText.setPrimaryText(strHeaderText);
    }

    /**
     * Shows the selected item's name, or nothing when no item is selected. The loading cursor is
     * visible only while fakeStatus reports DOWNLOADING.
     */
    private void doUpdateLabel() {
        textBuffer.setLength(0);
        boolean isDownloading = false;
        final OnlineResource res =  (null == mList) ? (null) : (mList.get(currentSelect));
        if (null != res) {
            textBuffer.append(null == res.getDisplayName() ? "" : res.getDisplayName());
            if (Const.DOWNLOADING == fakeStatus(res)) {
                isDownloading = true;
            }
        }
        final TextView tv = (TextView) findViewById(R.id.panel_item_label);
        tv.setText(textBuffer);
        findViewById(R.id.panelview_btmlabel_lcursor).setVisibility(isDownloading ? View.VISIBLE : View.GONE);
    }

    /**
     * Disables both footer buttons when nothing real is selected. Otherwise the right button's
     * text follows fakeStatus: go to, download or cancel. Any other status keeps the previous
     * text.
     */
    private void doUpdateButtons() {
        final OnlineResource res =  (null == mList) ? (null) : (mList.get(currentSelect));
        if (null == res || res instanceof DummyResource) {
            mFooterButtonLeft.setEnabled(false);
            mFooterButtonRight.setEnabled(false);
        } else {
            mFooterButtonLeft.setEnabled(true);
            mFooterButtonRight.setEnabled(true);
            final Const status = fakeStatus(res);
            switch (status) {
            case DOWNLOADED:
                mFooterButtonRight.setText(R.string.strgoto);
                break;
            case ONLINE:
                mFooterButtonRight.setText(R.string.download);
                break;
            case DOWNLOADING:		                
                mFooterButtonRight.setText(R.string.cancel_download);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Wallpapers report their stored status unchanged. For scenes, an id in sceneMap means
     * DOWNLOADED, and any other non-ONLINE status reads as DOWNLOADING. So a scene that finished
     * downloading but is not yet installed still shows as downloading.
     */
    Const fakeStatus(final OnlineResource res) {
        Const status = res.getStatus();
        if (StoreDataConsts.DATATYPE_SCENE == type) {
            if (sceneMap.containsKey(res.getProductID())) {
                status = Const.DOWNLOADED;
            } else if (Const.ONLINE != status) {
                status = Const.DOWNLOADING;
            }
        }
        return status;
    }

    /**
     * Acts on the selected real item according to fakeStatus. A downloaded item is opened through
     * goto_. An online item starts a download request. A downloading item is cancelled only when
     * cancelable is true, which is the case only for the footer button.
     */
    private void onTap(final boolean cancelable) {
        final OnlineResource res = mList.get(currentSelect);
        if (null != res && !(res instanceof DummyResource)) {
            final Const status = fakeStatus(res);
            switch (status) {
            case DOWNLOADED:
                goto_();
                break;
            case ONLINE:
                CategoryChooser.activateCS(this);
                // The download is requested only when the account check passes and
                // LocalResource.check returns a file. The item is marked and redrawn before the
                // URL request is sent.
                if (CSUtil.isCSActive(this)) {
                    final File details = LocalResource.check(
                            LocalResourceList.getResourcePath(mContext, type, res), res,
                            LocalResourceList.getInstance2(type, mContext), mContext);
                    if (null != details) {
                        res.setPrepareDownload(true);
                        notifyStatusChange(currentSelect);
                        Intent intent = new Intent();
                        intent.setAction("com.htc.home.personalize.storedatamanager.ACTION_GETDOWNLOADURL");
                        intent.putExtra("storedata_type", res.getViewType());
                        intent.putExtra("store_productid", res.getProductID());
                        StatusSyncer.startGetDownloadUrl(mContext, intent, res.getProductID());
                    }
                }
                break;
            case DOWNLOADING:
                if (cancelable) {
                    // Cancelling clears the prepare flag and the pending URL request as well as
                    // the resource, then redraws the item.
                    res.removeOrCancel();
                    res.setPrepareDownload(false);
                    StatusSyncer.cancelGetDownloadUrl(res.getProductID());
                    notifyStatusChange(currentSelect);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Thumbnail aspects redraw only the changed item; other layouts redraw the whole data set.
     * changeSelect with the unchanged index then refreshes the footer, the header and the label.
     */
    private void notifyStatusChange(final int pos) {
        if (Const.THUMBNAIL.equals(adapter.fakeAspect(currentView))
                || Const.THUMBNAIL_PORTRAIT.equals(adapter.fakeAspect(currentView))
                || Const.THUMBNAIL_LANDSCAPE.equals(adapter.fakeAspect(currentView))) {
            adapter.notifyUpdateItem(pos);
        } else {
            adapter.notifyDataSetChanged();
        }
        changeSelect(currentSelect);
    }

    /**
     * Opens the selected downloaded item, then always finishes. When started for a result, the
     * product id (and the scene id, if installed) goes back to the caller. Otherwise
     * WallpaperPicker is launched for ATG-server wallpapers and ScenePicker for everything else. A
     * missing target is only logged.
     */
    private void goto_() {
        final OnlineResource res = mList.get(currentSelect);
        if (null == res || res instanceof DummyResource) {
            return;
        }
        final Intent intent = new Intent();
        intent.putExtra(GUID, res.getProductID());
        if (sceneMap.containsKey(res.getProductID())) {
            intent.putExtra("com.htc.launcher.scene.EXTRA_SCENE_ID", sceneMap.get(res.getProductID()));
        }
        final ComponentName caller = getCallingActivity();
        Log.d(TAG, "goto_: intent=" + intent + " caller=" + caller);
        if (null != caller) {
            setResult(RESULT_OK, intent);
        } else {
            if (StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER == type) {
                intent.setClassName("com.htc.home.personalize", "com.htc.home.personalize.WallpaperPicker");
            } else {
                intent.setClassName("com.htc.home.personalize", "com.htc.home.personalize.scene.ScenePicker");
            }
            try {
                startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                Logger.e(TAG, "goto_: fail to launch Picker", e);
            }
        }
        finish();
    }
    
    /**
     * Builds all three layouts on the shared adapter. The header and footer are looked up before
     * anything uses them. The deck is created before initDefaultView, which gives it its default
     * view. type is already set by onCreate when this runs.
     */
    private void doCreate() {
        setContentView(R.layout.personalize_picker);
        setupHeaderFooter();
        uiHandler = new UIHandler(this, this);
        adapter = new OnlineResourceListAdapter(this);
        final int itemWidth = getResources().getDimensionPixelSize(R.dimen.picker_item_width);
        final int itemHeight = getResources().getDimensionPixelSize(R.dimen.picker_item_height);
        final int reflectionHeight = getResources().getDimensionPixelSize(R.dimen.picker_item_mirror_height);
        mDeckControlView = (DeckControlView)findViewById(R.id.gallery);
        mDeckControl = new DeckControl(this, mDeckControlView, CACHE_SIZE);
        
        mDeckControlView.addView(mDeckControl);
        final int refColor = getResources().getInteger(R.integer.deck_control_reflection);
        mDeckControl.setReflectionColor(refColor, refColor, refColor);
        mDeckControl.setReflectionHeight(reflectionHeight);
        mDeckControl.setItemSize(itemWidth, itemHeight);
        mDeckControl.setYOffset(getResources().getDimension(R.dimen.panel_view_deck_control_offset));
        
        mDeckControl.setOnItemSelectedListener(mGallerySelected);
        mDeckControl.setOnItemClickListener(mGalleryClick);
        initDefaultView();
        mDeckControl.setBackground(getResources().getColor(R.color.deckcontrol_background));
        
        mGridView = (HtcGridView)findViewById(R.id.grid);
        mGridView.setOnItemClickListener(this);
        mGridView.setDrawSelectorOnTop(true);
        mGridView.setSelector(R.drawable.grid_selector);
        mGridView.setVerticalScrollBarEnabled(true);
        mGridView.setTopRound(null);
        mGridView.setBottomRound(null);
        
        mListView = (HtcListView) findViewById(R.id.htclist);
        mListView.setFillEmpty(false);
        mListView.setItemsCanFocus(true);
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Shared by the grid and the list. onScroll is left empty because paging needs only the
        // idle state.
        final HtcAbsListView.OnScrollListener onScrollListener = new HtcAbsListView.OnScrollListener(){
            @Override
            public void onScroll(HtcAbsListView arg0, int arg1, int arg2, int arg3) {
                
            }

            @Override
            public void onScrollStateChanged(HtcAbsListView view, int scrollState) {
                // when scrolling stops at the end, load the next page through the trailing dummy item
                if (scrollState == 0) {
                    if (currentView != null) {
                        if (currentView == Const.LIST
                                && mListView != null
                                && mListView.getLastVisiblePosition() >= (mListView.getCount() - 1)) {
                                // The item at the last adapter position is looked up in mList.
                                // Only a DummyResource there triggers a load, so a fully loaded
                                // list scrolls without sending requests.
                                final OnlineResource res = (null == mList) ? (null) : (mList.get(mListView.getCount() - 1));
                                if (res instanceof DummyResource) {
                                    ((DummyResource) res).loadNextPage();
                                }
                              }
                        
                        if (currentView == Const.ICON
                                && mGridView != null
                                && mGridView.getLastVisiblePosition() >= (mGridView.getCount() - 1)) {
                            final OnlineResource res = (null == mList) ? (null) : (mList.get(mGridView.getCount() - 1));
                            if (res instanceof DummyResource) {
                                ((DummyResource) res).loadNextPage();
                            }
                        }
                    }
                }
            }
        };
        mGridView.setOnScrollListener(onScrollListener);
        mListView.setOnScrollListener(onScrollListener);
        
        mFooterBar.setVisibility(View.VISIBLE);
        mFooterButtonRight.setEnabled(false);
        mFooterButtonRight.setOnClickListener(this);
        mFooterButtonRight.setText(R.string.download);
        mFooterButtonLeft.setEnabled(false);
        mFooterButtonLeft.setOnClickListener(this);
        mFooterButtonLeft.setText(34341374);
        mHeaderImageRight.setVisibility(View.GONE);
        
        // Reload page.
        findViewById(R.id.panel_picker_nodata_view).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Logger.d(TAG, "OnClickListener.onClick: tap to reload");
                // Tapping the no-data view starts a fresh request, unless one is already
                // outstanding.
                change2LoadingView();
                askDB2load();
            }
        });
    }
    
    /**
     * Caches the header and footer widgets. It must run before doCreate configures the footer
     * buttons and before doNewIntent writes the header text.
     */
    public void setupHeaderFooter() {
        mHeaderText = (HeaderBarText)findViewById(R.id.headerText);
        mHeaderImageRight = (HeaderBarImage)findViewById(R.id.headerImageRight);
        mFooterBar = (HtcFooter)findViewById(R.id.footerBar);
        mFooterButtonLeft = (HtcFooterButton)findViewById(R.id.footerButtonLeft);
        mFooterButtonRight = (HtcFooterButton)findViewById(R.id.footerButtonRight);
        mHeaderText.setPrimaryVisibility(View.VISIBLE);
    }

    /**
     * Decodes a type-specific placeholder bitmap (scene or wallpaper) and installs it as the
     * deck's default item view. The bitmap is kept in mPreloadBackground so onDestroy can recycle
     * it.
     */
    private void initDefaultView() {
        final int resId = (StoreDataConsts.DATATYPE_SCENE == type) ? R.drawable.home_picker_scene_default
                : R.drawable.home_picker_wallpaper_default;
        mPreloadBackground = BitmapFactory.decodeResource(getResources(), resId,
                BitmapUtils.getWallpaperOptions());
        View layout = LayoutInflater.from(this).inflate(R.layout.panel_picker_item, null);
        ImageView preview = (ImageView)layout.findViewById(R.id.panel_picker_preview);
        preview.setImageBitmap(mPreloadBackground);
        mDeckControl.setDefaultView(layout);
    }
    
    /**
     * Sets the header title, takes the wanted guid and creates the list that the adapter, the deck
     * and uiHandler all share. The guid is removed from the intent, so later reads of this intent
     * object no longer see it. For scenes, a receiver for install results is registered once.
     */
    private void doNewIntent(final Intent intent) {
        if (null == intent) {
            Log.e(TAG, " intent = null ");
        } else {
            if ("all_category".equals(cateId)) {
                cateName = getString(
                        (StoreDataConsts.DATATYPE_SCENE == type) ?
                                (com.htc.home.personalize.R.string.olrescatchooser_title_scene)
                                : (com.htc.home.personalize.R.string.olrespicker_title_wallpaper));
            } else {
                cateName = intent.getStringExtra(CATE_LABEL);
            }
            selectGuid = intent.getStringExtra(GUID);
            intent.removeExtra(GUID);
            
            // The activity observes the list, so its status changes arrive in update().
            mList = new OnlineResourceList(this, cateId, false, type);
            mList.onCreate();
            mList.addObserver(this);
            adapter.setOnlineResourceList(mList);
            mDeckControl.setAdapter(adapter);
            uiHandler.setAdapter(adapter);

            if (StoreDataConsts.DATATYPE_SCENE == type && null == sceneInstallReceiver) { // register one time
                final IntentFilter iFilter = new IntentFilter();
                iFilter.addAction("com.htc.launcher.scene.ACTION_DOWNLOAD_SCENE_SAVED");
                sceneInstallReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context arg0, final Intent intent) {
                        final String guid = intent.getStringExtra("com.htc.launcher.scene.ONLINE_SCENE_ID");
                        final int installedSceneId = intent.getIntExtra("com.htc.launcher.scene.EXTRA_SCENE_ID", -1);
                        // An install id of -1 means failure and only shows a toast. Success
                        // records the scene id, which makes fakeStatus report DOWNLOADED, and then
                        // refreshes that row.
                        if (-1 == installedSceneId) { // failed
                            uiHandler.post(new Runnable(){
                                public void run() {
                                    Toast.makeText(OnlineResPicker.this, R.string.olrespicker_download_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // Add the sceneid of installedScene into map
                            sceneMap.put(guid, installedSceneId);
                            if (null != mList) {
                                uiHandler.handleUpdateStatus(mList.indexOfGuid(guid));
                            }
                        }
                    }
                };
                registerReceiver(sceneInstallReceiver, iFilter);
            }
            mHeaderTitleText = cateName;
            mHeaderText.setPrimaryText(mHeaderTitleText + mHeaderCountText);
        }
    }
    
    /**
     * Deck selection listener. Landing on the trailing DummyResource loads the next page, which is
     * how paging works in the thumbnail layout.
     */
    private DeckControl.OnItemSelectedListener mGallerySelected = new DeckControl.OnItemSelectedListener() {
        public void onItemSelected(int position) {
            changeSelect(position);
            final OnlineResource res =  (null == mList) ? (null) : (mList.get(currentSelect));
            if (res instanceof DummyResource) {
                ((DummyResource) res).loadNextPage();
            }
        }
    };
    
    /**
     * Acts only on a tap on the already-selected deck item, and never cancels a download.
     */
    private DeckControl.OnItemClickListener mGalleryClick = new DeckControl.OnItemClickListener() {
        public void onItemClick(int index) {
            if(index == currentSelect){
                onTap(false);
            }
        }
    };

    /**
     * Clears the prepare-download flag of the item named in the broadcast, if it is loaded. The
     * item is redrawn only when the result is non-zero; a missing result extra counts as -1.
     */
    private class UpdatePanelItemReceier extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "UpdatePanelItemReceier");
            String action = intent.getAction();
            if(action.equals(ACTION_UDPATE_PANELITEM)){
                String strGuid = intent.getStringExtra(EXTRA_UPDATE_GUID);
                int result = intent.getIntExtra(EXTRA_UPDATE_RESULT, -1);
                if(strGuid!=null && mList!=null){
                    int pos = mList.indexOfGuid(strGuid);
                    if(pos!= -1){
                        OnlineResource item = mList.get(pos);
                        if(item!=null){
                            item.setPrepareDownload(false);
                            if(result!=0){
                                notifyStatusChange(pos);
                            }
                        }
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------- //
    // ------------------------UI view function--------------------- //
    // ------------------------------------------------------------- //
    
    private void change2LoadingView() {
        // Hides the no-data view and shows the loading text styled for the layout. The list uses
        // black text on white with the footer shown. The grid uses white on black with the grid
        // and footer hidden. The thumbnail panel uses white on black, and its deck view ends
        // hidden while loading.
        findViewById(R.id.panel_picker_nodata_view).setVisibility(View.GONE);
        final HtcEmptyView loadingText = (HtcEmptyView) findViewById(R.id.loading_text);
        if (Const.LIST == currentView) {
            findViewById(R.id.panel_picker).setVisibility(View.GONE);
            mDeckControlView.setVisibility(View.GONE);
            findViewById(R.id.grid_picker).setVisibility(View.GONE);
            findViewById(R.id.list_picker).setVisibility(View.VISIBLE);
            loadingText.setBackgroundResource(R.color.picker_white_background);
            loadingText.setTextColor(Color.BLACK);
            mFooterBar.setVisibility(View.VISIBLE);
        }else if (Const.ICON == currentView) {
            findViewById(R.id.panel_picker).setVisibility(View.GONE);
            mDeckControlView.setVisibility(View.GONE);
            findViewById(R.id.list_picker).setVisibility(View.GONE);
            findViewById(R.id.grid_picker).setVisibility(View.VISIBLE);
            loadingText.setBackgroundResource(R.color.picker_black_background);
            loadingText.setTextColor(Color.WHITE);
            findViewById(R.id.grid).setVisibility(View.GONE);
            mFooterBar.setVisibility(View.GONE);
        } else {
            findViewById(R.id.grid_picker).setVisibility(View.GONE);
            findViewById(R.id.list_picker).setVisibility(View.GONE);
            findViewById(R.id.panel_picker).setVisibility(View.VISIBLE);
            mDeckControlView.setVisibility(View.VISIBLE);
            loadingText.setBackgroundResource(R.color.picker_black_background);
            loadingText.setTextColor(Color.WHITE);
            mDeckControlView.setVisibility(View.GONE);
            mFooterBar.setVisibility(View.VISIBLE);
        }
        loadingText.setCornerStrokeColor(Color.BLACK);
        loadingText.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors change2LoadingView's per-layout styling but shows the no-data view, whose tap
     * handler from doCreate starts a new load. It is public because UIHandler can call it.
     */
    @Override
    public void change2NoDataView() {
        findViewById(R.id.loading_text).setVisibility(View.GONE);
        final HtcEmptyView nodataText = (HtcEmptyView) findViewById(R.id.panel_picker_nodata_view);
        if (Const.LIST == currentView) {
            findViewById(R.id.panel_picker).setVisibility(View.GONE);
            mDeckControlView.setVisibility(View.GONE);
            findViewById(R.id.grid_picker).setVisibility(View.GONE);
            findViewById(R.id.list_picker).setVisibility(View.VISIBLE);
            nodataText.setBackgroundResource(R.color.picker_white_background);
            nodataText.setTextColor(Color.BLACK);
            mFooterBar.setVisibility(View.VISIBLE);
        }else if (Const.ICON == currentView) {
            findViewById(R.id.panel_picker).setVisibility(View.GONE);
            mDeckControlView.setVisibility(View.GONE);
            findViewById(R.id.list_picker).setVisibility(View.GONE);
            findViewById(R.id.grid_picker).setVisibility(View.VISIBLE);
            nodataText.setBackgroundResource(R.color.picker_black_background);
            nodataText.setTextColor(Color.WHITE);
            findViewById(R.id.grid).setVisibility(View.GONE);
            mFooterBar.setVisibility(View.GONE);
        } else {
            findViewById(R.id.grid_picker).setVisibility(View.GONE);
            findViewById(R.id.list_picker).setVisibility(View.GONE);
            findViewById(R.id.panel_picker).setVisibility(View.VISIBLE);
            mDeckControlView.setVisibility(View.VISIBLE);
            nodataText.setBackgroundResource(34209798);
            nodataText.setTextColor(Color.WHITE);
            mDeckControlView.setVisibility(View.GONE);
            mFooterBar.setVisibility(View.VISIBLE);
        }
        nodataText.setCornerStrokeColor(Color.BLACK);
        nodataText.setVisibility(View.VISIBLE);
    }

    /**
     * Detaches the adapter from the grid and the list, so only the deck uses it, then resumes the
     * deck. The previous selection is restored only if it is still inside the list. The footer,
     * the header count and the label are refreshed last.
     */
    private void change2ThumbnailView() {
        findViewById(R.id.loading_text).setVisibility(View.GONE);
        final View grid_layout = findViewById(R.id.grid_picker);
        grid_layout.setVisibility(View.GONE);
        mGridView.setAdapter(null);
        final View list_layout = findViewById(R.id.list_picker);
        list_layout.setVisibility(View.GONE);
        mListView.setAdapter(null);
        
        currentView = Const.THUMBNAIL;
        adapter.setAspect(currentView);
        final View panel_layout = findViewById(R.id.panel_picker);
        panel_layout.setVisibility(View.VISIBLE);
        mDeckControlView.setVisibility(View.VISIBLE);
        mDeckControl.resume();
        adapter.notifyDataSetChanged();
        if(currentSelect >= 0 && mList.size() > currentSelect){
            mDeckControl.setSelection(currentSelect, true);
        }
        mFooterBar.setVisibility(View.VISIBLE);
        doUpdateButtons();
        doUpdateIndex();
        doUpdateLabel();
    }
    
    /**
     * Opens the store details page for the selected item. download_status follows fakeStatus, and
     * the optional scene id bundle is added only for installed scenes. A missing store activity is
     * only logged.
     */
    private void change2DetailsView() {
        final OnlineResource res = mList.get(currentSelect);
        if(null == res){
            Log.w(TAG, "change2DetailsView: res=null currentSelect="+currentSelect+" list.size="+mList.size());
        }else {
            Intent intent = new Intent();
            intent.setAction("com.htc.store.action.DISPATCH");
            intent.putExtra("requester", "com.htc.store_oad");
            intent.putExtra("navigate_to", "item_detail");
            intent.putExtra("online_item_id", res.getProductID());
            intent.putExtra("online_item_content_type", StoreDataConsts.toStringType(res.getViewType()));

            intent.putExtra("online_item_v1_id", res.getAppId());
            intent.putExtra("online_item_v1_type", res.getAppType());
            
            final Const status = fakeStatus(res);
            switch (status) {
            case DOWNLOADED:
                intent.putExtra("download_status", StoreDataConsts.DOWNLOADED);
                break;
            case ONLINE:
                intent.putExtra("download_status", StoreDataConsts.NOTDOWNLOAD);
                break;
            case DOWNLOADING:                           
                intent.putExtra("download_status", StoreDataConsts.DOWNLOADING);
                break;
            default:
                break;
            }
            final Bundle bundle = new Bundle();
            if(sceneMap.containsKey(res.getProductID())){
                bundle.putInt("com.htc.launcher.scene.EXTRA_SCENE_ID", sceneMap.get(res.getProductID()));
                intent.putExtra("online_item_optional_data", bundle);
            }
            try{
                startActivity(intent);
            } catch(ActivityNotFoundException e){
                Log.e(TAG, "change2DetailsView: ActivityNotFoundException");
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses the deck and detaches the list before attaching the adapter to the grid. The footer
     * is hidden, and doUpdateIndex drops the count because the layout is no longer THUMBNAIL.
     */
    private void change2GridView() {
        findViewById(R.id.loading_text).setVisibility(View.GONE);
        final View panel_layout = findViewById(R.id.panel_picker);
        panel_layout.setVisibility(View.GONE);
        mDeckControlView.setVisibility(View.GONE);
        mDeckControl.pause();
        final View list_layout = findViewById(R.id.list_picker);
        list_layout.setVisibility(View.GONE);
        mListView.setAdapter(null);
        
        currentView = Const.ICON;
        adapter.setAspect(currentView);
        final View grid_layout = findViewById(R.id.grid_picker);
        grid_layout.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.VISIBLE);
        mGridView.setAdapter(adapter);
        mFooterBar.setVisibility(View.GONE);
        doUpdateIndex();
    }

    /**
     * Pauses the deck and detaches the grid before attaching the adapter to the list. Footer
     * buttons are refreshed for the current selection, and doUpdateIndex drops the count.
     */
    private void change2ListView() {    	
        findViewById(R.id.loading_text).setVisibility(View.GONE);
        final View panel_layout = findViewById(R.id.panel_picker);
        panel_layout.setVisibility(View.GONE);
        mDeckControlView.setVisibility(View.GONE);
        mDeckControl.pause();        
        final View grid_layout = findViewById(R.id.grid_picker);
        grid_layout.setVisibility(View.GONE);
        mGridView.setAdapter(null);
        
        currentView = Const.LIST;
        adapter.setAspect(currentView);
        final View list_layout = findViewById(R.id.list_picker);
        list_layout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(adapter);
        mFooterBar.setVisibility(View.VISIBLE);
        doUpdateButtons();
        doUpdateIndex();
    }
    
    /**
     * Persists the layout: ATG-server wallpapers through WallpaperPicker's panel type, scenes
     * through the PREF preference plus an ACTION_ASPECT_CHANGED broadcast. Only "thumbnail or not"
     * is stored, and other types store nothing.
     */
    private void saveAspect() {
        if (StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER == type) {
            WallpaperPicker.setPanelType(this, (Const.THUMBNAIL == currentView) ? true : false);
        } else if (StoreDataConsts.DATATYPE_SCENE == type) {
            final SharedPreferences pref = getSharedPreferences("PREF", MODE_PRIVATE);
            pref.edit().putBoolean("EXTRA_ASPECT_ISTHUMB", (Const.THUMBNAIL == currentView)).apply();
            final Intent intent = new Intent("com.htc.launcher.scene.ACTION_ASPECT_CHANGED");
            intent.putExtra("EXTRA_ASPECT_ISTHUMB", (Const.THUMBNAIL == currentView) ? true : false);
            sendBroadcast(intent);
        }
    }
    
    /**
     * Reverses saveAspect. A stored false means the grid for wallpapers and the list for scenes;
     * an unset scene preference defaults to the thumbnail deck. Other types leave currentView
     * unchanged.
     */
    private void loadAspect() {
        if (StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER == type) {
            boolean isThumbnail = WallpaperPicker.getPanelType(this);
            currentView = isThumbnail ? Const.THUMBNAIL : Const.ICON;
        } else if (StoreDataConsts.DATATYPE_SCENE == type) {
            final SharedPreferences pref = getSharedPreferences("PREF", MODE_PRIVATE);
            currentView = pref.getBoolean("EXTRA_ASPECT_ISTHUMB", true) ? Const.THUMBNAIL : Const.LIST;
        }
    }
    
    /**
     * Handles account errors reported by the store data manager for this type only. A missing
     * error code counts as a missing device. A missing device or invalid credentials opens the
     * matching error dialog for a result, and other codes are ignored.
     */
    private BroadcastReceiver MyCSExceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.htc.home.personalize.storedatamanager.ACTION_MYCSEXCEPTION")) {
                int nType = intent.getIntExtra("storedata_type", -1);
                if (nType != type) {
                    Log.w(TAG, "Error type: " + nType + ", current type: " + type);
                    return;
                }
                int errorCode = intent.getIntExtra("error_code", StoreDataConsts.STORE_RESULT_MISSINGDEVICE);
                if (errorCode == StoreDataConsts.STORE_RESULT_MISSINGDEVICE) {
                    Log.d(TAG, "error code: MISSINGDEVICE" );
                    Intent nIntent = new Intent("com.htc.cs.CSWebExceptionDB.DeviceDisconnected");
                    nIntent.setClassName("com.htc.cs", "com.htc.cs.activity.accountactivities.CSErrorHandlingDialog");
                    startActivityForResult(nIntent, StoreDataConsts.REQUEST_RESIGNIN);
                } else if (errorCode == StoreDataConsts.STORE_RESULT_INVALIDCREDENTIALS) {
                    Log.d(TAG, "error code: INVALIDCREDENTIALS");
                    Intent nIntent = new Intent("com.htc.cs.CSWebExceptionDB.RequireNewPassword");
                    nIntent.setClassName("com.htc.cs", "com.htc.cs.activity.accountactivities.CSErrorHandlingDialog");
                    startActivityForResult(nIntent, StoreDataConsts.REQUEST_NEW_PASSWORD);
                }
            }
        }
    };
}
