/* Stand-in for HTC's older com.htc.widget.HtcAdapterView (framework library not available here): the type its lists report clicks as; HtcListView and HtcGridView, built on Android's lists, are HtcAdapterViews. */
package com.htc.widget;

import android.view.View;

public interface HtcAdapterView<T> {
    interface OnItemClickListener {
        void onItemClick(HtcAdapterView<?> parent, View view, int position, long id);
    }
}
