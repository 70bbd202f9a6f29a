/* Stand-in for HTC's com.htc.lib1.cc.widget.HtcListItemSeparator (framework library not available here): a TextView section header. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class HtcListItemSeparator extends TextView {

    public HtcListItemSeparator(Context context) {
        super(context);
        init();
    }

    public HtcListItemSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(2 * pad, pad, 2 * pad, pad);
        setGravity(Gravity.CENTER_VERTICAL);
        setTypeface(Typeface.DEFAULT_BOLD);
        setAllCaps(true);
    }

    /** HTC's header has several text slots; this one shows a single text whatever the index. */
    public void setText(int index, int resId) {
        setText(resId);
    }
}
