/*
 * Feeds a deck control with skins from a StoreItem list, drawing each as a panel with a large
 * preview or as a list row with icon, name, download status and radio button, according to the
 * current view type. Preview bitmaps are decoded from files on demand and kept in a ten-slot cache
 * made of two parallel lists: one records the list position each slot holds (-1 when free), the
 * other holds the bitmap. setSkinList or init must fill these slots before getView can cache
 * anything, and deInit empties them. Until setIsListDownloaded(true) no skins are shown;
 * afterwards one extra loading row follows the skins while OnlineSkinRetriever reports another
 * page.
 */
package com.htc.home.personalize.onlineskin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.onlineskinmanager.OnlineSkinRetriever;
import com.htc.home.personalize.onlineskinmanager.SkinDatabase;
import com.htc.home.personalize.storedatamanager.StoreItem;
import com.htc.home.personalize.util.BitmapUtils;
import com.htc.home.personalize.util.FileHelper;
import com.htc.home.personalize.util.SkinPickerDefines;
import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.DeckControlAdapter;

import java.util.ArrayList;

public class OnlineSkinAdapter extends DeckControlAdapter {
    /** Tag for debug */
    private static final String TAG = "SkinPicker.OnlineSkinAdapter";
    /**
     * Count returned before the list is downloaded, in panel view only; list view returns 0 then.
     */
    private static int DEFAULT_COUNT = 0;
    /**
     * Static, so the orientation set by any adapter's constructor or setOrientation is shared by
     * every instance; getView passes it to FileHelper to choose the preview file.
     */
    private static int mOrientation = 0;
    /** Caches and controls the bitmap object */
    private final int CACHE_SIZE = 10;
    /** Data source */
    private ArrayList<StoreItem> mSkinList;
    /**
     * Gates getCount and both view builders; while false every position shows only the
     * placeholder.
     */
    private boolean mIsListDownloaded = false;
    protected ArrayList<Bitmap> mBitmapPreviewList = null;
    /** To mark the index of bitmap cache array, the cache size must equal the size of mBitmapPreviewList */
    protected ArrayList<Integer> mBitmapCacheIndex = null;
    private final BitmapFactory.Options mOptions;
    private int mnViewType = SkinPickerDefines.VIEW_TYPE_PANEL;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private int mnPanelItemResource;
    private int mnListItemResource;
    /**
     * List position whose radio button is drawn checked; moveFocusToSkin keeps it below the list
     * size, setSelectedSkinId does not.
     */
    private int mSelectedSkinId = 0;
    private Bitmap mbmpPanelItemBackground = null;
    private Bitmap mbmpListItemBackground = null;
    private Bitmap mbmpDwonloadedIcon = null;
    private SkinDatabase mSkinDB = null;
    private int mnReflectionWidth = 0;
    private int mnReflectionHeight = 0;

