/* Stand-in for HTC's com.htc.widget.CarouselWidget (framework library not available here): the carousel's row of tab indicators, Android's TabWidget. */
package com.htc.widget;

import android.content.Context;
import android.widget.TabWidget;

public class CarouselWidget extends TabWidget {
    public CarouselWidget(Context context) {
        super(context);
    }
}
