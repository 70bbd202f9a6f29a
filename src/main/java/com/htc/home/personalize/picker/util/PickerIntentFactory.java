/*
 * Builds the Intents the picker starts and classifies incoming action strings. Three home-screen
 * methods share one pattern: they ask UiModeManager for the mode, choose the car-dock or home
 * category, and differ only in the boolean extra they set. The preview method targets either the
 * static WallpaperPreview or the live wallpaper preview activity in this package, depending on the
 * preview info. The setting method targets the item's own settings activity. Both of these return
 * null when the info cannot be used, and the Is methods match an action against fixed strings.
 */
package com.htc.home.personalize.picker.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;

import com.htc.home.personalize.WallpaperPreview;
import com.htc.home.personalize.picker.widget.PreviewInfoMetaData;
import com.htc.home.personalize.util.Logger;

public class PickerIntentFactory {
    public static final String KEY_CALLED_AFTER_FOTA = "KEY_CALLED_AFTER_FOTA";
    public static final String KEY_ACTIONBAR_TEXT = "key_ActionBarText";

    private static final String LOG_TAG = Logger.getLogTag(PickerIntentFactory.class);

    public static final int PICKER_REQUEST_ADD = 1001;
    public static final int PICKER_REQUEST_RENAME = 1002;
    public static final int PICKER_REQUEST_PREVIEW = 1003;
    public static final int PICKER_REQUEST_DELETE = 1004;

    public static final int PICKER_REQUEST_STANDALONE = 1005;

    /**
     * IsActionToLaunchLiveWallpaperPicker accepts both of these wallpaper action strings.
     */
    private static final String ACTION_PERSONALIZE_LIVE_WALLPAPER =
            "com.htc.intent.ACTION_PERSONALIZE_LIVEWALLPAPER";
    private static final String PERSONALIZE_PACKAGE_NAME =
            "com.htc.home.personalize";
    /**
     * Named by a string, while WallpaperPreview is referenced through its class.
     */
    private static final String LIVE_WALLPAPER_PREVIEW_CLASS_NAME =
            "com.htc.home.personalize.LiveWallpaperPreview";

    private static final String ACTION_SERVICE_LIVE_WALLPAPER_CHOOSER =
            "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER";

    /**
     * Boolean extras; each home intent sets exactly one of them to true.
     */
    private static final String EXTRA_DISPLAY_CHANGE =
            "personalize_display_change";
    private static final String EXTRA_ADD_TO_HOME =
            "personalize_add_to_home";
    private static final String EXTRA_PANEL_EDIT =
            "personalize_panel_edit";

    private static final String FONT_SIZE_CHANGED = "com.htc.intent.action.FONT_SIZE_CHANGED";

    // start home with the display change extra
    public static Intent getIntentToLaunchLauncher(Context context) {
        UiModeManager uiModeMgr = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        String category;
        // Desk mode shares the default branch, so only car mode changes the category. Example: car
        // gives CATEGORY_CAR_DOCK, while desk, normal or television give CATEGORY_HOME.
        switch (uiModeMgr.getCurrentModeType()) {
            case Configuration.UI_MODE_TYPE_CAR:
                category = Intent.CATEGORY_CAR_DOCK;
                break;
            case Configuration.UI_MODE_TYPE_DESK:
            default:
                category = Intent.CATEGORY_HOME;
                break;
        }

        // No component is set, so whichever activity handles this action and category receives it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(category);
        // Needed when the intent is started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_DISPLAY_CHANGE, true);
        return intent;
    }

    // start workspace EditMode
    public static Intent getIntentToLaunchAddToHome(Context context) {
        UiModeManager uiModeMgr = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        String category;
        // Same category choice as getIntentToLaunchLauncher; only the extra differs.
        switch (uiModeMgr.getCurrentModeType()) {
            case Configuration.UI_MODE_TYPE_CAR:
                category = Intent.CATEGORY_CAR_DOCK;
                break;
            case Configuration.UI_MODE_TYPE_DESK:
            default:
                category = Intent.CATEGORY_HOME;
                break;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(category);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_ADD_TO_HOME, true);
        return intent;
    }

    public static Intent getIntentToLaunchPanelEdit(Context context) {
        UiModeManager uiModeMgr = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        String category;
        // Same category choice again; this intent carries EXTRA_PANEL_EDIT.
        switch (uiModeMgr.getCurrentModeType()) {
            case Configuration.UI_MODE_TYPE_CAR:
                category = Intent.CATEGORY_CAR_DOCK;
                break;
            case Configuration.UI_MODE_TYPE_DESK:
            default:
                category = Intent.CATEGORY_HOME;
                break;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(category);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PANEL_EDIT, true);
        return intent;
    }

