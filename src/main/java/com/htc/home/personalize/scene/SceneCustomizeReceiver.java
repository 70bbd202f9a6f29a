/*
 * Forwards a customization-change broadcast to SceneCustomizeService. For that one action it
 * starts the service with the same action and copies the customized-reason extra across; it
 * ignores every other action, including a null one.
 */
package com.htc.home.personalize.scene;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SceneCustomizeReceiver extends BroadcastReceiver {
    private static final String TAG = "SceneCustomizeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d(TAG, "onReceive " + action);

        // The null check comes first, so equals is never called on a null action.
        if (action != null && action.equals("android.htc.intent.action.CUSTOMIZATION_CHANGE")) {
            String strCustomizeMsg = intent.getStringExtra("com.htc.CUSTOMIZED_REASON");
            Intent newIntent = new Intent();
            newIntent.setClass(context, SceneCustomizeService.class);
            newIntent.setAction(action);
            newIntent.putExtra("com.htc.CUSTOMIZED_REASON", strCustomizeMsg);
            // startService returns null when no matching service is found; the result is only
            // logged.
            ComponentName cn = context.startService(newIntent);
            Log.d(TAG, "startService " + cn);
        }
    }
}
