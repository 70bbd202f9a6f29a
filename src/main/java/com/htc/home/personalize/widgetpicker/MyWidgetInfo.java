/*
 * Describes a pickable widget style: its identity, grid span, parent group, display name and
 * preview. Entries are ordered against one another.
 */
package com.htc.home.personalize.widgetpicker;

import android.graphics.drawable.Drawable;

public interface MyWidgetInfo extends Comparable<MyWidgetInfo> {
    public int getId();
    public String getPackageName();
    public String getClassName();
    public int getStyleIndex();
    public int getSpanX();
    public int getSpanY();
    public int getParentId();
    public String getLocalizedName();
    public Drawable getPreviewImage();
}
