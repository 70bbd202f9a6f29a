/*
 * Drives a picker screen over a list of local items, wiring a LocalDataManager into a panel and a
 * footer with two buttons. onCreate asks the subclass for the data manager and attaches listeners
 * for loading, deletion and preview events, which update the UI and move focus. Taps on the panel
 * and on the footer are routed one way in delete mode, another in item-select mode and a third in
 * normal mode, and the launch mode chooses between the dock, message or normal variant of each
 * data manager call. Many protected methods return empty defaults and serve as hooks for
 * subclasses. Deletion and applying run on new threads, and their results come back through the
 * data manager's listeners.
 */
package com.htc.home.personalize.picker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.datamanager.DataManager;
import com.htc.home.personalize.picker.datamanager.LocalDataManager;
import com.htc.home.personalize.picker.util.PickerIntentFactory;
import com.htc.home.personalize.picker.widget.ApplyMetaData;
import com.htc.home.personalize.picker.widget.PreviewInfoMetaData;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.UIModeUtil;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class LocalPickerCoreFragment extends PickerFragment
{
    // ****************************************************************
    // * Constants
    // ****************************************************************
    private static final String LOG_TAG = Logger.getLogTag(LocalPickerCoreFragment.class);

    // ****************************************************************
    // * Key and Constants
    // ****************************************************************
    protected final static String KEY_CURRENT_SELECT = "KEY_CURRENT_SELECT";

    // ****************************************************************
    // * Members
    // ****************************************************************
    private HtcProgressDialog mProgressDialog = null;
    /**
     * Launch mode, one of the StandAlonePicker values. Any value other than dock or message falls
     * to the normal branch in every mode check in this class.
     */
    private int m_nPickerLaunchModeSetting = StandAlonePicker.LAUNCHMODE_NORMAL;
    /**
     * Read only in onPostLoad: when false, a reload that finds the picker in delete mode leaves
     * delete mode; when true, delete mode is kept.
     */
    protected boolean m_bStandAloneCallByFragment = false;// default is StandAlone call.
    /**
     * Cleared after the first onPostLoad that runs while the fragment is attached, so the
     * launch-to-delete-mode hook is checked only once.
     */
    private boolean bIsFirstLoad = true;

    /**
     * Set through the proxy only while the fragment is not resumed; it is not read or cleared in
     * this class.
     */
    protected boolean m_bReloadAtResume = false;

    protected void setPickerLaunchModeSetting(int nPickerLaunchModeSetting)
    {
        this.m_nPickerLaunchModeSetting = nPickerLaunchModeSetting;
    }

    protected int getPickerLaunchModeSetting()
    {
        return m_nPickerLaunchModeSetting;
    }

    /**
     * The three mode checks below compare against different constants, so at most one of them is
     * true at a time.
     */
    protected boolean isDockModeSetting()
    {
        return m_nPickerLaunchModeSetting == StandAlonePicker.LAUNCHMODE_DOCKMODE;
    }

    protected boolean isMessageModeSetting()
    {
        return m_nPickerLaunchModeSetting == StandAlonePicker.LAUNCHMODE_MESSAGE;
    }

    protected boolean isNormalModeSetting()
    {
        return m_nPickerLaunchModeSetting == StandAlonePicker.LAUNCHMODE_NORMAL;
    }

    // ****************************************************************
    // * Implementations from PickerFragment
    // ****************************************************************
    @Override
    protected final void onFooterLeftButtonClick()
    {
        // Delete mode is checked before item-select mode, so the left button cancels deletion even
        // if both modes are on. In normal mode this button does nothing here.
        if (isDeleteMode())
        {
            onCancelDeletion();
        }
        else if (this.isItemSelectMode())
        {
            getActivity().finish();
        }
    }

    @Override
    protected final void onFooterRightButtonClick()
    {
        // Same order as the left button: delete mode, then item-select mode, then normal apply of
        // the panel's current selection.
        if (isDeleteMode())
        {
            onApplyDeletion();
        }
        else if (this.isItemSelectMode())
        {
            showThemeApplyMessage();
        }
        else
        {
            onApplyNormalBtnClick(getPanelSelection());
        }
    }

    /**
     * Hook for subclasses; by default it applies the focused item the same way a panel tap does in
     * normal mode.
     */
    protected void onApplyNormalBtnClick(int focusedPosition)
    {
        onApply(focusedPosition);
    }

    @Override
    protected void onMenuDeleteClick()
    {
        switchToDeleteMode(true);
    }

    @Override
    protected final void onPanelItemClick(int position)
    {
        // In delete mode and item-select mode a tap only marks the item; only in normal mode does
        // it go on to apply.
        if (isDeleteMode())
        {
            onMarkDeletion(position);
        }
        else if (this.isItemSelectMode())
        {
            onMarkItemSelect(position);
        }
        else
        {
            onApplyNormal(position);
        }
    }

    /**
     * Gives outside code a narrow handle on this fragment: reading the resolved focus position and
     * asking for a reload the next time it resumes.
     */
    private LocalPickerProxy m_LocalPickerProxy = new LocalPickerProxy()
    {
        @Override
        public int getCurrentFocusedPosition()
        {
            return LocalPickerCoreFragment.this.getCurrentFocusedPosition();
        }

        @Override
        public void setToReloadAtResume(){
            // When the fragment is already resumed, no flag is set, because onResume will not run
            // again until after a pause.
            if (LocalPickerCoreFragment.this.isResumed())
            {
                Logger.d(LOG_TAG, "LocalPickerCoreFragment is resumed. No need to reload at resume.");
            }
            else
            {
                m_bReloadAtResume = true;
            }
        }
    };

    protected LocalPickerProxy getLocalPickerProxy()
    {
        return m_LocalPickerProxy;
    }


    // ****************************************************************
    // * Fragment Life Cycle
    // ****************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.d(LOG_TAG,"LocalPickerCoreFragment onCreate");
        // initByArguments runs before initDataManager, so any state it sets is already in place
        // when getPickerDatamanager is called.
        super.onCreate(savedInstanceState);
        initByArguments();
        initDataManager();
    }

    // **********************************************
    // * Life Cycle : onCreate()
    // **********************************************
    protected void initByArguments(){}

    protected boolean isPickLaunchToDeleteMode() { return false; }

    protected boolean isForLowStorage() { return false; }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Logger.d(LOG_TAG,"LocalPickerCoreFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Builds the content view and the adapter and shows the panel; this needs the activity,
        // which is why it waits until this callback.
        refreshContentView();
        getActivity().invalidateOptionsMenu();

        // The action bar app info is set up only when the layout has one panel.
        if (!is2Panel())
        {
            setupActionBarAppInfo();
        }
    }

    protected void setupActionBarAppInfo()
    {
    }


    @Override
    public void onDestroy()
    {
        Logger.d(LOG_TAG,"LocalPickerCoreFragment onDestroy");
        super.onDestroy();
        // The progress dialog and the panel are torn down first; after that the data manager is
        // de-initialised, the adapter is closed and the manager reference is cleared, so later
        // callbacks see null.
        dismissProcessDialog();
        destroyPanel();
        // De-init data manager.
        LocalDataManager pLocalDataManager = getLocalDataManager();
        if (pLocalDataManager == null)
        {
            Logger.w(LOG_TAG, "onDestroy is null");
        }
        else
        {
            pLocalDataManager.deInit(getActivity());
            closePanelAdapter();
            setLocalDataManager(null);
        }
    }

    @Override
    public void onPause()
    {
        Logger.d(LOG_TAG,"LocalPickerCoreFragment onPause");
        super.onPause();
        // Pauses the panel here; onResume resumes it through UpdateViewVisibility.
        pausePanel();
    }

    @Override
    public void onResume()
    {
        Logger.d(LOG_TAG,"LocalPickerCoreFragment onResume");
        super.onResume();
        UpdateViewVisibility();
    }

    protected void updatePersonalizeAndLaunchHomeAndFinish()
    {
        // dock_type defaults to -1 when missing, so with no saved value the launcher is always
        // started before finishing.
        SharedPreferences settings = getActivity().getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE);
        int nDockType = settings.getInt("dock_type",-1);

        // The launcher is skipped only when dock_type is 0 and the UI mode is desk. For example,
        // dock_type 0 in desk mode just finishes, while dock_type 0 outside desk mode launches and
        // then finishes.
        if( nDockType != 0 || !UIModeUtil.isUIModeTypeDesk(getActivity()))
        {
            Context context = getActivity();
            Intent intent = PickerIntentFactory.getIntentToLaunchLauncher(context);
            startActivity(intent);
        }

        getActivity().finish();
    }

    private void UpdateViewVisibility()
    {
        // getView() must already exist; this is called from onResume and refreshContentView, both
        // after the view is created.
        View panel = getView().findViewById(R.id.panel_picker);

        if (panel == null)
        {
            Logger.e(LOG_TAG, "invalid panel."
                    +"panel ="+ panel);
        }
        else
        {
            panel.setVisibility(View.VISIBLE);
            // Makes the view visible and also sets the panel's own visibility flag, then resumes
            // the panel that onPause paused.
            setPanelVisibility(true);
            resumePanel();
        }

    }


    /**
     * Hook returning the data manager for this picker; the default null leaves the fragment with
     * no manager, and every action below then only logs a warning.
     */
    protected LocalDataManager getPickerDatamanager(Context context){
        return null;
    }


    private void initDataManager()
    {
        // The activity is captured once here, and the onDeleted callback later reuses it to
        // request a reload.
        final Context context = getActivity();

        LocalDataManager localDataManager = getPickerDatamanager(context);


        if ( localDataManager== null)
        {
            Logger.e(LOG_TAG, "localDataManager == null");
        }
        else
        {
            localDataManager.setDataLoadingListener(new LocalDataManager.DataManagerLoadListener()
            {
                @Override
                public void onPreUnload()
                {
                }

                @Override
                public void onPreLoad()
                {
                    // Load callbacks can arrive after the fragment is detached, so UI work happens
                    // only while it is still attached.
                    boolean bIsUiAvailable = isAdded() && !isDetached();

                    if (bIsUiAvailable)
                    {
                        updateUI();
                        // Controls stay disabled and the loading text stays up until onPostLoad
                        // enables them again.
                        enableControls(false);
                        showLoadingText();
                    }
                }

                @Override
                public void onPostUnload()
                {
                }

                @Override
                public void onPostLoad()
                {
                    LocalDataManager pLocalDataManager = getLocalDataManager();
                    if (pLocalDataManager != null)
                    {
                        // Runs even when the UI is gone, so default application does not depend on
                        // the fragment still being attached.
                        pLocalDataManager.checkToApplyDefault(getActivity());
                    }

                    boolean bIsUiAvailable = isAdded() && !isDetached();
                    if (bIsUiAvailable)
                    {
                        dismissLoadingText();
                        enableControls(true);

                        // A stand-alone picker leaves delete mode after a reload, for example
                        // after a delete finishes. A picker hosted by a fragment keeps delete mode
                        // and refocuses instead.
                        if (!m_bStandAloneCallByFragment
                                &&isDeleteMode())
                        {
                            Logger.v(LOG_TAG, "StandAlone onPostLoad in DeleteMode");
                            switchToDeleteMode(false);
                        }
                        else
                        {
                            moveFocusToCurrentSelected();
                            updateUI();
                        }

                        // Only on the first load with the UI available may the subclass hook open
                        // the picker straight into delete mode; later reloads skip this.
                        if (bIsFirstLoad)
                        {
                            if (isPickLaunchToDeleteMode())
                            {
                                switchToDeleteMode(true);
                            }
                        }
                        bIsFirstLoad = false;
                    }
                }
            });

            localDataManager.setDataHandleListener(new LocalDataManager.DataHandleListener()
            {
                @Override
                public void onApplied(LocalDataManager.DataHandleListener.Result result)
                {
                    // Both results are accepted without any UI change here.
                    if (result == LocalDataManager.DataHandleListener.Result.OK)
                    {
                        //Do nothing.
                    }
                    else if (result == LocalDataManager.DataHandleListener.Result.FAIL)
                    {
                        //Do nothing.
                    }
                }

                @Override
                public void onDeleted()
                {
                    // The activity may be gone by the time deletion ends; in that case the
                    // progress dialog is not dismissed here.
                    final Activity activity = getActivity();
                    if (activity == null)
                    {
                        Logger.w(LOG_TAG, "onDeleted activity is null");
                        return;
                    }
                    // Work is posted to the UI thread because doDeleteAction runs on a background
                    // thread started by the delete confirmation.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissProcessDialog();
                            LocalDataManager pLocalDataManager = getLocalDataManager();
                            if (pLocalDataManager == null)
                            {
                                Logger.w(LOG_TAG, "onDeleted is null");
                            }
                            else
                            {
                                // After a delete the list is reloaded, which runs onPreLoad and
                                // onPostLoad again. A low-storage picker closes its activity right
                                // after asking for the reload.
                                pLocalDataManager.requestToReloadData(context);
                                if(isForLowStorage())
                                {
                                    activity.finish();
                                }
                            }
                        }
                    });

                }
            });


            localDataManager.setPreviewHandleListener(new LocalDataManager.PreviewHandleListener()
            {
                @Override
                public void onStartDownloadTask()
                {
                    // Preview events are posted to the UI thread before the header bar or the
                    // buttons are touched.
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run()
                        {
                            showWaitingCursorInHeaderBar();
                        }
                    });
                }


                @Override
                public void onEndDownloadTask()
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            dismissWaitingCursorInHeaderBar();
                        }
                    });
                }

                @Override
                public void onDatasetChanged()
                {
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run()
                        {
                            // A dataset change refreshes the options menu, the title and the
                            // buttons, but does not refocus.
                            updateUI();
                        }
                    });
                }
            });

            // The manager is stored only after all three listeners are attached; when it is null
            // nothing is stored and the old manager stays.
            setLocalDataManager(localDataManager);
        }
    }

    protected void moveFocusToCurrentSelected()
    {
        LocalDataManager pLocalDataManager = getLocalDataManager();
        if (pLocalDataManager == null)
        {
            Logger.w(LOG_TAG, "localDataManager is null");
        }
        else
        {
            // Keeps a valid selection. If the selection is past the end, it is clamped to the last
            // item; for example selection 7 with 5 items becomes 4.
            int nCurrentSelected = getPanelSelection();
            int nCount = pLocalDataManager.getCount();

            if ((nCurrentSelected > -1)
                    &&(nCurrentSelected < nCount))
            {
                setPanelSelection(nCurrentSelected);
            }
            else if (nCurrentSelected >= nCount)
            {
                // With an empty list and selection 0, this branch runs and sets the selection to
                // -1.
                setPanelSelection(nCount - 1);
            }
            else
            {
                // A negative selection means nothing has been chosen yet, so focus goes to the
                // item in use for the current launch mode.
                int nCurrentUsedItemIndex=-1;

                if (isDockModeSetting())
                {
                    nCurrentUsedItemIndex = pLocalDataManager.getDockModeCurrentUsedItemPosition(getActivity());
                }
                else if (isMessageModeSetting())
                {
                    nCurrentUsedItemIndex = pLocalDataManager.getMessageModeCurrentUsedItemPosition(getActivity());
                }
                else
                {
                    nCurrentUsedItemIndex = pLocalDataManager.getCurrentUsedItemPosition(getActivity());
                }

                if (nCurrentUsedItemIndex != -1)
                {
                    setPanelSelection(nCurrentUsedItemIndex);
                    // Unlike the other branches, this branch also scrolls the panel to the item,
                    // because the index comes from the data manager rather than from the panel.
                    moveToSelection(nCurrentUsedItemIndex);

                }
                else
                {
                    // When no item is in use (-1), focus falls back to the first item.
                    setPanelSelection(0);
                    moveToSelection(0);
                }
            }
        }
    }

    protected void initAdapter()
    {
        Context context = getActivity();
        LocalDataManager localDataManager = getLocalDataManager();
        // The adapter reads from the current data manager; refreshContentView calls this again
        // after each configuration change, so a new adapter is bound each time.
        PickerAdapter pAdapter = new PickerAdapter(context, localDataManager,isCenterCrop());
        bindPanelAndAdapter(pAdapter);
    }

    /**
     * Hook passed to the adapter; the default false turns center crop off.
     */
    boolean isCenterCrop(){
        return false;
    }

    // ****************************************************************
    // * Public Interface
    // ****************************************************************
    public void setLocalDataManager(LocalDataManager dataManager)
    {
        setDataManager(dataManager);
    }

    // ****************************************************************
    // * Accessors
    // ****************************************************************

    protected final LocalDataManager getLocalDataManager()
    {
        // Returns null both when no manager is set and when the stored manager is some other
        // DataManager type.
        DataManager dm = getDataManager();
        if (!(dm instanceof LocalDataManager))
            dm = null;
        return (LocalDataManager)dm;
    }

    // ****************************************************************
    // * Button - Replace the function ApplyNormal
    // ****************************************************************
    protected final boolean isWithApplyNormal()
    {
        return true;
    }

    protected int getStringResourceForApplyNormal()
    {
        return R.string.apply;
    }

    protected int getIconResourceForApplyNormal()
    {
        return R.drawable.icon_btn_done_dark;
    }

    protected final boolean isApplyNormalEnabled()
    {
        // Apply is enabled only when there is at least one item and the focused item is not the
        // one already in use for the current mode. For example, with 3 items and focus on the used
        // item, it is disabled.
        boolean result = false;
        LocalDataManager pLocalDataManager = this.getLocalDataManager();
        if (pLocalDataManager != null) {
            if (pLocalDataManager.getCount() > 0) {
                int focusedPosition = getPanelSelection();
                boolean isUsedItem = false;

                if (isDockModeSetting())
                {
                    isUsedItem = pLocalDataManager.isDockModeCurrentUsedItem(this.getActivity(), focusedPosition);
                }
                else if (isMessageModeSetting())
                {
                    isUsedItem = pLocalDataManager.isMessageModeCurrentUsedItem(this.getActivity(), focusedPosition);
                }
                else
                {
                    isUsedItem = pLocalDataManager.isCurrentUsedItem(this.getActivity(), focusedPosition);
                }

                // getCount() was already checked as positive above, so the result here depends
                // only on isUsedItem.
                result = (pLocalDataManager.getCount() != 0 && !isUsedItem);

            }
        }

        return result;
    }

    protected void onApplyNormal(int nPosition)
    {
        onApply(nPosition);
    }

    // ****************************************************************
    // * Button - Replace the ActSecond
    // ****************************************************************

    protected boolean isWithActSecond()
    {
        return false;
    }

    protected int getStringResourceForActSecond()
    {
        return R.string.apply;
    }

    protected int getIconResourceForActSecond()
    {
        return R.drawable.icon_btn_done_dark;
    }

    protected void onActSecond()
    {

    }

    protected boolean isActSecondEnable()
    {
        return false;
    }


    // ****************************************************************
    // * Button - Replace the function In DeletionMode
    // ****************************************************************
    protected boolean isDeletable()
    {
        return false;
    }

    protected final int getStringResourceForApplyDeletion()
    {
        return R.string.dialog_button_cancel_label;
    }

    protected final void onApplyDeletion()
    {
        // The right footer button in delete mode does not delete right away; it opens a
        // confirmation dialog.
        showDeleteConfirmMessage();
    }

    protected final int getStringResourceForCancelDeletion()
    {
        return R.string.dialog_button_cancel_label;
    }

    protected void onCancelDeletion()
    {
        // Leaving delete mode refreshes the menu, the title and the buttons through
        // switchToDeleteMode.
        switchToDeleteMode(false);
    }

    private void showThemeApplyMessage()
    {
        Activity activity = getActivity();
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(activity);

        // Used in item-select mode. The title and message come from resources, and the message id
        // comes from a subclass hook.
        String title = getString(R.string.theme_apply_wallpaper_title);
        builder.setTitle(title);
        builder.setMessage(getApplyConfirmMessage());
        builder.setInverseBackgroundForced(false);
        // The "no" button still applies the focused item, just without ApplyMetaData; both buttons
        // then launch the home screen and finish.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Applying runs on a new thread, and getPanelSelection is read from that thread
                // when it runs, not when the button is tapped.
                Thread thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        LocalDataManager pLocalDataManager = getLocalDataManager();

                        if (pLocalDataManager == null)
                        {
                            Logger.w(LOG_TAG, "onMarkDeletion localDataManager is null");
                        }
                        else
                        {
                            pLocalDataManager.onApply(getActivity(), getPanelSelection());
                            updatePersonalizeAndLaunchHomeAndFinish();
                        }
                    }
                });
                thread.start();
            }
        });
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                Thread thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        LocalDataManager pLocalDataManager = getLocalDataManager();

                        // The "yes" button passes ApplyMetaData with the wallpaper flag set to
                        // true, which is what sets it apart from "no".
                        boolean bIsNeedApplyWallpaper = true;
                        ApplyMetaData applyMetadata = new ApplyMetaData(bIsNeedApplyWallpaper);


                        if (pLocalDataManager == null)
                        {
                            Logger.w(LOG_TAG, "onMarkDeletion localDataManager is null");
                        }
                        else
                        {
                            pLocalDataManager.onApply(getActivity(), getPanelSelection(),applyMetadata);
                            updatePersonalizeAndLaunchHomeAndFinish();
                        }
                    }
                });
                thread.start();
            }
        });

        builder.create().show();

    }

    private void showDeleteConfirmMessage()
    {
        Activity activity = getActivity();
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(activity);

        String title = getString( R.string.menu_delete);
        builder.setTitle(title);
        builder.setMessage(getDeleteConfirmMessage());
        builder.setInverseBackgroundForced(false);
        // Cancel only closes the dialog; delete mode and the marks stay as they are.
        builder.setNegativeButton(R.string.dialog_button_cancel_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setPositiveButton(getString(R.string.dialog_button_ok_label), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // The progress dialog is shown before the thread starts, and onDeleted dismisses
                // it once the data manager reports the delete.
                showProcessDialog(true);
                Thread thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        doDeleteAction();
                    }
                });
                thread.start();
            }
        });

        builder.create().show();
    }

    /**
     * Hook run on a background thread after the user confirms; the default does nothing, so no
     * onDeleted callback follows and the progress dialog stays until onDestroy.
     */
    protected void doDeleteAction()
    {
    }

    /**
     * Any earlier dialog is closed first, so only one is ever referenced. It cannot be cancelled,
     * so it stays until the delete callback or onDestroy. getDeletingTitle must return a real string id when
     * bIsForDelete is true.
     */
    private void showProcessDialog(boolean bIsForDelete)
    {
        this.dismissProcessDialog();
        this.mProgressDialog = new HtcProgressDialog(this.getActivity());

        int resId = bIsForDelete ? getDeletingTitle()
                : R.string.loading_string;
        this.mProgressDialog.setMessage(this.getString(resId));
        this.mProgressDialog.setIndeterminate(true);
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.show();
    }

    private void dismissProcessDialog()
    {
        // The reference is cleared only when the dialog was showing; a dialog that exists but is
        // not showing stays referenced.
        if (this.mProgressDialog != null) {
            if (this.mProgressDialog.isShowing()) {
                this.mProgressDialog.dismiss();
                this.mProgressDialog = null;
            }
        }
    }

    // ****************************************************************
    // * Misc
    // ****************************************************************
    protected void switchToDeleteMode(boolean isToDeleteMode)
    {
        Logger.v(LOG_TAG, "switchToDeleteMode to " + isToDeleteMode);
        // The flag is set before updateUI, so the menu, the title and the buttons are all built
        // for the new mode.
        setDeleteMode(isToDeleteMode);
        updateUI();
    }

    // ****************************************************************
    // * Utility
    // ****************************************************************
    protected final void updateUI()
    {
        // The order is options menu, then title, then buttons; the buttons read the current
        // selection and mode through isApplyNormalEnabled and isDeleteMode.
        updateOptionsMenu();
        updateTitle();
        updateButtons();
    }

    /**
     * A lighter refresh for selection changes: the options menu is left alone and the button
     * labels and visibility are unchanged.
     */
    protected void updateUIByPickerItemSelect()
    {
        updateTitle();
        updateButtonsByPickerItemSelect();
    }

    protected void updateButtonsByPickerItemSelect()
    {
        // In delete mode only the left (cancel) button is enabled here; the right button's state
        // is left unchanged.
        if (isDeleteMode())
        {
            setFooterLeftButtonEnabled(true);
        }
        else
        {
            setFooterRightButtonEnabled(isApplyNormalEnabled());
            setFooterLeftButtonEnabled(isActSecondEnable());
        }
    }

    @Override
    protected void updateOptionsMenu()
    {
        // The activity may be null when this runs after detach, for example from a late load
        // callback; then the call only logs.
        Activity activity = getActivity();
        if (activity != null)
            activity.invalidateOptionsMenu();
        else
            Logger.w(LOG_TAG, "updateOptionsMenu activity is null");
    }

    protected void updateButtons()
    {

        // Header and footer visibility are set first, so the button updates below apply to footers
        // already in their final visibility.
        this.setupHeaderFooterVisibility();

        if(isDeleteMode())
        {
            updateDeletionButton();
            // In delete mode the left button becomes Cancel with the cancel icon, and
            // onFooterLeftButtonClick routes it to onCancelDeletion.
            updateFooterLeftButton(R.string.dialog_button_cancel_label,R.drawable.icon_btn_cancel_dark_s);
        }
        else
        {
            this.setupHeaderFooterVisibility();
            this.setFooterRightButtonVisibility(true);
            this.setFooterRightButtonEnabled(isApplyNormalEnabled());
            // update text and icon of apply button.
            this.updateFooterRightButton(getStringResourceForApplyNormal(), getIconResourceForApplyNormal());

            boolean bIsActSecondEnable = isWithActSecond();
            // The left button's visibility comes from isWithActSecond, while its enabled state
            // comes from isActSecondEnable, so it can be visible but disabled.
            this.setFooterLeftButtonVisibility(bIsActSecondEnable);

            this.setFooterLeftButtonEnabled(isActSecondEnable());

            // The label and icon are set only when the button is shown, so a hidden button keeps
            // whatever label it had.
            if(bIsActSecondEnable){
                // update text and icon of the second action button.
                this.updateFooterLeftButton(getStringResourceForActSecond(), getIconResourceForActSecond());
            }

        }

    }


    protected void updateTitle(){
        updateHeaderTitle();
    }

    // ****************************************************************
    // * Misc
    // ****************************************************************
    protected final void moveFocusToItem(String guid)
    {
        LocalDataManager pLocalDataManager = getLocalDataManager();
        if (pLocalDataManager == null)
        {
            Logger.w(LOG_TAG, "moveFocusToItem localDataManager is null");
        }
        else
        {
            // An unknown guid (index -1) moves focus to the first item instead of leaving it
            // unchanged.
            int index = pLocalDataManager.getItemPosition(getActivity(), guid);
            if (index != -1)
            {
                this.setPanelSelection(index);
            }
            else
            {
                this.setPanelSelection(0);
            }
        }
    }

    protected final void moveFocusToCurrentUsedItem()
    {
        LocalDataManager pLocalDataManager = getLocalDataManager();
        if (pLocalDataManager == null)
        {
            Logger.w(LOG_TAG, "moveFocusToCurrentUsedItem localDataManager is null");
        }
        else
        {
            int nCurrentMsgUsedItemIndex = -1;

            if (isDockModeSetting())
            {
                nCurrentMsgUsedItemIndex = pLocalDataManager.getDockModeCurrentUsedItemPosition(getActivity());
            }
            else if (isMessageModeSetting())
            {
                nCurrentMsgUsedItemIndex = pLocalDataManager.getMessageModeCurrentUsedItemPosition(getActivity());
            }
            else
            {
                nCurrentMsgUsedItemIndex = pLocalDataManager.getCurrentUsedItemPosition(getActivity());
            }

            // When no item is in use, the selection is left unchanged, unlike
            // moveFocusToCurrentSelected, which falls back to 0.
            if (nCurrentMsgUsedItemIndex != -1)
            {
                this.setPanelSelection(nCurrentMsgUsedItemIndex);

            }
        }
    }

    // ****************************************************************
    // * Actions and Hooks
    // ****************************************************************
    protected void onApply(int position)
    {
        LocalDataManager pLocalDataManager = getLocalDataManager();
        if (pLocalDataManager == null)
        {
            Logger.w(LOG_TAG, "onApply localDataManager is null");
        }
        else
        {
            // Applying goes to the dock, message or normal method of the data manager according to
            // the launch mode.
            if (isDockModeSetting())
            {
                pLocalDataManager.onApplyDockMode(this.getActivity(), position);
            }
            else if (isMessageModeSetting())
            {
                pLocalDataManager.onApplyMessageMode(this.getActivity(), position);
            }
            else
            {
                pLocalDataManager.onApply(this.getActivity(), position);
            }
        }
    }

    protected void onPreview(int position)
    {
        Context context = getActivity();
        LocalDataManager pLocalDataManager = getLocalDataManager();
        if (pLocalDataManager == null)
        {
            Logger.w(LOG_TAG, "onPreview localDataManager is null");
        }
        else
        {
            PreviewInfoMetaData previewInfo = pLocalDataManager.getPreviewInfo(context, position);
            if (previewInfo != null)
            {
                boolean isUsedItem = false;
                if (isDockModeSetting())
                {
                    // Only dock mode marks the preview info as coming from dock mode; message and
                    // normal mode only differ in how the in-use check is done.
                    previewInfo.setFromDockMode(true);
                    isUsedItem = pLocalDataManager.isDockModeCurrentUsedItem(context, position);
                }
                else if (isMessageModeSetting())
                {
                    isUsedItem = pLocalDataManager.isMessageModeCurrentUsedItem(context, position);
                }
                else
                {
                    isUsedItem = pLocalDataManager.isCurrentUsedItem(context, position);
                }
                Intent intent =  PickerIntentFactory.getIntentToLaunchPreview(previewInfo,isUsedItem);
                if (intent != null)
                {
                    // The preview is started for a result with the picker's preview request code;
                    // a null intent launches nothing.
                    startActivityForResult(intent, PickerIntentFactory.PICKER_REQUEST_PREVIEW);
                }
            }
        }
    }

    protected final void onSetup()
    {
        LocalDataManager pLocalDataManager = getLocalDataManager();
        if (pLocalDataManager == null)
        {
            Logger.w(LOG_TAG, "onSetup localDataManager is null");
        }
        else
        {
            int position = getPanelSelection();
            Context context = getActivity();

            PreviewInfoMetaData previewInfo = pLocalDataManager.getPreviewInfo(context, position);
            Intent intent = PickerIntentFactory.getIntentToLaunchSetting(previewInfo);
            if (intent != null)
            {
                // Any exception from startActivity, such as no activity matching the intent, is
                // logged instead of crashing the picker.
                try
                {
                    startActivity(intent);
                }
                catch (Exception ex)
                {
                    Logger.e(LOG_TAG, "fail to startActivity to setup", ex);
                }
            }
        }
    }

    protected final void onMarkItemSelect(int position){
        LocalDataManager pLocalDataManager = getLocalDataManager();
        if (pLocalDataManager == null)
        {
            Logger.w(LOG_TAG, "onMarkDeletion localDataManager is null");
        }
        else
        {
            // Item-select marks go through the data manager, and the full updateUI then refreshes
            // the menu, title and buttons to match.
            pLocalDataManager.markItemToBeSelected(position);
            updateUI();
        }
    }

    protected final void onMarkDeletion(int position)
    {
        LocalDataManager pLocalDataManager = getLocalDataManager();
        if (pLocalDataManager == null)
        {
            Logger.w(LOG_TAG, "onMarkDeletion localDataManager is null");
        }
        else
        {
            // The in-use check here always uses normal mode, whatever the launch mode, so dock and
            // message modes compare against the normal used item.
            int nCurrentUsedItemIndex = pLocalDataManager.getCurrentUsedItemPosition(getActivity());
            // The in-use item can be marked only when the subclass allows it. For example, with
            // item 2 in use and isCurrentUsedItemToBeDeleted false, tapping 2 marks nothing, but
            // the UI is still refreshed.
            boolean canMarkCurrentSelectedItem = (isCurrentUsedItemToBeDeleted() || nCurrentUsedItemIndex != position);
            if (canMarkCurrentSelectedItem )
            {
                pLocalDataManager.markItemToBeDeleted(position);
            }
            updateUI();
        }
    }

    /**
     * These three hooks return resource ids for the delete confirmation, the apply confirmation
     * and the deleting progress text; subclasses override them.
     */
    protected int getDeleteConfirmMessage()
    {
        return 0;
    }

    protected int getApplyConfirmMessage()
    {
        return 0;
    }

    protected int getDeletingTitle()
    {
        return 0;
    }

    /**
     * Hook that allows the item in use to be marked for deletion; the default false protects it.
     */
    protected boolean isCurrentUsedItemToBeDeleted()
    {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d(LOG_TAG,"LocalPickerCoreFragment onConfigurationChanged");
        // The selection is read before the view is rebuilt, then put back afterwards, so the same
        // item stays focused after the rotation.
        int nCurrentSelect = getPanelSelection();
        super.onConfigurationChanged(newConfig);
        refreshContentView();
        // Previews are reset because the view and adapter are new; this calls getDataManager
        // directly rather than getLocalDataManager.
        getDataManager().resetAllPreviews(getActivity());
        setPanelSelection(nCurrentSelect);
        updateUI();
    }


    private void refreshContentView(){
        // The order matters: the content view must exist before the adapter is bound to its panel,
        // and the panel must exist before it is made visible.
        initContentView();
        initAdapter();
        UpdateViewVisibility();
    }

    private int getCurrentFocusedPosition(){
        //Get current focused position.
        int nCurrentSelected = 0;
        int nCurrentUsedItemIndex=-1;
        LocalDataManager pLocalDataManager = getLocalDataManager();

        if (pLocalDataManager == null)
        {
            Logger.w(LOG_TAG, "localDataManager is null");
        }
        else
        {
            nCurrentSelected = getPanelSelection();
            int nCount = pLocalDataManager.getCount();

            if ((nCurrentSelected > -1)
                    &&(nCurrentSelected < nCount))
            {
                //Do nothing. Focus on last select index
            }
            else if (nCurrentSelected >= nCount)
            {
                // With 0 items and selection 0 this gives -1, matching what
                // moveFocusToCurrentSelected sets in the same case.
                nCurrentSelected = nCount - 1;
            }
            else
            {
                //Find currentUsedItem as last select index
                Context context = getActivity();

                // The proxy may call this while the fragment has no activity; then the in-use
                // lookup is skipped and the result falls back to 0.
                if (context != null)
                {
                    if (isDockModeSetting())
                    {
                        nCurrentUsedItemIndex = pLocalDataManager.getDockModeCurrentUsedItemPosition(context);
                    }
                    else if (isMessageModeSetting())
                    {
                        nCurrentUsedItemIndex = pLocalDataManager.getMessageModeCurrentUsedItemPosition(context);
                    }
                    else
                    {
                        nCurrentUsedItemIndex = pLocalDataManager.getCurrentUsedItemPosition(context);
                    }
                }
                else
                {
                    Logger.d(LOG_TAG, "Activity is null. Skip to get current used position.");
                }
                if (nCurrentUsedItemIndex != -1)
                {
                    nCurrentSelected = nCurrentUsedItemIndex;
                }
                else
                {
                    nCurrentSelected = 0;
                }
            }
            Logger.d(LOG_TAG, "getCurrentFocusedPosition: " + nCurrentSelected);
        }

        return nCurrentSelected;
    }
}
