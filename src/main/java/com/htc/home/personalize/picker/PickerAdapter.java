/*
 * Supplies picker grid cells from a DataManager: each cell shows a preview image, a title, a
 * deletion marker that also darkens the preview, and a selection marker shown only in the
 * manager's select mode. getView reuses a recycled cell or inflates a new one whose sub-views are
 * cached in a PanelViewHolder tag, then the bind methods read the manager by position and update
 * those cached views. The adapter registers an observer with its current manager, so changes the
 * manager reports refresh the grid, and a single-item change first marks that item's preview
 * dirty.
 */
package com.htc.home.personalize.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.datamanager.DataManager;
import com.htc.home.personalize.util.BitmapUtils;
import com.htc.home.personalize.util.Logger;

public class PickerAdapter extends BaseAdapter {

    private static final String LOG_TAG = Logger.getLogTag(PickerAdapter.class);

    /**
     * Packed ARGB with alpha 0x7F (127 of 255, about half) over black, so a cell marked for
     * deletion is drawn roughly half darkened; COLOR_FILTER_NORMAL is fully transparent, which
     * leaves the image unchanged.
     */
    private static final int COLOR_FILTER_DELETION = 0x7F000000;
    private static final int COLOR_FILTER_NORMAL = 0x0;

    private boolean mIs2Panel = false;

    public void SetIs2Panel(boolean b){
        mIs2Panel = b;
    }
    public boolean GetIs2Panel(){
        return mIs2Panel;
    }
    private Context mContext;
    private DataManager mDataManager;
    protected ImageView.ScaleType mScaleType;

    /**
     * isCenterCrop picks CENTER_CROP, which fills the cell and crops the overflow; otherwise
     * FIT_XY stretches the preview to the cell without keeping its aspect ratio. The observer
     * field is already set when changeDataManager runs, because instance field initializers run
     * before the constructor body even though it is declared at the end.
     */
    public PickerAdapter(Context c, DataManager dataManager, boolean isCenterCrop) {
        Logger.d(LOG_TAG, "PickerAdapter with " + dataManager);
        mContext = c;
        changeDataManager(dataManager);

        if (isCenterCrop)
            mScaleType = ImageView.ScaleType.CENTER_CROP;
        else
            mScaleType = ImageView.ScaleType.FIT_XY;
    }

