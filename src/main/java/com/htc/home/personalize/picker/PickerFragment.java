/*
 * Base fragment for a picker screen, giving subclasses a header, a two-button footer, a loading
 * indicator and mode handling while the panel itself lives in overridable hooks that are empty
 * here. onCreate reads the launch mode from the arguments, and onCreateView builds the view tree.
 * Once the view exists, a subclass calls initContentView to bind the header, footer and loading
 * views. The delete and item-select flags are mirrored into the DataManager, and its counts feed
 * the title, count and deletion-button texts. setDataManager and setPickerConfig must run before
 * the mode, title or deletion methods, which dereference those fields without a check.
 */
package com.htc.home.personalize.picker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.config.PickerConfig;
import com.htc.home.personalize.picker.datamanager.DataManager;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.SettingUtil;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcOverlapLayout;

public class PickerFragment extends Fragment
{
    private static final String LOG_TAG = Logger.getLogTag(PickerFragment.class);

    /**
     * Format patterns for the count and deletion texts; each integer slot is filled by the count
     * methods below, for example " (%d/%d)" gives " (5/12)" for the fifth of twelve items.
     */
    private static final String FORMAT_COUNT_TEXT_WITHOUT_PARENTHESE = "%d/%d";
    private static final String FORMAT_COUNT_TEXT = " (%d/%d)";
    private static final String FORMAT_DELETE_TEXT = "%s (%d)";
    private static final String FORMAT_SECONDARY_TEXT = "%d %s";

    public static final String KEY_LAUNCH_MODE = "launch_mode";
    /**
     * Only two layouts are told apart; every check goes through is2Panel, so anything other than
     * FullScreen behaves as TwoPanel.
     */
    public enum eLaunchMode
    {
        FullScreen,
        TwoPanel,
    }
    protected eLaunchMode m_launchMode;

    // this is the cached selection index
    private int m_nCurrentItemSelected = -1;

    /**
     * Delete and item-select flags are also pushed into the DataManager by their setters, so they
     * should only change through setDeleteMode and setItemSelectMode.
     */
    private boolean mDeleteMode = false;

    private boolean mBIsItemSelectMode = false;

    private PickerAdapter mPickerAdapter = null;
    private DataManager mDataManager = null;
    private PickerConfig mPickerConfig = null;

    protected View m_titleBar = null;
    private TextView m_panelPickerTitle = null;
    private TextView m_panelPickerCount = null;

    protected HtcFooter mFooterBar = null;
    private HtcFooterButton mFooterButtonLeft = null;
    private HtcFooterButton mFooterButtonRight = null;

    /**
     * Last value given to enableControls; starts false until a subclass enables the controls.
     */
    private boolean mbIsControlsEnable = false;

    protected static final int PICKER_STRING_RESOURCE_APPLY = R.string.apply;
    protected static final int PICKER_STRING_RESOURCE_CURRENT = R.string.current_label;
    protected static final int PICKER_STRING_RESOURCE_GETMORE = R.string.getmore;

    private LoadingAnimationHandler mLoadingAnimationHandler;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here. A missing or unrecognised launch_mode string falls
        // through to TwoPanel, so only the exact FullScreen enum name selects full screen.
        String strLaunchMode = getArguments().getString(KEY_LAUNCH_MODE);

        if (eLaunchMode.FullScreen.toString().equals(strLaunchMode))
        {
            m_launchMode = eLaunchMode.FullScreen;
        }
        else
        {
            m_launchMode = eLaunchMode.TwoPanel;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Context context = getActivity();

        // The inflated layout sits inside an extra FrameLayout so that onConfigurationChanged can
        // clear and refill this same root, which is what getView() keeps returning.
        View root = new FrameLayout(context);

        View view = inflater.inflate(R.layout.main_personalize_picker, null);
        HtcOverlapLayout holl = (HtcOverlapLayout) view;
        // The same overlap-layout setup is repeated in onConfigurationChanged; both places must
        // stay in step or the rebuilt layout will differ from the first one.
        holl.isActionBarVisible(true);
        holl.setInsetStatusBar(true);
        ((ViewGroup)root).addView(view);
        return root;
    }

