/*
 * Watches for the customization change broadcast. Only when its reason extra is the FOTA upgrade
 * value does it start SkinCustomizeService with an intent carrying the same action and reason. A
 * missing reason is logged and any other reason is dropped.
 */
package com.htc.home.personalize.onlineskinmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SkinCustomizeReceive extends BroadcastReceiver {

	private static final String TAG = "SkinCustomizeReceive";
	private static final boolean LOG = true;
	@Override
	public void onReceive(Context context, Intent intent) {
		String strAction = intent.getAction();
		if (LOG)Log.d(TAG,"onReceive "+strAction);

		if(strAction.equals("android.htc.intent.action.CUSTOMIZATION_CHANGE"))
		{
			String strCustomizeMsg = intent.getStringExtra("com.htc.CUSTOMIZED_REASON");
			if(strCustomizeMsg==null)
			{
				if (LOG)Log.d(TAG, "Didn't get CUSTOMIZED_REASON msg...");
			}
			else if(strCustomizeMsg.equals("com.htc.FOTA_UPGRADE"))
			{
				if (LOG)Log.d(TAG, "Get FOTA upgrade...");
				// The service gets a new explicit intent that holds only the action and the
				// reason, not the received intent.
				Intent i = new Intent(context, SkinCustomizeService.class);
				i.setAction("android.htc.intent.action.CUSTOMIZATION_CHANGE");
				i.putExtra("com.htc.CUSTOMIZED_REASON", "com.htc.FOTA_UPGRADE");
				context.startService(i);
			}			
		}		
	}
}
