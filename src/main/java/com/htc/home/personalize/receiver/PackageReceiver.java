/*
 * Forwards the package-data-cleared broadcast to SceneService. It builds a new intent whose action
 * is also ACTION_PACKAGE_DATA_CLEARED and carries the original broadcast, with its data and
 * extras, under EXTRA_SCENE_INTENT. All other actions only produce log lines.
 */
package com.htc.home.personalize.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.htc.home.personalize.SceneProvider.SceneService;
import com.htc.home.personalize.picker.util.SceneDefines;
import com.htc.home.personalize.util.Logger;

public class PackageReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = Logger.getLogTag(PackageReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e(LOG_TAG, "onReceive() + " + intent);
        String action = intent.getAction();
        Logger.e(LOG_TAG, "action " + action);
        if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
            Intent willStart = new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED);
            willStart.setClass(context, SceneService.class);
            willStart.putExtra(SceneDefines.EXTRA_SCENE_INTENT, intent);
            // startService returns the started component, or null when no matching service exists.
            // Only the log line records the result, so a failure is not otherwise handled.
            ComponentName name = context.startService(willStart);
            Logger.d(LOG_TAG, "startService " + name);
        }
        Logger.v(LOG_TAG, "onReceive() -");
    }
}
