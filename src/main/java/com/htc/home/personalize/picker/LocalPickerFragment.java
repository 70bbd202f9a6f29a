/*
 * Specializes the core local picker for scenes, wallpapers, live wallpapers, home screen styles
 * and themes, picked by a type string in the fragment's argument Bundle. The static builders write
 * that string, and initByArguments reads it back into mPickerResourceType, a few launch flags and
 * a PickerConfig. Most later decisions branch on that type: which data manager is created, titles,
 * menus, routing of apply and preview, and delete texts. Data is requested on each resume through
 * a one-shot idle handler. Results from child activities for add, rename, preview and delete are
 * handled in onActivityResult, which either finishes the hosting activity or reloads the data
 * manager.
 */
package com.htc.home.personalize.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.htc.home.personalize.R;
import com.htc.home.personalize.SceneProvider.Scene;
import com.htc.home.personalize.SceneProvider.SceneManager;
import com.htc.home.personalize.picker.config.PickerConfig;
import com.htc.home.personalize.picker.config.WallpaperConfig;
import com.htc.home.personalize.picker.datamanager.HomeScreenStyleDataManager;
import com.htc.home.personalize.picker.datamanager.LiveWallpaperDataManager;
import com.htc.home.personalize.picker.datamanager.LocalDataManager;
import com.htc.home.personalize.picker.datamanager.ThemeDataManager;
import com.htc.home.personalize.picker.datamanager.WallpaperDataManager;
import com.htc.home.personalize.picker.util.PickerIntentFactory;
import com.htc.home.personalize.picker.widget.PickerResourceType;
import com.htc.home.personalize.picker.widget.PreviewInfoMetaData;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.SettingUtil;
import com.htc.home.personalize.util.StorageFullDialogUtil;
import com.htc.lib1.cc.widget.ActionBarDropDown;

/**
 * Per-instance state is filled once in initByArguments and only read afterwards, except
 * m_bDataLoaded and the base class's m_bReloadAtResume, which the idle handler updates.
 */
public class LocalPickerFragment extends LocalPickerCoreFragment {

    private static final String LOG_TAG = Logger.getLogTag(LocalPickerFragment.class);

    /**
     * Argument key for the picker type string; initByArguments falls back to
     * VALUE_PICKER_TYPE_UNKNOWN when it is absent.
     */
    private static final String KEY_PICKER_TYPE = "KEY_PICKER_TYPE";

    /**
     * Matches no branch in initByArguments, so mPickerResourceType keeps its default and the plain
     * PickerConfig is used.
     */
    private static final String VALUE_PICKER_TYPE_UNKNOWN = "VALUE_PICKER_TYPE_UNKNOWN";
    private static final String VALUE_PICKER_TYPE_SCENE = "VALUE_PICKER_TYPE_SCENE";
    private static final String VALUE_PICKER_TYPE_WALLPAPER = "VALUE_PICKER_TYPE_WALLPAPER";
    private static final String VALUE_PICKER_TYPE_LIVE_WALLPAPER = "VALUE_PICKER_TYPE_LIVE_WALLPAPER";
    private static final String VALUE_PICKER_TYPE_HOME_SCREEN_STYLE = "VALUE_PICKER_TYPE_HOME_SCREEN_STYLE";
    private static final String VALUE_PICKER_TYPE_THEME = "VALUE_PICKER_TYPE_THEME";

    private static String KEY_DOCKMODE = "KEY_DOCKMODE";
    private static String KEY_LAUNCH_FROM_PERSONALIZE = "KEY_LAUNCH_FROM_PERSONALIZE";
    /**
     * Read from the arguments, but only honored when the launch mode is FullScreen; it makes the
     * picker open in delete mode and return results to the calling activity.
     */
    private static String KEY_STANDALONE_CALL_BY_FRAGMENT = "KEY_STANDALONE_CALL_BY_FRAGMENT";
    private static String KEY_LSW = "KEY_LSW";
    private static String KEY_LSCW = "KEY_LSCW";
    /**
     * Nested Bundle handed to WallpaperConfig; it is read only for the wallpaper type, and every
     * other type gets a plain PickerConfig.
     */
    private static String KEY_PICKER_CONFIG = "KEY_PICKER_CONFIG";
    private static String EXTRA_CALL_FROM = "EXTRA_CALL_FROM";

    private static String VALUE_FRAGMENT = "fragment";

    /**
     * Each single-type builder stores only the type string, so launch mode, flags and config all
     * fall back to their defaults when initByArguments reads it.
     */
    public static Bundle getArgumentsForScene() {
        Bundle args = new Bundle();
        args.putString(KEY_PICKER_TYPE, VALUE_PICKER_TYPE_SCENE);
        return args;
    }