    // Return true for live wallpaper picker: ACTION_PERSONALIZE_LIVEWALLPAPER or
    // ACTION_SERVICE_LIVE_WALLPAPER_CHOOSER
    public static boolean IsActionToLaunchLiveWallpaperPicker(String strAction) {
        // Matching is exact and case-sensitive, and null or an empty string returns false.
        return strAction != null && !strAction.isEmpty() &&
                (ACTION_PERSONALIZE_LIVE_WALLPAPER.equals(strAction) ||
                ACTION_SERVICE_LIVE_WALLPAPER_CHOOSER.equals(strAction));
    }

    // Return true for HomeScreen Style picker: ACTION_PERSONALIZE_HOME_SCREEN_STYLE
    public static boolean IsActionToLauncherHomeScreenStylePicker(String strAction) {
        // Accepts only this one fixed action, and false for null or empty input.
        return strAction != null && !strAction.isEmpty() &&
                "com.htc.personalize.action.PERSONALIZE_HOME_SCREEN_STYLE".equals(strAction);
    }

    // Return true for Theme picker: ACTION_PERSONALIZE_THEME
    public static boolean IsActionToLauncherThemePicker(String strAction) {
        return strAction != null && !strAction.isEmpty() &&
                "com.htc.personalize.action.PERSONALIZE_THEME".equals(strAction);
    }

    // Return true for Launcher picker: ACTION_PERSONALIZE_DEFAULT_LAUNCHER,
    // or ACTION_HOME_SETTINGS
    public static boolean IsActionToLaunchDefaultLauncherPicker(String strAction) {
        // Also accepts the platform's home settings action.
        return strAction != null && !strAction.isEmpty() &&
                ("com.htc.intent.ACTION_PERSONALIZE_DEFAULT_LAUNCHER".equals(strAction) ||
                Settings.ACTION_HOME_SETTINGS.equals(strAction));
    }

    public static Intent getIntentToLaunchPreview(PreviewInfoMetaData previewInfo,
            boolean bIsCurrentUsedItem) {
        // Null info, or info that is neither a wallpaper nor a live wallpaper, leaves this null.
        // bIsCurrentUsedItem is used only by the live wallpaper branch.
        Intent previewIntent = null;
        if (previewInfo == null) {
            Logger.e(LOG_TAG, "getIntentToLaunchPreview, previewInfo == null");
        } else if (previewInfo.isForWallpaper()) {
            previewIntent = new Intent();
            // Explicit component in this package, which receives the file path and label as
            // extras.
            previewIntent.setClassName(PERSONALIZE_PACKAGE_NAME,
                    WallpaperPreview.class.getName());
            previewIntent.putExtra("preview_file_path",
                    previewInfo.getPreviewPath());
            previewIntent.putExtra("preview_wallpaper_label",
                    previewInfo.getLabel());
        } else if (previewInfo.isForLiveWallpaper()){
            // The action is the WallpaperService interface name, and the component is built from
            // the item's package and service names. This intent travels as an extra and is not
            // started here.
            Intent serviceIntent = new Intent("android.service.wallpaper.WallpaperService");
            serviceIntent.setClassName(previewInfo.getPackageName(),
                    previewInfo.getServiceName());

            // The live preview activity receives the service intent, settings activity, package,
            // label and whether this wallpaper is the current one.
            previewIntent = new Intent();
            previewIntent.setClassName(PERSONALIZE_PACKAGE_NAME,
                    LIVE_WALLPAPER_PREVIEW_CLASS_NAME);
            previewIntent.putExtra("android.live_wallpaper.intent",
                    serviceIntent);
            previewIntent.putExtra("android.live_wallpaper.settings",
                    previewInfo.getSettingsActivity());
            previewIntent.putExtra("android.live_wallpaper.package",
                    previewInfo.getPackageName());
            previewIntent.putExtra("android.live_wallpaper.label",
                    previewInfo.getLabel());
            previewIntent.putExtra("extra_is_current_live_wallpaper",
                    bIsCurrentUsedItem);
        }
        return previewIntent;
    }

    public static Intent getIntentToLaunchSetting(PreviewInfoMetaData previewInfo) {
        Intent intent = null;
        // Returns null unless the info exists and reports that it can be set up.
        if (previewInfo == null || !previewInfo.isAbleToSetup()) {
            Logger.e(LOG_TAG, "previewInfo is not able to setup.");
        } else {
            intent = new Intent();
            // Names the item's package and its settings activity explicitly.
            intent.setClassName(previewInfo.getPackageName(), previewInfo.getSettingsActivity());
        }
        return intent;
    }

    public static Intent getIntentForFontSizeChangedIntent() {
        // Carries only the action, with no component or extras.
        Intent intent = new Intent();
        intent.setAction(FONT_SIZE_CHANGED);
        return intent;
    }
}
