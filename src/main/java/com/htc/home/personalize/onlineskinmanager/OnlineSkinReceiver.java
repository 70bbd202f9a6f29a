/*
 * Narrows broadcasts to four actions: the item list response, the download URL response, the store
 * OAD notification and the OAD skin intent. Each matching intent goes unchanged to the shared skin
 * retriever, and anything else is ignored without logging.
 */
package com.htc.home.personalize.onlineskinmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnlineSkinReceiver extends BroadcastReceiver {
	private static final String TAG = "SkinPicker.OnlineSkinReceiver";
	private static final String ACTION_OAD_SKIN = "com.htc.intent.OAD_SKIN";

	@Override
	public void onReceive(Context context, Intent intent) {
		String strAction = intent.getAction();
		if ("com.htc.home.personalize.storedatamanager.ACTION_GETITEMLIST_RESPONSE".equals(strAction)
				|| "com.htc.home.personalize.storedatamanager.ACTION_GETDOWNLOADURL_RESPONSE".equals(strAction)
				|| "com.htc.store.action.NOTIFY_OAD".equals(strAction)
				|| ACTION_OAD_SKIN.equals(strAction)) {
			Log.d(TAG, "onReceive :" + intent.getAction());
			OnlineSkinRetriever.getInstance(context).onEventReceived(context, intent);
		}
	}
}
