/* Stand-in for HTC's com.htc.lib1.cc.widget.HtcListItem2LineText (framework library not available here): a vertical LinearLayout with a primary and a secondary TextView. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItem2LineText extends LinearLayout {
    private TextView mPrimary;
    private TextView mSecondary;

    public HtcListItem2LineText(Context context) {
        super(context);
        init(context);
    }

    public HtcListItem2LineText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The mode (a layout style of HTC's row) is not used here. */
    public HtcListItem2LineText(Context context, int mode) {
        this(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mPrimary = new TextView(context);
        mPrimary.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        mSecondary = new TextView(context);
        mSecondary.setTextAppearance(android.R.style.TextAppearance_Material_Body1);
        addView(mPrimary, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mSecondary, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPrimaryText(CharSequence text) {
        mPrimary.setText(text);
    }

    public void setPrimaryText(int resId) {
        mPrimary.setText(resId);
    }

    /** Sets the second line and shows it. */
    public void setSecondaryText(CharSequence text) {
        mSecondary.setText(text);
        mSecondary.setVisibility(VISIBLE);
    }

    public void setSecondaryTextVisibility(int visibility) {
        mSecondary.setVisibility(visibility);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPrimary.setEnabled(enabled);
        mSecondary.setEnabled(enabled);
    }
}
