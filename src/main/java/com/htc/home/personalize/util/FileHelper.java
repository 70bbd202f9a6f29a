/*
 * Manages item preview files in the app cache directory, and installs and uninstalls packages. A
 * preview path is the cache directory plus a GUID with an orientation suffix, and copies into it
 * go through CopyFileWithFullPath. installApk takes a PackageInstaller session from creation to
 * commit. It reports the outcome to the caller's observer through packageInstalled, either from
 * the session callback or at once on failure.
 */
package com.htc.home.personalize.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileHelper {
    private static final String LOG_TAG = Logger.getLogTag(FileHelper.class);

    public static boolean IsFileExists(String filepath) {
        File f = new File(filepath);
        return f.exists();
    }

    /**
     * A missing file is not an error; the log shows false both for a missing file and for a failed
     * delete.
     */
    public static void DeleteFile(final String strFileName) {
        File f = new File(strFileName);
        boolean bDeleted = false;
        if (f.exists()) {
            bDeleted = f.delete();
        }
        Logger.d(LOG_TAG, "delete file " + strFileName + ":" + bDeleted);
    }

    public static void DeleteFile(Context context, String strFileName) {
        DeleteFile(strFileName);
    }

    public static String getPreviewDir(Context context) {
        // Previews sit directly in the cache directory, which the system may clear when storage
        // runs low.
        String path = context.getCacheDir().getAbsolutePath();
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
            // An IOException is logged and swallowed, so callers cannot tell whether the copy
            // happened.
            CopyFileWithFullPath(context, strSrc, getPreviewDir(context) + strFileName);
        } catch (IOException e) {
            Logger.w(LOG_TAG, "copy %s to %s failed", strSrc, strFileName, e);
        }
    }

    public static void deleteAllPreviewFile(Context context) {
        Logger.d(LOG_TAG, "delete all preview file");
        File cacheDir = context.getCacheDir();
        // Every entry in the cache directory is deleted, not only previews; File.delete fails on a
        // non-empty subdirectory, so such a directory stays.
        if (cacheDir.isDirectory()) {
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
        // REPLACE_EXISTING overwrites an earlier file of the same name; without it Files.copy
        // would throw FileAlreadyExistsException.
        Files.copy(new File(strSrc).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Logger.d(LOG_TAG, "copy file " + strSrc + " to " + strDest);
    }

    /**
     * Installs an APK file through the package installer and tells the observer the result when the
     * install session finishes.
     */
    public static void installApk(Context context, Uri apk, final IPackageInstallObserver observer, final String packageName) {
        final PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        try {
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(packageName);
            final int sessionId = installer.createSession(params);
            final PackageInstaller.SessionCallback callback = new PackageInstaller.SessionCallback() {
                @Override
                public void onCreated(int id) {
                }

                @Override
                public void onBadgingChanged(int id) {
                }

                @Override
                public void onActiveChanged(int id, boolean active) {
                }

                @Override
                public void onProgressChanged(int id, float progress) {
                }

                @Override
                public void onFinished(int id, boolean success) {
                    // The callback sees every session of this installer, so it ignores other ids;
                    // for this session it unregisters itself and maps failure to
                    // INSTALL_FAILED_INTERNAL_ERROR.
                    if (id == sessionId) {
                        installer.unregisterSessionCallback(this);
                        packageInstalled(observer, packageName, success ? PackageManager.INSTALL_SUCCEEDED
                                : PackageManager.INSTALL_FAILED_INTERNAL_ERROR);
                    }
                }
            };
            // Registered before writing and committing so the finish event cannot be missed; it
            // runs on the main thread.
            installer.registerSessionCallback(callback, new Handler(Looper.getMainLooper()));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                // The APK is written under the package name; offset 0 and length -1 mean its size
                // is not known in advance.
                try (OutputStream out = session.openWrite(packageName, 0, -1)) {
                    Files.copy(new File(apk.getPath()).toPath(), out);
                    // fsync forces the bytes to disk before the stream closes and the session
                    // commits.
                    session.fsync(out);
                }
                Intent status = new Intent("com.htc.home.personalize.INSTALL_STATUS").setPackage(context.getPackageName());
                session.commit(PendingIntent.getBroadcast(context, sessionId, status, PendingIntent.FLAG_IMMUTABLE)
                        .getIntentSender());
            } catch (IOException | RuntimeException e) {
                // The callback is removed and the session abandoned so no half-written session is
                // left; the outer catch then reports the failure.
                installer.unregisterSessionCallback(callback);
                installer.abandonSession(sessionId);
                throw e;
            }
        } catch (IOException | RuntimeException e) {
            Logger.w(LOG_TAG, "install %s failed", apk, e);
            // Also reports failures that happen before the callback exists, such as createSession
            // throwing.
            packageInstalled(observer, packageName, PackageManager.INSTALL_FAILED_INTERNAL_ERROR);
        }
    }

    private static void packageInstalled(IPackageInstallObserver observer, String packageName, int returnCode) {
        try {
            // The observer is a binder interface that may cross processes; a RemoteException is
            // only logged.
            observer.packageInstalled(packageName, returnCode);
        } catch (RemoteException e) {
            Logger.w(LOG_TAG, "install observer failed", e);
        }
    }

    public static void uninstallApk(Context context, String packageName, IPackageDeleteObserver observer) {
        // With flags 0 this is a plain uninstall; the result goes to the observer, not to the
        // caller.
        context.getPackageManager().deletePackage(packageName, observer, 0);
    }
}
