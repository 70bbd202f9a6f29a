/* Stand-in for HTC's older com.htc.widget.HeaderBarText (framework library not available here): the header's title, a TextView. */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HeaderBarText extends TextView {
    public HeaderBarText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrimaryText(CharSequence text) {
        setText(text);
    }

    public void setPrimaryText(int resId) {
        setText(resId);
    }

    public void setPrimaryVisibility(int visibility) {
        setVisibility(visibility);
    }
}
