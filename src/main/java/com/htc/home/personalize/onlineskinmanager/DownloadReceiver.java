/*
 * Forwards download broadcasts to the shared skin retriever. A completed download or a clicked
 * download notification hands the whole intent to the retriever's event handler; any other action
 * is only logged.
 */
package com.htc.home.personalize.onlineskinmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DownloadReceiver extends BroadcastReceiver {
	
	private static final String LOG_TAG = "SkinPicker.DownloadReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(LOG_TAG, "onReceive() + " + intent);

		String action = intent.getAction();
		Log.v(LOG_TAG, "action " + action);
		if ("android.intent.action.DOWNLOAD_COMPLETED".equals(action)) {
			OnlineSkinRetriever.getInstance(context).onEventReceived(context, intent);
		} else if ("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(action)) {
			OnlineSkinRetriever.getInstance(context).onEventReceived(context, intent);
		}

		Log.v(LOG_TAG, "onReceive() -");
	}
}
