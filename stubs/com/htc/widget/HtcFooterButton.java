/* Stand-in for HTC's older com.htc.widget.HtcFooterButton (framework library not available here): a Button. */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HtcFooterButton extends Button {
    public HtcFooterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
