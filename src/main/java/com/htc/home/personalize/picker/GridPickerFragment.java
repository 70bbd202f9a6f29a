/*
 * Shows local picker items in an HtcGridView and plugs it into the LocalPickerFragment flow.
 * initPanelPicker finds the grid and sets its listeners. initAdapter then builds a
 * GridPickerAdapter and binds it both to the base class and to the grid. Scroll events record the
 * visible window, and previews for that window load only once scrolling stops.
 */
package com.htc.home.personalize.picker;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.datamanager.LocalDataManager;
import com.htc.lib1.cc.widget.HtcGridView;

public class GridPickerFragment extends LocalPickerFragment {

    private HtcGridView m_PanelPicker;
    /**
     * Visible window from the most recent onScroll call, read when scrolling goes idle.
     */
    private int m_nPickerFirstItem = 0;
    private int m_nPickerVisibleCount = 0;

    // ------------------------------------------------------------
    // Override...
    // ------------------------------------------------------------
    @Override
    protected void initAdapter() {
        Context context = getActivity();
        LocalDataManager localDataManager = getLocalDataManager();
        final PickerAdapter pickerAdapter = new GridPickerAdapter(context, localDataManager, isCenterCrop());
        bindPanelAndAdapter(pickerAdapter);
    }

    @Override
    protected void bindPanelAndAdapter(PickerAdapter pickerAdapter) {
        pickerAdapter.SetIs2Panel(is2Panel());
        setPanelAdapter(pickerAdapter);
        m_PanelPicker.setAdapter(pickerAdapter);
    }

    @Override
    protected void setPanelVisibility(boolean bVisible) {
        if (bVisible) {
            m_PanelPicker.setVisibility(View.VISIBLE);
        } else {
            m_PanelPicker.setVisibility(View.GONE);
        }
    }

    @Override
    protected void destroyPanel() {
        if (m_PanelPicker != null) {
            m_PanelPicker = null;
        }
    }

    @Override
    protected void initPanelPicker() {
        m_PanelPicker = (HtcGridView) getView().findViewById(R.id.panel_picker_grid);
        m_PanelPicker.setOnItemClickListener(getOnItemClickListener());
        m_PanelPicker.setOnScrollListener(getOnScrollListener());
    }

    private AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {// OnItemClickListener
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int nPosition, long nId) {
                // The selection is updated before the base click handling runs for the same
                // position.
                GridPickerFragment.this.setPanelSelection(nPosition);
                GridPickerFragment.this.onPanelItemClick(nPosition);
            }
        };// OnItemClickListener
    }

    private AbsListView.OnScrollListener getOnScrollListener() {
        return new AbsListView.OnScrollListener() {// OnScrollListener
            @Override
            public void onScroll(AbsListView view, int nFirstVisibleItem, int nVisibleItemCount, int nTotalItemCount) {
                m_nPickerFirstItem = nFirstVisibleItem;
                m_nPickerVisibleCount = nVisibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int nScrollState) {
                // Previews load only when scrolling settles, not on every scroll step. Example: if
                // the last onScroll reported first item 12 with 9 visible, loadRangePreview(12, 9)
                // runs.
                if (GridPickerFragment.this.getDataManager() != null && (nScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                    GridPickerFragment.this.getDataManager().loadRangePreview(m_nPickerFirstItem, m_nPickerVisibleCount);
                }
            }
        };// OnScrollListener
    }
}
