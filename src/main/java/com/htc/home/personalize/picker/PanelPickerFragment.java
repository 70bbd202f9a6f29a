/*
 * Shows local picker items in an HtcDecorFlow2 flow, with a centre text area giving the selected
 * item's label and description. initPanelPicker finds the flow and text layout and sets listeners,
 * and initContentView finds the label and description views. initAdapter binds a
 * PanelPickerAdapter and refreshes the UI. Selecting an item records the selection and refreshes
 * the UI, label and description, while a click goes to the base click handling. Apply is skipped
 * when the position is already the item in use, judged by dock mode, message mode or the default
 * setting.
 */
package com.htc.home.personalize.picker;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.home.personalize.HPDecorFlow.AdapterView;
import com.htc.home.personalize.HPDecorFlow.HtcDecorFlow2;
import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.datamanager.LocalDataManager;
import com.htc.home.personalize.util.Logger;

public class PanelPickerFragment extends LocalPickerFragment {
    private static final String LOG_TAG = Logger.getLogTag(PanelPickerFragment.class);

    private HtcDecorFlow2 m_PanelPicker;
    private LinearLayout m_CenterFrameTextLayout;
    private TextView mTextViewItemLabel;
    private TextView mTextViewItemDescription;

    // ------------------------------------------------------------
    // Override...
    // ------------------------------------------------------------
    @Override
    protected void initAdapter() {
        Context context = getActivity();
        LocalDataManager localDataManager = getLocalDataManager();
        final PickerAdapter pickerAdapter = new PanelPickerAdapter(context, localDataManager, isCenterCrop());
        bindPanelAndAdapter(pickerAdapter);
        // updateUI runs right after binding, so the screen reflects the new adapter.
        updateUI();
    }

    @Override
    protected void bindPanelAndAdapter(PickerAdapter pickerAdapter) {
        pickerAdapter.SetIs2Panel(is2Panel());
        setPanelAdapter(pickerAdapter);
        m_PanelPicker.setAdapter(pickerAdapter);
    }

    @Override
    protected void setPanelVisibility(boolean bVisible) {
        // The flow and its centre text area are always shown or hidden together.
        if (bVisible) {
            m_PanelPicker.setVisibility(View.VISIBLE);
            m_CenterFrameTextLayout.setVisibility(View.VISIBLE);
        } else {
            m_PanelPicker.setVisibility(View.GONE);
            m_CenterFrameTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void destroyPanel() {
        if (m_PanelPicker != null) {
            m_PanelPicker = null;
        }
        if (m_CenterFrameTextLayout != null) {
            m_CenterFrameTextLayout = null;
        }
    }

    @Override
    protected void initPanelPicker() {
        View rootView = getView();
        m_PanelPicker = (HtcDecorFlow2) rootView.findViewById(R.id.panel_picker_decorflow);
        // bindPanelAndAdapter and setPanelVisibility dereference m_PanelPicker, so this method
        // must run before either of them.
        m_PanelPicker.setOnItemSelectedListener(getPanelItemSelectedListener());
        m_PanelPicker.setOnItemClickListener(getPanelItemClickListener());
        m_CenterFrameTextLayout = (LinearLayout) rootView.findViewById(R.id.center_frame_text_layout);
    }

    @Override
    protected final void onPanelItemSelected(int nPosition) {
        updateUIByPickerItemSelect();
        updateItemLabel();
        updateItemDescription();
    }

    private AdapterView.OnItemSelectedListener getPanelItemSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {// OnItemSelectedListener
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored before the refresh, because updateItemLabel and
                // updateItemDescription read it back through getPanelSelection.
                PanelPickerFragment.this.setPanelSelection(position);
                PanelPickerFragment.this.onPanelItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };// OnItemSelectedListener
    }

    private AdapterView.OnItemClickListener getPanelItemClickListener() {
        return new AdapterView.OnItemClickListener() {// OnItemClickListener
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PanelPickerFragment.this.onPanelItemClick(position);
            }
        };// OnItemClickListener
    }

