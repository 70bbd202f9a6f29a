/*
 * Builds panel picker rows from the specific_panel_picker_item layout. The preview uses the
 * inherited scale type and a reflection config sized to the panel item dimensions. The title,
 * deletion and selection binding hooks are overridden as empty, so those base-class steps do
 * nothing for this adapter.
 */
package com.htc.home.personalize.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.datamanager.DataManager;
import com.htc.home.personalize.util.BitmapUtils;

public class PanelPickerAdapter extends PickerAdapter {

    private Context mContext;

    public PanelPickerAdapter(Context context, DataManager dataManager, boolean isCenterCrop) {
        super(context, dataManager, isCenterCrop);
        mContext = context;
    }

    @Override
    protected void bindTitle(View cell, int position) {
    }

    @Override
    protected void bindWithDeletionData(View cell, boolean bIsDeleteMode) {
    }

    @Override
    protected void bindWithSelectData(View cell, boolean bIsSelectMode) {
    }

    @Override
    protected View createPanelItemView(ViewGroup parent) {

        final LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.specific_panel_picker_item, parent, false);
        ImageView previewImageView = (ImageView) view.findViewById(R.id.panel_item_preview);
        previewImageView.setScaleType(mScaleType);
        TextView panelItemTitleView = (TextView) view.findViewById(R.id.panel_item_title);

        // Reflection settings take the panel item width and height in pixels from dimension
        // resources, with the panel background color as the mask. A new config is built for each
        // inflated view.
        BitmapUtils.ReflectConfig brConfig = new BitmapUtils.ReflectConfig();
        brConfig.DisplayWidth = mContext.getResources().getDimensionPixelSize(R.dimen.panel_picker_item_width);
        brConfig.DisplayHeight = mContext.getResources().getDimensionPixelSize(R.dimen.panel_picker_item_height);
        brConfig.MaskColor = mContext.getResources().getColor(R.color.background_panel);

        // The holder keeps the preview, title and deletion views together with the reflection
        // config for this cell.
        final PanelViewHolder holder = new PanelViewHolder();
        holder.setHeldPreviewView((ImageView) view.findViewById(R.id.panel_item_preview));
        holder.setHeldPanelItemTitle(panelItemTitleView);
        holder.setHeldDeletionView((ImageView) view.findViewById(R.id.panel_picker_delete));
        holder.SetHeldReflectionConfig(brConfig);

        // The holder is stored as the view's tag, so code holding the view can reach its children
        // without looking them up again.
        view.setTag(holder);

        return view;
    }

}
