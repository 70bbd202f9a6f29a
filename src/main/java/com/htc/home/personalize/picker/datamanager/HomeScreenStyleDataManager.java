/*
 * Builds and serves the list of home-screen styles for the picker. loadData reads the scenes from
 * SceneManager and turns each scene whose style is BlinkFeed or WidgetHome into an item that
 * carries the scene's name and id. When simple mode exists it appends an easy-mode item, then
 * sorts the list, and the picker reads items by their index in it. The style in use is cached in
 * m_nCurrentPosition, either right after loading or on first request, by mapping the active scene
 * id (or the easy-mode id) to a list index. onApply either enters simple mode or applies the
 * chosen scene through SceneManager.
 */
package com.htc.home.personalize.picker.datamanager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.htc.home.personalize.R;
import com.htc.home.personalize.SceneProvider.PreSceneLoader;
import com.htc.home.personalize.SceneProvider.Scene;
import com.htc.home.personalize.SceneProvider.SceneManager;
import com.htc.home.personalize.picker.PickerFragment;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.SimpleModeUtil;
import com.htc.home.personalize.util.Utilities;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib2.configuration.HtcWrapConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeScreenStyleDataManager extends LocalDataManager {

    private static final String LOG_TAG = Logger.getLogTag(HomeScreenStyleDataManager.class);

    /**
     * Backing list for every position-based lookup. After sorting, positions are indexes into this
     * list and differ from item ids, so convertIdToPosition and convertPositionToId translate
     * between them.
     */
    private ArrayList<HomeScreenStyleDataItem> m_HomeScreenStyleItemList = null;

    private SceneManager m_SceneManager;

    /**
     * One picker entry holds a style type, a label, a description, a preview drawable resource and
     * the id it was given. Scene items get a null description. The id is a scene id or the
     * synthetic easy-mode id.
     */
    private static class HomeScreenStyleDataItem extends LocalDataItem {
        public enum HomeStyleType {
            BlinkFeed,
            WidgetHome,
            SimipleMode,
        }

        private HomeStyleType m_HomeStyleType;
        private String m_strLabel;
        private String m_strDescription;
        private int m_nPreviewRes;

        /**
         * Weights handed to setAsSpecial by style: BlinkFeed 0, WidgetHome 1, anything else 2.
         */
        private static int HOME_STYLE_WEIGHT_BLINKFEED = 0;
        private static int HOME_STYLE_WEIGHT_WIDGET = 1;
        private static int HOME_STYLE_WEIGHT_OTHER = 2;

        public HomeScreenStyleDataItem(HomeStyleType style, String strLabel,
                String strDescription, int nPreviewRes, int nId) {

            setHomeStyleType(style);
            setHomeStyleLabel(strLabel);
            setHomeStyleDescription(strDescription);
            setPreviewRes(nPreviewRes);
            setId(nId);

            // Both the weight and the item key come from the style type. The key is the enum
            // constant name, such as "WidgetHome", so two scenes with the same style share a key.
            final int weight = convertHomeStyleTypeToWeight(m_HomeStyleType);
            setAsSpecial(weight);

            String strKey = m_HomeStyleType.toString();
            setItemKey(strKey);
        }

        public void setHomeStyleType(HomeStyleType style) {
            m_HomeStyleType = style;
        }

        public HomeStyleType getHomeStyleType() {
            return m_HomeStyleType;
        }

        public void setHomeStyleLabel(String strLabel) {
            m_strLabel = strLabel;
        }

        public String getHomeStyleLabel() {
            return m_strLabel;
        }

        public void setHomeStyleDescription(String strDescription) {
            m_strDescription = strDescription;
        }

        public String getHomeStyleDescription() {
            return m_strDescription;
        }

        public void setPreviewRes(int nResId) {
            m_nPreviewRes = nResId;
        }

        public int getPreviewRes() {
            return m_nPreviewRes;
        }

        /**
         * BlinkFeed maps to 0 and WidgetHome to 1. Any other type, including SimipleMode, takes
         * the else branch, logs a warning and gets 2.
         */
        private int convertHomeStyleTypeToWeight(HomeStyleType homeStyleType) {
            int weight;

            if (HomeStyleType.BlinkFeed.equals(homeStyleType)) {
                weight = HOME_STYLE_WEIGHT_BLINKFEED;
            } else if (HomeStyleType.WidgetHome.equals(homeStyleType)) {
                weight = HOME_STYLE_WEIGHT_WIDGET;
            } else {
                Logger.w(LOG_TAG, "Unknown home screen style type: " + homeStyleType);
                weight = HOME_STYLE_WEIGHT_OTHER;
            }

            return weight;
        }

        /**
         * Builds the easy-mode entry from string resources and the simple-launcher preview. The
         * caller supplies the id, which must match the id retrieveCurrentHomeScreenStylePosition
         * looks for.
         */
        private static HomeScreenStyleDataItem createSimpleModeStyleDataItem(Context context, int nId) {
            Resources resource = context.getResources();

            final HomeStyleType homeStyleType = HomeStyleType.SimipleMode;
            String strLabel = resource.getString(R.string.home_style_label_easy_mode);
            String strdescription = resource.getString(R.string.home_style_description_easy_mode);

            int nPreviewRes = R.drawable.preview_simple_launcher;

            return new HomeScreenStyleDataItem(homeStyleType, strLabel, strdescription, nPreviewRes, nId);
        }
    }

    /**
     * These strings equal the enum constant names BlinkFeed and WidgetHome, which is what lets
     * loadData pass a scene's style string straight to HomeStyleType.valueOf.
     */
    public static final String HOME_SCREEN_STYLE_BLINKFEED = "BlinkFeed";
    public static final String HOME_SCREEN_STYLE_WIDGETHOME = "WidgetHome";

    public static String getDefaultHomeScreenStyle() {
        return HOME_SCREEN_STYLE_BLINKFEED;
    }

    /**
     * Only exact, case-sensitive matches of the two constants pass; null, "" or "blinkfeed" return
     * false. loadData relies on this check, because HomeStyleType.valueOf throws
     * IllegalArgumentException for a name that is not a constant.
     */
    public static boolean isHomeScreenStyleValid(String strHomeScreenStyle) {
        boolean isValid = false;

        if (strHomeScreenStyle != null && !strHomeScreenStyle.isEmpty()) {
            if (strHomeScreenStyle.equals(HOME_SCREEN_STYLE_BLINKFEED)
                    || strHomeScreenStyle.equals(HOME_SCREEN_STYLE_WIDGETHOME)) {
                isValid = true;
            }
        }

        return isValid;
    }

    public static boolean isHomeScreenStyleBlinkFeed(String strHomeScreenStyle) {
        boolean isBlinkfeed = false;

        if (strHomeScreenStyle != null && !strHomeScreenStyle.isEmpty()) {
            if (strHomeScreenStyle.equals(HOME_SCREEN_STYLE_BLINKFEED)) {
                isBlinkfeed = true;
            }
        }

        return isBlinkfeed;
    }

    public static boolean isHomeScreenStyleWidgetHome(String strHomeScreenStyle) {
        boolean isWidgetHome = false;

        if (strHomeScreenStyle != null && !strHomeScreenStyle.isEmpty()) {
            if (strHomeScreenStyle.equals(HOME_SCREEN_STYLE_WIDGETHOME)) {
                isWidgetHome = true;
            }
        }

        return isWidgetHome;
    }

    /**
     * Cached list index of the style in use, where -1 means not yet computed. A failed lookup also
     * yields -1, so in that case getCurrentUsedItemPosition searches again on every call.
     */
    private int m_nCurrentPosition = -1;

    public HomeScreenStyleDataManager(Context context, PickerFragment.LocalPickerProxy callback) {
        super(context, callback);

        m_HomeScreenStyleItemList = new ArrayList<HomeScreenStyleDataItem>();

        m_SceneManager = SceneManager.getInstance(context);
    }

    @Override
    protected final void loadData(Context context) {
        long lTimeStart = System.currentTimeMillis();
        super.loadData(context);

        PreSceneLoader.loadCustomization(context);

        if (m_HomeScreenStyleItemList == null) {
            Logger.w(LOG_TAG, "m_HomeScreenStyleItemList is null at loading data.");
            m_HomeScreenStyleItemList = new ArrayList<HomeScreenStyleDataItem>();
        }

        // The scene list is reset and the item list cleared before reading, so a reload rebuilds
        // the items from the current scenes instead of appending duplicates.
        m_SceneManager.resetSceneList();
        List<Scene> sceneList = m_SceneManager.getSceneList();
        getItems().clear();

        HomeScreenStyleDataItem item;
        int nNum_scene = sceneList.size();

        for (int i = 0; i < nNum_scene; ++i) {
            Scene scene = sceneList.get(i);
            // Scenes with any other style string are skipped but still counted in nNum_scene.
            if (isHomeScreenStyleValid(scene.getHomeScreenStyle())) {
                item = new HomeScreenStyleDataItem(
                        HomeScreenStyleDataItem.HomeStyleType.valueOf(scene.getHomeScreenStyle()),
                        SceneManager.getSceneName(scene, context), null, R.drawable.preview_home, scene.getId());
                getItems().add(item);
            }
        }

        if (Utilities.isSimpleModeExist(context)) {
            // The easy-mode id is one past the full scene count, including skipped scenes; for
            // example, 3 scenes give id 4. retrieveCurrentHomeScreenStylePosition computes the
            // same value to find this item, so the two formulas must change together.
            int nSimpleModeId = nNum_scene + 1; //scene id starts from 1.
            item = HomeScreenStyleDataItem.createSimpleModeStyleDataItem(context, nSimpleModeId);
            getItems().add(item);
        }

        // Sorting happens after ids are assigned, so positions follow sComparator order rather
        // than scene order.
        Collections.sort(m_HomeScreenStyleItemList, LocalDataItem.sComparator);

        setLocalDataManagerStatus(LocalDataManagerStatus.LoadFinished);

        final long lTimeDelta = System.currentTimeMillis() - lTimeStart;
        Logger.d(LOG_TAG, "initial data takes " + lTimeDelta + " ms");
    }

    private List<HomeScreenStyleDataItem> getItems() {
        return m_HomeScreenStyleItemList;
    }

    @Override
    protected void preparationAtFinishLoad(Context context) {
        // Stores the current position now, so later getCurrentUsedItemPosition calls return the
        // cached value.
        m_nCurrentPosition = retrieveCurrentHomeScreenStylePosition(context);
        preloadPreviewImages(context);
    }

    @Override
    protected final void unloadData(Context context) {
        super.unloadData(context);
        m_HomeScreenStyleItemList.clear();
    }

    @Override
    protected int getDataItemCount() {
        return m_HomeScreenStyleItemList.size();
    }

    @Override
    public HomeScreenStyleDataItem getPickerItem(int nPosition) {
        HomeScreenStyleDataItem item = null;
        if (nPosition >= 0 && nPosition < getCount()) {
            item = m_HomeScreenStyleItemList.get(nPosition);
        }

        return item;
    }

    @Override
    public int getCurrentUsedItemPosition(Context context) {
        if (m_nCurrentPosition == -1) {
            m_nCurrentPosition = retrieveCurrentHomeScreenStylePosition(context);
        }

        return m_nCurrentPosition;
    }

    /**
     * If the simple-mode query throws HDKException, the flag stays false and the active scene id
     * is used instead. Either id is mapped to a list index, or to -1 when no item carries it, for
     * example when simple mode is active but the easy-mode item was not added.
     */
    private int retrieveCurrentHomeScreenStylePosition(Context context) {
        int nCurrentUsedPosition;

        boolean bIsSimpleMode = false;
        try {
            bIsSimpleMode = HtcWrapConfiguration.getMode(context, 1);
        } catch (HDKLib0Util.HDKException e) {
            e.printStackTrace();
        }

        if (bIsSimpleMode) {
            int nID = m_SceneManager.getSceneList().size() + 1;
            nCurrentUsedPosition = convertIdToPosition(nID);

        } else {
            int nCurrentSceneId = m_SceneManager.getCurrentSceneId();
            nCurrentUsedPosition = convertIdToPosition(nCurrentSceneId);
        }

        return nCurrentUsedPosition;
    }

    /**
     * Linear search over the sorted list that returns the first index whose item id equals nId, or
     * -1 if none does.
     */
    public int convertIdToPosition(int nId) {
        int nPosition = -1;
        HomeScreenStyleDataItem item = null;

        final int nItemSize = getItems().size();
        for (int i = 0; i < nItemSize; ++i) {
            item = getPickerItem(i);
            if (item != null && item.getId() == nId) {
                nPosition = i;

                break;
            }
        }

        return nPosition;
    }

    /**
     * The preview resource must decode to a BitmapDrawable because of the cast. A null bitmap only
     * logs a warning and leaves that position without a preview.
     */
    @Override
    protected void generateCachePreview(Context context, int nPosition) {
        HomeScreenStyleDataItem item = getPickerItem(nPosition);
        if (item != null) {
            Resources resource = context.getResources();
            Drawable drawable = resource.getDrawable(item.getPreviewRes());

            Bitmap bmpPreview = ((BitmapDrawable)drawable).getBitmap();
            if (bmpPreview == null) {
                Logger.w(LOG_TAG, "Get home screen style preview fail: " + nPosition);
            } else {
                setPreview(nPosition, bmpPreview);
            }
        }
    }

    @Override
    public String getItemLabel(Context context, int position) {
        String strLabel = null;
        HomeScreenStyleDataItem item = getPickerItem(position);

        if (item == null) {
            Logger.w(LOG_TAG, "Cannot get home screen style item at position: " + position + ", return null label.");
        } else {
            strLabel = item.getHomeStyleLabel();
        }

        return strLabel;
    }

    @Override
    public String getItemDescription(Context context, int position) {
        String strDescription = null;
        HomeScreenStyleDataItem item = getPickerItem(position);

        if (item == null) {
            Logger.w(LOG_TAG, "Cannot get home screen style item at position: " + position + ", return null description.");
        } else {
            strDescription = item.getHomeStyleDescription();
        }

        return strDescription;
    }

    /**
     * Any choice other than the easy-mode item, including an out-of-range position, calls
     * leaveNormalMode and then applies the scene only if it is not already the one in use. The
     * easy-mode item only calls enterSimpleMode.
     */
    @Override
    public void onApply(Context context, int nPosition) {
        HomeScreenStyleDataItem item = getPickerItem(nPosition);

        if (item == null || !isEasyModeItem(item)) {
            SimpleModeUtil.leaveNormalMode(context);

            if (!isCurrentUsedItem(context, nPosition)) {
                int nSceneId = convertPositionToId(nPosition);
                m_SceneManager.applyScene(context, nSceneId);
            }
        } else {
            SimpleModeUtil.enterSimpleMode(context);
        }
    }

    /**
     * Returns the item's scene id or easy-mode id, or -1 when the position is out of range.
     */
    private int convertPositionToId(int nPosition) {
        int nItemId;
        final HomeScreenStyleDataItem item = getPickerItem(nPosition);

        if (item == null) {
            nItemId = -1;
        } else {
            nItemId = item.getId();
        }

        return nItemId;
    }

    /**
     * Enum constants are singletons, so == compares the style type directly.
     */
    private boolean isEasyModeItem(HomeScreenStyleDataItem item) {
        return HomeScreenStyleDataItem.HomeStyleType.SimipleMode == item.getHomeStyleType();
    }
}
