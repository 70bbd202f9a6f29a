/* Stand-in for HTC's com.htc.lib1.cc.widget.HtcGridView (framework library not available here): a plain GridView. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HtcGridView extends GridView {

    public HtcGridView(Context context) {
        super(context);
    }

    public HtcGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