    /**
     * Detaches from the old manager before attaching the new one so the old manager stops calling
     * back into this adapter. Between the two steps getCount reports 0, and
     * notifyDataSetInvalidated tells the view the old data is gone. Passing null leaves the
     * adapter empty; passing the current manager again unregisters and re-registers it.
     */
    public void changeDataManager(DataManager newDataManager) {
        Logger.d(LOG_TAG, "changeDataManager(). Old data manager: " + mDataManager + ", new data manager: " + newDataManager);
        if (mDataManager != null) {
            mDataManager.unregisterDataChangeObserver(mDataManagerChangeObserver);
            mDataManager = null;
            notifyDataSetInvalidated();
        }

        if (newDataManager != null) {
            mDataManager = newDataManager;
            mDataManager.registerDataChangeObserver(mDataManagerChangeObserver);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (mDataManager == null) {
            Logger.w(LOG_TAG, "mDataManager is null. It may be after notifyDataSetInvalidated()");
            return 0;
        }
        return mDataManager.getCount();
    }

    @Override
    public DataManager.DataItem getItem(int position) {
        return mDataManager.getPickerItem(position);
    }

    @Override
    public long getItemId(int position) {
        DataManager.DataItem item = getItem(position);
        // Falls back to the position as the id when the manager returns no item, so position 3
        // with a null item gets id 3.
        return (item != null) ? item.getId() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled cell is available, so a new one with its holder tag
        // is inflated; a recycled view must carry the PanelViewHolder tag set in
        // createPanelItemView, since every bind method casts the tag.
        final boolean createPanelMode = (null == convertView);

        View rootItemView = createPanelMode ? createPanelItemView(parent)
                                            : convertView;

        int count = mDataManager.getCount();
        // Positions outside 0 to count-1, for example position 5 with count 5, are logged and
        // return null without binding; the check comes after inflation, so a newly inflated view
        // is dropped in that case.
        if ((position < 0) || (count <= position)) {
            Logger.w(LOG_TAG, "Count: " + count + ", position: " + position +
                              " is out of bound.");
            return null;
        }

        bindPanelItemData(rootItemView, position);

        return rootItemView;
    }

    protected static class PanelViewHolder{
        private ImageView mImageView;
        private ImageView mDeleteIcon;
        private ImageView mSelectIcon;
        private TextView m_PanelItemTitle;
        private BitmapUtils.ReflectConfig mbrConfig;

        public void setHeldPreviewView(ImageView imageView) { mImageView = imageView; }
        public ImageView getHeldPreviewView() { return mImageView; }
        public void setHeldDeletionView(ImageView imageView) { mDeleteIcon = imageView; }
        public ImageView getHeldDeletionView() { return mDeleteIcon; }
        public void setHeldSelectionView(ImageView imageView) { mSelectIcon = imageView; }
        public ImageView getHeldSelectionView() { return mSelectIcon; }
        public void setHeldPanelItemTitle(TextView t) { m_PanelItemTitle = t; }
        public TextView getHeldPanelItemTitle() { return m_PanelItemTitle;}
        public void SetHeldReflectionConfig(BitmapUtils.ReflectConfig c){mbrConfig = c;}
        public BitmapUtils.ReflectConfig getHeldReflectionConfig(){return mbrConfig;}
    }

    protected View createPanelItemView(ViewGroup parent) {
        LayoutInflater itemInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false: the parent only supplies layout params, and the AdapterView adds
        // the returned view itself.
        View rootItemView = itemInflater.inflate(R.layout.specific_grid_picker_item, parent, false);

        // Set the parameters of a panel preview/reflection image.
        ImageView imageView = (ImageView) rootItemView.findViewById(R.id.panel_item_preview);
        imageView.setScaleType(mScaleType);
        TextView panelItemTitle = (TextView) rootItemView.findViewById(R.id.panel_item_title);
        // Reflect configuration
        BitmapUtils.ReflectConfig brConfig = new BitmapUtils.ReflectConfig();
        // The reflection config takes the cell's pixel size from dimension resources and the panel
        // background color, and is kept in the holder alongside the views.
        brConfig.DisplayWidth = mContext.getResources().getDimensionPixelSize(R.dimen.grid_picker_item_width);
        brConfig.DisplayHeight = mContext.getResources().getDimensionPixelSize(R.dimen.grid_picker_item_height);
        brConfig.MaskColor = mContext.getResources().getColor(R.color.background_panel);

        PanelViewHolder viewHolder = new PanelViewHolder();
        viewHolder.setHeldPreviewView((ImageView) rootItemView.findViewById(R.id.panel_item_preview));
        viewHolder.setHeldPanelItemTitle(panelItemTitle);
        viewHolder.setHeldDeletionView((ImageView) rootItemView.findViewById(R.id.panel_picker_delete));
        viewHolder.setHeldSelectionView((ImageView) rootItemView.findViewById(R.id.panel_picker_select));
        viewHolder.SetHeldReflectionConfig(brConfig);

        // Storing the holder as the tag lets later binds on a recycled view skip the findViewById
        // lookups.
        rootItemView.setTag(viewHolder);

        return rootItemView;
    }

    protected void bindPanelItemData(View rootItemView, int position) {
        bindPreviewAndReflection(rootItemView, position);
        bindTitle(rootItemView, position);

        // Deletion state is bound for every cell, but the selection marker only in select mode;
        // outside that mode its visibility stays as the layout or an earlier bind left it.
        boolean toBeDeleted = mDataManager.isItemToBeDeleted(position);
        boolean isSelected = (position == mDataManager.getSelectedPosition()) ? true : false;
        bindWithDeletionData(rootItemView, toBeDeleted);
        if (mDataManager.isItemSelectMode())
            bindWithSelectData(rootItemView, isSelected);
    }

    protected void bindPreviewAndReflection(View rootItemView, int position) {
        if (mDataManager == null) {
            Logger.w(LOG_TAG, "mDataManager is null at bindPreviewAndReflection");
            return;
        }

        PanelViewHolder viewHolder = (PanelViewHolder) rootItemView.getTag();
        Bitmap previewBitmap = mDataManager.getPreview(position);
        boolean bPreviewDirty = mDataManager.getPreviewDirty(position);

        // With no preview bitmap the manager's default resource is shown, so a recycled cell does
        // not keep the previous item's picture.
        if (previewBitmap == null) {
            viewHolder.getHeldPreviewView().setImageResource(mDataManager.getDefaultItemResourceID());
        } else if (bPreviewDirty) {
            viewHolder.getHeldPreviewView().setImageBitmap(previewBitmap);
        }else{
            viewHolder.getHeldPreviewView().setImageBitmap(previewBitmap);
        }
    }

    protected void bindTitle(View rootItemView, int position) {
        if (mDataManager == null) {
            Logger.w(LOG_TAG, "mDataManager is null at bindPreviewAndReflection");
            return;
        }
        PanelViewHolder viewHolder = (PanelViewHolder) rootItemView.getTag();
        // The title is set only for in-range positions; otherwise the title view keeps whatever
        // text it already had.
        if ((position >= 0) && (position < mDataManager.getCount())) {
            String itemLabel = mDataManager.getItemLabel(mContext, position);
            viewHolder.getHeldPanelItemTitle().setText(itemLabel);
        }
    }

    protected void bindWithSelectData(View rootItemView, boolean isForSelect) {
        PanelViewHolder viewHolder = (PanelViewHolder) rootItemView.getTag();
        // GONE rather than INVISIBLE, so the hidden marker takes no layout space.
        int visibilityOnSelect = (isForSelect) ? View.VISIBLE : View.GONE;
        viewHolder.getHeldSelectionView().setVisibility(visibilityOnSelect);
    }

    protected void bindWithDeletionData(View rootItemView, boolean isForDeletion) {
        PanelViewHolder viewHolder = (PanelViewHolder) rootItemView.getTag();
        int visibilityOnDelete =0;
        int colorFilter = 0;
        if(isForDeletion == true){
            visibilityOnDelete = View.VISIBLE;
            colorFilter = COLOR_FILTER_DELETION;
        }else{
            visibilityOnDelete = View.GONE;
            colorFilter = COLOR_FILTER_NORMAL;
        }

        viewHolder.getHeldDeletionView().setVisibility(visibilityOnDelete);

        /// set Image Color
        viewHolder.getHeldPreviewView().setColorFilter(colorFilter);
        // ImageView.setColorFilter(int) uses SRC_ATOP, tinting only the drawn pixels; the
        // background drawable gets the same mode so the whole cell darkens, and it is checked for
        // null because a cell may have no background.
        if(viewHolder.getHeldPreviewView().getBackground()!= null){
            viewHolder.getHeldPreviewView().getBackground().setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Registered with whichever manager changeDataManager attached, and unregistered when that
     * manager is replaced.
     */
    private DataManager.DataManagerChangeObserver mDataManagerChangeObserver = new DataManager.DataManagerChangeObserver() {

        @Override
        public void onDatumChanged(int position) {
            // Marks only the reported position's preview dirty before refreshing; the guard skips
            // callbacks arriving after changeDataManager cleared the manager.
            if (mDataManager != null) {
                mDataManager.setPreviewDirty(position, true);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onDataChanged() {
            // A whole-set change marks nothing dirty; it only makes the view re-query the count
            // and rebind visible cells.
            notifyDataSetChanged();
        }
    };
}
