/*
 * Starts and cancels downloads by inserting rows into and deleting rows from the platform download
 * provider. Each request stores the caller's GUID in the notification-extras column, and
 * CancelDownloadSkinAPK uses that column as its key to delete the request. Both methods are
 * synchronized on the class, so an insert and a delete never run at the same time.
 */
package com.htc.home.personalize.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Downloads;
import android.util.Log;

/**
 * SkinDownloadUtils class used to control the skin download behavior
 */
public class SkinDownloadUtils {

    /**
     * define of download result
     */
    public enum DOWNLOAD_RESULT {

        /**
         * download Success
         */
        DL_RET_OK,

        /**
         * download Error unknown
         */
        DL_RET_ERROR_UNKNOWN,

        /**
         * download result unknown
         */
        DL_RET_UNKNOWN
    }

    private static final String TAG = "SkinPicker.SkinDownloadUtils";

    /**
     * The finished-download notification goes to strReceiverName in the caller's package; a null
     * MIME type throws NullPointerException at the comparison below.
     */
    public static synchronized void DownloadFileFromURL(String strURL, String strGUID,
            String strName, String strMIMEType, Context context, String strReceiverName) {

        String strTarget = strURL;

        Log.d(TAG, "download file from " + strTarget + ", guid = " + strGUID + ", context = "
                + context.getPackageName());

        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_URI, strTarget);
        values.put(Downloads.Impl.COLUMN_MIME_TYPE, strMIMEType);
        if (strMIMEType.equals("image/*")) {
            values.put(Downloads.Impl.COLUMN_VISIBILITY, Downloads.Impl.VISIBILITY_HIDDEN);
        } else {
            values.put(Downloads.Impl.COLUMN_VISIBILITY, Downloads.Impl.VISIBILITY_VISIBLE);
        }
        values.put(Downloads.Impl.COLUMN_NOTIFICATION_PACKAGE, context.getPackageName());
        values.put(Downloads.Impl.COLUMN_NOTIFICATION_CLASS, strReceiverName);
        values.put(Downloads.Impl.COLUMN_NOTIFICATION_EXTRAS, strGUID);
        values.put(Downloads.Impl.COLUMN_TITLE, strName);
        values.put(Downloads.Impl.COLUMN_DESTINATION, Integer.valueOf(1));

        // The returned row URI is only logged and not returned, so cancelling relies on the GUID
        // instead.
        Uri uri = context.getContentResolver().insert(Downloads.Impl.CONTENT_URI, values);
        Log.d(TAG, "download file to " + Downloads.Impl.CONTENT_URI + " " + uri);
    }

    public static synchronized void CancelDownloadSkinAPK(Context context, String strGUID) {

        Log.d(TAG, "cancel: guid =" + strGUID);

        String where = Downloads.Impl.COLUMN_NOTIFICATION_EXTRAS + "=?";
        // Deletes every download row whose extras equal the GUID, so requests sharing one GUID are
        // all cancelled together.
        context.getContentResolver().delete(Downloads.Impl.CONTENT_URI, where, new String[] { strGUID });
    }
}
