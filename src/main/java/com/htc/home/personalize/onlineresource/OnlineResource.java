package com.htc.home.personalize.onlineresource;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.htc.home.personalize.abstractresource.HttpDownloader;
import com.htc.home.personalize.abstractresource.PrepareThread;
import com.htc.home.personalize.abstractresource.Resource;
import com.htc.home.personalize.localresource.LocalResource;
import com.htc.home.personalize.localresource.LocalResourceList;
import com.htc.home.personalize.storedatamanager.StoreDataConsts;
import com.htc.home.personalize.util.FileHelper;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Data object on Online resource. Holds the online resource information
 * and reports its downloading status.
 */
public class OnlineResource extends Resource implements PrepareThread.Preparable {

    /**
     * The TAG of the class for LOG usage.
     */
    private static final String TAG = OnlineResource.class.getSimpleName();

    /**
     * The application context. Use to get files and other resources
     */
    private final Context appCtx;
    /**
     * The base of preview file path.
     */
    private final String previewBase;
    private final OnlineResourceList parent;

    /**
     * @param productID
     * @param iconURL
     *            the icon URL of this OnlineResource.
     * @param strCateID
     *            the category ID of this OnlineResource.
     * @param displayName
     *            display name for UI.
     * @param navigateTo
     *            navigate_to page.
     * @param displayOrder
     *            display order of Online Resource.
     * @param appId
     *            If is for apk type, this is application ID
     * @param appPackageName
     *            If is for apk type, this is application package name
     * @param versionCode
     *            If is for apk type, this is application version code
     * @param publishDate
     *            If is an APP, this is published date
     * @param price price.
     * @param contentSize
     *            content file size
     * @param previewImageLandscape
     *            Landscape preview image uri
     * @param previewImagePortrait
     *            Portrait preview image uri
     */
    public OnlineResource(final String productID, final String iconURL,
            final String strCateID, final String displayName,
            final String navigateTo, final int displayOrder,
            final String appType, final String appId,
            final String appPackageName, final String appSource,
            final String versionCode, final String publishDate,
            final String price, final String contentSize,
            final String previewImageLandscape,
            final String previewImagePortrait, final int viewType,
            final Context ctx, final String previewBase, final OnlineResourceList parent) {
        super(productID, iconURL, strCateID, displayName, navigateTo,
                displayOrder, appType, appId, appPackageName, appSource,
                versionCode, publishDate, price, contentSize,
                previewImageLandscape, previewImagePortrait, viewType);
        // Keeps the application context rather than the passed context, so this object does not
        // hold on to an activity.
        this.appCtx = ctx.getApplicationContext();
        this.previewBase = previewBase;
        // previewBase must be set before this call because getPreviewPath uses it. parent is still
        // null here, so this first readiness check fires no change events.
        this.updateReadiness();
        this.parent = parent;
        this.retryDownloadCountIconP = 0;
        this.retryDownloadCountThumbP = 0;
        this.retryDownloadCountThumbL = 0;
    }

