/*
 * Runs a screen that browses skins fetched from an online catalog and lets the user download one,
 * cancel a running download, open its store details, or go to a skin that is already downloaded.
 * OnlineSkinRetriever fetches the catalog page by page and reports back through the
 * IOnlineDataListener callbacks. Those callbacks post messages to mOnlineSkinHandler, which
 * updates OnlineSkinAdapter and the views on the handler's looper. The adapter feeds both a
 * DeckControl (panel view) and an HtcListView (list view), and only one of them is visible at a
 * time. The chosen view type is saved in the "pref_skinpicker" preferences. The selected index,
 * the list download state and the selected skin's download status, read from SkinDatabase, decide
 * what the footer buttons show and do.
 */
package com.htc.home.personalize.onlineskin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.cscore.util.CSUtil;
import com.htc.home.personalize.R;
import com.htc.home.personalize.onlineskinmanager.IOnlineDataListener;
import com.htc.home.personalize.onlineskinmanager.OnlineSkinRetriever;
import com.htc.home.personalize.onlineskinmanager.SkinDatabase;
import com.htc.home.personalize.storedatamanager.StoreDataConsts;
import com.htc.home.personalize.storedatamanager.StoreDataUtils;
import com.htc.home.personalize.storedatamanager.StoreItem;
import com.htc.home.personalize.util.SkinPickerDefines;
import com.htc.home.personalize.util.Utilities;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.DeckControl;
import com.htc.widget.DeckControlView;
import com.htc.widget.HeaderBar;
import com.htc.widget.HeaderBarImage;
import com.htc.widget.HeaderBarText;
import com.htc.widget.HtcAbsListView;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcFooterButton;
import com.htc.widget.HtcListView;

import java.util.ArrayList;

public class OnlineSkin extends Activity implements IOnlineDataListener {
    private static final String TAG = "SkinPicker.OnlineSkin";

    /**
     * Delay in milliseconds between steps of the loading-text dot animation.
     */
    private static final long DEFAULT_ANIMATE_TIME = 1000;

    /* intent data define */
    private static final int ACTIVITY_RESULT_TERM_OF_SERVICE = 3277;
    /**
     * Request code for the login activity; onActivityResult only logs it, so a download has to be
     * started again by a new tap after login.
     */
    private static final int ACTIVITY_RESULT_LOGIN_CS_ACCOUNT = 3278;

    /* Thread message define */
    private static final int ANIMATE_LOADING_VIEW = 61;

    /* Context Menu define */
    private static final int ID_MENU_UIMODE = Menu.FIRST;

    public static final String PREF_KEY_FLING_RATIO = "PICKER_FLING_RATIO";

    /**
     * Index of the focused skin in the adapter. The footer buttons, the header counter and the
     * download actions all read it.
     */
    private int mSelectedSkinId = 0;

    private DeckControl mDeckControl = null;;
    private DeckControlView mDeckControlView = null;
    private HtcEmptyView mMessageBoard = null;
    private HtcListView mListView;


    /**
     * Set by enableControls. While false, deck selection events are ignored, because the adapter
     * has no retrieved list yet.
     */
    private boolean mbIsControlsEnable = false;
    /**
     * Set whenever mnViewType may have changed, so onPrepareOptionsMenu rewrites the menu entry
     * once and then clears it.
     */
    private boolean mIdMenuItemNeedUpdate = false;

    // view type: 100 shows the panel view, 101 the list view
    private int mnViewType = SkinPickerDefines.VIEW_TYPE_UNKNOWN;
    private int mnOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Download status of the selected skin from SkinDatabase: 0 not downloaded, 1 downloading, 2
     * downloaded, or -1 when no item exists at mSelectedSkinId. It is refreshed by
     * updateSelectedSkinStatus.
     */
    private int mSelectedSkinStatus = -1;

    private Context mContext;

    /**
     * Package that started this activity for a result, or null when it was started without one;
     * CloseOnlinSkin uses it to choose between returning a result and launching the picker.
     */
    private String mstrCaller = null;

    private TextView mTextSkinName = null;
    private ProgressBar mItemDownloadProgress = null;
    /**
     * Text view that shows the loading state of the skin list
     */
    private HtcEmptyView mTextLoading = null;
    /**
     * Current step (0 to 3) of the loading-text animation, which selects how many dots
     * setLoadingString appends.
     */
    private int mnLoadingTextIdx = 0;
    /**
     * Loading message with its trailing dots removed, cached on first use by setLoadingString.
     */
    private String mstrLoadingText = null;
    /**
     * True while the loading text is shown. The ANIMATE_LOADING_VIEW loop reschedules itself only
     * while this stays true.
     */
    private boolean mbIsLoadingList = false;
    /**
     * Number of animation steps; the step index wraps modulo this value, so 3 is followed by 0.
     */
    private static final int COUNTOFLOADINGTEXTIDX = 4;

    /**
     * Progress of fetching the skin list. onResume and getSkinList read it to decide whether a new
     * fetch is needed.
     */
    private DownLoadState mSkinListDownloadState = DownLoadState.PREPAREDOWNLOAD;

    private Dialog progressDialog = null;

    private OnlineSkinAdapter mOnlineAdapter;
    private OnlineSkinRetriever mSkinRetriever;

    Bitmap mPreloadBackground = null;

    private HeaderBar mHeaderBar = null;
    private HeaderBarText mHeaderText = null;
    private HeaderBarImage mHeaderImageRight = null;
    private HtcFooterButton mFooterButtonLeft = null;
    private HtcFooterButton mFooterButtonRight = null;

    /**
     * Title and "(n/count)" suffix kept apart, so UpdateIndexText can rebuild the header when only
     * the position changes.
     */
    private String mHeaderTitleText = "";
    private String mHeaderCountText = "";

    private SkinDatabase mSkinDB;

    /**
     * Handles the main action button (attached to the right footer button in initUI). It re-reads
     * the selected skin's status first, so it acts on the database state at the moment of the tap.
     */
    private View.OnClickListener mCmdBtnLClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            updateSelectedSkinStatus();

