/* Stand-in for HTC's com.htc.lib1.cc.widget.ListPopupWindow (framework library not available here): Android's ListPopupWindow. */
package com.htc.lib1.cc.widget;

import android.content.Context;

public class ListPopupWindow extends android.widget.ListPopupWindow {
    public ListPopupWindow(Context context) {
        super(context);
    }
}
