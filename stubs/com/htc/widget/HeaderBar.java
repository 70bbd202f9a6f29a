/* Stand-in for HTC's older com.htc.widget.HeaderBar (framework library not available here): a header row (LinearLayout) that ends in a progress spinner. */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class HeaderBar extends LinearLayout {
    private ProgressBar mProgress;

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mProgress = new ProgressBar(getContext());
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setProgressVisibility(int visibility) {
        if (mProgress != null) {
            mProgress.setVisibility(visibility);
        }
    }
}
