/* Stand-in for HTC's older com.htc.widget.HtcListView (framework library not available here): a ListView that reports clicks and scrolling through the HTC listener types. */
package com.htc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class HtcListView extends ListView implements HtcAdapterView<ListAdapter>, HtcAbsListView {
    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final HtcAdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null
                : (parent, view, position, id) -> listener.onItemClick(this, view, position, id));
    }

    public void setOnScrollListener(final HtcAbsListView.OnScrollListener listener) {
        super.setOnScrollListener(HtcAbsListView.onScrollListener(this, listener));
    }

    /** Background behind the rows. */
    public void setListBackground(Drawable background) {
        setBackground(background);
    }

    /** The rounded frame of HTC's list; this list has none. */
    public void setRoundBackground(Drawable background) {
    }

    /** Whether HTC's list fills the space below the rows with empty rows; this one does not. */
    public void setFillEmpty(boolean fill) {
    }
}
