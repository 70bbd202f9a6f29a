/* Stand-in for HTC's older com.htc.widget.HtcAbsListView (framework library not available here): the type its lists report scrolling as; HtcListView and HtcGridView are HtcAbsListViews. */
package com.htc.widget;

import android.widget.AbsListView;

public interface HtcAbsListView {
    /** Android's scroll listener that reports the scrolling of view to listener. */
    static AbsListView.OnScrollListener onScrollListener(final HtcAbsListView view, final OnScrollListener listener) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView list, int scrollState) {
                listener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView list, int first, int visible, int total) {
                listener.onScroll(view, first, visible, total);
            }
        };
    }

    interface OnScrollListener {
        void onScroll(HtcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(HtcAbsListView view, int scrollState);
    }
}
