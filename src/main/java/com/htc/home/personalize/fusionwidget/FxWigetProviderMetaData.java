package com.htc.home.personalize.fusionwidget;

import android.net.Uri;

/**
 * Where FxWidgetProvider's table is found.
 */
public final class FxWigetProviderMetaData {

    private FxWigetProviderMetaData() {
    }

    public static final class FxWidgetTableMedata {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.htc.home.personalize.fusionwidget.FxWidgetProvider/fxwidgets");
    }
}