    @Override
    protected void setupHeaderFooterVisibility() {
        m_titleBar.setVisibility(View.GONE);
        mFooterBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initContentView() {
        // Base setup runs first. These views must be found before updateItemLabel and
        // updateItemDescription call setText on them.
        super.initContentView();
        mTextViewItemLabel = (TextView) getView().findViewById(R.id.panel_item_label);
        mTextViewItemDescription = (TextView) getView().findViewById(R.id.panel_picker_name);

        mTextViewItemLabel.setVisibility(View.VISIBLE);
        mTextViewItemDescription.setVisibility(View.VISIBLE);
    }

    protected void updateItemDescription() {
        LocalDataManager localDataManager = getLocalDataManager();
        if (localDataManager == null) {
            Logger.w(LOG_TAG, "updateItemDescription localDataManager is null");
        } else {
            String currentItemDescription = "";
            int currentItem = getPanelSelection();
            // A selection outside 0..getCount()-1, for example a negative value, leaves the
            // description empty.
            if ((currentItem >= 0) && (currentItem < localDataManager.getCount())) {
                currentItemDescription = localDataManager.getItemDescription(getActivity(), currentItem);
            }
            mTextViewItemDescription.setText(currentItemDescription);
        }
    }

    protected void updateItemLabel() {
        LocalDataManager localDataManager = getLocalDataManager();
        if (localDataManager == null) {
            Logger.w(LOG_TAG, "updateItemLabel localDataManager is null");
        } else {
            String currentItemLabel = "";
            int currentItem = getPanelSelection();
            if ((currentItem >= 0) && (currentItem < localDataManager.getCount())) {
                currentItemLabel = localDataManager.getItemLabel(getActivity(), currentItem);

                boolean isCurrentUsedItem = false;
                // Dock mode is checked before message mode; if neither setting applies, the
                // default current-item check is used.
                if (isDockModeSetting()) {
                    isCurrentUsedItem = localDataManager.isDockModeCurrentUsedItem(getActivity(), currentItem);
                } else if (isMessageModeSetting()) {
                    isCurrentUsedItem = localDataManager.isMessageModeCurrentUsedItem(getActivity(), currentItem);
                }
                else {
                    isCurrentUsedItem = localDataManager.isCurrentUsedItem(getActivity(), currentItem);
                }

                // A label L for the item in use becomes L, a space, and the current_label string
                // in parentheses.
                if (isCurrentUsedItem) {
                    currentItemLabel = currentItemLabel + " (" + getResources().getString(R.string.current_label)
                            + ")";
                }
            }
            mTextViewItemLabel.setText(currentItemLabel);
        }
    }

    @Override
    protected String getSecondaryText() {
        // The count text from the base class is used as the secondary text.
        return getCountText();
    }

    @Override
    protected void onApply(int position) {
        LocalDataManager localDataManager = getLocalDataManager();
        if (localDataManager == null) {
            Logger.w(LOG_TAG, "onApply localDataManager is null");
        } else {
            // Uses the same mode order as updateItemLabel: dock, then message, then default.
            final boolean bIsClickCurrenUsedItem = isDockModeSetting()
                    ? localDataManager.isDockModeCurrentUsedItem(getActivity(), position)
                    : isMessageModeSetting()
                            ? localDataManager.isMessageModeCurrentUsedItem(getActivity(), position)
                            : localDataManager.isCurrentUsedItem(getActivity(), position);
            // Applying the item already in use does nothing; only other positions reach the base
            // apply.
            if (!bIsClickCurrenUsedItem) {
                super.onApply(position);
            }
        }
    }

    @Override
    protected void moveToSelection(int position) {
        // Does nothing if the panel is not yet found or has been cleared by destroyPanel.
        if (m_PanelPicker != null) {
            m_PanelPicker.setSelection(position, true);
        }
    }
}
