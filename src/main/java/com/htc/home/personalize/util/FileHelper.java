package com.htc.home.personalize.util;

import android.content.Context;

import java.io.File;

public class FileHelper {
    private static final String LOG_TAG = Logger.getLogTag(FileHelper.class);

    public static boolean IsFileExists(String filepath) {
        File f = new File(filepath);
        return f.exists();
    }

    public static void DeleteFile(final String strFileName) {
        File f = new File(strFileName);
        boolean bDeleted = false;
        if (f.exists()) {
            bDeleted = f.delete();
        }
        // This logs false both when the file does not exist and when deletion fails.
        Logger.d(LOG_TAG, "delete file " + strFileName + ":" + bDeleted);
    }

    public static void DeleteFile(Context context, String strFileName) {
        DeleteFile(strFileName);
    }

    public static String getPreviewDir(Context context) {
        String path = context.getCacheDir().getAbsolutePath();
        // The path ends with a separator so a file name can be appended directly.
        return path + File.separator;

    }

    public static void deleteAllPreviewFile(Context context) {
        Logger.d(LOG_TAG, "delete all preview file");
        File cacheDir = context.getCacheDir();
        if (cacheDir.isDirectory()) {
            // This deletes every entry in the cache directory, not only previews, and a directory
            // is removed only if it is empty. listFiles returns null on an I/O error.
            File[] previewFiles = cacheDir.listFiles();
            if (previewFiles != null && previewFiles.length > 0) {
                for (File previewFile : previewFiles) {
                    previewFile.delete();
                }
            }
        }
    }
}
