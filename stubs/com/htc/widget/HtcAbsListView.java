/* Stand-in for HTC's older com.htc.widget.HtcAbsListView (framework library not available here): the type its lists report scrolling as; HtcListView and HtcGridView are HtcAbsListViews. */
package com.htc.widget;

public interface HtcAbsListView {
    interface OnScrollListener {
        void onScroll(HtcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(HtcAbsListView view, int scrollState);
    }
}
