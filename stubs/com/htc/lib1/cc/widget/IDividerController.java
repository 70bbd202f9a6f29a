/* Stand-in for HTC's com.htc.lib1.cc.widget.IDividerController (framework library not available here): tells an HtcListView which divider type goes below a row. */
package com.htc.lib1.cc.widget;

public interface IDividerController {

    /** The divider type below the row at this position (callers use 0 for none, 1 for a divider). */
    int getDividerType(int position);
}
