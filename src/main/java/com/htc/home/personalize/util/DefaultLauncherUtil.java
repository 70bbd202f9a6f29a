/*
 * Finds out whether the user has more than one home app to choose from, and which home activity is
 * preferred. isMultipleLauncher counts the home activities whose package is not on the
 * getNeedHidePackage list. It then adds each activity that getNeedShowActivities resolves for its
 * two named components and reports true above one.
 */
package com.htc.home.personalize.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class DefaultLauncherUtil {
    private static final String LOG_TAG = Logger.getLogTag(DefaultLauncherUtil.class);
    public static final ComponentName HTC_SENSE = new ComponentName("com.htc.launcher",
            "com.htc.launcher.Launcher");
    public static final ComponentName SIMPLE_LAUNCHER = new ComponentName("com.htc.simplelauncher",
            "com.htc.simplelauncher.Launcher");

    public static final ComponentName LAUNCHER_UPDATE_SCREEN = new ComponentName("com.htc.launcherupdatescreen",
            "com.htc.launcherupdatescreen.LauncherUpdateActivity");
    public static final ComponentName PWOER_SAVEING_LAUNCHER = new ComponentName("com.htc.powersavinglauncher",
            "com.htc.powersavinglauncher.Launcher");
    /**
     * Builds a new list of the package names of the four components above, so that their home
     * activities are left out of the generic count.
     */
    public static List<String> getNeedHidePackage() {
        List<String> hideList = new ArrayList<String>();
        hideList.add(HTC_SENSE.getPackageName());
        hideList.add(SIMPLE_LAUNCHER.getPackageName());
        hideList.add(LAUNCHER_UPDATE_SCREEN.getPackageName());
        hideList.add(PWOER_SAVEING_LAUNCHER.getPackageName());
        return hideList;
    }

    public static List<ResolveInfo> getNeedShowActivities(Context context) {
        List<ResolveInfo> showList = new ArrayList<ResolveInfo>();
        List<ResolveInfo> tmp = null;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setClassName(HTC_SENSE.getPackageName(), HTC_SENSE.getClassName());
        // An explicit class name resolves to that one activity, or to none when it is not
        // installed.
        tmp = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo app : tmp) {
            showList.add(app);
        }

        intent.setClassName(SIMPLE_LAUNCHER.getPackageName(), SIMPLE_LAUNCHER.getClassName());
        // MATCH_DISABLED_COMPONENTS lets this component count even when it is disabled, unlike the
        // first query with flags 0.
        tmp = pm.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
        for (ResolveInfo app : tmp) {
            showList.add(app);
        }

        return showList;
    }

    public static final ComponentName getDefaultLauncherComponent(final Context context) {
        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        // getHomeActivities fills list with every home candidate and returns the preferred one;
        // with no preference and exactly one candidate, that candidate is used, otherwise null is
        // returned.
        ComponentName cn = context.getPackageManager().getHomeActivities(list);
        if (cn == null && list.size() == 1) {
            cn = new ComponentName(list.get(0).activityInfo.packageName, list.get(0).activityInfo.name);
        }

        return cn;
    }

    public static final boolean isMultipleLauncher(Context context) {
        int nLauncherItemSize = 0;
        List<ResolveInfo> showList = getNeedShowActivities(context);
        List<String> hideList = getNeedHidePackage();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homeActivities = new ArrayList<ResolveInfo>();
        try{
            homeActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }
        catch(Exception e){
            Logger.w(LOG_TAG, "Fail to query launcher activities.", e);
            // A failed query gives false, the same answer as a device with one launcher.
            return false;
        }
        for (ResolveInfo homeInfo : homeActivities) {
            if (!hideList.contains(homeInfo.activityInfo.packageName)) {
                nLauncherItemSize++;
            }
        }

        for (ResolveInfo info : showList) {
            nLauncherItemSize++;

        }

        // Example: one other home app plus the main launcher from getNeedShowActivities gives 1 +
        // 1 = 2, so true; the main launcher alone gives false.
        return nLauncherItemSize > 1;
    }

}
