/*
 * Receives client-setup scene and wallpaper requests delivered as intents, installs the scene
 * through SceneManager and decides whether to apply it now, defer it, or wait for a restore
 * handshake. Broadcast entry points either forward the original intent to SceneService or install
 * directly. A scene that arrives before customization loading finishes is parked in the
 * ClientSetup preferences, and loadClientSetupScene later installs and clears it. Restored scenes
 * use two pairs of boolean flags in the scene_restore preferences, one for the scene side and one
 * for the host side, so the scene is applied only once both sides have reported.
 */
package com.htc.home.personalize.SceneProvider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.htc.home.personalize.picker.util.ExtraWallpaperResource;
import com.htc.home.personalize.picker.util.SceneDefines;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.Utilities;

import java.io.File;
import java.io.IOException;

public class ClientSetupUtils {

    private static final String LOG_TAG = Logger.getLogTag(ClientSetupUtils.class);

    //Client setup
    public static final String ACTION_SETUP_HOME_LAYOUT = "com.htc.launcher.action.SETUP_HOME_LAYOUT";
    public static final String EXTRA_URI = "com.htc.launcher.extra.uri";
    public static final String EXTRA_VENDOR = "com.htc.launcher.extra.vendor";
    private static final String CLIENT_SETUP_PREFERENCE = "ClientSetup";
    private static final String KEY_CLIENT_SETUP_HOME_SCREEN_URI = "ClientSetupHomeScreenUri";
    private static final String KEY_CLIENT_SETUP_HOME_SCREEN_VENDOR = "ClientSetupHomeScreenVendor";
    private static final String DOWNLOADS_WALLPAPER = ".data/downloads/wallpaper/";

    /**
     * Built once at class initialization from external storage; it ends with a separator, so
     * WALLPAPER_DIR + id is the wallpaper's full path throughout this class.
     */
    public static final String WALLPAPER_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + DOWNLOADS_WALLPAPER;

    //3rd party
    public static final String ACTION_APPLY_RESTORE_SCENE = "com.htc.launcher.ACTION_APPLY_RESTORE_SCENE";
    public static final String EXTRA_SCENETYPE = "extra_scenetype";
    public static final String EXTRA_SCENE_ID = "extra_sceneid";
    public static final String EXTRA_WALLPAPERGUID = "extra_wallpaperguid";
    public static final String EXTRA_WALLPAPERDISPLAYNAME = "extra_wallpaper_displayname";
    public static final String EXTRA_WIDGET_RESET = "extra_widget_reset";

    private static final int NOTIFICAION_RESTORE_SCENE_ID = 1;

    // Scene restore state
    private static final String PREF_SCENE_RESTORE = "scene_restore";
    private static final String KEY_RESTORED = "restored";
    private static final String KEY_HOST_RESTORED = "host_restored";
    private static final String KEY_RESTORED_WIDGET_RESET = "restored_widget_reset";
    private static final String KEY_HOST_RESTORED_WIDGET_RESET = "host_restored_widget_reset";

    // Ready2Go
    private static final String ACTION_READY2GO_RESULT =
            "com.htc.home.personalize.ACTION_READY2GO_RESULT";
    private static final String KEY_PARSING_RESULT = "KEY_PARSING_RESULT";
    private static final String PERMISSION_READY2GO =
            "com.htc.home.personalize.permission.PERMISSION_READY2GO";

    /**
     * Incoming vendor strings are matched against these constant names, and the same names are
     * stored in preferences and passed back to valueOf.
     */
    public enum ClientSetupVendor {
        Aurora,
        Ready2Go,
        Restore
    }

    /**
     * Host-side restore flag; the widget-reset variant uses a separate key, so the two are tracked
     * independently and default to false when never written.
     */
    private static boolean getHostRestored(Context context, boolean bWidgetReset) {
        SharedPreferences pref = context.getSharedPreferences(PREF_SCENE_RESTORE, Context.MODE_PRIVATE);
        boolean bRestored = pref.getBoolean(bWidgetReset ? KEY_HOST_RESTORED_WIDGET_RESET : KEY_HOST_RESTORED, false);
        Logger.d(LOG_TAG, "get Host restored in Preferences? %b, WidgetReset: %b", bRestored, bWidgetReset);
        return bRestored;
    }

