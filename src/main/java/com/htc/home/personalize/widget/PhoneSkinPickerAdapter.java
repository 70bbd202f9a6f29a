/*
 * Keeps the ordered list of skin package names behind a skin picker and binds each one to a list
 * row or a panel item. updateSkinList fills mSkinList from HtcSkinUtil, sorts it newest data
 * directory first, moves "default" just after the last non-system skin and counts the system
 * skins. getCount and getView use that count to hide the system skins in delete mode. getView
 * keeps preview bitmaps in slots of mBitmapPreviewList, found through the positions in
 * mBitmapCacheIndex. Deletion is SetDeleteMode, then toggling flags, then deleteSelectedSkins,
 * which uninstalls the marked packages and signals mSkinPickerHandler once every uninstall
 * callback has arrived.
 */
package com.htc.home.personalize.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.htc.home.personalize.PersonalizeCarousel;
import com.htc.home.personalize.onlineskinmanager.SkinDatabase;
import com.htc.home.personalize.util.FileHelper;
import com.htc.home.personalize.util.SkinPickerDefines;
import com.htc.util.skin.HtcSkinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Extends the {@link SkinPickerAdapter} to manage the skins list.
 */

public class PhoneSkinPickerAdapter extends SkinPickerAdapter {

    protected static final String TAG = "SkinPicker.SkinPickerAdapter";
    /**
     * Stays null until updateSkinList runs, and getCount, SetDeleteMode, isDefaultSkin and several
     * lookups read it without a null check, so the list must be loaded before they are called.
     */
    protected ArrayList<String> mSkinList; /* we will update package name in this list in the updateSkinList() */
    protected SkinDatabase mSkinDB = null;
    private Context mContext;
    private Paint mDefaultPaint;
    /**
     * Constructor of PhoneSkinPickerAdapter for setting up initial state.
     * @param context Application context.
     */
    public PhoneSkinPickerAdapter(Context context, int nPanelItemResource, int nListItemResource) {
        super(context, nPanelItemResource, nListItemResource);

        mContext = context;
        /* Default paint object with bitmap filtering, no dithering and no anti-alias. */
        mDefaultPaint = new Paint();
        mDefaultPaint.setFilterBitmap(true);
        mDefaultPaint.setDither(false);
        mDefaultPaint.setAntiAlias(false);

        mSkinDB = SkinDatabase.getInstance(mContext);

        // Entry i of mBitmapCacheIndex is the list position whose preview is held in slot i of
        // mBitmapPreviewList; getView finds a slot with indexOf(nPos).
        mBitmapPreviewList = new ArrayList<Bitmap>(10);
        mBitmapCacheIndex = new ArrayList<Integer>(10);
    }

    public int getCount() {
        // Delete mode leaves out the predefined skins, so 8 skins with 3 predefined give 5 items;
        // Math.max keeps the result from going below 0.
        return (mDeleteMode ? Math.max(mSkinList.size() - mnCountOfPreDefinedSkin, 0) :
            mSkinList.size());
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int nPos) {
        return nPos;
    }

