/*
 * Static helpers for the personalize app: reading a customization Bundle from a content provider,
 * applying a wallpaper from a file, querying and toggling packages and components, tracking ROM
 * fingerprint changes in shared preferences, launching activities with failures caught, trimming
 * strings to 3-byte UTF-8, and probing multi-SIM phone type through reflection. Static state
 * includes the lazily cached icon size and the reflected Method handles, which are looked up once
 * and reused. Fingerprints persist under the PERSONALIZE_PREFERENCES file, one key per feature.
 * The SIM checks chain together: multi-SIM support is tested first, then the first slot's
 * subscription id is resolved and its phone type compared.
 */
package com.htc.home.personalize.util;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.htc.home.personalize.R;
import com.htc.home.personalize.SceneProvider.SceneStatusItemManager;
import com.htc.home.personalize.picker.util.SceneDefines;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Stack;

public final class Utilities {
    private static final String LOG_TAG = Logger.getLogTag(Utilities.class);

    /**
     * Width and height start at -1 as a "not loaded" marker and are filled together with the same
     * square icon size.
     */
    private static int sIconWidth = -1;
    private static int sIconHeight = -1;
    private static final Paint sPaint = new Paint();
    private static final Rect sBounds = new Rect();
    private static final Rect sOldBounds = new Rect();
    private static Canvas sCanvas = new Canvas();
    public static final int ALL_PROGRAM_LIST_DEFAULT_PRIORITY = 200;
    //SharedPreferences Key for RomVersion
    public static final String PERSONALIZE_PREFERENCES = "PersonalizeSummary";
    /**
     * Separate keys let the theme and wallpaper features each detect a ROM change on their own;
     * each check overwrites only its own key.
     */
    public static final String PREFERENCE_KEY_ROM_VERSION_THEME = "rom_version_theme";
    public static final String PREFERENCE_KEY_ROM_VERSION_WALLPAPER = "rom_version_wallpaper";

    public static final int DOCK_STATE_LAUNCHED = 0;
    public static final int DOCK_STATE_TERMINATED = 1;
    public static final String EXTRA_DOCK_TYPE = "dock_type";

    /**
     * Content provider URI whose first row's "value" column holds a marshalled Bundle, read by
     * getModuleBundle.
     */
    private static final String CUSTOMIZATION_URI_STRING = "content://customization_settings/SettingTable/application_Launcher";
    private static final int MAX_READBUFFER = 4096;

    public static final ComponentName HOME_SCREEN_STYLE_COMPONENT = new ComponentName(
            "com.htc.home.personalize", "com.htc.home.personalize.picker.HomeScreenStylePicker");
    public static final ComponentName SIMPLE_MODE_ENTRY_COMPONENT = new ComponentName(
            "com.htc.home.personalize", "com.htc.home.personalize.SimpleModeEntryActivity");

    public static final String REPLACEMENT_CHAR = "";
    public static final String LAST_3_BYTE_UTF_CHAR = "\uFFFF";

