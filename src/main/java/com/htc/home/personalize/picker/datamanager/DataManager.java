/*
 * Serves as the base data layer for a picker: subclasses supply the items through getCount and
 * getPickerItem, while this class handles previews, selection and delete marks on top of them.
 * Previews live in an LRU cache keyed by each item's key. They are produced through a
 * PreviewLoader, which calls back through a proxy into preparePreview and getPreview. A preview is
 * regenerated when it is missing or flagged dirty, and setPreview clears the flag. Mode switches,
 * mark changes and finished loads are broadcast to registered observers, and loader completion is
 * posted back to the thread that built the manager.
 */
package com.htc.home.personalize.picker.datamanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.PickerFragment;
import com.htc.home.personalize.picker.config.PickerConfig;
import com.htc.home.personalize.picker.datamanager.previewcache.LruPreviewCache;
import com.htc.home.personalize.picker.datamanager.previewcache.PickerPreviewCache;
import com.htc.home.personalize.picker.util.PreviewLoader;
import com.htc.home.personalize.util.BitmapUtils;
import com.htc.home.personalize.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DataManager {
    private static final String LOG_TAG = Logger.getLogTag(DataManager.class);

    private static final int DEFAULT_PANEL_ITEM_DRAWABLE_ID = R.drawable.common_photo_frame;
    /**
     * Number of positions on each side of the focused item that preloadPreviewImages prepares, so
     * at most 17 previews.
     */
    private static final int PRELOAD_PREVIEW_RANGE = 8;

    protected PickerFragment.LocalPickerProxy m_LocalPickerProxy;

    /**
     * Bridge handed to the PreviewLoader so it can ask this manager to build and return previews
     * by position, and report when a batch finishes.
     */
    public static interface LoadPreviewProxy {
        void loadPreview(Context context, int nPosition);

        Bitmap getPreview(int nPosition);

        void notifyLoadComplete();
    }

    /**
     * Observers are notified in registration order, and one registered twice receives each event
     * twice. The notify methods iterate this ArrayList directly, so registering or unregistering
     * from inside a callback throws ConcurrentModificationException.
     */
    private List<DataManagerChangeObserver> mDataManagerChangeObservers = new ArrayList<DataManagerChangeObserver>();
    private int m_nDownloadIconID = R.drawable.common_checkbox_on;
    private int m_nDownloadIconBkgID = R.drawable.dummy;
    /**
     * -1 means nothing is selected. Both markItemToBeSelected and setCurrentUsedItem overwrite it.
     */
    private int m_selectedPosition = -1;
    private boolean mDeleteMode;
    private boolean mBIsItemSelectMode;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the constructing
     * thread. That thread therefore needs a Looper, and loader completion runs there.
     */
    private Handler m_handler = new Handler();
    
    public static interface DataManagerChangeObserver {
    	public void onDatumChanged(int position);
    	public void onDataChanged();
    }
    
    protected DataManager(Context context, PickerFragment.LocalPickerProxy localPickerProxy) {
        this(context, localPickerProxy, new PickerConfig());
    }

    /**
     * Instance field initializers, including m_handler and m_LoadPreviewProxy, run before this
     * body. The proxy passed to PreviewLoader is therefore already non-null, even though it is
     * declared further down.
     */
    protected DataManager(Context context, PickerFragment.LocalPickerProxy localPickerProxy, PickerConfig pickerConfig) {
        setDownloadIconID(context);
        setDownloadIconBkgID(context);
        m_PreviewCache = new LruPreviewCache(context);
        m_PreviewLoader = new PreviewLoader(context, m_LoadPreviewProxy);
        m_PickerConfig = pickerConfig;
        m_LocalPickerProxy = localPickerProxy;
    }

    private PickerConfig m_PickerConfig;
    
    protected PickerConfig getConfig() {
        return m_PickerConfig;
    }

    /**
     * Base record for one picker entry: an id used for identity, a delete mark, a preview cache
     * key and a preview dirty flag.
     */
    public static class DataItem {
        private int id;
        private boolean marked;
        private String m_strItemKey;
        private boolean m_bPreviewDirty;

        /**
         * Identity is by id alone, so items with different keys but equal ids count as the same.
         * The argument must be non-null.
         */
        public boolean isSameItem(DataItem item) {
            boolean result = false;
            if (this.getId() == item.getId()) {
                result = true;
            }

            return result;
        }

        /**
         * Copies only the id and the mark; this item's key and dirty flag are kept.
         */
        public void mergeWith(DataItem item) {
            this.setId(item.getId());
            this.setMarked(item.isMarked());
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public void setMarked(boolean marked) {
            this.marked = marked;
        }

        public boolean isMarked() {
            return this.marked;
        }

        public void setItemKey(String strItemKey) {
            // The runtime class's simple name is prefixed so that different item types with the
            // same raw key get separate cache entries. For example, a subclass named FooItem given
            // key "a" stores "FooItem:a".
            m_strItemKey = getClass().getSimpleName() + ":" + strItemKey;
        }

        public String getItemKey() {
            return m_strItemKey;
        }

        public void setPreviewDirty(boolean bPreviewDirty) {
            m_bPreviewDirty = bPreviewDirty;
        }

        public boolean getPreviewDirty() {
            return m_bPreviewDirty;
        }
    }

    public void deInit(Context context) {
        m_PreviewCache.unInit();
        m_PreviewLoader.uninit();
    }

    /**
     * start to load a range of previews.
     * 
     * @param nFirstPosition
     *            the first preview to be loaded
     * @param nLoadCount
     *            the preview count to be loaded from first preview
     */
    public void loadRangePreview(int nFirstPosition, int nLoadCount) {
        if (m_PreviewLoader != null) {
            m_PreviewLoader.setLoadRangePreview(nFirstPosition, nLoadCount);
        }
    }

    /**
     * Loader callbacks route loading through preparePreview, so cached previews that are still
     * clean are not rebuilt.
     */
    private LoadPreviewProxy m_LoadPreviewProxy = new LoadPreviewProxy() {

        @Override
        public void loadPreview(Context context, int nPosition) {
            preparePreview(context, nPosition);
        }

        @Override
        public Bitmap getPreview(int nPosition) {
            return DataManager.this.getPreview(nPosition);
        }

        @Override
        public void notifyLoadComplete() {
        	// Posting makes observers run on the thread that built the manager, rather than on
        	// whichever thread reports completion.
        	m_handler.post(new Runnable() {
				
				@Override
				public void run() {
					notifyDataChanged();
				}
			});
        }
    };

    /**
     * Storing a preview marks the item clean, so the next preparePreview for this position reuses
     * it. Positions without an item are ignored.
     */
    public void setPreview(int nPosition, Bitmap bitmap) {
        DataItem item = getPickerItem(nPosition);
        if (item != null) {
            m_PreviewCache.setPreview(item.getItemKey(), bitmap);
            item.setPreviewDirty(false);
        }
    }

    /**
     * reset preview image for a preview
     * 
     * @param nPosition
     *            position of the preview in preview list
     */
    public void resetPreview(int nPosition) {
        // Removes only the cached bitmap and leaves the dirty flag untouched; the missing bitmap
        // alone makes preparePreview regenerate it.
        DataItem item = getPickerItem(nPosition);
        if (item != null) {
            m_PreviewCache.resetPreview(item.getItemKey());
        }
    }

    /**
     * set dirty flag for a preview
     * 
     * @param nPosition
     *            position of the preview in preview list
     * @param bPreviewDirty
     *            dirty flag
     */
    public void setPreviewDirty(int nPosition, boolean bPreviewDirty) {
        DataItem item = getPickerItem(nPosition);
        if (item != null) {
            item.setPreviewDirty(bPreviewDirty);
        }
    }

    /**
     * get the dirty flag of a preview, a dirty preview should be re-generated when it is loaded
     * into memory
     * 
     * @param nPosition
     *            position of the preview in preview list
     * @return true if this preview is dirty, otherwise, false
     */
    public boolean getPreviewDirty(int nPosition) {
        // Positions without an item report clean.
        boolean bPreviewDirty = false;
        DataItem item = getPickerItem(nPosition);
        if (item != null) {
            bPreviewDirty = item.getPreviewDirty();
        }

        return bPreviewDirty;
    }

    /**
     * These key-based variants skip the item lookup. To share entries with the position-based
     * calls, the caller must pass a key in the prefixed form that setItemKey produces.
     */
    public void setPreview(String strKey, Bitmap bitmap) {
        m_PreviewCache.setPreview(strKey, bitmap);
    }

    public Bitmap getPreview(int nPosition) {
        Bitmap bitmap = null;
        DataItem item = getPickerItem(nPosition);
        if (item != null) {
            bitmap = m_PreviewCache.getPreview(item.getItemKey());
        }

        return bitmap;
    }

    public Bitmap getPreview(String strKey) {
        return m_PreviewCache.getPreview(strKey);
    }

    /**
     * Both setters ignore the context and assign the same resource as the field initializer.
     */
    private void setDownloadIconID(Context context) {
        m_nDownloadIconID = R.drawable.common_checkbox_on;
    }

    public int getDownloadIconID() {
        return m_nDownloadIconID;
    }

    private void setDownloadIconBkgID(Context context) {
        m_nDownloadIconBkgID = R.drawable.dummy;
    }

    public int getDownloadIconBkgID() {
        return m_nDownloadIconBkgID;
    }
    
    public void registerDataChangeObserver(DataManagerChangeObserver observer) {
    	Logger.d(LOG_TAG, "registerDataChangeObserver() " + observer);
    	mDataManagerChangeObservers.add(observer);
    	Logger.d(LOG_TAG, "registerDataChangeObserver() mDataManagerChangeObservers.size() = " + mDataManagerChangeObservers.size());
    }
    
    public void unregisterDataChangeObserver(DataManagerChangeObserver observer) {
    	Logger.d(LOG_TAG, "unregisterDataChangeObserver() " + observer);
    	mDataManagerChangeObservers.remove(observer);
    	Logger.d(LOG_TAG, "unregisterDataChangeObserver() mDataManagerChangeObservers.size() = " + mDataManagerChangeObservers.size());
    }
    
    public void notifyDatumChanged(int position) {
    	for (DataManagerChangeObserver observer : mDataManagerChangeObservers) {
    		observer.onDatumChanged(position);
    	}
    }
    
    public void notifyDataChanged() {
    	for (DataManagerChangeObserver observer : mDataManagerChangeObservers) {
    		observer.onDataChanged();
    	}
    }

    /*
     * operations for all picker item
     */

    /**
     * get default picker preview resource ID
     * 
     * @return default preview resource ID
     */
    public int getDefaultItemResourceID() {
        return DEFAULT_PANEL_ITEM_DRAWABLE_ID;
    }

    /**
     * return the total picker item count
     * 
     * @return picker item count
     */
    public int getCount() {
        // The base manager has no items. Subclasses override this together with getPickerItem, and
        // every loop below depends on both.
        return 0;
    }

    public DataItem getPickerItem(int position) {
        return null;
    }

    /**
     * prepare preview for a position, the reflection config is currently not used
     * 
     * @param context
     *            Application context
     * @param position
     *            position of the item
     * @param brConfig
     *            reflection config
     */
    public void preparePreviewAndReflect(Context context, int position,
            BitmapUtils.ReflectConfig brConfig) {
        // brConfig is ignored, so this behaves exactly like preparePreview.
        preparePreview(context, position);
    }

    /**
     * prepare preview for <position>, the preview is generated if it is missing or dirty
     * 
     * @param context
     *            Application context
     * @param position
     *            item position
     */
    public void preparePreview(Context context, int position) {
        Bitmap preview = getPreview(position);        
    	boolean bPreviewDirty = getPreviewDirty(position);
        // Example: an item that is cached but flagged dirty by setPreviewDirty(true) is
        // regenerated, while one that is cached and clean is left alone. In this base class
        // generateCachePreview does nothing, so subclasses provide the actual work.
        if (preview == null
                || bPreviewDirty) {
            generateCachePreview(context, position);
        }
    }

    protected void generateCachePreview(Context context, int position) {
    }

    /**
     * Both mode setters notify observers on every call, even when the value does not change.
     */
    public void setItemSelectMode(boolean bIsItemSelectMode) {
        mBIsItemSelectMode = bIsItemSelectMode;
        notifyDataChanged();
    }

    public boolean isItemSelectMode() {
        return mBIsItemSelectMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        mDeleteMode = deleteMode;
        notifyDataChanged();        
    }

    public boolean isDeleteMode() {
        return mDeleteMode;
    }

    public boolean isItemToBeDeleted(int position) {
        DataItem item = getPickerItem(position);

        // Positions without an item count as not marked.
        return (item == null ? false : item.isMarked());
    }

    public int getDeletionCount() {
        int deleteCount = 0;

        int count = getCount();
        for (int i = 0; i < count; i++) {
            DataItem item = getPickerItem(i);
            if (null != item) {
                if (item.isMarked()) {
                    deleteCount++;
                }
            }
        }

        return deleteCount;
    }

    public void resetDeleteData() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            DataItem item = getPickerItem(i);
            if (item != null) {
                item.setMarked(false);
            }
        }

        notifyDataChanged();
    }

    /**
     * Toggles the mark instead of setting it, so calling twice on one index restores the original
     * state. Observers are notified even when the index has no item.
     */
    public void markItemToBeDeleted(int nIndex) {
        DataItem item = getPickerItem(nIndex);
        if (item != null) {
            item.setMarked(!item.isMarked());
        }

        notifyDataChanged();
    }
    
    public void markItemToBeSelected(int nIndex) {
        m_selectedPosition = nIndex;
        notifyDataChanged();
    }

    /**
     * Unlike markItemToBeSelected, records the position without notifying observers.
     */
    public void setCurrentUsedItem(int nIndex) {
        m_selectedPosition = nIndex;
    }

    public int getSelectedPosition() {
        return m_selectedPosition;
    }

    protected void loadData(Context context) {
    }

    /**
     * Empties the preview cache without notifying observers.
     */
    protected void unloadData(Context context) {
        resetAllPreviewsInternally();
    }

    protected void reloadData(Context context) {
    }

    /**
     * Same as the internal reset, but also notifies observers.
     */
    public void resetAllPreviews(Context context) {
        resetAllPreviewsInternally();
        notifyDataChanged();
    }

    protected void resetAllPreviewsInternally() {
        if (m_PreviewCache != null) {
            m_PreviewCache.resetAllPreviews();
        }
    }

    private PickerPreviewCache m_PreviewCache;

    private PreviewLoader m_PreviewLoader;
    
    protected PickerPreviewCache getPreviewCache() {
        return m_PreviewCache;
    }

    protected void preloadPreviewImages(Context context) {
        // The focused position comes from the proxy; without the proxy or a context, nothing is
        // preloaded.
        if (null == m_LocalPickerProxy) {
            Logger.d(LOG_TAG, "There is no local picker proxy, skip preloading preview images.");
            return;
        }

        if (null == context) {
            Logger.d(LOG_TAG,
                    "The picker context doesn't exist, skip preloading preview images.");
            return;
        }

        int nCurrentFocused = m_LocalPickerProxy.getCurrentFocusedPosition();
        // The window is clamped to valid positions. Example: focus at 3 with 20 items gives start
        // max(-5,0)=0 and end min(11,19)=11, so positions 0 to 11 are prepared. With 0 items the
        // end is -1 and the loop never runs.
        int nStartPos = Math.max(nCurrentFocused - PRELOAD_PREVIEW_RANGE, 0);
        int nEndPos = Math.min(nCurrentFocused + PRELOAD_PREVIEW_RANGE, getCount() - 1);
        Logger.d(LOG_TAG, "Current focused at " + nCurrentFocused
                + ", so start to preload preview from " + nStartPos + " to " + nEndPos);

        for(int i = nStartPos; i <= nEndPos; ++i) {
            // Runs synchronously on the calling thread, generating each missing or dirty preview
            // in turn.
            preparePreview(context, i);
        }
    }

    /**
     * Base defaults: no extra action, empty label and description, and no drawable.
     */
    protected boolean pickerPreviewNeedsExtraAction(Context context, int nPosition) {
        return false;
    }

    public String getItemLabel(Context context, int position) {
        return "";
    }

    public String getItemDescription(Context context, int position) {
        return "";
    }

    public Drawable getItemDrawable(Context context, int nPosition) {
        return null;
    }
}
