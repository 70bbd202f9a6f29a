/* Stand-in for HTC's older com.htc.widget.HtcListItem2LineText (framework library not available here): the same two text lines as the newer com.htc.lib1.cc.widget one. */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HtcListItem2LineText extends com.htc.lib1.cc.widget.HtcListItem2LineText {
    public HtcListItem2LineText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
