/*
 * Base for skin pickers that show skins as panel items or list rows and keep a ten-slot cache of
 * preview bitmaps. Subclasses supply the skin list, names, indices, delete and apply logic through
 * the abstract methods, and use findValidIndexForCurrentSkin to pick a cache slot before calling
 * prepareListViewItem or preparePanelViewItem to fill a row or panel. reset must run before the
 * cache is used, because the constructor leaves both cache lists empty. Delete mode is driven by
 * mDeleteMode, per-position flags in mArrayDeleteIndicator and the count in mDeleteSkinCount,
 * which SwitchDeleteFlagForSkinItem keeps in step.
 */
package com.htc.home.personalize.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.util.BitmapUtils;
import com.htc.home.personalize.util.SkinPickerDefines;
import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.DeckControlAdapter;

import java.util.ArrayList;

public abstract class SkinPickerAdapter extends DeckControlAdapter {
    protected static final String TAG = "SkinPicker.SkinPickerAdapter";
    protected static final String DEFAULT_SKIN_PACKAGE_NAME = "default";
    protected Context mContext = null;
    /**
     * Static, so every instance shares it; each constructor overwrites it with the current
     * configuration orientation.
     */
    protected static int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Color filter for panel items that are the applied skin or marked for deletion in delete
     * mode; COLOR_UNSELECT is used for all other items.
     */
    protected final int COLOR_SELECT = 0x8F000000;
    protected final int COLOR_UNSELECT = 0x00000000;
    protected LayoutInflater mLayoutInflater;
    protected int mnViewType = SkinPickerDefines.VIEW_TYPE_UNKNOWN;
    protected boolean mDeleteMode = false;
    /**
     * Preview bitmaps, one per cache slot; the slot indices match those in mBitmapCacheIndex.
     */
    protected ArrayList<Bitmap> mBitmapPreviewList = null;
    /**
     * For each cache slot, the skin position whose preview it holds, or -1 when the slot is free.
     */
    protected ArrayList<Integer> mBitmapCacheIndex = null;
    protected int mnPanelItemResource;
    protected int mnListItemResource;
    protected Bitmap mbmpPanelItemBackground = null;
    protected Bitmap mbmpListItemBackground = null;
    protected Bitmap mbmpDeleteIcon = null;
    private BitmapFactory.Options mOptions;
    protected int mnReflectionWidth = 0;
    protected int mnReflectionHeight = 0;
    /**
     * List position of the selected skin; the radio button of the row at this position is checked.
     */
    protected int mSelectedSkinId = -1;
    protected int mnCountOfPreDefinedSkin = 0;
    /**
     * Delete flags indexed by skin position; it must be set and cover every position shown before
     * any item is drawn in delete mode or toggled.
     */
    protected boolean[] mArrayDeleteIndicator = null;
    /**
     * Number of flags turned on through SwitchDeleteFlagForSkinItem.
     */
    protected int mDeleteSkinCount = 0;
    protected static ArrayList<String> mArrayDeleteSkin = new ArrayList<String>();
    protected Handler mSkinPickerHandler = null;
    
    /**
     * Callback for applySkinPackage, telling whether applying the skin succeeded or failed.
     */
    public interface ApplySkinListener {
        public void notifyComplete();
        public void notifyFail();
    }

