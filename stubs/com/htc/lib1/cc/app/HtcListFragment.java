/* Stand-in for HTC's com.htc.lib1.cc.app.HtcListFragment (framework library not available here): an android.app.ListFragment whose list is an HtcListView. */
package com.htc.lib1.cc.app;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcListView;

public class HtcListFragment extends ListFragment {

    /** An HtcListView (android.R.id.list) over an empty view (android.R.id.empty). */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        HtcListView list = new HtcListView(inflater.getContext());
        list.setId(android.R.id.list);
        TextView empty = new TextView(inflater.getContext());
        empty.setId(android.R.id.empty);
        empty.setVisibility(View.GONE);
        root.addView(empty, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(list, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public HtcListView getListView() {
        return (HtcListView) super.getListView();
    }
}
