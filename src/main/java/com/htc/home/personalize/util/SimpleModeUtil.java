/*
 * Switches the device between a simple mode and a normal mode. It enables or disables the simple
 * launcher package, flips a configuration mode flag through HtcWrapConfiguration, and swaps three
 * per-mode settings: font scale, default ringtone and vibrate-when-ringing. Each setting has a
 * live system value and two stored Settings.System slots, one per mode. On a switch, a background
 * thread first saves the live value into the slot of the mode being left, then reads the slot of
 * the mode being entered and applies it. Reads of a missing slot fall back to a fixed default per
 * mode, and a separate method sets the preferred home activity to one of the two launcher
 * components.
 */
package com.htc.home.personalize.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.htc.lib0.HDKLib0Util;
import com.htc.lib2.configuration.HtcWrapConfiguration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SimpleModeUtil {

    private static final String LOG_TAG = Logger.getLogTag(SimpleModeUtil.class);

    /**
     * -1 marks a stored font scale as missing. The other four are the scale factors compared
     * against, and only FONT_SIZE_HUGE gets special handling in setFontSize.
     */
    public static final float FONT_SIZE_UNKNOWN = -1;
    public static final float FONT_SIZE_DEFAULT = 1.0f;
    public static final float FONT_SIZE_LARGE = 1.15f;
    public static final float FONT_SIZE_EXTRALARGE = 1.3f;
    public static final float FONT_SIZE_HUGE = 1.45f;

    /**
     * -1 is the not-stored value used when reading the per-mode vibration slots; 0 and 1 are the
     * values written to the system vibrate_when_ringing key.
     */
    public static final int VIBRATE_WHEN_RINGING_UNKNOWN = -1;
    public static final int VIBRATE_WHEN_RINGING_OFF = 0;
    public static final int VIBRATE_WHEN_RINGING_ON = 1;

    public static final String VIBRATE_WHEN_RINGING = "vibrate_when_ringing";

    /**
     * Keys of the per-mode Settings.System slots. The FromSettingProvider readers pick their
     * fallback default by comparing against exactly these strings, so any other key gets no
     * default.
     */
    public static final String FONTSIZE_SIMPLE_MODE = "fontsize_simple_mode";
    public static final String FONTSIZE_NORMAL_MODE = "fontsize_normal_mode";

    public static final String VIBRATE_SIMPLE_MODE = "vibrate_simple_mode";
    public static final String VIBRATE_NORMAL_MODE = "vibrate_normal_mode";

    /**
     * Package enabled on entering simple mode and disabled on leaving it; it is the same package
     * as SIMPLE_LAUNCHER.
     */
    public static final String SIMPLE_LAUNCHER_PACKAGE_NAME = "com.htc.simplelauncher";
    /**
     * The two home components that setSimpleModeEnabled chooses between.
     */
    public static final ComponentName HTC_SENSE = new ComponentName("com.htc.launcher",
            "com.htc.launcher.Launcher");

    public static final ComponentName SIMPLE_LAUNCHER = new ComponentName("com.htc.simplelauncher",
            "com.htc.simplelauncher.Launcher");

    /**
     * Makes SIMPLE_LAUNCHER (true) or HTC_SENSE (false) the preferred home activity. It first
     * clears the preferences of every package that currently holds a MAIN/HOME preferred filter,
     * so the new preference does not compete with an old one. Clearing is per package, so any
     * other preferred activities of those packages are dropped as well.
     */
    public static void setSimpleModeEnabled(Context context, boolean bEnabled) {
        PackageManager pm = context.getPackageManager();

        ArrayList<IntentFilter> intentList = new ArrayList<IntentFilter>();
        ArrayList<ComponentName> cnList = new ArrayList<ComponentName>();
        // Fills the two lists in parallel, so index i of intentList is the filter registered for
        // component i of cnList.
        context.getPackageManager().getPreferredActivities(intentList, cnList, null);
        for (int i = 0; i < cnList.size(); i++) {
            IntentFilter dhIF = intentList.get(i);
            if (dhIF.hasAction(Intent.ACTION_MAIN) && dhIF.hasCategory(Intent.CATEGORY_HOME)) {
                context.getPackageManager().clearPackagePreferredActivities(cnList.get(i).getPackageName());
            }
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        // A failed query is rethrown as an unchecked RuntimeException rather than leaving the
        // preference unchanged without notice.
        try {
            list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            throw new RuntimeException("Package manager has died", e);
        }

        ComponentName launcher = bEnabled? SIMPLE_LAUNCHER:HTC_SENSE;
        // The filter is the home intent plus CATEGORY_DEFAULT, the category that
        // MATCH_DEFAULT_ONLY requires of the activities in the query result.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        // The preference is registered against the full set of candidate home activities and the
        // highest match score among them. With no candidates, N is 0, set is empty and bestMatch
        // stays 0. Example: match values 0x108000 and 0x100000 give bestMatch 0x108000.
        final int N = list.size();
        final ComponentName[] set = new ComponentName[N];
        int bestMatch = 0;
        for (int i = 0; i < N; i++) {
            ResolveInfo r = list.get(i);
            set[i] = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
            if (r.match > bestMatch) bestMatch = r.match;
        }
        try {
            pm.addPreferredActivity(filter, bestMatch, set, launcher);
        } catch (Exception e) {
            throw new RuntimeException("Package manager has died", e);
        }
    }

    /**
     * Prefers the HTC font scale. A value of 0 from it is taken as not set, and the standard
     * Configuration.fontScale is returned instead.
     */
    public static float getCurrentFontSize(Context context) {
        float fScale = HtcWrapConfiguration.getHtcFontscale(context);
        if (fScale == 0) {
            Configuration conf = context.getResources().getConfiguration();
            fScale = conf.fontScale;
        }

        Logger.d(LOG_TAG, "getCurrentFontSize %f", fScale);

        return fScale;
    }

    /*
     * Applies the font scale on a background thread. The huge size is stored as the HTC
     * specific scale, while the system configuration falls back to extra large.
     */
    public static void setFontSize(final Context context, final float fScale) {

        // Runs the configuration updates off the caller's thread, so setFontSize returns before
        // the scale is applied, and the outcome is only logged.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Resources res = context.getResources();

                Configuration mCurConfig = res.getConfiguration();
                mCurConfig.fontScale = fScale;

                boolean bIsSuccessful = true;
                try {

                    // Example: fScale 1.45 stores HTC scale 1.45 with specific scale 1.3 and puts
                    // 1.3 into the configuration; fScale 1.15 leaves all three at 1.15.
                    float specific_fontScale = fScale;
                    if (fScale == SimpleModeUtil.FONT_SIZE_HUGE) {
                        specific_fontScale = SimpleModeUtil.FONT_SIZE_EXTRALARGE;
                        mCurConfig.fontScale = SimpleModeUtil.FONT_SIZE_EXTRALARGE;
                    }
                    HtcWrapConfiguration.setHtcFontscale(context, fScale, specific_fontScale);
                    res.updateConfiguration(mCurConfig, null);
                    // A false result is turned into an exception so that it takes the same retry
                    // path as a thrown failure.
                    if (!updatePersistentConfiguration(context, mCurConfig)) {
                        throw new RuntimeException("updatePersistentConfiguration returned false");
                    }
                } catch (Exception ex1) {
                    Logger.w(LOG_TAG, "1st RemoteException from updatePersistentConfiguration:" + ex1);
                    ex1.printStackTrace();
                    // A single retry after 50 ms, of the persistent update only; the HTC scale and
                    // the local resources are not set again here.
                    try {
                        Thread.sleep(50);
                        bIsSuccessful = updatePersistentConfiguration(context, mCurConfig);
                    } catch (Exception ex2) {
                        Logger.w(LOG_TAG, "2nd RemoteException from updatePersistentConfiguration:" + ex2);
                        ex2.printStackTrace();
                        bIsSuccessful = false;
                    }
                }
            }

            // Reaches ActivityManagerNative.getDefault().updatePersistentConfiguration through
            // reflection, so the class and methods are looked up at run time. Any failure,
            // including a missing class or method, is logged and reported as false.
            private boolean updatePersistentConfiguration(Context context, Configuration conf) {
                boolean successful = true;
                try {
                    Class<?> c = Class.forName("android.app.ActivityManagerNative");
                    Method method = c.getMethod("getDefault");
                    Object obj = method.invoke(null);
                    method = obj.getClass().getMethod("updatePersistentConfiguration", Configuration.class);
                    method.invoke(obj, conf);
                } catch (Exception ex1) {
                    Logger.w(LOG_TAG, "RemoteException from updatePersistentConfiguration:" + ex1);
                    ex1.printStackTrace();
                    successful = false;
                }

                return successful;
            }
        });
        thread.start();
    }

    /**
     * Writes under whichever key is passed; the mode-switch code passes FONTSIZE_SIMPLE_MODE or
     * FONTSIZE_NORMAL_MODE.
     */
    public static void saveFontSizeToSettingProvider(Context context, String strMode, float fScale) {
        ContentResolver CR = context.getContentResolver();
        Settings.System.putFloat(CR, strMode, fScale);
    }

    public static float getFontSizeFromSettingProvider(Context context, String strMode) {
        ContentResolver CR = context.getContentResolver();

        // An unset key reads as -1, which is then replaced by the mode default: simple mode gives
        // 1.15, normal mode 1.0, and any other key returns -1 unchanged. A slot that explicitly
        // holds -1 is treated the same as an unset one.
        float fScale = Settings.System.getFloat(CR, strMode, FONT_SIZE_UNKNOWN);
        if (fScale == FONT_SIZE_UNKNOWN && strMode.equals(FONTSIZE_SIMPLE_MODE)) {
            fScale = FONT_SIZE_LARGE;
        } else if (fScale == FONT_SIZE_UNKNOWN && strMode.equals(FONTSIZE_NORMAL_MODE)) {
            fScale = FONT_SIZE_DEFAULT;
        }

        return fScale;
    }

    /**
     * All four ringtone types read the same system default ringtone. Any other type, such as the
     * per-mode types 210 or 110, returns null.
     */
    public static Uri getCurrentRingtone(Context context, int type) {
        Uri uri = null;
        switch (type) {
            case SoundConst.TYPE_RINGTONE_GSM:
                uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
                break;
            case SoundConst.TYPE_RINGTONE_CDMA:
                uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
                break;
            case SoundConst.TYPE_RINGTONE_WCDMA:
                uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
                break;
            case SoundConst.TYPE_RINGTONE:
                uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
                break;
        }

        if (uri != null)
            Logger.i(LOG_TAG, "getCurrentRingtone uri= %s type= %d", uri.toString(), type);
        else
            Logger.i(LOG_TAG, "getCurrentRingtone uri=null type= %d", type);

        return uri;
    }

    /**
     * Only TYPE_RINGTONE (10) writes the system default ringtone; every other type is logged and
     * ignored.
     */
    public static void setCurrentRingtone(Context context, Uri uri, int type) {
        if (uri != null)
            Logger.i(LOG_TAG, "setCurrentRingtone uri= %s type= %d", uri.toString(), type);
        else
            Logger.i(LOG_TAG, "setCurrentRingtone uri=null type= %d", type);

        switch (type) {
            case SoundConst.TYPE_RINGTONE: {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            }
            break;
        }
    }

    public static Uri getRingtoneFromSettingProvider(Context context, int type) {
        ContentResolver CR = context.getContentResolver();

        // Maps the per-mode type to its Settings.System key. Types other than 210 and 110 leave
        // mode null, and the method returns null.
        String mode = null;
        switch (type) {
            case SoundConst.TYPE_RINGTONE_SIMPLE_MODE:
                mode = SoundConst.RINGTONE_SIMPLE_MODE;
                break;
            case SoundConst.TYPE_RINGTONE_NORMAL_MODE:
                mode = SoundConst.RINGTONE_NORMAL_MODE;
                break;
        }

        Uri uri = null;
        if (mode == null) {
            uri = null;
        } else {
            // A stored string wins. Only when the key is unset does the method look up that mode's
            // bundled ringtone file in the media store, and that lookup may itself give null.
            String uriStr = Settings.System.getString(CR, mode);
            if (uriStr != null) {
                uri = Uri.parse(uriStr);
            } else {
                switch (type) {
                    case SoundConst.TYPE_RINGTONE_SIMPLE_MODE:
                        uri = getAudioContentUriFromFilePath(SoundConst.SIMPLE_RINGTONE, CR);
                        break;
                    case SoundConst.TYPE_RINGTONE_NORMAL_MODE:
                        uri = getAudioContentUriFromFilePath(SoundConst.NORMAL_RINGTONE, CR);
                        break;
                }
            }
        }

        return uri;
    }

    /**
     * Types other than the two per-mode types are ignored. A null uri is written as a null value
     * rather than skipped.
     */
    public static void saveRingtoneToSettingProvider(Context context, int type, Uri uri) {
        ContentResolver CR = context.getContentResolver();

        String mode = null;
        switch (type) {
            case SoundConst.TYPE_RINGTONE_SIMPLE_MODE:
                mode = SoundConst.RINGTONE_SIMPLE_MODE;
                break;
            case SoundConst.TYPE_RINGTONE_NORMAL_MODE:
                mode = SoundConst.RINGTONE_NORMAL_MODE;
                break;
        }

        if (mode != null) {
            Settings.System.putString(CR, mode, uri != null? uri.toString() : null);
        }
    }

    /**
     * Looks up the file path on the internal media volume, then on the external one, and returns
     * the first match as that volume's audio content URI with the row id appended. For example, id
     * 42 on internal gives the internal audio URI followed by /42. Returns null when neither
     * volume has the file.
     */
    private static Uri getAudioContentUriFromFilePath(String filePath, ContentResolver contentResolver) {
        Logger.i(LOG_TAG, "getAudioContentUriFromFilePath] filePath=" + filePath);
        Uri contentUri = null;
        long audioId = -1;
        Uri audiosUri = null;
        for (int i = 0; i < 2; i++) {
            Cursor cursor = null;
            try {
                if (i == 0) {
                    audiosUri = MediaStore.Audio.Media.getContentUri("internal");
                } else {
                    audiosUri = MediaStore.Audio.Media.getContentUri("external");
                }
                final String[] projection = new String[] {
                    MediaStore.Audio.Media._ID
                };
                // The path is passed as the LIKE argument with no wildcards added, so it is
                // matched as a pattern against the stored file path.
                final String selection = MediaStore.Audio.Media.DATA + " LIKE ?";
                final String[] selectionArgs = new String[] {
                    filePath
                };

                cursor = contentResolver.query(audiosUri, projection, selection, selectionArgs, null);
                // When no row matches, moveToFirst fails and getLong throws. The catch below
                // absorbs that, audioId stays -1, and the next volume is tried; a null cursor ends
                // the same way.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(projection[0]);
                audioId = cursor.getLong(columnIndex);
            } catch (Exception e) {
                // not found on this volume, try the next one
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // audioId is set only on a successful read, and the loop stops at the first hit, so
            // the external volume is not queried once internal matches.
            if (-1 != audioId) {
                contentUri = Uri.parse(audiosUri.toString() + "/" + audioId);
                break;
            }
        }
        Logger.i(LOG_TAG, "[getAudioContentUriFromFilePath] contentUri=" + contentUri);
        return contentUri;
    }

    public static void saveVibrationToSettingProvider(Context context, String strMode, int nVibrateWhenRinging) {
        ContentResolver CR = context.getContentResolver();
        Settings.System.putInt(CR, strMode, nVibrateWhenRinging);
    }

    public static int getVibrationFromSettingProvider(Context context, String strMode) {
        ContentResolver CR = context.getContentResolver();

        // Missing slots default by mode: simple mode gives 1 (on), normal mode gives 0 (off), and
        // any other key gives -1.
        int nVibrateWhenRinging = Settings.System.getInt(CR, strMode, VIBRATE_WHEN_RINGING_UNKNOWN);

        if (nVibrateWhenRinging == VIBRATE_WHEN_RINGING_UNKNOWN && strMode.equals(SimpleModeUtil.VIBRATE_SIMPLE_MODE)) {
            nVibrateWhenRinging = VIBRATE_WHEN_RINGING_ON;
        } else if (nVibrateWhenRinging == VIBRATE_WHEN_RINGING_UNKNOWN
                && strMode.equals(SimpleModeUtil.VIBRATE_NORMAL_MODE)) {
            nVibrateWhenRinging = VIBRATE_WHEN_RINGING_OFF;
        }

        return nVibrateWhenRinging;
    }

    public static int getCurrentVibration(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // An unset system value reads as 0 (off).
        int nVibrateWhenRinging = Settings.System.getInt(contentResolver,
                SimpleModeUtil.VIBRATE_WHEN_RINGING, VIBRATE_WHEN_RINGING_OFF);
        return nVibrateWhenRinging;
    }

    public static void setCurrentVibration(Context context, int nVibrateWhenRinging) {
        ContentResolver contentResolver = context.getContentResolver();
        Settings.System.putInt(contentResolver, SimpleModeUtil.VIBRATE_WHEN_RINGING,
                nVibrateWhenRinging);
    }

    /**
     * Enables the simple launcher package and sets the configuration mode flag on the caller's
     * thread, then swaps the settings on a background thread. A failure to set the mode is only
     * printed and does not stop the rest.
     */
    public static void enterSimpleMode(final Context context) {
        Logger.d(LOG_TAG, "switchToSimpleMode");

        Utilities.setApplicationEnabled(context, SIMPLE_LAUNCHER_PACKAGE_NAME, true);
        try {
            HtcWrapConfiguration.setMode(context, 1, true);
        } catch (HDKLib0Util.HDKException e1) {
            e1.printStackTrace();
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // save current font size to normal mode and set font size to simple mode
                float fScale = SimpleModeUtil.getCurrentFontSize(context);
                // The current value must be saved before the simple-mode value is applied.
                // Applying first would overwrite the live value and lose the user's normal-mode
                // setting.
                SimpleModeUtil.saveFontSizeToSettingProvider(context, SimpleModeUtil.FONTSIZE_NORMAL_MODE, fScale);

                // setFontSize starts its own thread, so the font change may finish after this
                // thread has moved on to ringtone and vibration.
                fScale = SimpleModeUtil.getFontSizeFromSettingProvider(context, SimpleModeUtil.FONTSIZE_SIMPLE_MODE);
                if (fScale != SimpleModeUtil.FONT_SIZE_UNKNOWN)
                    SimpleModeUtil.setFontSize(context, fScale);

                // save current ringtone to normal mode and set ringtone to simple mode
                Uri uri = SimpleModeUtil.getCurrentRingtone(context, SoundConst.TYPE_RINGTONE);
                SimpleModeUtil.saveRingtoneToSettingProvider(context, SoundConst.TYPE_RINGTONE_NORMAL_MODE, uri);

                uri = SimpleModeUtil
                        .getRingtoneFromSettingProvider(context, SoundConst.TYPE_RINGTONE_SIMPLE_MODE);
                // A null result, meaning no stored value and no media store match, leaves the
                // current ringtone unchanged.
                if (uri != null)
                    SimpleModeUtil.setCurrentRingtone(context, uri, SoundConst.TYPE_RINGTONE);

                // save current vibration to normal mode and set vibraton to simple mode
                int nVibrateWhenRinging = SimpleModeUtil.getCurrentVibration(context);
                SimpleModeUtil.saveVibrationToSettingProvider(context, SimpleModeUtil.VIBRATE_NORMAL_MODE,
                        nVibrateWhenRinging);

                nVibrateWhenRinging = SimpleModeUtil.getVibrationFromSettingProvider(context,
                        SimpleModeUtil.VIBRATE_SIMPLE_MODE);
                // An unset simple-mode slot reads as on (1), which is then applied.
                if (nVibrateWhenRinging != SimpleModeUtil.VIBRATE_WHEN_RINGING_UNKNOWN)
                    SimpleModeUtil.setCurrentVibration(context, nVibrateWhenRinging);
            }

        });
        thread.start();
    }

    /**
     * Acts only when the mode flag reads true; if reading it throws, the flag is taken as false
     * and nothing changes. Otherwise it mirrors enterSimpleMode with the slots reversed: live
     * values go into the simple-mode slots and the normal-mode slots are applied.
     */
    public static void leaveNormalMode(final Context context) {
        Logger.d(LOG_TAG, "switchToNormalMode");

        boolean bIsSimpleMode = false;
        try {
            bIsSimpleMode = HtcWrapConfiguration.getMode(context, 1);
        } catch (HDKLib0Util.HDKException e) {
            e.printStackTrace();
        }

        if (bIsSimpleMode) {
            Utilities.setApplicationEnabled(context, SIMPLE_LAUNCHER_PACKAGE_NAME, false);
            try {
                HtcWrapConfiguration.setMode(context, 1, false);
            } catch (HDKLib0Util.HDKException e) {
                e.printStackTrace();
            }

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    float fScale = SimpleModeUtil.getCurrentFontSize(context);
                    SimpleModeUtil.saveFontSizeToSettingProvider(context, SimpleModeUtil.FONTSIZE_SIMPLE_MODE,
                            fScale);

                    // An unset normal-mode slot gives 1.0.
                    fScale = SimpleModeUtil.getFontSizeFromSettingProvider(context, SimpleModeUtil.FONTSIZE_NORMAL_MODE);
                    if (fScale != SimpleModeUtil.FONT_SIZE_UNKNOWN)
                        SimpleModeUtil.setFontSize(context, fScale);

                    // save current ringtone to simple mode and set ringtone to normal mode
                    Uri uri = SimpleModeUtil.getCurrentRingtone(context, SoundConst.TYPE_RINGTONE);
                    SimpleModeUtil.saveRingtoneToSettingProvider(context, SoundConst.TYPE_RINGTONE_SIMPLE_MODE, uri);

                    uri = SimpleModeUtil.getRingtoneFromSettingProvider(context,
                            SoundConst.TYPE_RINGTONE_NORMAL_MODE);
                    // When the normal-mode key is unset, the fallback is the bundled
                    // NORMAL_RINGTONE file looked up in the media store.
                    if (uri != null)
                        SimpleModeUtil.setCurrentRingtone(context, uri, SoundConst.TYPE_RINGTONE);

                    // save current vibration to simple mode and set vibraton to normal mode
                    int nVibrateWhenRinging = SimpleModeUtil.getCurrentVibration(context);
                    SimpleModeUtil.saveVibrationToSettingProvider(context, SimpleModeUtil.VIBRATE_SIMPLE_MODE,
                            nVibrateWhenRinging);

                    nVibrateWhenRinging = SimpleModeUtil.getVibrationFromSettingProvider(context,
                            SimpleModeUtil.VIBRATE_NORMAL_MODE);
                    // An unset normal-mode vibration slot gives 0 (off), which is then applied.
                    if (nVibrateWhenRinging != SimpleModeUtil.VIBRATE_WHEN_RINGING_UNKNOWN)
                        SimpleModeUtil.setCurrentVibration(context, nVibrateWhenRinging);
                }
            });

            thread.start();
        }
    }
}
