/* Stand-in for HTC's older com.htc.widget.DeckControlAdapter (framework library not available here): the BaseAdapter a DeckControl shows; one item can be redrawn alone. */
package com.htc.widget;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class DeckControlAdapter extends BaseAdapter {
    public DeckControlAdapter(Context context) {
    }

    /** Redraws the item at position; this deck redraws the whole set. */
    public void notifyUpdateItem(int position) {
        notifyDataSetChanged();
    }
}
