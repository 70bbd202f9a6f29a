/*
 * Writes one fixed-format timing marker to the verbose log, only when the platform debug flag is
 * on.
 */
package com.htc.home.personalize.util;

import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class AutoProfPerformanceLog {
    private static final String LOG_TAG = "AutoTest";
    private static final String PROFILER_PERFORMANCE = "profiler.performance";
    private static final String FORNAT_AUTOPROF = "[AutoProf](302) [OTHER][SETTINGS][%s][FINISH] %s";

    public static void printDataReadyFinishLog() {
        if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
            String itemName = "Response Time (Switch tab and finish summary update)";
            String selfMessage = "end --- switch tab and summary update";
            // Fills the two %s slots in order: the item name inside the brackets, then the message
            // after FINISH.
            String message = String.format(FORNAT_AUTOPROF, itemName, selfMessage);

            Log.v(LOG_TAG, message);
        }
    }
}
