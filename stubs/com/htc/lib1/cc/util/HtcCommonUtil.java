/* Stand-in for HTC's com.htc.lib1.cc.util.HtcCommonUtil (framework library not available here): no HTC theme on this host, so colours are one fixed colour, textures are null and observers are kept in a map. */
package com.htc.lib1.cc.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HtcCommonUtil {
    /** The plain colour every theme colour query answers with. */
    private static final int THEME_COLOR = 0xFF1E6E8C;

    private static final Map<Integer, String> sThemePaths = new HashMap<>();
    private static final Map<Integer, List<ThemeChangeObserver>> sObservers = new HashMap<>();

    /** Told when the theme of a category changes. */
    public interface ThemeChangeObserver {
        void onThemeChange(int type);
    }

    public static int getCommonThemeColor(Context context, int index) {
        return THEME_COLOR;
    }

    public static Drawable getCommonThemeTexture(Context context, int index) {
        return null;
    }

    public static Drawable getCommonThemeTexture(Context context, int index, String customPath) {
        return null;
    }

    /** No HTC theme is applied here, so the default id passed in is returned. */
    public static int getHtcThemeId(Context context, int defaultId) {
        return defaultId;
    }

    /** Resources of the APK named apkName + ".apk" in path, or null when there is none. */
    public static Resources getResources(Context context, String apkName, String path) {
        File apk = new File(path, apkName + ".apk");
        if (!apk.isFile()) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apk.getPath();
            appInfo.publicSourceDir = apk.getPath();
            return pm.getResourcesForApplication(appInfo);
        } catch (Exception e) {
            return null;
        }
    }

    public static void initTheme(Context context, int category) {
        initTheme(context, category, null);
    }

    public static void initTheme(Context context, int category, String customPath) {
        synchronized (sThemePaths) {
            sThemePaths.put(category, customPath);
        }
    }

    public static void updateCommonResConfiguration(Context context) {
    }

    public static void registerThemeChangeObserver(Context context, int type, ThemeChangeObserver observer) {
        synchronized (sObservers) {
            List<ThemeChangeObserver> list = sObservers.computeIfAbsent(type, k -> new ArrayList<>());
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    public static void unregisterThemeChangeObserver(int type, ThemeChangeObserver observer) {
        synchronized (sObservers) {
            List<ThemeChangeObserver> list = sObservers.get(type);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    /** Tells the observers registered for this type. */
    public static void notifyChange(Context context, int type) {
        List<ThemeChangeObserver> copy;
        synchronized (sObservers) {
            List<ThemeChangeObserver> list = sObservers.get(type);
            copy = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (ThemeChangeObserver observer : copy) {
            observer.onThemeChange(type);
        }
    }
}
