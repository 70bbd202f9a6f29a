/*
 * Builds the theme picker's item list from system theme color descriptors. For each theme it makes
 * a cropped, tinted JPEG preview under the app's files directory and caches decoded previews by
 * item key. loadData deletes existing previews when Utilities reports a ROM version change, then
 * loadSystemTheme adds one item for each theme whose wallpaper file exists. The in-use position is
 * found by matching a UID stored in system settings, falling back to the numeric theme id, and is
 * cached in m_nCurrentPosition. Applying an item stores its UID and, if requested, sets its
 * wallpaper.
 */
package com.htc.home.personalize.picker.datamanager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;

import com.htc.home.personalize.ImageAdjuster;
import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.PickerFragment;
import com.htc.home.personalize.picker.util.HtcThemeUtil;
import com.htc.home.personalize.picker.util.SystemWallpaperUtils;
import com.htc.home.personalize.picker.widget.ApplyMetaData;
import com.htc.home.personalize.util.BitmapUtils;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.Utilities;
import com.htc.lib1.cc.util.HtcCommonUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThemeDataManager extends LocalDataManager {
    private static final String LOG_TAG = Logger.getLogTag(ThemeDataManager.class);

    private static String FOLDER_THEMEPREVIEW = "themePreview";
    /**
     * Key in Settings.System under which the applied theme UID is written by onApply and read back
     * when resolving the current position.
     */
    public static String CURRENT_THEME_UID = "current_theme_uid";

    /**
     * -1 means unresolved or no match. getCurrentUsedItemPosition recomputes while it is -1, so a
     * theme that matches nothing is looked up again on every call.
     */
    private int m_nCurrentPosition = -1;

    private List<ThemeDataItem> mThemeDataItemList = new ArrayList<ThemeDataItem>();

    public ThemeDataManager(Context context, PickerFragment.LocalPickerProxy localPickerProxy) {
        super(context, localPickerProxy);
    }

    @Override
    protected void preparationAtFinishLoad(Context context) {
        // The list is already filled by loadData at this point, so the resolved index refers to
        // loaded items.
        m_nCurrentPosition = retrieveCurrentUsedThemePosition(context);
        preloadPreviewImages(context); // load and cache current used item
    }

    @Override
    protected final void unloadData(Context context) {
        super.unloadData(context);
        mThemeDataItemList.clear();
    }

    @Override
    protected int getDataItemCount() {
        return mThemeDataItemList.size();
    }

    @Override
    public ThemeDataItem getPickerItem(int position) {
        // Out-of-range positions yield null, and both onApply overloads rely on that to do
        // nothing.
        return (position >= 0 && position < getCount()) ? mThemeDataItemList.get(position) : null;
    }

    @Override
    public int getCurrentUsedItemPosition(Context context) {
        if (m_nCurrentPosition == -1) {
            m_nCurrentPosition = retrieveCurrentUsedThemePosition(context);
        }
        return m_nCurrentPosition;
    }

    /**
     * Resolves the index in the loaded picker item list of the theme in use, or -1 when nothing
     * matches. A stored UID wins over the numeric theme id, so themes
     * that share an id can still be told apart.
     */
    private int retrieveCurrentUsedThemePosition(Context context) {
        int position = -1;
        // -1 is passed as the fallback id.
        int nCurrentThemeId = HtcCommonUtil.getHtcThemeId(context, -1);
        Logger.d(LOG_TAG, "Current Theme Id: %d", nCurrentThemeId);

        String strCurrentThemeUid = readThemeUidFromSettingProvider(context);

        // Match the stored UID first, then fall back to the current theme id.
        ArrayList<HtcThemeUtil.ThemeColor> themeColors = new ArrayList<HtcThemeUtil.ThemeColor>();
        // Colors are copied from the loaded items in order, so an index found here is also an
        // index into mThemeDataItemList.
        for (ThemeDataItem item : mThemeDataItemList) {
            themeColors.add(item.getThemeColor());
        }
        if (themeColors != null) {
            int size = themeColors.size();
            // Example: items with ids [3, 3, 5] and a stored UID equal to the second item's UID
            // give 1. With no stored UID, id 3 gives 0, because the first match wins.
            if (strCurrentThemeUid != null) {
                for (int i = 0; i < size; i++) {
                    if (strCurrentThemeUid.equals(getThemeUid(themeColors.get(i)))) {
                        position = i;
                        break;
                    }
                }
            }
            if (position == -1) {
                for (int i = 0; i < size; i++) {
                    if (nCurrentThemeId == themeColors.get(i).getThemeID()) {
                        position = i;
                        break;
                    }
                }
            }
        }
        return position;
    }

    @Override
    protected final void loadData(Context context) {
        super.loadData(context);
        // loadSystemTheme only generates a preview when its file is missing, so without this wipe,
        // files from before the change would be reused under the same names.
        if (Utilities.isRomVersionChange(context, "rom_version_theme")) {
            deleteAllThemePreviews(context);
        }
        loadSystemTheme(context);

        // The status is set only after every theme has been processed.
        setLocalDataManagerStatus(LocalDataManagerStatus.LoadFinished);
    }

    private void loadSystemTheme(Context context) {
        if (context != null) {
            // ImageAdjuster's settings are static, so the density and JPEG options set here stay
            // in effect for any later ImageAdjuster use.
            ImageAdjuster.targetDensity = context.getResources().getDisplayMetrics().densityDpi;
        }
        // create folder for theme previews
        File folder = new File(getThemePreviewPath(context));
        if (!folder.exists()) {
            folder.mkdirs();
        }

        ImageAdjuster.compressQuality = 95;
        ImageAdjuster.downSampling = false;
        ImageAdjuster.dither = false;
        ImageAdjuster.format = Bitmap.CompressFormat.JPEG;

        ArrayList<HtcThemeUtil.ThemeColor> themeColors = HtcThemeUtil.getThemeColor(context);
        if (themeColors == null) {
            Logger.w(LOG_TAG, "HtcWrapConfiguration.getThemeColor returns null");
        } else {
            int size = themeColors.size();
            Logger.w(LOG_TAG, "HtcWrapConfiguration.getThemeColor returns %d themes", size);
            // The list index i, not the theme id, becomes the item key and the number in the
            // preview names. If theme 1 lacks its image, the keys are "0" and "2".
            for (int i = 0; i < size; i++) {
                HtcThemeUtil.ThemeColor theme = themeColors.get(i);
                printThemeColor(theme);
                String imageFileName = theme.getFileName();
                if (imageFileName == null) {
                    Logger.e(LOG_TAG, "image file name is null");
                } else {
                    Logger.i(LOG_TAG, "data.image = " + imageFileName);
                    File imageFile = new File(SystemWallpaperUtils.generateWallpaperPath(
                            SystemWallpaperUtils.SYSTEM_RESOURCE_DIR, imageFileName));
                    if (!imageFile.exists()) {
                        Logger.e(LOG_TAG, "image does not exist: %s", imageFileName);
                    } else {

                        // After this point, the ThemeDataItem was ensured a
                        // right one.
                        String previewFileNamePort = generatePreviewFileName(context, imageFileName, i, true);
                        // The value passed as nThemeId is the list index.
                        String previewFileNameLand = generatePreviewFileName(context, imageFileName, i, false);
                        if (imageFileName != null && previewFileNamePort != null && previewFileNameLand != null && context != null) {
                            String key = String.format("%d", i);
                            ThemeDataItem item = new ThemeDataItem(key, imageFileName, previewFileNamePort, previewFileNameLand, theme);
                            mThemeDataItemList.add(item);

                            // create user data folder first
                            File filesDir = context.getFilesDir();
                            if (!filesDir.exists()) {
                                filesDir.mkdir();
                            }
                            // Only the portrait preview is generated up front. The landscape one
                            // is made on demand in generateCachePreview.
                            File previewFile = new File(getThemePreviewPath(context) + previewFileNamePort);
                            if (!previewFile.exists()) {
                                generateThemePreviewImage(context, imageFileName, previewFile, theme);
                            }
                        }

                        // current used item is set after the item has been added
                        setCurrentUsedItem(retrieveCurrentUsedThemePosition(context));
                    }
                }
            }
        }
    }

    private static void printThemeColor(HtcThemeUtil.ThemeColor theme) {
        if (theme == null) {
            Logger.d(LOG_TAG, "ThemeColor<null!>");
        } else {
            Logger.d(LOG_TAG, "ThemeColor<%d, '%s', %s>", theme.getThemeID(), theme.getFileName(), Arrays.toString(theme.getColor()));

        }
    }

    private void generateThemePreviewImage(Context context, String imageFileName, File previewFile, HtcThemeUtil.ThemeColor theme) {
        try {
            // The system wallpaper is cropped to the grid item size, then tinted with the theme's
            // colors before being saved as the preview.
            int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.grid_picker_item_width);
            int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.grid_picker_item_height);
            Bitmap bitmap = ImageAdjuster.getCropBitmap(
                    SystemWallpaperUtils.generateWallpaperPath(SystemWallpaperUtils.SYSTEM_RESOURCE_DIR, imageFileName), itemHeight, itemWidth);
            Bitmap withThemeColorBitmap = BitmapUtils.generateThemeColorBitmap(context, bitmap, theme.getColor());
            if (withThemeColorBitmap != null) {
                ImageAdjuster.saveFile(withThemeColorBitmap, previewFile.getAbsolutePath());
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "generate preview image Exception e=" + e);
            e.printStackTrace();
            // A half-written preview is removed so the next existence check regenerates it instead
            // of reusing a broken file.
            if (previewFile != null && previewFile.exists()) {
                previewFile.delete();
            }
        }
    }

    /**
     * The directory part is dropped by getName. Example: "wall01.jpg" with index 2 gives
     * "wall01_panel_2.jpg" for portrait and "wall01_panel_land_2.jpg" for landscape. A name
     * without a dot, such as "wall01", gives "wall01_panel_2".
     */
    private String generatePreviewFileName(Context context, String imageFileName, int nThemeId, boolean isPortrait) {
        File imageFile = new File(imageFileName);
        String strImageName = imageFile.getName();
        int len = strImageName.length();
        // add image name and theme id to preview path to distinguish unique
        // theme item.
        String strThemeId = String.format("%d", nThemeId);
        String previewFileName;
        int lastExtensionIndex = strImageName.lastIndexOf(".");
        if (lastExtensionIndex == -1) {
            lastExtensionIndex = len;
        }

        if (isPortrait) {
            previewFileName = strImageName.substring(0, lastExtensionIndex) + "_panel_" + strThemeId + strImageName.substring(lastExtensionIndex, len);
        } else {
            previewFileName = strImageName.substring(0, lastExtensionIndex) + "_panel_land_" + strThemeId + strImageName.substring(lastExtensionIndex, len);
        }

        return previewFileName;
    }

    @Override
    protected void generateCachePreview(Context context, int position) {
        final int orientation = context.getResources().getConfiguration().orientation;
        // Any orientation other than portrait, including undefined, selects the landscape preview.
        final boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

        final int nBuiltPos = position;
        if (nBuiltPos >= 0 && nBuiltPos < mThemeDataItemList.size()) {
            ThemeDataItem item = mThemeDataItemList.get(nBuiltPos);
            String path = getThemePreviewPath(context) + item.getPreviewPath(isPortrait);
            File f = new File(path);
            if (!f.exists()) {
                String imageFileName = item.getImagePath();
                generateThemePreviewImage(context, imageFileName, f, item.getThemeColor());
            }
            // Decoding runs even if generation just failed. That failure is then handled inside
            // generateWallpaperCachePreview.
            generateWallpaperCachePreview(context, item, path);
        } else {
            Logger.w(LOG_TAG, "generateCachePreview for index out of mThemeDataItemList size.");
        }
    }

    private void generateWallpaperCachePreview(Context context, ThemeDataItem themeItem, String previewPath) {
        if (themeItem == null) {
            Logger.w(LOG_TAG, "Null wallpaper item at prepareThemePreview");
            return;
        }

        // Any decode failure, including running out of memory, is logged; no preview is set for
        // this key, and a collection is requested.
        try {
            Bitmap preview = BitmapUtils.decodeFile(previewPath);
            // The preview is cached under the item key, which is the list index as a string.
            setPreview(themeItem.getItemKey(), preview);
        }  catch (NullPointerException npe) {
            Logger.w(LOG_TAG, "Fail to generate theme cache preview: " + previewPath + ", e=" + npe);
            System.gc();
        } catch (OutOfMemoryError ome) {
            Logger.w(LOG_TAG, "Fail to generate theme cache preview: " + previewPath + ", e=" + ome);
            System.gc();
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Fail to generate theme cache preview: " + previewPath + ", e=" + e);
            System.gc();
        } catch (Error e) {
            Logger.w(LOG_TAG, "Fail to generate theme cache preview: " + previewPath + ", e=" + e);
            System.gc();
        }

    }

    @Override
    public void onApply(Context context, int position) {
        // getPickerItem returns null for an out-of-range position, so nothing is written then.
        ThemeDataItem themDataItem = getPickerItem(position);

        if (themDataItem != null) {
            HtcThemeUtil.ThemeColor themecolor = themDataItem.getThemeColor();
            themecolor.getThemeID();

            String strThemeUid = getThemeUid(themecolor);
            // With no UID, nothing is stored, and later position lookups fall back to the numeric
            // theme id.
            if (strThemeUid != null) {
                // Write the set UID to setting provider.
                writeThemeUidToSettingProvider(context, strThemeUid);
            }
        }
    }

    @Override
    public void onApply(Context context, int position, ApplyMetaData applyMetaData) {
        // The UID is saved before the wallpaper is applied. applyMetaData must be non-null.
        onApply(context, position);

        if (applyMetaData.isNeedApplyWallpaper()) {
            ThemeDataItem themDataItem = getPickerItem(position);

            if (themDataItem != null) {
                HtcThemeUtil.ThemeColor themecolor = themDataItem.getThemeColor();
                String strFileName = themecolor.getFileName();
                // generate theme wallpaper full path
                String strWallpaperPath = SystemWallpaperUtils.generateWallpaperPath(SystemWallpaperUtils.SYSTEM_RESOURCE_DIR, strFileName);
                if (strWallpaperPath != null) {
                    Utilities.applyWallpaper(context, strWallpaperPath);
                }
            }
        }
    }

    /**
     * getThemeUID is looked up by reflection on every call. If it is missing, throws, or returns
     * something other than a String, the result is null, which callers treat as having no UID.
     */
    private String getThemeUid(HtcThemeUtil.ThemeColor themecolor) {
        String strThemeUid = null;
        try {
            Class<?> c = HtcThemeUtil.ThemeColor.class;
            Method getThemeUid = c.getMethod("getThemeUID");
            Object obj = getThemeUid.invoke(themecolor);
            if (obj instanceof String) {
                strThemeUid = (String) obj;
            }
        } catch (NoSuchMethodException e) {
            Logger.w(LOG_TAG, "NoSuchMethodException - getThemeUid ", e);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "getThemeUID %s", e);
        }
        return strThemeUid;
    }

    private void writeThemeUidToSettingProvider(Context context, String strThemeUid) {
        Settings.System.putString(context.getContentResolver(), CURRENT_THEME_UID, strThemeUid);
        Logger.d(LOG_TAG, "writeThemeUidToSettingProvider strThemeUid =" + strThemeUid);
    }

    private String readThemeUidFromSettingProvider(Context context) {
        String strThemeUid = null;
        // With a null context the result is null, so position lookup uses only the theme id.
        if (context != null) {
            strThemeUid = Settings.System.getString(context.getContentResolver(), CURRENT_THEME_UID);
        }
        Logger.d(LOG_TAG, "readThemeUidFromSettingProvider strThemeUid =" + strThemeUid);

        return strThemeUid;
    }

    private void deleteAllThemePreviews(Context context) {
        Logger.d(LOG_TAG, "To theme previes");
        File themePreviewFolder = new File(getThemePreviewPath(context));
        // Only direct children are removed. A missing folder fails isDirectory and is left alone,
        // and File.delete does not remove a non-empty subdirectory.
        if (themePreviewFolder.isDirectory()) {
            String[] children = themePreviewFolder.list();
            if (children != null) {
                for (String child : children) {
                    new File(themePreviewFolder, child).delete();
                }
            }
        }

    }

    private static String getThemePreviewPath(Context context) {
        // The path ends with a separator, so callers append a preview file name directly. A null
        // context throws here.
        return context.getFilesDir().getAbsolutePath() + File.separator + FOLDER_THEMEPREVIEW + File.separator;
    }

    /**
     * A picker entry pairing a theme's wallpaper image name with its portrait and landscape
     * preview file names, which are relative to the preview folder. Its identity is the key alone,
     * and its label is always empty.
     */
    private static class ThemeDataItem extends LocalDataItem {

        private HtcThemeUtil.ThemeColor mThemeColor;
        private String mImagePath;
        private String mPreviewPathPort;
        private String mPreviewPathLand;

        private String mKey;

        private String mLabel;

        ThemeDataItem(String key, String imagePath, String previewPathPort, String previewPathLand, HtcThemeUtil.ThemeColor themeColor) {
            mKey = key;
            mImagePath = imagePath;
            mPreviewPathPort = previewPathPort;
            mPreviewPathLand = previewPathLand;
            mThemeColor = themeColor;

            mLabel = "";
            // The base item key is set to the same index string that setPreview uses, so cached
            // previews are found by key.
            super.setItemKey(getKey());
        }

        @Override
        public boolean isSameItem(DataManager.DataItem item) {
            boolean result = false;
            if (item instanceof ThemeDataItem)
            {
                ThemeDataItem themeItem = (ThemeDataItem)item;
                if (TextUtils.equals(getKey(), themeItem.getKey()))
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
            return result;
        }


        public String getLabel() {
            return mLabel;
        }

        public String getImagePath() {
            return mImagePath;
        }

        public String getPreviewPath(boolean isPortrait) {
            return isPortrait ? mPreviewPathPort : mPreviewPathLand;
        }

        public HtcThemeUtil.ThemeColor getThemeColor() {
            return mThemeColor;
        }

        public String getKey() {
            return mKey;
        }
    }
}
