/*
 * Lists the installed live wallpapers for the picker and applies the one chosen. loadData asks
 * PackageManager for services that handle WallpaperService.SERVICE_INTERFACE and parses each into
 * a WallpaperInfo, skipping entries that fail to parse and, when the setting asks, the map
 * wallpaper. The rest are wrapped as items and sorted. Each item ranks itself by its package:
 * known system wallpapers get a fixed weight, other system ones are marked system, and downloaded
 * ones carry their first install time. Labels, descriptions, previews and the current-position
 * lookup all read the WallpaperInfo held by the item at a position; onApply sets it as the
 * wallpaper component, while onApplyDockMode sends it out in a broadcast.
 */
package com.htc.home.personalize.picker.datamanager;

import android.app.IWallpaperManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;

import com.htc.home.personalize.picker.PickerFragment;
import com.htc.home.personalize.picker.widget.PreviewInfoMetaData;
import com.htc.home.personalize.util.BitmapUtils;
import com.htc.home.personalize.util.LiveWallpaperUtils;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.SettingUtil;
import com.htc.home.personalize.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class LiveWallpaperDataManager extends LocalDataManager {

    private static final String LOG_TAG = Logger.getLogTag(LiveWallpaperDataManager.class);
    /**
     * Broadcast action and extra key used by onApplyDockMode. The extra carries the wallpaper
     * component flattened to a string.
     */
    private final static String ACTION_SET_LIVEWALLPAPER_DOCKMODE = "com.htc.intent.ACTION_SET_LIVEWALLPAPER_DOCKMODE";
    private final static String EXTRA_WALLPAPER_COMPONENT = "EXTRA_WALLPAPER_COMPONENT";
    private List<LiveWallpaperDataItem> mLiveWallpaperDataItemList = null;
    /**
     * Cached index of the wallpaper in use, where -1 means not yet computed. It also stays -1 when
     * no item matches, in which case getCurrentUsedItemPosition searches again on every call.
     */
    private int m_nCurrentPosition = -1;

    private static class LiveWallpaperDataItem extends LocalDataItem {
        private final static String PACKAGE_NAME_BOKEH = "com.htc.android.wallpaper";
        private final static String PACKAGE_NAME_IMAGE = "com.htc.android.image_wallpaper";
        private final static String PACKAGE_NAME_WEATHER = "com.htc.android.WeatherLiveWallpaper";
        private final static String PACKAGE_NAME_STREAK = "com.htc.livewallpaper.streak";
        private final static String SERVICE_NAME_BOKEH = "com.htc.android.wallpaper.bokeh.BokehWallpaper";
        private final static String SERVICE_NAME_IMAGE = "com.htc.android.image_wallpaper.Wallpaper";
        private final static String SERVICE_NAME_WEATHER = "com.htc.android.WeatherLiveWallpaper.Weather";
        private final static String SERVICE_NAME_STREAK = "com.htc.livewallpaper.streak.StreakLiveWallpaperService";
        /**
         * The four built-in wallpaper components. Each wallpaper's component is compared against
         * them to pick its weight.
         */
        private final static ComponentName s_ComponentNameBokeh = new ComponentName(PACKAGE_NAME_BOKEH, SERVICE_NAME_BOKEH);
        private final static ComponentName s_ComponentNameImage = new ComponentName(PACKAGE_NAME_IMAGE, SERVICE_NAME_IMAGE);
        private final static ComponentName s_ComponentNameWeather = new ComponentName(PACKAGE_NAME_WEATHER, SERVICE_NAME_WEATHER);
        private final static ComponentName s_ComponentNameStreak = new ComponentName(PACKAGE_NAME_STREAK, SERVICE_NAME_STREAK);

        /**
         * Weights run from 0 to 4, in the order Bokeh, Image, Weather, Streak, then all others.
         */
        private static final int LIVEWALLPAPER_WEIGHT_BOKEH = 0;
        private static final int LIVEWALLPAPER_WEIGHT_IMAGE = LIVEWALLPAPER_WEIGHT_BOKEH + 1;
        private static final int LIVEWALLPAPER_WEIGHT_WEATHER = LIVEWALLPAPER_WEIGHT_IMAGE + 1;
        private static final int LIVEWALLPAPER_WEIGHT_STREAK = LIVEWALLPAPER_WEIGHT_WEATHER + 1;
        private static final int LIVEWALLPAPER_WEIGHT_OTHERS = LIVEWALLPAPER_WEIGHT_STREAK + 1;

        private String mServiceName;
        private WallpaperInfo mWallpaperInfo;

        LiveWallpaperDataItem(Context context, WallpaperInfo wallpaperInfo) {
            super();
            mWallpaperInfo = wallpaperInfo;
            mServiceName = wallpaperInfo.getServiceName();
            final String strPackageName = wallpaperInfo.getPackageName();

            // For a system package, one of the four known components is ranked by its weight
            // through setAsSpecial, and any other component is marked with setAsSystem. A
            // non-system package is marked as a download, using the package's first install time.
            if (Utilities.isSystem(context, strPackageName)) {
                final int weight = convertResolveInfoToWeight(wallpaperInfo.getComponent());
                setAsSpecial(weight);

                if (LIVEWALLPAPER_WEIGHT_OTHERS == weight) {
                    setAsSystem();
                } else {
                    setAsSpecial(weight);
                }

            } else {
                final Long firstInstalledTime = Utilities.getFirstInstalledTime(context, strPackageName);
                setAsDownload(firstInstalledTime);
            }

            // The key is the flattened component name, so it is unique for each package and
            // service pair.
            final String strKey = getLiveWallpaperInfo().getComponent().flattenToString();
            setItemKey(strKey);
        }

        /**
         * Two items match when their service names are equal under TextUtils.equals, which also
         * treats two nulls as equal. Package names are not compared, and any other DataItem type
         * never matches.
         */
        @Override
        public boolean isSameItem(DataItem i) {
            boolean isSame = false;

            if (i instanceof LiveWallpaperDataItem) {
                LiveWallpaperDataItem second = (LiveWallpaperDataItem) i;
                if (TextUtils.equals(getServiceName(), second.getServiceName())) {
                    isSame = true;
                } else {
                    isSame = false;
                }
            }

            return isSame;
        }

        public String getServiceName() {
            return mServiceName;
        }

        public Bitmap loadThumbnailBitmap(Context context) {
            Bitmap bitmap = LiveWallpaperUtils.getLiveWallpaperPreview(context, mWallpaperInfo);
            return bitmap;
        }

        public WallpaperInfo getLiveWallpaperInfo() {
            return mWallpaperInfo;
        }

        /**
         * The nested ternaries test the four known components in turn. ComponentName.compareTo
         * returns 0 only when both the package and the class names match, so the Bokeh class
         * inside a different package falls through to weight 4.
         */
        private int convertResolveInfoToWeight(ComponentName componenetName) {
            int weight =
                (s_ComponentNameBokeh.compareTo(componenetName) == 0) ?
                        LIVEWALLPAPER_WEIGHT_BOKEH : ((s_ComponentNameImage.compareTo(componenetName) == 0) ?
                                LIVEWALLPAPER_WEIGHT_IMAGE : ((s_ComponentNameWeather.compareTo(componenetName) == 0) ?
                                        LIVEWALLPAPER_WEIGHT_WEATHER : ((s_ComponentNameStreak.compareTo(componenetName) == 0) ? LIVEWALLPAPER_WEIGHT_STREAK : LIVEWALLPAPER_WEIGHT_OTHERS)));
            return weight;
        }
    }

    public LiveWallpaperDataManager(Context context, PickerFragment.LocalPickerProxy callback) {
        super(context, callback);
        mLiveWallpaperDataItemList = new ArrayList<LiveWallpaperDataItem>();
    }

    @Override
    protected final void loadData(Context context) {
        super.loadData(context);

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
        final List<ResolveInfo> resolveInfoList = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);

        // A service whose wallpaper metadata cannot be read or parsed is skipped with a warning,
        // so one broken package does not stop the whole load.
        for (int i = 0; i < resolveInfoList.size(); ++i) {
            ResolveInfo resolveInfo = resolveInfoList.get(i);
            ComponentInfo ci = resolveInfo.serviceInfo;

            WallpaperInfo info;
            try {
                info = new WallpaperInfo(context, resolveInfo);
            } catch (XmlPullParserException e) {
                Logger.w(LOG_TAG, "Skipping wallpaper " + ci, e);
                continue;
            } catch (IOException e) {
                Logger.w(LOG_TAG, "Skipping wallpaper " + ci, e);
                continue;
            }

            // The map wallpaper is excluded by its exact service name, and only while the setting
            // says to hide it.
            if (SettingUtil.isHideMapLiveWallpaper()
                    && info.getServiceName().equals("com.google.googlenav.wallpaper.MapWallpaper")) {
                Logger.d(LOG_TAG, "loadLiveWallpapers: skip " + info.getServiceName());
            } else {
                LiveWallpaperDataItem item = new LiveWallpaperDataItem(context, info);
                // Items are appended without first clearing the list; the list is emptied in
                // unloadData.
                mLiveWallpaperDataItemList.add(item);
            }
        }

        // The sorted order fixes the positions used by every other method.
        Collections.sort(mLiveWallpaperDataItemList, LocalDataItem.sComparator);

        setLocalDataManagerStatus(LocalDataManagerStatus.LoadFinished);
    }

    @Override
    protected void preparationAtFinishLoad(Context context) {
        // Stores the current position once loading finishes, so getCurrentUsedItemPosition usually
        // returns the cached value.
        m_nCurrentPosition = retrieveCurrentUsedLiveWallpaperPosition(context);
        preloadPreviewImages(context);
    }

    @Override
    protected final void unloadData(Context context) {
        super.unloadData(context);
        mLiveWallpaperDataItemList.clear();
    }

    @Override
    protected int getDataItemCount() {
        return mLiveWallpaperDataItemList.size();
    }

    @Override
    public LiveWallpaperDataItem getPickerItem(int nPosition) {
        LiveWallpaperDataItem item = null;
        if (nPosition >= 0 && nPosition < getCount()) {
            item = mLiveWallpaperDataItemList.get(nPosition);
        }

        return item;
    }

    @Override
    protected void generateCachePreview(Context context, int nPosition) {
        LiveWallpaperDataItem item = getPickerItem(nPosition);
        if (item != null) {
            Bitmap bitmap = item.loadThumbnailBitmap(context);

            // The gradient is applied only when the item has a non-empty label.
            if (previewWithGradient(context, nPosition)) {
                bitmap = BitmapUtils.generateGradientBitmap(context, bitmap);
            }
            setPreview(nPosition, bitmap);
        }
    }

    /**
     * getItemLabel returns "" for an out-of-range position, so such positions get no gradient.
     */
    protected boolean previewWithGradient(Context context, int nPosition) {
        boolean bPreviewWithGradient = false;
        final String strItemLabel = getItemLabel(context, nPosition);

        if (strItemLabel != null && !strItemLabel.isEmpty()) {
            bPreviewWithGradient = true;
        }

        return bPreviewWithGradient;
    }

    @Override
    public int getCurrentUsedItemPosition(Context context) {

        if (m_nCurrentPosition == -1) {
            m_nCurrentPosition = retrieveCurrentUsedLiveWallpaperPosition(context);
        }

        int nPos = m_nCurrentPosition;
        return nPos;
    }

    /**
     * The current wallpaper's WallpaperInfo is null when it is not a live wallpaper, which leaves
     * the result at -1. Otherwise the first item with the same service name wins; the package is
     * not checked.
     */
    private int retrieveCurrentUsedLiveWallpaperPosition(Context context) {
        int nPos = -1;

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        if (null == wallpaperManager) {
            Logger.w(LOG_TAG, "wallpapaerManager = null");
        } else {
            WallpaperInfo currentWallpaperInfo = wallpaperManager.getWallpaperInfo();
            if (currentWallpaperInfo != null) {
                final int size = getCount();
                for (int i = 0; i < size; i++) {

                    LiveWallpaperDataItem item = getPickerItem(i);
                    if (item != null && currentWallpaperInfo.getServiceName().equals(item.getServiceName())) {
                        nPos = i;
                        break;
                    }
                }
            } else {
                Logger.w(LOG_TAG, "currentWallpaperInfo = null");
            }

        }
        return nPos;
    }

    @Override
    public int getDockModeCurrentUsedItemPosition(Context context) {
        return -1;
    }

    /**
     * Returns "" instead of null when no item exists at the position.
     */
    @Override
    public String getItemLabel(Context context, int nPosition) {
        PackageManager pm = context.getPackageManager();
        CharSequence label = "";

        WallpaperInfo info = getLiveWallpaperInfo(nPosition);
        if (info != null) {
            label = info.loadLabel(pm);
        }

        return label.toString();
    }

    /**
     * Any exception while loading or converting the description falls back to "". Literal "<br>"
     * tags are removed from the text.
     */
    @Override
    public String getItemDescription(Context context, int nPosition) {
        PackageManager pm = context.getPackageManager();
        String description = "";

        try {
            WallpaperInfo info = getLiveWallpaperInfo(nPosition);
            if (info != null) {
                description = info.loadDescription(pm).toString().replaceAll("<br>", "");
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception in loadDescription()", e);
            description = "";
        }
        return description;
    }

    private WallpaperInfo getLiveWallpaperInfo(int nPosition) {
        LiveWallpaperDataItem item = getPickerItem(nPosition);
        WallpaperInfo info = (item == null) ? null : item.getLiveWallpaperInfo();
        return info;
    }

    /**
     * Sets the component through the IWallpaperManager binder. A RemoteException is only logged,
     * and an out-of-range position does nothing.
     */
    @Override
    public void onApply(Context context, int nPosition) {
        WallpaperInfo info = getLiveWallpaperInfo(nPosition);

        if (info != null) {
            ComponentName cn = info.getComponent();
            IWallpaperManager wpm = null;
            try {
                wpm = WallpaperManager.getInstance(context).getIWallpaperManager();
                wpm.setWallpaperComponent(cn);
            } catch (RemoteException e) {
                Logger.e(LOG_TAG, "Failure set live wallpaper", e);
            }
        }
    }

    /**
     * Dock mode is not set here: the component is broadcast for another receiver to apply. An
     * out-of-range position sends nothing.
     */
    @Override
    public void onApplyDockMode(Context context, int nPosition) {
        WallpaperInfo info = getLiveWallpaperInfo(nPosition);

        if (info != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_SET_LIVEWALLPAPER_DOCKMODE);
            intent.putExtra(EXTRA_WALLPAPER_COMPONENT, info.getComponent().flattenToString());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Pairs the WallpaperInfo with its label for the preview, or returns null when the position is
     * out of range.
     */
    @Override
    public PreviewInfoMetaData getPreviewInfo(Context context, int nPosition) {
        PreviewInfoMetaData preview = null;
        LiveWallpaperDataItem item = getPickerItem(nPosition);

        if (item != null) {
            WallpaperInfo info = item.getLiveWallpaperInfo();
            String strLabel = getItemLabel(context, nPosition);
            preview = new PreviewInfoMetaData(info, strLabel);
        }

        return preview;
    }
}
