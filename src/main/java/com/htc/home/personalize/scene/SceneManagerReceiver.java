/*
 * Forwards the GB2ICS customization and scene-init broadcasts to SceneCustomizeService, keeping
 * their action and reason extra, so the work runs in the service instead of the receiver. The
 * plain customization action is not forwarded here.
 */
package com.htc.home.personalize.scene;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SceneManagerReceiver extends BroadcastReceiver {

	private static final String TAG = "SceneManagerReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();

		Log.d(TAG, "onReceive " + action);
		// ICS Launch bar shortcuts customization
		if (action != null && (action.equals(SceneDefines.ACTION_CUSTOMIZATION_SCENE_GB2ICS) || 
				           action.equals("com.htc.android.rosie.scene.ACTION_SCENE_INIT"))) {
			// The reason is copied even when null; the service then does not treat the intent as a
			// FOTA upgrade.
			String strCustomizeMsg = 
					intent.getStringExtra(SceneDefines.CUSTOMIZED_REASON_SceneManager);
			Intent customizeIntent = new Intent();
			customizeIntent.setClass(context, SceneCustomizeService.class);
			customizeIntent.setAction(action);
			customizeIntent.putExtra(SceneDefines.CUSTOMIZED_REASON, strCustomizeMsg);
			ComponentName component = context.startService(customizeIntent);
			Log.d(TAG, "startService " + component);
		}
	}

}
