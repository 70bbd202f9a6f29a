/*
 * Records a skin-picker selection as a usage-log event under a fixed app ID and category, with the
 * skin ID and name as fields. Both values are also written to the debug log.
 */
package com.htc.home.personalize.util;

import android.util.Log;

import com.htc.htcjavaflag.HtcBuildFlag;
import com.htc.utils.ulog.ReusableULogData;
import com.htc.utils.ulog.ULog;

public class UserLogger {

    private static final String ULOG_APPID = "com.htc.launcher";
    private static final String ULOG_CATOGORY_SKINPICKER_PICKER = "skin_picker";
    private static final String ULOG_SKIN_PICKER_ID = "SkinID";
    private static final String ULOG_SKIN_PICKER_NAME = "SkinName";
    
    private static final String TAG = "UserLogger";

    public static void logSkinPicker(String skinID, String skinName) {

        // Events are sent only when the build's Sense version is 3.0 or later; on older builds
        // nothing is logged at all.
        Float version = new Float(HtcBuildFlag.Htc_Sense_Version);
        if (version.floatValue() >= 3.0) {
            // The data object comes from obtain and is released with recycle once ULog.log has
            // consumed it, so it is not touched after that call.
            ReusableULogData data = ReusableULogData.obtain();
            data.setAppId(ULOG_APPID).setCategory(ULOG_CATOGORY_SKINPICKER_PICKER);

            data.addData(ULOG_SKIN_PICKER_ID, skinID);
            data.addData(ULOG_SKIN_PICKER_NAME, skinName);
            
            Log.d(TAG, String.format("%s: %s", ULOG_SKIN_PICKER_ID, skinID));
            Log.d(TAG, String.format("%s: %s", ULOG_SKIN_PICKER_NAME, skinName));

            ULog.log(data);
            data.recycle();
        }
    }

}
