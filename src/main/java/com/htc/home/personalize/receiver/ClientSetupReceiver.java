/*
 * Routes launcher setup broadcasts to ClientSetupUtils. A home-layout setup applies the scene and
 * then the downloaded wallpaper, while a restore request applies only the scene. Any other action
 * is ignored apart from logging.
 */
package com.htc.home.personalize.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.home.personalize.SceneProvider.ClientSetupUtils;
import com.htc.home.personalize.util.Logger;

public class ClientSetupReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = Logger.getLogTag(ClientSetupReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String strAction = intent.getAction();
        Logger.v(LOG_TAG, "onReceive() + " + strAction);
        // Both calls receive the original intent, so any extras the sender attached reach
        // ClientSetupUtils unchanged.
        if ("com.htc.launcher.action.SETUP_HOME_LAYOUT".equals(strAction)) {
            ClientSetupUtils.clientSetupScene(context, intent);
            ClientSetupUtils.clientsSetupDownloadWallpaper(context, intent);
        } else if ("com.htc.launcher.ACTION_APPLY_RESTORE_SCENE".equals(strAction)) {
            Logger.i(LOG_TAG, "ACTION_APPLY_RESTORE_SCENE");
            ClientSetupUtils.clientSetupScene(context, intent);
        }
        Logger.v(LOG_TAG, "onReceive() - ");
    }
}
