/*
 * Handles a request naming a GUID and a type by starting a download-URL fetch when the resource is
 * known online but not yet stored locally. The local list is obtained with initialization, so a
 * first call scans storage synchronously on the service's worker thread before the lookup. The
 * fetch is handed to StatusSyncer once LocalResource.check yields a target file.
 */
package com.htc.home.personalize.olrespicker;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.htc.home.personalize.localresource.LocalResource;
import com.htc.home.personalize.localresource.LocalResourceList;
import com.htc.home.personalize.onlineresource.OnlineResource;
import com.htc.home.personalize.onlineresource.OnlineResourceList;

import java.io.File;

/**
 * test class
 */
public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";

    public DownloadService(){
        super("test class to download resources requested from send2phone");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String guid = intent.getStringExtra("GUID");
        // A missing type yields -1, for which getInstance2 returns null and the local resource is
        // treated as absent.
        final int type = intent.getIntExtra("TYPE",-1);
        Log.d(TAG, "DownloadService.onHandleIntent: guid="+guid+" type="+type);

        final LocalResourceList localList = LocalResourceList.getInstance2(type, this, true);
        final LocalResource localres = localList==null ? null : localList.getByGuid(guid);

        final OnlineResource res = OnlineResourceList.getOnlineResourceByGuid(guid, type, this);
        Log.d(TAG, "DownloadService.onHandleIntent: res="+res);

        // Nothing happens if the resource is unknown online or already present locally.
        if (null != res && null == localres) {
            // check receives the product-ID path under the type's folder; a null result stops the
            // request.
            final File file = LocalResource.check(LocalResourceList.getResourcePath(this, type,
                    res), res, LocalResourceList.getInstance2(type, this), this);
            if (file != null) {
                Intent downloadIntent = new Intent();
                downloadIntent.setAction("com.htc.home.personalize.storedatamanager.ACTION_GETDOWNLOADURL");
                downloadIntent.putExtra("storedata_type", type);
                downloadIntent.putExtra("store_productid", guid);
                // The request carries the type and product ID as store-data extras for
                // StatusSyncer.
                StatusSyncer.startGetDownloadUrl(this, downloadIntent, guid);
            }
        }
    }

}