    /**
     * Synchronized with updateSkinList, so the list cannot be rebuilt while a row is being bound.
     */
    public synchronized View getView(int nPos, View convertView, ViewGroup parent) {
        int nIndex = -1;
        Bitmap bmpPreview = null;
        if(mnViewType == SkinPickerDefines.VIEW_TYPE_UNKNOWN)
        {
            Log.w(TAG, "do not know the view type");
            return null;
        }
        // The tag records the view type a view was inflated for, so a recycled view is reused only
        // for the same type, and switching between list and panel inflates fresh views.
        if (convertView == null || (int)(convertView.getTag()) != mnViewType) {
            if(mnViewType == SkinPickerDefines.VIEW_TYPE_LIST)
            {
                convertView = mLayoutInflater.inflate(mnListItemResource, parent, /*attachToRoot*/false);
                convertView.setTag(mnViewType);
            }
            else
            {
                convertView = mLayoutInflater.inflate(mnPanelItemResource, parent, false);
                convertView.setTag(mnViewType);
            }
        }
        if (mSkinList == null) {
            Log.w(TAG, "mSkinList is null.");
            return null;
        } else if (nPos >= mSkinList.size() || (mDeleteMode && nPos >= mSkinList.size()-mnCountOfPreDefinedSkin)){
            Log.w(TAG, "incorrect position: " + nPos + ", mSkinList.size(): " + mSkinList.size() + ", mnCountOfPreDefinedSkin: " + mnCountOfPreDefinedSkin);
            return null;
        }else {
            // A result of -1 means this position has no cached preview yet, so a slot is chosen
            // and the preview is loaded from the skin package.
            nIndex = mBitmapCacheIndex.indexOf(nPos);
            if (nIndex == -1) {
               nIndex = findValidIndexForCurrentSkin(nPos);
               Log.d(TAG,"findValidIndexForCurrentSkin: " + nPos + ", " + mSkinList.get(nPos) + ", " + nIndex);
               if (nIndex >= 0) {
                   try {
                       // Landscape passes 1 to getSkinPreviewImage and every other orientation
                       // passes 0.
                       if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                           bmpPreview = HtcSkinUtil.getSkinPreviewImage(mContext, mSkinList.get(nPos), 1);
                       } else {
                           bmpPreview = HtcSkinUtil.getSkinPreviewImage(mContext, mSkinList.get(nPos), 0);
                       }
                   } catch (OutOfMemoryError e){
                       System.gc();
                       Log.e(TAG, "getSkinPreviewImage fail. out of memory");
                   }
                   if (bmpPreview != null) {
                       bmpPreview.setHasAlpha(false);
                       mBitmapPreviewList.set(nIndex, bmpPreview);
                   }
               }
            } else if (mBitmapPreviewList.size() > nIndex) {
                bmpPreview = mBitmapPreviewList.get(nIndex);
            }
        }
        if(convertView != null)
        {
            final View tempConvertView = convertView;
            final ViewGroup tempParent = parent;
            final Bitmap tempPreview = bmpPreview;
            final int tempPos = nPos;
            final int tempIndex = nIndex;
            if(mnViewType == SkinPickerDefines.VIEW_TYPE_LIST)
            {
                prepareListViewItem(tempPos, tempConvertView, tempParent, tempIndex);
            }
            else
            {
                preparePanelViewItem(tempPos, tempConvertView, tempParent, tempPreview, tempIndex);
            }
        }
        return convertView;
    }

    /**
     * Rebuilds the flags as one false entry per skin in the full list. Entering delete mode zeroes
     * the delete count and toggles the flag of nSelectedId. Leaving it only clears the flags.
     * mDeleteMode is set last, after the flags are in place.
     */
    public void SetDeleteMode(boolean bDeleteMode, int nSelectedId) {
       int nListCount = mSkinList.size();
       mArrayDeleteIndicator = null;
       mArrayDeleteIndicator = new boolean[nListCount];
       for (int i = 0; i < nListCount; i++)
       {
           mArrayDeleteIndicator[i] = false;
       }

       if (bDeleteMode == true) {
           mDeleteSkinCount = 0;
           SwitchDeleteFlagForSkinItem(nSelectedId);
       }
       mDeleteMode = bDeleteMode;
       Log.d(TAG, "DELETEMODE = " + mDeleteMode);
    }

    public synchronized void updateSkinList() {
       getSkinListfromCommonControl();
    }

    /**
     * Here a skin counts as default when HtcSkinUtil reports it as a system APK, and this is the
     * test used to count predefined skins.
     */
    public boolean isDefaultSkin(int nPos) {
        boolean bIsDefault = false;

        if (nPos < mSkinList.size()) {

            String strSkinName = mSkinList.get(nPos);
            if (strSkinName != null) {
                bIsDefault = HtcSkinUtil.isSystemApk(mContext, strSkinName);
            }
        }

        return bIsDefault;
    }

    protected boolean isAppliedSkin(int nPos) {
        boolean bIsApplied = false;

        // A position past the end is logged and reported as not applied.
        if (nPos >= mSkinList.size()) {
            Log.e(TAG, "isAppliedSkin invalid position " + nPos + ", skin size = " + mSkinList.size());
        } else {
            String strSkinName = mSkinList.get(nPos);
            if (strSkinName == null) {
                 Log.e(TAG, "can not get skin name");
            } else {
                bIsApplied = strSkinName.equals(HtcSkinUtil.getAppliedSkinPackageName());
            }
        }

        return bIsApplied;
    }

    public int getSkinListSize() {

        return (mSkinList == null ? 0 : mSkinList.size());
    }

    public String getSkinPackageNameByIndex(int nIndex) {
        String strSkinPackageName = null;
        if ((nIndex >= 0) && (nIndex < mSkinList.size())) {
            strSkinPackageName = mSkinList.get(nIndex);
        }

        return strSkinPackageName;
    }

    /**
     * Scans the whole list, so if a name appears twice the last match wins. With no match
     * mSelectedSkinId is unchanged and the previous selection is returned.
     */
    public int moveFocusToSkin(String strPackageName) {
        if (null != mSkinList) {
            final int nCount = mSkinList.size();
            for (int i = 0; i < nCount; ++i) {
                if (mSkinList.get(i).equals(strPackageName)) {
                    mSelectedSkinId = i;
                }
            }
        }

        return mSelectedSkinId;
    }

    /**
     * Only the upper bound is checked; an index at or past the list size leaves the selection as
     * it was.
     */
    public int moveFocusToSkin(int nFocusedIndex) {
        if (nFocusedIndex < mSkinList.size()) {
            mSelectedSkinId = nFocusedIndex;
        }

        return mSelectedSkinId;
    }

    private void getSkinListfromCommonControl() {
        if (null == mSkinList) {
            mSkinList = new ArrayList<String>();
        } else {
            mSkinList.clear();
        }

        // The cleared list is then replaced by the list HtcSkinUtil returns, and the sort and
        // reordering below work on that new list.
        mSkinList = HtcSkinUtil.getSkinPackageName(mContext);

        /* Sort the skins by the modified time of their data directories, newest first. */
        Collections.sort(mSkinList, new Comparator<String>()
        {
            @Override
            public int compare(String package1, String package2) {
                // If there is no package manager the pair compares as 0; a package that cannot be
                // resolved is treated as having a modified time of 0.
                PackageManager pm = mContext.getPackageManager();
                int compareResult = 0;
                if (pm == null) {
                    Log.e(TAG, "invalid Package Manager");
                } else {
                    // The comparison is reversed so newer directories come first; times 200 and
                    // 100 put the package with 200 ahead.
                    Long file1LastModifyTime = Long.valueOf(getDataDirLastModified(pm, package1));
                    Long file2LastModifyTime = Long.valueOf(getDataDirLastModified(pm, package2));
                    compareResult =  file2LastModifyTime.compareTo(file1LastModifyTime);
                }
                return compareResult;
            }
        });

        // move default skin right after the last non-system skin, or to the top if there is none.
        int nIdxDefaultSkin = mSkinList.indexOf("default");
        // An index of 0 (already first) or -1 (absent) leaves the list as it is.
        if (nIdxDefaultSkin > 0) {
            // remove it from it current position.
            mSkinList.remove(nIdxDefaultSkin);
            boolean bDefaultSkinInserted = false;
            // Scanning backward finds the last non-system skin. From [a, b, c], where only c is a
            // system APK, "default" goes in at index 2, giving [a, b, default, c].
            for (int i = mSkinList.size() - 1; i >= 0; --i) {
                boolean bIsPackageSystemApk = HtcSkinUtil.isSystemApk(mContext, mSkinList.get(i));
                if (!bIsPackageSystemApk) {
                    mSkinList.add(i + 1, "default");
                    bDefaultSkinInserted = true;
                    break;
                }
            }

            if (!bDefaultSkinInserted) {
                mSkinList.add(0, "default");
            }
        }

        int nCount = mSkinList.size();
        // Recounted on every update because the list may have gained or lost skins.
        mnCountOfPreDefinedSkin = 0;

        //calculate the pre-defined skins
        for (int i = 0; i < nCount; i++) {
            if (isDefaultSkin(i)) {
                mnCountOfPreDefinedSkin++;
            }
        }
    }

    private static long getDataDirLastModified(PackageManager pm, String packageName) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // File.lastModified returns 0 when the directory does not exist, so such a package
            // sorts as oldest.
            return new File(info.dataDir).lastModified();     // data directory exists after package is install
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean hasDownloadedSkins() {
        boolean bHasDownloadedSkin = false;

        if (mSkinList != null &&  mSkinList.size() != 0) {

            /* we should consider the list has applied skin or default skin */
            int nCountOfCanDeleteSkin = mSkinList.size() - mnCountOfPreDefinedSkin ;

            String strAppliedSkin = HtcSkinUtil.getAppliedSkinPackageName();

            /* if currently applied skin is not a predefined skin(its a downloaded skin) */
            if (strAppliedSkin != null && !HtcSkinUtil.isSystemApk(mContext, strAppliedSkin)) {
                nCountOfCanDeleteSkin-- ;
            }

            if(nCountOfCanDeleteSkin > 0) {
                bHasDownloadedSkin = true;
            }
        }

        return bHasDownloadedSkin;
    }

    public int getIndexByPackageName(String strPackage) {
        return mSkinList.indexOf(strPackage);
    }

    public String  getSkinNameByPackageName(String strPackage) {
        /* Get skin name from the skin database */
        return mSkinDB.getSkinNameByPackageName(strPackage);
    }

    @Override
    public void applySkinPackage(int nIndex, ApplySkinListener listener) {
        String packageName = getSkinPackageNameByIndex(nIndex);

        if (packageName == null) {
            Log.e(TAG, "invalid package name");
        } else {
            Log.d(TAG, "apply skin: " + packageName);

            // Home is launched, the finish broadcast is sent and the listener is notified before
            // the skin is applied.
            PersonalizeCarousel.launchHome(mContext);
            mContext.sendBroadcast(new Intent("com.htc.home.personalize.ACTION_FINISH_AND_LAUNCH_HOME"));
            listener.notifyComplete();
            HtcSkinUtil.applySkinWithWallpaperFromPackageName(mContext, packageName);

        }
    }

    public void deleteSelectedSkins() {
        String strCurrentSkin = HtcSkinUtil.getAppliedSkinPackageName();
        mArrayDeleteSkin.clear();
        ArrayList<String> arrayToUninstall = new ArrayList<String>();

        // The flag array is sized to the list as it was when SetDeleteMode last ran.
        boolean[] arrayDeleteIndicator = GetDeleteIndicatorList();
        int nLength = arrayDeleteIndicator.length;
        for (int i = 0; i < nLength; i++) {
            if (true == arrayDeleteIndicator[i]) {
                String strDeleteSkin = getSkinPackageNameByIndex(i);
                mArrayDeleteSkin.add(strDeleteSkin);
                arrayToUninstall.add(strDeleteSkin);
                if (strCurrentSkin != null && strCurrentSkin.equals(strDeleteSkin)) {
                    // If the applied skin is marked, the skin at mSelectedSkinId is applied with a
                    // no-op listener in either branch, and the selection then moves to whatever
                    // HtcSkinUtil reports as applied.
                    if(i != 0) {
                        applySkinPackage(mSelectedSkinId, new ApplySkinListener(){

                            @Override
                            public void notifyComplete() {
                            }

                            @Override
                            public void notifyFail() {
                            }

                        });
                    } else {
                        applySkinPackage(mSelectedSkinId, new ApplySkinListener(){

                            @Override
                            public void notifyComplete() {
                            }

                            @Override
                            public void notifyFail() {
                            }

                        });

                    }
                    moveFocusToSkin(HtcSkinUtil.getAppliedSkinPackageName());
                }
            }
        }

        // Uninstalls start only after the loop, so mArrayDeleteSkin already holds every pending
        // package before any callback removes one.
        int nDeleteCount = arrayToUninstall.size();
        for (int j = 0; j < nDeleteCount; j++) {
            String strDeleteSkin = arrayToUninstall.get(j);
            FileHelper.uninstallApk(mContext, strDeleteSkin, new SkinUninstallObserver(mContext, strDeleteSkin, mSkinPickerHandler));
        }
    }

    /**
     * The number of skins that are not predefined, the same figure getCount uses in delete mode.
     */
    public int getDownloadSkinCount() {
        return mSkinList.size() - mnCountOfPreDefinedSkin;
    }

    /**
     * One observer per package, so each callback knows which package and database entry it belongs
     * to.
     */
    private static class SkinUninstallObserver extends IPackageDeleteObserver.Stub {
        private Context mContext = null;
        private String mPackageName = null;
        private Handler mHandler = null;

        public SkinUninstallObserver(Context context, String packageName, Handler handler) {
            mContext = context;
            mPackageName = packageName;
            mHandler = handler;
        }

        @Override
        public void packageDeleted(String packageName, int returnCode) throws RemoteException {
            Log.d(TAG, "skin " + mPackageName + " has been uninstalled. result packageName: " + packageName + ", return code: " + returnCode);
            // Resets the package's download status to 0 in the skin database.
            SkinDatabase.getInstance(mContext).SetDownloadStatusByPackageName(mPackageName, 0);
            // Callbacks for several packages can run at the same time on Binder threads, so access
            // to the shared set is locked. Only the callback that empties it sends
            // SKINPICKER_EVENT_SKIN_DELETED.
            synchronized (mArrayDeleteSkin) {
                mArrayDeleteSkin.remove(mPackageName);
                if (mArrayDeleteSkin.size() == 0) {
                    Message msg = mHandler.obtainMessage(SkinPickerDefines.SKINPICKER_EVENT_SKIN_DELETED);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }
}