            switch (mSelectedSkinStatus) {
            case -1: // content incorrect
                Log.e(TAG, "incorrect button status");
                break;

            // If the user is not logged in, startLoginWizardIfNeed starts the login activity and
            // hasCSLoggedIn then returns false, so nothing is downloaded on this tap.
            case 0: // not downloaded
                startLoginWizardIfNeed();
                if(hasCSLoggedIn()) {
                    StoreItem item = mSkinRetriever.getSkinOnIndex(mSelectedSkinId);
                    // Checks phone storage for the item before downloading; when space is short, a
                    // dialog offers the app-management settings instead.
                    if (mSkinRetriever.IsAvailablePhoneKbSpace(item) == false) {
                        ShowStorageFullMsg();
                    } else {
                        mSkinRetriever.DownloadSkinOnIndex(mSelectedSkinId);
                        // The panel view redraws only the changed deck item, while the list view
                        // redraws all rows.
                        if(mnViewType == SkinPickerDefines.VIEW_TYPE_PANEL) {
                            mOnlineAdapter.notifyUpdateItem(mSelectedSkinId);
                        } else {
                            mOnlineAdapter.notifyDataSetChanged();
                        }
                        UpdateButton();
                    }
                }
                break;

            case 1: // downloading
                // A skin that is downloading is cancelled, and its item and the button label are
                // refreshed the same way as after starting a download.
                mSkinRetriever.CancelDownloadSkinOnIndex(mSelectedSkinId);
                if(mnViewType == SkinPickerDefines.VIEW_TYPE_PANEL) {
                    mOnlineAdapter.notifyUpdateItem(mSelectedSkinId);
                } else {
                    mOnlineAdapter.notifyDataSetChanged();
                }
                UpdateButton();
                break;

            // A downloaded skin ends this screen, either returning it to the caller or opening the
            // picker on it.
            case 2: // already downloaded
                CloseOnlinSkin();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Handles the details button (attached to the left footer button in initUI). It dispatches a
     * store intent for the selected item and adds the item ids and the current download status. If
     * no item is selected, only the bare action is sent.
     */
    private View.OnClickListener mCmdBtnRClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction("com.htc.store.action.DISPATCH");

            StoreItem item = mOnlineAdapter.getSkinOnIndex(mSelectedSkinId);

            if (item != null) {
                intent.putExtra("requester", "com.htc.store_oad");
                intent.putExtra("navigate_to", "item_detail");

                intent.putExtra("online_item_id", item.productID);
                intent.putExtra("online_item_content_type", "Skin");

                intent.putExtra("online_item_v1_id", item.appId);
                intent.putExtra("online_item_v1_type", item.appType);
                int nDownloadStatus = SkinDatabase.getInstance(mContext).GetDownloadStatus(item.productID);
                intent.putExtra("download_status", nDownloadStatus);
                Log.i(TAG, "[Skin] start OAD, type: " + "Skin" + ", id: " +
                        item.productID + ", status: " + nDownloadStatus);
            }

            // An ActivityNotFoundException is only printed, so a missing store handler leaves the
            // screen unchanged.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles a tap on a deck item. It uses the cached mSelectedSkinStatus from the last
     * UpdateButton and does not re-read it. Status 1 falls to default, so tapping a skin that is
     * downloading does nothing here.
     */
    private DeckControl.OnItemClickListener mOnSkinItemClicked = new DeckControl.OnItemClickListener() {

        public void onItemClick(int nPos) {
            switch (mSelectedSkinStatus) {
            case -1: // content incorrect
                Log.e(TAG, "incorrect button status");
                break;

            case 0: // not downloaded
                startLoginWizardIfNeed();
                if(hasCSLoggedIn()) {
                    StoreItem item = mSkinRetriever.getSkinOnIndex(mSelectedSkinId);
                    if (mSkinRetriever.IsAvailablePhoneKbSpace(item) == false) {
                        ShowStorageFullMsg();
                    } else {
                        mSkinRetriever.DownloadSkinOnIndex(mSelectedSkinId);
                        UpdateButton();
                    }
                }
                break;

            case 2: // already downloaded
                CloseOnlinSkin();
                break;
            default:
                break;
            }
        }

    };

    /**
     * Tracks the deck's focused item and loads the next catalog page when the focus reaches the
     * last loaded item.
     */
    private DeckControl.OnItemSelectedListener mOnSkinItemSelected = new DeckControl.OnItemSelectedListener() {

        public void onItemSelected(int nPos) {
            if (mbIsControlsEnable == false) {
                return;
            }

            // A position past the adapter end is logged and ignored, so mSelectedSkinId always
            // stays a valid index.
            if (nPos >= mOnlineAdapter.getCount()) {
                Log.e(TAG, "the selected position is larger than the count of decorflow ("
                        + nPos + ", " + mOnlineAdapter.getCount() + ")");
                return;
            }

            mSelectedSkinId = nPos;
            mOnlineAdapter.setSelectedSkinId(mSelectedSkinId);

            UpdateFocusInfo(nPos);

            // Example: 20 loaded items and another page available. Focusing position 19 shows the
            // header spinner and asks the retriever for the next page.
            if (nPos == (mOnlineAdapter.getCount()-1) && OnlineSkinRetriever.hasNextPage()) {
                showDownloadingCursor();
                mSkinRetriever.retrieveSkinList();
            }
        }
    };

    /**
     * Runs the retriever callbacks and the loading animation on the looper of the thread that
     * built the activity, so all view changes happen there.
     */
    private Handler mOnlineSkinHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch( msg.what )
            {
                case SkinPickerDefines.ONLINESKIN_EVENT_XMLRETRIVAL : // skin list retrieved
                    Log.d(TAG, "ONLINESKIN_EVENT_XMLRETRIVAL received");

                    // arg1 holds the retriever's return code, where 0 means success. On success
                    // the spinner and the loading text are removed, the controls are enabled and
                    // the view for the saved view type is shown. Then the focus moves to a skin
                    // named in the launch intent, if any.
                    if (msg.arg1 == 0) {
                        dismissDownloadingCursor();
                        dismissLodaingText();

                        mOnlineAdapter.notifyDataSetChanged();
                        enableControls(true);
                        mSkinListDownloadState = DownLoadState.DOWNLOADED;

                        mMessageBoard.setVisibility(View.GONE);
                        if(mnViewType == SkinPickerDefines.VIEW_TYPE_PANEL) {
                            updatePanelViewVisibility(true);
                            updateListViewVisibility(false);
                        } else {
                            updatePanelViewVisibility(false);
                            updateListViewVisibility(true);
                        }

                        checkLaunchIntent();
                        UpdateFocusInfo(mSelectedSkinId);
                    } else {
                        dismissDownloadingCursor();
                        dismissLodaingText();
                        mSkinListDownloadState = DownLoadState.DOWNLOADFAIL;

                        updatePanelViewVisibility(false);
                        mMessageBoard.setVisibility(View.VISIBLE);
                    }

                    // Runs after success or failure and resets "downloaded" records whose package
                    // is no longer installed.
                    checkAndUpdateSkinStatus();
                    break;

                case SkinPickerDefines.ONLINESKIN_EVENT_PREVIEWDOWNLOAD: // preview downloaded
                    UpdateButton();

                    // msg.obj carries the GUID of the skin whose preview arrived; getIdxOfSkin
                    // maps it to the deck index to redraw.
                    String strGuid = (String)msg.obj;
                    if (mnViewType == SkinPickerDefines.VIEW_TYPE_PANEL) {
                        mOnlineAdapter.notifyUpdateItem(mOnlineAdapter.getIdxOfSkin(strGuid));
                    } else {
                        mOnlineAdapter.notifyDataSetChanged();
                    }
                    break;

                case SkinPickerDefines.ONLINESKIN_EVENT_DOWNLOADSTATUSCHANGED: // download status changed
                    UpdateButton();

                    String strGUID = (String)msg.obj;
                    // mSelectedSkinStatus was just refreshed by UpdateButton, so this logs the
                    // selected skin's status, not the status of strGUID.
                    int status = mSelectedSkinStatus;

                    Log.d(TAG, "ONLINESKIN_EVENT_DOWNLOADSTATUSCHANGED, guid: " +
                            strGUID + ", status: " + status);

                    if (mnViewType == SkinPickerDefines.VIEW_TYPE_PANEL) {
                        mOnlineAdapter.notifyUpdateItem(mOnlineAdapter.getIdxOfSkin(strGUID));
                    } else {
                        mOnlineAdapter.notifyDataSetChanged();
                    }

                    break;

                case ANIMATE_LOADING_VIEW :
                    Log.d( TAG, "ANIMATE_LOADING_VIEW received" );

                    // Each step advances the index modulo 4 and reschedules itself 1000 ms later.
                    // Example: step 3 becomes (3+1)%4 = 0. The loop ends on the first tick after
                    // dismissLodaingText clears mbIsLoadingList.
                    if( mbIsLoadingList == true )
                    {
                        mnLoadingTextIdx++;
                        mnLoadingTextIdx = mnLoadingTextIdx % COUNTOFLOADINGTEXTIDX;
                        setLoadingString( mnLoadingTextIdx );
                        mOnlineSkinHandler.sendEmptyMessageDelayed( ANIMATE_LOADING_VIEW, DEFAULT_ANIMATE_TIME );
                    }

                    break;
            }
        }
    };

    /**
     * Sets up the window, the adapter and the views. It then either warns that there is no network
     * or marks the list as ready to fetch; the fetch itself starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        // Keeps the application context, so the adapter, the database and the retriever singletons
        // never hold on to this activity.
        mContext = (ContextWrapper) getApplicationContext();
        StoreDataUtils.checkLangChange(mContext);
        int background = HtcSkinUtil.getDrawableResIdentifier(this,
                "common_app_bkg", 0x020806b7);
        getWindow().setBackgroundDrawableResource(background);
        // requestWindowFeature must run before setContentView, which initUI calls a few lines
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mstrCaller = getCallingPackage();
        Log.d(TAG, "calling package = " + mstrCaller);

        // get app context
        SkinPickerDefines.SetAppContext(mContext);
        mSkinDB = SkinDatabase.getInstance(mContext);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The adapter is built before initUI, because initUI hands it to both the deck and the
        // list.
        mOnlineAdapter = new OnlineSkinAdapter(mContext,R.layout.panel_picker_item,R.layout.listview_item_online,dm);
        mOnlineAdapter.init();
        initUI();

        // initUI has already called setContentView, so the loading view can be found here.
        mTextLoading = (HtcEmptyView) findViewById(R.id.loading_text);
        //Set Stroke texture for loading_text
        mTextLoading.setCornerStrokeColor(Color.BLACK);

        // Without a network, mSkinListDownloadState stays PREPAREDOWNLOAD and a dialog lets the
        // user open settings, continue or leave.
        if( Utilities.isNetworkAvailable( this ) == false )
        {
            ShowNetWorkErrorMsg();
        }
        else
        {
            mSkinListDownloadState = DownLoadState.REDAYDOWNLOAD;
        }
    }

    private void initDefaultView() {

        mPreloadBackground = BitmapFactory.decodeResource(getResources(), R.drawable.home_picker_skin_default,new BitmapFactory.Options());

        View layout = LayoutInflater.from(this).inflate( R.layout.panel_picker_item, null);
        ImageView wallpaper = (ImageView) layout.findViewById(R.id.panel_picker_preview);
        wallpaper.setImageBitmap(mPreloadBackground);
        mDeckControl.setDefaultView(layout);
    }

    private float getFlingRatio() {
        float ret = 1.0f;
        try {
            ret = Float.parseFloat(SystemProperties.get(PREF_KEY_FLING_RATIO));
        }
        catch(Exception ex) {
        }

        return ret;
    }

    /**
     * Releases resources in this order: adapter, retriever listener, retriever list, deck and
     * bitmap. Unregistering the listener matters because the retriever is a shared instance that
     * would otherwise keep calling this destroyed activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mOnlineAdapter.deInit();
        mSkinRetriever.UnRegisterDownloadEventListener(this);
        mSkinRetriever.clearSkinList();
        mDeckControl.destroy();
        mDeckControlView.release();
        if(null != mPreloadBackground){
            mPreloadBackground.recycle();
        }
        // The receiver is registered only by onResume, and only when the CS package is present,
        // and onPause unregisters it. The resulting IllegalArgumentException is therefore expected
        // here.
        try {
            unregisterReceiver(MyCSExceptionReceiver);
        } catch (IllegalArgumentException e) {
            // onPause has unregistered it, or onResume never registered it (no CS package)
            Log.w(TAG, "receiver not registered");
        }
    }

    /**
     * Leaves the screen when the CS package is missing. Otherwise it restores the saved view type,
     * fetches the list unless it is already downloaded or still in the no-network PREPAREDOWNLOAD
     * state (a missing retriever list forces a fetch either way), and listens for CS error
     * broadcasts.
     */
    @Override
    protected void onResume()
    {

        Log.d(TAG, "OnlineSkin.onResume()");
        super.onResume();

        if( isCSPackageInstalled() == false )
        {
            Log.w(TAG, "CS not enabled");
            this.finish();
        }
        else
        {

            loadPreviousViewType();
            UpdateViewVisibility(false);
            if( (mSkinListDownloadState != DownLoadState.DOWNLOADED
                    && mSkinListDownloadState != DownLoadState.PREPAREDOWNLOAD)
                    || mSkinRetriever.getSkinList() == null)
            {
                getSkinList();
            }
            setOrientation( getResources().getConfiguration().orientation );
            // Rebuilds the adapter and redraws it on each resume, so changes made while paused
            // (for example downloads finishing) show up.
            mOnlineAdapter.init();
            mOnlineAdapter.notifyDataSetChanged();

            IntentFilter filter = new IntentFilter(
                    "com.htc.home.personalize.storedatamanager.ACTION_MYCSEXCEPTION");
            registerReceiver(MyCSExceptionReceiver, filter);
        }
    }

    /**
     * Pauses the deck only in panel mode and sets the adapter's view type to UNKNOWN.
     * loadPreviousViewType restores the real type on the next resume.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if(mnViewType == SkinPickerDefines.VIEW_TYPE_PANEL)
            mDeckControl.pause();

        mOnlineAdapter.setViewType(SkinPickerDefines.VIEW_TYPE_UNKNOWN);

        try {
            unregisterReceiver(MyCSExceptionReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "receiver not registered");
        }
    }

    /**
     * Adds the single view-switch entry. Its first label is for panel mode, which offers a switch
     * to the list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(0, ID_MENU_UIMODE, 0, R.string.menu_list).setIcon(34079530);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rewrites the entry only when mIdMenuItemNeedUpdate is set. Panel mode shows the list label,
     * and list mode shows the panel label.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (!mIdMenuItemNeedUpdate)
        {
            return super.onPrepareOptionsMenu(menu);
        }

        mIdMenuItemNeedUpdate = false;

        MenuItem itemUIMode = menu.getItem(0);

        switch (mnViewType)
        {
        case SkinPickerDefines.VIEW_TYPE_PANEL:
            itemUIMode.setTitle(getText(R.string.menu_list));
            itemUIMode.setIcon(34079530);
            break;

        case SkinPickerDefines.VIEW_TYPE_LIST:
            itemUIMode.setTitle(getText(R.string.panel));
            itemUIMode.setIcon(34081209);
            break;
        }

        return true;
    }

    /**
     * The terms-of-service result continues to the login check; the login result is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode: " + requestCode
                + ",resultCode: " + resultCode);

        switch (requestCode) {
        case ACTIVITY_RESULT_TERM_OF_SERVICE:
            Log.d(TAG, "Term of Service finished");
            onTermsOfServiceFinished();
            break;
        case ACTIVITY_RESULT_LOGIN_CS_ACCOUNT:
            Log.d(TAG, "CS login wizard finished");
            break;

        }
    }

    /**
     * Asks the user what to do when there is no network. Settings sets REDAYDOWNLOAD and opens the
     * wireless settings, so the next onResume fetches the list. Cancel sets REDAYDOWNLOAD and
     * fetches right away. Dismissing the dialog (back) closes the activity.
     */
    private void ShowNetWorkErrorMsg() {
        new HtcAlertDialog.Builder(this).setTitle(34341022)
                .setIcon(android.R.drawable.ic_dialog_alert).setMessage(34341023)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked OK so do some stuff */
                        mSkinListDownloadState = DownLoadState.REDAYDOWNLOAD;
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                        mSkinListDownloadState = DownLoadState.REDAYDOWNLOAD;
                        StartOnLineSkin();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        OnlineSkin.this.finish();

                    }
                }).create().show();
    }

    /**
     * Starts the fetch and then restores and applies the saved view type. The network-dialog
     * Cancel button uses it to continue without settings.
     */
    private void StartOnLineSkin() {
        getSkinList();
        loadPreviousViewType();
        UpdateViewVisibility(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "onOptionsItemSelected : " + item);

        switch (item.getItemId())
        {
        case ID_MENU_UIMODE:
            SwitchViewType(item);
            break;

        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the saved view type, defaulting to panel. It pushes the type to the adapter and pauses
     * the deck when the list is shown, so the hidden deck does no work.
     */
    private void loadPreviousViewType()
    {
        Log.d(TAG, "loadPreviousViewType + Online ");

        SharedPreferences sharedPref = mContext.getSharedPreferences("pref_skinpicker", Context.MODE_PRIVATE);
        mnViewType = sharedPref.getInt("ui_mode", SkinPickerDefines.VIEW_TYPE_PANEL);
        mOnlineAdapter.setViewType(mnViewType);

        if (mnViewType == SkinPickerDefines.VIEW_TYPE_LIST)
            mDeckControl.pause();
        else
            mDeckControl.resume();

        mIdMenuItemNeedUpdate = true;

        Log.d(TAG, "loadPreviousViewType - Online " + mnViewType);
    }

    /**
     * commit writes synchronously, so the stored type is in place before initUI reads it back
     * after a configuration change.
     */
    private void storeViewType()
    {
        Log.d(TAG, "storeViewType + Online " + mnViewType );

        SharedPreferences preferences = mContext
                .getSharedPreferences(
                        "pref_skinpicker",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("ui_mode", mnViewType);
        edit.commit();

        Log.d(TAG, "storeViewType - Online");
    }

    /**
     * Enables or disables the footer buttons and sets the download label and spinner for the
     * selected skin. The list view uses mSelectedSkinId, while the panel view asks the deck for
     * its own current selection.
     */
    private void UpdateButton()
    {
        if (mItemDownloadProgress == null || mFooterButtonRight == null)
        {
            Log.e(TAG, "invalid progress bar or cmdbar : " + mItemDownloadProgress
                    + ", " + mFooterButtonRight);
            return;
        }

        final int nSelection = (mnViewType == SkinPickerDefines.VIEW_TYPE_LIST) ? mSelectedSkinId : mDeckControl.getSelection();

        // Both buttons are disabled while the selection sits on the position that waits for the
        // next page, as decided by isLoadingItem.
        if (isLoadingItem( nSelection ))
        {
            mFooterButtonLeft.setEnabled(false);
            mFooterButtonRight.setEnabled(false);
        }
        else
        {
            mFooterButtonLeft.setEnabled(true);
            mFooterButtonRight.setEnabled(true);
        }

        updateSelectedSkinStatus();

        switch (mSelectedSkinStatus) {
        case 0: // not downloaded
            mItemDownloadProgress.setVisibility(View.GONE);
            mFooterButtonRight.setText(R.string.download);
            break;

        case 1: // downloading
            // set download progress
            mItemDownloadProgress.setVisibility(View.VISIBLE);
            mFooterButtonRight.setText(R.string.cancel_download);
            break;

        case 2: // already downloaded
            mItemDownloadProgress.setVisibility(View.GONE);
            mFooterButtonRight.setText(R.string.strgoto);
            break;

        // Covers -1 (no item) and any other value: only the spinner is hidden, and the label stays
        // as it was.
        default:
            mItemDownloadProgress.setVisibility(View.GONE);
            // Do nothing, wait for proper downloadstart event handle this
            Log.e(TAG, "incorrect download status");
            break;
        }
    }

    /**
     * Looks up the item at mSelectedSkinId and stores its download status from SkinDatabase, or -1
     * when the index has no item.
     */
    private void updateSelectedSkinStatus()
    {
        StoreItem objSelectedSkin = mOnlineAdapter.getSkinOnIndex(mSelectedSkinId);
        if (objSelectedSkin == null)
        {
            Log.e(TAG, "get skin fail!");
            mSelectedSkinStatus = -1;
        }
        else
        {
            mSelectedSkinStatus = mSkinDB.GetDownloadStatus(objSelectedSkin.productID);
            Log.i(TAG, "mSelectedSkinStatus => " + mSelectedSkinStatus);
        }
    }

    /**
     * Storage-full dialog. The first button opens the app-management settings to free space, and
     * the second only closes the dialog.
     */
    private void ShowStorageFullMsg() {
        new HtcAlertDialog.Builder(this).setTitle(34341313)
                .setIcon(android.R.drawable.ic_dialog_alert).setMessage(34341314)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked OK so do some stuff */
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivity(intent);
                    }
                }).setNegativeButton(34340874, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
    }

    /**
     * Opens the skin picker focused on the selected product id, using request code 20.
     */
    private void LaunchSkinPicker() {
        Intent intent = new Intent();
        intent.setAction("com.htc.intent.ACTION_ONLINE_GOTO");
        intent.putExtra("com.htc.skinpicker.EXTRA_FOCUSEDID", mOnlineAdapter.getSkinOnIndex(mSelectedSkinId).productID);
        startActivityForResult(intent, 20);
    }

    /**
     * Ends the screen once a downloaded skin is chosen. When this app's own package is the caller,
     * the result carries the skin's package name from SkinDatabase. Any other caller, or none,
     * leads to launching the picker instead.
     */
    private void CloseOnlinSkin() {
        if (mstrCaller != null && mstrCaller.equals("com.htc.home.personalize")) {
            Log.d(TAG, "caller skinpicker. caller = " + mstrCaller);

            Intent intent = new Intent();

            StoreItem item = mSkinRetriever.getSkinOnIndex(mSelectedSkinId);

            if (item != null) {
                String strGUID = item.productID;
                String strPackageName = mSkinDB.getPackageName(strGUID);
                intent.putExtra("PackageName", strPackageName);
            }

            setResult(SkinPickerDefines.RESULT_ONLINESKIN_WITHUPDATE, intent);

        }
        else {
            Log.d(TAG, "caller not skinpicker. caller = " + mstrCaller);
            LaunchSkinPicker();
        }
        finish();
    }

    /**
     * Starts a catalog fetch unless one is already running. The DOWNLODING state guards against
     * duplicate requests while the spinner and the loading text are shown.
     */
    private void getSkinList()
    {
        if (mSkinListDownloadState == DownLoadState.DOWNLODING) {
            Log.d( TAG, "Had start download skinlist");
        }
        else
        {
            showDownloadingCursor();
            showLoadingText();

            mSkinListDownloadState = DownLoadState.DOWNLODING;
            mSkinRetriever.retrieveSkinList();
        }
    }

    private void showDownloadingCursor() {
        if (mHeaderBar == null) {
            Log.e(TAG, "headerBar not found");
        } else {
            mHeaderBar.setProgressVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the animated loading text in place of both views and the message board, using
     * light-on-dark for the panel view or dark-on-light for the list view. It then starts the dot
     * animation 1000 ms later.
     */
    private void showLoadingText() {
        if( mTextLoading == null )
        {
            Log.e( TAG, "showLoadingText can not get text view loading_text" );
            return;
        }

        mnLoadingTextIdx = 0;
        setLoadingString( mnLoadingTextIdx );

        if( mnViewType == SkinPickerDefines.VIEW_TYPE_LIST ){
            mTextLoading.setTextColor(Color.BLACK);
            mTextLoading.setBackgroundResource(R.color.picker_white_background);
        }
        else{
            mTextLoading.setTextColor(Color.WHITE);
            mTextLoading.setBackgroundResource(R.color.picker_black_background);
        }
        mTextLoading.setVisibility( View.VISIBLE );
        mMessageBoard.setVisibility( View.GONE );
        updatePanelViewVisibility( false );
        updateListViewVisibility( false );

        mbIsLoadingList = true;
        mOnlineSkinHandler.sendEmptyMessageDelayed( ANIMATE_LOADING_VIEW, DEFAULT_ANIMATE_TIME );
    }

    /**
     * Hides the loading text and clears mbIsLoadingList, which stops the animation loop on its
     * next tick.
     */
    private void dismissLodaingText() {
        if( mTextLoading == null )
        {
            Log.e( TAG, "showLoadingText can not get text view loading_text" );
            return;
        }

        mnLoadingTextIdx = 0;
        setLoadingString( mnLoadingTextIdx );

        mTextLoading.setVisibility( View.GONE );
        mbIsLoadingList = false;
    }

    /**
     * Shows the loading message with 0 to 3 dots, padded with spaces so every step has the same
     * length. Example: a message "Abc.." is stored once as "Abc", and step 2 gives "Abc.. ".
     */
    private void setLoadingString( int nIdx )
    {
        if( mTextLoading == null )
        {
            Log.e( TAG, "setLoadingString mTextLoading is invalid");
            return;
        }

        if( mstrLoadingText == null )
        {
            mstrLoadingText = getString( 34341027 );

            // Removes every trailing dot so the animation alone controls the dots.
            while( mstrLoadingText.endsWith( "." ) )
            {
                int nStLength = mstrLoadingText.length() - 1;
                mstrLoadingText = mstrLoadingText.substring( 0, nStLength );
            }
        }

        String strLoading = null;

        switch( nIdx )
        {
            case 0 :
                strLoading = mstrLoadingText + "   ";
                break;

            case 1 :
                strLoading = mstrLoadingText + ".  ";
                break;

            case 2 :
                strLoading = mstrLoadingText + ".. ";
                break;

            case 3 :
                strLoading = mstrLoadingText + "...";
                break;

            // Any index outside 0 to 3 is logged and shown with three dots.
            default :
                Log.w( TAG, "incorrect index value in getLoadingString" + nIdx );
                strLoading = mstrLoadingText + "...";
                break;
        }

        Log.d( TAG, "set loading text " + strLoading );
        mTextLoading.setText( strLoading );
    }

    private void dismissDownloadingCursor() {
        if (mHeaderBar == null) {
            Log.e(TAG, "headerBar not found");
        } else {
            mHeaderBar.setProgressVisibility(View.GONE);
        }
    }

    /**
     * Positions at or past the last loaded index count as loading while another page exists.
     * Example: 20 items with a next page makes positions 19 and up loading; with no next page
     * nothing does.
     */
    private boolean isLoadingItem(int nPos)
    {
        return OnlineSkinRetriever.hasNextPage() && (nPos >= mOnlineAdapter.getCount() - 1);
    }

    /**
     * Writes "title (n/count)" to the header in panel mode. Example: nPos 4 of 20 gives "(5/20)".
     * In list mode, or with an empty list, the count part is blank.
     */
    private void UpdateIndexText(int nPos)
    {
        if (mHeaderText == null)
        {
            Log.e(TAG, "can not find skin_index");
            return;
        }

        if (mDeckControlView == null)
        {
            Log.e(TAG, "invalid mDeckControlView");
            return;
        }

        int count = mOnlineAdapter.getCount();

        if (mnViewType == SkinPickerDefines.VIEW_TYPE_LIST || count == 0) {
            mHeaderCountText = "";
        } else {
            mHeaderCountText = String.format("(%d/%d)", (nPos + 1), count);
        }

        String strHeaderText = String.format("%s %s", mHeaderTitleText, mHeaderCountText);
        mHeaderText.setPrimaryText(strHeaderText);
    }

    /**
     * Shows the focused skin's display name under the deck. The text is cleared for the loading
     * position or a missing item, and nothing changes in list mode.
     */
    private void UpdateSkinNameText(final int nPos)
    {
        if (mnViewType == SkinPickerDefines.VIEW_TYPE_LIST) {
            return;
        }

        if (mTextSkinName == null || mOnlineAdapter == null)
        {
            Log.e(TAG, "can not find skin_name or mOnlineAdapter is null");
            return;
        }

        if (isLoadingItem(nPos))
            mTextSkinName.setText("");
        else
        {
            StoreItem item = mOnlineAdapter.getSkinOnIndex(nPos);

            if (item == null) {
                Log.w(TAG, "can not find valid item");
                mTextSkinName.setText("");
            } else {
                mTextSkinName.setText(item.displayName);
            }
        }
    }

    /**
     * Each caller either passes the current mSelectedSkinId or sets it first, so UpdateButton and
     * the text updates all describe the same index.
     */
    private void UpdateFocusInfo(int nPos)
    {
        UpdateButton();

        mSelectedSkinId = nPos;

        UpdateSkinNameText(nPos);
        UpdateIndexText(nPos);
    }

    /**
     * Switches between panel and list view, saves the new type and carries the current selection
     * into the newly shown view. The adapter's view type is updated last, and then it redraws.
     */
    private void SwitchViewType(MenuItem item)
    {
        mIdMenuItemNeedUpdate = true;
        if (mnViewType == SkinPickerDefines.VIEW_TYPE_PANEL)
        {
            mnViewType = SkinPickerDefines.VIEW_TYPE_LIST;

            UpdateViewVisibility( false );

            mDeckControl.pause();
            storeViewType();
            mListView.setSelection(mSelectedSkinId);

        }
        else
        {
            mnViewType = SkinPickerDefines.VIEW_TYPE_PANEL;

            UpdateViewVisibility( false );
            mDeckControl.resume();
            storeViewType();

            mDeckControl.setSelection(mSelectedSkinId, true);
        }

        UpdateFocusInfo(mSelectedSkinId);

        mOnlineAdapter.setViewType(mnViewType);
        mOnlineAdapter.notifyDataSetChanged();

    }

    /**
     * Shows the view for mnViewType and sets matching colors on the message board and the loading
     * text. With bHideAll, every view is hidden. It does nothing if either layout is missing.
     */
    private void UpdateViewVisibility(boolean bHideAll)
    {
        Log.d(TAG, "UpdateViewVisibility " + mnViewType);

        View layoutList = findViewById(R.id.list_picker);
        View layoutPanel = findViewById(R.id.panel_picker);

        if (layoutList == null || layoutPanel == null)
        {
            Log.e(TAG, "invalid list or panel. list = "
                    + layoutList + ", panel =" + layoutPanel);
            return;
        }

        if( bHideAll )
        {
            updatePanelViewVisibility( false );
            updateListViewVisibility( false );
            mMessageBoard.setVisibility(View.GONE);
            if( mTextLoading != null )
            {
                mTextLoading.setVisibility( View.GONE );
            }
        }
        else if (mnViewType == SkinPickerDefines.VIEW_TYPE_PANEL)
        {
            updatePanelViewVisibility( true );
            updateListViewVisibility( false );
            if(mMessageBoard != null){
                mMessageBoard.setBackgroundResource(R.color.picker_black_background);
                mMessageBoard.setTextColor(Color.WHITE);
            }
            if( mTextLoading != null )
            {
                mTextLoading.setBackgroundResource(R.color.picker_black_background);
                mTextLoading.setTextColor(Color.WHITE);
            }
        }
        else
        {
            updatePanelViewVisibility( false );
            updateListViewVisibility( true );
            if(mMessageBoard != null){
                mMessageBoard.setBackgroundResource(R.color.picker_white_background);
                mMessageBoard.setTextColor(Color.BLACK);
            }
            if( mTextLoading != null )
            {
                mTextLoading.setBackgroundResource(R.color.picker_white_background);
                mTextLoading.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Changes the deck's visibility together with its pause or resume state, so a hidden deck
     * stops its work.
     */
    private void updatePanelViewVisibility( boolean bVisible )
    {
        View layoutPanel = findViewById(R.id.panel_picker);
        if (layoutPanel == null)
        {
            Log.e(TAG, "invalid panel = " + layoutPanel);
        }
        else if( bVisible )
        {
            layoutPanel.setVisibility(View.VISIBLE);
            mDeckControlView.setVisibility(View.VISIBLE);
            mDeckControl.resume();
        }
        else
        {
            layoutPanel.setVisibility(View.GONE);
            mDeckControlView.setVisibility(View.GONE);
            mDeckControl.pause();
        }
    }

    private void updateListViewVisibility( boolean bVisible )
    {
        View layoutList = findViewById(R.id.list_picker);
        if (layoutList == null)
        {
            Log.e(TAG, "invalid list = " + layoutList);
        }
        else if( bVisible )
        {
            layoutList.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutList.setVisibility(View.GONE);
        }
    }

    /**
     * Sets mbIsControlsEnable, tells the adapter whether the list is downloaded, and enables or
     * disables the footer buttons and the deck.
     */
    private void enableControls(boolean bEnable)
    {
        mbIsControlsEnable = bEnable;

        mOnlineAdapter.setIsListDownloaded(bEnable);

        mFooterButtonLeft.setEnabled(bEnable);
        mFooterButtonRight.setEnabled(bEnable);
        mDeckControlView.setEnabled(bEnable);
        mOnlineAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the GUID to the handler, so the preview redraw runs on its looper.
     */
    @Override
    public void onPreviewDownloaded(String strGUID) {
        Message msg = mOnlineSkinHandler.obtainMessage(SkinPickerDefines.ONLINESKIN_EVENT_PREVIEWDOWNLOAD);
        msg.obj = strGUID;
        mOnlineSkinHandler.sendMessage(msg);

    }

    public void onAccessibilityEvent(AccessibilityEvent arg0) throws RemoteException {
    }

    public void onInterrupt() throws RemoteException {
    }

    /**
     * Gives the adapter the retrieved list before posting the message, so the handler finds the
     * list in place; retCode goes along in arg1. If a component is missing, the callback is
     * dropped after logging.
     */
    @Override
    public void onListRetrieved(ArrayList<StoreItem> listSkin, int retCode) {
        if (mDeckControlView == null || mOnlineAdapter == null ||
                mOnlineSkinHandler == null)
        {
            Log.e(TAG, "invalid component : " + mDeckControlView + ", "
                    + mOnlineAdapter + ", " + mOnlineSkinHandler);
            return;
        }

        Message msg = mOnlineSkinHandler.obtainMessage(SkinPickerDefines.ONLINESKIN_EVENT_XMLRETRIVAL);
        msg.arg1 = retCode;

        mOnlineAdapter.setSkinList(listSkin);
        mOnlineSkinHandler.sendMessage(msg);
    }

    /**
     * Only the GUID is forwarded; the handler re-reads the status from SkinDatabase, and nState
     * goes only to the log.
     */
    @Override
    public void onDownloadStateChanged(String strGUID, int nState) {
        Log.d(TAG, "onDownloadStateChanged onlineskin. guid = " + strGUID + ", state = " + nState);
        Message msg = mOnlineSkinHandler.obtainMessage(SkinPickerDefines.ONLINESKIN_EVENT_DOWNLOADSTATUSCHANGED);
        msg.obj = strGUID;
        mOnlineSkinHandler.sendMessage(msg);
    }

    /**
     * A completed download closes the screen, while other notifications move the focus to the skin
     * they name.
     */
    @Override
    public void onNotificationClick( String strGUID, boolean bDownloadComplete ){
        Log.v(TAG, "onNotificationClick+" + strGUID + ", " + bDownloadComplete );

        if( bDownloadComplete )
        {
            Log.d(TAG, "finish onlineskinpicker");
            finish();
        }
        else
        {
            setFocusedSkin( strGUID );

            MoveFocusToCurrentSkin();
        }
    }

    /*
     * Log in CS business
     */
    private boolean isCSPackageInstalled() {
        boolean isCSInstalled = CSUtil.isCSPackageInstalled(mContext);
        Log.d(TAG, "isCSPackageInstalled? " + isCSInstalled);
        return isCSInstalled;

    }

    private boolean hasCSLoggedIn() {
        boolean isCSLoggedIn = CSUtil.isCSActive(mContext);
        Log.d(TAG, "isCSActive? " + isCSLoggedIn);
        return isCSLoggedIn;
    }

    private boolean hasAcceptedTermOfService() {
        String isTermOfServiceChecked = "1";
        Log.d(TAG, "TOS accepted? " + isTermOfServiceChecked);

        return "1".equals(isTermOfServiceChecked);
    }

    private void startTermOfService() {
        Log.d(TAG, "Starting Term of Service...");
        try {
            Intent intent = new Intent();
            intent.setAction("com.htc.wdm.activity.TermOfServicePage");
            String tosUrl = "";
            Log.d(TAG, "TOS Url: " + tosUrl);
            intent.putExtra("TermOfServiceHttpURL", tosUrl);
            startActivityForResult(intent, ACTIVITY_RESULT_TERM_OF_SERVICE);
        }
        catch (Exception e) {
            Log.w(TAG, "Can't start Activitry: Term Of Service");
            e.printStackTrace();
            Toast.makeText(mContext, "Cannot show Term of Service",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * When the user is not logged in, starts the login activity for a result. If it cannot be
     * started, a toast is shown and the screen closes.
     */
    private void startLoginWizardIfNeed() {
        if (hasCSLoggedIn()) {
            Log.i(TAG, "Has been logged in");
        }
        else {
            Log.i(TAG, "Not logged in yet");

            Log.i(TAG, "Starting login wizard...");
            try {
                Intent intent = new Intent();
                intent.setClassName("com.htc.cs",
                        "com.htc.cs.activity.accountactivities.CS_login");
                intent.putExtra("IntentSource", "thirdPartyWIntro");
                startActivityForResult(intent,
                        ACTIVITY_RESULT_LOGIN_CS_ACCOUNT);
            }
            catch (Exception e) {
                Log.w(TAG, "Can't start Activitry: " + "com.htc.cs.activity.accountactivities.CS_login");
                e.printStackTrace();
                Toast.makeText(mContext, "Cannot launch login wizard",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void onLoginWizardFinished() {
        if (!hasCSLoggedIn()) {
            Log.w(TAG, "Still not logged in after login wizard complete");
            finish();
        }

        Log.i(TAG, "Login complete");
    }

    private void onTermsOfServiceFinished() {
        if (!hasAcceptedTermOfService()) {
            Log.w(TAG,
                    "Still not accept after Term of Service Page complete");
            finish();
        }

        Log.i(TAG, "TOS accepted");
        startLoginWizardIfNeed();
    }

    /**
     * Moves mSelectedSkinId to the skin with this GUID. A null or empty GUID, or one not in the
     * adapter (-1), leaves the selection unchanged.
     */
    private void setFocusedSkin(String strGUID)
    {
        if (strGUID == null || strGUID.length() == 0) {
            Log.w(TAG, "invalid input guid in setFocusedSkin" + strGUID);
            return;
        }

        Log.v(TAG, "setFocusedSkin " + strGUID );

        int nIdx = mOnlineAdapter.getIdxOfSkin(strGUID);
        if (nIdx != -1) {
            mSelectedSkinId = nIdx;
        }
    }

    /**
     * Resets an index of -1 to 0; otherwise the adapter is told to focus the index. The selection
     * is then applied to whichever view is active.
     */
    private void MoveFocusToCurrentSkin() {
        if (mSelectedSkinId == -1)
            mSelectedSkinId = 0;
        else
            mOnlineAdapter.moveFocusToSkin(mSelectedSkinId);

        if (mnViewType == SkinPickerDefines.VIEW_TYPE_PANEL) {
            mDeckControl.setSelection(mSelectedSkinId, true);
        } else {
            mListView.setSelection(mSelectedSkinId);
        }
        mOnlineAdapter.notifyDataSetChanged();
    }

    /**
     * Called after each successful list fetch. It focuses the skin named by the launching
     * notification's extra, if present, and always moves the view to the current selection.
     */
    private void checkLaunchIntent() {
        Intent intentLaunch = getIntent();

        if (intentLaunch != null)
        {
            if( intentLaunch.hasExtra( "notification_item_id" ) ){
                String strGUID = intentLaunch.getStringExtra( "notification_item_id" );
                setFocusedSkin( strGUID );
            }

            MoveFocusToCurrentSkin();
        }
    }

    /*** Configuration Change handle***/

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        Log.d(TAG, "onConfigurationChanged " + newConfig.orientation);

        setOrientation( newConfig.orientation );
        storeViewType();

        if( mOnlineAdapter != null )
        {
            mOnlineAdapter.reloadPanelItemBackground();
        }
        initUI();
        super.onConfigurationChanged( newConfig );
    }

    /**
     * Re-initialises the adapter only when the orientation actually changes. Example: a second
     * call with landscape while already landscape returns at once.
     */
    private void setOrientation( int nOrientation )
    {
        if( mnOrientation == nOrientation )
        {
            Log.v(TAG, "same orientation, return");
            return;
        }

        mnOrientation = nOrientation;

        mOnlineAdapter.setOrientation( mnOrientation );
        mOnlineAdapter.init();
        mOnlineAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the layout and wires the views to the adapter and the listeners. It runs in onCreate
     * and again on each configuration change, so any earlier DeckControl is destroyed before a new
     * one is created.
     */
    private void initUI() {

        setContentView(R.layout.personalize_picker);

        // The header and footer must be looked up first, because the footer buttons and the header
        // text are used further down.
        setupHeaderFooter();

        int itemWidth = getResources().getDimensionPixelSize(R.dimen.picker_item_width);
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.picker_item_height);
        int reflectionHeight = getResources().getDimensionPixelSize(R.dimen.picker_item_mirror_height);

        if (mDeckControl != null) {
            mDeckControl.destroy();
            mDeckControlView.release();
        }

        mDeckControlView = (DeckControlView) findViewById(R.id.gallery);
        mDeckControl = new DeckControl( mContext, mDeckControlView, CACHE_SIZE);
        mDeckControlView.addView(mDeckControl);

        int refColor = this.getResources().getInteger(R.integer.deck_control_reflection);
        mDeckControl.setReflectionColor(refColor, refColor, refColor);
        mDeckControl.setReflectionHeight(reflectionHeight);
        mDeckControl.setItemSize(itemWidth, itemHeight);
        mDeckControl.setYOffset(getResources().getDimension(R.dimen.panel_view_deck_control_offset));
        mDeckControl.setAdapter(mOnlineAdapter);
        mDeckControl.setOnItemSelectedListener(mOnSkinItemSelected);
        mDeckControl.setOnItemClickListener(mOnSkinItemClicked);
        mDeckControl.setBackground(this.getResources().getColor(
                R.color.deckcontrol_background));

        mListView = (HtcListView) findViewById(R.id.htclist);
        mListView.setVisibility( View.VISIBLE );
        mListView.setAdapter(mOnlineAdapter);
        mListView.setOnItemClickListener(new HtcAdapterView.OnItemClickListener() {

            public void onItemClick(HtcAdapterView<?> parent, View view,
                    int nPos, long id) {

                // Tapping a loaded row selects it; tapping the loading row keeps the previous
                // selection and puts the deck back on it.
                if (isLoadingItem( nPos ) == false)
                {
                    mSelectedSkinId = nPos;
                    mOnlineAdapter.setSelectedSkinId(mSelectedSkinId);
                    mOnlineAdapter.notifyDataSetChanged();
                }
                else
                {
                    mDeckControl.setSelection( mSelectedSkinId, true );
                }

                UpdateButton();
            }
        });

        mListView.setOnScrollListener(new HtcAbsListView.OnScrollListener() {

            public void onScroll(HtcAbsListView arg0, int arg1, int arg2, int arg3) {
            }

            // When scrolling stops with the last row visible and another page available, the next
            // page is fetched. Example: 30 rows and last visible position 29 starts a fetch.
            public void onScrollStateChanged(HtcAbsListView view, int scrollState) {
                // 0: scrolling has stopped
                if (scrollState == 0)
                {
                    if (mListView.getLastVisiblePosition() >= mListView.getCount() - 1
                            && OnlineSkinRetriever.hasNextPage())
                    {
                        showDownloadingCursor();
                        mSkinRetriever.retrieveSkinList();
                    }
                }
            }
        });

        mTextSkinName = (TextView) findViewById(R.id.panel_item_label);
        mItemDownloadProgress = (ProgressBar) findViewById(R.id.panelview_btmlabel_lcursor);

        mFooterButtonRight.setText(R.string.download);
        // The right footer button gets the download, cancel and go-to handler, and the left one
        // gets the details handler.
        mFooterButtonRight.setOnClickListener(mCmdBtnLClickListener);
        mFooterButtonLeft.setText(R.string.details);
        mFooterButtonLeft.setOnClickListener(mCmdBtnRClickListener);

        mSkinRetriever = OnlineSkinRetriever.getInstance(mContext);
        // Binds the shared retriever to this activity, so its list and download callbacks reach
        // this screen.
        mSkinRetriever.RegisterDownloadEventListener(this);

        mHeaderTitleText = getResources().getString(R.string.HTC_hub_title);
        mHeaderText.setPrimaryText(mHeaderTitleText + mHeaderCountText);

        // Applies the current enabled state to the new views, so a rebuild keeps controls disabled
        // until a list has arrived.
        enableControls(mbIsControlsEnable);
        mMessageBoard = (HtcEmptyView) findViewById(R.id.panel_picker_nodata_view);
        //Set Stroke texture for no_data_message
        mMessageBoard.setCornerStrokeColor(Color.BLACK);
        mTextLoading = (HtcEmptyView) findViewById(R.id.loading_text);
        mTextLoading.setCornerStrokeColor(Color.BLACK);
        // Tapping the failure message board retries the fetch: it hides the board, shows the deck
        // and disables the controls until the result arrives.
        mMessageBoard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mMessageBoard.setVisibility(View.GONE);
                updatePanelViewVisibility( true );
                getSkinList();
                showDownloadingCursor();
                enableControls(false);
            }

        });

        // Restores the saved view type and the orientation into the fresh views and redraws the
        // adapter.
        loadPreviousViewType();
        setOrientation( getResources().getConfiguration().orientation );
        UpdateViewVisibility(false);
        mOnlineAdapter.init();
        mOnlineAdapter.notifyDataSetChanged();

        // Requests the previews again only when a list has already been downloaded, as after a
        // configuration change.
        if(mSkinRetriever != null && mbIsControlsEnable)
        	OnlineSkinRetriever.DownloadPreviews();
    }


    /**
     * Looks up the header and footer views and hides the header's right image. It has to run after
     * setContentView.
     */
    public void setupHeaderFooter() {

        mHeaderBar = (HeaderBar) findViewById(R.id.headerBar);
        mHeaderText = (HeaderBarText) findViewById(R.id.headerText);
        mHeaderImageRight = (HeaderBarImage) findViewById(R.id.headerImageRight);
        mFooterButtonLeft = (HtcFooterButton) findViewById(R.id.footerButtonLeft);
        mFooterButtonRight = (HtcFooterButton) findViewById(R.id.footerButtonRight);

        mHeaderText.setPrimaryVisibility(View.VISIBLE);
        mHeaderImageRight.setVisibility(View.GONE);
    }

    private void dismiss_alert()
    {

        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "dismiss_alert: IllegalArgumentException");
            }
            progressDialog = null;
        }
    }

    /**
     * Cache size passed to each new DeckControl.
     */
    private final static int CACHE_SIZE = 10;

    // Receiver for CS exceptions reported by the store data manager
    private BroadcastReceiver MyCSExceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only skin errors are handled. A missing error code counts as MISSINGDEVICE, and both
            // known codes open the CS error dialog for the matching case.
            if (intent.getAction().equals("com.htc.home.personalize.storedatamanager.ACTION_MYCSEXCEPTION")) {
                int storedataType = intent.getIntExtra("storedata_type", -1);
                if (storedataType != StoreDataConsts.DATATYPE_SKIN) {
                    Log.w(TAG, "Error type: " + storedataType);
                    return;
                }

                int errorCode = intent.getIntExtra("error_code", StoreDataConsts.STORE_RESULT_MISSINGDEVICE);
                if (errorCode == StoreDataConsts.STORE_RESULT_MISSINGDEVICE) {
                    Log.d(TAG, "error code: MISSINGDEVICE");
                    Intent i = new Intent("com.htc.cs.CSWebExceptionDB.DeviceDisconnected");
                    i.setClassName("com.htc.cs", "com.htc.cs.activity.accountactivities.CSErrorHandlingDialog");
                    OnlineSkin.this.startActivityForResult(i, StoreDataConsts.REQUEST_RESIGNIN);
                }
                else if (errorCode == StoreDataConsts.STORE_RESULT_INVALIDCREDENTIALS) {
                    Log.d(TAG, "error code: INVALIDCREDENTIALS");
                    Intent i = new Intent("com.htc.cs.CSWebExceptionDB.RequireNewPassword");
                    i.setClassName("com.htc.cs", "com.htc.cs.activity.accountactivities.CSErrorHandlingDialog");
                    OnlineSkin.this.startActivityForResult(i, StoreDataConsts.REQUEST_NEW_PASSWORD);
                }

            }
        }
    };

    /**
     * States of the catalog fetch: PREPAREDOWNLOAD before any fetch (kept when there is no
     * network), REDAYDOWNLOAD ready to fetch, DOWNLODING in progress, then DOWNLOADFAIL or
     * DOWNLOADED.
     */
    enum DownLoadState {
        PREPAREDOWNLOAD, REDAYDOWNLOAD, DOWNLODING, DOWNLOADFAIL, DOWNLOADED
    }

    /**
     * For each skin recorded as downloaded (status 2), checks that its package is still installed.
     * If it is not, the record is reset to 0 and the footer is refreshed, so the button offers a
     * download again.
     */
    private void checkAndUpdateSkinStatus() {
        ArrayList<StoreItem> skinlist = mSkinRetriever.getSkinList();
        if(skinlist != null && skinlist.size() > 0)
        {
            for(StoreItem skin : skinlist) {
                String strProductID = skin.productID;
                String strPackageName = skin.appPackageName;
                String strDisplayName = skin.displayName;
                String strVersion = skin.versionCode;
                // 2: already downloaded, 0: not downloaded
                if(mSkinDB.GetDownloadStatus(strProductID)  == 2){
                    try{
                        // getPackageInfo throws NameNotFoundException for a package that is not
                        // installed, and the catch below handles that case.
                        PackageInfo pi = getPackageManager().getPackageInfo(strPackageName, PackageManager.GET_GIDS);
                        if(pi != null) {
                            Log.d(TAG, "package " + strPackageName + " is installed");
                        }else {
                            Log.d(TAG, "package " + strPackageName + " is not installed");
                            mSkinDB.SetDownloadStatus(strProductID, 0, strPackageName, strDisplayName, strVersion);
                            UpdateButton();
                        }
                    }catch (PackageManager.NameNotFoundException e) {
                        Log.w(TAG, "NameNotFoundException" + strPackageName);
                        Log.d(TAG, "package " + strPackageName + " is not installed");
                        mSkinDB.SetDownloadStatus(strProductID, 0, strPackageName, strDisplayName, strVersion);
                        UpdateButton();

                    }
                }
            }
        }
    }
}
