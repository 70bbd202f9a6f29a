/* Stand-in for the rosie widget library's com.htc.android.rosie.widget.WidgetProvider (library not available here): what is known of one fusion widget provider. */
package com.htc.android.rosie.widget;

import android.content.ComponentName;

public class WidgetProvider {

    public static class Info {
        /** The receiver that provides the widget. */
        public ComponentName provider;
        /** versionName of the provider's package. */
        public String pkgVersion;
        public String label;
        public int icon;
    }
}