    /**
     * Returns the instance the parent already holds for this productID rather than creating a
     * duplicate. Otherwise it builds a new one from the current cursor row and adds it to the
     * parent.
     */
    static OnlineResource import_(final Cursor c,
            final OnlineResourceList parent, final Context ctx) {
        final String id = c.getString(c.getColumnIndex("productID"));
        final OnlineResource res = parent == null ? null : parent.getByGuid(id);
        if (res != null) return res;
        final String iconURL = c.getString(c.getColumnIndex("iconURL"));
        final String categoryID = c.getString(c.getColumnIndex("cateID"));
        final String displayName = c.getString(c.getColumnIndex("displayName"));
        final String navigateTo = c.getString(c.getColumnIndex("navigateTo"));
        final int displayOrder = c.getInt(c.getColumnIndex("displayOrder"));
        final String appType = c.getString(c.getColumnIndex("appType"));
        final String appId = c.getString(c.getColumnIndex("appId"));
        final String appPackageName = c.getString(c.getColumnIndex("appPackageName"));
        final String appSource = c.getString(c.getColumnIndex("appSource"));
        final String versionCode = c.getString(c.getColumnIndex("versionCode"));
        final String publishDate = c.getString(c.getColumnIndex("publishedDate"));
        final String price = c.getString(c.getColumnIndex("price"));
        final String contentSize = c.getString(c.getColumnIndex("contentSize"));
        final String previewImageLandscape = c.getString(c.getColumnIndex("previewImageLandscape"));
        final String previewImagePortrait = c.getString(c.getColumnIndex("previewImagePortrait"));
        final String vt = c.getString(c.getColumnIndex("viewType"));
        final int viewType = StoreDataConsts.toIntType(vt);
        final OnlineResource or = new OnlineResource(id, iconURL, categoryID,
                displayName, navigateTo, displayOrder, appType, appId,
                appPackageName, appSource, versionCode, publishDate, price,
                contentSize, previewImageLandscape, previewImagePortrait,
                viewType, ctx, FileHelper.getPreviewDir(ctx) + id, parent);
        // When the status is null, the parent is notified with code 11 and null is returned
        // without adding the resource.
        if (or == null || or.getStatus() == null) {
            Log.w(TAG, "import_: failed to import online resource or=" + or
                    + " status=" + (or == null ? null : or.getStatus()));
            if (parent != null) parent.fireDataChanged(null, null, 11, -1);
            return null;
        }
        if (parent != null) parent.add(or);
        return or;
    }

    @Override
    public String getPreviewPath(final Const aspect) {
        return this.previewBase + aspect;
    }

    /**
     * Download this resource to the device.
     */
    public void download() {
        LocalResource.download(LocalResourceList.getResourcePath(appCtx, getViewType(), this), this.appCtx, this, LocalResourceList.getInstance2(getViewType(), appCtx));
    }

    /**
     * Remove this resource from device or cancel downloading in progress.
     * Does nothing if resource does not originate from this one.
     */
    public void removeOrCancel() {
        final LocalResourceList list = LocalResourceList.getInstance2(getViewType(), appCtx);
        final LocalResource res = list == null ? null : list.getByGuid(getProductID());
        if (res != null) res.removeOrCancel();
    }

    /**
     * Return the status of this resource.
     *
     * @return the status of this resource.
     */
    @Override
    public Const getStatus() {
        // The prepare flag overrides whatever the local list reports.
        if (isPrepareDownload) {
            return Const.DOWNLOADING;
        }
        final LocalResourceList list = LocalResourceList.getInstance2(getViewType(), appCtx);
        final LocalResource res = list == null ? null : list.getByGuid(getProductID());
        // No local copy with this productID means the resource is only online.
        return res == null ? Const.ONLINE : res.getStatus();
    }

    private boolean isPrepareDownload = false;
    public void setPrepareDownload(boolean bPrepare) {
    	isPrepareDownload = bPrepare;
    }
    @Override
    public synchronized void prepare(final Const aspect) {
        // Synchronized, so one resource never downloads the same aspect twice at once. An aspect
        // that is already ready is skipped.
        if (this.isReady(aspect)) return;
        String url = null;
        switch (aspect) {
            case ICON_PORTRAIT:
                url = this.getIconURL();
                break;
            case THUMBNAIL_PORTRAIT:
                url = this.getPreviewImagePortrait();
                break;
            case THUMBNAIL_LANDSCAPE:
                url = this.getPreviewImageLandscape();
                break;
            default:
                break;
        }
        try {
            final URI targetUri = new URI(url);
            // Only URLs with a host are downloaded; relative or host-less URLs are just logged.
            if (targetUri.getHost() != null) {
                HttpDownloader.download(targetUri, this.getPreviewPath(aspect), -1/*cannot get the file size, use the default value*/, this.appCtx);
                // Re-checks the files after the download so the parent is notified of any aspect
                // that became ready.
                this.updateReadiness();
            } else {
                Log.w(TAG, "incorrect url=" + url);
            }
        } catch (URISyntaxException ex) {
            Log.w(TAG, "prepare: URISyntaxException. url=" + url);
        }
    }
    /**
     * the counter of how many times we have retried downloading icon of portrait mode.
     */
    private int retryDownloadCountIconP;

    /**
     * the counter of how many times we have retried downloading thumbnail of portrait mode.
     */
    private int retryDownloadCountThumbP;

