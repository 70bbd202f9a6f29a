/*
 * Seeds the scene database from device customization data, which a content provider returns as one
 * parcelled Bundle blob per module. loadCustomization does the full load only while the stored
 * loading status is not STATUS_COMPLETE: it clears all scenes, saves each scene entry
 * plenty_set1..n under scene_list, then places that scene's app widgets, shared widgets, shortcuts
 * and folders, read from keys built from the configuration's scene index. Rows are written with
 * the database id returned when the scene is saved, while bundle lookups keep using the
 * configuration index. The shared static mAccount decides from each widget's or shortcut's show
 * and hide strings whether it is placed. The public helpers for resource paths, preview images and
 * the default wallpaper decode blobs the same way.
 */
package com.htc.home.personalize.SceneProvider;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.htc.home.personalize.picker.datamanager.HomeScreenStyleDataManager;
import com.htc.home.personalize.picker.util.SceneDefines;
import com.htc.home.personalize.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public class PreSceneLoader {

    private static final String LOG_TAG = Logger.getLogTag(PreSceneLoader.class);

    private static final String SETTING_PACKAGE = "com.android.settings";
    private static final String SETTING_CLASS = "com.android.settings.Settings";
    private static final int LAUNCHERBAR_PHONE_CELL_X = 0;
    private static final int LAUNCHERBAR_SETTING_CELL_X = 3;

    private static final int DEFAULT_SCREEN_ID = 0;
    private static final int DEFAULT_CELL_X = 0;
    private static final int DEFAULT_CELL_Y = 0;
    private static final int DEFAULT_SPAN_X = 0;
    private static final int DEFAULT_SPAN_Y = 0;

    private static final String TAG_VERSION = "version";
    private static final String TAG_PAGE_COUNT = "pages_count";
    private static final String TAG_HOME_SCREEN = "home_index";
    private static final String TAG_SCENENAME = "scenename";
    private static final String TAG_HOME_PREVIEW = "home_style_preview";
    private static final String TAG_HOME_PREVIEW_LAND = "home_style_preview_land";

    /**
     * Key patterns filled with String.format and a null Locale, so no locale-specific formatting
     * is applied; for example scene index 2 gives "2_app_widgets", "2_shortcuts" and "2_folders",
     * and item 3 gives "plenty_set3". The widget key has no placeholder, so every scene reads the
     * same widget set.
     */
    private static final String TAG_FORMAT_SCENE_ID = "scene_id_%d";
    private static final String TAG_FORMAT_SCENE_PLENTY = "plenty_set%d";
    private static final String TAG_FORMAT_SCENE_APP_WIDGETS = "%d_app_widgets";
    private static final String TAG_FORMAT_SCENE_HTC_WIDGETS = "blinkhome_widgets";
    private static final String TAG_FORMAT_SCENE_SHORTCUTS = "%d_shortcuts";
    private static final String TAG_FORMAT_SCENE_FOLDER = "%d_folders";

    /**
     * A child key such as "property.color" becomes a property named "color" in
     * getPropertiesFromBundle; the dot is escaped because String.split takes a regular expression.
     */
    private static final String PREFIX_PROPERTY = "property";
    private static final String SEPERATOR_REGEXP_DOT = "\\.";
    private static final String TAG_TITLE = "title";
    private static final String TAG_PARENT = "parent";
    private static final String TAG_ITEMTYPE = "itemtype";
    private static final String TAG_SCREEN = "screen";
    private static final String TAG_FOLDER_ID = "folderId";
    private static final String TAG_APP_WIDGET_PROVIDER = "app_widget_provider";
    private static final String TAG_CELL_X = "cell_x";
    private static final String TAG_CELL_Y = "cell_y";
    private static final String TAG_SPAN_X = "span_x";
    private static final String TAG_SPAN_Y = "span_y";
    private static final String TAG_HTC_WIDGET_PROVIDER = "widget_provider";
    private static final String TAG_PACKAGE_NAME = "package_name";
    private static final String TAG_SHORTCUT_PACKAGE_NAME = "package";
    private static final String TAG_SHORTCUT_CLASS_NAME = "class";
    private static final String TAG_SHORTCUT_X = "x";
    private static final String TAG_SHORTCUT_Y = "y";
    private static final String TAG_FEED_INDEX = "feed_index";

    /**
     * Condition strings that mAccount.shouldShow checks before a widget or shortcut is added to a
     * scene.
     */
    private static final String TAG_SHOW_CONDITION = "show";
    private static final String TAG_HIDE_CONDITION = "hide";

    /**
     * Content URIs whose first row holds a "value" blob that getModuleBundle and
     * getDefaultWallpaperPath turn back into a Bundle.
     */
    public static final String CUSTOMIZATION_URI_STRING_LAUNCHER = "content://customization_settings/SettingTable/application_Launcher";
    private static final String CUSTOMIZATION_DEFAULTWALLPAPER_URI_STRING = "content://customization_settings/SettingTable/system_defaultWallpaper";
    public static final String CUSTOMIZATION_URI_STRING_GUESTMODE = "content://customization_settings/SettingTable/application_GuestMode";
    /**
     * Prefix for customization file names that are not already absolute paths; see
     * manipulateResourcePath and getHomePreviewFromSceneNameBundle.
     */
    public static final String CUSTOMIZA_RES_PATH = "/system/customize/resource/";    

    // [Scene List]
    private static final String KEY_SCENE_LIST = "scene_list";

    // [Update Scene List]
    private static final String KEY_UPDATE_SCENE = "update_scene";

    // [Guest Mode List]
    private static final String KEY_GUEST_MODE_FAVORITE = "favorite";
    private static final String KEY_GUEST_MODE_WALLPAPER = "wallpaper";
    private static final String KEY_GUEST_MODE_LIVEWALLPAPER = "livewallpaper";
    private static final String TAG_GUESTMODE_WALLPAPER_FILE = "file_name";
    private static final String TAG_GUESTMODE_LIVEWALLPAPER_CLASS = "class";
    private static final String TAG_GUESTMODE_LIVEWALLPAPER_PACKAGE = "package";

    // Special Shortcut - WEBSITE
    private static final String TAG_WEBSITE_SHORTCUT_TITLE = "title";
    private static final String TAG_WEBSITE_SHORTCUT_ICON_FILE_NAME = "icon";
    private static final String TAG_WEBSITE_SHORTCUT_URL = "url";

    /**
     * Shared across all calls: loadCustomization calls userSignInAnyAccount on it before any scene
     * is loaded, and the item readers later ask it, item by item, whether to show each one.
     */
    private static CustomizeSceneForAccount mAccount = new CustomizeSceneForAccount();

    /**
     * Load customization configuration files to scene db
     */
    public static void loadCustomization(Context context) {
        // The full load runs whenever the status is anything other than "STATUS_COMPLETE",
        // including a status that was never set, so an interrupted load starts over with
        // clearAllScenes on the next call.
        SceneManager sceneManager = SceneManager.getInstance(context);
        String strLoadingStatus = SceneStatusItemManager.getLoadingStatus(context);
        SceneStatusItemManager.getSceneVersion(context);
        // Version read from update_scene/plenty_set1/version in the launcher module; it is 0 when
        // that entry is missing or not a number, and it is stored only after a full load.
        int sceneProviderVersion = getSceneVersion(context);
        boolean bLoadAll = false;
        if (!"STATUS_COMPLETE".equals(strLoadingStatus)) {
            bLoadAll = true;
        }
        Logger.v(LOG_TAG, "isToLoadAllScene: " + bLoadAll);
        // Called before loading so that it precedes the shouldShow checks the item readers make on
        // the same instance.
        mAccount.userSignInAnyAccount(context);
        if (bLoadAll) {
            Logger.v(LOG_TAG, "onReceive(): not loading complete");

            // for scene
            sceneManager.clearAllScenes();
            // Scene indices 1..n, one per entry of scene_list; empty when scene_list is absent.
            List<Integer> sceneIdList = getAllSceneIdList(context);
            // This returns false only when scene_list itself is missing; an empty scene_list
            // returns true and leaves no scene created, so the fallback below does not run in that
            // case.
            boolean success = loadSceneList(context, sceneIdList);
            if (!success) {
                // create one only
                Logger.w(LOG_TAG, "no SIE scene. create an empty one");
                // Fallback keeps at least one scene in the database when the customization data
                // has no scene list.
                String strSceneName = SceneManager.generateDefaultSceneName(context);
                sceneManager.createNewScene(strSceneName);
            }
            // Version and status are written last, so a load that throws before this point is
            // retried from the start on the next call.
            SceneStatusItemManager.updateSceneVersion(context, sceneProviderVersion);
            SceneStatusItemManager.updateLoadingStatus(context, "STATUS_COMPLETE");
        } else {
            Logger.v(LOG_TAG, "loadCustomization(): loading complete");
        }
    }

    /**
     * Collects scene ids from update_scene/plenty_set1, reading scene_id_1..scene_id_k where k is
     * the entry's key count minus one, since the same entry also holds the "version" key that
     * getSceneVersion reads. For example keys version, scene_id_1 and scene_id_2 give k = 2 and
     * read both ids.
     */
    private static List<Integer> getUpdateSceneIdList(Context context) {
        List<Integer> sceneIdList = new ArrayList<Integer>();
        Bundle moduleBundle = getModuleBundle(context, CUSTOMIZATION_URI_STRING_LAUNCHER);
        int currentSceneVersion = getSceneVersion(context);
        Bundle updateSceneBundle = moduleBundle.getBundle(KEY_UPDATE_SCENE);
        int nPlentySetIdx = 1; // one element only now
        String strKeyUpdateScenePlentyName = String.format((Locale) null, TAG_FORMAT_SCENE_PLENTY,
                Integer.valueOf(nPlentySetIdx));

        Bundle updateScenePlentyBundle = updateSceneBundle.getBundle(strKeyUpdateScenePlentyName);
        if (updateScenePlentyBundle != null) {
            // Subtracts one key from the count; with keys version and scene_id_1 only, nItemCount
            // is 1.
            int nItemCount = updateScenePlentyBundle.size() - 1;
            StringBuilder log = new StringBuilder("");
            StringBuilder logSceneIDtmp = new StringBuilder("");
            int nItemIdx = 0;
            for (int i = 0; i < nItemCount; i++) {
                int nId = i + 1;
                try {
                    String strSceneIdTag = String.format((Locale) null, TAG_FORMAT_SCENE_ID,
                            Integer.valueOf(nId));
                    String strSceneId = updateScenePlentyBundle.getString(strSceneIdTag);
                    // A missing id makes getString return null, and parseInt(null) also throws
                    // NumberFormatException, so absent and non-numeric ids are both skipped; the
                    // ids found keep their order.
                    int nSceneId = Integer.parseInt(strSceneId);
                    sceneIdList.add(Integer.valueOf(nSceneId));
                    logSceneIDtmp.append( ", id" + nId+ "=" + strSceneId);
                    nItemIdx++;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // nItemIdx counts only the ids that parsed, so it can be lower than nItemCount.
            log.append("Cust_Rosie : idx=" + nItemIdx);
            log.append(", update_scene_version=" + currentSceneVersion);
            log.append(logSceneIDtmp.toString());
            Logger.i(LOG_TAG, log.toString());
        }
        return sceneIdList;
    }

    /**
     * Return all scene ID including default one.
     */
    public static List<Integer> getAllSceneIdList(Context context) {
        // Ids are derived from the entry count alone, not from the keys: a scene_list with 2
        // entries yields [1, 2], which loadSceneList then looks up as plenty_set1 and plenty_set2.
        List<Integer> sceneIdList = new ArrayList<Integer>();
        Bundle moduleBundle = getModuleBundle(context, CUSTOMIZATION_URI_STRING_LAUNCHER);

        // Scene
        Bundle sceneNameListBundle = moduleBundle.getBundle(KEY_SCENE_LIST);
        if (sceneNameListBundle != null) {
            int nItemCount = sceneNameListBundle.size();
            for (int i = 0; i < nItemCount; i++) {
                int nId = i + 1;
                sceneIdList.add(Integer.valueOf(nId));
            }

        } else {
            Logger.e(LOG_TAG, "getAllSceneIdList(): There is no scene setting from system's default data.");
        }

        return sceneIdList;
    }

    /**
     * Saves one scene per id and fills it with desktop items, in list order. Returns false when
     * scene_list or the id list is null, and true otherwise, even for an empty list.
     */
    private static boolean loadSceneList(Context context, List<Integer> sceneIdList) {
        Logger.d(LOG_TAG, "loadAllScene() +");

        boolean success = false;
        SceneManager sceneMgr = SceneManager.getInstance(context);
        // create sub-folder if not exists
        createSceneFolderIfNotExists(context);

        // getModuleBundle never returns null, so getBundle below is safe to call; a failed query
        // shows up as a missing scene_list.
        Bundle moduleBundle = getModuleBundle(context, CUSTOMIZATION_URI_STRING_LAUNCHER);
        // Scene
        Bundle sceneNameListBundle = moduleBundle.getBundle(KEY_SCENE_LIST);
        if ((sceneNameListBundle == null) || (sceneIdList == null) ) {
            Logger.e(LOG_TAG, "loadAllScene(): There is no scene setting from system's default data.");
        } else {
            success = true;
            for (Integer nSceneId : sceneIdList) {
                Logger.d(LOG_TAG, "loadSceneList() sceneId: " + nSceneId);
                String sceneName = String.format((Locale) null, TAG_FORMAT_SCENE_PLENTY,
                        Integer.valueOf(nSceneId));
                // May be null when scene_list has no such key; setupSceneEntry then falls back to
                // defaults for every field.
                Bundle sceneNameBundle = sceneNameListBundle.getBundle(sceneName);
                // The returned id is the database id of the saved scene, which can differ from
                // nSceneId; it is used for rows, while nSceneId is still used to pick the bundle
                // keys.
                int nNewSceneId = setupSceneEntry(context, sceneNameBundle, nSceneId);
                // Clears the manager's cached scene list so the scene just saved is visible before
                // its items are placed.
                sceneMgr.resetSceneList(); // clear cache
                setupDesktopItemOfScene(context, moduleBundle, nNewSceneId, nSceneId);
            }

            // Runs once after every scene has been saved, not per scene.
            sceneMgr.initSceneTranslateId();
        }

        Logger.d(LOG_TAG, "loadAllScene() -");
        return success;
    }

    /**
     * Builds a Scene from one scene_list entry, fills fields the entry lacks from SceneDefines
     * defaults, saves it and returns the id the database assigned. Scene index 1 maps to the
     * "BlinkFeed" style and 2 to "WidgetHome"; any other index gets the default style.
     */
    private static int setupSceneEntry(Context context, Bundle sceneNameBundle, int nCustomizeSceneId) {
        SceneManager sceneMgr = SceneManager.getInstance(context);
        Scene scene = new Scene();
        scene.setSceneType(SceneManager.SceneType.DEFAULT_SCENE); // by the default, SceneType.DEFAULT_SCENE
        String sceneName = null;
        String strSceneHomeScreen = null;
        String strScenePageCount = null;
        String strSceneFeedIndex = null;
        // -1 marks "not configured"; a configured value of -1 is treated the same and replaced by
        // the default.
        int nSceneHomeScreen = -1;
        int nScenePageCount = -1;
        int nSceneFeedIndex = -1;

        if (sceneNameBundle != null) {
            sceneName = sceneNameBundle.getString(TAG_SCENENAME);
            if (sceneName != null) {
                scene.setName(sceneName);
            }

            strSceneHomeScreen = sceneNameBundle.getString(TAG_HOME_SCREEN);
            strScenePageCount = sceneNameBundle.getString(TAG_PAGE_COUNT);
            strSceneFeedIndex = sceneNameBundle.getString(TAG_FEED_INDEX);
        }

        try {
            // parseInt(null) throws, so a missing home_index lands in the catch and keeps -1, for
            // example on a null sceneNameBundle.
            nSceneHomeScreen = Integer.parseInt(strSceneHomeScreen);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Exception at parsing HomeScreen...", e);
        }
        if (nSceneHomeScreen == -1) {
            // Defaults for home screen and page count depend on the scene index; the feed index
            // default below does not.
            nSceneHomeScreen = SceneDefines.getDefaultHomeScreen(nCustomizeSceneId);
        }

        try {
            nScenePageCount = Integer.parseInt(strScenePageCount);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Exception at parsing PageCount...", e);
        }
        if (nScenePageCount == -1) {
            nScenePageCount = SceneDefines.getDefaultPageCount(nCustomizeSceneId);
        }

        try {
            nSceneFeedIndex = Integer.parseInt(strSceneFeedIndex);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Exception at parsing FeedIndex...", e);
        }

        if (nSceneFeedIndex == -1) {
            nSceneFeedIndex = SceneDefines.getDefaultFeedIndex();
        }
        String strSceneHomeScreenStyle = null;
        // Style follows the configuration index, not the scene name: index 1 is "BlinkFeed", index
        // 2 "WidgetHome".
        if (nCustomizeSceneId == 1) {
            strSceneHomeScreenStyle = "BlinkFeed";
        } else if (nCustomizeSceneId == 2) {
            strSceneHomeScreenStyle = "WidgetHome";
        } else {
            Logger.w(LOG_TAG, "Invalid scene id: " + nCustomizeSceneId + ", since there should be only two scenes.");
            strSceneHomeScreenStyle = HomeScreenStyleDataManager.getDefaultHomeScreenStyle();
        }

        scene.setHomeScreenStyle(strSceneHomeScreenStyle);

        scene.setHomeScreen(nSceneHomeScreen);
        scene.setPageCount(nScenePageCount);
        // Feed index is stored only for a BlinkFeed-style scene, so a parsed feed_index on any
        // other scene is dropped.
        if (HomeScreenStyleDataManager.isHomeScreenStyleBlinkFeed(strSceneHomeScreenStyle)) {
            scene.setFeedIndex(nSceneFeedIndex);
        }
        Logger.i(LOG_TAG, "Cust_Rosie : idx=" + nCustomizeSceneId + ", scene_list_name=" + sceneName
                + ", home_index=" + strSceneHomeScreen + ", page_count=" + strScenePageCount
                + ", feed_index=" + strSceneFeedIndex
                + ", home_screen_style=" + strSceneHomeScreenStyle);

        int nSceneId = sceneMgr.saveSceneToDB(context.getContentResolver(), scene);
        return nSceneId;
    }

    /**
     * Fills a scene from the guest mode "favorite" bundle, entries plenty_set1..n, as shortcuts
     * with package, class, screen and x/y cells. Unlike the scene readers it applies no show or
     * hide check and sets no properties; all parsed entries are bulk inserted at the end.
     */
    private static void setupDesktopItemOfGuestModeScene(Context context, Bundle moduleBundle, int sceneId) {
        Logger.d(LOG_TAG, "setupDesktopItemOfGuestModeScene() + sceneId: " + sceneId);

        if (moduleBundle == null) {
            Logger.w(LOG_TAG, "moduleBundle == null");
        } else {
            Bundle itemSetBundle = moduleBundle.getBundle(KEY_GUEST_MODE_FAVORITE);
            if (itemSetBundle == null) {
                Logger.w(LOG_TAG, "itemSetBundle == null");
            } else {
                List<FavoriteItem> listApp = new ArrayList<FavoriteItem>();

                Logger.d(LOG_TAG, "setupDesktopItemOfGuestModeScene + itemSetBundle = " + itemSetBundle.size());

                int nNumItem = itemSetBundle.size();

                for (int i = 0; i < nNumItem; ++i) {
                    int nId = i + 1;
                    String strPlentyKey = String.format((Locale) null, TAG_FORMAT_SCENE_PLENTY,
                            Integer.valueOf(nId));
                    Bundle childBundle = itemSetBundle.getBundle(strPlentyKey);

                    String strPackageName = childBundle.getString(TAG_SHORTCUT_PACKAGE_NAME);
                    String strClassName = childBundle.getString(TAG_SHORTCUT_CLASS_NAME);
                    String strScreenId = childBundle.getString(TAG_SCREEN);
                    String strCellX = childBundle.getString(TAG_SHORTCUT_X);
                    String strCellY = childBundle.getString(TAG_SHORTCUT_Y);

                    // A non-numeric or missing screen, x or y skips only that entry; the rest of
                    // the list is still inserted.
                    try {
                        int nScreenId = Integer.parseInt(strScreenId);
                        int nCellX = Integer.parseInt(strCellX);
                        int nCellY = Integer.parseInt(strCellY);

                        FavoriteItem itemEntry = new FavoriteItem(sceneId,
                                nScreenId, nCellX, nCellY);
                        itemEntry.setAsShortcut(strPackageName, strClassName);
                        listApp.add(itemEntry);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG, "getShortcuts() fail to insert item into database with " + strPlentyKey);
                        e.printStackTrace();
                    }
                }
                FavoriteItemManager.bulkInsertDesktopItemIntoScene(context, listApp);

                Logger.d(LOG_TAG, "setupDesktopItemOfGuestModeScene - itemSetBundle = " + itemSetBundle.size());
            }
        }
    }

    /**
     * Batches all widgets and shortcuts of one scene into a single bulk insert, then handles
     * folders on their own.
     */
    private static void setupDesktopItemOfScene(Context context, Bundle moduleBundle, int targetSceneId,
            int customizeSceneId) {
        Logger.d(LOG_TAG, "setupDesktopItemOfScene() +");
        Logger.d(LOG_TAG, "setupDesktopItemOfScene() targetSceneId: " + targetSceneId + ", customizeSceneId: " + customizeSceneId);

        List<FavoriteItem> insertList = new ArrayList<FavoriteItem>();
        List<FavoriteItem> tmpItemList = getAppWidgets(context, moduleBundle, targetSceneId, customizeSceneId);
        insertList.addAll(tmpItemList);

        // The shared widget set has a fixed key, so every scene receives the same entries here.
        tmpItemList = getHtcWidgets(context, moduleBundle, targetSceneId, customizeSceneId);
        insertList.addAll(tmpItemList);

        tmpItemList = getShortcuts(context, moduleBundle, targetSceneId, customizeSceneId);
        insertList.addAll(tmpItemList);

        FavoriteItemManager.bulkInsertDesktopItemIntoScene(context, insertList);

        // Folders are done after the batch and through their own path because their children need
        // the row ids of the inserted folders.
        setupDesktopFolderOfScene(context, moduleBundle, targetSceneId, customizeSceneId);
        Logger.d(LOG_TAG, "setupDesktopItemOfScene() -");
    }

    /**
     * Reads entries plenty_set1..n under "<index>_app_widgets" and returns a FavoriteItem for each
     * entry that passes the show and hide check and has numeric screen, cell and span values. For
     * index 1 the bundle key is "1_app_widgets".
     */
    private static List<FavoriteItem> getAppWidgets(Context context, Bundle moduleBundle, int targetSceneId,
            int customizeSceneId) {
        Logger.d(LOG_TAG, "getAppWidgets() + targetSceneId: " + targetSceneId + ", customizeSceneId: " + customizeSceneId);

        String strUri = String.format((Locale) null,
                TAG_FORMAT_SCENE_APP_WIDGETS, Integer.valueOf(customizeSceneId));
        Bundle itemSetBundle = moduleBundle.getBundle(strUri);
        List<FavoriteItem> itemList = new ArrayList<FavoriteItem>();
        if (itemSetBundle != null) {
            int nNumItem = itemSetBundle.size();
            for (int i = 0; i < nNumItem; ++i) {
                int nId = i + 1;
                String strKeyScenePlentyName = String.format((Locale) null, TAG_FORMAT_SCENE_PLENTY,
                        Integer.valueOf(nId));
                Bundle childBundle = itemSetBundle.getBundle(strKeyScenePlentyName);

                // Any failure, including a missing plenty_setN entry (null childBundle) or a
                // non-numeric value, is caught here and skips just that entry.
                try {
                    String strShowCondition = childBundle.getString(TAG_SHOW_CONDITION);
                    String strHideCondition = childBundle.getString(TAG_HIDE_CONDITION);
                    if (mAccount.shouldShow(strShowCondition, strHideCondition)) {
                        String strPackageName = childBundle.getString(TAG_PACKAGE_NAME);
                        String strClassName = childBundle.getString(TAG_APP_WIDGET_PROVIDER);
                        String strScreenId = childBundle.getString(TAG_SCREEN);
                        String strCellX = childBundle.getString(TAG_CELL_X);
                        String strCellY = childBundle.getString(TAG_CELL_Y);
                        String strSpanX = childBundle.getString(TAG_SPAN_X);
                        String strSpanY = childBundle.getString(TAG_SPAN_Y);
                        // Generic properties come from "property.*" keys; local properties hold
                        // website shortcut data only when title, icon and url are all present.
                        Properties properties = getPropertiesFromBundle(childBundle);
                        Properties localProperties = getLocalPropertiesFromBundle(childBundle);

                        // Screen, cells and spans are all required; one missing value makes
                        // parseInt throw and the widget is left out.
                        int nScreenId = Integer.parseInt(strScreenId);
                        int nCellX = Integer.parseInt(strCellX);
                        int nCellY = Integer.parseInt(strCellY);
                        int nSpanX = Integer.parseInt(strSpanX);
                        int nSpanY = Integer.parseInt(strSpanY);

                        FavoriteItem itemEntry = new FavoriteItem(targetSceneId,
                                nScreenId, nCellX, nCellY, nSpanX, nSpanY);
                        itemEntry.setAsAppWidget(strPackageName, strClassName);
                        itemEntry.setProperties(properties);
                        itemEntry.setLocalProperties(localProperties);
                        Logger.d("DUMP_SIE", "[" + customizeSceneId + "]AppWidgets - " + strPackageName + "/" + strClassName + " screen:" + nScreenId + "," + nCellX + "," + nCellY + "," + nSpanX + "," + nSpanY);
                        itemList.add(itemEntry);

                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_show >"
                                + strShowCondition);
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_hide >"
                                + strHideCondition);
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_Pkg >"
                                + itemEntry.getPackageName());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_Cls >"
                                + itemEntry.getClassName());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_screen >"
                                + itemEntry.getScreenId());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_x >"
                                + itemEntry.getCellX());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_y >"
                                + itemEntry.getCellY());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_width >"
                                + itemEntry.getSpanX());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_height >"
                                + itemEntry.getSpanY());
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "getAppWidgets() fail to insert item into database with " + strKeyScenePlentyName);
                    e.printStackTrace();
                }
            }
        }

        Logger.d(LOG_TAG, "getAppWidgets() -");
        return itemList;
    }

    /**
     * Same flow as getAppWidgets, but from the fixed "blinkhome_widgets" bundle and with the
     * provider class read from "widget_provider"; items are marked with setAsHtcWidget. The log
     * labels reuse the "_app_widgets" text.
     */
    private static List<FavoriteItem> getHtcWidgets(Context context, Bundle moduleBundle, int targetSceneId,
            int customizeSceneId) {
        Logger.d(LOG_TAG, "getHtcWidgets() + targetSceneId: " + targetSceneId + ", customizeSceneId: " + customizeSceneId);

        String strUri = TAG_FORMAT_SCENE_HTC_WIDGETS;
        Bundle itemSetBundle = moduleBundle.getBundle(strUri);
        List<FavoriteItem> itemList = new ArrayList<FavoriteItem>();
        if (itemSetBundle != null) {
            int nNumItem = itemSetBundle.size();
            for (int i = 0; i < nNumItem; ++i) {
                int nId = i + 1;
                String strKeyScenePlentyName = String.format((Locale) null, TAG_FORMAT_SCENE_PLENTY,
                        Integer.valueOf(nId));
                Bundle childBundle = itemSetBundle.getBundle(strKeyScenePlentyName);

                // Errors are caught per entry, so a missing or malformed plenty_setN does not stop
                // the remaining entries.
                try {
                    String strShowCondition = childBundle.getString(TAG_SHOW_CONDITION);
                    String strHideCondition = childBundle.getString(TAG_HIDE_CONDITION);
                    if (mAccount.shouldShow(strShowCondition, strHideCondition)) {
                        String strPackageName = childBundle.getString(TAG_PACKAGE_NAME);
                        String strClassName = childBundle.getString(TAG_HTC_WIDGET_PROVIDER);
                        String strScreenId = childBundle.getString(TAG_SCREEN);
                        String strCellX = childBundle.getString(TAG_CELL_X);
                        String strCellY = childBundle.getString(TAG_CELL_Y);
                        String strSpanX = childBundle.getString(TAG_SPAN_X);
                        String strSpanY = childBundle.getString(TAG_SPAN_Y);
                        Properties properties = getPropertiesFromBundle(childBundle);
                        Properties localProperties = getLocalPropertiesFromBundle(childBundle);

                        // All five position values must parse or the entry is skipped.
                        int nScreenId = Integer.parseInt(strScreenId);
                        int nCellX = Integer.parseInt(strCellX);
                        int nCellY = Integer.parseInt(strCellY);
                        int nSpanX = Integer.parseInt(strSpanX);
                        int nSpanY = Integer.parseInt(strSpanY);

                        FavoriteItem itemEntry = new FavoriteItem(targetSceneId,
                                nScreenId, nCellX, nCellY, nSpanX, nSpanY);
                        itemEntry.setAsHtcWidget(strPackageName, strClassName);
                        itemEntry.setProperties(properties);
                        itemEntry.setLocalProperties(localProperties);
                        Logger.d("DUMP_SIE", "[" + customizeSceneId + "]HtcWidgets - " + strPackageName + "/" + strClassName + " screen:" + nScreenId + "," + nCellX + "," + nCellY + "," + nSpanX + "," + nSpanY);
                        itemList.add(itemEntry);

                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_show >"
                                + strShowCondition);
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_hide >"
                                + strHideCondition);
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_Pkg >"
                                + itemEntry.getPackageName());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_Cls >"
                                + itemEntry.getClassName());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_screen >"
                                + itemEntry.getScreenId());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_x >"
                                + itemEntry.getCellX());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_y >"
                                + itemEntry.getCellY());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_width >"
                                + itemEntry.getSpanX());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_app_widgets_height >"
                                + itemEntry.getSpanY());
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "getHtcWidgets() fail to insert item into database with " + strKeyScenePlentyName);
                    e.printStackTrace();
                }
            }
        }
        Logger.d(LOG_TAG, "getHtcWidgets() -");
        return itemList;
    }

    /**
     * Reads "<index>_shortcuts" entries that pass the show and hide check. Shortcuts take only
     * screen and x/y cells, read from "x" and "y" rather than cell_x/cell_y, and have no span.
     */
    private static List<FavoriteItem> getShortcuts(Context context, Bundle moduleBundle, int targetSceneId,
            int customizeSceneId) {
        Logger.d(LOG_TAG, "getShortcuts() + targetSceneId: " + targetSceneId + ", customizeSceneId: " + customizeSceneId);

        String strUri = String.format((Locale) null, TAG_FORMAT_SCENE_SHORTCUTS,
                Integer.valueOf(customizeSceneId));
        Bundle itemSetBundle = moduleBundle.getBundle(strUri);
        List<FavoriteItem> itemList = new ArrayList<FavoriteItem>();
        if (itemSetBundle != null) {
            int nNumItem = itemSetBundle.size();
            for (int i = 0; i < nNumItem; ++i) {
                int nId = i + 1;
                String strKeyScenePlentyName = String.format((Locale) null, TAG_FORMAT_SCENE_PLENTY,
                        Integer.valueOf(nId));
                Bundle childBundle = itemSetBundle.getBundle(strKeyScenePlentyName);

                try {
                    String strShowCondition = childBundle.getString(TAG_SHOW_CONDITION);
                    String strHideCondition = childBundle.getString(TAG_HIDE_CONDITION);
                    // Entries rejected by shouldShow are skipped silently, while parse failures
                    // are logged through the catch below.
                    if (mAccount.shouldShow(strShowCondition, strHideCondition)) {
                        String strPackageName = childBundle.getString(TAG_SHORTCUT_PACKAGE_NAME);
                        String strClassName = childBundle.getString(TAG_SHORTCUT_CLASS_NAME);
                        String strScreenId = childBundle.getString(TAG_SCREEN);
                        String strCellX = childBundle.getString(TAG_SHORTCUT_X);
                        String strCellY = childBundle.getString(TAG_SHORTCUT_Y);
                        Properties properties = getPropertiesFromBundle(childBundle);
                        Properties localProperties = getLocalPropertiesFromBundle(childBundle);

                        // Screen, x and y must all be numeric; an entry lacking any of them is not
                        // placed.
                        int nScreenId = Integer.parseInt(strScreenId);
                        int nCellX = Integer.parseInt(strCellX);
                        int nCellY = Integer.parseInt(strCellY);

                        FavoriteItem itemEntry = new FavoriteItem(targetSceneId,
                                nScreenId, nCellX, nCellY);
                        itemEntry.setAsShortcut(strPackageName, strClassName);
                        itemEntry.setProperties(properties);
                        itemEntry.setLocalProperties(localProperties);
                        logCustomizeShortcut(customizeSceneId, itemEntry);
                        itemList.add(itemEntry);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "getShortcuts() fail to insert item into database with " + strKeyScenePlentyName);
                    e.printStackTrace();
                }
            }
        }

        Logger.d(LOG_TAG, "getShortcuts() -");
        return itemList;
    }

    /**
     * Inserts folders one at a time so each insert returns its row id, maps folder title to that
     * id, then bulk inserts the folder contents pointed at those ids. If two folders share a
     * title, the later put wins and all children naming that title go to the last folder.
     */
    private static void setupDesktopFolderOfScene(Context context, Bundle moduleBundle, int targetSceneId,
            int customizeSceneId) {
        Logger.d(LOG_TAG, "setupDesktopFolderOfScene() + targetSceneId: " + targetSceneId + ", customizeSceneId: " + customizeSceneId);

        HashMap<String, Integer> titleToIdMap = new HashMap<>();

        // Must run before getFolderShortcuts, which can only attach children to titles already in
        // titleToIdMap.
        List<FavoriteItem> tmpItemList = getFolders(context, moduleBundle, targetSceneId, customizeSceneId);
        for (FavoriteItem ii : tmpItemList) {
            int nId = FavoriteItemManager.insertDesktopItemIntoScene(context, ii);
            titleToIdMap.put(ii.getTitle(), Integer.valueOf(nId));
        }

        List<FavoriteItem> tmpListFolder = getFolderShortcuts(context, moduleBundle, targetSceneId, customizeSceneId, titleToIdMap);
        FavoriteItemManager.bulkInsertDesktopItemIntoScene(context, tmpListFolder);

        Logger.d(LOG_TAG, "setupDesktopFolderOfScene() -");
    }

    /**
     * Returns the folder entries of "<index>_folders": those without an "itemtype" key and with
     * numeric screen, x and y. The same bundle also holds the folders' contents, which
     * getFolderShortcuts reads. No show or hide check is applied to folders.
     */
    private static List<FavoriteItem> getFolders(Context context, Bundle moduleBundle, int targetSceneId,
            int customizeSceneId) {
        Logger.d(LOG_TAG, "getFolders() + targetSceneId: " + targetSceneId + ", customizeSceneId: " + customizeSceneId);

        String strUri = String.format((Locale) null, TAG_FORMAT_SCENE_FOLDER,
                Integer.valueOf(customizeSceneId));
        Bundle itemSetBundle = moduleBundle.getBundle(strUri);
        List<FavoriteItem> itemList = new ArrayList<FavoriteItem>();
        if (itemSetBundle != null) {
            int nNumItem = itemSetBundle.size();
            for (int i = 0; i < nNumItem; ++i) {
                // Builds the same key TAG_FORMAT_SCENE_PLENTY would, for example "plenty_set1" for
                // i = 0.
                String strKeyScenePlentyName = "plenty_set" + (i + 1);
                Logger.d(LOG_TAG, strKeyScenePlentyName);
                Bundle childBundle = itemSetBundle.getBundle(strKeyScenePlentyName);

                try {
                    String strTitle = childBundle.getString(TAG_TITLE);
                    String strScreenId = childBundle.getString(TAG_SCREEN);
                    String strCellX = childBundle.getString(TAG_SHORTCUT_X);
                    String strCellY = childBundle.getString(TAG_SHORTCUT_Y);
                    String strItemType = childBundle.getString(TAG_ITEMTYPE);
                    String strFolderId = childBundle.getString(TAG_FOLDER_ID);

                    // Only entries without itemtype are folders; any itemtype value leaves the
                    // entry to the shortcut pass.
                    if (strItemType == null) {
                        int nScreenId = Integer.parseInt(strScreenId);
                        int nCellX = Integer.parseInt(strCellX);
                        int nCellY = Integer.parseInt(strCellY);

                        FavoriteItem itemEntry = new FavoriteItem(targetSceneId,
                                nScreenId, nCellX, nCellY);
                        // Title and folderId are stored as read, and the title is later the key
                        // that children use to find this folder.
                        itemEntry.setAsFolder(strTitle, strFolderId);
                        Logger.d("DUMP_SIE", "[" + customizeSceneId + "]Folder - " + " screen:" + strScreenId + "," + strCellX + "," + strCellY);
                        itemList.add(itemEntry);

                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_folders_title >"
                                + itemEntry.getTitle());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_folders_ItemType >"
                                + itemEntry.getType());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_folders_screen >"
                                + itemEntry.getScreenId());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_folders_x >"
                                + itemEntry.getCellX());
                        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_folders_y >"
                                + itemEntry.getCellY());

                    }
                } catch (Exception e) {
                    Logger.w(LOG_TAG, "Exception: ", e);
                }
            }
        }

        Logger.d(LOG_TAG, "getFolders() -");
        return itemList;
    }

    /**
     * Returns shortcuts placed inside folders: entries of "<index>_folders" whose "parent" matches
     * a title in titleToIdMap. Selection rests only on "parent", not on "itemtype", so an entry
     * with no parent is ignored and one naming an unknown title is dropped without a log.
     */
    private static List<FavoriteItem> getFolderShortcuts(Context context, Bundle moduleBundle, int targetSceneId,
            int customizeSceneId, HashMap<String, Integer> titleToIdMap) {
        Logger.d(LOG_TAG, "getFolderShortcuts() +");

        String strUri = String.format((Locale) null, TAG_FORMAT_SCENE_FOLDER,
                Integer.valueOf(customizeSceneId));
        Bundle itemSetBundle = moduleBundle.getBundle(strUri);
        List<FavoriteItem> itemList = new ArrayList<FavoriteItem>();
        if (itemSetBundle != null) {
            int nNumItem = itemSetBundle.size();
            for (int i = 0; i < nNumItem; ++i) {
                String strKeyScenePlentyName = "plenty_set" + (i + 1);
                Logger.d(LOG_TAG, strKeyScenePlentyName);
                Bundle childBundle = itemSetBundle.getBundle(strKeyScenePlentyName);

                try {
                    childBundle.getString(TAG_TITLE);
                    childBundle.getString(TAG_ITEMTYPE);
                    String strPackageName = childBundle.getString(TAG_SHORTCUT_PACKAGE_NAME);
                    String strClassName = childBundle.getString(TAG_SHORTCUT_CLASS_NAME);
                    String strParent = childBundle.getString(TAG_PARENT);
                    Properties properties = getPropertiesFromBundle(childBundle);
                    Properties localProperties = getLocalPropertiesFromBundle(childBundle);

                    if (strParent != null) {
                        // The parent is matched by exact title text against the map filled from
                        // the inserted folders.
                        Integer nId = titleToIdMap.get(strParent);
                        if (nId != null) {
                            // Passes zeros and the folder's row id nId to the constructor; no
                            // screen or cell is read for folder children.
                            FavoriteItem itemEntry = new FavoriteItem(targetSceneId,
                                    0, 0, 0, nId);
                            itemEntry.setAsShortcut(strPackageName, strClassName);
                            itemEntry.setProperties(properties);
                            itemEntry.setLocalProperties(localProperties);
                            Logger.d("DUMP_SIE", "[" + customizeSceneId + "]FolderShortcuts - " + nId + "/" + strPackageName + "/" + strClassName);
                            itemList.add(itemEntry);

                            Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_folders_title >"
                                    + itemEntry.getTitle());
                            Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_folders_ItemType >"
                                    + itemEntry.getType());
                            Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_folders_pkg >"
                                    + itemEntry.getPackageName());
                            Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_folders_class >"
                                    + itemEntry.getClassName());
                            Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_folders_screen >"
                                    + itemEntry.getScreenId());
                            Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_folders_x >"
                                    + itemEntry.getCellX());
                            Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_folders_y >"
                                    + itemEntry.getCellY());
                        }
                    }
                } catch (Exception e) {
                    Logger.w(LOG_TAG, "Exception: ", e);
                }
            }
        }
        Logger.d(LOG_TAG, "getFolderShortcuts() -");
        return itemList;
    }

    /**
     * Writes each field of a customized shortcut to the info log with its scene index.
     */
    private static void logCustomizeShortcut(int customizeSceneId, FavoriteItem itemEntry) {

    	Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_Shortcut_Pkg >"
                + itemEntry.getPackageName());
        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_Shortcut_Class >"
                + itemEntry.getClassName());
        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_Shortcut_Title >"
                + itemEntry.getTitle());
        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_Shortcut_ItemType >"
                + itemEntry.getType());
        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_Shortcut_Screen >"
                + itemEntry.getScreenId());
        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_Shortcut_X >"
                + itemEntry.getCellX());
        Logger.i(LOG_TAG, "Cust_Rosie : " + customizeSceneId + "_Shortcut_Y >"
                + itemEntry.getCellY());
    }

    /**
     * Returns the integer at update_scene/plenty_set1/version in the launcher module, or 0 when
     * the update_scene or plenty_set1 entry is missing or the value is missing or not a number.
     */
    private static int getSceneVersion(Context context) {
        int sceneVersion = 0;
        Bundle moduleBundle = getModuleBundle(context, CUSTOMIZATION_URI_STRING_LAUNCHER);
        Bundle updateSceneBundle = moduleBundle.getBundle(KEY_UPDATE_SCENE);
        if (updateSceneBundle != null) {
            int nPlentySetIdx = 1; // one element only now
            String strKeyUpdateScenePlentyName = String.format((Locale) null, TAG_FORMAT_SCENE_PLENTY,
                    Integer.valueOf(nPlentySetIdx));
            Bundle updateScenePlentyBundle = updateSceneBundle.getBundle(strKeyUpdateScenePlentyName);
            if (updateScenePlentyBundle != null) {
                try {
                    String strSceneVersion = updateScenePlentyBundle.getString(TAG_VERSION);
                    // parseInt(null) throws NumberFormatException, so a missing version also ends
                    // in the catch and leaves 0.
                    sceneVersion = Integer.parseInt(strSceneVersion);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return sceneVersion;
    }

    /**
     * Copies every "property.<name>" string of the bundle into a Properties object under <name>.
     * The split limit of 2 keeps later dots, so "property.a.b" becomes "a.b"; keys like
     * "properties" or "propertyX.y" only share the prefix and are skipped because the first part
     * must equal "property" exactly.
     */
    private static Properties getPropertiesFromBundle(Bundle bundle) {
        Properties properties = new Properties();
        Set<String> keySet = bundle.keySet();
        for (String key : keySet) {
            if (key != null && key.startsWith(PREFIX_PROPERTY)) {
                String[] strs = key.split(SEPERATOR_REGEXP_DOT, 2);
                if (strs.length >= 2 && PREFIX_PROPERTY.equals(strs[0])) {
                    String name = strs[1];
                    String value = bundle.getString(key);
                    Logger.d(LOG_TAG, "key : " + name + ",value : " + value);
                    properties.setProperty(name, value);
                }
            }
        }
        return properties;
    }

    /**
     * Returns website shortcut data as local properties when title, icon and url are all set;
     * otherwise the Properties object is empty. The icon name is resolved to a full path, so
     * "web.png" becomes "/system/customize/resource/web.png".
     */
    private static Properties getLocalPropertiesFromBundle(Bundle bundle) {
        Properties localProperties = new Properties();

        String title = bundle.getString(TAG_WEBSITE_SHORTCUT_TITLE);
        String iconPath = bundle.getString(TAG_WEBSITE_SHORTCUT_ICON_FILE_NAME);
        String url = bundle.getString(TAG_WEBSITE_SHORTCUT_URL);
        if (title != null && iconPath != null && url != null) {
            iconPath = manipulateResourcePath(iconPath);
            localProperties.setProperty("WEBSITE_SHORTCUT", "true");
            localProperties.setProperty("title", title);
            localProperties.setProperty("icon_path", iconPath);
            localProperties.setProperty("url", url);
        }
        return localProperties;
    }

    /**
     * Reads the "value" blob of the first row at strUri and decodes it as a Bundle. It never
     * returns null: no row, a null client, a null blob or any exception all yield a new empty
     * Bundle, which is why callers chain getBundle without checking.
     */
    public static Bundle getModuleBundle(Context context, String strUri) {
        Cursor c = null;
        Uri uri = Uri.parse(strUri);
        ContentProviderClient client = context.getContentResolver()
                .acquireUnstableContentProviderClient(uri);

        try {
            c = client.query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int idValue = c.getColumnIndexOrThrow("value");
                byte[] buffer = c.getBlob(idValue);
                return byteArrayToBundle(buffer);
            }
        } catch (Exception e) {
            Logger.d(LOG_TAG, "Exception at getModuleBundle", e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (client != null) {
                client.release();
            }
        }
        return new Bundle();
    }

    /**
     * The module bundle is never null, but the returned scene_list bundle can be.
     */
    public static Bundle getSceneNameListBundle(Context context) {
        return getModuleBundle(context, CUSTOMIZATION_URI_STRING_LAUNCHER).getBundle(KEY_SCENE_LIST);
    }

    /**
     * Exposes the entry-key format, for example 3 gives "plenty_set3", matching the keys
     * loadSceneList looks up.
     */
    public static String getScenePlentyName(int nSceneIndex) {
        return String.format((Locale) null, TAG_FORMAT_SCENE_PLENTY, Integer.valueOf(nSceneIndex));
    }

    /**
     * Picks home_style_preview for portrait and home_style_preview_land otherwise and prefixes
     * CUSTOMIZA_RES_PATH, so "p.png" gives "/system/customize/resource/p.png". Returns null for a
     * null bundle or a missing or empty value. Unlike manipulateResourcePath, the prefix is added
     * even to an absolute value.
     */
    public static String getHomePreviewFromSceneNameBundle(Bundle sceneNameBundle, boolean isPortrait) {

        String previewPath = null;
        if (sceneNameBundle == null) {
            Logger.w(LOG_TAG, "sceneNameBundle is null. Skip to get home preview.");
        } else {
            String preview;
            if (isPortrait) {
                preview = sceneNameBundle.getString(TAG_HOME_PREVIEW);
            } else {
                preview = sceneNameBundle.getString(TAG_HOME_PREVIEW_LAND);
            }
            if (preview != null && !preview.isEmpty()) {
                previewPath = CUSTOMIZA_RES_PATH + preview;
            } else {
                Logger.w(LOG_TAG, "Fail to get home preview path for orientation is portrait: " + isPortrait);
            }
        }
        return previewPath;
    }

    /**
     * Rebuilds a Bundle from the raw bytes written by Parcel marshalling.
     */
    static Bundle byteArrayToBundle(byte[] datas) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(datas, 0, datas.length);
            // unmarshall leaves the read position at the end of the data; rewinding to 0 is needed
            // or readFromParcel would read nothing.
            parcel.setDataPosition(0);
            Bundle bundle = new Bundle();
            bundle.readFromParcel(parcel);

            return bundle;
        } finally {
            // The pooled Parcel is recycled on every path.
            parcel.recycle();
        }
    }

    /**
     * Ensures the app's files directory exists; mkdir creates only that last level.
     */
    private static void createSceneFolderIfNotExists(Context context) {
        File dir = context.getFilesDir();
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    /**
     * Absolute paths, those starting with the file separator, are returned unchanged; any other
     * value is appended to CUSTOMIZA_RES_PATH. A null path is also concatenated, as the text
     * "null".
     */
    public static String manipulateResourcePath(String path) {
        if (path != null && path.startsWith(File.separator)) {
            return path;
        } else {
            return CUSTOMIZA_RES_PATH + path;
        }
    }

    /**
     * Reads the default wallpaper module the same way getModuleBundle does, takes its "defeault"
     * string and resolves it with manipulateResourcePath. Returns null when the key is absent, no
     * row is found or anything throws.
     */
    public static String getDefaultWallpaperPath(Context context) {
        Cursor c = null;
        Uri uri = Uri.parse(CUSTOMIZATION_DEFAULTWALLPAPER_URI_STRING);

        ContentProviderClient client = context.getContentResolver()
                .acquireUnstableContentProviderClient(uri);
        try {
            c = client.query(uri, null, null, null, null);
            Logger.i(LOG_TAG, "cursor = " + c);
            if (c != null && c.moveToFirst()) {
                int idValue = c.getColumnIndexOrThrow("value");
                byte[] buffer = c.getBlob(idValue);
                // The key is spelled "defeault" and must match the stored data exactly.
                final String strKeyDefeault = "defeault";
                Bundle defaultWallPaperBundle = byteArrayToBundle(buffer);
                String strDefaultWallpaper = defaultWallPaperBundle.getString(strKeyDefeault);
                Logger.i(LOG_TAG, "Cust_Preload_wallpaper: default>" + strDefaultWallpaper);

                return strDefaultWallpaper == null ? null : manipulateResourcePath(strDefaultWallpaper);
            }
        } catch (Exception e) {
            Logger.d(LOG_TAG, "Exception at getDefaultWallpaperPath", e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (client != null) {
                client.release();
            }
        }
        // Reached after every path that did not return a path, including exceptions.
        Logger.w(LOG_TAG, "no module bundle found = " + c);
        return null;
    }
}