    static {
        // PaintFlagsDrawFilter takes bits to clear and then bits to set, so every draw on sCanvas
        // turns dithering off and bitmap filtering on.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Collator for the default locale at class load, shared for locale-aware string ordering.
     */
    public static Collator sCollator = Collator.getInstance();

    /**
     * Reads the platform app_icon_size dimension only on the first call; later calls keep the
     * cached value.
     */
    private static void getIconWidthHeight(Context context) {
        Resources resources = context.getResources();
        if (sIconWidth == -1)
            sIconWidth = sIconHeight = (int) resources
                    .getDimension(android.R.dimen.app_icon_size);
    }

    /**
     * Returns -1 until the Context overload has loaded the size; width and height share this one
     * value.
     */
    public static int getIconWidthHeight() {
        return sIconWidth;
    }

    public static Bundle byteArrayToBundle(byte[] byteArray) {
        Parcel parcel = Parcel.obtain();
        // Copies the raw bytes into the parcel, which leaves the read position at the end of the
        // data.
        parcel.unmarshall(byteArray, 0, byteArray.length);
        // Rewinds to the start; without it readFromParcel would begin past the data and produce an
        // empty or corrupt Bundle.
        parcel.setDataPosition(0);

        Bundle result = new Bundle();
        result.readFromParcel(parcel);
        // Returns the parcel to the pool once the Bundle has been read out of it.
        parcel.recycle();

        return result;
    }

    public static Bundle getModuleBundle(Context context) {

        Bundle result = null;
        Uri uri = Uri.parse(CUSTOMIZATION_URI_STRING);
        // An unstable client is used, so a provider crash surfaces as an exception here and not as
        // a crash of this process.
        ContentProviderClient cpc = context.getContentResolver()
                .acquireUnstableContentProviderClient(uri);

        Cursor cursor = null;
        try {
            // Any failure in the query or the unmarshalling, including one with no provider
            // client, falls to the catch below, is logged, and yields the empty Bundle created
            // after the finally block.
            cursor = cpc.query(uri, null, null, null, null);

            // Only the first row is read; an empty cursor leaves result null.
            if (cursor != null && cursor.moveToFirst()) {
                int byteValueIdx = cursor
                        .getColumnIndexOrThrow("value");
                byte[] byteValue = cursor.getBlob(byteValueIdx);
                result = byteArrayToBundle(byteValue);
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Exception at getModuleBundle", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The client is released whether or not the query succeeded, so the provider
            // connection is not held open.
            if (cpc != null) {
                cpc.release();
            }
        }

        // Callers always get a non-null Bundle, empty when nothing could be read.
        if (result == null) {
            result = new Bundle();
        }

        return result;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts a network that is still connecting as available, so a true result does not
        // promise a connection is ready yet.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static void logThreadInfo() {
        Logger.d(LOG_TAG, "mainLooper: " + Looper.getMainLooper() + ", myLooper: " + Looper.myLooper());
        Logger.d(LOG_TAG, "current thread id: " + Thread.currentThread().getId());
    }
    
    /**
     * Result codes for applyWallpaper: 1 on success, 2 when WallpaperManager throws
     * IndexOutOfBoundsException, 3 for any other exception such as a missing file.
     */
    public static final int APPLY_SUCCESS = 1;
    private static final int APPLY_INDEX_OUT_OF_BOUND = 2;
    private static final int SET_WALLPAPER_FAIL = 3;
    public static int applyWallpaper(Context context, String wallpaperPath) {
        
        int result = APPLY_SUCCESS;
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(wallpaperPath));
            WallpaperManager manager = WallpaperManager.getInstance(context);
            manager.setStream(is);
            // Returning from inside try still runs the finally block, so the stream is closed on
            // success too.
            return result;
        }  catch (IndexOutOfBoundsException e) {
            Logger.w(LOG_TAG, "No wallpaper: " + e);
            result = APPLY_INDEX_OUT_OF_BOUND;
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Failed to set wallpaper: " + e);
            result = SET_WALLPAPER_FAIL;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Logger.e(LOG_TAG, "Fail to close wallpaper input stream", e);
            }
        }
        