    /**
     * Rebuilds the view content upon configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // destroyPanel runs before the old views are removed so a subclass can release its panel
        // while it is still attached. After the rebuild, the header, footer and loading fields
        // still point at the removed views until initContentView runs again.
        destroyPanel();

        ViewGroup root = (ViewGroup)getView();
        root.removeAllViews();

        View view = View.inflate(getActivity(), R.layout.main_personalize_picker, null);
        HtcOverlapLayout holl = (HtcOverlapLayout) view;
        holl.isActionBarVisible(true);
        holl.setInsetStatusBar(true);
        root.addView(view);
    }

    /**
     * Must be called after onCreateView, since every step reads getView(). The header and footer
     * come first because the panel setup and later visibility updates use those fields.
     */
    protected void initContentView()
    {
        setupHeaderFooter();

        initPanelPicker();
        initLoading();
    }

    protected void initLoading()
    {
        Logger.i(LOG_TAG, "initLoading()");

        View rootView = getView();

        View loadingLayout = rootView.findViewById(R.id.loading_layout);

        HtcEmptyView textViewLoading =
            (HtcEmptyView) rootView.findViewById(R.id.loading_text);

        String stringLoading = getString(R.string.loading_string);

        // The no-argument Handler constructor binds to the looper of the calling thread, so this
        // has to run on a thread with a looper, such as the main thread.
        mLoadingAnimationHandler =
            new PickerFragment.LoadingAnimationHandler(loadingLayout, textViewLoading, stringLoading);
    }