    public static Bundle getArgumentsForWallpaper() {
        Bundle args = new Bundle();
        args.putString(KEY_PICKER_TYPE, VALUE_PICKER_TYPE_WALLPAPER);
        return args;
    }

    public static Bundle getArgumentsForLiveWallpaper() {
        Bundle args = new Bundle();
        args.putString(KEY_PICKER_TYPE, VALUE_PICKER_TYPE_LIVE_WALLPAPER);
        return args;
    }

    public static Bundle getArgumentsForHomeScreenStyle() {
        Bundle args = new Bundle();
        args.putString(KEY_PICKER_TYPE, VALUE_PICKER_TYPE_HOME_SCREEN_STYLE);
        return args;
    }

    public static Bundle getArgumentsForTheme() {
        Bundle args = new Bundle();
        args.putString(KEY_PICKER_TYPE, VALUE_PICKER_TYPE_THEME);
        return args;
    }

    /**
     * Combines the type string from getArgumentString with the name of the requested eLaunchMode
     * under "launch_mode", so one call covers both the two-panel and the full-screen layout.
     */
    public static Bundle getArguments(PickerResourceType resourceType, boolean isTwoPanel){
        Bundle args = new Bundle();
        args.putString(KEY_PICKER_TYPE, getArgumentString(resourceType));
        if(isTwoPanel){
            args.putString("launch_mode", eLaunchMode.TwoPanel.toString());
        }else{
            args.putString("launch_mode", eLaunchMode.FullScreen.toString());
        }

        return args;
    }

    /**
     * Only wallpaper and live wallpaper get their own value; every other non-null type maps to
     * UNKNOWN. A null type gives null, which Bundle.getString with a default turns back into
     * UNKNOWN when initByArguments reads it.
     */
    public static String getArgumentString(PickerResourceType resourceType){
        String typeString;
        if(resourceType == null){
            typeString = null;
        }else if(resourceType.isForWallpaper()){
            typeString = VALUE_PICKER_TYPE_WALLPAPER;
        }else if(resourceType.isForLiveWallpaper()){
            typeString = VALUE_PICKER_TYPE_LIVE_WALLPAPER;
        }else{
            typeString = VALUE_PICKER_TYPE_UNKNOWN;
        }
        return typeString;
    }

    /**
     * Alpha values use the 0 to 255 drawable scale: 255 is fully opaque, and 102 is 40% of 255,
     * for a dimmed, disabled delete icon.
     */
    private static final int ENABLE_ALPHA = 255; //100%
    private static final int DISABLE_ALPHA_DARK = 102; //40%

    /**
     * Stays at the default whenever the type string matches none of the known values.
     */
    private PickerResourceType mPickerResourceType = PickerResourceType.getDefault();
    private boolean m_bIsLSW = false;
    private boolean m_bIsLSCW = false;
    /**
     * Becomes true after the first load request, so later resumes reload only when
     * m_bReloadAtResume asks for it.
     */
    private boolean m_bDataLoaded = false;
    /**
     * Read only when the type is home screen style, to move the initial focus to the "BlinkFeed"
     * scene.
     */
    private boolean m_bCalledAfterFOTA = false;
    /**
     * After a successful preview, decides between updatePersonalizeAndLaunchHomeAndFinish and a
     * plain finish.
     */
    private boolean m_bIsFromPersonalize = false;

    @Override
    protected boolean isPickLaunchToDeleteMode() {
        // Opens straight in delete mode when the picker was launched for low storage or as a
        // stand-alone call from a fragment.
        return isForLowStorage() || m_bStandAloneCallByFragment;
    }

    @Override
    protected boolean isForLowStorage() {
        // m_bIsLSW is set only for the scene type, from KEY_LSW; m_bIsLSCW is never set in this
        // class, so it stays false.
        return m_bIsLSW || m_bIsLSCW;
    }

