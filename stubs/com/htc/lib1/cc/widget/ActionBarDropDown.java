/* Stand-in for HTC's com.htc.lib1.cc.widget.ActionBarDropDown (framework library not available here): a vertical LinearLayout with the action bar title in a TextView and an optional second line. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBarDropDown extends LinearLayout {
    private TextView mPrimary;
    private TextView mSecondary;

    public ActionBarDropDown(Context context) {
        super(context);
        init(context);
    }

    public ActionBarDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mPrimary = new TextView(context);
        mPrimary.setTextAppearance(android.R.style.TextAppearance_Material_Widget_ActionBar_Title);
        mPrimary.setSingleLine(true);
        mSecondary = new TextView(context);
        mSecondary.setTextAppearance(android.R.style.TextAppearance_Material_Widget_ActionBar_Subtitle);
        mSecondary.setSingleLine(true);
        mSecondary.setVisibility(GONE);
        addView(mPrimary, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mSecondary, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPrimaryText(CharSequence text) {
        mPrimary.setText(text);
    }

    public void setPrimaryText(int resId) {
        mPrimary.setText(resId);
    }

    public void setSecondaryText(CharSequence text) {
        mSecondary.setText(text);
    }

    public void setSecondaryVisibility(int visibility) {
        mSecondary.setVisibility(visibility);
    }

    /** Shows a down arrow after the title while the drop-down is enabled. */
    public void setArrowEnabled(boolean enabled) {
        mPrimary.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                enabled ? android.R.drawable.arrow_down_float : 0, 0);
    }
}
