package com.htc.home.personalize.picker.datamanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.htc.home.personalize.picker.PickerFragment;
import com.htc.home.personalize.picker.config.PickerConfig;
import com.htc.home.personalize.picker.widget.ApplyMetaData;
import com.htc.home.personalize.picker.widget.PreviewInfoMetaData;
import com.htc.home.personalize.util.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LocalDataManager extends DataManager {

    private final static String LOG_TAG = Logger.getLogTag(LocalDataManager.class);

    // Local DM's work is mainly loading/unloading data/resources from devices
    private class LoaderAsyncTask extends AsyncTask<Void, Void, Void> {

        private final String LOG_TAG = Logger.getLogTag(LoaderAsyncTask.class);

        private Context mContext = null;

        private LoaderAsyncTaskType mTaskType = null;

        public LoaderAsyncTask(Context context, LoaderAsyncTaskType taskType) {
            Logger.d(LOG_TAG, "LoaderAsyncTask() with taskType " + taskType);
            mContext = context;
            mTaskType = taskType;
        }

        @Override
        protected void onPreExecute() {
            Logger.d(LOG_TAG, "onPreExecute() +");

            // Runs on the UI thread before doInBackground. For a task started from deInit this
            // happens inside execute(), so the unloading-start callback fires before the listeners
            // are cleared.
            if (mTaskType == LoaderAsyncTaskType.LOAD) {
                LocalDataManager.this.notifyLoadingStart();
            } else if (mTaskType == LoaderAsyncTaskType.UNLOAD) {
                LocalDataManager.this.notifyUnloadingStart();
            } else if (mTaskType == LoaderAsyncTaskType.RELOAD) {
                LocalDataManager.this.notifyReloadingStart();
            }

            // Notify DM load/unload/reload Starting
            LocalDataManager.this.mLocalDMstatus = LocalDataManagerStatus.OnTrading;
            LocalDataManager.this.notifyDataChanged();

            Logger.d(LOG_TAG, "onPreExecute() -");
        }

        @Override
        protected Void doInBackground(Void... parameters) {
            Logger.d(LOG_TAG, "doInBackground() +");

            // preparationAtFinishLoad runs only after LOAD and RELOAD, never after UNLOAD.
            if (mTaskType == LoaderAsyncTaskType.LOAD) {
                LocalDataManager.this.loadData(mContext);
                LocalDataManager.this.preparationAtFinishLoad(mContext);
            } else if (mTaskType == LoaderAsyncTaskType.UNLOAD) {
                LocalDataManager.this.unloadData(mContext);
            } else if (mTaskType == LoaderAsyncTaskType.RELOAD) {
                LocalDataManager.this.reloadData(mContext);
                LocalDataManager.this.preparationAtFinishLoad(mContext);
            }

            Logger.d(LOG_TAG, "doInBackground() -");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Logger.d(LOG_TAG, "onPostExecute() +");

            // Notify DM load/unload/reload ends with above result
            LocalDataManager.this.mLocalDMstatus = LocalDataManagerStatus.Available;
            LocalDataManager.this.notifyDataChanged();

            // End callbacks come after the data-changed notice. For a task started by deInit the
            // listeners are already null by then, so onPostUnload is not delivered.
            if (mTaskType == LoaderAsyncTaskType.LOAD) {
                LocalDataManager.this.notifyLoadingEnd();
            } else if (mTaskType == LoaderAsyncTaskType.UNLOAD) {
                LocalDataManager.this.notifyUnloadingEnd();
            } else if (mTaskType == LoaderAsyncTaskType.RELOAD) {
                LocalDataManager.this.notifyReloadingEnd();
            }

            Logger.d(LOG_TAG, "onPostExecute() -");
        }

    }

    public static class LocalDataItem extends DataItem {

        /**
         * Orders items by compareDisplayOrder, so sorting a list of LocalDataItem puts DOWNLOADED
         * first, then SPECIAL, then BUILTIN.
         */
        public static Comparator<LocalDataItem> sComparator = new Comparator<LocalDataManager.LocalDataItem>() {

            public int compare(LocalDataItem lValue, LocalDataItem rValue) {

                return lValue.compareDisplayOrder(rValue);

            }

        };

        /**
         * Constant order is the display order, since compareDisplayOrder compares ordinals;
         * reordering these constants reorders the picker.
         */
        private enum SourceType {
            DOWNLOADED, SPECIAL, BUILTIN;
        }

        private SourceType mSourceType = SourceType.BUILTIN;

        private long mFirstInstallTime = 0;

        private int mSpecialOrder = 0;

        protected void setAsDownload(long firstInstallTime) {
            mSourceType = SourceType.DOWNLOADED;
            mFirstInstallTime = firstInstallTime;
        }

        protected void setAsSystem() {
            mSourceType = SourceType.BUILTIN;
        }

        protected boolean isDownloaded() {
            return mSourceType == SourceType.DOWNLOADED;
        }

        protected void setAsSpecial(int order) {
            mSourceType = SourceType.SPECIAL;
            mSpecialOrder = order;
        }

        public int compareDisplayOrder(DataItem item) {

            if (item instanceof LocalDataItem) {

                LocalDataItem localDataItem = (LocalDataItem) item;

                // A negative difference means this item's type is declared earlier, so it sorts
                // first.
                int nCompareTypeResult = mSourceType.ordinal() - localDataItem.mSourceType.ordinal();

                if (nCompareTypeResult < 0) {
                    return -1; // make this type first
                } else if (nCompareTypeResult > 0) {
                    return 1; // make rValue first
                } else if (SourceType.DOWNLOADED == mSourceType) {
                    // Downloaded items sort by first install time, oldest first. sign() keeps the
                    // long difference from being truncated to int; a gap of 5000000000 ms cast to
                    // int would give a wrong sign.
                    return sign(mFirstInstallTime - localDataItem.mFirstInstallTime);
                } else if (SourceType.SPECIAL == mSourceType) {
                    // Lower special order sorts first, e.g. order 1 before order 3.
                    return mSpecialOrder - localDataItem.mSpecialOrder;
                } else {
                    // Equal BUILTIN items return 0, so a stable sort keeps their incoming order.
                    return 0; // BUILTIN won't compare again!
                }

            }

            // Any other DataItem type compares as equal and is not moved relative to this item.
            return 0; // Keep order of item compare to LocalDataItem
        }

        /**
         * Maps a long to -1, 0 or 1 so it can be returned from an int comparison.
         */
        private static int sign(long num) {
            if (num < 0)
                return -1;
            if (num > 0)
                return 1;
            if (num == 0)
                return 0;

            return 0;
        }

    }

    protected enum LocalDataManagerStatus {
        Empty, OnTrading, LoadFinished, Available;
    }

    private enum LoaderAsyncTaskType {
        LOAD, UNLOAD, RELOAD;
    }

    /**
     * Starts Empty; getCount() returns 0 until the status is LoadFinished or Available.
     */
    private LocalDataManagerStatus mLocalDMstatus = LocalDataManagerStatus.Empty;

    private DataManagerLoadListener mDataLoadingListener;
    private DataHandleListener mDataHandleListener;
    private PreviewHandleListener mPreviewHandleListener;

    /***
     * Constructor: constructor for initialization
     * 
     * @param context
     *            : the context
     * @param proxy
     *            : UI related interface
     */
    protected LocalDataManager(Context context, PickerFragment.LocalPickerProxy proxy) {

        super(context, proxy);
    }

    /***
     * Constructor: constructor for initialization with PickerConfig
     * 
     * @param context
     *            : the context
     * @param proxy
     *            : UI related interface
     * @param pickerConfig
     *            : the picker configuration.
     */
    protected LocalDataManager(Context context, PickerFragment.LocalPickerProxy proxy, PickerConfig pickerConfig) {

        super(context, proxy, pickerConfig);
    }

    /***
     * Get the status of LocalDataManager
     * 
     * @return the status of LocalDataManager is available or not
     */
    private boolean getIsLocalDataManagerAvailable() {
        return (LocalDataManagerStatus.Available.equals(mLocalDMstatus));
    }

    protected void setLocalDataManagerStatus(LocalDataManagerStatus status) {
        mLocalDMstatus = status;
    }

    /**
     * count of data items, if it's not ready, it shall return 0
     * 
     * @return the count of data items
     */

    @Override
    public final int getCount() {

        int nRet = 0;

        // Any other status, including OnTrading during a running task, reports an empty list, so
        // sub classes need not check status in getDataItemCount().
        if (LocalDataManagerStatus.LoadFinished.equals(mLocalDMstatus)
                || LocalDataManagerStatus.Available.equals(mLocalDMstatus)) {
            nRet = getDataItemCount();
        } else {
            Logger.v(LOG_TAG, "getCount() not available, LocalDataManagerStatus is : " + mLocalDMstatus);
        }

        return nRet;
    }

    /**
     * Method let sub class to implement. In order to not considering LocalDM status,simplify the
     * procedure.
     * 
     * @return the count of data items
     */
    protected int getDataItemCount() {

        return 0;
    }

    /**
     * Requests unloading of the data and releases the listeners.
     * 
     * @param context
     *            the context
     */
    @Override
    public void deInit(Context context) {

        super.deInit(context);

        // The unload runs asynchronously; only its start callback can still reach the listeners
        // cleared below.
        requestToUnloadData(context);

        // Release all the possible listener
        mDataLoadingListener = null;
        mDataHandleListener = null;
        mPreviewHandleListener = null;
    }

    /***
     * Setup DataManagerLoadListener reference
     * 
     * @param listener
     *            , control the actions when data is load or unload
     */
    public void setDataLoadingListener(DataManagerLoadListener listener) {
        mDataLoadingListener = listener;
    }

    /***
     * Setup DataHandleListener reference
     * 
     * @param listener
     *            , control the actions when apply data
     */
    public void setDataHandleListener(DataHandleListener listener) {
        mDataHandleListener = listener;
    }

    /***
     * Setup PreviewHandleListener reference
     * 
     * @param listener
     */
    public void setPreviewHandleListener(PreviewHandleListener listener) {
        mPreviewHandleListener = listener;
    }

    /**
     * We usually used this to reuse original data in memory as avoid data read/load several times
     */
    protected List<DataItem> backupData() {
        // Sub-classes can decide its proper way
        return new ArrayList<DataItem>();
    }

    protected void recoverFromData(List<DataItem>  data) {
        // Default do nothing
    }

    /**
     * We usually reused original data to recover
     * 
     * @param context
     */
    @Override
    protected void reloadData(Context context) {

        // The backup must be taken before unloadData, which may discard the data being reused; it
        // is handed back after loadData.
        List<DataItem> reusableData = backupData();

        unloadData(context);

        loadData(context);

        recoverFromData(reusableData);

    }

    /**
     * Starts a task that loads the data.
     */
    public final void requestToLoadData(Context context) {

        LoaderAsyncTask task = new LoaderAsyncTask(context, LoaderAsyncTaskType.LOAD);
        task.execute();
    }

    /**
     * Starts a task that unloads the data.
     */
    public final void requestToUnloadData(Context context) {

        LoaderAsyncTask task = new LoaderAsyncTask(context, LoaderAsyncTaskType.UNLOAD);
        task.execute();

    }

    /**
     * Starts a task that reloads the data, only when the LocalDataManager is available.
     */
    public final void requestToReloadData(Context context) {

        // A reload is dropped, not queued, unless the status is Available, e.g. before the first
        // load or while another task runs.
        boolean isLocalDataManagerAvailable = getIsLocalDataManagerAvailable();

        if (isLocalDataManagerAvailable) {
            LoaderAsyncTask task = new LoaderAsyncTask(context, LoaderAsyncTaskType.RELOAD);
            task.execute();
        } else {
            Logger.d(LOG_TAG, "LocalDataManager is not available now.");
        }
    }

    ///////////////////////// Notify Method /////////////////////////

    public final void notifyLoadingStart() {

        if (null != mDataLoadingListener) {
            mDataLoadingListener.onPreLoad();
        }

    }

    public final void notifyLoadingEnd() {

        if (null != mDataLoadingListener) {
            mDataLoadingListener.onPostLoad();
        }

    }

    public final void notifyUnloadingStart() {

        if (null != mDataLoadingListener) {
            mDataLoadingListener.onPreUnload();
        }

    }

    public final void notifyUnloadingEnd() {

        if (null != mDataLoadingListener) {
            mDataLoadingListener.onPostUnload();
        }
    }

    /**
     * Reload uses the same listener callbacks as load, so listeners cannot tell the two apart.
     */
    public final void notifyReloadingStart() {

        if (null != mDataLoadingListener) {
            mDataLoadingListener.onPreLoad();
        }

    }

    public final void notifyReloadingEnd() {

        if (null != mDataLoadingListener) {
            mDataLoadingListener.onPostLoad();
        }
    }

    /*
     * Sub class should call the method after finish apply() method.
     */
    protected final void notifyDataApplied(DataHandleListener.Result result) {

        Logger.v(LOG_TAG, "notifyDataApplied with result = " + result);
        // Listeners are null after deInit, so late results from sub classes are ignored.
        if (null != mDataHandleListener) {
            mDataHandleListener.onApplied(result);
        }

    }

    /*
     * Sub class should call the method after finish delete.
     */
    protected final void notifyDataDeleted() {

        Logger.v(LOG_TAG, "notifyDataDeleted");

        if (null != mDataHandleListener) {
            mDataHandleListener.onDeleted();
        }
    }

    /***
     * Sub class should call the method after start download preview task
     */
    protected final void notifyPreviewStartDownloadTask() {

        Logger.v(LOG_TAG, "notifyPreviewStartDownloadTask");

        if (null != mPreviewHandleListener) {
            mPreviewHandleListener.onStartDownloadTask();
        }

    }

    /***
     * sub class should call the method after download preview task finish
     */
    protected final void notifyPreviewEndDownloadTask() {

        Logger.v(LOG_TAG, "notifyPreviewEndDownloadTask");

        if (null != mPreviewHandleListener) {
            mPreviewHandleListener.onEndDownloadTask();
        }

    }

    protected final void notifyDatasetChanged() {

        Logger.v(LOG_TAG, "notifyDatasetChanged");

        if (null != mPreviewHandleListener) {
            mPreviewHandleListener.onDatasetChanged();
        }

    }

    //////////////////////// Actually Implementation Methods ////////////////////////////////

    public Intent getSettingIntent(int position) {

        return null;
    }

    public void onApply(Context context, int position) {
        // Do Nothing
    }

    /**
     * Invoked when User want to apply an item with meta data
     * 
     * @param context
     * @param position
     *            The item position will apply.
     * @param meta
     *            The apply meta data.
     */
    public void onApply(Context context, int position, ApplyMetaData meta) {
        // Do Nothing
    }

    public void onApplyDockMode(Context context, int position) {
        // Do Nothing
    }

    public void onApplyMessageMode(Activity context, int position) {
        // Do Nothing
    }

    public void onDelete(Context context, int position) {
        // do nothing
    }

    /***
     * @param context
     *            : the Activity context
     */
    public void onDelete(Context context) {
        // do nothing
    }

    public PreviewInfoMetaData getPreviewInfo(Context context, int position) {
        return null;
    }

    public boolean isWithDeletableItem() {
        return false;
    }

    public boolean isCurrentUsedItem(Context context, int position) {
        // The default position -1 never matches a valid position, so nothing is marked current
        // unless a sub class overrides getCurrentUsedItemPosition.
        return position == getCurrentUsedItemPosition(context);
    }

    public boolean isDockModeCurrentUsedItem(Context context, int position) {
        return position == getDockModeCurrentUsedItemPosition(context);
    }

    public boolean isMessageModeCurrentUsedItem(Context context, int position) {
        return position == getMessageModeCurrentUsedItemPosition(context);
    }

    public int getCurrentUsedItemPosition(Context contxt) {
        return -1;
    }

    /***
     * @param contxt
     *            : activity context
     * @return the dock will used item position
     */
    public int getDockModeCurrentUsedItemPosition(Context contxt) {
        // Dock mode falls back to the normal current item, while message mode returns -1 by
        // default.
        return getCurrentUsedItemPosition(contxt);
    }

    /***
     * @param context
     *            : activity context
     * @return the message will used item position
     */
    public int getMessageModeCurrentUsedItemPosition(Context context) {

        // Returning -1 means no item is current in message mode.
        return -1;
    }

    /***
     * @param context
     *            : activity context
     * @param productID
     *            : the item metadata product ID
     * @return the position of item
     */
    public int getItemPosition(Context context, String productID) {

        // Returns -1 when no item matches; sub classes override to search their data.
        return -1;
    }

    /***
     * @param context
     *            : activity context
     * @param position
     *            : the item position
     * @return String: the item description
     */
    @Override
    public String getItemDescription(Context context, int position) {

        return "";
    }

    /***
     * @param context
     *            : activity context
     */
    public void checkToApplyDefault(Context context) {
    }

    /***
     * Called by the loader task after the data is loaded or reloaded
     * 
     * @param context
     *            : activity context
     */
    protected void preparationAtFinishLoad(Context context) {

    }

    public interface DataManagerLoadListener {

        void onPreLoad();

        void onPostLoad();

        void onPreUnload();

        void onPostUnload();
    }

    public interface DataHandleListener {

        enum Result {
            OK, FAIL;
        }

        void onApplied(Result result);

        void onDeleted();
    }

    public interface PreviewHandleListener {

        void onDatasetChanged();

        void onStartDownloadTask();

        void onEndDownloadTask();
    }

}
