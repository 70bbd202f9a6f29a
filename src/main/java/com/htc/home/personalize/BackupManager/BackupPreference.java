/*
 * Keeps the live wallpaper component name in the shared preferences file
 * BACKUP_SETTING_PREFERENCE, which the agent's preferences helper copies into backups and writes
 * back on restore. Before each backup the agent sets or removes the entry. The restore path reads
 * the entry to choose live or static wallpaper and then removes it.
 */
package com.htc.home.personalize.BackupManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.home.personalize.util.Logger;

public class BackupPreference {
    private static final String LOG_TAG = Logger.getLogTag(BackupPreference.class);
    private static final String BACKUP_SETTING_LIVEWALLPAPER = "Backup_LiveWallpaper";
    public static final String BACKUP_SETTING_PREFERENCE = "BackupRestoreSetting_Pref";

    public static void removeLiveWallpaper(Context context) {

        // Each method reopens the file with MODE_MULTI_PROCESS, so values written by another
        // process are reloaded. Each uses commit, so the change is on disk before the caller goes
        // on.
        SharedPreferences settings = context.getSharedPreferences(BACKUP_SETTING_PREFERENCE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(BACKUP_SETTING_LIVEWALLPAPER);
        editor.commit();
    }

    public static void setLiveWallpaper(Context context, String componentName) {
        SharedPreferences settings = context.getSharedPreferences(BACKUP_SETTING_PREFERENCE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(BACKUP_SETTING_LIVEWALLPAPER, componentName);
        editor.commit();
    }

    public static String getRestoreLiveWallpaperComponentName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(BACKUP_SETTING_PREFERENCE, Context.MODE_MULTI_PROCESS);
        // Returns "" rather than null when no name is stored.
        String LiveWallpaperComponentName = settings.getString(BACKUP_SETTING_LIVEWALLPAPER, "");
        Logger.d(LOG_TAG, "LiveWallpaperComponentName: %s", LiveWallpaperComponentName);
        return LiveWallpaperComponentName;
    }
}
