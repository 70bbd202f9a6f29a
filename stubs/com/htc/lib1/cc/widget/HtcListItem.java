/* Stand-in for HTC's com.htc.lib1.cc.widget.HtcListItem (framework library not available here): a horizontal LinearLayout row, children centred vertically. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class HtcListItem extends LinearLayout {

    public HtcListItem(Context context) {
        super(context);
        init();
    }

    public HtcListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (getMinimumHeight() == 0) {
            setMinimumHeight((int) (56 * getResources().getDisplayMetrics().density));
        }
    }
}
