/*
 * Keeps one in-memory list of locally stored resources per supported data type, rebuilt from the
 * files in that type's storage folder and announced to other components by broadcast. getInstance2
 * creates the wallpaper or scene singleton on first use and then either runs reload2 at once or
 * sends a load-request broadcast. reload2 scans the folder for details files, keeps entries it
 * already knows, loads new ones through LocalResource.initLoad and calls removeOrCancel on known
 * entries that no details file matched. The list and the GUID map are shared state guarded by the
 * instance lock, and fireDataChanged reports changes.
 */
package com.htc.home.personalize.localresource;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.htc.home.personalize.abstractresource.Logger;
import com.htc.home.personalize.abstractresource.Resource;
import com.htc.home.personalize.olrespicker.StatusSyncer;
import com.htc.home.personalize.storedatamanager.StoreDataConsts;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalResourceList
{
    /**
     * Extra keys of the status-changed broadcast built in broadcast(); receivers read the action,
     * result, statuses, GUID, type and path under these names.
     */
    public static final String ACTION = "ACTION";
    public static final String RESULT = "RESULT";
    public static final String OLD_STATUS = "OLD_STATUS";
    public static final String NEW_STATUS = "NEW_STATUS";
    public static final String GUID = "GUID";
    public static final String TYPE = "TYPE";
    public static final String RES_PATH = "RES_PATH";
    /**
     * Action codes for the ACTION extra; reload2 also loads files whose parsed type equals
     * ACTION_DOWNLOAD (10), besides files of this list's own type.
     */
    public static final int ACTION_UNKNOWN = 1;
    public static final int ACTION_DOWNLOAD = 10;
    public static final int ACTION_INITLOAD = 11;
    public static final int ACTION_CANCEL = 12;
    public static final int ACTION_REMOVE = 13;
    public static final int ACTION_UPDATE = 14;
    public static final int ACTION_PREPARE = 15;
    /**
     * Result codes for the RESULT extra: errors are negative, RESULT_OK is 0 and RESULT_CANCEL is
     * 1.
     */
    public static final int RESULT_ERROR_NO_ENOUGH_STORAGE = -11;

    public static final int RESULT_ERROR_UNKNOWN = -1;
    public static final int RESULT_ERROR_FILE_EXISTS = -13;
    public static final int RESULT_ERROR_SD_NOT_READY = -10;
    public static final int RESULT_ERROR_PATH_NOT_AVAILABLE = -14;
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_ERROR_OPERATION_IN_INVALID_STATUS = -15;
    public static final int RESULT_ERROR_INVALID_PATH = -18;
    public static final int RESULT_ERROR_LIMIT_REACHED = -20;

    private static final String DOWNLOADS_WALLPAPER = "downloads/wallpaper";

    private static final String TAG = LocalResourceList.class.getSimpleName();

    /**
     * One lazily created instance per supported type, assigned under the class lock in
     * getInstance.
     */
    private static LocalResourceList mWallpaperList = null, mSceneList = null;
    /**
     * Display order, newest insert first, while map indexes the same objects by product ID; both
     * are read and written only inside methods or blocks synchronized on this instance.
     */
    private final List<LocalResource> list = new ArrayList<LocalResource>();
    private final Map<String, LocalResource> map = new HashMap<String, LocalResource>();
    private final Context appCtx;
    private final int type;
    /**
     * When false, fireDataChanged sends no broadcast; volatile so a change made on one thread is
     * seen by the thread firing events.
     */
    private volatile boolean toNotify = true;
    /**
     * Set while reload2 runs so that a repeated or nested call returns at once instead of scanning
     * again.
     */
    private boolean mIsReloading = false;

    private LocalResourceList(final Context context, final int type) {
        // Only the application context is kept, since the singleton outlives any activity or
        // service passed in.
        this.appCtx = context.getApplicationContext();
        this.type = type;
    }

    /**
     * Resource folders are named by product ID, e.g. product abc under folder F gives F/abc.
     */
    static private File suggestResourcePath(File mPathFolder,
                                            final Resource res) {
        String guid = res.getProductID();

        File fout = new File(mPathFolder, guid);
        return fout;
    }

    /**
     * Rebuilds membership from disk and finishes with an ACTION_UPDATE event with result 0,
     * subject to fireDataChanged's filter.
     */
    public void reload2() {
        if (mIsReloading) return;

        mIsReloading = true;
        final Map<String, LocalResource> tmpMap;
        // Works on a copy so the lock is not held during file I/O; entries still left in the copy
        // after the scan had no matching details file.
        synchronized (this) {
            tmpMap = new HashMap<String, LocalResource>(this.map);
        }
        final String path = getResourcePath(this.appCtx, this.type, null);
        final File filePath = new File(path);

        //
        // load content
        File[] tmplist = filePath.listFiles();
        LocalResource res = null;
        // listFiles returns null when the folder is missing or unreadable; then nothing is loaded
        // and every known entry falls through to removal below.
        if (tmplist != null && tmplist.length >= 0) {
            // Ascending by modification time, so older details files are processed first.
            Arrays.sort(tmplist, new Comparator<File>() {
                @Override
                public int compare(final File lhs, final File rhs) {
                    return Long.valueOf(lhs.lastModified()).compareTo(Long.valueOf(rhs.lastModified()));
                }
            });
            for (File tmp : tmplist) {
                String name = tmp.getName();
                // Only files whose names end in the DETAILS constant describe a resource; every
                // other file is skipped.
                if (!name.endsWith(Resource.Const.DETAILS.name())) {
                    continue;
                }
                Log.d(TAG, "reload: import "+"tmp="+tmp.getPath());
                int tmpType[] = new int[1];
                // getGuidByPath returns the GUID and writes the parsed type into tmpType[0]; a
                // null GUID can never match a known entry.
                String guidByPath = LocalResource.getGuidByPath(tmp.getAbsolutePath(), tmpType);
                res = (guidByPath == null) ? null : tmpMap.get(guidByPath);
                // A known entry is kept: removing it from the copy marks it as still present on
                // disk.
                if (res != null) {//exist
                    tmpMap.remove(guidByPath);
                } else if (tmpType[0] == this.type || tmpType[0] == ACTION_DOWNLOAD) {
                    res = LocalResource.initLoad(tmp, this.appCtx, null,
                            this, null, tmpType[0]);
                    // An entry of this list's own type saved as DOWNLOADING is kept only if
                    // DownloadDelegant still has a task for its resource file or one of its three
                    // preview images; otherwise the interrupted download is removed or cancelled.
                    if (res != null
                            && Resource.Const.DOWNLOADING == res
                            .getStatus() && tmpType[0] == this.type) {
                        boolean bActive = DownloadDelegant.hasTask(
                                res.getResourcePath(), this.appCtx);
                        bActive = bActive
                                || DownloadDelegant.hasTask(res
                                .getPreviewPath(Resource.Const.ICON_PORTRAIT),
                                this.appCtx);
                        bActive = bActive
                                || DownloadDelegant.hasTask(res
                                .getPreviewPath(Resource.Const.THUMBNAIL_PORTRAIT),
                                this.appCtx);
                        bActive = bActive
                                || DownloadDelegant.hasTask(res
                                .getPreviewPath(Resource.Const.THUMBNAIL_LANDSCAPE),
                                this.appCtx);
                        if (!bActive) {
                            res.removeOrCancel();
                        }
                    }
                }
            }
        }

        // Known entries with no details file left on disk are removed or cancelled.
        for (LocalResource localRes : tmpMap.values()) {
            localRes.removeOrCancel();
        }
        mIsReloading = false;
        fireDataChanged(type,null,ACTION_UPDATE,0, null, null, null);
    }

    /**
     * Returns null for any type other than wallpaper and scene; a reload happens only for the call
     * that created the instance, and runs outside the class lock.
     */
    private static LocalResourceList getInstance(Context context,
                                                 final int nType, final boolean bNeedInitialized) {

        boolean bNeedToReload = false;
        LocalResourceList ret = null;
        if (StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER == nType) {
            synchronized (LocalResourceList.class) {
                if (mWallpaperList == null) {
                    mWallpaperList = new LocalResourceList(context,
                            nType);
                    bNeedToReload = true;
                }
            }
            ret = mWallpaperList;
        } else if (StoreDataConsts.DATATYPE_SCENE == nType) {
            synchronized (LocalResourceList.class) {
                if (mSceneList == null) {
                    mSceneList = new LocalResourceList(context,
                            nType);
                    bNeedToReload = true;
                }
            }
            ret = mSceneList;
        }
        // With bNeedInitialized the caller's thread scans the folder now; otherwise a StatusSyncer
        // load-request broadcast is sent and the new list stays empty until reload2 runs.
        if (bNeedToReload && bNeedInitialized) {
            if (null != ret) {// initialized here
                Log.d(TAG, "getInstance: reload list directly");
                ret.reload2();
            } else {
                Log.e(TAG, "LocalResourceList instance is null, nType = "
                        + nType);
            }
        } else if (bNeedToReload) {
            Log.d(TAG, "getInstance: reload list non-directly");
            Intent intent = new Intent(StatusSyncer.ACTION_REQUEST_LOAD_WALLPAPER);
            context.sendBroadcast(intent);
        }

        return ret;
    }

    public static LocalResourceList getInstance2(final int nType, Context context,
                                                 final boolean bNeedInitialized) {
        return getInstance(context, nType, bNeedInitialized);
    }

    /**
     * Same lookup without initializing, so a newly created instance is only announced through the
     * load-request broadcast.
     */
    public static LocalResourceList getInstance2(final int nType, Context context) {
        return getInstance(context, nType, false);
    }

    /**
     * An out-of-range index is logged and yields null instead of throwing.
     */
    public synchronized LocalResource get(final int i) {
        LocalResource ret = null;
        try {
            ret = this.list.get(i);
        } catch (RuntimeException re) {
            Logger.e(TAG, "get: RuntimeException i=" +i + " list.size="+list.size() + " e="+re);
            re.printStackTrace();
        }
        return ret;
    }

    public synchronized int size() {
        return this.list.size();
    }

    public synchronized LocalResource getByGuid(final String guid) {
        return this.map.get(guid);
    }

    /**
     * Returns -1 when the GUID is unknown; otherwise the position in list, found by a linear scan.
     */
    public synchronized int indexOfGuid(String guid) {
        int ret = -1;
        final LocalResource res = this.map.get(guid);
        if (res != null) {
            ret = this.list.indexOf(res);
        }
        return ret;
    }

    /**
     * @param res     may be null
     */
    public static String getResourcePath(final Context context,
                                         final int type, final Resource res) {

        // Wallpapers live in downloads/wallpaper on external storage and every other type in the
        // app's private files folder; with res given, the product-ID subfolder is appended, e.g.
        // <files>/abc for scene product abc.
        String ret = null;
        if (StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER == type) {
            ret = Environment.getExternalStorageDirectory().getAbsolutePath()
                  + File.separator + DOWNLOADS_WALLPAPER;
        } else {
            ret = context.getFilesDir().getAbsolutePath();
        }

        if (res != null) {
            ret = suggestResourcePath(new File(ret), res).getAbsolutePath();
        }
        return ret;
    }

    public int getType() {
        return this.type;
    }

    /**
     * List and map change together under the lock so that index and GUID lookups stay consistent.
     */
    synchronized void insert(final LocalResource res) {
        this.list.add(0, res);
        this.map.put(res.getProductID(), res);
    }

    synchronized void remove(final LocalResource res) {
        this.map.remove(res.getProductID());
        this.list.remove(res);
    }

    void fireDataChanged(final int type, final String guid, final int action, final int result,
                         final Resource.Const oldStatus, final Resource.Const newStatus, LocalResource res) {

        // The V1 filter checks the type argument, while the broadcast carries this list's own
        // type.
        if (this.toNotify && !LocalResource.isV1serverWallpaperDataType(type)) {
            broadcast(this.appCtx, getType(), guid, action, result,
                      oldStatus, newStatus, res == null ? null : res.getResourcePath());
        }
    }

    private static void broadcast(final Context context, final int nT, final String guid,
                                  final int action, final int result, final Resource.Const old,
                                  final Resource.Const now, final String respath) {

        // Statuses travel as enum names, or null when absent.
        Intent it = new Intent(StatusSyncer.ACTION_RES_STATUSCHANGED);
        it.putExtra(TYPE, nT);
        it.putExtra(GUID, guid);
        it.putExtra(ACTION, action);
        it.putExtra(RESULT, result);
        it.putExtra(OLD_STATUS, old == null ? null : old.name());
        it.putExtra(NEW_STATUS, now == null ? null : now.name());
        it.putExtra(RES_PATH, respath);
        context.sendBroadcast(it);
    }

}
