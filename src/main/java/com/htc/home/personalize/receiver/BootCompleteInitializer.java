/*
 * On boot completion, syncs launcher components with the device's simple mode. First it enables or
 * disables the simple-mode entry component depending on whether simple mode exists. Then it
 * queries the current mode and disables the simple launcher application when the device is not in
 * simple mode. Any other broadcast action is ignored.
 */
package com.htc.home.personalize.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.Utilities;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib2.configuration.HtcWrapConfiguration;

public class BootCompleteInitializer extends BroadcastReceiver {
    private static final String LOG_TAG = Logger.getLogTag(BootCompleteInitializer.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e(LOG_TAG, "onReceive() + " + intent);
        String action = intent.getAction();
        Logger.e(LOG_TAG, "action " + action);

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            initialize(context);
        }
        Logger.v(LOG_TAG, "onReceive() -");
    }

    private void initialize(Context context) {
        // This runs before the mode query, so the entry component is updated even if the query
        // below throws.
        Utilities.setComponentEnabled(context, Utilities.SIMPLE_MODE_ENTRY_COMPONENT, Utilities.isSimpleModeExist(context));
        boolean isSimpleMode = false;
        try {
            // If the query throws, isSimpleMode stays false. The code then falls through and
            // disables the simple launcher, just as it would in normal mode.
            isSimpleMode = HtcWrapConfiguration.getMode(context, 1);
        } catch (HDKLib0Util.HDKException e) {
            e.printStackTrace();
        }

        Logger.e(LOG_TAG, "initialize: %b", isSimpleMode);

        if (isSimpleMode == false) {
            Utilities.setApplicationEnabled(context, "com.htc.simplelauncher", false);
        }
    }
}
