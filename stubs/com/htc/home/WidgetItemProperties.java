/* Stand-in for the launcher's com.htc.home.WidgetItemProperties (launcher library not available here): the category and instance limit of a widget item. */
package com.htc.home;

public class WidgetItemProperties {

    private final int mCategoryId;
    private final int mMaxInstances;

    public WidgetItemProperties(int categoryId, int maxInstances) {
        mCategoryId = categoryId;
        mMaxInstances = maxInstances;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public int getMaxInstances() {
        return mMaxInstances;
    }
}