    public OnlineSkinAdapter(Context context, int panelItem, int listItem, DisplayMetrics displayMetrics) {
        super(context);
        mContext = context;
        mnPanelItemResource = panelItem;
        mnListItemResource = listItem;
        mOrientation = mContext.getResources().getConfiguration().orientation;
        mLayoutInflater = LayoutInflater.from(mContext);
        mOptions = new BitmapFactory.Options();
        // One set of decode options for every bitmap here: RGB_565 with dithering, so previews and
        // placeholders carry no alpha channel.
        mOptions.inDither = true;
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mBitmapPreviewList = new ArrayList<Bitmap>(CACHE_SIZE);
        mBitmapCacheIndex = new ArrayList<Integer>(CACHE_SIZE);
        mnReflectionWidth = (int) mContext.getResources().getDimension(R.dimen.picker_item_width);
        mnReflectionHeight = (int) mContext.getResources().getDimension(R.dimen.picker_item_mirror_height);
        // Panel and list placeholders are decoded separately from the same drawable, so
        // reloadPanelItemBackground can recycle the panel one without touching the list one.
        mbmpPanelItemBackground = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.home_picker_skin_default, mOptions);
        mbmpListItemBackground = BitmapFactory.decodeResource(mContext
                .getResources(), 
                R.drawable.home_picker_skin_default, mOptions);
        mbmpDwonloadedIcon = BitmapFactory.decodeResource(mContext
                .getResources(), 
                HtcSkinUtil.getDrawableResIdentifier(mContext, "common_icon_connected", 34078782), mOptions);
        mSkinList = new ArrayList<StoreItem>();
        mSkinDB = SkinDatabase.getInstance(mContext);
    }

    @Override
    public int getCount() {
        // Example: after download with 20 skins and another page on the server, 21 is returned,
        // position 20 being the loading row.
        int nSize = 0;
        if (false == mIsListDownloaded) {
            if (mnViewType != SkinPickerDefines.VIEW_TYPE_LIST) {
                nSize = DEFAULT_COUNT;
            }
        } else {
            if (null != mSkinList) {
                if (OnlineSkinRetriever.hasNextPage()) {
                    // if there are more skins on the server...
                    nSize = mSkinList.size() + 1;
                } else {
                    nSize = mSkinList.size();
                }
            }
        }
        return nSize;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int nPos) {
        return nPos;
    }

    /**
     * Make a view to hold each row in
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public synchronized View getView(int nPos, View convertView, ViewGroup parent) {
        // A fresh view is inflated when there is nothing to recycle, when the recycled view lacks
        // list_item_icon, for the loading row at position mSkinList.size(), or when its Integer
        // tag (the view type it was inflated for) differs from the current one; short-circuiting
        // keeps the tag cast away from a null view.
        if ((null == convertView) || (null == convertView.findViewById(R.id.list_item_icon))
                              || (nPos == mSkinList.size())
                              || (((Integer) convertView.getTag()).intValue() != mnViewType )) {
            if (mnViewType == SkinPickerDefines.VIEW_TYPE_LIST) {
                convertView = mLayoutInflater.inflate(mnListItemResource, parent, false);
                convertView.setTag(mnViewType);
            } else {
                convertView = mLayoutInflater.inflate(mnPanelItemResource, parent, false);
                convertView.setTag(mnViewType);
            }
        }
        // Placeholder path: with no downloaded data, or for the loading row, only the panel
        // background is set, and in list view the loading row also shows its progress bar and text
        // while hiding the download status.
        if (mSkinList == null || mSkinList.size() == 0 || (false == mIsListDownloaded) ||
                        mBitmapPreviewList == null || nPos == mSkinList.size()) {
            ImageView viewSkin = (ImageView) convertView.findViewById(R.id.panel_picker_preview);
            if (null != viewSkin) {
                viewSkin.setImageBitmap(mbmpPanelItemBackground);
            }
            if (nPos == mSkinList.size() && mIsListDownloaded && mnViewType == SkinPickerDefines.VIEW_TYPE_LIST) {
                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.listitem_progress);
                if( null != progressBar ) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                TextView textLoading = (TextView) convertView.findViewById(R.id.downloading);
                if (null != textLoading) {
                    textLoading.setVisibility(View.VISIBLE);
                }
                TextView textDownloadState = (TextView) convertView.findViewById(R.id.list_item_download_status);
                if (null != textDownloadState) {
                    textDownloadState.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }
        // indexOf matches the boxed position against each slot's recorded position, so a hit is
        // the slot that already holds this position's bitmap.
        int nIndex = mBitmapCacheIndex.indexOf(nPos);
        Bitmap bmpPreview = null;
        // On a miss the preview file is decoded; an OutOfMemoryError is caught and leaves the
        // preview null, so the placeholder is drawn. A decoded bitmap is stored in the slot
        // findValidIndexForCurrentSkin returns, and nIndex carries that slot, or -1, on to the
        // builders.
        if (nIndex == -1) {
            StoreItem objSkin = mSkinList.get(nPos);
            String previewPath = FileHelper.getPreviewFilePath(mContext, objSkin.productID, mOrientation);
            if (FileHelper.IsFileExists(previewPath)) {
                try {
                    bmpPreview = BitmapFactory.decodeFile(previewPath, mOptions);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    Log.w(TAG, "decodeFile fail when get preview image. out of memory");
                }
                if (bmpPreview != null) {
                    // Marked opaque, matching the alpha-free RGB_565 decode.
                    bmpPreview.setHasAlpha(false);
                    nIndex = findValidIndexForCurrentSkin(nPos);
                    if (nIndex >= 0) {
                        mBitmapPreviewList.set(nIndex, bmpPreview);
                    }
                }
            }
        } else if (mBitmapPreviewList.size() > nIndex) {
            bmpPreview = mBitmapPreviewList.get(nIndex);
        }
        if (mnViewType == SkinPickerDefines.VIEW_TYPE_LIST) {
            prepareListViewItem(nPos, convertView, parent, nIndex);
        } else {
            preparePanelViewItem(nPos, convertView, parent, bmpPreview, nIndex);
        }
        return convertView;
    }

    private void prepareListViewItem(int nPos, View convertView, ViewGroup parent, int nBmpCacheIndex) {
        // Nothing is filled until the list is downloaded, and a row missing any of its four main
        // views is logged and left as it is.
        if (mIsListDownloaded) {
            ImageView skinIcon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            TextView textSkinName = (TextView) convertView.findViewById(R.id.list_item_name);
            TextView textDownloadState = (TextView) convertView.findViewById(R.id.list_item_download_status);
            RadioButton radioSelector = (RadioButton) convertView.findViewById(R.id.radio_button);
            if (null == skinIcon || null == textSkinName || null == radioSelector || null == textDownloadState) {
                Log.e(TAG, "invalid skinicon or testSkinNmae : " + skinIcon + ", " + textSkinName + ", "
                                + radioSelector + ", " + textDownloadState);
                return;
            }
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.listitem_progress);
            // Hidden here because a recycled view may earlier have served as the loading row,
            // where these were made visible.
            if (null != progressBar) {
                progressBar.setVisibility(View.GONE);
            }
            TextView textLoading = (TextView) convertView.findViewById(R.id.downloading);
            if (null != textLoading) {
                textLoading.setVisibility(View.GONE);
            }
            // set preview 
            if (nBmpCacheIndex >= 0  && mBitmapPreviewList.size() > nBmpCacheIndex
                    && mBitmapPreviewList.get(nBmpCacheIndex) != null) {
                skinIcon.setImageBitmap(mBitmapPreviewList.get(nBmpCacheIndex));
            } else if (mbmpListItemBackground != null) {
                skinIcon.setImageBitmap(mbmpListItemBackground);
            }
            // set displayName
            textSkinName.setText(mSkinList.get(nPos).displayName);
            // set download status
            StoreItem item = mSkinList.get(nPos);
            if (item != null) {
                String strGUID = item.productID;
                int nStatue =mSkinDB.GetDownloadStatus(strGUID);
                // Status values 2 and 1 each select their own string resource; any other value
                // hides the text, with INVISIBLE still keeping its space in the layout.
                if (nStatue == 2) {
                    textDownloadState.setText(34341397);
                    textDownloadState.setVisibility(View.VISIBLE);
                } else if (nStatue == 1) {
                    textDownloadState.setText(34341396);
                    textDownloadState.setVisibility(View.VISIBLE);
                } else {
                    textDownloadState.setVisibility(View.INVISIBLE);
                }
            }
            // set the focus of the radio button
            radioSelector.setVisibility(View.VISIBLE);
            // With 0 as the fallback argument, a 0 result means no skin-specific drawable was
            // found, and a fixed resource ID is used instead.
            int markID = HtcSkinUtil.getDrawableResIdentifier(mContext, "common_radiobutton", 0);
            if (0 != markID) {
                radioSelector.setButtonDrawable(markID);
            }
            else {
                radioSelector.setButtonDrawable(34079941);
            }
            // Only the row at mSelectedSkinId is checked; recycled rows are unchecked explicitly
            // so no stale check survives.
            if (mSelectedSkinId != nPos) {
                radioSelector.setChecked(false);
            } else {
                radioSelector.setChecked(true);
            }
        }
    }

    private void preparePanelViewItem(int nPos, View convertView, ViewGroup parent, Bitmap bmpPreview, int nBmpCacheIndex) {
        if (mIsListDownloaded) {
            // Positions at or past the list size are logged and skipped, leaving the view as
            // inflated or recycled.
            if (nPos >= mSkinList.size()) {
                Log.e(TAG, "position inputed to get view is larger than the skin list size (" + nPos +
                        ", " + mSkinList.size() + ")");
                return;
            }
            ImageView viewDownloadIcon = (ImageView) convertView.findViewById(R.id.downloaded_icon);
            ImageView skinView = (ImageView) convertView.findViewById(R.id.panel_picker_preview);
            if (null == viewDownloadIcon || null == skinView) {
                Log.e(TAG, "invalid skinicon or testSkinNmae : " + viewDownloadIcon + ", " + skinView);
                return;
            }
            // set download status
            StoreItem item = mSkinList.get(nPos);
            if (item != null) {
                String strGUID = item.productID;
                int nStatueGUID = mSkinDB.GetDownloadStatus(strGUID);
                int nStatuePackage = mSkinDB.GetDownloadStatusByPackageName(mSkinDB.getPackageName(strGUID));
                Log.d(TAG, "PackageName : " + mSkinDB.getPackageName(strGUID) + ", strGuid : " + strGUID
                        + ", nStatueGUID : " + nStatueGUID + ", nStatuePackage" + nStatuePackage);
                // The icon shows when either the GUID or its package name has download status 2.
                if (nStatueGUID == 2 || nStatuePackage == 2) {
                    viewDownloadIcon.setImageBitmap(mbmpDwonloadedIcon);
                    viewDownloadIcon.setVisibility(View.VISIBLE);
                } else {
                    viewDownloadIcon.setVisibility(View.GONE);
                }
            }
            // bmpPreview only decides between the cached bitmap and the placeholder; the image
            // actually set is read back from its cache slot.
            if (bmpPreview != null) {
                if (nBmpCacheIndex >= 0  && nBmpCacheIndex < mBitmapPreviewList.size()) {
                    if (mBitmapPreviewList.get(nBmpCacheIndex) != null) {
                        skinView.setImageBitmap(mBitmapPreviewList.get(nBmpCacheIndex));
                    }
                }
            } else if (mbmpPanelItemBackground != null) {
                skinView.setImageBitmap(mbmpPanelItemBackground);
            }
        }
    }

    /**
     * find appropriate index of given position for the cache of current skin
     * 
     * @param nPos position of the skin in the list
     * @return a free cache slot, or else the slot whose cached position is
     *         farthest from nPos (its bitmap is dropped for reuse); -1 if the
     *         cache index array is invalid
     */
    private int findValidIndexForCurrentSkin(int nPos) {
        int nRet = -1;
        // Works only once init has filled all ten slots; with fewer it logs and returns -1, and
        // the caller then does not cache.
        if (null != mBitmapCacheIndex && CACHE_SIZE <= mBitmapCacheIndex.size()) {
            // find the first free slot
            nRet = mBitmapCacheIndex.indexOf(-1);
            if ( -1 == nRet) {
                // there is no free slot, find the slot with max difference
                nRet = 0;
                int nCurrentDiff = -1;
                for (int i = 0; i < CACHE_SIZE; ++i) {
                    int nDiff = Math.abs(mBitmapCacheIndex.get(i).intValue() - nPos);
                    if (nDiff > nCurrentDiff) {
                        nRet = i;
                        nCurrentDiff = nDiff;
                    }
                }
                // The evicted bitmap is taken out of its slot; getView stores the new preview
                // there afterwards.
                if (mBitmapPreviewList.get(nRet) != null) {
                    Bitmap bitmap = mBitmapPreviewList.get(nRet);
                    mBitmapPreviewList.set(nRet, null);
                }
            }
            // Records nPos in the chosen slot, whether it was free or evicted.
            mBitmapCacheIndex.set(nRet, nPos);
        } else {
            Log.e(TAG, "invalid cache index array");
        }
        return nRet;
    }

    public void setSkinList(ArrayList<StoreItem> skinlist) {
        // A null list is ignored. Otherwise the previous list object is emptied and replaced by
        // the given one, which the adapter then reads directly, and init rebuilds the cache.
        if (null == skinlist) {
            Log.w(TAG, "null list");
            return;
        }
        mSkinList.clear();
        mSkinList = skinlist;
        init();
    }

    public int moveFocusToSkin(int nFocusedIndex) {
        // An index at or past the list size leaves the selection unchanged; the current selection
        // is returned either way.
        if (nFocusedIndex < mSkinList.size()) {
            mSelectedSkinId = nFocusedIndex;
        }
        return mSelectedSkinId;
    }

    public StoreItem getSkinOnIndex(int nIndex) {
        // Returns null and logs when the list is missing or the index is past its end.
        StoreItem item = null;
        if (null == mSkinList) {
            Log.e(TAG, "invalid skin list, get item fail...");
        } else if (nIndex >= mSkinList.size()) {
            Log.e(TAG, "index is larger than the skin list size ( " +
                    nIndex + ", " +  mSkinList.size());
        } else {
            item = mSkinList.get(nIndex);
        }
        return item;
    }
    
    public int getIdxOfSkin(String strGUID) {
        // Linear search for the first item whose productID equals the GUID; a null or empty GUID,
        // or no match, gives -1.
        if (strGUID == null || strGUID.length() == 0) {
            Log.w(TAG, "invalid guid in getIdxOfSkin " + strGUID);
            return -1;
        }
        int nSize = mSkinList.size();
        for (int i = 0; i < nSize; ++i) {
            StoreItem objItem = mSkinList.get(i);
            if (objItem != null && strGUID.equals(objItem.productID)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void init() {
        // to mark the index of bitmap cache array, the cache size must equal the
        // size of mBitmapPreviewList
        mBitmapCacheIndex.clear();
        // Both cache lists are reset here before ten fresh slots are appended below, since
        // findValidIndexForCurrentSkin hands out slots only once the position list reaches
        // CACHE_SIZE.
        BitmapUtils.release(mBitmapPreviewList);
        
        mnReflectionWidth = (int) mContext.getResources().getDimension(R.dimen.picker_item_width);
        mnReflectionHeight = (int) mContext.getResources().getDimension(R.dimen.picker_item_mirror_height);
        for (int i = 0; i < CACHE_SIZE; ++i) {
            Bitmap.createBitmap(mnReflectionWidth, mnReflectionHeight, Bitmap.Config.RGB_565);
            // Each slot starts with position -1 and no bitmap, marking it free.
            mBitmapCacheIndex.add(i, Integer.valueOf( -1));
            mBitmapPreviewList.add(i, null);
        }
        Log.d(TAG, "mBitmapPreviewList size = " + mBitmapPreviewList.size());
    }

    public synchronized void deInit() {
        BitmapUtils.release(mBitmapPreviewList);
        // With the position list empty, getView decodes previews without caching them until init
        // runs again.
        mBitmapCacheIndex.clear();
    }

    public void setIsListDownloaded(boolean bDownloaded) {
        mIsListDownloaded = bDownloaded;
    }

    public synchronized void setViewType(int nType) {
        // Takes effect on the next getView, where recycled views tagged with another type are
        // re-inflated.
        mnViewType = nType;
    }
    
    public void setSelectedSkinId(int nId) {
        mSelectedSkinId = nId;
    }

    public void setOrientation(int nOrientation) {
        // Changes the shared static orientation; cached previews are keyed by position only, so
        // they keep the old orientation until init clears them.
        mOrientation = nOrientation;
    }

    public void reloadPanelItemBackground() {
        // The current panel placeholder is recycled before a fresh one is decoded from the same
        // drawable.
        if (mbmpPanelItemBackground != null) {
            mbmpPanelItemBackground.recycle();
            mbmpPanelItemBackground = null;
        }
        mbmpPanelItemBackground = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.home_picker_skin_default, mOptions);
    }
}
