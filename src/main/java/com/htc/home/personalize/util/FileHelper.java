package com.htc.home.personalize.util;

import android.content.Context;
import android.content.res.Configuration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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

    /** Name of an item's preview for the orientation, e.g. "guid_PORT". */
    public static String getPreviewFileName(String strGUID, int orientation) {
        return strGUID + (orientation == Configuration.ORIENTATION_LANDSCAPE ? "_LAND" : "_PORT");
    }

    public static String getPreviewFilePath(Context context, String strGUID, int orientation) {
        return getPreviewDir(context) + getPreviewFileName(strGUID, orientation);
    }

    /** Copies a file into the preview directory under the given name. */
    public static void CopyFile(Context context, String strSrc, String strFileName) {
        try {
            CopyFileWithFullPath(context, strSrc, getPreviewDir(context) + strFileName);
        } catch (IOException e) {
            Logger.w(LOG_TAG, "copy %s to %s failed", strSrc, strFileName, e);
        }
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

    /**
     * Copies a file to the full path given, making the destination's folder when it is missing.
     */
    public static void CopyFileWithFullPath(Context context, String strSrc, String strDest) throws IOException {
        File dest = new File(strDest);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Files.copy(new File(strSrc).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Logger.d(LOG_TAG, "copy file " + strSrc + " to " + strDest);
    }
}
