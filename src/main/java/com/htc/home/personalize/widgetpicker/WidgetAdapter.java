/*
 * Feeds the widget picker's filmstrip with one cell per MyWidgetInfo. Each cell is a fixed-size
 * RelativeLayout whose centred ImageView shows the widget's preview. The list passed in is held as
 * given, and getView asks the item for its preview each time a cell is bound.
 */
package com.htc.home.personalize.widgetpicker;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.home.personalize.R;
import com.htc.home.personalize.widget.HtcFilmstripView;

import java.util.List;

public class WidgetAdapter extends BaseAdapter {
    /**
     * Fixed id used to find the ImageView again inside a recycled cell.
     */
    private static final int IMAGE_ID = 522345;

    private final List<MyWidgetInfo> widgets;

    private final Activity activity;

    public WidgetAdapter(List<MyWidgetInfo> widgets, Activity context) {
        this.widgets = widgets;
        activity = context;
    }

    public List<MyWidgetInfo> getWidgets() {
        return widgets;
    }

    @Override
    public int getCount() {
        return widgets.size();
    }

    @Override
    public MyWidgetInfo getItem(int position) {
        return widgets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id stays tied to an item only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        RelativeLayout layout = null;
        // New cells take their size from the gallery dimension resources and centre the image; a
        // recycled convertView must be a cell built here, since it is cast to RelativeLayout.
        if (convertView == null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            image.setLayoutParams(lp);
            image.setId(IMAGE_ID);
            layout = new RelativeLayout(activity);
            Resources res = activity.getResources();
            layout.setLayoutParams(new HtcFilmstripView.LayoutParams(res
                    .getDimensionPixelSize(R.dimen.widgetpicker_gallery_width), res
                    .getDimensionPixelSize(R.dimen.widgetpicker_gallery_height)));
            layout.addView(image);
        } else {
            layout = (RelativeLayout) convertView;
        }
        ImageView image = (ImageView) layout.findViewById(IMAGE_ID);
        // Bound on every call, new or recycled; the item's soft cache avoids a reload unless the
        // garbage collector cleared it.
        image.setImageDrawable(getItem(pos).getPreviewImage());
        return layout;
    }
}
