/*
 * Hands ACTION_APPLY_DEFAULT_SCENE broadcasts to SceneService, wrapping the received intent as an
 * extra. Any other action is logged as unknown and dropped.
 */
package com.htc.home.personalize.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.home.personalize.SceneProvider.SceneService;
import com.htc.home.personalize.picker.util.SceneDefines;
import com.htc.home.personalize.util.Logger;

public class UpdateSceneReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = Logger.getLogTag(UpdateSceneReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v(LOG_TAG, "onReceive() + " + intent);
        String action = intent.getAction();
        Logger.v(LOG_TAG, "action " + action);
        if (SceneDefines.ACTION_APPLY_DEFAULT_SCENE.equals(action)) {
            // The service intent carries no action of its own. The requested action travels only
            // inside the wrapped intent stored under EXTRA_SCENE_INTENT, unlike the forwarding in
            // PackageReceiver, which also sets an action.
            Intent service = new Intent();
            service.setClass(context, SceneService.class);
            service.putExtra(SceneDefines.EXTRA_SCENE_INTENT, intent);
            context.startService(service);
        } else {
            Logger.w(LOG_TAG, "Unknown action: " + action);
        }
        Logger.v(LOG_TAG, "onReceive() -");
    }
}
