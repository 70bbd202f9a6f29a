/* Stand-in for the launcher's widget plug-in interface com.htc.home.WidgetItemInterface (launcher library not available here): one widget item a plug-in package offers. */
package com.htc.home;

public interface WidgetItemInterface {

    String getName();

    int getTextResource();

    int getIconResource();

    WidgetItemProperties getExtraProperties();

    WidgetViewInterface createWidgetView();
}