    /**
     * the counter of how many times we have retried downloading thumbnail of landscape mode.
     */
    private int retryDownloadCountThumbL;

    /**
     * Accumulates downloading count in order to keep track of the retries.
     * A landscape thumbnail retry also counts for the portrait thumbnail and the icon,
     * a portrait thumbnail retry also counts for the icon.
     * @param aspect which aspect to downloading image.
     */
    public void accumulateRetryDownloadCount(Const aspect) {
        // Counts cascade through fall-through. One landscape thumbnail retry adds one to the
        // landscape, portrait and icon counters; one icon retry adds to the icon counter only.
        switch(aspect) {
            case THUMBNAIL_LANDSCAPE:
                ++retryDownloadCountThumbL;
                // falls through
            case THUMBNAIL_PORTRAIT:
                ++retryDownloadCountThumbP;
                // falls through
            case ICON_PORTRAIT:
                ++retryDownloadCountIconP;
                break;
            default:
                break;
        }
    }

    /**
     * get retry downloading count of given aspect
     * @param aspect which aspect needs to know how many times we have retried downloading it.
     * @return how many times we have retried downloading it.
     */
    public int getRetryDownloadCount(Const aspect) {
        // Returns -1 for aspects that have no counter.
        int result = -1;
        switch(aspect) {
            case ICON_PORTRAIT:
                result = retryDownloadCountIconP;
                break;
            case THUMBNAIL_PORTRAIT:
                result = retryDownloadCountThumbP;
                break;
            case THUMBNAIL_LANDSCAPE:
                result = retryDownloadCountThumbL;
                break;
            default:
                break;
        }
        return result;
    }

    private boolean isIconPReady;
    private boolean isThumbPReady;
    private boolean isThumbLReady;
    @Override
    public boolean isReady(final Const aspect) {
        // Aspects other than these three are always reported as ready.
        boolean result = true;
        switch (aspect) {
            case ICON_PORTRAIT:
                result = this.isIconPReady;
                break;
            case THUMBNAIL_PORTRAIT:
                result = this.isThumbPReady;
                break;
            case THUMBNAIL_LANDSCAPE:
                result = this.isThumbLReady;
                break;
            default:
                break;
        }
        return result;
    }
    /**
     * An aspect is ready when its URL is null or empty, since there is nothing to fetch, or when
     * its preview file exists.
     */
    private void updateReadiness() {
        boolean oldReadiness = this.isIconPReady;
        if (this.getIconURL() == null || this.getIconURL().length() == 0) {
            this.isIconPReady = true;
        } else {
            File tmp = new File(this.getPreviewPath(Const.ICON_PORTRAIT));
            this.isIconPReady = tmp.exists();
        }
        // The parent hears about an aspect only when its readiness changes. The event uses code
        // 15, with 0 for ready and -1 for not ready.
        if (oldReadiness != this.isIconPReady && this.parent != null) this.parent.fireDataChanged(this, Const.ICON_PORTRAIT, 15, this.isIconPReady ? 0 : -1);
        oldReadiness = this.isThumbPReady;
        if (this.getPreviewImagePortrait() == null || this.getPreviewImagePortrait().length() == 0) {
            this.isThumbPReady = true;
        } else {
            File tmp = new File(this.getPreviewPath(Const.THUMBNAIL_PORTRAIT));
            this.isThumbPReady = tmp.exists();
        }
        if (oldReadiness != this.isThumbPReady && this.parent != null) this.parent.fireDataChanged(this, Const.THUMBNAIL_PORTRAIT, 15, this.isThumbPReady ? 0 : -1);
        oldReadiness = this.isThumbLReady;
        if (this.getPreviewImageLandscape() == null || this.getPreviewImageLandscape().length() == 0) {
            this.isThumbLReady = true;
        } else {
            File tmp = new File(this.getPreviewPath(Const.THUMBNAIL_LANDSCAPE));
            this.isThumbLReady = tmp.exists();
        }
        if (oldReadiness != this.isThumbLReady && this.parent != null) this.parent.fireDataChanged(this, Const.THUMBNAIL_LANDSCAPE, 15, this.isThumbLReady ? 0 : -1);
    }
}
