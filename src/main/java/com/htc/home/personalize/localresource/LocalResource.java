/*
 * Manages one downloadable resource on local storage: a resource file plus companion files named
 * by appending an aspect suffix (DETAILS, ICON_PORTRAIT, THUMBNAIL_PORTRAIT, THUMBNAIL_LANDSCAPE)
 * to the same base path. download() runs check() to validate space, storage state and limits, then
 * doExport() to write the line-based details file, then doImportATGServer() to read it back into a
 * LocalResource, and finally queues transfers through DownloadDelegant. The status of each
 * instance is recomputed from which of these files exist, and every change is reported to the
 * owning LocalResourceList through fireDataChanged. Static steps run under the class lock and
 * per-instance updates under the instance lock, so a details file cannot be created twice for one
 * path.
 */
package com.htc.home.personalize.localresource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.htc.home.personalize.abstractresource.Logger;
import com.htc.home.personalize.abstractresource.Resource;
import com.htc.home.personalize.storedatamanager.StoreDataConsts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The details file holds one field per line in a fixed order; doExport and doImportATGServer must
 * stay in step, and getGuidByPath relies on view type and product ID being the first two lines.
 */
public class LocalResource extends Resource
{

    private static final String TAG = LocalResource.class.getSimpleName();

    /**
     * Upper bound that check() applies to the combined count of downloading, downloaded and
     * installed scenes.
     */
    public static final int SCENE_LIST_MAX = 20;

    /**
     * Application context kept for the instance's cleanup, which cancels queued transfers through
     * DownloadDelegant.
     */
    private Context appCtx;

    /**
     * Base path with no suffix; companion files are this path plus an aspect name, with no
     * separator in between.
     */
    private String resPath;

    /**
     * Derived state: doUpdateStatus sets it in every branch, so it always reflects the files on
     * disk at the last check.
     */
    private Resource.Const status;

    /**
     * Makes the instance cleanup run at most once; later calls to doCleanUp() do nothing.
     */
    private boolean cleaned = false;

    /**
     * List that this instance inserts itself into or removes itself from as files appear or
     * vanish; may be null, and every use is null-checked.
     */
    private LocalResourceList parent;

    /**
     * Only reachable through the import methods; construction checks the disk at once, so a new
     * instance may already have inserted itself into parent or, with no details file, deleted its
     * files and taken termStatus.
     */
    private LocalResource(String productID, String iconURL, String strCateID,
            String displayName, String navigateTo, int displayOrder,
            String appType, String appId, String appPackageName,
            String appSource, String versionCode, String publishedDate,
            String price, String contentSize, String previewImageLandscape,
            String previewImagePortrait, int viewType, Context ctx,
            String absResPath, LocalResourceList parent,
            Resource.Const initStatus, Resource.Const termStatus) {
        super(productID, iconURL, strCateID, displayName, navigateTo,
                displayOrder, appType, appId, appPackageName, appSource,
                versionCode, publishedDate, price, contentSize,
                previewImageLandscape, previewImagePortrait, viewType);
        this.appCtx = ctx.getApplicationContext();
        this.resPath = absResPath;
        this.parent = parent;
        status = initStatus;
        // Runs last so the base fields and resPath are set before the companion paths are computed
        // from them.
        doUpdateStatus(termStatus);
    }

    /**
     * Instance wrapper that applies the cleaned flag before the static cleanup, so a second call
     * cancels and deletes nothing.
     */
    private void doCleanUp() {
        if (!cleaned) {
            cleaned = true;
            doCleanUp(getResourcePath(), appCtx);
        }
    }

