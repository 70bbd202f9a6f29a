/*
 * Helpers for the restore side of the backup agent and for reading the current live wallpaper.
 * After a restore, getIntentToRestoreScene builds the broadcast that points a launcher setup
 * action at the restored scene XML. restoreWallpaper uses the component name saved in
 * BackupPreference to choose between a live wallpaper component and a static image file. Both
 * wallpaper paths end with BackupManager.dataChanged, so the system schedules a new backup of the
 * changed state. writeBitmap stores a bitmap as PNG at a given path.
 */
package com.htc.home.personalize.BackupManager;

import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.RemoteException;

import com.htc.home.personalize.BackupManager.XmlGenerator.Utils;
import com.htc.home.personalize.SceneProvider.ClientSetupUtils;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BackupManagerUtils {
    private static String			LOG_TAG						= Logger.getLogTag(BackupManagerUtils.class);
    public final static String		ACTION_NOTIFY_APPLY_BACKUP_SCENE	= "com.htc.home.personalize.ACTION_NOTIFY_APPLY_BACKUP_SCENE";
    public final static String		CURRENT_SCENE_XML_BACKUP			= "currentSceneBackup.xml";
    public final static String		CURRENT_WALLPAPER_BACKUP			= "currentWallpaperBackup";
    /**
     * These are the keys under which PersonalizeBackupAgent registers its file helper and its
     * preferences helper. Entities in existing backup sets carry these prefixes, so after a rename
     * they are no longer routed to a helper on restore.
     */
    final static String				FILES_BACKUP_KEY					= "sceneXML";
    final static String				PREFS_BACKUP_KEY					= "prefs";
    public final static String		PREFS_BACKUP						= "backup_perferences";

    public static Intent getIntentToRestoreScene(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.htc.launcher.action.SETUP_HOME_LAYOUT");
        // The uri extra carries the path Utils.getFilesDirPath gives for the scene XML name. The
        // file helper restores the file under that same name.
        intent.putExtra("com.htc.launcher.extra.uri", Utils.getFilesDirPath(context, CURRENT_SCENE_XML_BACKUP));
        // The vendor extra is the enum constant's name, so the receiver gets the string Restore.
        intent.putExtra("com.htc.launcher.extra.vendor", ClientSetupUtils.ClientSetupVendor.Restore.name());
        return intent;
    }

    public static String getCurrentLiveWallpaper(Context context) {
        String result = Utils.getCurrentLiveWallpaper(context);
        Logger.d(LOG_TAG,"getCurrentLiveWallpaper = %s",result);
        return result;
    }

    public static void restoreLiveWallpaper(Context context) {
        String mwallpaper =BackupPreference.getRestoreLiveWallpaperComponentName(context);
        // The stored name is "" when no live wallpaper was saved, because BackupPreference reads
        // with an empty default, and in that case nothing is applied.
        if(!"".equals(mwallpaper)) {
            ComponentName componentName = ComponentName.unflattenFromString(mwallpaper);
            try {
                // A component that does not exist surfaces as IllegalArgumentException and a
                // binder failure as RemoteException. Both are only logged, so the caller continues
                // either way.
                IWallpaperManager wm =  WallpaperManager.getInstance(context).getIWallpaperManager();
                wm.setWallpaperComponent(componentName);
                Logger.d(LOG_TAG,"restoreLiveWallpaper = %s",componentName.toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Logger.e(LOG_TAG,"restoreLiveWallpaper apply fail ,componentName not exist");
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger.e(LOG_TAG,"restoreLiveWallpaper apply fail ,componentName not exist");
            }
        } else {
            Logger.d(LOG_TAG,"restoreLiveWallpaper null");
        }
    }

    public static void restoreWallpaper(Context context) {
        String liveWallpaper = BackupPreference.getRestoreLiveWallpaperComponentName(context);

        // Null and empty both mean no live wallpaper was recorded at backup time, so the restored
        // static image file, if any, is applied instead.
        if (liveWallpaper == null || liveWallpaper.equals("")) {
            //apply static wallpaper
            Logger.d(LOG_TAG,"Start restore static wallpaper");
            String wallpaperResFilePath = Utils.getFilesDirPath(context, BackupManagerUtils.CURRENT_WALLPAPER_BACKUP);
            File file = new File(wallpaperResFilePath);
            boolean bFileExists = file.exists();
            boolean bDelete = false;

            if (bFileExists) {

                Utilities.applyWallpaper(context, wallpaperResFilePath);
                // The file is deleted after it is applied, so a second call finds no file and
                // leaves the wallpaper as it is. bDelete records whether the delete worked.
                bDelete = file.delete();

            }
            // dataChanged runs whether or not the file existed, asking the system to schedule a
            // backup of the now-changed files and preferences.
            BackupManager bm = new BackupManager(context);
            bm.dataChanged();
            Logger.d(LOG_TAG, "bWallpaperExists = %b", bFileExists);
            Logger.d(LOG_TAG, "restoreWallpaper and bDelete: %b", bDelete);
        } else {
            Logger.d(LOG_TAG,"Start restoreLiveWallpaper = %s", liveWallpaper);
            //apply live wallpaper
            restoreLiveWallpaper(context);
            // The saved component name is removed once restoreLiveWallpaper returns, so the next
            // restoreWallpaper call takes the static branch.
            BackupPreference.removeLiveWallpaper(context);
            BackupManager bm = new BackupManager(context);
            bm.dataChanged();
        }
    }

    /**
     * Returns true only when bitmap is non-null and compress reports success. A null bitmap, or an
     * IOException while opening or flushing the stream, gives false. Quality 100 has no effect on
     * PNG, which is lossless. The stream is closed in finally even when compress or flush fails.
     */
    private static boolean writeBitmap(Context context, Bitmap bitmap, String path) {

        boolean bSaved = false;

        if (bitmap != null) {

            OutputStream stream = null;
            try {
                Logger.d(LOG_TAG, "saving bitmap : %s", path);

                File parent = context.getFilesDir();

                // Only the app files directory is created here, with mkdir, so path must point
                // into a directory that already exists.
                if (!parent.exists()) {
                    parent.mkdir();

                }

                stream = new FileOutputStream(path);

                bSaved = bitmap.compress(CompressFormat.PNG, 100, stream);

                Logger.d(LOG_TAG, "saved bitmap : %b", bSaved);

                stream.flush();

            } catch (IOException e) {

                Logger.w(LOG_TAG, "Could not save bitmap : %s", path);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }

            }
        }
        return bSaved;
    }
}