    /**
     * Uses commit rather than apply so the flag is written synchronously before the restore
     * handshake reads it again.
     */
    public static void setHostRestored(Context context, boolean bRestored, boolean bWidgetReset) {
        SharedPreferences pref = context.getSharedPreferences(PREF_SCENE_RESTORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(bWidgetReset ? KEY_HOST_RESTORED_WIDGET_RESET : KEY_HOST_RESTORED, bRestored);
        edit.commit();
        Logger.d(LOG_TAG, "set Host restored in Preferences? %b, WidgetReset: %b", bRestored, bWidgetReset);
    }

    private static boolean getSceneRestored(Context context, boolean bWidgetReset) {
        SharedPreferences pref = context.getSharedPreferences(PREF_SCENE_RESTORE, Context.MODE_PRIVATE);
        boolean bRestored = pref.getBoolean(bWidgetReset ? KEY_RESTORED_WIDGET_RESET : KEY_RESTORED, false);
        Logger.d(LOG_TAG, "get Scene restored in Preferences? %b, WidgetReset: %b", bRestored, bWidgetReset);
        return bRestored;
    }

    private static void setSceneRestored(Context context, boolean bRestored, boolean bWidgetReset) {
        SharedPreferences pref = context.getSharedPreferences(PREF_SCENE_RESTORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(bWidgetReset ? KEY_RESTORED_WIDGET_RESET: KEY_RESTORED, bRestored);
        edit.commit();
        Logger.d(LOG_TAG, "set Scene restored in Preferences? %b, WidgetReset: %b", bRestored, bWidgetReset);
    }

    /**
     * Canonicalizes both paths, which resolves ".." and symbolic links, then requires the result
     * to lie strictly under the base directory. For example, "a/../../x" resolves to the parent of
     * WALLPAPER_DIR and is rejected. The trailing separator stops a sibling directory sharing the
     * prefix from matching, and an I/O failure during resolution counts as outside.
     */
    private static boolean isWithinWallpaperDir(String strWallpaperID) {
        try {
            File baseDir = new File(WALLPAPER_DIR).getCanonicalFile();
            File target = new File(WALLPAPER_DIR + strWallpaperID).getCanonicalFile();
            return target.getPath().startsWith(baseDir.getPath() + File.separator);
        } catch (IOException e) {
            Logger.w(LOG_TAG, "Cannot resolve wallpaper path: " + e);
            return false;
        }
    }

    /**
     * Rejects a null or out-of-directory ID before building the resource, because the ID becomes
     * part of a file path; on success the export result is returned unchanged.
     */
    public static boolean generateDetailsFile(Context context, String strWallpaperID, String strWallpaperName) {
        if (strWallpaperID == null || !isWithinWallpaperDir(strWallpaperID)) {
            Logger.w(LOG_TAG, "Invalid wallpaper ID: " + strWallpaperID);
            return false;
        }
        String strWallpaperPath = WALLPAPER_DIR + strWallpaperID;
        ExtraWallpaperResource ElemResource = new ExtraWallpaperResource(strWallpaperPath, strWallpaperID, strWallpaperName);
        boolean result = ExtraWallpaperResource.exportExtraWallpaperResource(context, ElemResource);
        return result;
    }

    private static int installClientScene(Context applicationContext, String strScenePath, ClientSetupVendor vendor) {
        boolean bIsNotifyUpdateFavorite = true;
        return installClientScene(applicationContext, strScenePath, vendor, bIsNotifyUpdateFavorite);
    }

    /**
     * Returns the new scene ID, or -1 if SceneManager could not add the scene; resultConfig is
     * filled during parsing and says whether the home screen wants a refresh.
     */
    private static int installClientScene(Context applicationContext, String strScenePath, ClientSetupVendor vendor, boolean bIsNotifyUpdateFavorite) {
        SceneManager sceneManager = SceneManager.getInstance(applicationContext);

        XmlUtils.XmlResultConfig resultConfig = new XmlUtils.XmlResultConfig();
        int nSceneId = sceneManager.addClientScene(strScenePath, resultConfig, vendor);
        
        //Scene parsing has finished to send the result to Ready2Go
        if(ClientSetupVendor.Ready2Go.equals(vendor)) {
            sendParsingReady2GoSceneResult(applicationContext, nSceneId != -1);
        }
        
        if (nSceneId != -1) {
            // The cached scene list is rebuilt so that later lookups such as getSceneById can see
            // the newly added scene.
            sceneManager.resetSceneList();
            // don't notify the home screen to refresh when restoring a client scene
            if (resultConfig.getUpdateHomeScreen() && !ClientSetupVendor.Restore.equals(vendor) && bIsNotifyUpdateFavorite) {
                SceneManager.notifyUpdateFavorite(applicationContext, nSceneId, false);
            }
        }

        return nSceneId;
    }

    /**
     * When customization loading is finished the scene is installed and applied at once. Otherwise
     * it is saved for loadClientSetupScene. It is also installed immediately if a current scene
     * already exists (ID other than -1), in which case the saved copy stays until
     * loadClientSetupScene clears it.
     */
    public static void handleClientSceneBroadcast(Context context, Intent intent) {
        if (null == intent) {
            Logger.w(LOG_TAG, "handleSceneBroadcast with null intent");
            return;
        }

        String strServiceAction = intent.getAction();
        ClientSetupVendor vendor = retrieveClientSetupVendorFromIntent(intent);
        String strScenePath = intent.getStringExtra(EXTRA_URI);

        Logger.d(LOG_TAG, "strServiceAction = " + strServiceAction + ", strScenePath = " + strScenePath);
        if (false == isLegalClientSceneData(context, strScenePath))
            return;

        if (Utilities.isLoadingCustomizeComplete(context)) {
            installClientSceneAndApply(context, strScenePath, vendor);
        } else {
            // keep the scene to be installed later
            setClientSetupScene(context, strScenePath, vendor.name());
            if (-1 != SceneManager.getInstance(context).getCurrentSceneId()) {
                installClientSceneAndApply(context, strScenePath, vendor);
            }
        }
    }

    /**
     * A missing or unrecognized vendor extra falls back to Aurora, so callers always get a
     * non-null vendor.
     */
    private static ClientSetupVendor retrieveClientSetupVendorFromIntent(Intent intent) {
        ClientSetupVendor vendor = ClientSetupVendor.Aurora;
        String strVendor = intent.getStringExtra(EXTRA_VENDOR);

        if (ClientSetupVendor.Aurora.name().equals(strVendor)) {
            vendor = ClientSetupVendor.Aurora;
        } else if (ClientSetupVendor.Restore.name().equals(strVendor)) {
            vendor = ClientSetupVendor.Restore;
        } else if (ClientSetupVendor.Ready2Go.name().equals(strVendor)) {
            vendor = ClientSetupVendor.Ready2Go;
        } else {
            // Keep it as default value: vendor = ClientSetupVendor.Aurora;
            Logger.w(LOG_TAG, "Unknown vendor: " + strVendor);
        }

        Logger.d(LOG_TAG, "retrieveClientSetupVendorFromIntent: " + vendor);
        return vendor;
    }

    /**
     * Aurora and Ready2Go scenes are applied right away. Restore scenes are not applied here; they
     * only raise the restore flags, and application waits until the host side has also reported.
     */
    private static int installClientSceneAndApply(Context context, String strScenePath, ClientSetupVendor vendor) {
        int nSceneId = installClientScene(context, strScenePath, vendor);
        if (nSceneId == -1) {
            Logger.d(LOG_TAG, "Scene install fail");
        } else {
            Logger.d(LOG_TAG, "SceneID = " + nSceneId + " ,ClientSetupVendor = " + vendor);
            if ( vendor.equals(ClientSetupVendor.Aurora) || vendor.equals(ClientSetupVendor.Ready2Go))
                    applyScene(context, nSceneId); 
            else if (vendor.equals(ClientSetupVendor.Restore)) {
                setRestoreSceneInstallCompleteNotification(context, nSceneId);
            }
        }

        return nSceneId;
    }

    private static void applyScene(Context context, int nSceneId) {
        SceneManager sceneManager = SceneManager.getInstance(context);
        sceneManager.applyScene(context, nSceneId);
    }

    /**
     * Only a null or empty path is rejected; the path's contents are not checked here.
     */
    private static boolean isLegalClientSceneData(Context context, String strScenePath) {
        if (strScenePath == null || strScenePath.isEmpty()) {
            Logger.d(LOG_TAG, "Scene information from aurora/backup not complete");
            return false;
        }

        return true;
    }

    /**
     * Installs the scene saved during setup without notifying the home screen, then clears the
     * saved entry so it is installed only once. Returns -1 when nothing was saved. The stored
     * vendor must be an enum constant name, since valueOf throws otherwise.
     */
    public static int loadClientSetupScene(Context context) {
        Logger.d(LOG_TAG, "Start to parse client setup scene");

        SharedPreferences preferences = context.getSharedPreferences(CLIENT_SETUP_PREFERENCE, Context.MODE_PRIVATE);
        String strScenePath = preferences.getString(KEY_CLIENT_SETUP_HOME_SCREEN_URI, "");
        String strSceneVendor = preferences.getString(KEY_CLIENT_SETUP_HOME_SCREEN_VENDOR, ClientSetupVendor.Aurora.name());

        int nSceneId = -1;
        if (false == isLegalClientSceneData(context, strScenePath))
            return nSceneId;

        boolean bIsNotifyUpdateFavorite = false;
        nSceneId = installClientScene(context, strScenePath, ClientSetupVendor.valueOf(strSceneVendor), bIsNotifyUpdateFavorite);
        resetClientSetupScenePath(context);

        return nSceneId;
    }

    private static void setClientSetupScene(Context context, String strScenePath, String strClientSetupVendor) {
        SharedPreferences preferences = context.getSharedPreferences(CLIENT_SETUP_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_CLIENT_SETUP_HOME_SCREEN_URI, strScenePath);
        editor.putString(KEY_CLIENT_SETUP_HOME_SCREEN_VENDOR, strClientSetupVendor);
        // Written asynchronously with apply; readers in this process see the new values
        // immediately.
        editor.apply();
    }

    /**
     * Empty strings, not removal, mark "nothing pending"; isNeedApplySceneSaveInOobe and
     * isLegalClientSceneData both treat an empty path as no scene.
     */
    public static void resetClientSetupScenePath(Context c) {
        setClientSetupScene(c, "", "");
    }

    public static boolean isNeedApplySceneSaveInOobe(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CLIENT_SETUP_PREFERENCE, Context.MODE_PRIVATE);
        String strClientSetupHomeScreenUri = preferences.getString(KEY_CLIENT_SETUP_HOME_SCREEN_URI, null);
        return (strClientSetupHomeScreenUri != null && !strClientSetupHomeScreenUri.isEmpty());
    }

    public static void handleAuroraWallpaperBroadcast(Context context, Intent intent) {
        String strWallpaperID = intent.getStringExtra(EXTRA_WALLPAPERGUID);
        String strWallpaperName = intent.getStringExtra(EXTRA_WALLPAPERDISPLAYNAME);
        if (strWallpaperID == null || strWallpaperID.isEmpty())
            return;

        // The same containment check is repeated in generateDetailsFile, so both entry points
        // reject IDs that escape the wallpaper directory.
        if (!isWithinWallpaperDir(strWallpaperID)) {
            Logger.w(LOG_TAG, "Invalid wallpaper ID: " + strWallpaperID);
            return;
        }

        setupClientDownloadWallpaper(context, strWallpaperID, strWallpaperName);
    }

    /**
     * On a successful export, other components are asked by broadcast to reload extra resources;
     * on failure the ID is handed to PreSceneLoader instead.
     */
    private static void setupClientDownloadWallpaper(Context context, String strWallpaperID, String strWallpaperName) {
        boolean result = ClientSetupUtils.generateDetailsFile(context, strWallpaperID, strWallpaperName);
        if (result == true) {
            requestReloadExtraResource(context);
            String strWallpaperPath = WALLPAPER_DIR + strWallpaperID;
        } else {
            PreSceneLoader.manipulateResourcePath(strWallpaperID);
        }
    }

    private static void requestReloadExtraResource(Context context) {
        Intent UPDATE_RESOURCE = new Intent();
        UPDATE_RESOURCE.setAction("com.htc.home.personalize.action.UPDATE_EXTRA_RESOURCE");
        context.sendBroadcast(UPDATE_RESOURCE);
    }

    /**
     * The original intent travels unchanged inside the service intent under
     * "extra_intent_service", and it is forwarded only when it carries a non-empty wallpaper GUID.
     */
    public static void clientsSetupDownloadWallpaper(Context context, Intent intent) {
        if(intent == null) {
            return;
        }

        boolean bIsClientDownloadWallpaper = isClientDownloadWallpaper(intent);
        if (bIsClientDownloadWallpaper) {
            Intent iIntentToService = new Intent();
            iIntentToService.setClass(context, SceneService.class);
            iIntentToService.putExtra("extra_intent_service", intent);
            context.startService(iIntentToService);
        }
    }

    private static boolean isClientDownloadWallpaper(Intent intent) {
        boolean hasWallpaper = false;
        if (intent != null) {
            String strWallpaperGUID = intent.getStringExtra(EXTRA_WALLPAPERGUID);
            String strWallpaperNAME = intent.getStringExtra(EXTRA_WALLPAPERDISPLAYNAME);
            Logger.d(LOG_TAG, "Client setup Wallpaper GUID: " + strWallpaperGUID + ", displayname = " + strWallpaperNAME);
            if ((strWallpaperGUID != null && !strWallpaperGUID.isEmpty()))
                hasWallpaper = true;
        }
        return hasWallpaper;
    }

    /**
     * Unlike the wallpaper path, any non-null intent is forwarded to SceneService without checking
     * its extras.
     */
    public static void clientSetupScene(Context context, Intent intent) {
        if(intent == null) {
            return;
        }

        Intent iIntentToService = new Intent();
        iIntentToService.setClass(context, SceneService.class);
        iIntentToService.putExtra("extra_intent_service", intent);
        context.startService(iIntentToService);
    }

    /**
     * Marks the scene side as restored for both variants, then applies the scene only if the host
     * side has already reported. If the normal apply succeeds and a widget-reset apply is also
     * pending, both widget-reset flags are cleared instead of applying a second time. Otherwise
     * the widget-reset variant is attempted.
     */
    public static void setRestoreSceneInstallCompleteNotification(Context context, int nSceneId) {
        Logger.d(LOG_TAG, "setRestoreSceneInstallComplete Preferences");
        setSceneRestored(context, true, false);
        setSceneRestored(context, true, true);
        
        boolean bHostRestored = getHostRestored(context, false);
        boolean bHostRestoredWidgetReset = getHostRestored(context, true);
        Logger.d(LOG_TAG, "bHostRestored: %b, bHostRestoredWidgetReset: %b", bHostRestored, bHostRestoredWidgetReset);
        if (bHostRestored || bHostRestoredWidgetReset) {
            boolean bResult = false;
            String SCENE_TYPE_RESTORE_SCENE = SceneManager.SceneType.CLIENT_SETUP_SCENE.toString();
            Intent applyRestoreScene = new Intent();
            applyRestoreScene.setAction(ACTION_APPLY_RESTORE_SCENE);
            applyRestoreScene.putExtra(EXTRA_SCENETYPE, SCENE_TYPE_RESTORE_SCENE);
            applyRestoreScene.putExtra(EXTRA_SCENE_ID, nSceneId);
            
            if (bHostRestored) {
                bResult = ApplyRestoreScene(context, applyRestoreScene, false);
            }
            
            if (bHostRestoredWidgetReset) {
                if (bResult) {
                    setSceneRestored(context, false, true);
                    setHostRestored(context, false, true);
                } else {
                    ApplyRestoreScene(context, applyRestoreScene, true);
                }
            }
        }
    }

    /**
     * The scene-side flag is consumed before the scene is looked up, so it is cleared even when
     * the scene ID is unknown and the method returns false. The host flag is cleared only after a
     * successful apply. A missing scene ID extra falls back to the default scene ID.
     */
    public static boolean ApplyRestoreScene(Context context, Intent intent, boolean bWidgetReset) {
        boolean bResult = false;

        Logger.d(LOG_TAG, "ApplyRestoreScene() + bWidgetReset: " + bWidgetReset);
        boolean bNeedApplyRestoreScene = getSceneRestored(context, bWidgetReset);
        if (!bNeedApplyRestoreScene) {
            Logger.d(LOG_TAG, "ApplyRestoreScene() - unnecessary!!");
            return bResult;
        }
        setSceneRestored(context, false, bWidgetReset);

        int nSceneId = intent.getIntExtra(EXTRA_SCENE_ID, SceneDefines.getDefaultSceneId());
        String strSceneType = intent.getStringExtra(EXTRA_SCENETYPE);
        // validates the scene type
        SceneManager.SceneType.valueOf(strSceneType);
        Logger.d(LOG_TAG, "SceneId = " + nSceneId + ", SceneType = " + strSceneType);
        SceneManager sceneManager = SceneManager.getInstance(context);
        Scene scene = sceneManager.getSceneById(nSceneId);

        if (scene != null) {
            Logger.d(LOG_TAG, "ApplyRestore Scene ID = " + scene.getId());
            SceneManager.notifyUpdateFavorite(context, scene.getId(), true);
            sceneManager.applyScene(context, scene.getId());
            setHostRestored(context, false, bWidgetReset);
            bResult = true;
        }

        Logger.d(LOG_TAG, "ApplyRestoreScene() - bResult: " + bResult);
        return bResult;
    }
     
    /**
     * Only receivers that hold the Ready2Go permission get this broadcast.
     */
    private static void sendParsingReady2GoSceneResult(Context context, boolean bSuccess) {
        Intent localIntent = new Intent(ACTION_READY2GO_RESULT);
        localIntent.putExtra(KEY_PARSING_RESULT, bSuccess);
        context.sendBroadcast(localIntent, PERMISSION_READY2GO);
    }  
}
