package com.htc.home.personalize.HPDecorFlow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Adapter;

import com.htc.home.personalize.util.Logger;

import java.util.ArrayList;

/**
 * Horizontal "decor flow" carousel. The adapter's item views stand side by side in one row with
 * the selected item in the centre. Dragging sideways scrolls the row and, on release, selects the
 * item nearest the centre; a tap on an item selects it, centres it and reports a click. Only the
 * item views that are on screen exist; the others are handed back to the adapter for reuse.
 */
public class HtcDecorFlow2 extends AdapterView<Adapter> {
    private static final String LOG_TAG = Logger.getLogTag(HtcDecorFlow2.class);

    /** Gap between two neighbouring items, in dp. */
    private static final int ITEM_SPACING_DP = 8;
    /** Id reported with the selection when nothing is selected. */
    private static final long INVALID_ROW_ID = Long.MIN_VALUE;

    private Adapter mAdapter;
    private int mSelectedPosition = INVALID_POSITION;

    /** Item views now in the row, by adapter position. */
    private final SparseArray<View> mActiveViews = new SparseArray<View>();
    /** Item views out of the row, given to the adapter again as convertView. */
    private final ArrayList<View> mScrapViews = new ArrayList<View>();

    private final int mItemSpacing;
    private final int mTouchSlop;
    /** Size of the selected item as last measured; every item is given the same room. */
    private int mItemWidth;
    private int mItemHeight;
    private int mWidthMeasureSpec;
    private int mHeightMeasureSpec;
    private boolean mInLayout;

    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            onDataSetChanged();
        }
    };

    private final Runnable mSelectionNotifier = new Runnable() {
        @Override
        public void run() {
            notifySelection();
        }
    };

    private final View.OnClickListener mItemViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = mActiveViews.indexOfValue(v);
            if ((index >= 0) && (mAdapter != null)) {
                int position = mActiveViews.keyAt(index);
                performItemClick(v, position, mAdapter.getItemId(position));
            }
        }
    };

    public HtcDecorFlow2(Context context) {
        this(context, null);
    }

    public HtcDecorFlow2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemSpacing = (int) (ITEM_SPACING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Shows the adapter's items with the first one selected, and follows its data changes.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        recycleAllViews();
        // Views of the old adapter are not handed to the new one.
        mScrapViews.clear();

        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        mSelectedPosition = (getCount() > 0) ? 0 : INVALID_POSITION;
        Logger.d(LOG_TAG, "setAdapter %s, count: %d", adapter, getCount());
        requestLayout();
        invalidate();
    }

    /**
     * Selects the item at the position, kept within the adapter's items, and centres it. The
     * move is not animated.
     */
    public void setSelection(int position, boolean animate) {
        Logger.d(LOG_TAG, "setSelection position: %d", position);
        setSelectionInt(position);
    }

    /**
     * Selects the item at the position before the click listener hears of it.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        setSelectionInt(position);
        return super.performItemClick(view, position, id);
    }

    private int getCount() {
        return (mAdapter == null) ? 0 : mAdapter.getCount();
    }

    private void setSelectionInt(int position) {
        int count = getCount();
        mSelectedPosition = (count == 0) ? INVALID_POSITION : Math.max(0, Math.min(position, count - 1));
        // The layout centres the selected item.
        requestLayout();
        invalidate();
        removeCallbacks(mSelectionNotifier);
        notifySelection();
    }

    private void notifySelection() {
        View selectedView = null;
        long id = INVALID_ROW_ID;
        if ((mSelectedPosition >= 0) && (mSelectedPosition < getCount())) {
            selectedView = mActiveViews.get(mSelectedPosition);
            id = mAdapter.getItemId(mSelectedPosition);
        }
        notifySelectionIfChanged(mSelectedPosition, selectedView, id);
    }

    private void onDataSetChanged() {
        int count = getCount();
        Logger.v(LOG_TAG, "onDataSetChanged count: %d", count);
        if (count == 0) {
            mSelectedPosition = INVALID_POSITION;
        } else if (mSelectedPosition < 0) {
            mSelectedPosition = 0;
        } else if (mSelectedPosition >= count) {
            mSelectedPosition = count - 1;
        }
        // Every item is bound again at the next layout; the selection is reported from there.
        recycleAllViews();
        requestLayout();
        invalidate();
    }

    // ------------------------------------------------------------
    // Measure and layout
    // ------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
        measureItemSize();

        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingTop() + getPaddingBottom();
        // The row takes all the width it may have; its height is one item's.
        int width = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
                ? (mItemWidth + paddingWidth) : MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(mItemHeight + paddingHeight, heightMeasureSpec);
        setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()),
                Math.max(height, getSuggestedMinimumHeight()));
    }

    /**
     * Takes the item size from the selected item's view, made for the purpose if it is not in the
     * row yet (it then waits among the scrap views for the layout).
     */
    private void measureItemSize() {
        mItemWidth = 0;
        mItemHeight = 0;
        if ((mSelectedPosition < 0) || (mSelectedPosition >= getCount())) {
            return;
        }
        View item = mActiveViews.get(mSelectedPosition);
        if (item == null) {
            item = obtainView(mSelectedPosition);
            if (item == null) {
                return;
            }
            mScrapViews.add(item);
        }
        measureItem(item);
        mItemWidth = item.getMeasuredWidth();
        mItemHeight = item.getMeasuredHeight();
    }

    private void measureItem(View item) {
        LayoutParams lp = getItemLayoutParams(item);
        int childWidthSpec = getChildMeasureSpec(mWidthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
        int childHeightSpec = getChildMeasureSpec(mHeightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                lp.height);
        item.measure(childWidthSpec, childHeightSpec);
    }

    private LayoutParams getItemLayoutParams(View item) {
        LayoutParams lp = item.getLayoutParams();
        return (lp == null) ? generateDefaultLayoutParams() : lp;
    }

    /** Distance between the centres of two neighbouring items. */
    private int getPitch() {
        return Math.max(1, mItemWidth + mItemSpacing);
    }

    /** X of item 0's centre, in the scrolled coordinates of the children. */
    private int getFirstItemCentre() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mInLayout = true;
        try {
            if (!mDragging) {
                scrollTo(Math.max(0, mSelectedPosition) * getPitch(), 0);
            }
            fillItems();
        } finally {
            mInLayout = false;
        }
        if (isSelectionUnnotified(mSelectedPosition)) {
            // Listeners may change the views; they hear of it once this layout is over.
            removeCallbacks(mSelectionNotifier);
            post(mSelectionNotifier);
        }
    }

    /**
     * Puts in the row the items that are on screen at the current scroll, and takes out the ones
     * that are not.
     */
    private void fillItems() {
        int count = getCount();
        if (count == 0) {
            recycleAllViews();
            return;
        }
        int pitch = getPitch();
        int firstCentre = getFirstItemCentre();
        int scrollX = getScrollX();
        int first = Math.floorDiv(scrollX - firstCentre - mItemWidth / 2, pitch);
        int last = Math.floorDiv(scrollX + getWidth() - firstCentre + mItemWidth / 2, pitch) + 1;
        first = Math.max(0, first);
        last = Math.min(count - 1, last);

        for (int i = mActiveViews.size() - 1; i >= 0; i--) {
            int position = mActiveViews.keyAt(i);
            if ((position < first) || (position > last)) {
                View item = mActiveViews.valueAt(i);
                mActiveViews.removeAt(i);
                removeViewInLayout(item);
                mScrapViews.add(item);
            }
        }

        int top = getPaddingTop();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int position = first; position <= last; position++) {
            View item = mActiveViews.get(position);
            if (item == null) {
                item = obtainView(position);
                if (item == null) {
                    continue;
                }
                item.setOnClickListener(mItemViewClickListener);
                addViewInLayout(item, -1, getItemLayoutParams(item), true);
                mActiveViews.put(position, item);
            }
            measureItem(item);
            int width = item.getMeasuredWidth();
            int height = item.getMeasuredHeight();
            int left = firstCentre + position * pitch - width / 2;
            int itemTop = top + (innerHeight - height) / 2;
            item.layout(left, itemTop, left + width, itemTop + height);
            item.setSelected(position == mSelectedPosition);
        }
    }

    private View obtainView(int position) {
        View scrap = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
        View item = mAdapter.getView(position, scrap, this);
        if ((scrap != null) && (item != scrap)) {
            mScrapViews.add(scrap);
        }
        if (item == null) {
            Logger.w(LOG_TAG, "No item view for position %d", position);
        }
        return item;
    }

    private void recycleAllViews() {
        for (int i = 0; i < mActiveViews.size(); i++) {
            mScrapViews.add(mActiveViews.valueAt(i));
        }
        mActiveViews.clear();
        removeAllViewsInLayout();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A drag brings new items on screen; the layout fills by itself.
        if (!mInLayout) {
            fillItems();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mSelectionNotifier);
        super.onDetachedFromWindow();
    }

    // ------------------------------------------------------------
    // Touch
    // ------------------------------------------------------------
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastX = mDownX;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && (Math.abs(ev.getX() - mDownX) > mTouchSlop)) {
                    startDrag(ev.getX());
                }
                break;
            default:
                break;
        }
        // Taps stay with the item views; a drag is taken from them.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || (getCount() == 0)) {
            return super.onTouchEvent(ev);
        }
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mLastX = x;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && (Math.abs(x - mDownX) > mTouchSlop)) {
                    startDrag(x);
                }
                if (mDragging) {
                    scrollRow((int) (mLastX - x));
                    mLastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // The item nearest the centre becomes the selection and is centred.
                    setSelectionInt(Math.round(getScrollX() / (float) getPitch()));
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag(float x) {
        mDragging = true;
        mLastX = x;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void scrollRow(int dx) {
        int maxScrollX = (getCount() - 1) * getPitch();
        scrollTo(Math.max(0, Math.min(getScrollX() + dx, maxScrollX)), 0);
    }
}
