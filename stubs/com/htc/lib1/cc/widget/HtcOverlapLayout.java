/* Stand-in for HTC's com.htc.lib1.cc.widget.HtcOverlapLayout (framework library not available here): a FrameLayout; its inset flags are kept, content already sits below the action bar on this host. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HtcOverlapLayout extends FrameLayout {
    private boolean mActionBarVisible;
    private boolean mInsetStatusBar;

    public HtcOverlapLayout(Context context) {
        super(context);
    }

    public HtcOverlapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tells the layout whether an action bar is shown above it. */
    public void isActionBarVisible(boolean visible) {
        mActionBarVisible = visible;
    }

    public void setInsetStatusBar(boolean inset) {
        mInsetStatusBar = inset;
    }
}
