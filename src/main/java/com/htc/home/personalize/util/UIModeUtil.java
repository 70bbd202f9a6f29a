/*
 * Reports whether the device's current UI mode type is desk, as read from the UiModeManager system
 * service.
 */
package com.htc.home.personalize.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class UIModeUtil {
    private static final String LOG_TAG = Logger.getLogTag(UIModeUtil.class);

    public static boolean isUIModeTypeDesk(Context context) {
        UiModeManager uiModeMgr = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeMgr.getCurrentModeType() == Configuration.UI_MODE_TYPE_DESK;
    }

}
