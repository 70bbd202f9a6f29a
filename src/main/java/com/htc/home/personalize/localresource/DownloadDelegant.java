/*
 * Handles download and storage broadcasts for locally stored personalization resources and offers
 * helpers to queue, look up and remove downloads in the system Downloads provider. download()
 * inserts a row whose notificationextras column holds the final path (saveAs). When a download
 * broadcast later reaches onReceive, that column is read back to decide where to copy the finished
 * file and which LocalResource to update. Receiver work runs on a background thread: media mount
 * or unmount reloads the wallpaper resource list, a notification click opens a picker, and other
 * download events copy the temp file to saveAs, delete it on failure, report the outcome and
 * remove the provider row. hasTask and cancelOrRemove match rows by the same saveAs value.
 */
package com.htc.home.personalize.localresource;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Downloads;

import com.htc.home.personalize.abstractresource.Logger;
import com.htc.home.personalize.storedatamanager.Category;
import com.htc.home.personalize.storedatamanager.StoreDataConsts;
import com.htc.home.personalize.storedatamanager.StoreDataManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DownloadDelegant extends BroadcastReceiver {

    private final static String TAG = DownloadDelegant.class.getSimpleName();
    public static final String MIME_TYPE_IMAGE = "image/png";
    public static final String MIME_TYPE_XML = "text/xml";

    @Override
    public void onReceive(final Context context, final Intent _intent_) {
        // The body runs on a new thread so the file copy and provider queries stay off the thread
        // that delivers the broadcast; the Runnable keeps the intent in a field for use there.
        Thread th = new Thread(new Runnable() {
            final Intent intent = _intent_;
            @Override
            public void run() {

                Cursor cursor = null;
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                String act = intent.getAction();
                // Storage changes only refresh the wallpaper resource list and involve no download
                // row.
                if (Intent.ACTION_MEDIA_UNMOUNTED.equals(act) || Intent.ACTION_MEDIA_MOUNTED.equals(act)) {
                    LocalResourceList list = LocalResourceList.getInstance2(StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER, context);
                    list.reload2();

                } else if (intent.getDataString() != null && !intent.getDataString().isEmpty()) {

                    String tag = intent.getDataString();
                    Uri downloadUri = Uri.parse(tag);
                    // Only data URIs from the Downloads provider are processed. Any other
                    // authority is logged and dropped before querying.
                    if (!Downloads.Impl.CONTENT_URI.getAuthority().equals(downloadUri.getAuthority())) {
                        Logger.e(TAG, "onReceive: unexpected download uri="+tag);
                        return;
                    }
                    String saveAs = null;
                    boolean ok = false;
                    int nBytes = 0;
                    try {
                        cursor = context.getContentResolver().query(downloadUri,
                                new String[] { "status", "_data", "notificationextras" }
                                , null, null, null);
                        // A missing row leaves ok false and saveAs null, so the code after finally
                        // deletes nothing, updates no resource and calls cancelOrRemove with a
                        // null path.
                        if (cursor != null && cursor.moveToFirst()) {
                            ok = Downloads.Impl.isStatusSuccess(cursor.getInt(cursor.getColumnIndex("status")));
                            String tmp = cursor.getString(cursor.getColumnIndex("_data"));
                            saveAs = cursor.getString(cursor.getColumnIndex("notificationextras"));
                            // A click only opens the picker. The return still runs the finally
                            // block, so the cursor is closed, but the copy, the status update and
                            // the row removal are skipped.
                            if ("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(act)) {
                                saveAs =  cursor.getString(cursor.getColumnIndex("notificationextras"));
                                // The one-element array is a slot that getGuidByPath can fill
                                // alongside the returned guid, and its first element is what
                                // startPicker receives as the type.
                                int resType[] = new int[1];
                                String guid = LocalResource.getGuidByPath(saveAs, resType);
                                if (guid != null) {
                                    startPicker(resType[0], context, guid);
                                }
                                return;
                            } else if (ok && saveAs != null) {
                                try {
                                    String chopped = null;
                                    // A target directly inside the app's files directory is opened
                                    // through openFileOutput by its bare name, which accepts no
                                    // path separators. With files dir /data/data/app/files, the
                                    // path /data/data/app/files/a.png becomes a.png, while
                                    // .../files/sub/a.png gives sub/a.png, which is reset to null
                                    // and written through FileOutputStream at its full path.
                                    if (saveAs.startsWith(context.getFilesDir().getAbsolutePath())) {
                                        chopped = saveAs.substring(context.getFilesDir().getAbsolutePath().length()+1);
                                        if (chopped.contains(File.separator)) {
                                            chopped = null;
                                        }
                                    }

                                    if (chopped != null) {
                                        bos = new BufferedOutputStream(context.openFileOutput(chopped, Context.MODE_WORLD_READABLE));
                                    } else {
                                        bos = new BufferedOutputStream(new FileOutputStream(saveAs));
                                    }
                                    // The source is the provider's temporary _data file, copied
                                    // one byte at a time into the target stream.
                                    bis = new BufferedInputStream(new FileInputStream(new File(tmp)));
                                    for (int b=-1; (b=bis.read())!=-1; ) {
                                        nBytes++;
                                        bos.write(b);
                                    }
                                } catch (IOException e) {
                                    ok = false;
                                    Logger.e(TAG, "onReceive: "+e);
                                    e.printStackTrace();
                                }
                            }
                        }
                    } finally {
                        // A failed close of the buffered output can mean bytes never reached the
                        // file, so it also marks the download as failed.
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                ok = false;
                            }
                        }
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (IOException e) {
                            }
                        }
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    // Any failure, whether a failed status, a copy error or a failed close,
                    // removes the possibly partial file at saveAs.
                    if (!ok && saveAs != null) {
                        File f = new File(saveAs);
                        if (f.exists()) {
                            if (!f.delete()) {
                                Logger.d(TAG, "onReceive: fail to delete tmp="+f.getAbsolutePath());
                            }
                        }
                    }
                    // The resource is found by the type and guid taken from saveAs, and
                    // updateDownloadStatus receives the final ok, so it also sees failures that
                    // happened only at close.
                    if (saveAs != null) {
                        int[] resType = new int[1];
                        String guid = LocalResource.getGuidByPath(saveAs, resType);
                        LocalResourceList list = LocalResourceList.getInstance2(resType[0], context);
                        LocalResource lr = list==null ? null : list.getByGuid(guid);
                        if (lr != null) {
                            lr.updateDownloadStatus(ok);
                        }
                    }
                    // The provider row keyed by saveAs is removed after each processed download
                    // event, whether it succeeded or failed.
                    cancelOrRemove(saveAs, context);
                }
            }
        });
        // Runs the worker one priority step below the thread that created it.
        th.setPriority(th.getPriority()-1);
        th.start();
    }



    /**
     * Scenes always use all_category. For other types the resource's own category is used when the
     * resource is found, and its label comes from the wallpaper category list, staying empty when
     * no category ID matches. FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an
     * activity.
     */
    private void startPicker(int resType, Context context, String guid) {
        LocalResourceList list = LocalResourceList.getInstance2(resType, context);
        LocalResource lr = list==null ? null : list.getByGuid(guid);

        String cateId= "";
        String cateLabel= "";
        Intent i = new Intent();
        if (StoreDataConsts.DATATYPE_SCENE == resType) {
            cateId = "all_category";
            i.setAction("com.htc.personalizer.action.ONLINERESPICKER_SCENE");
        } else {
            cateId = lr ==null ? "all_category" : lr.getCategoryID();
            i.setAction("com.htc.personalize.action.ONLINERESPICKER_WALLPAPER");

            if (!cateId.equals("all_category")) {
                // translate cateId to meaningful string
                List<Category> clist = StoreDataManager.getWallpaperCategory(context);
                for (Category c : clist) {
                    if (c.categoryID.equals(cateId)) {
                        cateLabel = c.displayName;
                        break;
                    }
                }
            }
        }
        i.putExtra("RES_TYPE", resType);
        i.putExtra("GUID", guid);
        i.putExtra("CATE_ID", cateId);
        i.putExtra("CATE_LABEL", cateLabel);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If the picker cannot be started, the failure is logged instead of ending the background
        // thread with an exception.
        try {
            context.startActivity(i);
        } catch (RuntimeException e) {
            Logger.e(TAG, "startPicker: "+e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one provider row has notificationextras equal to saveAs. The path
     * is bound to the ? placeholder rather than pasted into the selection, and a null saveAs is
     * sent as the text "null" because of String.valueOf.
     */
    public static boolean hasTask(String saveAs, Context context) {
        StringBuilder where = new StringBuilder();
        boolean ret = false;

        where.append("notificationextras");
        where.append("=");
        where.append("?");
        Cursor cursor = null;
        String arg[] = { "status"
                ,"_data"
                ,"notificationextras"};

        cursor = context.getContentResolver().query(Downloads.Impl.CONTENT_URI, arg, where.toString(),
                new String[] { String.valueOf(saveAs) }, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            ret=true;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return ret;
    }

    /**
     * Deletes every provider row whose notificationextras equals saveAs, using the same
     * placeholder selection as hasTask. A provider error is logged and ignored.
     */
    public static void cancelOrRemove(String saveAs, Context context) {
        try {
            StringBuilder where = new StringBuilder();
            where.append("notificationextras");
            where.append("=");
            where.append("?");
            context.getContentResolver().delete(Downloads.Impl.CONTENT_URI, where.toString(),
                    new String[] { String.valueOf(saveAs) });
        } catch (RuntimeException e) {
            Logger.e(TAG, "cancelOrRemove: saveAs="+ saveAs+" e="+e);
            e.printStackTrace();
        }
    }

    /**
     * Queues a download of the source URI tag. saveAs is stored in notificationextras, which every
     * other method here uses as the key to find the row and as the destination the receiver copies
     * to. notificationpackage and notificationclass name this receiver as the target of the
     * provider's broadcasts for the download. The method returns false only when the insert
     * returns no URI.
     */
    public static boolean download(String tag, String saveAs, String title, String desc, Context context, int resType, boolean isNotification, String mime) {

        ContentValues vls = new ContentValues();
        vls.put("mimetype", mime);
        vls.put("destination", 1);
        vls.put("uri", tag);

        vls.put("notificationextras", saveAs);
        vls.put("title", title);
        vls.put("hint", desc);
        if (isNotification) {
            vls.put("visibility", 0);
        } else {
            vls.put("visibility", 2);
        }
        vls.put("notificationpackage", context.getPackageName());
        vls.put("notificationclass", DownloadDelegant.class.getName());

        Uri url = context.getContentResolver().insert(Downloads.Impl.CONTENT_URI, vls);
        if (url == null) {
            return false;
        }
        return true;
    }
}
