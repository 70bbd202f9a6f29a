/*
 * Reads and writes lock-screen shortcut settings held by another component. The three query
 * methods read rows from a content provider at DB_AUTHORITY, while the two setters leave the
 * provider alone and start a service named by SETTING_SERVICE, passing an action string and a
 * value as extras. The readers turn cursor rows into ShortcutInfo objects or a boolean through
 * getDBString and getDBInt, which look columns up by name and fall back to null or -1 when a
 * column is absent. Each reader closes its cursor in a finally block and swallows exceptions, so
 * callers get a list or a boolean back rather than an error. getActivityInfo resolves a package
 * and class pair to its ActivityInfo through the package manager.
 */
package com.htc.home.personalize.idlescreen.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LockscreenSetting {
    public static final String TAG = "LockscreenSetting";
    public static final String DB_SHORTCUT_LIST = "shortcut_list";
    public static final String DB_SHORTCUT_DEFAULT = "shortcut_default";
    public static final String DB_SHORTCUT_VISIBILITY = "shortcut_visibility";
    public static final String COL_SC_ID = "shortcut_id";
    public static final String COL_SC_PACKAGENAME = "shortcut_package_name";
    public static final String COL_SC_CLASSNAME = "shortcut_class_name";
    public static final String COL_SC_APPNAME = "shortcut_app_name";
    public static final String COL_SC_VISIBILITY = "shortcut_visibility";

    public static final String DB_AUTHORITY = "com.htc.idlescreen.setting.provider";

    public static final Uri URI_SHORTCUT_LIST = Uri.parse("content://" + DB_AUTHORITY + "/" + DB_SHORTCUT_LIST);
    public static final Uri URI_SHORTCUT_DEFAULT = Uri.parse("content://" + DB_AUTHORITY + "/" + DB_SHORTCUT_DEFAULT);
    public static final Uri URI_SHORTCUT_VISIBILITY = Uri.parse("content://" + DB_AUTHORITY + "/" + DB_SHORTCUT_VISIBILITY);

    /**
     * These are the values sent in the SETTING_ACTION extra, and the payload travels under
     * SETTING_VALUE in the same intent.
     */
    public static final String ACTION_UPDATE_SHORTCUT_LIST = "setting_action_update_shortcut_list";
    public static final String ACTION_UPDATE_SHORTCUT_VISIBILITY = "setting_action_update_shortcut_visibility";
    public static final String SETTING_ACTION = "setting_action";
    public static final String SETTING_VALUE = "setting_value";
    public static final String SETTING_SERVICE = "com.htc.idlescreen.setting.service";

    /**
     * Holds one row's package, class and app name; any field may be null when getDBString could
     * not read its column.
     */
    public static class ShortcutInfo {
        String mPackageName;
        String mClassName;
        String mAppName;

        public ShortcutInfo(String packageName, String className, String appName) {
            mPackageName = packageName;
            mClassName = className;
            mAppName = appName;
        }
    }

    /**
     * Rows come back in ascending shortcut_id order because the id column is the sort argument. A
     * null or empty cursor gives an empty list, never null, and an exception part way through
     * keeps the rows already read instead of discarding them.
     */
    public static List<ShortcutInfo> getShortcutAppList(Context context) {
        Cursor cursor = context.getContentResolver().query(URI_SHORTCUT_LIST, null, null, null, COL_SC_ID);
        List<ShortcutInfo> infolist = new ArrayList<ShortcutInfo>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String packageName = getDBString(cursor, COL_SC_PACKAGENAME);
                        String className = getDBString(cursor, COL_SC_CLASSNAME);
                        String appName = getDBString(cursor, COL_SC_APPNAME);
                        infolist.add(new ShortcutInfo(packageName, className, appName));
                    }while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e(TAG,"getShortcutAppList() e = "+e);
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return infolist;
    }

    /**
     * Uses the same reading loop as getShortcutAppList over the default table, so it has the same
     * empty-list and partial-list behaviour.
     */
    public static List<ShortcutInfo> getShortcutDefaultList(Context context) {
        Cursor cursor = context.getContentResolver().query(URI_SHORTCUT_DEFAULT, null, null, null, COL_SC_ID);
        List<ShortcutInfo> infolist = new ArrayList<ShortcutInfo>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String packageName = getDBString(cursor, COL_SC_PACKAGENAME);
                        String className = getDBString(cursor, COL_SC_CLASSNAME);
                        String appName = getDBString(cursor, COL_SC_APPNAME);
                        infolist.add(new ShortcutInfo(packageName, className, appName));
                    }while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e(TAG,"getShortcutDefaultList() e = "+e);
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return infolist;
    }

    public static boolean getShortcutVisibility(Context context) {
        Cursor cursor = context.getContentResolver().query(URI_SHORTCUT_VISIBILITY, null, null, null, null);
        // Starting at true means that a null cursor, an empty table or an exception all report the
        // shortcuts as visible.
        boolean isVisible = true;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Only the first row counts. A stored 1 gives true and 0 gives false, and a
                    // missing column makes getDBInt return -1, which is not above zero, so that
                    // also gives false.
                    if (getDBInt(cursor, COL_SC_VISIBILITY) > 0) {
                        isVisible = true;
                    } else {
                        isVisible = false;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG,"getShortcutVisibility() e = "+e);
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isVisible;
    }

    /**
     * A null array sends nothing. Otherwise the whole array goes to the service as an extra, so
     * the provider is updated asynchronously and a query made right after this call may still
     * return the old list.
     */
    public static void setShortcutLists(Context context, ActivityInfo[] activityInfos) {
        if (activityInfos != null) {
            Intent intent = new Intent(SETTING_SERVICE);
            intent.putExtra(SETTING_ACTION, ACTION_UPDATE_SHORTCUT_LIST);
            intent.putExtra(SETTING_VALUE, activityInfos);
            context.startService(intent);
        }
    }

    public static void setShortcutVisibility(Context context, boolean isVisible) {
        // Stores 1 or 0, which getShortcutVisibility reads back as visible for any value above
        // zero.
        int value = isVisible ? 1 : 0;
        Intent intent = new Intent(SETTING_SERVICE);
        intent.putExtra(SETTING_ACTION, ACTION_UPDATE_SHORTCUT_VISIBILITY);
        intent.putExtra(SETTING_VALUE, value);
        context.startService(intent);
    }

    /**
     * Looks the column up by name. An absent column (index -1) or a failing read both give null,
     * with only a log line.
     */
    private static String getDBString(Cursor cursor, String column) {
        String value = null;
        int colIdx;
        colIdx = cursor.getColumnIndex(column);
        if (colIdx >= 0) {
            try {
                value = cursor.getString(colIdx);
            } catch (Exception e) {
                Log.e(TAG,"getDBString() e = "+e);
            }
        } else {
            Log.e(TAG,"getDBString() incorrect index = "+colIdx);
        }
        return value;
    }

    /**
     * Works like getDBString, but -1 is returned both for a missing column and for a failed read.
     */
    private static int getDBInt(Cursor cursor, String column) {
        int value = -1;
        int colIdx;
        colIdx = cursor.getColumnIndex(column);
        if (colIdx >= 0) {
            try {
                value = cursor.getInt(colIdx);
            } catch (Exception e) {
                Log.e(TAG, "getDBInt() e = "+e);
            }
        } else {
            Log.e(TAG, "getDBInt() incorrect index = "+colIdx);
        }
        return value;
    }

    /**
     * Flag 0 asks for no extra metadata. An uninstalled package or unknown class yields null after
     * logging, so callers must check the result for null.
     */
    public static ActivityInfo getActivityInfo(Context baseContext, String packageName, String className) {
        PackageManager localPackageManager = baseContext.getPackageManager();
        ComponentName localComponentName = new ComponentName(packageName, className);
        ActivityInfo act = null;
        try {
            act = localPackageManager.getActivityInfo(localComponentName, 0);
            return act;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"getActivityInfo() e = "+e);
            return null;
        }
    }

}
