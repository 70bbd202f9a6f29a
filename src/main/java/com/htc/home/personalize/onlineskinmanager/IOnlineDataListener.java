/*
 * Callbacks a listener implements for store skin events: a retrieved item list with its count,
 * and, keyed by GUID, a notification click, a download state change and a downloaded preview.
 */
package com.htc.home.personalize.onlineskinmanager;

import com.htc.home.personalize.storedatamanager.StoreItem;

import java.util.ArrayList;

public interface IOnlineDataListener {
	public void onListRetrieved(ArrayList<StoreItem> storeItemList, int nCount);
	public void onNotificationClick(String strGUID, boolean bInstalled);
	public void onDownloadStateChanged(String strGUID, int nState);
	public void onPreviewDownloaded(String strGUID);
}
