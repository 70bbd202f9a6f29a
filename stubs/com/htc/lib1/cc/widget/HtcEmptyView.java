/* Stand-in for HTC's com.htc.lib1.cc.widget.HtcEmptyView (framework library not available here): a centred TextView. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class HtcEmptyView extends TextView {

    public HtcEmptyView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public HtcEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colour of HTC's rounded frame around the text; this view draws no frame. */
    public void setCornerStrokeColor(int color) {
    }
}
