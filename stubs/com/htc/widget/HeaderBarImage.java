/* Stand-in for HTC's older com.htc.widget.HeaderBarImage (framework library not available here): an ImageView in the header. */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HeaderBarImage extends ImageView {
    public HeaderBarImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
