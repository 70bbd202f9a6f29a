/* Stand-in for HTC's com.htc.lib1.cc.widget.HtcListItem1LineCenteredText (framework library not available here): a LinearLayout whose only child is a centred TextView. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItem1LineCenteredText extends LinearLayout {
    private TextView mText;

    public HtcListItem1LineCenteredText(Context context) {
        super(context);
        init(context);
    }

    public HtcListItem1LineCenteredText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }
}