    /**
     * Derives status from the files: DOWNLOADED needs the resource, details and every preview
     * whose URL is non-empty; details alone means DOWNLOADING; anything else cleans up and sets
     * termStatus. Membership in parent is kept in step by productID.
     */
    private void doUpdateStatus(Resource.Const termStatus) {
        File res = new File(getResourcePath());
        File details = new File(getPreviewPath(Resource.Const.DETAILS));
        File icon = null;
        {
            // An empty or null URL means no icon was requested, so its file is left out of the
            // DOWNLOADED test rather than blocking it forever.
            String iconURL = getIconURL();
            if (null != iconURL && 0 != iconURL.length()) {
                icon = new File(getPreviewPath(Resource.Const.ICON_PORTRAIT));
            }
        }
        File thumb = null;
        {
            String previewImagePortrait = getPreviewImagePortrait();
            if (null != previewImagePortrait && 0 != previewImagePortrait.length()) {
                thumb = new File(getPreviewPath(Resource.Const.THUMBNAIL_PORTRAIT));
            }
        }
        File thumbLs = null;
        {
            String previewImageLandscape = getPreviewImageLandscape();
            if (null != previewImageLandscape && 0 != previewImageLandscape.length()) {
                thumbLs = new File(getPreviewPath(Resource.Const.THUMBNAIL_LANDSCAPE));
            }
        }
        // For example, with a blank iconURL and both preview URLs set, the resource, details and
        // both thumbnail files must exist; the icon file is ignored.
        if (null != res && res.exists() && null != details && details.exists()
                && (null == icon || icon.exists())
                && (null == thumb || thumb.exists())
                && (null == thumbLs || thumbLs.exists())) {
            status = Resource.Const.DOWNLOADED;
            if (null != parent && null == parent.getByGuid(getProductID())) {
                parent.insert(this);
            }
        } else if (null != details && details.exists()) {
            status = Resource.Const.DOWNLOADING;
            if (null != parent && null == parent.getByGuid(getProductID())) {
                parent.insert(this);
            }
        } else {
            Logger.w(TAG, "doUpdateStatus: unknown status. clean up. ProductID = " + getProductID()
                    + ", details = " + details.getPath());
            // No details file means the entry cannot be reloaded, so the remaining files and
            // queued transfers are dropped.
            doCleanUp();
            status = termStatus;
            if (null != parent && null != parent.getByGuid(getProductID())) {
                parent.remove(this);
            }
        }
    }

