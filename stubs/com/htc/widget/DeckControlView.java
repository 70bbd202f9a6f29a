/* Stand-in for HTC's older com.htc.widget.DeckControlView (framework library not available here): the frame (FrameLayout) that holds a DeckControl. */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DeckControlView extends FrameLayout {
    public DeckControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lets go of the deck's views. */
    public void release() {
        removeAllViews();
    }
}
