/* Stand-in for HTC's older com.htc.widget.HtcListItemColorIcon (framework library not available here): a row icon, an ImageView. */
package com.htc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class HtcListItemColorIcon extends com.htc.lib1.cc.widget.HtcListItemColorIcon {
    public HtcListItemColorIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorIconImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setColorIconImageResource(int resId) {
        setImageResource(resId);
    }
}