    /**
     * Writes the fields of res to the details file one per line and returns true on success; on
     * any failure the partly written file is deleted so check() will not see it as a live entry
     * later.
     */
    private static boolean doExport(File details, Context ctx, Resource res) {
        BufferedWriter bufWriter = null;
        try {
            Writer writer = null;
            // A file directly inside the app files directory, e.g.
            // "/data/data/app/files/42DETAILS" giving the name "42DETAILS", is opened through
            // openFileOutput, which takes only a bare name; a deeper or outside path falls back to
            // FileWriter.
            if (details.getAbsolutePath().startsWith(ctx.getFilesDir().getAbsolutePath())) {
                String tmp = details.getAbsolutePath().substring(
                        (ctx.getFilesDir().getAbsolutePath() + File.separator).length());
                if (!tmp.contains(File.separator)) {
                    writer = new OutputStreamWriter(ctx.openFileOutput(tmp, Context.MODE_WORLD_READABLE));
                }
            }
            if (null == writer) {
                writer = new FileWriter(details);
            }
            bufWriter = new BufferedWriter(writer);
            // Order must match the reads in doImportATGServer: view type, product ID, target URL,
            // icon URL, category, display name, navigateTo, display order, app type, app ID,
            // package, source, version code, published date, price, content size, landscape
            // preview, portrait preview.
            bufWriter.write(String.valueOf(res.getViewType()));bufWriter.newLine();
            bufWriter.write(res.getProductID());bufWriter.newLine();
            bufWriter.write(res.getTargetUrl());bufWriter.newLine();
            {
                // A null optional URL is written as an empty line; on import it comes back as "",
                // which doUpdateStatus and download() also treat as absent.
                String iconURL = res.getIconURL();
                if (null == iconURL) {iconURL = "";}
                bufWriter.write(iconURL);bufWriter.newLine();
            }
            bufWriter.write(res.getCategoryID());bufWriter.newLine();
            bufWriter.write(res.getDisplayName());bufWriter.newLine();
            bufWriter.write(res.getNavigateTo());bufWriter.newLine();
            bufWriter.write(String.valueOf(res.getDisplayOrder()));bufWriter.newLine();
            bufWriter.write(res.getAppType());bufWriter.newLine();
            bufWriter.write(res.getAppId());bufWriter.newLine();
            bufWriter.write(res.getAppPackageName());bufWriter.newLine();
            bufWriter.write(res.getAppSource());bufWriter.newLine();
            bufWriter.write(res.getVersionCode());bufWriter.newLine();
            bufWriter.write(res.getPublishedDate());bufWriter.newLine();
            bufWriter.write(res.getPrice());bufWriter.newLine();
            bufWriter.write(res.getContentSize());bufWriter.newLine();
            {
                String previewImageLandscape = res.getPreviewImageLandscape();
                if (null == previewImageLandscape) {previewImageLandscape = "";}
                bufWriter.write(previewImageLandscape);bufWriter.newLine();
            }
            {
                String previewImagePortrait = res.getPreviewImagePortrait();
                if (null == previewImagePortrait) {previewImagePortrait = "";}
                bufWriter.write(previewImagePortrait);bufWriter.newLine();
            }
            bufWriter.flush();
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "doExport: " + e + " detail=" + details);
            e.printStackTrace();
        } catch (RuntimeException e) {
            Logger.e(TAG, "doExport: " + e + " details=" + details);
            e.printStackTrace();
        } finally {
            if (null != bufWriter) {
                try {
                    bufWriter.close();
                } catch (IOException e) {
                    Logger.w(TAG, "doExport: IOException details=" + details);
                }
            }
        }
        // Reached on every failure path, because the success path has already returned inside the
        // try.
        if (details.exists() && !details.delete()) {
            Logger.w(TAG, "doExport: fail to delete details=" + details.getAbsolutePath());
        }
        return false;
    }

    /**
     * Removes every trace of one entry by base path: queued transfers are cancelled first, then
     * the resource, details and all three preview files are deleted, with failures logged but not
     * raised.
     */
    private static void doCleanUp(String resPath, Context ctx) {
        // Transfers are cancelled before the files are deleted so a transfer still running does
        // not recreate a file after the deletion.
        DownloadDelegant.cancelOrRemove(resPath, ctx);
        DownloadDelegant.cancelOrRemove(
                getPreviewPathByResPath(Resource.Const.ICON_PORTRAIT, resPath), ctx);
        DownloadDelegant.cancelOrRemove(
                getPreviewPathByResPath(Resource.Const.THUMBNAIL_PORTRAIT, resPath), ctx);
        DownloadDelegant.cancelOrRemove(
                getPreviewPathByResPath(Resource.Const.THUMBNAIL_LANDSCAPE, resPath), ctx);
        File res = new File(resPath);
        File details = new File(getPreviewPathByResPath(Resource.Const.DETAILS, resPath));
        File icon = new File(getPreviewPathByResPath(Resource.Const.ICON_PORTRAIT, resPath));
        File thumb = new File(getPreviewPathByResPath(Resource.Const.THUMBNAIL_PORTRAIT, resPath));
        File thumbLs = new File(getPreviewPathByResPath(Resource.Const.THUMBNAIL_LANDSCAPE, resPath));
        if (null != res && res.exists() && !res.delete()) {
            Logger.w(TAG, "doCleanUp: failed to delete res=" + res.getPath());
        }
        if (null != details && details.exists() && !details.delete()) {
            Logger.w(TAG, "doCleanUp: failed to delete details=" + details.getPath());
        }
        if (null != icon && icon.exists() && !icon.delete()) {
            Logger.w(TAG, "doCleanUp: failed to delete icon=" + icon.getPath());
        }
        if (null != thumb && thumb.exists() && !thumb.delete()) {
            Logger.w(TAG, "doCleanUp: failed to delete thumb=" + thumb.getPath());
        }
        if (null != thumbLs && thumbLs.exists() && !thumbLs.delete()) {
            Logger.w(TAG, "doCleanUp: failed to delete thumbLs=" + thumbLs.getPath());
        }
    }

    /**
     * Reads the eighteen-line details format written by doExport and builds a LocalResource from
     * it, or returns null on a parse or I/O failure, on a type mismatch, on a product ID already
     * in parent, or when the entry resolves to termStatus.
     */
    private static LocalResource doImportATGServer(File details, Context ctx,
            Resource.Const initStatus, LocalResourceList parent,
            Resource.Const termStatus) {
        LocalResource ret = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(details));
            // A short file makes readLine return null, and Integer.parseInt(null) throws
            // NumberFormatException, so a truncated file lands in the catch below.
            int viewType = Integer.parseInt(br.readLine());
            String productID = br.readLine();
            String targetURL = br.readLine();
            String iconURL = br.readLine();
            String categoryID = br.readLine();
            String displayName = br.readLine();
            String navigateTo = br.readLine();
            int displayOrder = Integer.parseInt(br.readLine());
            String appType = br.readLine();
            String appId = br.readLine();
            String appPackageName = br.readLine();
            String appSource = br.readLine();
            String versionCode = br.readLine();
            String publishedDate = br.readLine();
            String price = br.readLine();
            String contentSize = br.readLine();
            String previewImageLandscape = br.readLine();
            String previewImagePortrait = br.readLine();
            // Strips the DETAILS suffix to recover the base path, e.g. "/sdcard/w/42DETAILS" gives
            // "/sdcard/w/42".
            String resPath = details.getAbsolutePath().substring(0, details.getAbsolutePath().length()
                    - Resource.Const.DETAILS.name().length());
            // With a parent, the record must match the list's view type and not already be listed,
            // which keeps one instance per product ID in each list.
            if (null == parent
                    || (parent.getType() == viewType && null == parent
                            .getByGuid(productID))) {
                ret = new LocalResource(productID, iconURL, categoryID,
                        displayName, navigateTo, displayOrder, appType, appId,
                        appPackageName, appSource, versionCode, publishedDate,
                        price, contentSize, previewImageLandscape,
                        previewImagePortrait, viewType, ctx, resPath, parent,
                        initStatus, termStatus);
                ret.setTargetUrl(targetURL);
            }
        } catch (NumberFormatException e) {
            Logger.e(TAG, "doImport: NumberFormatException details=" + details);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.e(TAG, "doImport: IOException details=" + details);
            e.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger.w(TAG, "doImport: IOException on close details=" + details);
                }
            }
        }
        // A status equal to termStatus means the constructor found no details file and already
        // cleaned up, so the instance is discarded.
        if (null != ret && termStatus == ret.getStatus()) {
            ret = null;
        }
        return ret;
    }

    /**
     * Reads an older ten-line details format in which only the guid, label, size and date lines
     * are kept; unlike the other format, the parent's view type is not compared.
     */
    private static LocalResource doImportV1Server(File details, Context ctx,
            Resource.Const initStatus, LocalResourceList parent,
            Resource.Const termStatus) {
        LocalResource ret = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(details));
            // These lines are parsed only to reject a malformed file: a non-numeric first or third
            // line throws NumberFormatException and aborts the import.
            Integer.parseInt(br.readLine());// ignored
            String guid = br.readLine();
            Long.parseLong(br.readLine());// ignored
            String label = br.readLine();
            br.readLine();// ignored
            br.readLine();// ignored
            String size = br.readLine();
            br.readLine();// ignored
            br.readLine();// ignored
            String date = br.readLine();
            String resPath = details.getAbsolutePath().substring(0, details.getAbsolutePath().length()
                    - Resource.Const.DETAILS.name().length());
            if (null == parent || null == parent.getByGuid(guid)) {
                // No icon or preview URLs are set, so for these entries only the resource and
                // details files decide whether the status is DOWNLOADED.
                ret = new LocalResource(guid, null, "", label, null,
                        -1, "wallpaper-android", guid, null, null,
                        null, date, null, size, null, null,
                        10, ctx, resPath, parent,
                        initStatus, termStatus);
            }
        } catch (NumberFormatException e) {
            Logger.e(TAG, "doImport: NumberFormatException details=" + details);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.e(TAG, "doImport: IOException details=" + details);
            e.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger.w(TAG, "doImport: IOException on close details=" + details);
                }
            }
        }
        if (null != ret && termStatus == ret.getStatus()) {
            ret = null;
        }
        return ret;
    }

    /**
     * Cleans up only when the name really ends in DETAILS, so a stray path cannot derive a wrong
     * base path and delete unrelated files.
     */
    private static void doCleanUpByDetails(File details, Context ctx) {
        if (details.getPath().endsWith(Resource.Const.DETAILS.name())) {
            String resPath = details.getAbsolutePath().substring(0, details.getAbsolutePath().length()
                    - Resource.Const.DETAILS.name().length());
            doCleanUp(resPath, ctx);
        }
    }

    /**
     * Returns the details file to create for a new download, or null when the download must not
     * start; each refusal except the storage-state one reports a distinct negative code to parent
     * (-1 type mismatch, -18 suffixed path, -10 storage not writable, -13 details still present,
     * -14 no directory, -11 no space, -20 scene limit).
     */
    public static File check(String resPath, Resource res, LocalResourceList parent, Context context) {
        File details = null;
        // The mismatch event is fired without a null check because this branch is only taken with
        // a non-null parent.
        if (null != parent && parent.getType() != res.getViewType()) {
            details = null;
            Logger.w(TAG, "check: illegal parent type, mismatch with resources'"
                    + ". parent.type = " + parent.getType() + " res.type=" + res.getViewType());
            parent.fireDataChanged(res.getViewType(), res.getProductID(), 10,
                    -1, res.getStatus(), res.getStatus(), null);
        } else if (resPath.endsWith(Resource.Const.DETAILS.name())
                || resPath.endsWith(Resource.Const.ICON_PORTRAIT.name())
                || resPath.endsWith(Resource.Const.THUMBNAIL_PORTRAIT.name())
                || resPath.endsWith(Resource.Const.THUMBNAIL_LANDSCAPE.name())) {
            // A base path that already ends in an aspect suffix would make its companion names
            // ambiguous and break the suffix stripping in getGuidByPath.
            details = null;
            Logger.w(TAG, "check: invalid resPath=" + resPath);
            if (null != parent) {
                parent.fireDataChanged(res.getViewType(), res.getProductID(), 10,
                        -18, res.getStatus(), res.getStatus(), null);
            }
        } else {
            /* check:sd_card_ready */
            {
                // Only paths under external storage are gated on its state; a read-only or any
                // other state other than mounted blocks the download.
                if (resPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    boolean mExternalStorageWriteable;
                    {
                        String state = Environment.getExternalStorageState();
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            mExternalStorageWriteable = true;
                        } else if ("mounted_ro".equals(state)) {
                            mExternalStorageWriteable = false;
                        } else {
                            mExternalStorageWriteable = false;
                        }
                    }
                    if (!mExternalStorageWriteable) {
                        Logger.w(TAG, "check: sd card not ready");
                        if (null != parent) {
                            parent.fireDataChanged(res.getViewType(), res.getProductID(), 10,
                                    -10, res.getStatus(), res.getStatus(), null);
                        }
                        return null;
                    }
                }
            }
            // Concatenating the enum gives its name, matching the suffix form used by
            // getPreviewPathByResPath.
            details = new File(resPath + Resource.Const.DETAILS);
            if (null != details && details.exists()) {
                Logger.w(TAG, "check: exists details = " + details.getPath()
                        + ", guid = " + res.getProductID()
                        + ", parent = " + parent);
                // A details file whose product is not in parent is treated as left over and
                // removed; with no parent it is kept, and the next test then refuses the download.
                if (parent != null && null == parent.getByGuid(res.getProductID())) {
                    details.delete();
                }
            }
            // Still present means either the entry is tracked or the delete failed; in both cases
            // a second download over it is refused.
            if (details.exists()) {
                details = null;
                if (null != parent) {
                    parent.fireDataChanged(res.getViewType(), res.getProductID(), 10,
                            -13, res.getStatus(), res.getStatus(), null);
                }
            } else {
                File dir = details.getParentFile();
                if (!dir.exists()) {
                    // The result of mkdirs is not trusted; the existence test that follows
                    // decides.
                    dir.mkdirs();
                }
                if (!dir.exists()) {
                    details = null;
                    Logger.w(TAG, "check: fail to mkdirs. dir=" + dir.getPath());
                    if (null != parent) {
                        parent.fireDataChanged(res.getViewType(), res.getProductID(), 10,
                                -14, res.getStatus(), res.getStatus(), null);
                    }
                } else {
                    // The marker file is created so that media scanners skip the folder; failing
                    // to create it is logged but does not stop the download.
                    File nomedia = new File(dir, ".nomedia");
                    if (!nomedia.exists()) {
                        try {
                            new FileOutputStream(nomedia).close();
                        } catch (FileNotFoundException e) {
                            Logger.e(TAG, "check: FileNotFoundException on create .nomedia file");
                            e.printStackTrace();
                        } catch (IOException e) {
                            Logger.e(TAG, "check: IOException on close file");
                            e.printStackTrace();
                        }
                    }
                    // The free-space test uses the declared size from parseSize, which already
                    // includes a margin, converted to blocks of this filesystem.
                    StatFs stat = new StatFs(dir.getPath());
                    long blockSize = stat.getBlockSize();
                    long bytesNeeded = parseSize(res.getContentSize());
                    // Integer division rounds down, e.g. 3670016 bytes with 4096-byte blocks needs
                    // 896 blocks.
                    long blocksNeeded = bytesNeeded / blockSize;
                    if (stat.getAvailableBlocks() < blocksNeeded) {
                        details = null;
                        if (null != parent) {
                            parent.fireDataChanged(res.getViewType(), res.getProductID(), 10,
                                    -11, res.getStatus(), res.getStatus(), null);
                        }
                    } else if (StoreDataConsts.DATATYPE_SCENE == res.getViewType() && null != parent) {
                        // Scenes are capped across the list and the installed scene provider; each
                        // list entry counts once whether it is downloading or downloaded.
                        int downloading = 0;
                        int download2install = 0;
                        for (int i = 0; i < parent.size(); i++) {
                            Resource.Const status = parent.get(i).getStatus();
                            if (Resource.Const.DOWNLOADING == status) {
                                ++downloading;
                            } else if (Resource.Const.DOWNLOADED == status) {
                                ++download2install;
                            }
                        }
                        int installed = 0;
                        ContentResolver cr = context.getContentResolver();
                        final Uri URI = Uri.parse("content://com.htc.home.personalize.SceneProvider.SceneProvider/scene?notify=true");
                        final String[] projection = new String[] { "_id" };
                        // A null cursor counts as zero installed scenes, so the cap then rests
                        // only on the list's entries.
                        Cursor cursor = cr.query(URI, projection, null, null, null);
                        if (null != cursor) {
                            while (cursor.moveToNext()) {
                                ++installed;
                            }
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                        // For example, 5 downloading plus 3 downloaded plus 12 installed gives 20,
                        // which reaches SCENE_LIST_MAX and rejects the download.
                        int current = downloading + download2install + installed;
                        if (current >= SCENE_LIST_MAX) {
                            details = null;
                            if (null != parent) {
                                parent.fireDataChanged(res.getViewType(), res.getProductID(), 10,
                                        -20, res.getStatus(), res.getStatus(), null);
                            }
                        }
                    }
                }
            }
        }
        return details;
    }

    /**
     * Turns a size text such as "1.5 MB" into bytes and always adds a 2 MiB margin; text that
     * cannot be parsed yields the margin twice, 4 MiB.
     */
    private static long parseSize(String size) {
        size = size.toUpperCase();
        String unitS = "B";
        int unit = 1;
        // KB is tested before MB and otherwise "B" is used, so a text in another unit such as "2
        // GB" leaves "2 G" before the "B", fails to parse and falls back.
        if (size.contains("KB")) {
            unitS = "KB";
            unit = 1<<10;
        } else if (size.contains("MB")) {
            unitS = "MB";
            unit = 1<<20;
        }
        // Initial value of tmp, kept when parsing fails, so the fallback result becomes twice the
        // margin.
        final float sizeMargin = (1<<20) * 2;
        float tmp = sizeMargin;
        try {
            // With no unit letter, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException; for example, "1024" gives 4194304.
            tmp = Float.parseFloat(size.substring(0, size.indexOf(unitS)).trim());
            tmp *= unit;
        } catch (NumberFormatException e) {
            Logger.e(TAG, "parseSize: NumberFormatException size=" + size);
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e) {
            Logger.e(TAG, "parseSize: StringIndexOutOfBoundsException size = " + size);
            e.printStackTrace();
        }
        // For example, "300 kb" becomes "300 KB", then 300 × 1024 = 307200 plus 2097152 gives
        // 2404352.
        return (long) (tmp + sizeMargin);
    }

    /**
     * Plain concatenation, e.g. "/sdcard/w/42" with ICON_PORTRAIT gives
     * "/sdcard/w/42ICON_PORTRAIT".
     */
    private static String getPreviewPathByResPath(Resource.Const aspect, String resPath) {
        return resPath + aspect.name();
    }

    @Override
    public String getPreviewPath(Resource.Const aspect) {
        return getPreviewPathByResPath(aspect, getResourcePath());
    }

    @Override
    public String getResourcePath() {
        return resPath;
    }

    @Override
    public Resource.Const getStatus() {
        return status;
    }

    /**
     * Starts a download of resource at absResPath and returns the new tracked entry, or null;
     * parent gets one code-10 event carrying 0 or -1 unless check() refused, in which case check()
     * has already reported the reason.
     */
    public static LocalResource download(String absResPath, Context context, Resource resource,
            LocalResourceList parent) {
        final Resource.Const termStatus = Resource.Const.ONLINE;
        final Resource.Const orgStatus = resource.getStatus();
        boolean result = false;
        LocalResource ret = null;
        // The class lock makes check, export and import atomic with respect to other downloads and
        // initLoad, so two callers cannot both pass the details test for one path.
        synchronized(LocalResource.class) {
            File details = check(absResPath, resource, parent, context);
            if (null == details) {
                return null;
            }
            result = doExport(details, context, resource);
            // The details file is read back rather than the fields being copied, so the instance
            // matches exactly what a later initLoad would load.
            ret = result ? doImportATGServer(details, context, orgStatus, parent, termStatus) : null;
            if (null == ret) {
                result = false;
                // Removes the fresh details file and anything tied to the path when the import
                // rejected it, e.g. for a duplicate product ID.
                doCleanUpByDetails(details, context);
            }
        }
        if (null != ret) {
            // The instance lock keeps removeOrCancel and updateDownloadStatus from running while
            // the transfers are being queued.
            synchronized (ret) {
                // Only a DOWNLOADING entry queues transfers; any other status, including
                // DOWNLOADED when all files already exist, counts as a failure and is cleaned up
                // below.
                result = Resource.Const.DOWNLOADING == ret.getStatus() ? true : false;
                final String contentMimeType = resource.getViewType() == StoreDataConsts.DATATYPE_SCENE ? "text/xml" : "image/png";
                if (result) {
                    result = DownloadDelegant.download(
                        ret.getTargetUrl(),
                        ret.getResourcePath(), ret.getDisplayName(), ret.getProductID(),
                        context, resource.getViewType(),
                        true, contentMimeType);
                }
                // Each transfer is queued only if every earlier one succeeded, so one failure
                // stops the chain and previews without URLs are skipped.
                final String iconURL =  ret.getIconURL();
                if (result && null != iconURL && 0 != iconURL.length()) {
                    result = DownloadDelegant.download(
                        iconURL,
                        ret.getPreviewPath(Resource.Const.ICON_PORTRAIT),
                        ret.getDisplayName() + "(" + Resource.Const.ICON_PORTRAIT + ")",
                        ret.getProductID() + "_" + Resource.Const.ICON_PORTRAIT,
                        context, resource.getViewType(),
                        false, "image/png");
                }
                final String previewImagePortrait = ret.getPreviewImagePortrait();
                if (result && null != previewImagePortrait && 0 != previewImagePortrait.length()) {
                    result = DownloadDelegant.download(
                        previewImagePortrait,
                        ret.getPreviewPath(Resource.Const.THUMBNAIL_PORTRAIT),
                        ret.getDisplayName() + "(" + Resource.Const.THUMBNAIL_PORTRAIT + ")",
                        ret.getProductID() + "_" + Resource.Const.THUMBNAIL_PORTRAIT,
                        context, resource.getViewType(),
                        false, "image/png");
                }
                final String previewImageLandscape = ret.getPreviewImageLandscape();
                if (result && null != previewImageLandscape && 0 != previewImageLandscape.length()) {
                    result = DownloadDelegant.download(
                        previewImageLandscape,
                        ret.getPreviewPath(Resource.Const.THUMBNAIL_LANDSCAPE),
                        ret.getDisplayName() + "(" + Resource.Const.THUMBNAIL_LANDSCAPE + ")",
                        ret.getProductID() + "_" + Resource.Const.THUMBNAIL_LANDSCAPE,
                        context, resource.getViewType(),
                        false, "image/png");
                }
                // On failure the files and any queued transfers are removed, and the recomputed
                // status is ONLINE with the entry taken out of parent.
                if (!result) {
                    ret.doCleanUp();
                    ret.doUpdateStatus(termStatus);
                }
            }
        }
        // On success the event reports the entry's new status; on failure it reports termStatus
        // and no entry.
        if (null != parent) {
            parent.fireDataChanged(resource.getViewType(), resource.getProductID(), 10,
                    result ? 0 : -1,
                    orgStatus, result ? ret.getStatus() : termStatus, result ? ret : null);
        }
        return result ? ret : null;
    }

    /**
     * Removes a finished entry (code 13) or cancels an active one (code 12); in any other state it
     * reports -15 with code 1 and leaves files untouched.
     */
    public synchronized void removeOrCancel() {
        int type = 1;
        final Resource.Const oldStatus = getStatus();
        if (Resource.Const.DOWNLOADED == oldStatus) {
            type = 13;
        } else if (Resource.Const.DOWNLOADING == oldStatus) {
            type = 12;
        } else {
            Logger.w(TAG, "removeOrCancel: operation not supported in this status=" + oldStatus);
            if (null != parent) {
                parent.fireDataChanged(getViewType(), getProductID(), type,
                    -15, oldStatus, getStatus(), this);
            }
            return;
        }
        doCleanUp();
        // A null termStatus makes a completed removal end with a null status, which the event
        // below reads as success.
        doUpdateStatus(null);
        if (null != parent) {
            // A status other than null means some file survived cleanup, e.g. a details file whose
            // delete failed, and is reported as -1.
            parent.fireDataChanged(getViewType(), getProductID(), type,
                null == getStatus() ? 0 : -1,
                oldStatus, getStatus(), this);
        }
    }
    
    /**
     * Rebuilds one entry from an existing details file at startup, choosing the reader by
     * wallpaperDataType; static synchronized so it shares the class lock with the static steps of
     * download().
     */
    static synchronized LocalResource initLoad(
            File details, Context context, Resource.Const initStatus, LocalResourceList parent,
            Resource.Const termStatus, int wallpaperDataType) {
        LocalResource ret = null;
        // Data type 2 selects the eighteen-line format and 10 the ten-line one; any other value
        // leaves ret null and is handled as a failure.
        if (isATGserverWallpaperDataType(wallpaperDataType)) {
            ret = doImportATGServer(details, context, initStatus, parent, termStatus);
        } else if (isV1serverWallpaperDataType(wallpaperDataType)) {
            ret = doImportV1Server(details, context, initStatus, parent, termStatus);
        }
        // Success is reported as code 11 with status 0 and no previous status, since the entry was
        // not known before.
        if (null != ret && ret.getStatus() != termStatus) {
            if (null != parent) {
                parent.fireDataChanged(ret.getViewType(), ret.getProductID(), 11,
                        0, null, ret.getStatus(), ret);
            }
        } else {
            // A failed load deletes the entry's files so the same broken details file is not read
            // again on the next start.
            doCleanUpByDetails(details, context);
            if (null != parent) {
                parent.fireDataChanged(parent.getType(), null, 11,
                        -1, null, null == ret ? null : ret.getStatus(), ret);
            }
            Logger.w(TAG, "initLoad: failed"
                    + " initStatus=" + initStatus
                    + " termStatus=" + termStatus
                    + " details=" + details);
            ret = null;
        }
        return ret;
    }

    /**
     * Selects doImportATGServer in initLoad.
     */
    static boolean isATGserverWallpaperDataType(int wallpaperDataType) {
        return wallpaperDataType == 2;
    }

    /**
     * Selects doImportV1Server in initLoad.
     */
    static boolean isV1serverWallpaperDataType(int wallpaperDataType) {
        return wallpaperDataType == 10;
    }

    /**
     * Called with the result of a finished transfer; a failure drops all files, while a success
     * just recomputes status from the files present.
     */
    synchronized void updateDownloadStatus(boolean success) {
        final Resource.Const oldStatus = getStatus();
        if (!success) {
            doCleanUp();
        }
        doUpdateStatus(Resource.Const.ONLINE);
        // No event when the status is unchanged, e.g. the main file finished but a thumbnail is
        // still pending, so the entry stays DOWNLOADING.
        if (null != parent && getStatus() != oldStatus) {
            parent.fireDataChanged(getViewType(), getProductID(), 10,
                    success ? 0 : -1,
                    oldStatus, getStatus(), this);
        }
    }

    /**
     * Maps any file of an entry to its details file and returns the product ID from its second
     * line, storing the view type in type[0]; on failure it returns null and sets type[0] to -1.
     */
    static String getGuidByPath(String path, int[] type) {
        String details;
        // Suffixes are swapped for DETAILS, e.g. "/sdcard/w/42THUMBNAIL_PORTRAIT" becomes
        // "/sdcard/w/42DETAILS"; a path with no known suffix is taken as the base path itself.
        if (path.endsWith(Resource.Const.ICON_PORTRAIT.name())) {
            details = path.substring(0, path.length()
                    - Resource.Const.ICON_PORTRAIT.name().length())
                    + Resource.Const.DETAILS;
        } else if (path.endsWith(Resource.Const.THUMBNAIL_PORTRAIT.name())) {
            details = path.substring(0, path.length()
                    - Resource.Const.THUMBNAIL_PORTRAIT.name().length())
                    + Resource.Const.DETAILS;
        } else if (path.endsWith(Resource.Const.THUMBNAIL_LANDSCAPE.name())) {
            details = path.substring(0, path.length()
                    - Resource.Const.THUMBNAIL_LANDSCAPE.name().length())
                    + Resource.Const.DETAILS;
        } else if (path.endsWith(Resource.Const.DETAILS.name())) {
            details = path;
        } else {
            details = path + Resource.Const.DETAILS;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(details));
            int viewType = Integer.parseInt(br.readLine());
            if (null != type && 0 < type.length) {
                type[0] = viewType;
            }
            // A file with only one line returns null here while type[0] still holds the parsed
            // view type.
            String guidName = br.readLine();
            return guidName;
        } catch (NumberFormatException e) {
            Logger.e(TAG, "getGuidByPath: NumberFormatException path=" + path);
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Logger.e(TAG, "getGuidByPath: FileNotFoundException path=" + path);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.e(TAG, "getGuidByPath: IOException path=" + path);
            e.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger.w(TAG, "getGuidByPath: IOException on close path=" + path);
                }
            }
        }
        // Reached only after an exception, because the success path returns inside the try.
        if (null != type && 0 < type.length) {
            type[0] = -1;
        }
        Logger.w(TAG, "getGuidByPath: failed path=" + path);
        return null;
    }

}
