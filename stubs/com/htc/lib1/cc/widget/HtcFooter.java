/* Stand-in for HTC's com.htc.lib1.cc.widget.HtcFooter (framework library not available here): a horizontal LinearLayout holding the footer buttons. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HtcFooter extends LinearLayout {

    public HtcFooter(Context context) {
        super(context);
    }

    public HtcFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
