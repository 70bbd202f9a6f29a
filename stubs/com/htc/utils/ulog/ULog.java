/* Stand-in for HTC's com.htc.utils.ulog.ULog (the maker's usage logging library, not available here): this host has no usage log service, so a record is written to the Android log under the tag "ULog". */
package com.htc.utils.ulog;

import android.util.Log;

public class ULog {
    public static void log(ReusableULogData data) {
        Log.i("ULog", data.mAppId + " " + data.mCategory + " " + data.mData);
    }
}
