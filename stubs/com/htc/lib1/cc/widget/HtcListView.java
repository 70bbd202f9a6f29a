/* Stand-in for HTC's com.htc.lib1.cc.widget.HtcListView (framework library not available here): a ListView that keeps its IDividerController. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HtcListView extends ListView {
    private IDividerController mDividerController;

    public HtcListView(Context context) {
        super(context);
    }

    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerController(IDividerController controller) {
        mDividerController = controller;
    }
}
