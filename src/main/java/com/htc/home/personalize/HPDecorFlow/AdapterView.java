package com.htc.home.personalize.HPDecorFlow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.htc.home.personalize.util.Logger;

/**
 * Base of the decor flow views: a ViewGroup that shows the items of an adapter and reports
 * item selection and item clicks to its own listener interfaces.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {
    private static final String LOG_TAG = Logger.getLogTag(AdapterView.class);

    /** Position of no item: the selection of an empty adapter. */
    public static final int INVALID_POSITION = -1;

    /**
     * Told when the selected item changes, and when the selection goes away because the adapter
     * became empty.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }

    /**
     * Told when an item is clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemSelectedListener mOnItemSelectedListener;
    private OnItemClickListener mOnItemClickListener;
    /** The position last reported to the selected listener. */
    private int mNotifiedPosition = INVALID_POSITION;

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Calls the click listener for the item at the position.
     *
     * @return true if a listener was there to be called
     */
    public boolean performItemClick(View view, int position, long id) {
        Logger.d(LOG_TAG, "performItemClick position: %d", position);
        if (mOnItemClickListener == null) {
            return false;
        }
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    /**
     * Tells the selected listener about the selection if it differs from the one told last. A
     * position below 0 after an item was told is reported as nothing selected. Nothing is recorded
     * while no listener is set, so a listener set later still hears of the current selection.
     */
    protected void notifySelectionIfChanged(int position, View view, long id) {
        if (!isSelectionUnnotified(position)) {
            return;
        }
        mNotifiedPosition = position;
        if (position < 0) {
            mOnItemSelectedListener.onNothingSelected(this);
        } else {
            mOnItemSelectedListener.onItemSelected(this, view, position, id);
        }
    }

    /**
     * Whether the selection at the position is yet to be told to the selected listener.
     */
    protected boolean isSelectionUnnotified(int position) {
        return (mOnItemSelectedListener != null) && (position != mNotifiedPosition);
    }
}
