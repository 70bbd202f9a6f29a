/*
 * Holds the intent actions, extras, permission name and bundle keys that the scene picker,
 * receivers and scene service share, along with the default layout values for a new scene. The
 * getters derive the default page count and home screen index from the scene id and the device
 * type: tablets and any scene other than BlinkFeed get the tablet values. getDefaultSceneId reads
 * a customization flag to choose between the BlinkFeed and widget home defaults.
 */
package com.htc.home.personalize.picker.util;

import com.htc.home.personalize.util.AccCustomizationUtil;
import com.htc.home.personalize.util.SettingUtil;

public class SceneDefines {
    public static final String ACTION_THEME_CHANGE = "com.htc.launcher.ThemeChooser.action.theme_change";
    public static final String ACTION_THEME_DELETE = "com.htc.launcher.ThemeChooser.action.theme_delete";
    public static final String ACTION_UPDATE_FAVORITE = "com.htc.home.personalize.ACTION_UPDATE_FAVORITE";
    public static final String ACTION_UPDATE_SCENE_LIST = "com.htc.home.personalize.updateSceneList";

    // download scene action
    public static final String ACTION_DOWNLOAD_SCENE_SAVED = "com.htc.launcher.scene.ACTION_DOWNLOAD_SCENE_SAVED";

    // Default Scene
    public static final int DEFAULT_SCENE_ID = 1;
    /**
     * The phone values apply only to the BlinkFeed scene. Tablets, and every other scene id on a
     * phone, get the two tablet values. Code outside this class reaches these values only through
     * the getters below.
     */
    private static final int DEFAULT_HOME_SCREEN_BLINKFEED = 1;
    private static final int DEFAULT_HOME_SCREEN_WIDGETHOME = 2;
    private static final int TABLET_DEFAULT_HOME_SCREEN = 2;
    private static final int DEFAULT_PAGE_COUNT_BLINKFEED = 3;
    private static final int DEFAULT_PAGE_COUNT_WIDGETHOME = 5;
    private static final int TABLET_DEFAULT_PAGE_COUNT = 5;

    // -----
    // Constant for Scene
    // -----
    public static final String EXTRA_UPDATE_SCENE_ID = "com.htc.home.personalize.current_scene_id";
    public static final String ACTION_APPLY_DEFAULT_SCENE = "com.htc.home.personalize.ACTION_APPLY_DEFAULT_SCENE";
    public static final String EXTRA_AUTO_SAVE = "extra_auto_save";
    public static final String EXTRA_SCENE_INTENT = "extra_intent_service";
    public static final String PERMISSION_UPDATE_SCENE = "com.htc.launcher.permission.UPDATE_SCENE";
    public static final String EXTRA_DELETE_SCENE_LIST = "delete_scene_list";

    public static final String ACTION_SET_WALLPAPER_COMPONENT = "Rosie.ACTION_SET_WALLPAPER_COMPONENT";
    public static final String EXTRA_WALLPAPER_COMPONENT = "wallpaper_component";

    public static final String KEY_SCENE_ID = "scene_id";
    public static final String KEY_SCENE_APPLY = "scene_apply";
    public static final String KEY_SCENE_LOW_VERSION = "low_version";
    public static final String KEY_IS_FOR_FOTA = "KEY_IS_FOR_FOTA";

    /**
     * SCENE_ID_INVALID and SCENE_INSTALL_FAIL share the value -1, so a result of -1 cannot tell
     * the two cases apart by value alone.
     */
    public static final int SCENE_ID_BLINKFEED = 1;
    public static final int SCENE_ID_WIDGETHOME = 2;
    public static final int SCENE_ID_INVALID = -1;
    public static final int SCENE_INSTALL_FAIL = -1;

    //Setup launcher when downloading scene
    public static final String EXTRA_DOWNLOAD_SCENE_ID = "com.htc.launcher.scene.EXTRA_SCENE_ID";
    public static final String EXTRA_WORKSPACE_ID = "workspace_id";
    public static final String EXTRA_NEXT_WORKSPACE_ID = "workspace_id";

    /**
     * These are exposed only through getDefaultFeedIndex and getDefaultFeedEnable, which return
     * the constants unchanged.
     */
    private static final int DEFAULT_FEED_INDEX = 0;
    private static final int DEFAULT_FEED_ENABLE = 1;

    // functions for default page count
    public static int getDefaultPageCount() {
        // The no-argument form assumes the BlinkFeed scene. On a phone it returns 3, and on a
        // tablet it returns 5.
        return getDefaultPageCount(SCENE_ID_BLINKFEED);
    }

    public static int getDefaultPageCount(int nSceneId) {
        // Worked cases: on a phone, scene 1 gives 3 pages and scene 2 gives 5. On a tablet, any
        // scene id, including -1, gives 5.
        return (SettingUtil.isTabletDevice() || nSceneId != SCENE_ID_BLINKFEED) ? TABLET_DEFAULT_PAGE_COUNT : DEFAULT_PAGE_COUNT_BLINKFEED;
    }

    // functions for default home screen
    public static int getDefaultHomeScreen() {
        // The no-argument form assumes the BlinkFeed scene. On a phone it returns 1, and on a
        // tablet it returns 2.
        return getDefaultHomeScreen(SCENE_ID_BLINKFEED);
    }

    public static int getDefaultHomeScreen(int nSceneId) {
        // Worked cases: on a phone, scene 1 gives home screen 1 and scene 2 gives 2. On a tablet,
        // every scene gives 2.
        return (SettingUtil.isTabletDevice() || nSceneId != SCENE_ID_BLINKFEED) ? TABLET_DEFAULT_HOME_SCREEN : DEFAULT_HOME_SCREEN_BLINKFEED;
    }

    public static int getDefaultFeedIndex() {
        return DEFAULT_FEED_INDEX;
    }

    public static int getDefaultSceneId() {
        // The method returns 1 when the customization flag is set and 2 otherwise. These numbers
        // match SCENE_ID_BLINKFEED and SCENE_ID_WIDGETHOME, even though the constants returned are
        // named as home screen values.
        boolean bDefaultBlinkFeed = AccCustomizationUtil.readDefaultBlinkFeed();
        if (bDefaultBlinkFeed) {
            return DEFAULT_HOME_SCREEN_BLINKFEED;
        }
        return DEFAULT_HOME_SCREEN_WIDGETHOME;
    }

    public static int getDefaultFeedEnable() {
        return DEFAULT_FEED_ENABLE;
    }
}
