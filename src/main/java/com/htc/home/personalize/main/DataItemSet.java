/*
 * Builds the catalogue of personalization entries and groups them into arrays, one per tab. Each
 * entry is a DataItemInfo constant created at class load. The static initializer attaches the
 * Intent that launches each entry and, for some entries, an in-app fragment with arguments.
 * setupPersonalizeListItems must run before any getter that reads a tab array, because it checks
 * device, setting and launcher conditions and writes those arrays, which start out null. The
 * getters turn the arrays into ViewItemInfo lists, and the phone, tablet and mirror-mode variants
 * join several tabs under separator rows.
 */
package com.htc.home.personalize.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.ChooseFontSizeDialogFragment;
import com.htc.home.personalize.picker.ChooseWallpaperDialogFragment;
import com.htc.home.personalize.picker.LocalPickerFragment;
import com.htc.home.personalize.picker.widget.PickerResourceType;
import com.htc.home.personalize.util.ADsConfigUtil;
import com.htc.home.personalize.util.AccCustomizationUtil;
import com.htc.home.personalize.util.DefaultLauncherUtil;
import com.htc.home.personalize.util.IntentUtil;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.SettingUtil;
import com.htc.home.personalize.util.SimpleModeUtil;
import com.htc.home.personalize.util.Utilities;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib2.configuration.HtcWrapConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members, and all changing state lives in the static tab arrays. Nothing locks
 * those arrays, so callers must order the setup call before the reads.
 */
public class DataItemSet {
    /**
     * Actions for entries launched through implicit intents; the system resolves which installed
     * activity handles each one.
     */
    private static final String ACTION_ALL_APPS_STYLE = "com.htc.launcher.action.ALL_APPS_STYLE";
    private static final String ACTION_PERSONALIZE_FROM_COMPUTER = "com.htc.aurora.action.LAUNCH_FROM_PERSONALIZE";
    private static final String ACTION_LOCK_SCREEN_WALLPAPER = "com.htc.intent.action.HTC_KEYGUARD_WALLPAPER_SETTING";
    private static final String ACTION_SOUND_PICKER = "com.htc.soundpicker.SoundPicker";
    private static final String ACTION_ADS_CONFIG = "com.htc.launcher.action.ADS_SETTING";
    private static final String LOG_TAG = Logger.getLogTag(DataItemSet.class);

    /**
     * This key carries one of the four values below in every sound picker bundle. The value picks
     * the list the picker opens: sound set, ringtone, notification or alarm.
     */
    private static final String KEY_SOUND_SET_SDM_LIST_TYPE = "SDMListType";
    private static final int VALUE_SOUND_SET_SDM_LIST_TYPE_SOUND_SET = 1;
    private static final int VALUE_SOUND_SET_SDM_LIST_TYPE_RINGTONE = 2;
    private static final int VALUE_SOUND_SET_SDM_LIST_TYPE_NOTIFICATION = 3;
    private static final int VALUE_SOUND_SET_SDM_LIST_TYPE_ALARM = 4;
    /**
     * Set to true in every sound picker bundle and in the extras of the ring back tone view
     * intent.
     */
    private static final String SDM_SAVE_OR_NOT = "SDMSaveOrNot";
    private static final String RING_BACK_TONE_URI = "http://lismo.jp/r/dvst/rb";
    /**
     * Used only in initDualSimRingtoneItem, where it is paired with one of the three public
     * radio-mode strings so that each dual-SIM entry opens the ringtone list for its radio mode.
     */
    private static final String KEY_SOUND_SET_SDM_RADIO_MODE = "SDMRadioMode";

    /**
     * Set to true only in the ringtone bundles, meaning the single ringtone entry and the three
     * dual-SIM ones. It is absent from the sound set, notification and alarm bundles.
     */
    private static final String AURORA_SWITCH_KEY = "auroraSwitchKey";

    public static final String VALUE_SOUND_SET_SDM_RADIO_MODE_CDMA = "mode_cdma";
    public static final String VALUE_SOUND_SET_SDM_RADIO_MODE_GSM = "mode_gsm";
    public static final String VALUE_SOUND_SET_SDM_RADIO_MODE_WCDMA = "mode_wcdma";
    public static final String VALUE_SOUND_SET_SDM_SLOT_1 = "slot_1_user_text";
    public static final String VALUE_SOUND_SET_SDM_SLOT_2 = "slot_2_user_text";

    //add to home extra data for personalize to home screen
    private static final String EXTRA_ADD_TO_HOME = "personalize_add_to_home";
    private static final String EXTRA_SLIDING_MENU_ACTION = "sp_action";

    private static final String FRAGMENT_NAME_SOUND_SET_LIST = "com.htc.sdm.fragment.SoundSetListMf";
    private static final String FRAGMENT_NOTIFICATION_LIST = "com.htc.sdm.fragment.NotificationListMf";
    private static final String PACKAGE_NAME_SOUND_SET_PICKER = "com.htc.sdm";
    /**
     * Settings.Global key read by isProjectForDotView. Only a stored value equal to
     * DOT_MATRIX_USED enables the dot view entry, and a missing key reads as
     * DOT_MATRIX_USE_DEFAULT.
     */
    private static final String DOT_MATRIX_FRIST_USER = "dot_matrix_first_use";
    private static final int DOT_MATRIX_USED = 1;
    private static final int DOT_MATRIX_USE_DEFAULT = 0;