    /**
     * Looks up all header and footer views in the current view tree and applies visibility before
     * wiring clicks. Clicks forward to the two overridable handlers, which do nothing here.
     */
    private void setupHeaderFooter()
    {
        View rootView = getView();

        m_titleBar = rootView.findViewById(R.id.titlebar);
        m_panelPickerTitle = (TextView) rootView.findViewById(R.id.panel_picker_title);
        m_panelPickerCount = (TextView) rootView.findViewById(R.id.panel_picker_count);

        mFooterBar = (HtcFooter) rootView.findViewById(R.id.footerBar);
        mFooterButtonLeft = (HtcFooterButton) rootView.findViewById(R.id.footerButtonLeft);
        mFooterButtonRight = (HtcFooterButton) rootView.findViewById(R.id.footerButtonRight);

        setupHeaderFooterVisibility();

        mFooterButtonLeft.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                PickerFragment.this.onFooterLeftButtonClick();
            }
        });

        mFooterButtonRight.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                PickerFragment.this.onFooterRightButtonClick();
            }
        });
    }

    protected boolean is2Panel()
    {
        // Any mode except FullScreen counts as two-panel; m_launchMode is set in onCreate, so
        // calling this earlier throws.
        return !m_launchMode.equals(eLaunchMode.FullScreen);
    }

    /**
     * On tablets the title bar is shown only in two-panel mode and the footer is always hidden. On
     * phones item-select mode shows the footer and leaves the title bar untouched; otherwise the
     * title bar is hidden and the footer appears only in delete mode. The mode setters do not call
     * this, so callers must re-run it after switching modes.
     */
    protected void setupHeaderFooterVisibility()
    {
        if (SettingUtil.isTabletDevice())
        {
            if (is2Panel())
            {
                // In Tablet device, we show the header thru m_titleBar, then the footer should always be hidden.
                m_titleBar.setVisibility(View.VISIBLE);
            }
            else
            {
                m_titleBar.setVisibility(View.GONE);
            }

            mFooterBar.setVisibility(View.GONE);
        }
        else
        {
            if (isItemSelectMode())
            {
                mFooterBar.setVisibility(View.VISIBLE);
            }
            else
            {
                m_titleBar.setVisibility(View.GONE);

                if (isDeleteMode())
                {
                    mFooterBar.setVisibility(View.VISIBLE);
                }
                else
                {
                    mFooterBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * @internal
     * @category internal
     */
    protected void onFooterLeftButtonClick()
    {
    }

    protected void onMenuDeleteClick()
    {
    }

    /**
     * @internal
     * @category internal
     */
    protected void onFooterRightButtonClick()
    {
    }

    /**
     * Update text on footer left button.
     * @param textResId the desired string resource ID of footer left button.
     * @param iconResId the desired image resource ID of footer left button (not applied).
     * @category internal_use
     */
    protected final void updateFooterLeftButton(int textResId, int iconResId)
    {
        // iconResId is ignored; only the text changes, and this also makes the left button
        // visible.
        updateFooterLeftButtonText(textResId);
    }

    private final void updateFooterLeftButtonText(int resId)
    {
        mFooterButtonLeft.setVisibility(View.VISIBLE);

        mFooterButtonLeft.setText(resId);
    }

    /**
     * Update text on footer right button.
     * @param textResId the desired string resource ID of footer right button.
     * @param iconResId the desired image resource ID of footer right button (not applied).
     * @category internal_use
     */
    protected final void updateFooterRightButton(int textResId, int iconResId)
    {
        updateFooterRightButtonText(textResId);
    }

    private final void updateFooterRightButtonText(int resId)
    {
        // Unlike the left button, setting the right text leaves its visibility unchanged.
        mFooterButtonRight.setText(resId);
    }

    /**
     * Enable or disable footer left button.
     * @param enabled true = enabled, false = disabled.
     * @category internal_use
     */
    protected final void setFooterLeftButtonEnabled(boolean enabled)
    {
        mFooterButtonLeft.setEnabled(enabled);
    }

    /**
     * Enable or disable footer right button.
     * @param enabled true = enabled, false = disabled.
     * @category internal_use
     */
    protected final void setFooterRightButtonEnabled(boolean enabled)
    {
        mFooterButtonRight.setEnabled(enabled);
    }

    protected void setFooterLeftButtonVisibility(boolean isVisibile)
    {
        if (isVisibile)
        {
            mFooterButtonLeft.setVisibility(View.VISIBLE);
        }
        else
        {
            mFooterButtonLeft.setVisibility(View.GONE);
        }
    }

    protected void setFooterRightButtonVisibility(boolean isVisibile)
    {
        if (isVisibile)
        {
            mFooterButtonRight.setVisibility(View.VISIBLE);
        }
        else
        {
            mFooterButtonRight.setVisibility(View.GONE);
        }
    }

    protected void updateDeletionButton()
    {
        // Uses the right footer button as the deletion button, so setupHeaderFooter must have run
        // first.
        updateDeletionButton(mFooterButtonRight);
    }

    protected void initPanelPicker()
    {
    }

    protected boolean isDeleteMode()
    {
        return mDeleteMode;
    }

    /**
     * whether the Item select mode is on
     *
     * @internal
     * @category internal
     */
    protected boolean isItemSelectMode()
    {
        return mBIsItemSelectMode;
    }

    /**
     * enter or exit the Item select mode
     *
     * @internal
     * @category internal
     */
    protected void setItemSelectMode(boolean bIsItemSelectMode)
    {
        // mDataManager must already be set, since it is called without a null check.
        mBIsItemSelectMode = bIsItemSelectMode;

        mDataManager.setItemSelectMode(bIsItemSelectMode);
    }

    /**
     * enter or exit the deletion mode
     *
     * @internal
     * @category internal
     */
    protected void setDeleteMode(boolean deleteMode)
    {
        mDeleteMode = deleteMode;

        // The data manager is told before the reset so its delete state and this flag change
        // together. Delete data is cleared only when leaving the mode, while entering it keeps
        // whatever is already there.
        mDataManager.setDeleteMode(deleteMode);

        // if we need to exit the deletion mode, we should release resources on dataManager.
        if (!mDeleteMode)
        {
            mDataManager.resetDeleteData();
        }
    }

    protected void updateHeaderTitle()
    {
        // Only a tablet in two-panel mode uses the in-layout title views; every other case,
        // including a tablet in full-screen mode, writes to the action bar drop-down.
        if (SettingUtil.isTabletDevice() && is2Panel())
        {
            updateTabletHeaderTitle();
        }
        else
        {
            updatePhoneHeaderTitle();
        }
    }

    private void updateTabletHeaderTitle()
    {
        // Both views come from setupHeaderFooter; before initContentView they are null and only an
        // error is logged.
        if (m_panelPickerTitle != null && m_panelPickerCount != null)
        {
            m_panelPickerTitle.setText(getHeaderText());
            m_panelPickerCount.setText(getSecondaryText());
        }
        else
        {
            Logger.e(LOG_TAG, "picker title is null: " + m_panelPickerTitle + ", " + m_panelPickerCount);
        }
    }

    private void updatePhoneHeaderTitle()
    {
        ActionBarDropDown titleText = getActionBarText();
        String secondText = "";

        // getActionBarText is null unless the host activity is a StandAlonePicker, and then no
        // title is set at all.
        if (titleText != null)
        {
            String primaryText = null;

            // When the count goes on the secondary line, the primary line holds only the header.
            // Otherwise the parenthesised count is appended, for example "Title (2/8)", and
            // secondText stays empty, which hides the secondary line.
            if (SettingUtil.isCountTextOnSecondText())
            {
                // The count is displayed on secondary text.
                primaryText = getHeaderText();
                secondText = getSecondaryText();
            }
            else
            {
                primaryText = getHeaderText() + getCountText();
            }

            titleText.setPrimaryText(primaryText);

            // The secondary line is also hidden in delete and item-select modes, even when a count
            // is available.
            if (!secondText.equals("") && !isDeleteMode() && !isItemSelectMode())
            {
                titleText.setSecondaryVisibility(View.VISIBLE);
                titleText.setSecondaryText(secondText);
            }
            else
            {
                titleText.setSecondaryVisibility(View.GONE);
            }
        }
    }

    protected ActionBarDropDown getActionBarText()
    {
        Activity activity = getActivity();

        // Only a StandAlonePicker host exposes the drop-down; any other activity, or a detached
        // fragment, yields null.
        if (activity instanceof StandAlonePicker)
        {
            return ((StandAlonePicker)activity).getActionBarText();
        }

        return null;
    }

    protected String getHeaderText()
    {
        String headerText = "";

        // A title from the PickerConfig takes priority over the subclass resource ID;
        // getPickerConfig() must be non-null here.
        String title = getPickerConfig().getTitle();

        if (title != null)
        {
            headerText = title;
        }
        else
        {
            int titleID = getTitleResourceID();

            // A resource ID of 0, the default from getTitleResourceID, gives an empty header and a
            // warning.
            if (titleID != 0)
            {
                headerText = getString(titleID);
            }
            else
            {
                Logger.w(LOG_TAG, "titleID is 0.");
            }
        }

        return headerText;
    }

    /**
     * @internal
     * @category internal_use
     */
    protected int getTitleResourceID()
    {
        return 0;
    }

    protected String getCountText()
    {
        String countText = "";

        String formatCountText = FORMAT_COUNT_TEXT;

        if (SettingUtil.isCountTextOnSecondText())
        {
            // On secondary text the count is shown without parentheses.
            formatCountText = FORMAT_COUNT_TEXT_WITHOUT_PARENTHESE;
        }

        if (mDataManager != null)
        {
            int totalCount = mDataManager.getCount();
            // The cached index is zero-based, so it is shifted to a one-based position. The unset
            // value -1 becomes 0 and is then shown as 1, so with 12 items and no selection the
            // text is " (1/12)", and index 4 gives " (5/12)". A total of 0 leaves the text empty.
            int selection = getPanelSelection() + 1;

            if (selection == 0)
                selection = 1;

            if (totalCount != 0)
            {
                countText = String.format(formatCountText, selection, totalCount);
            }
        }
        else
        {
            Logger.w(LOG_TAG, "mDataManager is null.");
        }

        return countText;
    }


    protected String getSecondaryText()
    {
        String countText = "";

        Activity activity = getActivity();

        if (activity == null)
        {
            Logger.w(LOG_TAG, "Null activity at getting secondary text.");
        }
        else
        {
            if (mDataManager != null)
            {
                int totalCount = mDataManager.getCount();

                if (totalCount != 0)
                {
                    String strTotal = activity.getResources().getString(R.string.secondary_text_total);
                    // 12 items give "12 " followed by the secondary_text_total string. With zero
                    // items the text stays empty.
                    countText = String.format(FORMAT_SECONDARY_TEXT, totalCount, strTotal);
                }
            }
            else
            {
                Logger.w(LOG_TAG, "mDataManager is null.");
            }
        }

        return countText;
    }

    protected void showWaitingCursorInHeaderBar()
    {
        Activity activity = getActivity();

        if (activity != null)
        {
            // A new ActionBarExt wrapper is built on each call; the progress indicator is switched
            // on only when its container exists and it is not already visible.
            ActionBarExt actionBarExt = new ActionBarExt(activity, activity.getActionBar());

            if (actionBarExt.getCustomContainer() != null
                    && actionBarExt.getCustomContainer().getProgressVisibility() != View.VISIBLE)
            {
                actionBarExt.getCustomContainer().setProgressVisibility(View.VISIBLE);
            }
        }

    }

    protected void dismissWaitingCursorInHeaderBar()
    {
        Activity activity = getActivity();

        if (activity != null)
        {
            ActionBarExt actionBarExt = new ActionBarExt(activity, activity.getActionBar());

            if (actionBarExt.getCustomContainer() != null)
            {
                actionBarExt.getCustomContainer().setProgressVisibility(View.GONE);
            }
        }

    }

    protected void setPanelAdapter(PickerAdapter panelAdapter)
    {
        // The previous adapter is detached from its data manager before being dropped. The new one
        // is only stored; binding it to a panel is left to bindPanelAndAdapter.
        closePanelAdapter();

        mPickerAdapter = panelAdapter;
    }

    protected void closePanelAdapter()
    {
        if (mPickerAdapter != null)
        {
            mPickerAdapter.changeDataManager(null);
            mPickerAdapter = null;
        }
    }

    protected void setDataManager(DataManager dataManager)
    {
        mDataManager = dataManager;
    }

    protected DataManager getDataManager()
    {
        return mDataManager;
    }

    protected void setPickerConfig(PickerConfig pickerConfig)
    {
        mPickerConfig = pickerConfig;
    }

    protected PickerConfig getPickerConfig()
    {
        return mPickerConfig;
    }

    /**
     * Bind panel(e.g., scene panel) and adapter.
     *
     * @param pickerAdapter
     * @category internal_use
     */
    protected void bindPanelAndAdapter(PickerAdapter pickerAdapter)
    {
        // does nothing by default.
    }

    /**
     * Get onCreateContextMenuListener.
     *
     * @return onCreateContextMenuListener
     */
    protected View.OnCreateContextMenuListener getOnCreateContextMenuListener() {
        return null;
    }

    protected int getPanelSelection()
    {
        // Returns -1 until setPanelSelection stores a position; getCountText depends on that
        // sentinel.
        return m_nCurrentItemSelected;
    }

    protected void setPanelSelection(int selection)
    {
        m_nCurrentItemSelected = selection;
    }

    protected void moveToSelection(int selection)
    {
        // does nothing by default.
    }

    protected void setPanelVisibility(boolean visibility)
    {
        // does nothing by default.
    }

    protected void enablePanel(boolean enabled)
    {
        // does nothing by default.
    }

    protected void resumePanel()
    {
        // does nothing by default.
    }

    protected void pausePanel()
    {
        // does nothing by default.
    }

    protected void destroyPanel()
    {
        // does nothing by default.
    }

    protected void updateDeletionButton(HtcFooterButton deletionButton)
    {
        // A null button is only logged. Otherwise mDataManager must be set, because its deletion
        // count drives both the label and the enabled state.
        if (deletionButton == null)
        {
            Logger.e(LOG_TAG, "deletionButton is null.");
        }
        else
        {
            deletionButton.setVisibility(View.VISIBLE);

            // For example 3 marked items give the menu_delete string followed by " (3)" with the
            // button enabled; 0 items keep the button visible but disabled.
            int deletionCount = mDataManager.getDeletionCount();

            deletionButton.setText(getDeletionText(deletionCount));
            deletionButton.setEnabled((deletionCount > 0));
        }
    }

    private String getDeletionText(int deletionCount)
    {
        return String.format(FORMAT_DELETE_TEXT,getString(R.string.menu_delete),
                                                deletionCount);
    }

    /**
     * It is called if there is an item clicked in panel. Panel has to implement "OnItemClickListener" interface and
     * add this method to it.
     *
     * @category internal_use
     */
    protected void onPanelItemClick(int position)
    {
        // does nothing by default.
    }

    /**
     * It is called if there is an item long clicked in panel. Panel has to implement "OnItemLongClickListener" interface
     * and add this method to it.
     *
     * @category internal_use
     */
    protected void onPanelItemLongClick(int position)
    {
        // does nothing by default.
    }

    /**
     * It is called if there is an item selected change in panel. Panel has to implement "OnItemSelectedListener"
     * interface and add this method to it.
     *
     * @category internal_use
     */
    protected void onPanelItemSelected(int position)
    {
        // does nothing by default.
    }

    /**
     * @return true if back event is comsumed in fragment
     * @category internal_use
     */
    public boolean onBackPressed()
    {
        // Returning false leaves back handling to the host; subclasses return true when they
        // consume the event, such as when leaving a mode.
        return false;
    }

    /**
     * @interface
     * @category interface
     */
    public static interface LocalPickerProxy
    {
        public int getCurrentFocusedPosition();

        public void setToReloadAtResume();
    }

    protected void showLoadingText()
    {
        // Both loading calls do nothing but log until initLoading has created the handler.
        if (mLoadingAnimationHandler != null)
        {
            mLoadingAnimationHandler.showLoadingText();
        }
        else
        {
            Logger.w(LOG_TAG, "showLoadingText(), mLoadingAnimationHandler is null.");
        }
    }

    protected void dismissLoadingText()
    {
        if (mLoadingAnimationHandler != null)
        {
            mLoadingAnimationHandler.dismissLodaingText();
        }
        else
        {
            Logger.w(LOG_TAG, "dismissLodaingText(), mLoadingAnimationHandler is null.");
        }
    }

    public void showSDNotReadyDialog()
    {
        new HtcAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_no_sd_card)
                                                 .setMessage(R.string.dialog_insert_sd_download)
                                                 .setPositiveButton(android.R.string.ok,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int whichButton)
                                                        {
                                                        }
                                                    }).create().show();
    }

    public void showOverLimitSceneSizeDialog()
    {
        new HtcAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_maximun_scene)
                                                 .setMessage(R.string.dialog_content_maximun_scene)
                                                 .setPositiveButton(android.R.string.ok,
                                                        new DialogInterface.OnClickListener()
                                                        {

                                                            public void onClick(DialogInterface dialog, int whichButton)
                                                            {

                                                            }

                                                        }).create().show();
    }

    public void showNotEnoughStorageToast()
    {
        Toast.makeText(getActivity(), R.string.warn_not_enough_storage, Toast.LENGTH_SHORT).show();
    }

    /**
     * The flag is stored first so that the options menu rebuilt by updateOptionsMenu can read the
     * new value through isControlsEnabled. Both footer buttons and the panel hook get the same
     * state.
     */
    public void enableControls(boolean bEnable)
    {
        mbIsControlsEnable = bEnable;

        setFooterLeftButtonEnabled(bEnable);
        setFooterRightButtonEnabled(bEnable);

        enablePanel(bEnable);

        // For action bar's menu
        updateOptionsMenu();
    }

    public boolean isControlsEnabled()
    {
        return mbIsControlsEnable;
    }

    protected void updateOptionsMenu()
    {
        Activity activity = getActivity();

        if (activity != null)
        {
            // invalidateOptionsMenu makes the activity rebuild its menu, which is how menu items
            // follow enableControls.
            activity.invalidateOptionsMenu();
        }
        else
        {
            Logger.w(LOG_TAG, "updateOptionsMenu activity is null");
        }
    }

    /**
     * Cycles the loading text through four dot patterns, one step per second, while the loading
     * flag is set. Each ANIMATE_LOADING_VIEW message advances the index and posts the next one, so
     * the chain stops on its own once dismissLodaingText clears the flag.
     */
    protected static class LoadingAnimationHandler extends Handler
    {
        /**
         * The index wraps at 4, matching the four cases 0 to 3 in setLoadingString.
         */
        private static final int COUNTOFLOADINGTEXTIDX = 4;
        private static final int ANIMATE_LOADING_VIEW = 61;
        private static final long DEFAULT_ANIMATE_TIME = 1000;

        private boolean mbIsLoadingList = false;
        private int mnLoadingTextIdx = 0;
        private String mBaseLoadingText;
        private HtcEmptyView mTextLoading = null;
        private View mLoadingLayout = null;

        public LoadingAnimationHandler(View loadingLayout, HtcEmptyView textViewLoading, String loadingText)
        {
            mBaseLoadingText = loadingText;
            mTextLoading = textViewLoading;

            mLoadingLayout = loadingLayout;
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case ANIMATE_LOADING_VIEW:
                Logger.d(LOG_TAG, "ANIMATE_LOADING_VIEW received");

                // With the flag cleared the message is ignored and not reposted, which ends the
                // cycle. Index 3 becomes 4 % 4 = 0, restarting at no dots.
                if (mbIsLoadingList)
                {
                    // Animate loading text
                    mnLoadingTextIdx++;
                    mnLoadingTextIdx %= COUNTOFLOADINGTEXTIDX;

                    setLoadingString(mnLoadingTextIdx);

                    this.sendEmptyMessageDelayed(ANIMATE_LOADING_VIEW, DEFAULT_ANIMATE_TIME);
                }

                break;
            default:
                break;
            }
        }

        public void showLoadingText()
        {
            if (mTextLoading == null)
            {
                Logger.e(LOG_TAG, "showLoadingText can not get text view loading_text");
            }
            else
            {
                // The index restarts at 0 so each loading period begins from the same pattern;
                // this only shows the layout and sets the flag, and the text changes only as
                // ANIMATE_LOADING_VIEW messages arrive.
                mnLoadingTextIdx = 0;
                mLoadingLayout.setVisibility(View.VISIBLE);
                mbIsLoadingList = true;
            }
        }

        public void dismissLodaingText()
        {
            if (mTextLoading == null)
            {
                Logger.e(LOG_TAG, "dismissLodaingText can not get text view loading_text");
            }
            else
            {
                // Clearing the flag makes any already queued animation message do nothing and stop
                // the chain.
                mnLoadingTextIdx = 0;
                mLoadingLayout.setVisibility(View.GONE);
                mbIsLoadingList = false;
            }
        }

        private void setLoadingString(int nIdx)
        {
            if (mTextLoading == null)
            {
                Logger.e(LOG_TAG, "setLoadingString mTextLoading is invalid");
            }
            else
            {
                String mstrLoadingText = null;

                if (null == mstrLoadingText)
                {
                    mstrLoadingText = mBaseLoadingText;

                    // strip trailing dots from the base text
                    while (mstrLoadingText.endsWith("."))
                    {
                        mstrLoadingText = mstrLoadingText.substring(0, mstrLoadingText.length() - 1);
                    }
                }

                String strLoading;

                // Each case pads the dots with spaces to three characters so the text keeps a
                // constant length. Index 2 on "Loading" gives "Loading.. ", and any index outside
                // 0 to 3 is logged and shown with three dots.
                switch (nIdx)
                {
                    case 0:
                    {
                        strLoading = mstrLoadingText + "   ";
                        break;
                    }
                    case 1:
                    {
                        strLoading = mstrLoadingText + ".  ";
                        break;
                    }
                    case 2:
                    {
                        strLoading = mstrLoadingText + ".. ";
                        break;
                    }
                    case 3:
                    {
                        strLoading = mstrLoadingText + "...";
                        break;
                    }
                    default:
                    {
                        Logger.w(LOG_TAG, "incorrect index value in getLoadingString" + nIdx);
                        strLoading = mstrLoadingText + "...";
                        break;
                    }
                }

                mTextLoading.setText(strLoading);
            }
        }
    }
}
