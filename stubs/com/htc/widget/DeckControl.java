/* Stand-in for HTC's older com.htc.widget.DeckControl (framework library not available here): a deck of large previews built on a FrameLayout; it shows the selected item's view from the adapter (or the default view when there is none), a tap reports the item, setSelection moves to another. */
package com.htc.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public class DeckControl extends FrameLayout {
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private BaseAdapter mAdapter;
    private View mDefaultView;
    private int mSelection = -1;
    private boolean mPaused;
    private OnItemSelectedListener mSelectedListener;
    private OnItemClickListener mClickListener;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public DeckControl(Context context, DeckControlView view, int cacheSize) {
        super(context);
        setOnClickListener(v -> {
            if (mClickListener != null && mSelection >= 0) {
                mClickListener.onItemClick(mSelection);
            }
        });
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        refresh();
    }

    public void setDefaultView(View view) {
        mDefaultView = view;
        refresh();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    /** Shows the item at position and tells the listener. */
    public void setSelection(int position, boolean animate) {
        mSelection = position;
        refresh();
        if (mSelectedListener != null && position >= 0) {
            mSelectedListener.onItemSelected(position);
        }
    }

    public int getSelection() {
        return mSelection;
    }

    public void setBackground(int color) {
        setBackgroundColor(color);
    }

    /** Reflection under each preview; this deck draws none. */
    public void setReflectionColor(int red, int green, int blue) {
    }

    public void setReflectionHeight(int height) {
    }

    public void setItemSize(int width, int height) {
        setMinimumWidth(width);
        setMinimumHeight(height);
    }

    public void setYOffset(float offset) {
        setTranslationY(offset);
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        refresh();
    }

    public void destroy() {
        setAdapter(null);
        removeAllViews();
    }

    private void refresh() {
        if (mPaused) {
            return;
        }
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count > 0 && mSelection < 0) {
            mSelection = 0;
        }
        View child = (count > 0 && mSelection < count) ? mAdapter.getView(mSelection, null, this) : mDefaultView;
        if (child != null) {
            if (child.getParent() != null) {
                ((android.view.ViewGroup) child.getParent()).removeView(child);
            }
            addView(child);
        }
    }
}
