/* Stand-in for HTC's com.htc.lib1.cc.widget.ActionBarContainer (framework library not available here): a horizontal LinearLayout used as the action bar's custom view, with an optional back-up arrow and progress spinner. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ActionBarContainer extends LinearLayout {
    /** Made on first use only, so child 0 stays the centre view until back-up is enabled. */
    private TextView mBackUp;
    private ProgressBar mProgress;
    private int mRotationMax;
    private int mRotationProgress;
    private int mUpdatingState;

    public ActionBarContainer(Context context) {
        super(context);
        init();
    }

    public ActionBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Adds a view that takes the width left between the arrow and the spinner. */
    public void addCenterView(View view) {
        int index = mProgress == null ? getChildCount() : indexOfChild(mProgress);
        addView(view, index, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setBackUpEnabled(boolean enabled) {
        backUp().setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setBackUpOnClickListener(View.OnClickListener listener) {
        backUp().setOnClickListener(listener);
    }

    public int getProgressVisibility() {
        return mProgress == null ? GONE : mProgress.getVisibility();
    }

    public void setProgressVisibility(int visibility) {
        if (mProgress == null) {
            mProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            mProgress.setIndeterminate(true);
            addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        mProgress.setVisibility(visibility);
    }

    /** Adds a view at the left end, after the back-up arrow. */
    public void addLeftView(View view) {
        addView(view, mBackUp == null ? 0 : indexOfChild(mBackUp) + 1);
    }

    public void setRotationMax(int max) {
        mRotationMax = max;
    }

    public int getRotationMax() {
        return mRotationMax;
    }

    /** The progress, kept between 0 and the maximum. */
    public void setRotationProgress(int progress) {
        mRotationProgress = Math.max(0, Math.min(progress, mRotationMax));
    }

    public int getRotationProgress() {
        return mRotationProgress;
    }

    /** Any state but idle (0) shows the spinner. */
    public void setUpdatingState(int state) {
        mUpdatingState = state;
        setProgressVisibility(state != 0 ? VISIBLE : GONE);
    }

    public int getUpdatingState() {
        return mUpdatingState;
    }

    private TextView backUp() {
        if (mBackUp == null) {
            mBackUp = new TextView(getContext());
            mBackUp.setText("\u2190");
            mBackUp.setTextAppearance(android.R.style.TextAppearance_Material_Widget_ActionBar_Title);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            mBackUp.setPadding(pad, pad, pad, pad);
            mBackUp.setContentDescription(getContext().getText(android.R.string.cancel));
            mBackUp.setVisibility(GONE);
            addView(mBackUp, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return mBackUp;
    }
}