    @Override
    protected void initByArguments() {
        Bundle args = getArguments();
        // A missing key or an explicitly null value both give UNKNOWN here.
        String pickerType = args.getString(KEY_PICKER_TYPE, VALUE_PICKER_TYPE_UNKNOWN);
        int defaultMode = StandAlonePicker.LAUNCHMODE_NORMAL;
        setPickerLaunchModeSetting(args.getInt(StandAlonePicker.KEY_LAUNCHMODE, defaultMode));
        // The stand-alone flag is only accepted when m_launchMode is FullScreen, so it is never
        // set in a two-panel layout.
        if( m_launchMode == eLaunchMode.FullScreen ) {
            if( args.getBoolean(KEY_STANDALONE_CALL_BY_FRAGMENT) ) {
                m_bStandAloneCallByFragment = true;
            }
        }

        Bundle bundlePickerConfig = args.getBundle(KEY_PICKER_CONFIG);
        // Starts as a plain config, and only the wallpaper branch replaces it with a
        // WallpaperConfig built from the nested Bundle.
        PickerConfig config = new PickerConfig();
        if( VALUE_PICKER_TYPE_SCENE.equals(pickerType) ) {
            mPickerResourceType = PickerResourceType.getScene();
            m_bIsLSW = args.getBoolean(KEY_LSW);
        }else if( VALUE_PICKER_TYPE_WALLPAPER.equals(pickerType) ) {
            config = new WallpaperConfig(bundlePickerConfig);
            mPickerResourceType = PickerResourceType.getWallpaper();
            m_bIsFromPersonalize = args.getBoolean(KEY_LAUNCH_FROM_PERSONALIZE);
        }else if( VALUE_PICKER_TYPE_LIVE_WALLPAPER.equals(pickerType) ) {
            mPickerResourceType = PickerResourceType.getLiveWallpaper();
            m_bIsFromPersonalize = args.getBoolean(KEY_LAUNCH_FROM_PERSONALIZE);
        }else if( VALUE_PICKER_TYPE_HOME_SCREEN_STYLE.equals(pickerType) ){
            mPickerResourceType = PickerResourceType.getHomeScreenStyle();
            m_bCalledAfterFOTA = args.getBoolean("KEY_CALLED_AFTER_FOTA");
        }else if( VALUE_PICKER_TYPE_THEME.equals(pickerType) ) {
            mPickerResourceType = PickerResourceType.getTheme();
        }
        // Called on every path, so the base class always gets a config, even for unknown types.
        setPickerConfig(config);
        Logger.v(LOG_TAG ,"pickerType: "+ pickerType +", mResourceType: "+ mPickerResourceType.getTypeName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d(LOG_TAG, "LocalPickerFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Themes open in item-select mode; this also makes getStringResourceForActSecond show the
        // cancel label for them.
        if(isForTheme()){
            setItemSelectMode(true);
        }
        // Runs after super.onActivityCreated, so the initial selection is applied to the fragment
        // the base class has just set up.
        moveToSelectionAtLaunching();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG, "LocalPickerFragment onResume");
        super.onResume();
        // A request is queued on every resume, but the idle handler decides whether it is a first
        // load, a reload or nothing.
        requestDataWhenIdle();
    }

    private void requestDataWhenIdle(){
        // Load or reload data once the UI thread's message queue is idle.
        MessageQueue uiMessageQueue = Looper.myQueue();
        // The handler runs when the UI thread's queue goes idle. If two resumes queue two
        // handlers, the first loads and sets m_bDataLoaded, and the second reloads only if
        // m_bReloadAtResume is still set, so the initial load happens only once.
        uiMessageQueue.addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                LocalDataManager manager = getLocalDataManager();
                if (manager != null) {
                    // The first run loads; after that, a reload happens only when the base class
                    // has set m_bReloadAtResume, and the flag is cleared so one request causes
                    // only one reload.
                    if (!m_bDataLoaded) {
                        manager.requestToLoadData(getActivity());
                        m_bDataLoaded = true;
                    } else if (m_bReloadAtResume) {
                        manager.requestToReloadData(getActivity());
                        m_bReloadAtResume = false;
                    }
                } else {
                    Logger.w(LOG_TAG, "Fail to get LocalDataManager for queuing idle.");
                }
                // Returning false removes this handler after one run; each resume therefore
                // registers a fresh one-shot handler.
                return false;
            }
        });
    }

    @Override
    protected void moveFocusToCurrentSelected() {
        // Only a home screen style picker launched with the FOTA flag overrides the focus. Every
        // other picker keeps the base behavior of focusing the current item.
        if( ( mPickerResourceType.isForHomeScreenStyle() && m_bCalledAfterFOTA ) ) {
            Logger.d(LOG_TAG, "Home screen style called after FOTA.");
            // The cast relies on getPickerDatamanager creating a HomeScreenStyleDataManager
            // whenever the type is home screen style.
            HomeScreenStyleDataManager manager = (HomeScreenStyleDataManager) getLocalDataManager();
            if( manager != null ) {
                Scene widgetHome = SceneManager.getInstance(getActivity()).getSceneByHomeScreenStyle("BlinkFeed");
                if( widgetHome != null ) {
                    // The scene id is mapped to an adapter position by the manager; the scene is
                    // looked up by its home screen style name.
                    int nPosition = manager.convertIdToPosition(widgetHome.getId());
                    setPanelSelection(nPosition);
                }else {
                    Logger.w(LOG_TAG, "Cannot find scene for HOME_SCREEN_STYLE_WIDGETHOME, move to current selected.");
                    super.moveFocusToCurrentSelected();
                }
            }else {
                // With no manager, nothing is selected and the base focus logic is not called
                // either.
                Logger.w(LOG_TAG, "HomeScreenStyleDataManager is null.");
            }
        }else {
            super.moveFocusToCurrentSelected();
        }
    }

    private void moveToSelectionAtLaunching() {
        // A stand-alone launch takes the position from the hosting activity's intent under
        // "KEY_CURRENT_SELECT". When it is missing, the manager's current item for the active mode
        // is used instead.
        if (m_bStandAloneCallByFragment) {
            LocalDataManager manager = getLocalDataManager();
            if (manager != null) {
                Context context = getActivity();
                Intent intent = getActivity().getIntent();
                int nSelection;
                // Dock mode is checked before message mode, so dock mode's current item wins if
                // both settings report true.
                if (isDockModeSetting()) {
                    nSelection = intent.getIntExtra("KEY_CURRENT_SELECT",
                            manager.getDockModeCurrentUsedItemPosition(context));
                } else if (isMessageModeSetting()) {
                    nSelection = intent.getIntExtra("KEY_CURRENT_SELECT",
                            manager.getMessageModeCurrentUsedItemPosition(context));
                } else {
                    nSelection = intent.getIntExtra("KEY_CURRENT_SELECT",
                            manager.getCurrentUsedItemPosition(context));
                }
                setPanelSelection(nSelection);
            } else {
                Logger.w(LOG_TAG, "Fail to get LocalDataManager when move to selection at launching.");
            }
        } else {
            moveFocusToCurrentUsedItem();
        }
    }

    /**
     * Only four types get a manager; scene and unknown types match no branch, so null is returned
     * for them. Only WallpaperDataManager receives the picker config.
     */
    protected LocalDataManager getPickerDatamanager(Context context){
        LocalDataManager manager = null;
        if( isForWallpaper() ){
            manager = new WallpaperDataManager(context, getLocalPickerProxy(), getPickerConfig());
        }else if( isForLiveWallpaper() ){
            manager = new LiveWallpaperDataManager(context, getLocalPickerProxy());
        }else if( isForHomeScreenStyle() ){
            manager = new HomeScreenStyleDataManager(context, getLocalPickerProxy());
        }else if( isForTheme() ){
            manager = new ThemeDataManager(context, getLocalPickerProxy());
        }
        return manager;
    }

    @Override
    protected int getTitleResourceID() {
        // 0 means no title resource: in delete mode only wallpaper has one, and in normal mode
        // scene and unknown types have none.
        int resId = 0;
        if (isDeleteMode()) {
            if (isForWallpaper()) {
                resId = R.string.delete_wallpaper_title;
            }
        }
        else {
            if (isForWallpaper()) {
                resId = R.string.pick_wallpaper;
            }
            else if(isForLiveWallpaper()){
                resId = R.string.live_wallpapers;
            }else if(isForHomeScreenStyle()){
                resId = R.string.home_screen_style;
            }else if(isForTheme()){
                resId = R.string.change_theme;
            }
        }
        return resId;
    }

    @Override
    protected boolean isCurrentUsedItemToBeDeleted() {
        // Only wallpapers let the item that is currently in use be marked for deletion.
        return isForWallpaper() ;
    }

    private boolean isForWallpaper(){
        return mPickerResourceType.isForWallpaper();
    }

    private boolean isForLiveWallpaper(){
        return mPickerResourceType.isForLiveWallpaper();
    }

    private boolean isForHomeScreenStyle(){
        return mPickerResourceType.isForHomeScreenStyle();
    }

    private boolean isForTheme(){
        return mPickerResourceType.isForTheme();
    }

    @Override
    protected int getStringResourceForApplyNormal()
    {
        return R.string.apply;
    }

    @Override
    protected void onApplyNormal(int position)
    {
        // Wallpapers and live wallpapers apply through preview first. onPreview may still send
        // them straight to onApply in dock or message mode.
        if(isForWallpaper() || isForLiveWallpaper()){
            onPreview(position);
        } else {
            onApply(position);
        }
    }

    @Override
    protected void onApply(int position){
        if(isForWallpaper() || isForLiveWallpaper()){
            // The storage check is done only for the wallpaper kinds; below the threshold a
            // low-storage dialog is shown and nothing is applied.
            if(StorageFullDialogUtil.isUnderStorageThreshold()){
                StorageFullDialogUtil.showStorageLowDialog(getActivity(), false);
            }else {
                onApplyWithoutSetting(position);
            }
        }
        else{
            onApplyWithoutSetting(position);
        }
    }

    private void onApplyWithoutSetting(int position){
        // The base apply runs first; the rest only decides how the hosting activity ends.
        super.onApply(position);
        if(isDockModeSetting()){
            getActivity().finish();
        }else if(isMessageModeSetting()){
            getActivity().finish();
        }else{
            // Wallpaper kinds finish with RESULT_OK, and updatePersonalizeAndLaunchHomeAndFinish
            // is still called afterwards for every type outside dock and message mode.
            if( isForWallpaper() || isForLiveWallpaper() ) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
            updatePersonalizeAndLaunchHomeAndFinish();
        }
    }

    @Override
    protected boolean isWithActSecond(){
        // The second action is enabled for home screen style only in delete mode and always for
        // themes. Wallpaper kinds lose it in dock or message mode, and all other cases keep it.
        boolean bEnabled = true;
        if( isForHomeScreenStyle() ){
            if(isDeleteMode()){
                bEnabled = true;
            }else{
                bEnabled = false;
            }
        }else if( isForTheme() ){
            bEnabled = true;
        }else{
            if((isDockModeSetting() || isMessageModeSetting()) && (isForLiveWallpaper() || isForWallpaper())){
                bEnabled = false;
            }else{
                bEnabled = true;
            }
        }
        return bEnabled;
    }

    @Override
    protected void onPreview(int nPosition) {
        // Same condition that hides the second action in isWithActSecond. For example, a wallpaper
        // in dock mode goes onApplyNormal, then onPreview, then onApply, then the storage check,
        // then onApplyWithoutSetting, which finishes the activity without any preview.
        if((isDockModeSetting() || isMessageModeSetting()) && (isForLiveWallpaper() || isForWallpaper())){
            onApply(nPosition);
        }else{
            super.onPreview(nPosition);
        }
    }

    @Override
    protected int getStringResourceForActSecond(){
        int resId;
        // Wallpaper kinds label the second action as preview; other types show cancel in
        // item-select mode (themes) and otherwise the base label.
        if( isForLiveWallpaper() || isForWallpaper() ){
            resId = R.string.wallpaper_preview ;
        }else{
            if(isItemSelectMode()){
                resId = R.string.dialog_button_cancel_label;
            }else{
                resId = super.getStringResourceForActSecond();
            }
        }
        return resId;
    }

    @Override
    protected int getIconResourceForActSecond(){
        // 0 leaves types other than the wallpaper kinds without an icon.
        int resId = 0;
        if ((isForLiveWallpaper()) || (isForWallpaper())) {
            resId = R.drawable.dummy;
        }
        return resId;
    }

    @Override
    protected boolean isActSecondEnable(){
        // Preview needs a non-empty list, preview info at the current selection and a wallpaper
        // type. Themes are forced to enabled afterwards, but only when a manager exists; with no
        // manager the result is false for every type.
        boolean bEnable = false;
        LocalDataManager manager = getLocalDataManager();
        if (manager == null) {
            Logger.w(LOG_TAG, "isActSecondEnable manager is null");
        }else{
            if( manager.getCount() > 0 ){
                PreviewInfoMetaData previewInfo = manager.getPreviewInfo(getActivity(), getPanelSelection());
                if ((previewInfo != null) && (isForLiveWallpaper() || isForWallpaper())) {
                    bEnable = true;
                } else {
                    bEnable = false;
                }
            }else{
                bEnable = false;
            }
            if(isForTheme()){
                bEnable = true;
            }
        }
        return bEnable;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Logger.d(LOG_TAG, "LocalPickerFragment onCreateOptionsMenu +");
        // Only this picker's own menu is set up; the base class's onCreateOptionsMenu is not
        // called.
        setupPickerOptionsMenu(menu, inflater);
        Logger.d(LOG_TAG, "LocalPickerFragment onCreateOptionsMenu -");
    }

    private void setupPickerOptionsMenu(Menu menu, MenuInflater inflater){
        // Only the two wallpaper kinds inflate a menu; for any other type the menu stays empty and
        // an error is logged.
        if(isForWallpaper()){
            setupWallpaperMenu(menu, inflater);
        }else if(isForLiveWallpaper()){
            setupLiveWallpaperMenu(menu, inflater);
        }else{
            Logger.e(LOG_TAG, "Undefined local picker fragment");
        }
    }

    /**
     * The delete item is shown or hidden from the wallpaper config's isWithMenu flag; for other
     * types its visibility is left as inflated.
     */
    private void setDeleteMenuItem(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_delete);
        // show delete menu item, only if delete is available for current picker scene
        if (isForWallpaper()) {
            boolean bIsToShowDelete = getPickerConfig().isWithMenu();
            item.setVisible(bIsToShowDelete);
        }
    }

    /**
     * True only when SettingUtil reports the store app as installed and neither dock nor message
     * mode is active.
     */
    private boolean isShowOnlineOptions(){
        return (SettingUtil.isHTCStoreInstalled(getActivity()) && !isDockModeSetting() && !isMessageModeSetting());
    }

    /**
     * Swaps the scene menu for the delete menu while delete mode is on.
     */
    private void setupSceneMenu(Menu menu, MenuInflater inflater)
    {
        if (!isDeleteMode())
        {
            inflater.inflate(R.menu.picker_menu_scene, menu);
        }
        else
        {
            inflater.inflate(R.menu.picker_menu_delete, menu);
        }
    }

    /**
     * Delete mode replaces the whole wallpaper menu with the delete menu. In normal mode the
     * delete item's visibility is then set from the config.
     */
    private void setupWallpaperMenu(Menu menu, MenuInflater inflater){
        if (!isDeleteMode())
        {
            inflater.inflate(R.menu.picker_menu_wallpaper, menu);
            setDeleteMenuItem(menu);
        }
        else
        {
            inflater.inflate(R.menu.picker_menu_delete, menu);
        }
    }

    /**
     * Live wallpapers inflate the same menu whether or not delete mode is on.
     */
    private void setupLiveWallpaperMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.picker_menu_live_wallpaper, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // A null item returns false; any other item, including an unknown id, is reported as
        // handled.
        boolean bIsHandled = false;
        if (item == null) {
            Logger.v(LOG_TAG, "onOptionsItemSelected() item is null.");
        } else {
            bIsHandled = true;
            int itemId = item.getItemId();
            switch (itemId) {
                case R.id.menu_delete: {
                    Logger.w(LOG_TAG, "menue_delete");
                    // Entering or confirming deletion is blocked below the storage threshold, and
                    // a low-storage dialog is shown instead.
                    if( StorageFullDialogUtil.isUnderStorageThreshold() ){
                        StorageFullDialogUtil.showStorageLowDialog(getActivity(), false);
                        break;
                    }else {
                        onMenuDeleteClick();
                        break;
                    }
                }
                case R.id.menu_settings: {
                    Logger.w(LOG_TAG, "menue_settings");
                    onSetup();
                    break;
                }
                case R.id.menu_cancel: {
                    Logger.w(LOG_TAG, "menu_cancel");
                    onCancelDeletion();
                    break;
                }

                case R.id.menu_add: {
                    Logger.w(LOG_TAG, "menu_add");
                    // Below the storage threshold, adding only shows the low-storage dialog.
                    if( StorageFullDialogUtil.isUnderStorageThreshold() ){
                        StorageFullDialogUtil.showStorageLowDialog(getActivity(), false);
                    }
                    break;
                }

                default: {
                    Logger.w(LOG_TAG, "Undefined menu item...");
                }
                break;
            }
        }
        return bIsHandled;
    }

    @Override
    protected void setupActionBarAppInfo()
    {
        // Hands the action bar's title view to the private overload below, which sets the text for
        // each type.
        ActionBarDropDown titleText = getActionBarText();
        setupActionBarAppInfo(titleText);
    }

    @Override
    protected void onMenuDeleteClick()
    {
        // The same delete item does two jobs: in normal mode it switches to delete mode, and in
        // delete mode it confirms the deletion.
        if (isDeleteMode()) {
            onApplyDeletion();
        } else {
            setupDeleteFragment();
        }
    }

    @Override
    protected int getDeleteConfirmMessage(){
        // 0 tells the caller there is no confirmation text; only wallpapers have one.
        int messageId = 0;
        if(isForWallpaper()){
            messageId = R.string.delete_wallpaper_confirm_msg;
        }

        return messageId;
    }

    @Override
    protected int getApplyConfirmMessage(){
        int messageId = 0;
        // Only theme applies ask for confirmation, using a message about the wallpaper.
        if(isForTheme()){
            messageId = R.string.theme_apply_wallpaper_confirm_msg;
        }
        return messageId;
    }

    @Override
    protected int getDeletingTitle(){
        int titleId = 0;
        if(isForWallpaper()){
            titleId = R.string.deleting_wallpaper_title;
        }

        return titleId;
    }

    private void setupDeleteFragment() {
        // In a two-panel layout the delete item does not switch into delete mode.
        if (m_launchMode != eLaunchMode.TwoPanel) {
            switchToDeleteMode(true);
        }
    }

    @Override
    protected void onCancelDeletion(){
        Activity act = getActivity();
        // A stand-alone call ends with RESULT_CANCELED and the current selection, a low-storage
        // launch just finishes, and otherwise the picker returns to normal mode.
        if( m_bStandAloneCallByFragment ) {
            Intent intent = new Intent();
            int nSelection = getPanelSelection();
            intent.putExtra("KEY_CURRENT_SELECT", nSelection);
            act.setResult( Activity.RESULT_CANCELED, intent );
            act.finish();
        }else if(isForLowStorage()){
            act.finish();
        }else{
            switchToDeleteMode(false);
        }
    }

    @Override
    protected void doDeleteAction()
    {
        // runOnUiThread runs the Runnable at once when already on the UI thread and posts it
        // otherwise, so controls are disabled whichever thread runs the deletion.
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                enableControls(false);
            }});

        LocalDataManager manager = getLocalDataManager();
        if( manager != null ) {
            manager.onDelete(activity);
        } else {
            Logger.w(LOG_TAG, "Fail to get LocalDataManager at doing delete action.");
        }

        // A stand-alone call ends with RESULT_OK and the selection under "KEY_CURRENT_SELECT", the
        // same extra the PICKER_REQUEST_DELETE branch of onActivityResult reads.
        if( m_bStandAloneCallByFragment ) {
            Intent intent = new Intent();
            int nSelection = getPanelSelection();
            intent.putExtra("KEY_CURRENT_SELECT", nSelection);
            activity.setResult( Activity.RESULT_OK, intent );
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(LOG_TAG, "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
        Context context = getActivity();
        LocalDataManager manager = getLocalDataManager();
        switch(requestCode){
        case PickerIntentFactory.PICKER_REQUEST_ADD:
        {
            // A successful add goes straight to the personalize update and finish; a cancelled add
            // changes nothing.
            if (resultCode == Activity.RESULT_OK) {
                updatePersonalizeAndLaunchHomeAndFinish();
            }
            break;
        }
        case PickerIntentFactory.PICKER_REQUEST_RENAME:
        {
            if (resultCode == Activity.RESULT_OK) {
                if (manager != null) {
                    // After a rename the list is reloaded so the new name shows.
                    manager.requestToReloadData(context);
                } else {
                    Logger.w(LOG_TAG, "Fail to get LocalDataManager after request rename. Skip to reload data.");
                }
            }
            break;
        }
        case PickerIntentFactory.PICKER_REQUEST_PREVIEW:
        {
            if(resultCode == Activity.RESULT_OK){
                // Dock mode finishes the activity but continues through the checks below, while
                // message mode stops right after finishing.
                if(isDockModeSetting()){
                    getActivity().finish();
                }

                if(isMessageModeSetting()){
                    getActivity().finish();
                    break;
                }

                // Wallpaper kinds report RESULT_OK to the caller before the personalize flag picks
                // the final step.
                if( (isForWallpaper() || isForLiveWallpaper()) ){
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }

                // Pickers opened from personalize update it and launch home; others just finish.
                if(m_bIsFromPersonalize){
                    updatePersonalizeAndLaunchHomeAndFinish();
                }else{
                    getActivity().finish();
                }
            }
            break;
        }
        case PickerIntentFactory.PICKER_REQUEST_DELETE:
        {
            // Without a manager, neither the returned selection nor a reload can be handled, so
            // the result is skipped.
            if (manager == null) {
                Logger.w(LOG_TAG, "Fail to get LocalDataManager after request delete. Skip to handle this.");
                break;
            } else {
                // The returned selection is restored whenever extras come back, even on cancel,
                // with the current item as fallback. Only RESULT_OK reloads the data.
                if (data != null) {
                    int nSelection = data.getIntExtra("KEY_CURRENT_SELECT",
                            manager.getCurrentUsedItemPosition(context));
                    setPanelSelection(nSelection);
                    updateUI();
                }
                if (resultCode == Activity.RESULT_OK) {
                    manager.requestToReloadData(context);
                }
            }
            break;
        }
        default:
            // Request codes not handled here go to the base class.
            super.onActivityResult(requestCode, resultCode, data);

            break;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        // Menu items are refreshed before each display, with delete-mode rules or normal rules.
        if (isDeleteMode()) {
            updateDeletionOptionsMenu(menu);
        } else {
            updateNormalOptionsMenu(menu);
        }
    }

    private void updateNormalOptionsMenu(Menu menu){
        // Only the wallpaper menu needs changes in normal mode; the live wallpaper handler makes
        // none.
        if(isForWallpaper()){
            updateWallpaperNormalOptionsMenu(menu);
        }else if(isForLiveWallpaper()){
            updateLiveWallpaperNormalOptionsMenu(menu);
        }
    }

    private void updateWallpaperNormalOptionsMenu(Menu menu)
    {
        updateDeleteMenuItem(menu);
    }

    private void updateLiveWallpaperNormalOptionsMenu(Menu menu){

    }

    /**
     * For example, if the manager reports no deletable item, the delete item is disabled and its
     * icon is dimmed to alpha 102; otherwise it is enabled at 255.
     */
    private void updateDeleteMenuItem(Menu menu)
    {
        LocalDataManager manager = getLocalDataManager();
        if(manager == null){
            Logger.w(LOG_TAG, "Fail to get LocalDataManager at updating delete menu item.");
        }else {
            MenuItem deleteItem  = menu.findItem(R.id.menu_delete);
            if( deleteItem == null ) {
                Logger.w(LOG_TAG, "No delete menu item...");
            } else {
                Drawable iconDrawable = deleteItem.getIcon();
                if ( manager.isWithDeletableItem() ) {
                    deleteItem.setEnabled(true);
                    if(iconDrawable != null){
                        iconDrawable.setAlpha(ENABLE_ALPHA);
                    }
                } else {
                    deleteItem.setEnabled(false);
                    if(iconDrawable != null){
                        iconDrawable.setAlpha(DISABLE_ALPHA_DARK);
                    }
                }
            }
        }
    }

    private void updateSettingsMenuItem(Menu menu)
    {
        // The settings item is shown only when preview info for the current selection names a
        // settings activity; a null preview or a null name hides it.
        MenuItem settingsItem = menu.findItem(R.id.menu_settings);
        if( settingsItem == null ) {
            Logger.w(LOG_TAG, "No settings menu item...");
        }else {
            LocalDataManager manager = getLocalDataManager();
            if(manager == null){
                Logger.w(LOG_TAG, "Fail to get LocalDataManager at updating settings menu item.");
            }else {
                PreviewInfoMetaData previewInfo = manager.getPreviewInfo(getActivity(), getPanelSelection());
                if (previewInfo == null) {
                    Logger.e(LOG_TAG, "previewInfo is null...");
                    settingsItem.setVisible(false);
                } else {
                    String strSettings = previewInfo.getSettingsActivity();
                    if (strSettings == null) {
                        settingsItem.setVisible(false);
                    } else {
                        settingsItem.setVisible(true);
                    }
                }
            }
        }
    }

    private void updateDeletionOptionsMenu(Menu menu){
        LocalDataManager manager = getLocalDataManager();
        if( manager == null ) {
            Logger.w(LOG_TAG, "Fail to get LocalDataManager at updating deletion options menu.");
        }else {
            MenuItem deleteMenuItem  = menu.findItem(R.id.menu_delete);
            if( deleteMenuItem == null ) {
                Logger.w(LOG_TAG, "No delete menu item" );
            }else {
                // Confirming deletion is allowed only after at least one item has been marked.
                int nDeletionCount = manager.getDeletionCount();
                if( nDeletionCount == 0 ) {
                    deleteMenuItem.setEnabled(false);
                }else {
                    deleteMenuItem.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected void switchToDeleteMode(boolean isToDeleteMode){
        // Passes straight to the base class.
        super.switchToDeleteMode(isToDeleteMode);
    }

    @Override
    protected View.OnCreateContextMenuListener getOnCreateContextMenuListener(){
        // The listener adds no items, so long-pressing an item shows no context menu entries.
        return new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            }
        };
    }

    private void setupActionBarAppInfo(ActionBarDropDown titleText){
        if (titleText == null) {
            Logger.w( LOG_TAG, "titleText is null...");
        }else {
            // The wallpaper title comes from the config, and live wallpaper and home screen style
            // use fixed strings. Other types, themes included, only log an error and leave the
            // title as it was.
            if( isForWallpaper() ) {
                titleText.setPrimaryText(getPickerConfig().getTitle());
            }else if(isForLiveWallpaper()){
                titleText.setPrimaryText(R.string.live_wallpapers);
            }else if(isForHomeScreenStyle()){
                titleText.setPrimaryText(R.string.home_screen_style);
            } else {
                Logger.e(LOG_TAG, "Undefined local picker fragment");
            }
        }
    }

    @Override
    public boolean onBackPressed()
    {
        boolean bIsHandled = false;
        // In delete mode Back cancels the deletion, which may finish the activity for stand-alone
        // or low-storage launches.
        if (isDeleteMode()) {
            onCancelDeletion();
            bIsHandled = true;
        } else {
            bIsHandled = super.onBackPressed();
        }
        return bIsHandled;
    }

    @Override
    boolean isCenterCrop() {
        // Only live wallpaper previews are center-cropped.
        return isForLiveWallpaper();
    }
}
