package com.htc.home.personalize.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.htc.home.personalize.storedatamanager.StoreDataConsts;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

/**
 * Device and project settings that the screens ask. The project flags of the maker's builds
 * (KDDI, Sense 4.0a, map live wallpaper, count text) are off on a device that is not one of them.
 */
public class SettingUtil {
    private static final String LOG_TAG = Logger.getLogTag(SettingUtil.class);
    public static final boolean localLOGD = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private static int sScreenShortAxisLength;
    private static int sScreenLongAxisLength;

    /**
     * Reads the screen's axis lengths in pixels.
     */
    public static void loadSettings(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sScreenShortAxisLength = Math.min(metrics.widthPixels, metrics.heightPixels);
        sScreenLongAxisLength = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /** 0 until the settings are loaded. */
    public static int getScreenShortAxisLength() {
        return sScreenShortAxisLength;
    }

    public static int getScreenLongAxisLength() {
        return sScreenLongAxisLength;
    }

    /**
     * A tablet has a smallest screen width of 600dp or more.
     */
    public static boolean isTabletDevice() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The store is installed when an activity answers its dispatch action.
     */
    public static boolean isHTCStoreInstalled(Context context) {
        Intent intent = new Intent(StoreDataConsts.ACTION_DETAIL_LAUNCH);
        boolean installed = intent.resolveActivity(context.getPackageManager()) != null;
        Logger.d(LOG_TAG, "isHTCStoreInstalled: %b", installed);
        return installed;
    }

    public static boolean is2SlotCDMAProject(Context context) {
        return is2SlotProject(context, TelephonyManager.PHONE_TYPE_CDMA);
    }

    public static boolean is2SlotWCDMAProject(Context context) {
        return is2SlotProject(context, TelephonyManager.PHONE_TYPE_GSM);
    }

    private static boolean is2SlotProject(Context context, int phoneType) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneCount() == 2 && tm.getPhoneType() == phoneType;
    }

    public static boolean isKDDIProjects() {
        return false;
    }

    public static boolean isSense40aProject() {
        return false;
    }

    public static boolean isHideMapLiveWallpaper() {
        return false;
    }

    public static boolean isCountTextOnSecondText() {
        return false;
    }
}