        // The failure toast is shown for both error codes; the caller gets the code and needs no
        // toast of its own.
        if(result != APPLY_SUCCESS) {
            Resources resources = context.getResources();
            Toast.makeText(context, resources.getString(R.string.apply_wallpaper_fail),Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    public final static long getFolderSize(File folder) {
        long size = 0;

        if (null != folder) {
            // Walks the tree with an explicit stack, not recursion, so deep folder trees cannot
            // overflow the call stack.
            Stack<File> allFiles = new Stack<File>();
            allFiles.add(folder);

            while (!allFiles.isEmpty()) {
                File currentFolder = allFiles.pop();

                File[] subFiles = currentFolder.listFiles();
                if (subFiles != null) {
                    for (File file : subFiles) {
                        // Folders are pushed to be listed later and files add their length; for a
                        // folder holding a.txt (10 bytes) and sub/b.txt (5 bytes) the result is
                        // 15.
                        if (file.isDirectory()) {
                            allFiles.add(file);
                        } else {
                            size += file.length();
                        }
                    }
                } else {
                    Logger.w(LOG_TAG, "currentFolder.listFiles() is null");
                }
            }

        } else {
            Logger.w(LOG_TAG, "folder is null.");
        }

        // Returns 0 for a null folder, an empty folder, or a path that cannot be listed.
        return size;
    }

    /**
     * Return installed date of the specific package name.
     *
     * @param context The content context.
     * @param packageName The specific package name.
     *
     * @return the time when this package was first installed. Units are as
     *         per {@link System#currentTimeMillis}.
     */
    public final static long getFirstInstalledTime(Context context, String packageName) {

        long firstInstalledTime = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays 0 when the package is not installed, so 0 means "unknown", not a real timestamp.
        if (packageInfo != null) {
            firstInstalledTime = packageInfo.firstInstallTime;
        }
        return firstInstalledTime;
    }

    /**
     * Check the package is system package or not.
     *
     * @param context The content context.
     * @param packageName The package name.
     *
     * @return true for system package. otherwise false.
     */
    public final static boolean isSystem(Context context, String packageName) {

        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but whose data
            // was kept.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG, "No such package matches the given name " + packageName);
            e.printStackTrace();
            return result;
        }
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            // Only the FLAG_SYSTEM bit of the application flags decides the result.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isLoadingCustomizeComplete(Context context) {
        boolean bLoadingComplete = false;

        String strLoadingStatus = SceneStatusItemManager.getLoadingStatus(context);
        // Only the exact status string "STATUS_COMPLETE" counts; null or any other status reads as
        // not complete.
        if ("STATUS_COMPLETE".equals(strLoadingStatus)) {
            bLoadingComplete = true;
        }
        Logger.d(LOG_TAG, "isLoadingCustomizeComplete: " + bLoadingComplete);
        return bLoadingComplete;
    }

    public static boolean isNeedHomeScreenStyle (Context context) {
        boolean bIsHasTwoScene = false;
        // Evaluated before the scene check, so the package lookup and its log line happen on every
        // call.
        boolean bIsSimpleModeExist = Utilities.isSimpleModeExist(context);
        if(SceneDefines.getDefaultSceneId() == 2) {
            bIsHasTwoScene = true;
        }
        boolean bIsNeedShowHomeScreenStyle = false;
        // The style picker is needed when the default scene id is 2 or the simple launcher package
        // is installed; either is enough.
        if (bIsHasTwoScene || bIsSimpleModeExist) {
            bIsNeedShowHomeScreenStyle = true;
        }
        Logger.d(LOG_TAG, "isNeedHomeScreenStyle bIsNeedShowHomeScreenStyle = %b, bIsHasTwoScene = %b, bIsSimpleModeExist= %b"
                , bIsNeedShowHomeScreenStyle, bIsHasTwoScene, bIsSimpleModeExist);
        return bIsNeedShowHomeScreenStyle;
    }

    public static boolean isSimpleModeExist(Context context) {
        boolean isExist = false;
        PackageManager packageMgr = context.getPackageManager();

        try {
            // Installation is the only test: the lookup throws when the package is absent, and any
            // Throwable, not just NameNotFoundException, reads as absent.
            packageMgr.getPackageInfo("com.htc.simplelauncher", 0);
            isExist = true;
        } catch (Throwable e) {
            Logger.e(LOG_TAG, "SimpleLauncher not found: %s", "com.htc.simplelauncher");
        }
        return isExist;
    }


    public static void setComponentEnabled(Context context, String strPackageName, String strClazz, boolean isEnabled) {
        ComponentName componentName = new ComponentName(strPackageName, strClazz);
        Logger.d(LOG_TAG, "set componentName " + componentName + " Enabled = "  + isEnabled);
        // DONT_KILL_APP applies the enabled or disabled state without stopping the package that
        // owns the component.
        context.getPackageManager().setComponentEnabledSetting(componentName,
                isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void setComponentEnabled(Context context, ComponentName componentName, boolean isEnabled) {
        Logger.d(LOG_TAG, "set componentName " + componentName + " Enabled = " + isEnabled);
        context.getPackageManager().setComponentEnabledSetting(componentName,
                isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }


    public static void setApplicationEnabled(Context context, String strPackage, boolean isEnabled) {
        Logger.d(LOG_TAG, "set strPackage " + strPackage + " Enabled = "  + isEnabled);
        try {
            // Passing 0 as flags leaves out DONT_KILL_APP, unlike the component setters above.
            context.getPackageManager().setApplicationEnabledSetting(strPackage,
                    isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        } catch (IllegalArgumentException e) {
            Logger.e(LOG_TAG, "setApplicationEnabled IllegalArgumentException %s", strPackage);
        }

    }

    public static boolean isComponentDisabled(Context context, ComponentName componentname)
    {
        boolean isDisabled = false;
        int enableSetting = context.getPackageManager().getComponentEnabledSetting(componentname);

        switch (enableSetting)
        {
            // Only an explicit DISABLED state counts; DEFAULT, ENABLED and other disabled variants
            // all return false.
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                isDisabled = true;
                break;
            default:
                break;
        }
        return isDisabled;
    }

    /**
     * Marks whether the scene previews are to be drawn again.
     */
    public static void editReDrawFlag(SharedPreferences preferences, boolean bNeedRedraw) {
        preferences.edit().putBoolean("NeedRedrawScenePreivewImage", bNeedRedraw).commit();
    }

    /**
     * Records the Android version the scene previews were drawn for.
     */
    public static void recordVersion(SharedPreferences preferences) {
        preferences.edit().putInt("AndroidCurrentVersion", Build.VERSION.SDK_INT).commit();
    }

    private static void setRomVersion(Context context, String strRomVersion, String strKey) {
        Logger.d(LOG_TAG, "setRomVersion %s", strRomVersion);
        SharedPreferences settings = context
                .getSharedPreferences(Utilities.PERSONALIZE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(strKey, strRomVersion);
        editor.commit();
    }

    private static String getRomVersion(Context context, String strKey) {
        String strRomversion = null;
        SharedPreferences settings = context
                .getSharedPreferences(Utilities.PERSONALIZE_PREFERENCES, Context.MODE_PRIVATE);
        strRomversion = settings.getString(strKey, "");

        Logger.d(LOG_TAG, "getRomVersion %s", strRomversion);

        return strRomversion;
    }

    public static boolean isRomVersionChange(Context context, String strKey) {
        boolean bIsRomVersionChange = true;

        String strPastRomVer = getRomVersion(context, strKey);
        // The build fingerprint stands for the ROM version; any change to it counts as a new ROM.
        String strCurrentRomVer = Build.FINGERPRINT;

        // On first use the stored value is "" from getRomVersion, so the result is true and the
        // fingerprint is saved.
        if (strCurrentRomVer.equals(strPastRomVer)) {
            bIsRomVersionChange = false;
        } else {
            // Saving the new fingerprint here means only the first call after an update returns
            // true; later calls with the same key return false.
            setRomVersion(context, strCurrentRomVer, strKey);
        }
        return bIsRomVersionChange;
    }

    public static boolean startActivitySafely(Context context, Intent intent){
        return startActivitySafely(context,intent,null,true);
    }
    
    public static boolean startActivitySafely(Context context, Intent intent, boolean push_in_activity_stack){
        return startActivitySafely(context,intent,null,push_in_activity_stack);
    }
    
    public static boolean startActivitySafely(Context context, Intent intent, View v, boolean push_in_activity_stack){
        boolean isSuccess = true;
        Logger.d(LOG_TAG, "startActivitySafely: %s, %s", context, intent);
        // A null context or intent fails early and nothing is logged beyond the entry line.
        if (context == null || intent == null) {
            return false;
        }
        if(push_in_activity_stack)
        {
            // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the flag
            // is added to the caller's intent object itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w(LOG_TAG, "[startActivitySafely] Activity not found: intent=%s", intent);
            isSuccess = false;
        } catch (SecurityException e) {
            Logger.w(LOG_TAG, "[startActivitySafely] Insufficient permissions to launch activity: intent=%s", intent);
            isSuccess = false;
        } catch (NullPointerException e) {
            Logger.w(LOG_TAG, "[startActivitySafely] NullPointerException when launch activity: intent=%s", intent);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * str must be non-null; the loop walks it by code point, not by char, so a surrogate pair is
     * read as one character.
     */
    public static String toValid3ByteUTF8String(String str){
        int length = str.length();
        StringBuilder sb = new StringBuilder(length);
        for (int offset = 0; offset < length;) {
            int codePoint = str.codePointAt(offset);
            // Moves 2 chars for a supplementary code point and 1 otherwise, so the offset never
            // lands inside a surrogate pair.
            offset += Character.charCount(codePoint);
            // convert UTF-8 4-byte char into replacement char
            if (codePoint > LAST_3_BYTE_UTF_CHAR.codePointAt(0)){
                sb.append(REPLACEMENT_CHAR);
            } else if (!Character.isValidCodePoint(codePoint)) {
                sb.append(REPLACEMENT_CHAR);
            } else {
                sb.appendCodePoint(codePoint);
            }
        }

        return sb.toString();
    }
    
    // ************** SIM CARD feature related **************
    private static final int SUB1 = 0;
    private static final int SUB2 = 1;
    private static final int PHONE_TYPE_NONE = 0;
    private static final int PHONE_TYPE_GSM = 1;
    private static final int PHONE_TYPE_CDMA = 2;

    /**
     * Cached reflective handle; it stays null when the lookup fails, so each later call tries the
     * lookup again.
     */
    private static Method sGetSubId = null;
    private static Method getMethodGetSubId () {
        if (null == sGetSubId) {
            try {
                // getSubId is looked up on SubscriptionManager with an int slot parameter and
                // called statically in getSubId below.
                sGetSubId = SubscriptionManager.class.getDeclaredMethod("getSubId", int.class);
             } catch (NoSuchMethodException e) {
                 e.printStackTrace();
                 sGetSubId = null;
             }
         }

         return sGetSubId;
    }

     private static Method sIsMultiSimEnabled = null;
     private static Method getMethodIsMultiSimEnabled () {
         if (null == sIsMultiSimEnabled) {
             try {
                 sIsMultiSimEnabled = TelephonyManager.class.getDeclaredMethod("isMultiSimEnabled", new Class[]{});
             } catch (NoSuchMethodException e) {
                 e.printStackTrace();
                 sIsMultiSimEnabled = null;
             }
         }

         return sIsMultiSimEnabled;
    }

    private static Method sGetCurrentPhoneType = null;

    private static Method getMethodGetCurrentPhoneType () {
        if (null == sGetCurrentPhoneType) {
            try {
                // Tries the int-parameter form first and, if absent, the long-parameter form; null
                // when neither exists.
                sGetCurrentPhoneType = TelephonyManager.class.getDeclaredMethod("getCurrentPhoneType", int.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                try {
                    sGetCurrentPhoneType = TelephonyManager.class.getDeclaredMethod("getCurrentPhoneType", long.class);
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                    sGetCurrentPhoneType = null;
                }
            }
        }

        return sGetCurrentPhoneType;
    }

    private static int getSubId (int sub) {
        Object obj_subId = null;
        // Integer.MAX_VALUE marks "no subscription id", returned when the method is missing, the
        // call throws, or the result is neither int[] nor long[].
        int sub1Id = Integer.MAX_VALUE;
        Method mSubId = getMethodGetSubId();
        if (null != mSubId) {
            try {
                obj_subId = mSubId.invoke(null, sub);
            } catch (Exception e) {
                e.printStackTrace();
                obj_subId = null;
            }
        }

        if (null != obj_subId) {
            try {
                // The method returns an array; only its first element is used, read from int[] or,
                // failing the cast, from long[] narrowed to int.
                sub1Id = ((int[]) obj_subId)[0];
            } catch (ClassCastException cce) {
                try {
                    sub1Id = (int) ((long[]) obj_subId)[0];
                } catch (ClassCastException classCastException) {
                    Logger.e(LOG_TAG, "getSubId: can not class cast to int and long");
                    sub1Id = Integer.MAX_VALUE;
                }
            }
        }

        return sub1Id;
    }

    private static int getSub1Id() {
        return getSubId(SUB1);
    }

    private static int getSub2Id() {
        return getSubId(SUB2);
    }

    private static boolean isMultiSimEnabled(Context $context) {
        Object obj_enabled = null;
        boolean bEnabled = false;
        TelephonyManager tm = (TelephonyManager) $context.getSystemService(Context.TELEPHONY_SERVICE);
        Method mIsMultiSimEnabled = getMethodIsMultiSimEnabled();
        if (null != mIsMultiSimEnabled) {
            try {
                // The handle is invoked on the TelephonyManager instance because the method is not
                // static.
                obj_enabled = mIsMultiSimEnabled.invoke(tm, new Object[]{});
            } catch (Exception e) {
                e.printStackTrace();
                // A failed call is treated as multi-SIM disabled.
                obj_enabled = false;
            }
        }

        if (null != obj_enabled) {
            bEnabled = (boolean) obj_enabled;
        }

        Logger.d(LOG_TAG, "isMultiSimEnabled: " + bEnabled);
        return bEnabled;
    }

    private static int getCurrentPhoneType(Context $context, int subId) {
        int phoneType = PHONE_TYPE_NONE;
        Object obj_phoneType = null;
        TelephonyManager tm = (TelephonyManager) $context.getSystemService(Context.TELEPHONY_SERVICE);
        Method mGetCurrentPhoneType = getMethodGetCurrentPhoneType();
        if (null != mGetCurrentPhoneType) {
            try {
                obj_phoneType = mGetCurrentPhoneType.invoke(tm, new Object[]{subId});
            } catch (Exception e) {
                e.printStackTrace();
                // A failed call falls back to PHONE_TYPE_NONE, so both dual-phone checks then
                // return false.
                obj_phoneType = PHONE_TYPE_NONE;
            }
        }
        if (null != obj_phoneType) {
            // The boxed result is unboxed to int; for an int subId of 0 and a result of 2 the slot
            // reads as CDMA.
            phoneType = (int) obj_phoneType;
        }

        Logger.d(LOG_TAG, "CurrentPhoneType: " + phoneType);
        return phoneType;
    }

    public static boolean dualPhoneEnable(Context $context) {
        boolean bDualPhoneEnable = false;
        // Short-circuit && means the subscription id and phone type are fetched only when
        // multi-SIM is enabled; true only if the first slot is CDMA.
        bDualPhoneEnable = isMultiSimEnabled($context)
                && (PHONE_TYPE_CDMA == getCurrentPhoneType($context, getSub1Id()));
        Logger.d(LOG_TAG, "dualPhoneEnable: " + bDualPhoneEnable);
        return bDualPhoneEnable;
    }

    public static boolean dualGSMPhoneEnable(Context $context) {
        boolean bDualGSMPhoneEnable = false;
        // Same chain as dualPhoneEnable, but true only if the first slot reports the GSM phone
        // type.
        bDualGSMPhoneEnable = isMultiSimEnabled($context)
                && (PHONE_TYPE_GSM == getCurrentPhoneType($context, getSub1Id()));
        Logger.d(LOG_TAG, "dualGSMPhoneEnable: " + bDualGSMPhoneEnable);
        return bDualGSMPhoneEnable;
    }
    // ************** End of SIM CARD feature related **************

    public static String getAppCurrentThemePath(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Settings.System.getString returns null when the setting has never been written.
        return Settings.System.getString(resolver, "htc_current_theme");
    }

    public static String getSysCurrentThemePath(Context context) {
        ContentResolver resolver = context.getContentResolver();
        return Settings.System.getString(resolver, "htc_current_theme_sys");
    }

    public static boolean isManagedProfile(UserManager userManager) {
        // Looks up the profile of the user this process runs as; the result is true only for a
        // managed (work) profile.
        UserInfo info = userManager.getUserInfo(userManager.getUserHandle());
        return info.isManagedProfile();
    }
}
