/*
 * Resolves a wallpaper file path against a customization directory, passing absolute paths through
 * unchanged and logging a warning on null input.
 */
package com.htc.home.personalize.picker.util;

import com.htc.home.personalize.util.Logger;

import java.io.File;

public class SystemWallpaperUtils {
    private static final String LOG_TAG = Logger.getLogTag(SystemWallpaperUtils.class);
    public static String SYSTEM_RESOURCE_DIR = "/system/customize/resource/";

    public static String generateWallpaperPath(String customizedDirPath, String path) {
        if (path == null) {
            Logger.w(LOG_TAG, "generateFileInstance with null file path...");
            return null;
        }
        // The directory is joined by plain concatenation, so it must already end with a separator.
        // For example, "/system/customize/resource/" plus "a.jpg" gives
        // "/system/customize/resource/a.jpg". A null path returns null, and a null directory
        // returns the relative path as is.
        if (path.startsWith(File.separator))
            return path;
        if (customizedDirPath == null) {
            Logger.w(LOG_TAG, "generateFileInstance with null dir path...");
            return path;
        }
        return customizedDirPath + path;
    }
}
