/* Stand-in for HTC's older com.htc.widget.HtcFooter (framework library not available here): a footer bar (LinearLayout). */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HtcFooter extends LinearLayout {
    public HtcFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
