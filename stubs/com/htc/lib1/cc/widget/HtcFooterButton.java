/* Stand-in for HTC's com.htc.lib1.cc.widget.HtcFooterButton (framework library not available here): a plain Button in the footer bar. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HtcFooterButton extends Button {

    public HtcFooterButton(Context context) {
        super(context);
    }

    public HtcFooterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