    public SkinPickerAdapter(Context context,int nPanelItemResource,int nListItemResource) {
        super(context);
        mContext = context;
        mOrientation = mContext.getResources().getConfiguration().orientation;
        mLayoutInflater = LayoutInflater.from(mContext);
        mnPanelItemResource = nPanelItemResource;
        mnListItemResource = nListItemResource;
        // All three default bitmaps are decoded with dithering into RGB_565.
        mOptions = new BitmapFactory.Options();
        mOptions.inDither = true;
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // Dimensions are truncated to whole pixels.
        mnReflectionWidth = (int) mContext.getResources().getDimension(R.dimen.picker_item_width);
        mnReflectionHeight = (int) (mContext.getResources().getDimension(R.dimen.picker_item_mirror_height));
        // Capacity ten only; both lists stay empty until reset adds the ten slots, so the size
        // logged below is zero.
        mBitmapPreviewList = new ArrayList<Bitmap>(10);
        mBitmapCacheIndex = new ArrayList<Integer>(10);
        Log.d(TAG, "mBitmapCacheIndex:" + mBitmapCacheIndex.size());
        mbmpPanelItemBackground = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.home_picker_skin_default, mOptions);
        // Decoding the same drawable again gives the list item its own bitmap, separate from the
        // panel one; deInit recycles both.
        mbmpListItemBackground = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.home_picker_skin_default, mOptions);
        mbmpDeleteIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.delete_select, mOptions);
    }
    
    public void setHandler(Handler handler) {
        mSkinPickerHandler = handler;
    }
    
    public abstract int getDownloadSkinCount();
    
    public abstract boolean hasDownloadedSkins();
    
    public abstract void updateSkinList();
    
    public abstract String getSkinNameByPackageName(String strPkgName);
    
    public abstract String getSkinPackageNameByIndex(int nIndex);
    
    public abstract int getIndexByPackageName(String strPackageName);

    public abstract int moveFocusToSkin(String strPkgName);
    
    public abstract int moveFocusToSkin(int nIndex);
    
    public abstract int getSkinListSize();
    
    public abstract void applySkinPackage(int nIndex, ApplySkinListener listener);

    public void setViewType(int nType) {
        mnViewType = nType;
    }

    /**
     * Fills a list row: nPos is the skin's position in the list and nIndex the preview cache slot,
     * negative for none. Outside delete mode the row shows the name and a radio button; in delete
     * mode it shows the name with description, a delete check box and a current marker.
     */
    protected void prepareListViewItem(int nPos, View convertView, ViewGroup parent,int nIndex) {
        ImageView skinIcon = (ImageView) convertView.findViewById(R.id.skinicon);
        View viewNameOnly = convertView.findViewById(R.id.skin_name_listview);
        View viewNameAndDescription = convertView.findViewById(R.id.skin_name_and_description);
        RadioButton radioSelector = (RadioButton) convertView.findViewById(R.id.radio_button);
        CheckBox checkDelete = (CheckBox) convertView.findViewById(R.id.check_box);
        TextView textCurrent = (TextView) convertView.findViewById(R.id.list_item_current);
        TextView textSkinName;
        if (mDeleteMode) {
            // Delete mode reads the name from a different TextView and swaps which name block is
            // visible.
            textSkinName = (TextView) convertView.findViewById(R.id.skin_name_listview_deletemode);
            if (viewNameOnly != null) {
                viewNameOnly.setVisibility(View.GONE);
            }
            if (viewNameAndDescription != null) {
                viewNameAndDescription.setVisibility(View.VISIBLE);
            }
        } else {
            textSkinName = (TextView) convertView.findViewById(R.id.skin_name_listview);
            if (viewNameOnly != null) {
                viewNameOnly.setVisibility(View.VISIBLE);
            }
            if (viewNameAndDescription != null) {
                viewNameAndDescription.setVisibility(View.GONE);
            }
        }
        // The row is filled only if all five controls exist in this layout; otherwise only an
        // error is logged.
        if (skinIcon != null && textSkinName != null && radioSelector != null && checkDelete != null && textCurrent != null) {
            if (nIndex >= 0) {
                // An empty cache slot falls back to the default list background.
                if (mBitmapPreviewList.get(nIndex) != null) {
                    skinIcon.setImageBitmap(mBitmapPreviewList.get(nIndex));
                } else {
                    skinIcon.setImageBitmap(mbmpListItemBackground);
                }
            } else {
                skinIcon.setImageBitmap(mbmpListItemBackground);
            }
            String strPackageName = getSkinPackageNameByIndex(nPos);
            // The skin name is looked up by package name; when none is found the package name
            // itself is shown.
            String strSkinName = getSkinNameByPackageName(strPackageName);
            // set skin name
            if (strSkinName != null) {
                textSkinName.setText(strSkinName);
            } else {
                textSkinName.setText(strPackageName);
            }

            // set radio button drawable
            if (!mDeleteMode) {
                checkDelete.setVisibility(View.INVISIBLE);
                radioSelector.setVisibility(View.VISIBLE);
                textCurrent.setVisibility(View.INVISIBLE);
                // A skinned drawable is used when the skin utility finds one (non-zero id);
                // otherwise the framework radio drawable is set.
                int markID = HtcSkinUtil.getDrawableResIdentifier(mContext, "common_radiobutton", 0);
                try{
                    Drawable d = mContext.getResources().getDrawable(com.htc.R.drawable.common_radiobutton);
                    // Sizes the button to the framework drawable's intrinsic size; a missing
                    // resource is only logged and the size is left unchanged.
                    radioSelector.setWidth(d.getIntrinsicWidth());
                    radioSelector.setHeight(d.getIntrinsicHeight());
                }catch(Resources.NotFoundException e){
                    Log.e(TAG,"com.htc.R.drawable.common_radiobutton not found");
                }
                if (markID !=0){
                    radioSelector.setButtonDrawable(markID);
                } else {
                    radioSelector.setButtonDrawable(com.htc.R.drawable.common_radiobutton);
                }
                
                // Exactly the row at mSelectedSkinId is checked, so recycled rows get cleared as
                // well.
                if (mSelectedSkinId != nPos) {
                    radioSelector.setChecked(false);
                } else {
                    radioSelector.setChecked(true);
                }
            } else {
                radioSelector.setVisibility(View.INVISIBLE);
                int markID = HtcSkinUtil.getDrawableResIdentifier(mContext, "common_delete", 0);
                try{
                    Drawable d = mContext.getResources().getDrawable(com.htc.R.drawable.common_delete);
                    checkDelete.setWidth(d.getIntrinsicWidth());
                    checkDelete.setHeight(d.getIntrinsicHeight());
                }catch(Resources.NotFoundException e){
                    Log.e(TAG,"com.htc.R.drawable.common_radiobutton not found");
                }
                if (markID !=0){
                    checkDelete.setButtonDrawable(markID);
                } else {
                    checkDelete.setButtonDrawable(com.htc.R.drawable.common_delete);
                }
                // The default skin and the applied skin cannot be deleted, so their check box is
                // hidden; other rows reflect their delete flag.
                if (!isDefaultSkin(nPos) && !isAppliedSkin(nPos)) {
                    if (mArrayDeleteIndicator[nPos]) {
                        checkDelete.setChecked(true);
                        checkDelete.setVisibility(View.VISIBLE);
                    } else {
                        checkDelete.setChecked(false);
                        checkDelete.setVisibility(View.VISIBLE);
                    }
                } else {
                    checkDelete.setVisibility(View.INVISIBLE);
                }
                
                // Marks the row whose package name equals the currently applied skin's package
                // name.
                if(strPackageName != null && strPackageName.equals(HtcSkinUtil.getAppliedSkinPackageName()))
                    textCurrent.setVisibility(View.VISIBLE);
                else
                    textCurrent.setVisibility(View.INVISIBLE);
            }
        } else {
            Log.e(TAG, "invalid control : " + skinIcon + ", " + skinIcon + ", " + radioSelector + ", " + checkDelete + ", "
                    + textCurrent);
        }
    }

    protected abstract boolean isDefaultSkin(int nPos);
    
    protected abstract boolean isAppliedSkin(int nPos);
    
    /**
     * Fills a panel item for position nPos using cache slot nIndex; bmpPreview appears only in the
     * log.
     */
    protected void preparePanelViewItem(int nPos,View convertView, ViewGroup parent, Bitmap bmpPreview,int nIndex) {
        ImageView viewSkin = (ImageView) convertView.findViewById(R.id.panel_picker_preview);
        ImageView viewDelete = (ImageView) convertView.findViewById(R.id.panel_picker_delete);
        if (viewSkin != null && viewDelete != null) {

            Log.d(TAG, "preparePanelViewItem:" + nPos + "," + bmpPreview+ ","+nIndex + "," + mBitmapPreviewList.size());

            // set delete icon
            if (mDeleteMode) {
                // The applied skin is tinted but never shows the delete icon, even if its flag is
                // set.
                if (isAppliedSkin(nPos)) {
                    viewDelete.setVisibility(View.GONE);
                    viewSkin.setColorFilter(COLOR_SELECT);
                } else if (mArrayDeleteIndicator[nPos]) {
                    viewDelete.setImageBitmap(mbmpDeleteIcon);
                    viewDelete.setVisibility(View.VISIBLE);
                    viewSkin.setColorFilter(COLOR_SELECT);
                } else {
                    viewDelete.setVisibility(View.GONE);
                    viewSkin.setColorFilter(COLOR_UNSELECT);
                }
            } else {
                viewDelete.setVisibility(View.GONE);
                viewSkin.setColorFilter(COLOR_UNSELECT);
            }

            // set image
            if (nIndex >= 0 && nIndex < mBitmapPreviewList.size() && mBitmapPreviewList.get(nIndex) != null) {
                viewSkin.setImageBitmap(mBitmapPreviewList.get(nIndex));
            } else {
                if (mbmpPanelItemBackground != null) {
                    viewSkin.setImageBitmap(mbmpPanelItemBackground);
                }
            }
        } else {
            Log.e(TAG, "invalid control :" + viewSkin + ", " + viewDelete);
        }
    }

    /**
     * Chooses the cache slot for position nPos and records nPos in it. A free slot (-1) is used
     * first; otherwise the slot whose cached position is farthest from nPos is evicted and its
     * preview set to null. Example: slots hold positions 0 to 9 and nPos is 12, so the differences
     * run from 12 down to 3 and slot 0 is chosen. Returns -1 when the cache has fewer than ten
     * slots.
     */
    protected int findValidIndexForCurrentSkin(int nPos) {
        int nRet = -1;

        if (mBitmapCacheIndex != null && mBitmapCacheIndex.size() >= 10) {
            nRet = mBitmapCacheIndex.indexOf(-1);
            if (nRet == -1)// we need to find a bitmap to replace
            {
                int nCurrentDiff = -1;
                nRet = 0;
                for (int i = 0; i < 10; i++) {
                    int nDiff = Math.abs(mBitmapCacheIndex.get(i).intValue() - nPos);
                    // Strict comparison, so on a tie the lowest slot index wins.
                    if (nDiff > nCurrentDiff) {
                        nCurrentDiff = nDiff;
                        nRet = i;
                    }
                }

                if (mBitmapPreviewList.get(nRet) != null) {
                    mBitmapPreviewList.set(nRet, null);
                }
            }
            // The slot's position is replaced even when a free slot was found, so callers must
            // load the new preview into the returned slot.
            mBitmapCacheIndex.set(nRet, nPos);
        } else {
            Log.e(TAG, "invalid cache index array " + mBitmapCacheIndex.size());
        }
        return nRet;
    }

    /**
     * Empties the index list, passes the previews to BitmapUtils.release, then adds ten free slots
     * to each list, which findValidIndexForCurrentSkin requires. If memory runs out partway, the
     * lists can end with fewer than ten entries and later slot lookups return -1.
     */
    public synchronized  void reset() {
        mBitmapCacheIndex.clear();
        BitmapUtils.release(mBitmapPreviewList);
        try {
        	for (int i=0;i<10;i++) {
                mBitmapCacheIndex.add(i, -1);
                mBitmapPreviewList.add(i, null);
        	}
        } catch(OutOfMemoryError e) {
            System.gc();
            Log.e(TAG,"OutOfMemoryError when reset SkinPickerAdapter");
        }
        Log.d(TAG,"mBitmapPreviewList size = "+mBitmapPreviewList.size());
    }

    /**
     * Releases the cached previews, empties the slot indices and recycles the three bitmaps
     * decoded in the constructor.
     */
    public synchronized void deInit() {
        BitmapUtils.release(mBitmapPreviewList);
        mBitmapCacheIndex.clear();
        mbmpPanelItemBackground.recycle();
        mbmpListItemBackground.recycle();
        mbmpDeleteIcon.recycle();
    }

    public abstract void SetDeleteMode(boolean bDelete,int nPos);

    protected boolean[] GetDeleteIndicatorList() {
        return mArrayDeleteIndicator;
    }
    
    public abstract void deleteSelectedSkins();
    
    /**
     * Count of items flagged for deletion through SwitchDeleteFlagForSkinItem.
     */
    public int getSelectedDeletesSkinCount() {
        return mDeleteSkinCount;
    }
    
    /**
     * Toggles the delete flag at nIndex, keeping mDeleteSkinCount in step, and calls
     * notifyUpdateItem for that item. Indices at or past the array end and the default or applied
     * skin are ignored.
     */
    public void SwitchDeleteFlagForSkinItem(int nIndex) {
        if (nIndex < mArrayDeleteIndicator.length && !isDefaultSkin(nIndex) && !isAppliedSkin(nIndex)) {
            if (mArrayDeleteIndicator[nIndex]) {
                mArrayDeleteIndicator[nIndex] = false;
                mDeleteSkinCount--;
            } else {
                mArrayDeleteIndicator[nIndex] = true;
                mDeleteSkinCount++;
            }
            notifyUpdateItem(nIndex);
        }
    }
    
    /**
     * Calls notifyUpdateItem for every flagged item so it redraws; the flags and count are not
     * cleared here.
     */
    public void updateDeleteSkinToNormalMode() {
        if(null != mArrayDeleteIndicator) {
            for(int i = 0;i < mArrayDeleteIndicator.length;i++) {
                if(mArrayDeleteIndicator[i]) {
                    notifyUpdateItem(i);
                }
            }
        }
    }
}
