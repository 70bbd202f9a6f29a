/* Stand-in for HTC's com.htc.widget.CarouselHost (framework library not available here): a LinearLayout holding the CarouselWidget, Android's TabWidget, as the row of tabs. A tab shows its label over its icon (the first icon, the second while selected; an icon id that does not resolve shows none); a tap selects the tab and starts its intent. Each tab is listed, once, in the carousel provider's "tabs" table under the activity's group id. */
package com.htc.widget;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CarouselHost extends LinearLayout {
    private final CarouselWidget mWidget;
    private final Uri mTabsUri;
    private final String mGId;
    private int mCurrentTab = -1;

    CarouselHost(Context context, String authority, String gid) {
        super(context);
        setOrientation(VERTICAL);
        mTabsUri = Uri.parse("content://" + authority + "/tabs");
        mGId = gid;
        mWidget = new CarouselWidget(context);
        addView(mWidget, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public CarouselWidget getCarouselWidget() {
        return mWidget;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /** iconRes3 and type are taken as the callers give them; this host shows neither. */
    public void addTab(String tag, final Context context, int labelRes, int iconRes, int selectedIconRes,
            int iconRes3, final Intent intent, int type) {
        StateListDrawable icon = new StateListDrawable();
        Drawable selected = drawable(context, selectedIconRes);
        Drawable normal = drawable(context, iconRes);
        if (selected != null) {
            icon.addState(new int[] {android.R.attr.state_selected}, selected);
        }
        if (normal != null) {
            icon.addState(new int[0], normal);
        }
        TextView indicator = new TextView(context);
        indicator.setText(labelRes);
        indicator.setGravity(Gravity.CENTER);
        indicator.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        final int index = mWidget.getTabCount();
        mWidget.addView(indicator, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        indicator.setOnClickListener(v -> {
            mCurrentTab = index;
            mWidget.setCurrentTab(index);
            context.startActivity(intent);
        });
        if (mCurrentTab < 0) {
            mCurrentTab = index;
            mWidget.setCurrentTab(index);
        }
        list(context.getContentResolver(), tag, index);
    }

    private void list(ContentResolver resolver, String tag, int position) {
        String[] args = {String.valueOf(mGId), tag};
        try (Cursor cursor = resolver.query(mTabsUri, null, "gid = ? AND tag = ?", args, null)) {
            if (cursor == null || cursor.getCount() > 0) {
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("gid", String.valueOf(mGId));
        values.put("tag", tag);
        values.put("position", position);
        resolver.insert(mTabsUri, values);
    }

    private static Drawable drawable(Context context, int id) {
        try {
            return context.getResources().getDrawable(id, context.getTheme());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
