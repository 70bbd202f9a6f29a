/* Stand-in for the launcher's widget plug-in interface com.htc.home.WidgetGroupItemInterface (launcher library not available here): a widget item that groups sub items. */
package com.htc.home;

public interface WidgetGroupItemInterface extends WidgetItemInterface {

    WidgetItemInterface[] listSubItems();
}
