/*
 * Listens for the dock screen launch broadcast and saves the reported dock type in the private
 * "PersonalizeSummary" preferences under "dock_type". That key is the same name the incoming extra
 * uses. A missing or unexpected dock type leaves the stored value untouched, so it keeps the last
 * valid state.
 */
package com.htc.home.personalize.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.htc.home.personalize.util.Logger;

public class DockModeUIReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = Logger.getLogTag(DockModeUIReceiver.class);

    private static final String ACTION_DOCKSCREEN_LAUNCH_EVENT = "com.htc.htcdockscreen.DOCKSCREEN_LAUNCH_EVENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v(LOG_TAG, "onReceive() + " + intent);
        String action = intent.getAction();
        Logger.v(LOG_TAG, "action " + action);
        if (ACTION_DOCKSCREEN_LAUNCH_EVENT.equals(action)) {
            // The fallback of -1 applies when the extra is absent. Because the check below rejects
            // -1, a broadcast without the extra writes nothing.
            int dockStateValue = intent.getIntExtra("dock_type", -1);

            // only dock states 0 and 1 are recorded
            if (dockStateValue == 0 || dockStateValue == 1) {
                SharedPreferences pref = context.getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE);
                recordDockModeUIState(pref, dockStateValue);
            }
        }
        Logger.v(LOG_TAG, "onReceive() -");
    }

    private void recordDockModeUIState(SharedPreferences sharedPreferences, int dock_state_value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("dock_type", dock_state_value);
        Logger.d(LOG_TAG, "edit dock_type = " + dock_state_value);
        try {
            // apply() updates the in-memory preferences right away and writes them to disk in the
            // background. Any exception thrown here is logged, so a failure does not escape
            // onReceive.
            editor.apply();
        } catch (Exception ex) {
            Logger.e(LOG_TAG, "apply SharedPreferences fail Exception ex=" + ex);
            ex.printStackTrace();
        }
    }
}
