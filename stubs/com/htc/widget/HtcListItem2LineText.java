/* Stand-in for HTC's older com.htc.widget.HtcListItem2LineText (framework library not available here): the same two text lines as the newer com.htc.lib1.cc.widget one, in light text where the list behind the row is dark. */
package com.htc.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

public class HtcListItem2LineText extends com.htc.lib1.cc.widget.HtcListItem2LineText {
    public HtcListItem2LineText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The first background behind the row decides: a dark colour takes the dark theme's text. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            Drawable background = ((View) parent).getBackground();
            if (background != null) {
                if (background instanceof ColorDrawable
                        && Color.luminance(((ColorDrawable) background).getColor()) < 0.5f) {
                    ColorStateList light = getContext().getColorStateList(android.R.color.primary_text_dark);
                    for (int i = 0; i < getChildCount(); i++) {
                        ((TextView) getChildAt(i)).setTextColor(light);
                    }
                }
                return;
            }
        }
    }
}
