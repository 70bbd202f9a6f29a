/* Stand-in for HTC's older com.htc.widget.HtcGridView (framework library not available here): a GridView that reports clicks and scrolling through the HTC listener types. */
package com.htc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class HtcGridView extends GridView implements HtcAdapterView<ListAdapter>, HtcAbsListView {
    public HtcGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final HtcAdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null
                : (parent, view, position, id) -> listener.onItemClick(this, view, position, id));
    }

    public void setOnScrollListener(final HtcAbsListView.OnScrollListener listener) {
        super.setOnScrollListener(HtcAbsListView.onScrollListener(this, listener));
    }

    /** The rounded top edge of HTC's grid; this grid has none. */
    public void setTopRound(Drawable round) {
    }

    /** The rounded bottom edge of HTC's grid; this grid has none. */
    public void setBottomRound(Drawable round) {
    }
}
