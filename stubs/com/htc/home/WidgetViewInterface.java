/* Stand-in for the launcher's widget plug-in interface com.htc.home.WidgetViewInterface (launcher library not available here): the view of a widget item, its cell span and layout. */
package com.htc.home;

public interface WidgetViewInterface {

    int getSpanX();

    int getSpanY();

    int getLayoutResource();
}
