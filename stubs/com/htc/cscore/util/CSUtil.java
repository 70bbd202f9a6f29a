/* Stand-in for the CS core library's CSUtil (com.htc.cscore, not available here): answers from the CS account app and the CS engine's provider (stubs/com/htc/csengine/CSProvider). */
package com.htc.cscore.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

public class CSUtil {
    private static final Uri CONTENT_URI = Uri.parse("content://com.htc.csengine.csprovider/csengine");

    /** True when the CS account app is installed. */
    public static boolean isCSPackageInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.htc.cs", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when the CS engine holds a signed-in device: a row with an auth key. */
    public static boolean isCSActive(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CONTENT_URI, new String[] {"authkey"}, null, null, null);
            return c != null && c.moveToFirst() && c.getString(0) != null && !c.getString(0).isEmpty();
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (c != null) c.close();
        }
    }

    /** Server time in seconds: the engine's clock, which is this host's. */
    public static long getServerTime(Context context) {
        return System.currentTimeMillis() / 1000;
    }
}
