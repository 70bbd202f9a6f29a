/* Stand-in for HTC's com.htc.lib1.cc.widget.HtcOverlapLayout (framework library not available here): a FrameLayout that the window's content overlaps with the action bar and the translucent status bar; it keeps its children below those it is told of. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class HtcOverlapLayout extends FrameLayout {
    private boolean mActionBarVisible;
    private boolean mInsetStatusBar;
    private int mStatusBarHeight;

    public HtcOverlapLayout(Context context) {
        super(context);
    }

    public HtcOverlapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tells the layout whether an action bar is shown above it. */
    public void isActionBarVisible(boolean visible) {
        mActionBarVisible = visible;
        updateTopInset();
    }

    public void setInsetStatusBar(boolean inset) {
        mInsetStatusBar = inset;
        updateTopInset();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        mStatusBarHeight = insets.getSystemWindowInsetTop();
        updateTopInset();
        return insets;
    }

    private void updateTopInset() {
        int top = mInsetStatusBar ? mStatusBarHeight : 0;
        TypedValue value = new TypedValue();
        if (mActionBarVisible && getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            top += TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
}