    /**
     * Per-tab entry arrays, null until setupPersonalizeListItems fills them. A getter that reads
     * one before setup throws NullPointerException inside getDescriptions.
     */
    private static DataItemInfo[] sHomeScreenItems;
    private static DataItemInfo[] sAllAppsItems;
    private static DataItemInfo[] sLockScreenItems;
    private static DataItemInfo[] sThemeItems;
    private static DataItemInfo[] sFontItems;
    private static DataItemInfo[] sKeyboardItems;
    private static DataItemInfo[] sDialerItems;
    private static DataItemInfo[] sDotViewItems;
    private static DataItemInfo[] sSoundSetItems;
    private static DataItemInfo[] sOtherItems;
    private static DataItemInfo[] sNavigationBarItems;

    /**
     * Shared entry constants. The same instance can sit in a tab array and in several composed
     * lists, so anything set on it through setIntent or setFragment is seen wherever it appears.
     */
    private static final DataItemInfo sItemTheme = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.THEME, R.string.change_theme);
    private static final DataItemInfo sItemDotView = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.DOTVIEW, R.string.dot_view);
    private static final DataItemInfo sItemFont = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.FONT_STYLE, R.string.font_style);
    private static final DataItemInfo sItemFontSize = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.FONT_SIZE, R.string.font_size);
    private static final DataItemInfo sItemKeyboardColor = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.KEYBOARD_COLOR, R.string.change_keyboard_color);
    private static final DataItemInfo sItemDialerColor = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.DIALER_COLOR, R.string.change_dialer_color);
    private static final DataItemInfo sItemColor = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.COLOR, R.string.change_color);

    private static final DataItemInfo sItemHomeScreenStyle = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.HOME_SCREEN_STYLE, R.string.home_screen_style);
    private static final DataItemInfo sItemWallpaper = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.WALLPAPER, R.string.menu_home_screen_wallpaper);
    private static final DataItemInfo sItemSoundSet = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.SOUND_SET, R.string.personalize_list_sound_set);
    private static final DataItemInfo sItemRingtone = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.RINGTONE, R.string.menu_ringtone);
    private static final DataItemInfo sItemRingtoneGSM = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.RINGTONE_GSM, R.string.ringtone_gsm);
    private static final DataItemInfo sItemRingtoneCDMA = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.RINGTONE_CDMA, R.string.ringtone_cdma);
    private static final DataItemInfo sItemRingtoneWCDMA = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.RINGTONE_WCDMA, R.string.ringtone_wcdma);
    private static final DataItemInfo sItemNotificationSound = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.NOTIFICATION_SOUND, R.string.personalize_list_notification_sounds);
    private static final DataItemInfo sItemAlarm = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.ALARM, R.string.menu_alarm);

    private static final DataItemInfo sItemRingBackTone = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.RING_BACK_TONE, R.string.personalize_list_ring_back_tone);
    private static final DataItemInfo sItemPersonalizeFromComputer = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.PERSONALIZE_FROM_COMPUTER, R.string.personalize_from_computer);

    /**
     * Separators use the label-only constructor and never go into tab arrays. The composed lists
     * wrap them with ViewItemInfo.getSeperator at the start of a section.
     */
    private static final DataItemInfo sItemSeperatorHomeScreen = new DataItemInfo(R.string.seperator_home_screen);
    private static final DataItemInfo sItemSeperatorAllApps = new DataItemInfo(R.string.seperator_all_apps);
    private static final DataItemInfo sItemSeperatorNavBar = new DataItemInfo(R.string.seperator_navigation_bar);
    private static final DataItemInfo sItemSeperatorLockScreen = new DataItemInfo(R.string.seperator_lock_screen);
    private static final DataItemInfo sItemSeperatorTheme = new DataItemInfo(R.string.seperator_themes);
    private static final DataItemInfo sItemSeperatorDotView = new DataItemInfo(R.string.seperator_dot_view);
    private static final DataItemInfo sItemSeperatorSound = new DataItemInfo(R.string.seperator_sound);
    private static final DataItemInfo sItemSeperatorFont = new DataItemInfo(R.string.seperator_font);
    private static final DataItemInfo sItemSeperatorKeyboard = new DataItemInfo(R.string.seperator_keyboard);
    private static final DataItemInfo sItemSeperatorDialer= new DataItemInfo(R.string.seperator_dialer);
    private static final DataItemInfo sItemSeperatorOther = new DataItemInfo(R.string.seperator_other);

    private static final DataItemInfo sItemAddToHome = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.ADD_TO_HOME, R.string.menu_add_to_home);
    private static final DataItemInfo sItemPanelEdit = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.PANEL_EDIT, R.string.menu_manage_home_screen_panels);
    private static final DataItemInfo sItemNavigationBar = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.NAVIGATION_BAR, R.string.change_navigation_bar);
    private static final DataItemInfo sItemLockScreenWallpaper = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.LOCK_SCREEN_WALLPAPER, R.string.menu_lock_screen_wallpaper);
    private static final DataItemInfo sItemDefaultLauncher = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.DEFAULT_LAUNCHER, R.string.home_screen_experience);
    private static final DataItemInfo sItemHomeScreenExperienceApps = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.HOME_SCREEN_EXPERIENCE_APPS, R.string.home_screen_experience_summary_apps);
    private static final DataItemInfo sItemHomeScreenExperienceFeedandWidgets = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.HOME_SCREEN_EXPERIENCE_FEED_AND_WIDGETS, R.string.home_screen_experience_summary_feed_widgets);

    private static final DataItemInfo sItemAllAppsStyle = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.ALL_APPS_STYLE, R.string.menu_all_apps_style);

    private static final DataItemInfo sItemADsConfig = new DataItemInfo(DataItemInfo.PersonalizeDataItemType.ADS_CONFIG, R.string.menu_ads_config);

    /**
     * Fixed arrays built at class load, unlike the tab arrays, so reading them needs no prior
     * setup call.
     */
    private static final DataItemInfo[] sSoundSetItemsWithoutRingtone = new DataItemInfo[]{sItemNotificationSound, sItemAlarm};

    private static final DataItemInfo[] sHomeScreenExperienceItems = new DataItemInfo[]{sItemHomeScreenExperienceApps, sItemHomeScreenExperienceFeedandWidgets};

    static {
        // Runs once at class load and gives every actionable entry its launch intent. Entries with
        // a fragment can also open inside the app; setFragment takes either a class name or a
        // package plus fragment name, along with an argument bundle.
        final Intent itemThemeIntent = new Intent("com.htc.themepicker.ACTION_THEME_SELECTOR");
        itemThemeIntent.putExtra(ChooseWallpaperDialogFragment.EXTRA_LAUNCH_FROM, ChooseWallpaperDialogFragment.VALUE_PERSONALIZE);
        itemThemeIntent.putExtra(EXTRA_SLIDING_MENU_ACTION, 7);
        sItemTheme.setIntent(itemThemeIntent);

        final Intent dotViewIntent = new Intent("com.htc.dotmatrix.DOTVIEW_SETTING");
        sItemDotView.setIntent(dotViewIntent);

        final Intent fontStyleIntent = new Intent("com.htc.font.util.intent.ACTION_FONT_STYLE");
        sItemFont.setIntent(fontStyleIntent);

        final Intent fontSizeIntent = new Intent("com.htc.intent.ACTION_FONT_SIZE");
        sItemFontSize.setIntent(fontSizeIntent);
        // Font size has both an external intent and the in-app ChooseFontSizeDialogFragment, which
        // gets no arguments.
        sItemFontSize.setFragment(ChooseFontSizeDialogFragment.class.getName(), null);

        final Intent changeKeyBoardColorIntent = new Intent();
        changeKeyBoardColorIntent.setComponent(IntentUtil.IME_THEMEAPPLY_COMPONET);
        sItemKeyboardColor.setIntent(changeKeyBoardColorIntent);

        final Intent changeDialerColorIntent = new Intent("com.htc.dialer.dialer_keypad_theme");
        sItemDialerColor.setIntent(changeDialerColorIntent);

        final Intent changeColorIntent = new Intent("com.htc.themepicker.ACTION_PICK_COLOR");
        changeColorIntent.putExtra(ChooseWallpaperDialogFragment.EXTRA_LAUNCH_FROM, ChooseWallpaperDialogFragment.VALUE_PERSONALIZE);
        // Android honours FLAG_ACTIVITY_CLEAR_TASK only when FLAG_ACTIVITY_NEW_TASK is also set on
        // the intent at launch.
        changeColorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sItemColor.setIntent(changeColorIntent);

        final Intent homeScreenStyleIntent = new Intent("com.htc.personalize.action.PERSONALIZE_HOME_SCREEN_STYLE");
        sItemHomeScreenStyle.setIntent(homeScreenStyleIntent);
        sItemHomeScreenStyle.setFragment(LocalPickerFragment.class.getName(), LocalPickerFragment.getArguments(PickerResourceType.getHomeScreenStyle(), true));

        final Intent homeScreenWallpaper = new Intent("com.htc.intent.ACTION_PERSONALIZE_CHOOSE_WALLPAPER");
        sItemWallpaper.setIntent(homeScreenWallpaper);
        sItemWallpaper.setFragment(ChooseWallpaperDialogFragment.ChooseWallpaperFragment.class.getName(), null);

        // The same bundle goes into the intent extras and into the fragment arguments, so the
        // picker gets the same list type and save flag whether it starts as an activity or is
        // embedded. Intent.putExtras copies the bundle's mappings into the intent.
        final Intent soundSetIntent = new Intent(ACTION_SOUND_PICKER);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SOUND_SET_SDM_LIST_TYPE, VALUE_SOUND_SET_SDM_LIST_TYPE_SOUND_SET);
        bundle.putBoolean(SDM_SAVE_OR_NOT, true);
        soundSetIntent.putExtras(bundle);
        sItemSoundSet.setIntent(soundSetIntent);
        sItemSoundSet.setFragment(PACKAGE_NAME_SOUND_SET_PICKER, FRAGMENT_NAME_SOUND_SET_LIST, bundle);

        final Intent ringtoneIntent = new Intent(ACTION_SOUND_PICKER);
        // A new Bundle is made here and before each later sound entry. Keys added for one entry,
        // such as AURORA_SWITCH_KEY for the ringtone, therefore never land in the bundle already
        // handed to an earlier entry's setFragment.
        bundle = new Bundle();
        bundle.putInt(KEY_SOUND_SET_SDM_LIST_TYPE, VALUE_SOUND_SET_SDM_LIST_TYPE_RINGTONE);
        bundle.putBoolean(SDM_SAVE_OR_NOT, true);
        bundle.putBoolean(AURORA_SWITCH_KEY, true);
        ringtoneIntent.putExtras(bundle);
        sItemRingtone.setIntent(ringtoneIntent);
        sItemRingtone.setFragment(PACKAGE_NAME_SOUND_SET_PICKER, FRAGMENT_NAME_SOUND_SET_LIST, bundle);

        // All three dual-SIM ringtone entries are prepared here whatever the device;
        // setupPersonalizeListItems later decides which of them are listed.
        initDualSimRingtoneItem(sItemRingtoneGSM, VALUE_SOUND_SET_SDM_RADIO_MODE_GSM);
        initDualSimRingtoneItem(sItemRingtoneCDMA, VALUE_SOUND_SET_SDM_RADIO_MODE_CDMA);
        initDualSimRingtoneItem(sItemRingtoneWCDMA, VALUE_SOUND_SET_SDM_RADIO_MODE_WCDMA);

        final Intent notificationSoundIntent = new Intent(ACTION_SOUND_PICKER);
        bundle = new Bundle();
        bundle.putInt(KEY_SOUND_SET_SDM_LIST_TYPE, VALUE_SOUND_SET_SDM_LIST_TYPE_NOTIFICATION);
        bundle.putBoolean(SDM_SAVE_OR_NOT, true);
        notificationSoundIntent.putExtras(bundle);

        sItemNotificationSound.setIntent(notificationSoundIntent);
        // The notification fragment is given null arguments, so only the launch intent carries the
        // notification list type.
        sItemNotificationSound.setFragment(PACKAGE_NAME_SOUND_SET_PICKER, FRAGMENT_NOTIFICATION_LIST, null);

        final Intent alarmIntent = new Intent(ACTION_SOUND_PICKER);
        bundle = new Bundle();
        bundle.putInt(KEY_SOUND_SET_SDM_LIST_TYPE, VALUE_SOUND_SET_SDM_LIST_TYPE_ALARM);
        bundle.putBoolean(SDM_SAVE_OR_NOT, true);
        alarmIntent.putExtras(bundle);
        sItemAlarm.setIntent(alarmIntent);
        sItemAlarm.setFragment(PACKAGE_NAME_SOUND_SET_PICKER, FRAGMENT_NAME_SOUND_SET_LIST, bundle);

        // Ring back tone opens a fixed URI through ACTION_VIEW instead of the sound picker. It has
        // no fragment, so it can only start as an activity.
        final Intent ringBackToneIntent = new Intent(Intent.ACTION_VIEW);
        bundle = new Bundle();
        ringBackToneIntent.setData(Uri.parse(RING_BACK_TONE_URI));
        bundle.putBoolean(SDM_SAVE_OR_NOT, true);
        ringBackToneIntent.putExtras(bundle);
        sItemRingBackTone.setIntent(ringBackToneIntent);

        final Intent personalizeFromComputerIntent = new Intent(ACTION_PERSONALIZE_FROM_COMPUTER);
        sItemPersonalizeFromComputer.setIntent(personalizeFromComputerIntent);

        final Intent navigationBarIntent = new Intent();
        // The navigation bar and keyboard color entries use explicit components from IntentUtil.
        // isNavigationRearrangeExists checks that this same navigation component is installed
        // before the entry is listed.
        navigationBarIntent.setComponent(IntentUtil.NAVIGATION_REARRANGE_COMPONENT);
        sItemNavigationBar.setIntent(navigationBarIntent);

        final Intent lockScreenWallpaperIntent = new Intent(ACTION_LOCK_SCREEN_WALLPAPER);
        sItemLockScreenWallpaper.setIntent(lockScreenWallpaperIntent);

        final Intent defaultLauncherIntent = new Intent("com.htc.intent.ACTION_PERSONALIZE_DEFAULT_LAUNCHER");
        sItemDefaultLauncher.setIntent(defaultLauncherIntent);

        final Intent allAppsStyleIntent = new Intent(ACTION_ALL_APPS_STYLE);
        sItemAllAppsStyle.setIntent(allAppsStyleIntent);

        final Intent adsConfigIntent = new Intent(ACTION_ADS_CONFIG);
        sItemADsConfig.setIntent(adsConfigIntent);
    }

    /**
     * Fills one dual-SIM entry with a sound picker intent and fragment. Their bundle asks for the
     * ringtone list, list type 2, in the given radio mode, with the save flag and
     * AURORA_SWITCH_KEY set to true. A null entry is ignored. For example, the GSM entry gets list
     * type 2 with radio mode mode_gsm.
     */
    private static final void initDualSimRingtoneItem(DataItemInfo ringtoneItem, String strRadioMode) {
        if(ringtoneItem == null) {
            return;
        }

        final Intent dualSimRingtoneIntent = new Intent(ACTION_SOUND_PICKER);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SOUND_SET_SDM_LIST_TYPE, VALUE_SOUND_SET_SDM_LIST_TYPE_RINGTONE);
        bundle.putString(KEY_SOUND_SET_SDM_RADIO_MODE, strRadioMode);
        bundle.putBoolean(SDM_SAVE_OR_NOT, true);
        // Set key for SDM to change to Aurora
        bundle.putBoolean(AURORA_SWITCH_KEY, true);
        dualSimRingtoneIntent.putExtras(bundle);
        ringtoneItem.setIntent(dualSimRingtoneIntent);
        ringtoneItem.setFragment(PACKAGE_NAME_SOUND_SET_PICKER, FRAGMENT_NAME_SOUND_SET_LIST, bundle);
    }

    /**
     * Rebuilds every tab array from current device, setting and launcher state, and may be called
     * again to refresh them. A null context returns at once and leaves the arrays as they were,
     * which is still null on first use.
     */
    public static void setupPersonalizeListItems(Context context) {
        if (context == null) {
            return;
        }
        // home screen tab
        ArrayList<DataItemInfo> diList = new ArrayList<DataItemInfo>();
        // On the process's main thread this entry and the add to home, panel edit and ads entries
        // are added without their checks. Off the main thread, the default launcher entry needs
        // more than one launcher to be reported by DefaultLauncherUtil.
        if (runOnUIThread()
                || (isProjectForDefaultLauncher() && isMultipleLauncher(context))) {
            diList.add(sItemDefaultLauncher);
        }
        if (isProjectForWallpaper()) {
            diList.add(sItemWallpaper);
        }
        // Off the main thread, add to home, panel edit and ads settings each also require
        // isNormalMode and isHTCLauncher to be true.
        if (runOnUIThread()
                || (isProjectForAddToHome() && isNormalMode(context) && isHTCLauncher(context))) {
            diList.add(sItemAddToHome);
        }
        if (runOnUIThread()
                || (isProjectForPanelEdit() && isNormalMode(context) && isHTCLauncher(context))) {
            diList.add(sItemPanelEdit);
        }

        if (runOnUIThread()
                || (isProjectForADs(context) && isNormalMode(context) && isHTCLauncher(context))) {
            diList.add(sItemADsConfig);
        }
        // The array is sized to the list so that toArray fills it in place. A tab with no entries
        // gets an empty array, so its getter returns an empty list instead of failing.
        sHomeScreenItems = new DataItemInfo[diList.size()];
        diList.toArray(sHomeScreenItems);

        // all apps tab
        diList.clear();
        // The single list is cleared before each tab, so each array holds only that tab's entries.
        // The all apps tab is filled only when isProjectForChinaSense is true.
        if (isProjectForChinaSense(context)) {
            diList.add(sItemAllAppsStyle);
        }
        sAllAppsItems = new DataItemInfo[diList.size()];
        diList.toArray(sAllAppsItems);

        // Navigation Bar tab
        diList.clear();
        // Listed only when the display reserves space outside the usable area and the rearrange
        // activity is installed.
        if (isProjectForNavigationBar(context)
                && isNavigationRearrangeExists(context)) {
            diList.add(sItemNavigationBar);
        }
        sNavigationBarItems = new DataItemInfo[diList.size()];
        diList.toArray(sNavigationBarItems);

        // lock screen tab
        diList.clear();
        // Lock screen wallpaper is left out on devices that AccCustomizationUtil reports as low
        // end.
        if (isProjectForLockScreenWallpaper()) {
            diList.add(sItemLockScreenWallpaper);
        }
        sLockScreenItems = new DataItemInfo[diList.size()];
        diList.toArray(sLockScreenItems);

        // theme tab
        diList.clear();
        if (isProjectForTheme()) {
            diList.add(sItemTheme);
            diList.add(sItemColor);
        }
        sThemeItems = new DataItemInfo[diList.size()];
        diList.toArray(sThemeItems);

        // font tab
        diList.clear();
        if (isProjectForFont()) {
            diList.add(sItemFont);
            diList.add(sItemFontSize);
        }
        sFontItems = new DataItemInfo[diList.size()];
        diList.toArray(sFontItems);

        // keyboard tab
        diList.clear();
        if (isProjectForKeyboard()) {
            diList.add(sItemKeyboardColor);
        }
        sKeyboardItems = new DataItemInfo[diList.size()];
        diList.toArray(sKeyboardItems);

        // dialer tab
        diList.clear();
        if (isProjectForDialer()) {
            diList.add(sItemDialerColor);
        }
        sDialerItems = new DataItemInfo[diList.size()];
        diList.toArray(sDialerItems);

        // dot view tab
        diList.clear();
        // This is the reverse of the home screen entries: dot view is left out whenever setup runs
        // on the main thread, even if isProjectForDotView would pass.
        if (!runOnUIThread()
                && (isProjectForDotView(context))) {
            diList.add(sItemDotView);
        }
        sDotViewItems = new DataItemInfo[diList.size()];
        diList.toArray(sDotViewItems);

        // sound set tab
        diList.clear();
        // Single-SIM projects list one ringtone entry. Dual-SIM projects list a first-slot entry,
        // with CDMA winning if both 2-slot checks pass, and then the GSM second-slot entry. For a
        // 2-slot CDMA project the tab becomes ringtone CDMA, ringtone GSM, notification and alarm,
        // plus ring back tone when isProjectForRingBackTone is true.
        if(isProjectForRingtone(context)) {
            diList.add(sItemRingtone);
        } else {
            if(isProjectForFirstSlotRingtoneCDMA(context)) {
                diList.add(sItemRingtoneCDMA);
            } else if(isProjectForFirstSlotRingtoneWCDMA(context)) {
                diList.add(sItemRingtoneWCDMA);
            }
            if(isProjectForSecondSlotRingtoneGSM(context)) {
                diList.add(sItemRingtoneGSM);
            }
        }

        // Notification sound and alarm are always listed here, because both flags return a
        // constant true.
        if (isProjectForNotificationSound()) {
            diList.add(sItemNotificationSound);
        }

        if (isProjectForAlarm()) {
            diList.add(sItemAlarm);
        }
        if (isProjectForRingBackTone()) {
            diList.add(sItemRingBackTone);
        }

        sSoundSetItems = new DataItemInfo[diList.size()];
        diList.toArray(sSoundSetItems);

        // other tab
        diList.clear();
        // isProjectForPersonalizeFromComputer returns false, so this array is always empty and
        // getDescriptionsForPhone never adds the other section or its separator.
        if (isProjectForPersonalizeFromComputer(context)) {
            diList.add(sItemPersonalizeFromComputer);
        }

        sOtherItems = new DataItemInfo[diList.size()];
        diList.toArray(sOtherItems);


    }

    /**
     * Maps each entry to its ViewItemInfo in array order and does not use the context. A null
     * array throws in the loop, which is why setup must come first; an empty array yields an empty
     * list.
     */
    private static final List<ViewItemInfo> getDescriptions(Context context, DataItemInfo[] dataItems) {
        List<ViewItemInfo> list = new ArrayList<ViewItemInfo>();
        for (DataItemInfo item : dataItems) {
            ViewItemInfo info = ViewItemInfo.getDisplayItemByDataItem(item);
            list.add(info);
        }
        return list;
    }

    /**
     * On Android the process id equals a thread's id only for the process's main thread, so this
     * is true only there.
     */
    private static boolean runOnUIThread() {
        return android.os.Process.myPid() == android.os.Process.myTid();
    }

    /**
     * Each tab getter builds a fresh list from the array stored by the latest setup call. Changing
     * the returned list does not affect the stored array.
     */
    public static final List<ViewItemInfo> getDescriptionsForHomeScreenTab(Context context) {
        return getDescriptions(context, sHomeScreenItems);
    }

    public static final List<ViewItemInfo> getDescriptionsForAllAppsTab(Context context) {
        return getDescriptions(context, sAllAppsItems);
    }

    public static final List<ViewItemInfo> getDescriptionsForNavigationBarTab(Context context) {
        return getDescriptions(context, sNavigationBarItems);
    }

    public static final List<ViewItemInfo> getDescriptionsForLockScreenTab(Context context) {
        return getDescriptions(context, sLockScreenItems);
    }

    public static final List<ViewItemInfo> getDescriptionsForThemeTab(Context context) {
        return getDescriptions(context, sThemeItems);
    }

    public static final List<ViewItemInfo> getDescriptionsForDotViewTab(Context context) {
        return getDescriptions(context, sDotViewItems);
    }

    public static final List<ViewItemInfo> getDescriptionsForFontTab(Context context) {
        return getDescriptions(context, sFontItems);
    }

    public static final List<ViewItemInfo> getDescriptionsForKeyboardTab(Context context) {
        return getDescriptions(context, sKeyboardItems);
    }

    public static final List<ViewItemInfo> getDescriptionsForDialerTab(Context context) {
        return getDescriptions(context, sDialerItems);
    }

    public static final List<ViewItemInfo> getDescriptionsForSoundSetTab(Context context) {
        return getDescriptions(context, sSoundSetItems);
    }

    public static final List<ViewItemInfo> getDescriptionsForOtherTab(Context context) {
        return getDescriptions(context, sOtherItems);
    }

    /**
     * The phone variants return exactly what the plain home screen and lock screen getters return.
     */
    public static final List<ViewItemInfo> getDescriptionsForHomeScreenTabOnPhone(Context context) {
        return getDescriptionsForHomeScreenTab(context);
    }

    public static final List<ViewItemInfo> getDescriptionsForLockScreenTabOnPhone(Context context) {
        return getDescriptionsForLockScreenTab(context);
    }

    /**
     * Builds the home screen and lock screen sections from the tab arrays, then a sound section
     * from the fixed notification and alarm array, so no ringtone entry appears on tablets. Each
     * separator is added even when its section is empty.
     */
    public static final List<ViewItemInfo> getDescriptionsForTablet(Context context) {
        List<ViewItemInfo> resultList = new ArrayList<ViewItemInfo>();
        resultList.add(ViewItemInfo.getSeperator(sItemSeperatorHomeScreen));
        resultList.addAll(getDescriptions(context, sHomeScreenItems));

        resultList.add(ViewItemInfo.getSeperator(sItemSeperatorLockScreen));
        resultList.addAll(getDescriptions(context, sLockScreenItems));

        resultList.add(ViewItemInfo.getSeperator(sItemSeperatorSound));
        resultList.addAll(getDescriptions(context, sSoundSetItemsWithoutRingtone));

        return resultList;
    }

    /**
     * Walks the tabs in a fixed order and adds a separator followed by a tab's entries only when
     * that tab is non-empty. For example, when isProjectForChinaSense is false the all apps tab is
     * empty and contributes nothing, not even its separator.
     */
    public static final List<ViewItemInfo> getDescriptionsForPhone(Context context) {
        List<ViewItemInfo> resultList = new ArrayList<ViewItemInfo>();
        List<ViewItemInfo> perItemInfoList = null;
        //home screen
        perItemInfoList = getDescriptionsForHomeScreenTab(context);
        if (perItemInfoList != null && perItemInfoList.size() != 0) {
            resultList.add(ViewItemInfo.getSeperator(sItemSeperatorHomeScreen));
            resultList.addAll(perItemInfoList);
        }

        // all apps
        perItemInfoList = getDescriptionsForAllAppsTab(context);
        if (perItemInfoList != null && perItemInfoList.size() != 0) {
            resultList.add(ViewItemInfo.getSeperator(sItemSeperatorAllApps));
            resultList.addAll(perItemInfoList);
        }

        // Nav Bar
        perItemInfoList = getDescriptionsForNavigationBarTab(context);
        if (perItemInfoList != null && perItemInfoList.size() != 0) {
            resultList.add(ViewItemInfo.getSeperator(sItemSeperatorNavBar));
            resultList.addAll(perItemInfoList);
        }

        //Theme tab
        perItemInfoList = getDescriptionsForThemeTab(context);
        if (perItemInfoList != null && perItemInfoList.size() != 0) {
            resultList.add(ViewItemInfo.getSeperator(sItemSeperatorTheme));
            // The rows are rebuilt from sThemeItems instead of reusing perItemInfoList. Both come
            // from the same array, so the content matches.
            resultList.addAll(getDescriptions(context, sThemeItems));
        }

        //lock screen tab
        perItemInfoList = getDescriptionsForLockScreenTab(context);
        if (perItemInfoList != null && perItemInfoList.size() != 0) {
            resultList.add(ViewItemInfo.getSeperator(sItemSeperatorLockScreen));
            resultList.addAll(perItemInfoList);
        }

        //dot view tab
        perItemInfoList = getDescriptionsForDotViewTab(context);
        if (perItemInfoList != null && perItemInfoList.size() != 0) {
            resultList.add(ViewItemInfo.getSeperator(sItemSeperatorDotView));
            resultList.addAll(perItemInfoList);
        }

        //sound set tab
        perItemInfoList = getDescriptionsForSoundSetTab(context);
        if (perItemInfoList != null && perItemInfoList.size() != 0) {
            resultList.add(ViewItemInfo.getSeperator(sItemSeperatorSound));
            resultList.addAll(perItemInfoList);
        }

        //font tab
        perItemInfoList = getDescriptionsForFontTab(context);
        if (perItemInfoList != null && perItemInfoList.size() != 0) {
            resultList.add(ViewItemInfo.getSeperator(sItemSeperatorFont));
            resultList.addAll(perItemInfoList);
        }

        //keyboard tab
        perItemInfoList = getDescriptionsForKeyboardTab(context);
        if (perItemInfoList != null && perItemInfoList.size() != 0) {
            resultList.add(ViewItemInfo.getSeperator(sItemSeperatorKeyboard));
            resultList.addAll(perItemInfoList);
        }

        //dialer tab
        perItemInfoList = getDescriptionsForDialerTab(context);
        if (perItemInfoList != null && perItemInfoList.size() != 0) {
            resultList.add(ViewItemInfo.getSeperator(sItemSeperatorDialer));
            resultList.addAll(perItemInfoList);
        }

        // other tab
        perItemInfoList = getDescriptionsForOtherTab(context);
        if (perItemInfoList != null && perItemInfoList.size() != 0) {
            resultList.add(ViewItemInfo.getSeperator(sItemSeperatorOther));
            resultList.addAll(perItemInfoList);
        }
        return resultList;
    }

    /**
     * Uses the fixed two-entry array built at class load, so it works before any setup call.
     */
    public static final List<ViewItemInfo> getDescriptionsForHomeScreenExperience(Context context) {
        List<ViewItemInfo> resultList = new ArrayList<ViewItemInfo>();
        resultList.addAll(getDescriptions(context, sHomeScreenExperienceItems));
        return resultList;
    }

    /**
     * Lists only the sound section, whose separator is added even when the sound tab is empty.
     */
    public static final List<ViewItemInfo> getDescriptionsForMirrorMode(Context context) {
        List<ViewItemInfo> resultList = new ArrayList<ViewItemInfo>();

        resultList.add(ViewItemInfo.getSeperator(sItemSeperatorSound));
        resultList.addAll(getDescriptionsForSoundSetTab(context));

        return resultList;
    }


    /**
     * Flags that return a constant true leave their entries to depend only on the other conditions
     * checked in setupPersonalizeListItems.
     */
    private static final boolean isProjectForDefaultLauncher() {
        return true;
    }

    private static final boolean isProjectForTheme() {
        return true;
    }

    private static final boolean isProjectForFont() {
        return true;
    }

    private static final boolean isProjectForKeyboard() {
        return true;
    }

    private static final boolean isProjectForDialer() {
        return true;
    }

    private static final boolean isProjectForColor() {
        return true;
    }

    /**
     * Both tests must pass: the global setting must equal DOT_MATRIX_USED, and some activity must
     * resolve the dot view action. A missing setting reads as 0 and fails the first test.
     */
    private static final boolean isProjectForDotView(Context context) {
        int dbDotMatrixState;
        boolean bIsEnabled = false;
        dbDotMatrixState = Settings.Global.getInt(context.getContentResolver(), DOT_MATRIX_FRIST_USER, DOT_MATRIX_USE_DEFAULT);
        if (dbDotMatrixState == DOT_MATRIX_USED) {
            bIsEnabled = true;
        } else {
            bIsEnabled = false;
        }
        final Intent dotViewIntent = new Intent("com.htc.dotmatrix.DOTVIEW_SETTING");
        //whether dot view activity is exist
        PackageManager packageManager = context.getPackageManager();
        // resolveActivity returns null when no installed activity matches the intent, which leaves
        // bIsExist false.
        ResolveInfo resolaveinfo = packageManager.resolveActivity(dotViewIntent, 0);
        boolean bIsExist = false;
        if (resolaveinfo != null) {
            bIsExist = true;
        } else {
            bIsExist = false;
        }

        if (!(bIsExist && bIsEnabled)) {
            return false;
        }
        return true;
    }

    private static final boolean isProjectForHomeScreenStyle(Context context) {
        boolean bIsNeedShowHomeScreenStyle = Utilities.isNeedHomeScreenStyle(context);
        return bIsNeedShowHomeScreenStyle;
    }

    private static final boolean isProjectForWallpaper() {
        return true;
    }

    /**
     * Compares the display's usable size with its real size; any difference means system
     * decorations take part of the screen. For example, a real size of 1080x1920 against a usable
     * 1080x1794 gives true, and equal sizes give false.
     */
    private static final boolean isProjectForNavigationBar(Context context) {
        Point realSize = new Point();
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        windowManager.getDefaultDisplay().getRealSize(realSize);
        boolean isShow = !realSize.equals(size);

        return isShow;
    }

    /**
     * getActivityInfo throws NameNotFoundException when the component is not installed. The
     * exception is printed and the result stays false.
     */
    private static final boolean isNavigationRearrangeExists(Context context) {

        boolean bExists = false;

        PackageManager packageManager = context.getPackageManager();

        try {

            ActivityInfo info = packageManager.getActivityInfo(IntentUtil.NAVIGATION_REARRANGE_COMPONENT, 0);
            if (info != null) {
                bExists = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return bExists;
    }

    private static final boolean isProjectForLockScreenWallpaper() {
        return !AccCustomizationUtil.isLowEndDevice();
    }

    private static final boolean isProjectForAddToHome() {
        return true;
    }

    private static final boolean isProjectForPanelEdit() {
        return true;
    }

    /**
     * This is the negation of isProjectForDualSIM, so setupPersonalizeListItems takes exactly one
     * of two paths: the single ringtone entry or the per-slot entries.
     */
    private static final boolean isProjectForRingtone(Context context) {
        // If the project is 2 Slot CDMA or 2 Slot WCDMA, we will show it as slot to manage.
        return !isProjectForDualSIM(context);
    }

    private static final boolean isProjectForFirstSlotRingtoneCDMA(Context context) {
        // Only show this when project is 2 Slot CDMA
        return SettingUtil.is2SlotCDMAProject(context);
    }

    private static final boolean isProjectForSecondSlotRingtoneGSM(Context context) {
        // Only show this when dual SIM card
        return isProjectForDualSIM(context);
    }

    /**
     * A project counts as dual SIM when SettingUtil reports either 2-slot CDMA or 2-slot WCDMA.
     */
    private static final boolean isProjectForDualSIM(Context context) {
        return SettingUtil.is2SlotCDMAProject(context) || SettingUtil.is2SlotWCDMAProject(context);
    }

    private static final boolean isProjectForFirstSlotRingtoneWCDMA(Context context) {
        // Only show this when project is 2 Slot WCDMA
        return SettingUtil.is2SlotWCDMAProject(context);
    }

    private static final boolean isProjectForNotificationSound() {
        return true;
    }

    private static final boolean isProjectForAlarm() {
        return true;
    }

    private static final boolean isProjectForRingBackTone() {
        return SettingUtil.isKDDIProjects();
    }

    /**
     * The result is the negation of HtcWrapConfiguration.getMode(context, 1). If that call throws
     * HDKException the result is false, which hides the entries that need normal mode when setup
     * runs off the main thread.
     */
    private static final boolean isNormalMode(Context context) {
        boolean result = true;
        try {
            result = HtcWrapConfiguration.getMode(context, 1);
            result = !result;
        } catch (HDKLib0Util.HDKException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only when a default launcher component is returned and it equals
     * SimpleModeUtil.HTC_SENSE. A null component gives false without calling equals.
     */
    private static final boolean isHTCLauncher(Context context) {
        ComponentName componentName = DefaultLauncherUtil.getDefaultLauncherComponent(context);
        return componentName != null && SimpleModeUtil.HTC_SENSE.equals(componentName);
    }

    private static final boolean isMultipleLauncher(Context context) {
        // Delegates to DefaultLauncherUtil. The answer only matters off the main thread, where it
        // gates the default launcher entry.
        return DefaultLauncherUtil.isMultipleLauncher(context);
    }

    private static final boolean isProjectForPersonalizeFromComputer(Context context) {
        return false;
    }

    private static final boolean isProjectForChinaSense(Context context) {
        return AccCustomizationUtil.isChinaSense();
    }

    private static final boolean isProjectForADs(Context context) {
        return ADsConfigUtil.isSupportingAds(context);
    }

}
