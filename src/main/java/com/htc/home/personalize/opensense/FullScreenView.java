/*
 * A full-screen photo pager. Three ImageViewTouch pages (left, center, right) sit side by side
 * inside a ScrollHandler, separated by sPadding-wide spacers, and the handler's horizontal scroll
 * position decides which page is visible. Touch, key and trackball events reach the center page
 * through this view's dispatch overrides. The center page either pans or zooms its own image
 * matrix or moves the outer scroller; on release it calls setImage, which shifts image state
 * between the three pages with copyFrom and animates the scroller so the new current image ends up
 * in the center. A BaseAdapter fills the pages through getView, and both the data set observer and
 * the scroller's finish callback call updateViews to refill neighbours. A background
 * HQDecodeThread loads a sharper bitmap through OnHighQualityPhotoListener and posts it back on
 * the Handler given to the constructor.
 */
package com.htc.home.personalize.opensense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GIFImageParser;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import com.htc.home.personalize.R;
import com.htc.widget.EaseOutCubic;
import com.htc.widget.EasingFunction;
import com.htc.widget.HtcScroller;

import java.util.ArrayList;

/**
 * The outer view owns the adapter, the current position, the three pages, the indicator bitmaps
 * and all listeners. Nested classes read its private and static fields directly, so each page must
 * be given this view through setView before it handles events. The static screen size, padding and
 * scroll offset are shared by every nested class and instance.
 */
public class FullScreenView extends FrameLayout {
    /**
     * Callbacks used to load a high quality version of the current photo.
     */
    public static interface OnHighQualityPhotoListener {
        /**
         * Called on the decode thread; the work may take some time.
         * 
         * @param path the path of the image.
         * @param degree the rotation of the image.
         */
        public Bitmap loadHighQualityPhoto(String path, int degree);

        /**
         * Called when a pending high quality load should be cancelled.
         */
        public void cancelHighQualityPhoto();
    }

    /**
     * Receives the outer scroller's state changes, position changes and animation start and end.
     * canScroll is also consulted, through ImageViewTouch.canScroll, when a finger drag at scale 1
     * or below tries to pull a neighbour page into view.
     */
    public static interface OnScrollListener {
        /**
         * The view is not scrolling.
         */
        public static final int SCROLL_STATE_IDLE = 0x0;
        /**
         * The user starts to touch the screen and tries to move the view.
         */
        public static final int SCROLL_STATE_TOUCH_BEGIN_SCROLL = 0x1;
        /**
         * The user moves his finger on screen to move the view.
         */
        public static final int SCROLL_STATE_TOUCH_SCROLL = 0x2;
        /**
         * The view is animating to its target position.
         */
        public static final int SCROLL_STATE_FLING = 0x3;

        /**
         * Fired when the scroll status of the view has changed.
         * 
         * @param newState The new status of view.
         */
        public void onScrollStateChanged(int newState);

        /**
         * setImage and setPosition call this only when the stored position value actually differs
         * from the previous one, passing the old and new adapter indexes.
         */
        public void onPositionChanged(int oldPos, int newPos);

        /**
         * Runs from the scroller's finish runnable, after updateViews has refilled the neighbour
         * pages and fast drawing has been switched off.
         */
        public void onScrollAnimationEnd();

        /**
         * Runs from the scroller's start runnable, after fast drawing has been switched on for the
         * scroll.
         */
        public void onScrollAnimationBegin();

        /**
         * Without a listener the pager treats this as false, although ImageViewTouch.canScroll
         * still returns true for corrupt, DRM, animated or edge items.
         */
        public boolean canScroll();
    }

    /**
     * Lets the host veto or observe zooming. canPinchZoom is consulted by canZoom,
     * canDoubleClickZoom by the double-tap handler, and onNeedFitToScreen by calculateZoomRatio
     * when choosing the minimum zoom.
     */
    public static interface OnZoomListener {
        public void onZoomBegin(float scale);

        public void onZoomEnd(float scale);

        /**
         * Called after every pinch step, with the scale read before and after zoomInAt.
         */
        public void onPinchZoom(float oldScale, float newScale);

        public boolean canPinchZoom();

        /**
         * Receives the tap position in view coordinates. Returning false leaves the double tap
         * unhandled; when no listener is set, double-tap zoom is always allowed.
         */
        public boolean canDoubleClickZoom(float x, float y);

        /**
         * Returning true makes calculateZoomRatio use min(viewW / bitmapW, viewH / bitmapH) as the
         * base zoom, so the whole bitmap fits the view.
         */
        public boolean onNeedFitToScreen();

    }

    /**
     * onPan is fired from zoomed-in panning in handleTouchEvent, and only for moves that shifted
     * the image on both axes. onPanEnd is fired on ACTION_UP after a pan while the scale is above
     * 1.
     */
    public static interface OnPanListener {
        public void onPan(int deltaX, int deltaY);

        public void onPanEnd();
    }

    /**
     * Registered on the adapter by setAdapter. Every data change calls updateViews(true), which
     * reloads the neighbours and, while the center is not zoomed in, the center page too.
     */
    private class ViewDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            updateViews(true);
        }
    }

    /**
     * Container for image1, padding1, image2, padding2 and image3, laid out by hand in onLayout.
     * Its scroll x picks the visible page: 0 shows the left page and width + sPadding shows the
     * center. Animations are driven by the scroller helper, but because mIsByFrame is true each
     * frame's x comes from a frame counter fed through EaseOutQuint. onDraw turns the helper's
     * running state into start, finish and state-change callbacks.
     */
    public static class ScrollHandler extends LinearLayout {
        /**
         * Shared by all instances; the easing object keeps no state between calls.
         */
        private static EaseOutQuint mEaseFunction = new EaseOutQuint();

        /**
         * Runs when an animation ends, is aborted, or a move of 2 px or less jumps straight to its
         * target. FullScreenView uses it to refill neighbour pages, so it must tolerate being
         * called more than once for one animation.
         */
        private Runnable mFinishListener;

        private Runnable mStartListener;

        private OnScrollListener mOnScrollListener;

        /**
         * Runs from onLayout whenever the layout changed, not only the first time. FullScreenView
         * uses it to re-measure the screen after rotation.
         */
        private Runnable mFirstLayoutCompletedCallback = null;

        /**
         * Runs at the end of every onDraw, whether or not an animation is active.
         */
        private Runnable mOnDrawListener;

        private HtcScroller mScrollerHelper;

        /**
         * Width of the center page, looked up lazily by startScrollTo; it stays -1 until that page
         * has a width.
         */
        private int mWidth = -1;

        /**
         * mCurrentX/Y and mPreX/Y hold this frame's and the previous frame's position, so
         * computeScroll can make each frame move monotonically toward the target.
         */
        private int mCurrentX = 0;

        private int mCurrentY = 0;

        private int mPreX = 0;

        private int mPreY = 0;

        private int mDiff = 0;

        /**
         * Set by onDraw the first time it sees the helper running, so the start listener fires
         * once per animation and the finish branch knows an animation was seen.
         */
        private boolean mIsStart = false;

        /**
         * Frames drawn so far and the frame budget. mTotalFrame = mDeviceFPS * duration / 1000,
         * for example 50 * 1200 / 1000 = 60 frames.
         */
        private int mFrameCount = 0;

        private int mTotalFrame = 0;

        /**
         * Assumed frame rate, chosen by InitParam from the display's longer side. It turns
         * millisecond durations into frame budgets.
         */
        private int mDeviceFPS = 50;

        /**
         * When true, positions come from mFrameCount and EaseOutQuint instead of the helper's
         * clock. The helper's duration is stretched to 5000 ms so it keeps running until the frame
         * budget is used up.
         */
        private boolean mIsByFrame = true;

        private long mStartTime = 0;

        private int mState = OnScrollListener.SCROLL_STATE_IDLE;

        public ScrollHandler(Context context) {
            super(context);
            mScrollerHelper = new HtcScroller(context);
            InitParam();
        }

        public ScrollHandler(Context context, AttributeSet attrs) {
            super(context, attrs);
            mScrollerHelper = new HtcScroller(context);
            InitParam();
        }

        /**
         * Requires an Activity context; any other Context fails the cast. Only a longer display
         * side of exactly 480 px gives 65 fps; every other size gives 50. For example, a 320x480
         * display gives 65, and 480x800 gives 50.
         */
        private void InitParam() {
            int resolution = 0;
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

            resolution = (dm.heightPixels < dm.widthPixels) ? dm.widthPixels : dm.heightPixels;

            switch (resolution) {
                case 320: {
                    mDeviceFPS = 50;
                    break;
                }
                case 400: {
                    mDeviceFPS = 50;
                    break;
                }
                case 480: {
                    mDeviceFPS = 65;
                    break;
                }
                case 800: {
                    mDeviceFPS = 50;
                    break;
                }
                default: {
                    mDeviceFPS = 50;
                    break;
                }
            }
        }

        /**
         * Reads the helper's animated position rather than the view's scroll position; the layout
         * callback uses it to work out which way an interrupted animation was heading.
         */
        public int getCurX() {
            return mScrollerHelper.getCurrX();
        }

        public int getCurY() {
            return mScrollerHelper.getCurrY();
        }

        /**
         * Stops the helper and runs the finish listener at once. computeScroll, the layout
         * callback and setAdapter reach updateViews through this path.
         */
        public void abortAnimation() {
            mScrollerHelper.abortAnimation();
            if (mFinishListener != null)
                mFinishListener.run();
        }

        public int getFinalX() {
            return mScrollerHelper.getFinalX();
        }

        public int getFinalY() {
            return mScrollerHelper.getFinalY();
        }

        public void setLayoutCompletedCallback(Runnable r) {
            mFirstLayoutCompletedCallback = r;
        }

        public void setOnDrawCallback(Runnable r) {
            mOnDrawListener = r;
        }

        /**
         * Listeners hear only real transitions; setting the same state again is silent.
         */
        public void setState(int state) {
            if (mState != state) {
                mState = state;
                if (mOnScrollListener != null)
                    mOnScrollListener.onScrollStateChanged(state);
            } else {
                mState = state;
            }
        }

        public int getState() {
            return mState;
        }

        /**
         * Takes absolute start and end positions, not deltas, and converts them to deltas for the
         * helper. If the target equals the start, nothing changes at all. Otherwise the state
         * becomes FLING even when a tiny move jumps directly; onDraw then sees a finished helper
         * in FLING and returns the state to IDLE.
         */
        public void startScroll(int fromX, int fromY, int toX, int toY, int duration,
                EaseOutCubic physics) {
            mFrameCount = 0;
            mCurrentX = fromX;
            mPreX = fromX;
            mCurrentY = fromY;
            mPreY = fromY;
            // The budget must use the caller's duration, so it is computed before frame mode
            // replaces duration with 5000 ms. Example: 1200 ms at 50 fps gives 60 frames.
            mTotalFrame = (mDeviceFPS * duration / 1000);

            if (true == mIsByFrame) {
                duration = 1000 * 5;
            }

            if (toX != fromX || toY != fromY) {
                // Moves of 2 px or less on both axes would round to nothing across frames, so they
                // jump directly to the target and finish right away.
                if (Math.abs(toX - fromX) <= 2 && Math.abs(toY - fromY) <= 2) {
                    scrollTo(toX, toY);
                    if (mFinishListener != null) {
                        mFinishListener.run();
                    }
                } else {
                    mIsStart = false;
                    mScrollerHelper.startScroll(fromX, fromY, toX - fromX, toY - fromY, duration,
                            physics);
                }
                setState(OnScrollListener.SCROLL_STATE_FLING);
            }
        }

        /**
         * Animates from the current scroll position, with a duration proportional to the
         * horizontal distance measured against the center page width. Example: sBaseScrollDuration
         * 1200, delta 160 and width 320 give 600 ms, which at 50 fps is 30 frames. While the width
         * is still unknown, the duration is 0, so the first computeScroll frame already meets the
         * frame budget and snaps to the target.
         */
        public void startScrollTo(int newX, int newY) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            mFrameCount = 0;
            mCurrentX = oldX;
            mPreX = oldX;
            mCurrentY = oldY;
            mPreY = oldY;

            int deltaX = newX - oldX;
            int deltaY = newY - oldY;
            int duration = 0;

            if (mWidth <= 0) {
                mWidth = ((ImageViewTouch)findViewById(R.id.image2)).getWidth();
            }

            if (mWidth > 0) {
                duration = sBaseScrollDuration * Math.abs(deltaX) / mWidth;
            }
            mTotalFrame = (mDeviceFPS * duration / 1000);

            if (deltaX != 0 || deltaY != 0) {
                if (true == mIsByFrame)
                    duration = 1000 * 5;

                if (Math.abs(deltaX) <= 2 && Math.abs(deltaY) <= 2) {
                    scrollTo(newX, newY);
                    if (mFinishListener != null) {
                        mFinishListener.run();
                    }
                } else {
                    mIsStart = false;
                    // Unlike startScroll, this passes no easing object to the helper; in frame
                    // mode the helper's own curve is not used for x anyway.
                    mScrollerHelper.startScroll(oldX, oldY, deltaX, deltaY, duration);
                    // Schedules a draw so that computeScroll starts stepping the animation.
                    invalidate();
                }

                setState(OnScrollListener.SCROLL_STATE_FLING);
            }
        }

        public void setFinalXY(int newX, int newY) {
            mScrollerHelper.setFinalX(newX);
            mScrollerHelper.setFinalY(newY);
        }

        /**
         * Advances one frame per draw. In frame mode only x is eased; y keeps its starting value
         * until the last frame assigns the helper's final y. The loop continues through
         * postInvalidate until x reaches the target or the frame budget runs out.
         */
        @Override
        public void computeScroll() {
            if (mScrollerHelper != null && mScrollerHelper.computeScrollOffset()) {

                if (true == mIsByFrame) {
                    mFrameCount++;
                    // Feeds the frame index as time into the quintic ease. Example: start 650,
                    // final 325 and 60 frames give, at frame 30, t = 0.5 and 1 - 0.5^5 = 0.96875,
                    // so x = 650 - 325 * 0.96875 = 335.
                    mCurrentX = (int)(mEaseFunction.currentResult(0, mFrameCount,
                            mScrollerHelper.getStartX(), mScrollerHelper.getFinalX()
                                    - mScrollerHelper.getStartX(), mTotalFrame));
                } else {
                    mCurrentX = mScrollerHelper.getCurrX();
                    mCurrentY = mScrollerHelper.getCurrY();
                }

                // Step made this frame. The checks below stop rounding from producing a zero step
                // or a step back toward the start.
                mDiff = mCurrentX - mPreX;

                // keep moving towards the target by at least one pixel per frame
                if (mScrollerHelper.getFinalX() > mCurrentX) {

                    if (mDiff == 0) {
                        mCurrentX++;
                    } else if (mDiff < 0) {
                        // A step opposite to the target direction is discarded by holding the
                        // previous x.
                        mCurrentX = mPreX;
                    }
                } else {

                    if (mDiff == 0) {
                        mCurrentX--;
                    } else if (mDiff > 0) {
                        mCurrentX = mPreX;
                    }
                }

                // Once the frame budget is used, both axes snap exactly to the target, so
                // truncation never leaves the view a pixel short.
                if (mFrameCount >= mTotalFrame) {
                    mCurrentX = mScrollerHelper.getFinalX();
                    mCurrentY = mScrollerHelper.getFinalY();
                }
                scrollTo(mCurrentX, mCurrentY);

                mPreX = mCurrentX;
                mPreY = mCurrentY;

                // Requests the next frame, which calls computeScroll again.
                postInvalidate();

                // Either end condition aborts the helper, which also runs the finish listener, and
                // resets the frame counter for the next animation.
                if (mScrollerHelper.getFinalX() == mPreX) {
                    abortAnimation();
                    mFrameCount = 0;
                } else if (mFrameCount >= mTotalFrame) {
                    abortAnimation();
                    mFrameCount = 0;
                }
            }
        }

        /**
         * Places the pages one width plus sPadding apart. Example: width 320 and sPadding 5 put
         * image1 at 0, padding1 at 320..325, image2 at 325, padding2 at 645..650 and image3 at
         * 650. Scroll x 325 therefore shows the center page, which is the value stored in
         * sScrollOffset. The height uses the parent's bottom b, not b - t.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = 0;
            int width = r - l;

            View[] views = {
                    findViewById(R.id.image1), findViewById(R.id.image2), findViewById(R.id.image3)
            };

            for (View v : views) {
                v.layout(x, 0, x + width, b);
                x += sPadding + width;
            }
            findViewById(R.id.padding1).layout(width, 0, width + sPadding, b);
            findViewById(R.id.padding2).layout(width + width + sPadding, 0,
                    width + width + sPadding + sPadding, b);

            if (changed && mFirstLayoutCompletedCallback != null) {
                mFirstLayoutCompletedCallback.run();
            }
        }

        public void setOnFinishAnimationListener(Runnable listener) {
            mFinishListener = listener;
        }

        public void setOnStartListener(Runnable l) {
            mStartListener = l;
        }

        public void setOnScrollListener(OnScrollListener l) {
            mOnScrollListener = l;
        }

        /**
         * True while the helper has not finished. In frame mode the helper runs for 5000 ms, so
         * this stays true until computeScroll aborts it.
         */
        public boolean isScrolling() {
            return !mScrollerHelper.isFinished();
        }

        /**
         * Infers animation boundaries from the helper's state at draw time. If no running helper
         * was seen but the state is still FLING (an instant jump, or an animation that ended
         * before a draw), both the start and finish listeners run and the state returns to IDLE.
         * On the first draw with the helper running, only the start listener runs. On the first
         * draw after a seen animation finishes, the state goes to IDLE and the finish listener
         * runs.
         */
        @Override
        public void onDraw(Canvas canvas) {
            if (mScrollerHelper != null) {
                if (!mIsStart && mScrollerHelper.isFinished()
                        && mState == OnScrollListener.SCROLL_STATE_FLING) {

                    if (mStartListener != null) {
                        mStartListener.run();
                    }
                    setState(OnScrollListener.SCROLL_STATE_IDLE);

                    if (mFinishListener != null) {
                        mFinishListener.run();
                    }
                } else if (!mIsStart && !mScrollerHelper.isFinished()) {
                    mIsStart = true;

                    if (mStartListener != null) {
                        mStartListener.run();
                    }
                } else if (true == mIsStart && mScrollerHelper.isFinished()) {
                    mIsStart = false;

                    setState(OnScrollListener.SCROLL_STATE_IDLE);

                    if (mFinishListener != null) {
                        mFinishListener.run();
                    }
                }

                if (mOnDrawListener != null) {
                    mOnDrawListener.run();
                }
            }
        }

        /**
         * Drops the callbacks and the helper. Only computeScroll and onDraw check for a missing
         * helper, so release must be the last call made on this handler.
         */
        public void release() {
            if (mFirstLayoutCompletedCallback != null)
                mFirstLayoutCompletedCallback = null;

            if (mScrollerHelper != null)
                mScrollerHelper = null;

            mFinishListener = null;
            mStartListener = null;

            destroyDrawingCache();
        }
    }

    /**
     * This computes b + c * (1 - (1 - t/d)^5), a quintic ease-out. It gives b at
     * t 0 and b + c at t d.
     */
    private static class EaseOutQuint implements EasingFunction {
        /**
         * _v0 is not used. The nested polynomial equals 1 - (1 - t)^5. Example: halfway through, t
         * = 0.5 gives 0.96875 of c, so most of the movement happens early.
         */
        public float currentResult(float _v0, float _t, float _b, float _c, float _d) {
            float result = 0;
            float localT = _t / _d;

            result = (((((1.0f * localT - 5) * localT + 10) * localT - 10) * localT + 5) * localT)
                    * _c + _b;

            return result;
        }
    }

    /**
     * A single worker that decodes the sharp version of the current photo off the UI thread.
     * addTask stores a path under the object's lock and notifies. The run loop waits while cancel
     * is true, takes the task and sets cancel so each task runs once, then calls the listener to
     * decode. A non-null result goes to mHQDecodeCB, which posts it to the view's Handler. release
     * shuts the thread down with preStop, join and then exit.
     */
    private class HQDecodeThread extends Thread {
        /**
         * True means no task is pending. It starts true so the loop waits until the first addTask.
         */
        boolean cancel;

        /**
         * The last requested path. It stays set after the loop takes the task and is cleared only
         * by cancel; addTask compares against it.
         */
        String path;

        int degrees;

        /**
         * Ends the run loop; only preStop sets it.
         */
        boolean mDone;

        /**
         * The most recent decoded bitmap. It is recycled before the next decode starts and again
         * in exit.
         */
        Bitmap b;

        HQDecodeThread() {
            super("DecodeHQThread");
            cancel = true;
            mDone = false;
        }

        /**
         * A new path is accepted when no path is recorded, or when a different path is still
         * pending. Once the loop has taken a task, the recorded path plus cancel = true makes
         * every later request return early until cancel clears the path. Example: addTask(a) then
         * addTask(b) before the loop wakes queues only b. After the loop takes b, addTask(c) is
         * refused until cancel() runs.
         */
        public void addTask(String path, int degrees) {
            if (path == null) {
                Log.e(TAG, "path not specify, return");
                return;
            }

            synchronized (this) {
                if (this.path != null) {
                    if (cancel) {
                        Log.e(TAG, "operation have canceled");
                        return;
                    }

                    if (this.path.equals(path)) {
                        Log.e(TAG, "this path already loaded, return");
                        return;
                    }
                }

                this.path = path;
                this.cancel = false;
                this.degrees = degrees;

                // Wakes the run loop from its wait, so the new task is picked up.
                notify();
            }
        }

        /**
         * Tells the listener first, outside the lock, so a decode already running can be asked to
         * stop. It then clears the task under the lock. It does not interrupt the thread, so a
         * decode that still completes is delivered.
         */
        public void cancel() {
            if (mOnHighQualityPhotoListener != null) {
                mOnHighQualityPhotoListener.cancelHighQualityPhoto();
            }
            synchronized (this) {
                this.cancel = true;
                this.path = null;
                this.degrees = 0;
            }
        }

        /**
         * mDone is set before the notify, so the woken loop sees it at the top of the while and
         * exits instead of waiting again.
         */
        public void preStop() {
            // ends the decode loop and wakes the thread so it can exit
            synchronized (this) {
                mDone = true;
            }

            cancel();
            synchronized (this) {
                notify();
            }
        }

        /**
         * Called after join in release, so recycling the last bitmap cannot overlap a decode.
         */
        public void exit() {
            recycledHQBitmap();
            cancel();
        }

        private void recycledHQBitmap() {
            if (b != null && !b.isRecycled()) {
                b.recycle();
                b = null;
            }
        }

        /**
         * Runs at background priority so decoding competes less with the UI thread.
         */
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.myTid(),
                    android.os.Process.THREAD_PRIORITY_BACKGROUND);

            while (!mDone) {
                String taskPath;
                int taskDegrees;
                synchronized (this) {
                    notify();
                    // With no task, the loop waits. An interrupt just falls through to continue,
                    // which re-checks mDone and cancel.
                    if (cancel) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    // The task is copied under the lock and marked consumed, so a later addTask or
                    // cancel cannot change the values while the decode runs.
                    taskPath = path;
                    taskDegrees = degrees;
                    cancel = true;
                }

                long t1 = System.currentTimeMillis();

                // The previous decoded bitmap is freed before a new one is allocated.
                recycledHQBitmap();

                if (mOnHighQualityPhotoListener != null) {
                    b = mOnHighQualityPhotoListener.loadHighQualityPhoto(taskPath, taskDegrees);
                }
                long t2 = System.currentTimeMillis();

                if (Constants.DBG)
                    Log.d(TAG, "decode HQ result takes " + (t2 - t1));

                // A null result, from a missing listener or a failed decode, posts nothing.
                if (b != null) {
                    mHQDecodeCB.execute(b);
                }
            }
        }
    }

    /**
     * One page of the pager. It keeps per-item metadata (adapter index, mime type, DRM and corrupt
     * flags, EXIF thumbnail state), and copyFrom moves that metadata between pages when they
     * shift. On the center page, handleTouchEvent drives both panning and zooming of the image
     * matrix and the outer ScrollHandler. onDraw paints the bitmap or a placeholder and then the
     * overlay icons.
     */
    public static class ImageViewTouch extends ImageViewTouchBase {

        /**
         * NONE is set by reset and copyFrom. ANIMATED marks video mime types and multi-frame GIFs;
         * it draws the play overlay and disables zoom. CORRUPT draws only the failure icon.
         */
        private static final int TYPE_NONE = -1;

        private static final int TYPE_GENERAL_IMG = 0;

        private static final int TYPE_ANIMATED = 1;

        private static final int TYPE_CORRUPT = 2;

        private FullScreenView mViewImage;

        private Paint mDebugPaint;

        private String mMimeType;

        private String mFileName; // for drm file name

        private String mFilePath;

        private boolean mbDrm;

        private int mDrmType;

        private boolean mbExpire;

        private boolean mbDrmThumb;

        private boolean mbCorrupt;

        private boolean mbExif;

        /**
         * Mapped on-screen corners of the displayed bitmap. doScrollBounceBack refreshes them on
         * normal draws, and the zoomed-in panning code reads them, so they are null until the
         * first such draw.
         */
        private float[] mTopLeft;

        private float[] mBotRight;

        /**
         * Scaled bitmap width on screen, also refreshed during drawing. Panning compares it with
         * the view width to choose between moving the image and moving the outer scroller.
         */
        private float mCurBitmapWidth;

        private float mCurBitmapHeight;

        private MyGestureListener mMyGestureListener;

        private GestureDetector.OnGestureListener mGestureListener;

        private GestureDetector mGestureDetector;

        /**
         * Custom recognizer for drag, pinch and second-finger events. handleTouchEvent reads its
         * active behavior for zoom weight, zoom center and drag distances.
         */
        private Gesture mGesture = new Gesture();

        private boolean mUsedMultiTouchDetector = false;

        /**
         * Adapter position this page shows; -1 after reset. copyFrom checks it against the adapter
         * count, and ChangeExifToFitRunnable matches results by it.
         */
        private int mIndex;

        /**
         * Fraction of the remaining vertical gap corrected per draw during scroll bounce. Example:
         * a 100 px gap moves 40, then 24, then 14 px.
         */
        private static final float sBounceBackInterval = 0.4f;

        /**
         * Outer scroll x captured at ACTION_DOWN. Release thresholds and the hand-back between
         * outer scroll and image pan are measured from it.
         */
        private int mScrollerStartX;

        /**
         * Set when a drag ends without changing image, so doScrollBounceBack eases the image back
         * vertically on later draws.
         */
        private boolean mDoScrollBounce = false;

        /**
         * Set when a pinch ends, so doPinchZoomBouceBack eases the scale back into the 1..max
         * range on later draws.
         */
        private boolean mDoPinchZoomBounce = false;

        private int DEBUGID = 0;

        private int mType = TYPE_GENERAL_IMG;

        /**
         * Pixels a drag must build up while the image sits at a horizontal edge before the image
         * moves; only the excess is applied.
         */
        private static final int EDGE_STICKY_THRESHOLD = 10;

        private static final int TOUCH_AREA_WIDTH = 60;

        private boolean mScrollImage = false;

        private Bitmap mPartialDecodeBitmap;

        private float mDeltaZoomRate = 0;

        /**
         * The tenth root of the maximum zoom, computed as e^(ln(max) / 10). Example: max 4 gives
         * about 1.1487, so ten steps of this factor go from 1 to 4.
         */
        private void caculateZoomDelta() {
            mDeltaZoomRate = (float)Math.pow(Math.E, Math.log(getMaxZoom()) / 10);
        }

        private static final int DRAW_MODE_NORMAL = 0;

        private static final int DRAW_MODE_PARTIAL = 1;

        private static final int DRAW_MODE_HQ = 2;

        private int mDrawMode = DRAW_MODE_NORMAL;

        /**
         * Set by setImage on a page that has no adapter item. onDraw then draws only the DRM name
         * or corrupt icon and skips the bitmap.
         */
        private boolean disableDrawing = false;

        /**
         * Once HQ is reached it sticks. Only reset and copyFrom, which write mDrawMode directly,
         * return it to NORMAL.
         */
        private void changeDrawMode(int mode) {
            if (mDrawMode != DRAW_MODE_HQ)
                mDrawMode = mode;
        }

        /**
         * Runs on the handler thread through HQDecodeCB. It replaces the bitmap without resetting
         * the base matrix, so the current zoom and pan stay in place.
         */
        public void setHQBitmap(Bitmap b) {
            changeDrawMode(DRAW_MODE_HQ);
            setImageBitmapResetBase(b, false, false);
            mHQLoaded = true;
        }

        /**
         * The fling handler casts the context to Activity, so pages can only be built with an
         * Activity context.
         */
        public ImageViewTouch(Context context) {
            super(context);
            mMyGestureListener = new MyGestureListener();
            mFlingHandler = new FlingScrollerHandler(context);

            setup();
        }

        public ImageViewTouch(Context context, AttributeSet attrs) {
            super(context, attrs);
            mMyGestureListener = new MyGestureListener();
            mFlingHandler = new FlingScrollerHandler(context);

            setup();
        }

        /**
         * Two recognizers cooperate. GestureDetector handles confirmed single taps and flings, and
         * mGesture handles double taps, drags and pinches.
         */
        private void setup() {
            mGestureListener = new ClickGestureListener();
            mGestureDetector = new GestureDetector(mContext, mGestureListener);
            mGesture.setListener(mMyGestureListener);
        }

        /**
         * Must be called before any event or draw reaches this page; it is the link to the pager's
         * adapter, scroller and listeners.
         */
        public void setView(FullScreenView view) {
            mViewImage = view;
        }

        /**
         * Every translation through this overload is followed by center(true, false, false), so
         * the base class re-applies its centering after each move.
         */
        protected void postTranslate(float dx, float dy, boolean bounceOK) {
            super.postTranslate(dx, dy);
            center(true, false, false);
        }

        /**
         * mTouchState values. handleTouchEvent assigns only REST, PANNING and ZOOM.
         */
        private static final int TOUCH_STATE_REST = 0;

        private static final int TOUCH_STATE_LEFT_PRESS = 1;

        private static final int TOUCH_STATE_RIGHT_PRESS = 2;

        private static final int TOUCH_STATE_PANNING = 3;

        private static final int TOUCH_STATE_ZOOM = 4;

        private static final int TOUCH_STATE_SCROLL = 5;

        private static final int TOUCH_STATE_BACK_TO_CENTER = 6;

        /**
         * mTouchSubState values. The SECOND_FINGER states make the next drag events count as part
         * of the pinch, so lifting one finger does not start a pan.
         */
        private static final int TOUCH_SUB_STATE_NONE = 0;

        private static final int TOUCH_SUB_STATE_LEFT_PRESS_HIGHLIGHT = 1;

        private static final int TOUCH_SUB_STATE_RIGHT_PRESS_HIGHLIGHT = 2;

        private static final int TOUCH_SUB_STATE_PANNING_DIMISS_ON_SCREEN_CONTROL = 3;

        private static final int TOUCH_SUB_STATE_SECOND_FINGER_UP = 4;

        private static final int TOUCH_SUB_STATE_SECOND_FINGER_DOWN = 5;

        /**
         * mSubTouchStateX values. SCROLL_NEXT and SCROLL_PREVIOUS mean the current drag has been
         * handed to the outer scroller in that direction; PANNING_X means it came back to panning
         * the image. Both -1 and 0 mean neither.
         */
        private static final int TOUCH_SUB_STATE_SCROLL_NEXT = 10001;

        private static final int TOUCH_SUB_STATE_SCROLL_PREVIOUS = 10002;

        private static final int TOUCH_SUB_STATE_PANNING_X = 10005;

        private static final int TOUCH_SUB_STATE_X_NONE = 0;

        private int mSubTouchStateX;

        private int mTouchState = TOUCH_STATE_REST;

        private int mTouchSubState = TOUCH_SUB_STATE_NONE;

        private boolean mSingleTapUp = false;

        /**
         * Per-draw fraction for pinch bounce. Example: scale 0.8 grows to 0.856, then 0.916, then
         * 0.980, and the next step is capped at 1.0.
         */
        private float mPinchZoomBounceInterval = 0.07f;

        /**
         * Only the double tap is acted on here. Every other callback returns false, and
         * handleTouchEvent switches on the recognized gesture code itself.
         */
        private class MyGestureListener implements Gesture.GestureListener {

            @Override
            public boolean onBothFingerUp(Gesture.ZoomBehavior zoom) {
                return false;
            }

            @Override
            public boolean onClick(Gesture.ClickBehavior click) {
                return false;
            }

            /**
             * Resets touch states so a double tap never leaves a half-finished pan or pinch
             * behind.
             */
            @Override
            public boolean onDoubleTap(Gesture.DoubleClickBehavior doubleTap) {
                boolean handle = false;
                mTouchState = TOUCH_STATE_REST;
                mTouchSubState = TOUCH_SUB_STATE_NONE;

                if (null == mViewImage.mOnZoomListener
                        || (null != mViewImage.mOnZoomListener && mViewImage.mOnZoomListener
                                .canDoubleClickZoom(doubleTap.getX(), doubleTap.getY()))) {
                    onDoubleClick(doubleTap.getX(), doubleTap.getY());
                    if (Constants.ENABLE_ZOOM_CONTROLS)
                        mViewImage.showOnScreenControls();
                    handle = true;
                }

                return handle;
            }

            @Override
            public boolean onDown(Gesture.DefaultBehavior none) {
                return false;
            }

            @Override
            public boolean onDrag(Gesture.DragBehavior drag) {
                return false;

            }

            @Override
            public boolean onUp(Gesture.DefaultBehavior none) {
                return false;
            }

            @Override
            public boolean onSecondFingerDown(Gesture.ZoomBehavior zoom) {
                return false;
            }

            @Override
            public boolean onSecondFingerUp(Gesture.ZoomBehavior zoom) {
                return false;
            }

            @Override
            public boolean onZoomIn(Gesture.ZoomBehavior zoom) {
                return false;
            }

            @Override
            public boolean onZoomOut(Gesture.ZoomBehavior zoom) {
                return false;
            }

        }

        /**
         * Absolute horizontal drag distance since ACTION_UP. Below 10 px the outer scroller is
         * told TOUCH_BEGIN_SCROLL, after that TOUCH_SCROLL.
         */
        private int mScrollDelta = 0;

        private class ClickGestureListener extends GestureDetector.SimpleOnGestureListener {
            /**
             * GestureDetector calls this only after the double-tap window passes without a second
             * tap. A true result makes handleTouchEvent return before its own processing.
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                return mViewImage.mItemClickListener == null ? false
                        : mViewImage.mItemClickListener.onItemClick(mViewImage, ImageViewTouch.this,
                                mViewImage.mCurrentPosition, e);
            }

            /**
             * Flings only when zoomed in and the outer scroller rests exactly on the center page
             * (mScreenW + sPadding) or the left page (0). Coordinates are negated translations
             * clamped to 0..(scaled size - screen). Example: bitmap 800 wide at scale 1.5 on a 480
             * px screen gives x in 0..720. Returning true ends handleTouchEvent early, so this
             * ACTION_UP does not also switch images.
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean handle = false;

                if (getScale() > 1.0f
                        && (mViewImage.mScroller.getScrollX() == FullScreenView.mScreenW
                                + sPadding || mViewImage.mScroller.getScrollX() == 0)) {

                    Matrix m = getImageMatrix();
                    int maxX = (int)(mBitmapDisplayed.getWidth() * getScale(m) - FullScreenView.mScreenW);
                    int maxY = (int)(mBitmapDisplayed.getHeight() * getScale(m) - FullScreenView.mScreenH);
                    int minX = 0;
                    int minY = 0;

                    // image smaller than the screen on an axis: keep it where it is
                    if (maxX < 0) {
                        // Pinning min and max to the current offset keeps a narrow axis from
                        // moving at all.
                        maxX = -(int)getTranslateX(m);
                        minX = maxX;
                    }

                    if (maxY < 0) {
                        maxY = -(int)getTranslateY(m);
                        minY = maxY;
                    }
                    mFlingHandler.startScroll(-(int)getTranslateX(m), -(int)getTranslateY(m),
                            -(int)velocityX, -(int)velocityY, minX, maxX, minY, maxY);

                    invalidate();
                    handle = true;
                }
                return handle;
            }

        }

        /**
         * Image translation at ACTION_DOWN. Later checks within 3 px of WidthMax or WidthMin tell
         * whether the drag began with the image already at an edge.
         */
        private int mPanStartX = 0;

        private int mPanStartY = 0;

        /**
         * Drag pixels built up against an edge; compared with EDGE_STICKY_THRESHOLD.
         */
        private int mDelta = 0;

        /**
         * Move events swallowed after a second-finger change. Past EAT_DRAG_COUNT (30) the state
         * returns to REST.
         */
        private int mEatDragEvt = 0;

        public void setDebugId(int id) {
            DEBUGID = id;
        }

        private boolean isDebug() {
            return false;
        }

        /**
         * Null before setView or when the pager has no scroller; handleTouchEvent then consumes
         * events without acting.
         */
        protected ScrollHandler scrollHandler() {
            return mViewImage == null || mViewImage.mScroller == null ? null
                    : mViewImage.mScroller;
        }

        @Override
        public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp, boolean isThumb) {

            if (isThumb && mbExif) {
                if (mThumbBitmap != bitmap && mThumbBitmap != null) {
                    mThumbBitmap.recycle();
                    mThumbBitmap = null;
                }
                mThumbBitmap = bitmap;
            }

            super.setImageBitmapResetBase(bitmap, resetSupp, isThumb);

            if (Constants.ENABLE_ZOOM_CONTROLS && null != mViewImage && name.equals("image2")) {
                mViewImage.showOnScreenControls();
            }
        }

        /**
         * Clears item metadata only: index -1, type NONE, loading indicator 6 and normal draw
         * mode. Bitmaps are not touched here.
         */
        public void reset() {
            mIndex = -1;
            mMimeType = null;
            mBitmapOriH = 0;
            mBitmapOriW = 0;
            mFileName = null;
            mFilePath = null;
            mbDrm = false;
            mDrmType = -1;
            mType = TYPE_NONE;
            mOnlineLoadingIndicator = 6;
            mbExpire = false;
            mbDrmThumb = false;
            mbCorrupt = false;
            mbExif = false;

            mDrawMode = DRAW_MODE_NORMAL;
        }

        /**
         * Moves the other page's metadata into this page and clears the other, so exactly one page
         * holds a given item. If the other's index is outside the adapter range, both are cleared
         * instead. The base class then copies its own state. setImage relies on the call order: a
         * page is always copied out before it is overwritten.
         */
        @Override
        public void copyFrom(ImageViewTouchBase other) {
            ImageViewTouch big = (ImageViewTouch)other;
            FullScreenView view = mViewImage;

            mIndex = big.mIndex;

            if (view == null) {
                Log.e(TAG, "[copyFrom] not assign full screen view to image view touch");
                return;
            }

            // The pager must have an adapter here; the count bounds the index check.
            int count = view.mAdapter.getCount();

            if (mIndex >= 0 && mIndex < count) {
                mMimeType = big.mMimeType;
                mBitmapOriH = big.mBitmapOriH;
                mBitmapOriW = big.mBitmapOriW;
                mFileName = big.mFileName;
                mFilePath = big.mFilePath;
                mbDrm = big.mbDrm;
                mDrmType = big.mDrmType;
                mOnlineLoadingIndicator = big.mOnlineLoadingIndicator;
                mType = big.mType;
                mbExpire = big.mbExpire;
                mbDrmThumb = big.mbDrmThumb;
                mbCorrupt = big.mbCorrupt;
                mbExif = big.mbExif;

                big.mbCorrupt = false;
                big.mIndex = -1;
                big.mMimeType = null;
                big.mFileName = null;
                big.mFilePath = null;
                big.mbDrm = false;
                big.mDrmType = -1;
                big.mType = TYPE_NONE;
                big.mOnlineLoadingIndicator = 6;
                big.mbDrmThumb = false;
                big.mDrawMode = DRAW_MODE_NORMAL;
                big.mbExpire = false;
                big.mbExif = false;

                mDrawMode = DRAW_MODE_NORMAL;

            } else {
                reset();

                big.mbCorrupt = false;
                big.mIndex = -1;
                big.mMimeType = null;
                big.mFileName = null;
                big.mFilePath = null;
                big.mbDrm = false;
                big.mDrmType = -1;
                big.mType = TYPE_NONE;
                big.mOnlineLoadingIndicator = 6;
                big.mbDrmThumb = false;
                big.mDrawMode = DRAW_MODE_NORMAL;
                big.mbExpire = false;
                big.mbExif = false;

                mDrawMode = DRAW_MODE_NORMAL;
            }
            super.copyFrom(other);
        } // copyFrom

        public void setOnlineIndicator(int indicator) {
            mOnlineLoadingIndicator = indicator;
        }

        /**
         * For DRM items, the displayed file name is the text after the last slash of mFilePath;
         * for example /x/y/photo.jpg becomes photo.jpg. setPath must therefore run first. A GIF
         * counts as animated only if setImageInfo has already stored its mime type.
         */
        public void setDrmInfo(boolean isDrm, int drmType, boolean isExpired, boolean isDrmThumb,
                int frameCount) {
            mbDrm = isDrm;
            mbExpire = isExpired;
            mDrmType = drmType;
            mbDrmThumb = isDrmThumb;
            if (mbDrm) {
                mFileName = mFilePath;
                int charPos;
                while ((charPos = mFileName.indexOf("/")) != -1) {
                    mFileName = mFileName.substring(charPos + 1);
                }
            }
            if (mMimeType != null && mMimeType.equals("image/gif") && frameCount > 1) {
                mType = TYPE_ANIMATED;
            }
        }

        /**
         * The corrupt flag wins over the mime type. Video mime types are ANIMATED. A GIF is parsed
         * through the shared static parser using mFilePath, so setPath must come before this call,
         * and a frame count above 1 makes it ANIMATED.
         */
        public void setImageInfo(String mimeType, int index, int oriWidth, int oriHeight,
                boolean isCorrup, boolean isExif) {
            mIndex = index;
            mMimeType = mimeType;
            mBitmapOriW = oriWidth;
            mBitmapOriH = oriHeight;
            mbExif = isExif;
            if (isCorrup) {
                mType = TYPE_CORRUPT;
                mbCorrupt = true;
            } else {
                mType = TYPE_GENERAL_IMG;
                if (mMimeType != null) {
                    if (mMimeType.startsWith("video")) {
                        mType = TYPE_ANIMATED;
                    } else if (mMimeType.equals("image/gif")) {
                        FullScreenView.sGIFParser.SetData(mFilePath);
                        int fc = FullScreenView.sGIFParser.frameCount();
                        if (fc > 1) {
                            mType = TYPE_ANIMATED;
                        }
                    }
                }
            }
        }

        /**
         * Pans the displayed image so it is centered, or flush with the view
         * edges when it is larger than the view.
         */
        public void orientationCompensation() {
            if (mBitmapDisplayed == null) {
                return;
            }

            Matrix mat = getImageViewMatrix();
            if (mat == null || mat.isIdentity()) {
                return;
            }

            float[] topLeft = {
                    0, 0
            };
            float[] botRight = {
                    mBitmapDisplayed.getWidth(), mBitmapDisplayed.getHeight()
            };

            mat.mapPoints(topLeft);
            mat.mapPoints(botRight);

            int w = getWidth();
            int h = getHeight();
            int bw = (int)(botRight[0] - topLeft[0]);
            int bh = (int)(botRight[1] - topLeft[1]);
            int doffy = 0;
            int doffx = 0;

            // Vertical offset to remove. A tall image whose top is below 0 moves up by that
            // amount. Otherwise min(bottom - h, 0) is non-zero only when the bottom edge is above
            // the view bottom. A short image is moved so it is centered. Example: h 800, bh 400
            // and top 100 give offset 200 and doffy -100, so panBy moves it down 100 to top 200.
            if (bh > h) {
                if (topLeft[1] > 0) {
                    doffy = (int)topLeft[1];
                } else {
                    doffy = Math.min((int)botRight[1] - h, 0);
                }
            } else {
                int offset = (h - bh) / 2;
                doffy = (int)topLeft[1] - offset;
            }
            if (bw > w) {
                if (topLeft[0] > 0) {
                    doffx = (int)topLeft[0];
                } else {
                    doffx = Math.min((int)botRight[0] - w, 0);
                }
            } else {
                int offset = (w - bw) / 2;
                doffx = (int)topLeft[0] - offset;
            }

            if (doffx != 0 || doffy != 0) {
                // Offsets are measured as how far the image is out of place, so the pan uses the
                // negated values.
                panBy(-doffx, -doffy);
            }
        }

        public void setPath(String path) {
            mFilePath = path;
        }

        private static final int EAT_DRAG_COUNT = 30;

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

        /**
         * Tests the point against a rectangle of the bitmap's size centered on the screen, with
         * strict comparisons, so points on the border are outside.
         */
        private boolean detectTapIn(Bitmap bitmap, float x, float y) {
            if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
                return false;
            }

            if (x > ((FullScreenView.mScreenW / 2) - bitmap.getWidth() / 2)
                    && x < ((FullScreenView.mScreenW / 2) + bitmap.getWidth() / 2)
                    && y > ((FullScreenView.mScreenH / 2) - bitmap.getHeight() / 2)
                    && y < ((FullScreenView.mScreenH / 2) + bitmap.getHeight() / 2)) {
                return true;
            }

            return false;
        }

        /**
         * Ease-out polynomial in t/d. Its coefficients add up to 1.00, so it gives b at t 0 and b
         * + c at t d. Halfway through it has covered about 87% of c.
         */
        private float easingOutResult(float _v0, float _t, float _b, float _c, float _d) {
            float result = 0;
            float localT = _t / _d;

            float square = localT * localT;
            float cubic = square * localT;

            result = (float)((_c * (-2.35 * cubic * square + 6.24 * square * square - 4.77 * cubic
                    - 0.84 * square + 2.72 * localT)) + _b);

            return result;
        }

        /**
         * Steps an image fling one frame at a time. Positions are negated translations, so the pan
         * needed is -newX - translateX. The fling stops on reaching the target or when the frame
         * count passes the budget; otherwise another draw is requested.
         */
        @Override
        public void computeScroll() {
            if (mFlingHandler != null && !mFlingHandler.isFinished()) {
                mFlingHandler.mFrameCount++;
                Matrix m = getImageMatrix();
                mFlingHandler.computeNextPos();
                int newX = (int)easingOutResult(0, mFlingHandler.mFrameCount, mFlingHandler.getStartX(),
                        mFlingHandler.getFinalX() - mFlingHandler.getStartX(), mFlingHandler.mTotalFrame);
                int newY = (int)easingOutResult(0, mFlingHandler.mFrameCount, mFlingHandler.getStartY(),
                        mFlingHandler.getFinalY() - mFlingHandler.getStartY(), mFlingHandler.mTotalFrame);
                float dx = -newX - getTranslateX(m);
                float dy = -newY - getTranslateY(m);
                panBy(dx, dy);

                if ((newX == mFlingHandler.getFinalX() && newY == mFlingHandler.getFinalY())
                        || mFlingHandler.mFrameCount > mFlingHandler.mTotalFrame) {
                    mFlingHandler.stopScroll();
                } else {
                    // computeNextPos may have just finished the helper; fast drawing is turned off
                    // then, because stopScroll will not run for it.
                    if (mFlingHandler.isFinished()) {
                        ScaleFastBitmapDrawble.EnableUsingFastDrawble(
                                ScaleFastBitmapDrawble.ScaleFastType.SCORLL, false);
                    }
                    postInvalidate();
                }
            }
        }

        /**
         * Uses the helper's fling only to pick a target and a duration. It then restarts as a
         * plain scroll over the same distance and extends the duration by 8000 ms, so the helper
         * stays unfinished while the frame-counted ease in computeScroll decides the path and the
         * end.
         */
        private class FlingScrollerHandler {
            /**
             * Velocity is clamped per axis before the fling; for example -2500 becomes -1000,
             * which keeps fling distances short.
             */
            private static final int MAX_VELOCITY = 1000;

            private HtcScroller mScroller;

            private int mDeviceFPS;

            private int mFrameCount;

            private int mTotalFrame;

            public FlingScrollerHandler(Context ctx) {
                mScroller = new HtcScroller(ctx);

                initDeviceFPS(ctx);
            }

            /**
             * Only a longer display side of exactly 480 px gives 75 fps; every other size gives
             * 60. This sets the fling frame budget.
             */
            private void initDeviceFPS(Context ctx) {
                int resolution = 0;
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);

                resolution = (dm.heightPixels < dm.widthPixels) ? dm.widthPixels : dm.heightPixels;

                switch (resolution) {
                    case 320: {
                        mDeviceFPS = 60;
                        break;
                    }
                    case 400: {
                        mDeviceFPS = 60;
                        break;
                    }
                    case 480: {
                        mDeviceFPS = 75;
                        break;
                    }
                    case 800: {
                        mDeviceFPS = 60;
                        break;
                    }
                    default: {
                        mDeviceFPS = 60;
                        break;
                    }
                }
            }

            public void startScroll(int startX, int startY, int velocityX, int velocityY, int minX,
                    int maxX, int minY, int maxY) {

                if (Math.abs(velocityX) > MAX_VELOCITY) {
                    velocityX = velocityX < 0 ? -MAX_VELOCITY : MAX_VELOCITY;
                }
                if (Math.abs(velocityY) > MAX_VELOCITY) {
                    velocityY = velocityY < 0 ? -MAX_VELOCITY : MAX_VELOCITY;
                }

                // use the fling only to find the target, then scroll there linearly
                mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);

                int nDeltaX = mScroller.getFinalX() - startX;
                int nDelataY = mScroller.getFinalY() - startY;
                int nDuration = mScroller.getDuration();

                mScroller.forceFinished(true);

                mScroller.startScroll(startX, startY, nDeltaX, nDelataY, nDuration);

                nDuration = mScroller.getDuration();
                // Keeps the helper running well past the real duration. The end is decided by the
                // frame checks in computeScroll, not by the helper's clock.
                mScroller.extendDuration(8000);
                mFrameCount = 0;
                // Example: at 60 fps a 500 ms fling gets 30 frames.
                mTotalFrame = (mDeviceFPS * nDuration / 1000);

                // Fast drawing is enabled for the fling and disabled again in stopScroll or when
                // computeScroll sees the helper finish.
                ScaleFastBitmapDrawble.EnableUsingFastDrawble(ScaleFastBitmapDrawble.ScaleFastType.SCORLL, true);
            }

            /**
             * Pushing the frame count past the budget makes any later frame check treat the fling
             * as over.
             */
            public void stopScroll() {
                mScroller.abortAnimation();
                mFrameCount = mTotalFrame + 1;
                ScaleFastBitmapDrawble.EnableUsingFastDrawble(ScaleFastBitmapDrawble.ScaleFastType.SCORLL, false);
            }

            public boolean computeNextPos() {
                return mScroller.isFinished() ? false : mScroller.computeScrollOffset();
            }

            public int getCurrentX() {
                return mScroller.getCurrX();
            }

            public int getStartX() {
                return mScroller.getStartX();
            }

            public int getStartY() {
                return mScroller.getStartY();
            }

            public int getFinalX() {
                return mScroller.getFinalX();
            }

            public int getFinalY() {
                return mScroller.getFinalY();
            }

            public int getCurrentY() {
                return mScroller.getCurrY();
            }

            public boolean isFinished() {
                return mScroller.isFinished();
            }
        }

        private FlingScrollerHandler mFlingHandler;

        private String action2Str(int ac) {
            String n = "unknown action";
            switch (ac) {
                case MotionEvent.ACTION_DOWN:
                    n = "action down";
                    break;
                case MotionEvent.ACTION_CANCEL:
                    n = "action cancel";
                    break;
                case MotionEvent.ACTION_UP:
                    n = "action up";
                    break;
                case MotionEvent.ACTION_MOVE:
                    n = "action move";
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    n = "action outside";
                    break;
                default:
                    break;
            }
            return n;
        }

        /**
         * Queues the current file with rotation 0 on the pager's decode thread. addTask drops the
         * request when the path is null or when a task is already taken and not yet cancelled.
         */
        private void startDecodeHQ() {
            FullScreenView big = mViewImage;

            if (big == null) {
                Log.e(TAG, "[startDecodeHQ] view image not assign to image view touch");
                return;
            }

            final int degree = 0;

            big.mHQDecodeTh.addTask(mFilePath, degree);
        }

        /**
         * Answers whether this page may be pulled into view by a drag at scale 1 or below. The
         * listener's answer is the default, but it is forced true for corrupt items, pages with a
         * live thumbnail, DRM items, animated items, and indexes below 0 or at or beyond the last
         * item. Example: with 5 items, index 4 is always scrollable.
         */
        private boolean canScroll() {
            FullScreenView big = mViewImage;

            if (big == null) {
                Log.e(TAG, "[canScroll] view image not assign to image view touch");
                return false;
            }
            boolean bCan = big.mOnScrollListener != null ? big.mOnScrollListener.canScroll()
                    : false;

            if (mbCorrupt) {
                bCan = true;
            }

            if (mThumbBitmap != null && false == mThumbBitmap.isRecycled()) {
                bCan = true;
            }

            if (mIndex < 0 || mIndex >= big.mAdapter.getCount() - 1) {
                bCan = true;
            }

            if (mbDrm) {
                bCan = true;
            }

            if (mType == TYPE_ANIMATED) {
                bCan = true;
            }

            return bCan;
        }

        /**
         * Order matters. GestureDetector goes first and consumes taps and flings. Then a
         * leaving-full-screen check swallows input. Then mGesture classifies the event, and
         * finally the action switch updates touch state, pans, zooms or scrolls. Every path
         * returns true, so the pager always keeps the gesture.
         */
        public boolean handleTouchEvent(MotionEvent m) {
            ScrollHandler scroller = scrollHandler();

            if (null != scroller) {
                if (mGestureDetector.onTouchEvent(m)) {
                    return true;
                }

                if (mViewImage != null && mViewImage.mLeaveFullScreen) {
                    return true;
                }
                final int width = getWidth();
                float mXDown = m.getX();
                float mYDown = m.getY();
                int gesture;
                FullScreenView big = mViewImage;

                if (!mUsedMultiTouchDetector) {
                    gesture = mGesture.recognize(m);
                } else {
                    gesture = Gesture.GESTURE_NONE;
                }

                // Masking with 0xf keeps the action code and drops the pointer-index bits, so a
                // second finger's ACTION_POINTER_UP reaches its case.
                switch (m.getAction() & 0xf) {
                    case MotionEvent.ACTION_DOWN:
                        // A new touch stops an image fling still in progress.
                        if (!mFlingHandler.isFinished()) {
                            mFlingHandler.stopScroll();
                        }
                        mOnDown = true;
                        mDoScrollBounce = false;
                        // The outer scroll x, the image translation and the mapped bitmap corners
                        // at touch down are the reference for the thresholds and edge checks later
                        // in this gesture.
                        mScrollerStartX = scroller.getScrollX();
                        Matrix matd = getImageViewMatrix();
                        mPanStartX = (int)getTranslateX(matd);
                        mPanStartY = (int)getTranslateY(matd);
                        mPanCurrLeftTop[1] = mPanCurrLeftTop[0] = 0;
                        if (mBitmapDisplayed != null && !mBitmapDisplayed.isRecycled()) {
                            mPanCurrRightBottom[0] = mBitmapDisplayed.getWidth();
                            mPanCurrRightBottom[1] = mBitmapDisplayed.getHeight();
                        } else {
                            mPanCurrRightBottom[1] = mPanCurrRightBottom[0] = 0;
                        }
                        matd.mapPoints(mPanCurrLeftTop);
                        matd.mapPoints(mPanCurrRightBottom);
                        break;
                    case MotionEvent.ACTION_UP:

                        // Only an up that follows a recorded down acts, so stray ups do nothing.
                        if (mOnDown) {
                            mOnDown = false;
                            int nextImagePos = -1;
                            mScrollDelta = 0;

                            if (mTouchState == TOUCH_STATE_PANNING) {
                                // A non-zero zoom status when a pan ends starts the pinch bounce
                                // on the next draws.
                                if (getZoomStatus() != 0) {
                                    mDoPinchZoomBounce = true;
                                }
                                if (getScale() > 1.0f && mViewImage.mOnPanListener != null)
                                    mViewImage.mOnPanListener.onPanEnd();
                            }

                            // 13: second finger lifted
                            if (gesture != Gesture.GESTURE_SECOND_FINGER_UP) {
                                // Picks the next image in one of two ways. While the outer
                                // scroller is still animating, the gesture's drag distance is
                                // compared with 5 px. Otherwise the outer scroll since touch down
                                // is compared with sPadding plus a sixth of the screen width, or a
                                // third when zoomed in. Example: on a 480 px screen at scale 1,
                                // more than 85 px moves to the next image and less than -85 to the
                                // previous one.
                                if (scroller.isScrolling()) {
                                    float threshold = 5;

                                    float scrollDiffX = mGesture.getDragDistanceX();

                                    if (scrollDiffX > threshold) {
                                        nextImagePos = big.mCurrentPosition + 1;
                                    } else if (scrollDiffX < -threshold) {
                                        nextImagePos = big.mCurrentPosition - 1;
                                    }

                                } else {
                                    int threshold;
                                    if (getScale() > 1.0f) {
                                        threshold = sPadding + (FullScreenView.mScreenW / 3);
                                    } else {
                                        threshold = sPadding + (FullScreenView.mScreenW / 6);
                                    }
                                    int scrollDiffX = scroller.getScrollX() - mScrollerStartX;
                                    if (scrollDiffX > threshold) {
                                        nextImagePos = big.mCurrentPosition + 1;
                                    } else if (scrollDiffX < -threshold) {
                                        nextImagePos = big.mCurrentPosition - 1;
                                    }
                                }

                                int count = big.mAdapter.getCount();
                                // A valid neighbour cancels any pending sharp decode and switches
                                // with animation, holding the pager's lock as the key and
                                // trackball paths do. Otherwise the outer scroller eases back to
                                // sScrollOffset, the center page, and the vertical bounce is
                                // armed.
                                if (nextImagePos >= 0 && nextImagePos < count) {
                                    synchronized (big) {
                                        mScrollImage = true;
                                        if (big.mHQDecodeTh != null)
                                            big.mHQDecodeTh.cancel();
                                        big.setImage(nextImagePos, true);
                                        mSubTouchStateX = -1;
                                    }
                                } else {
                                    mDoScrollBounce = true;
                                    scroller.startScrollTo(sScrollOffset, 0);
                                }
                                // Touch state is reset only when this up was not the second finger
                                // lifting; otherwise the pinch state carries on.
                                mTouchState = TOUCH_STATE_REST;
                                mTouchSubState = TOUCH_SUB_STATE_NONE;
                                mSubTouchStateX = TOUCH_SUB_STATE_X_NONE;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 8: zoom in, 9: zoom out
                        if (gesture == Gesture.GESTURE_ZOOM_OUT || gesture == Gesture.GESTURE_ZOOM_IN) {
                            mTouchState = TOUCH_STATE_ZOOM;
                            mTouchSubState = TOUCH_SUB_STATE_NONE;
                            mDoPinchZoomBounce = false;
                        }

                        // After the second finger lifts, the remaining finger's movement is
                        // treated as part of the pinch, so it does not suddenly pan the image.
                        if (gesture == Gesture.GESTURE_SECOND_FINGER_UP) {
                            // second finger lifted
                            mDoPinchZoomBounce = true;
                            mTouchState = TOUCH_STATE_ZOOM;
                            mTouchSubState = TOUCH_SUB_STATE_SECOND_FINGER_UP;
                            mEatDragEvt = 0;
                            invalidate();
                        } else if (gesture == Gesture.GESTURE_SECOND_FINGER_DOWN) {
                            // second finger down
                            mDoPinchZoomBounce = false;
                            mTouchState = TOUCH_STATE_ZOOM;
                            mTouchSubState = TOUCH_SUB_STATE_SECOND_FINGER_DOWN;
                            mSubTouchStateX = TOUCH_SUB_STATE_X_NONE;
                        } else if (gesture == Gesture.GESTURE_DRAG) {
                            // drag
                            if (mTouchSubState == TOUCH_SUB_STATE_SECOND_FINGER_UP) {
                                mTouchState = TOUCH_STATE_ZOOM;
                            } else {
                                mTouchState = TOUCH_STATE_PANNING;
                            }
                        } else if (gesture == Gesture.GESTURE_NONE) {
                            mTouchState = TOUCH_STATE_REST;
                        }

                        switch (mTouchState) {
                            case TOUCH_STATE_REST:
                                break;
                            case TOUCH_STATE_ZOOM:

                                // Pinch zoom is skipped when this drag has already been handed to
                                // the outer scroller, so the two cannot fight over one gesture.
                                if (canZoom() && mBitmapDisplayed != null
                                        && mSubTouchStateX != TOUCH_SUB_STATE_SCROLL_PREVIOUS
                                        && mSubTouchStateX != TOUCH_SUB_STATE_SCROLL_NEXT) {
                                    if (mTouchSubState != TOUCH_SUB_STATE_SECOND_FINGER_UP
                                            && mTouchSubState != TOUCH_SUB_STATE_SECOND_FINGER_DOWN) {
                                        Gesture.ZoomBehavior zoomAction = (Gesture.ZoomBehavior)mGesture
                                                .getActiveBehavior();
                                        // The pinch weight is divided by 150 and capped at 0.1.
                                        // Example: weight 30 gives 0.1 and a zoom-in factor of
                                        // 1.1, weight 6 gives 1.04 or 0.96, and a weight of 1.35
                                        // or less is dropped.
                                        float k = zoomAction.weight();
                                        int zoomcenter_x = (int)zoomAction.getCenterX();
                                        int zoomcenter_y = (int)zoomAction.getCenterY();

                                        k = k / 150;
                                        if (k > 0.1f) {
                                            k = 0.1f;
                                        }

                                        // ignore tiny changes while the fingers rest on the screen
                                        if (k <= 0.009f) {
                                            return true;
                                        }

                                        float z = 1;
                                        if (gesture == Gesture.GESTURE_ZOOM_IN) {
                                            // Zooming in asks for the sharp version of the photo.
                                            big.loadQualityImage(true, true);
                                            z = 1 + k;

                                        } else if (gesture == Gesture.GESTURE_ZOOM_OUT) {
                                            z = 1 - k;
                                        }
                                        float oldScale = getScale();
                                        zoomInAt(z, zoomcenter_x, zoomcenter_y);

                                        if (mViewImage.mOnZoomListener != null)
                                            mViewImage.mOnZoomListener.onPinchZoom(oldScale,
                                                    getScale());

                                        break;
                                    } else {
                                        // Counts moves after a second-finger change; the first 30
                                        // do nothing, after which the gesture falls back to REST.
                                        mEatDragEvt++;
                                        if (mEatDragEvt <= EAT_DRAG_COUNT) {
                                            break;
                                        }
                                        mTouchState = TOUCH_STATE_REST;
                                        mTouchSubState = TOUCH_SUB_STATE_NONE;
                                    }
                                }
                                break;
                            case TOUCH_STATE_PANNING:
                                if (mTouchSubState != TOUCH_SUB_STATE_PANNING_DIMISS_ON_SCREEN_CONTROL) {
                                    mTouchSubState = TOUCH_SUB_STATE_PANNING_DIMISS_ON_SCREEN_CONTROL;
                                }
                                if (gesture != Gesture.GESTURE_DRAG) {
                                    break;
                                }

                                Gesture.DragBehavior dragAction = (Gesture.DragBehavior)mGesture
                                        .getActiveBehavior();
                                int deltax = (int)dragAction.getDistanceX();
                                int deltay = (int)dragAction.getDistanceY();
                                mScrollDelta += Math.abs(deltax);

                                // At scale 1 or below, a drag moves the outer scroller straight
                                // away. The neighbour in the drag direction must allow it: moving
                                // toward the previous item asks the left page, toward the next
                                // item the right page.
                                boolean useOutSideScroller = getScale() <= 1.0f;

                                if (useOutSideScroller) {

                                    int move = -1 * deltax;
                                    if (move < 0) {
                                        if (!big.mImageViews[0].canScroll()) {
                                            break;
                                        }
                                    } else if (move > 0) {
                                        if (!big.mImageViews[2].canScroll()) {
                                            break;
                                        }
                                    }

                                    if (mScrollDelta < 10) {
                                        scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_BEGIN_SCROLL);
                                    } else {
                                        scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                                    }
                                    scroller.scrollBy(move, 0);

                                    break;
                                }

                                // Zoomed-in panning. The limits come from the corners mapped on
                                // the last draw. Vertical translation is kept in HeightMax..0.
                                // Example: an image 1200 tall on an 800 px screen gives -400..0,
                                // so at py -380 a delta of -50 is cut to -20.
                                Matrix mat = getImageViewMatrix();
                                int nCurImgHeight = 0;
                                int nCurImgWidth = 0;
                                int HeightMax = 0;
                                int HeightMin = 0;
                                int WidthMax = 0;
                                int WidthMin = 0;
                                nCurImgWidth = (int)(mBotRight[0] - mTopLeft[0]);
                                nCurImgHeight = (int)(mBotRight[1] - mTopLeft[1]);
                                if (nCurImgHeight <= FullScreenView.mScreenH) {
                                    HeightMax = 0;
                                } else {
                                    HeightMax = -(nCurImgHeight - FullScreenView.mScreenH);
                                }
                                HeightMin = 0;
                                int py = (int)getTranslateY(mat);

                                if (nCurImgWidth <= FullScreenView.mScreenW) {
                                    WidthMax = 0;
                                } else {
                                    WidthMax = -(nCurImgWidth - FullScreenView.mScreenW);
                                }
                                WidthMin = 0;

                                int onpanx = 0;
                                int onpany = 0;
                                // limit the panning
                                if (deltay != 0) {
                                    if (HeightMax == HeightMin) {
                                        deltay = 0;
                                    } else {
                                        if (py + deltay > HeightMin)
                                            deltay = HeightMin - py;
                                        else if (py + deltay < HeightMax)
                                            deltay = HeightMax - py;
                                    }
                                    panBy(0, deltay);
                                    onpany = deltay;
                                }

                                // Horizontal handling has four cases. If the drag was already
                                // handed to the outer scroller, the scroller keeps it, and any
                                // motion back past the start position is returned to the image. If
                                // the image is wider than the view, the image pans with an edge
                                // stick, and overflow past the edge goes to the scroller when the
                                // drag began at that edge. If the image is narrower than the view,
                                // the scroller moves directly.
                                if (deltax != 0) {
                                    if (mSubTouchStateX == TOUCH_SUB_STATE_SCROLL_NEXT
                                            && (Math.abs(mPanStartX - WidthMax) < 3)) {
                                        int curOuterScrollerPosX = scroller.getScrollX();
                                        float finalX = curOuterScrollerPosX - deltax;
                                        if (mScrollDelta < 10) {
                                            scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_BEGIN_SCROLL);
                                        } else {
                                            scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                                        }

                                        // Once the outer scroller would go back past its starting
                                        // x, it is snapped there and the rest becomes image pan.
                                        // Example: start 325, current 330 and deltax 12 give
                                        // finalX 318, so the scroller returns 5 px and the image
                                        // pans 7.
                                        if (deltax > 0 && finalX <= mScrollerStartX) {
                                            mSubTouchStateX = TOUCH_SUB_STATE_PANNING_X;
                                            scroller.scrollBy(-(curOuterScrollerPosX
                                                    - mScrollerStartX), 0);
                                            panBy((int)(mScrollerStartX - finalX), 0);
                                            onpanx = (int)(mScrollerStartX - finalX);
                                        } else {
                                            scroller.scrollBy(-deltax, 0);
                                        }
                                    } else if (mSubTouchStateX == TOUCH_SUB_STATE_SCROLL_PREVIOUS
                                            && (Math.abs(mPanStartX - WidthMin) < 3)) {
                                        int curOuterScrollerPosX = scroller.getScrollX();
                                        int finalX = curOuterScrollerPosX - deltax;

                                        if (mScrollDelta < 10) {
                                            scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_BEGIN_SCROLL);
                                        } else {
                                            scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                                        }

                                        if (deltax < 0 && finalX >= mScrollerStartX) {
                                            mSubTouchStateX = TOUCH_SUB_STATE_PANNING_X;
                                            scroller.scrollBy(-(curOuterScrollerPosX
                                                    - mScrollerStartX), 0);
                                            panBy(mScrollerStartX - finalX, 0);
                                            onpanx = (mScrollerStartX - finalX);
                                        } else {
                                            scroller.scrollBy(-deltax, 0);
                                        }
                                    } else if (deltax < 0) {
                                        if (mCurBitmapWidth > width) {
                                            // When the view is as wide as the screen, width -
                                            // WidthMax equals the scaled image width, so this
                                            // holds when the image's left edge is flush with the
                                            // view's left. Leftward moves then build up in mDelta
                                            // and apply only beyond 10 px. Example: three moves of
                                            // -4 give -12, so -2 is applied.
                                            if (Math.abs((int)mBotRight[0] - (width - WidthMax)) <= 1) {

                                                mDelta += deltax;

                                                if (mDelta < -EDGE_STICKY_THRESHOLD) {
                                                    deltax = mDelta
                                                            + EDGE_STICKY_THRESHOLD;
                                                } else {
                                                    break;
                                                }
                                            }
                                            mDelta = 0;
                                            float finalX = mBotRight[0] + deltax;

                                            // A pan that would pull the right edge inside the view
                                            // is cut to make it flush. If the drag started at that
                                            // edge, the rest scrolls the outer view toward the
                                            // next page. Example: width 480, right edge 500 and
                                            // deltax -30 give a -20 pan and a 10 px outer scroll.
                                            if (finalX <= width) {
                                                panBy((int)(width - mBotRight[0]), 0);
                                                onpanx = (int)(width - mBotRight[0]);

                                                if (Math.abs(mPanStartX - WidthMax) < 3) {
                                                    mSubTouchStateX = TOUCH_SUB_STATE_SCROLL_NEXT;
                                                    if (mScrollDelta < 10) {
                                                        scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_BEGIN_SCROLL);
                                                    } else {
                                                        scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                                                    }

                                                    scroller.scrollBy((int)(width - finalX), 0);
                                                }
                                            } else {
                                                panBy(deltax, 0);
                                                onpanx = deltax;

                                            }
                                        } else {
                                            // An image no wider than the view cannot pan
                                            // horizontally, so the drag goes straight to the outer
                                            // scroller toward the next page.
                                            mSubTouchStateX = TOUCH_SUB_STATE_SCROLL_NEXT;

                                            if (mScrollDelta < 10) {
                                                scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_BEGIN_SCROLL);
                                            } else {
                                                scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                                            }

                                            scroller.scrollBy(-deltax, 0);
                                        }

                                    } else if (deltax > 0) {
                                        if (mCurBitmapWidth > width) {
                                            // Mirror of the left-drag stick. This holds when the
                                            // image's left edge sits at WidthMax, meaning its
                                            // right edge is flush with the view's right edge.
                                            if (Math.abs((int)(Math.floor(mTopLeft[0])) - WidthMax) <= 1) {
                                                mDelta += deltax;
                                                if (mDelta > EDGE_STICKY_THRESHOLD) {
                                                    deltax = mDelta
                                                            - EDGE_STICKY_THRESHOLD;
                                                } else {
                                                    break;
                                                }
                                            }
                                            mDelta = 0;

                                            // A pan that would bring the left edge past 0 is cut
                                            // to make it flush. This branch always marks
                                            // SCROLL_PREVIOUS, and it passes the rest to the outer
                                            // scroller only when the drag began with the left edge
                                            // already flush.
                                            if (deltax + mTopLeft[0] > 0) {
                                                mSubTouchStateX = TOUCH_SUB_STATE_SCROLL_PREVIOUS;
                                                panBy((int)(-mTopLeft[0]), 0);
                                                onpanx = (int)(-mTopLeft[0]);

                                                if (mCurBitmapWidth > width
                                                        && Math.abs(mPanStartX - WidthMin) < 3) {

                                                    mSubTouchStateX = TOUCH_SUB_STATE_SCROLL_PREVIOUS;
                                                    if (mScrollDelta < 10) {
                                                        scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_BEGIN_SCROLL);
                                                    } else {
                                                        scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                                                    }

                                                    scroller.scrollBy((int)(-(deltax + mTopLeft[0])), 0);
                                                }
                                            } else {
                                                panBy(deltax, 0);
                                                onpanx = deltax;
                                            }
                                        } else {
                                            mSubTouchStateX = TOUCH_SUB_STATE_SCROLL_PREVIOUS;

                                            if (mScrollDelta < 10) {
                                                scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_BEGIN_SCROLL);
                                            } else {
                                                scroller.setState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                                            }

                                            scroller.scrollBy(-deltax, 0);
                                        }
                                    }
                                }

                                if (onpanx != 0 && onpany != 0 && mViewImage.mOnPanListener != null)
                                    mViewImage.mOnPanListener.onPan(onpanx, onpany);

                                break;
                            default:
                                break;
                        }

                        break;

                    // A cancelled gesture drops every touch state, including any hand-off to the
                    // outer scroller.
                    case MotionEvent.ACTION_CANCEL:
                        mTouchState = TOUCH_STATE_REST;
                        mTouchSubState = TOUCH_SUB_STATE_NONE;
                        mSubTouchStateX = -1;
                        break;

                    // At scale 1 or below, switchBitmap(0) is called when the second finger lifts;
                    // the pinch bounce and drag eating are armed the same way as in the move case.
                    case MotionEvent.ACTION_POINTER_UP:
                        if (gesture == Gesture.GESTURE_SECOND_FINGER_UP) {
                            if (getScale() <= 1.0f) {
                                switchBitmap(0);
                            }
                            mDoPinchZoomBounce = true;
                            mTouchState = TOUCH_STATE_ZOOM;
                            mTouchSubState = TOUCH_SUB_STATE_SECOND_FINGER_UP;
                            mEatDragEvt = 0;
                            invalidate();
                        }
                        break;

                    default:
                        break;
                }
                return true;
            } else {
                return true;
            }
        }

        /**
         * Status 1 is answered by animating back to the maximum zoom around the last zoom center,
         * and status 2 by returning to scale 1 at the view center, each over 300 ms.
         */
        private void bounceAnimation() {
            int status = getZoomStatus();
            switch (status) {
                case 1:
                    smartZoom(getMaxZoom(), mLastZoomCenterX, mLastZoomCenterY, 300);
                    break;
                case 2:
                    int cx = getWidth() / 2;
                    int cy = getHeight() / 2;
                    smartZoom(1F, cx, cy, 300);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void beginZoomAnimation() {
            if (mViewImage.mOnZoomListener != null)
                mViewImage.mOnZoomListener.onZoomBegin(getScale());
        }

        @Override
        protected void afterZoomAnimation(float atX, float atY) {
            FullScreenView big = mViewImage;
            if (null == big) {
                Log.e(TAG, "[afterZoomAnimation] view image not assign to image view touch");
                return;
            }
            // The sharp version is requested unless this is a DRM item whose full bitmap is still
            // live.
            if (mFullBitmap == null || mFullBitmap.isRecycled() || !mbDrm) {

                big.loadQualityImage(true, true);

            }
            if (mViewImage.mOnZoomListener != null)
                mViewImage.mOnZoomListener.onZoomEnd(getScale());

        }

        /**
         * Chooses the minimum zoom. When the listener asks for fit-to-screen, it is the smaller of
         * the two view/bitmap ratios. For an EXIF thumbnail of a large original, the thumb is
         * scaled to the size the original would have when fitted. Example: original 3000x2000 in a
         * 480x800 view gives ratio 0.16 and a 480x320 target, so a 240x160 thumb gets zoom 2.
         * Originals that already fit use the base rule.
         */
        @Override
        protected void calculateZoomRatio(float vw, float vh, float bw, float bh) {
            FullScreenView big = mViewImage;
            if (null == big) {
                Log.e(TAG, "[calculateZoomRatio] view image not assign to image view touch");
                return;
            }
            if (mViewImage.mOnZoomListener != null
                    && mViewImage.mOnZoomListener.onNeedFitToScreen()) {
                float rw = vw / bw;
                float rh = vh / bh;
                mBaseMinZoom = Math.min(rw, rh);
            } else {
                if (mbExif && mThumbBitmap != null) {
                    float rw = vw / mBitmapOriW;
                    float rh = vh / mBitmapOriH;
                    final float ratio = Math.min(rw, rh);
                    if (ratio < 1.0f) {
                        int dw = (int)(mBitmapOriW * ratio + 0.5f);
                        int dh = (int)(mBitmapOriH * ratio + 0.5f);
                        rw = dw / bw;
                        rh = dh / bh;
                        mBaseMinZoom = Math.min(rw, rh);
                        Log.d(TAG, "Orig(" + mBitmapOriW + "," + mBitmapOriH + "), bmp("
                                + bw + "," + bh + "), zoom: " + mBaseMinZoom);
                        return;
                    }
                }
                super.calculateZoomRatio(vw, vh, bw, bh);
            }

        }

        /**
         * Only a live, non-animated, non-corrupt, non-DRM-thumb bitmap can zoom; after that the
         * listener, if any, has the final say.
         */
        boolean canZoom() {

            FullScreenView big = mViewImage;
            if (null == big) {
                Log.e(TAG, "[canZoom] view image not assign to image view touch");
                return false;
            }
            boolean bCanZoom = mType != TYPE_ANIMATED && mType != TYPE_CORRUPT
                    && mBitmapDisplayed != null && !mbDrmThumb && !mBitmapDisplayed.isRecycled();

            if (!bCanZoom) {
                return bCanZoom;
            }

            bCanZoom = big.mOnZoomListener != null ? big.mOnZoomListener.canPinchZoom() : true;

            return bCanZoom;
        }

        /**
         * Ignored while the outer scroller animates. A bitmap counts as small unless both sides
         * exceed half the view. Small bitmaps use smartZoom, larger ones zoom around the tap when
         * zooming in or back to the view center when zooming out, each over SMART_ZOOM_DURATION.
         */
        private void onDoubleClick(float inX, float inY) {
            if (!canZoom() || scrollHandler() == null) {
                return;
            }

            if (scrollHandler().isScrolling()) {
                return;
            }

            changeDrawMode(DRAW_MODE_NORMAL);

            // small bitmaps use smartZoom, larger ones zoom around the tap point
            boolean isSmallBitmap = (mBitmapDisplayed.getWidth() > (getWidth() / 2) && mBitmapDisplayed
                    .getHeight() > (getHeight() / 2)) ? false : true;

            if (getScale() <= 1.0f) {
                switchBitmap(1);

                if (isSmallBitmap) {
                    smartZoom(getDoubleTapZoom(), inX, inY, SMART_ZOOM_DURATION);
                } else {
                    zoomToCenterByTime(getDoubleTapZoom(), (int)inX, (int)inY, SMART_ZOOM_DURATION);
                }
            } else {
                switchBitmap(0);

                if (isSmallBitmap) {
                    smartZoom(1.0f, getWidth() / 2, getHeight() / 2, SMART_ZOOM_DURATION);
                } else {
                    zoomOutByTime(1.0f, getWidth() / 2, getHeight() / 2, SMART_ZOOM_DURATION);
                }
            }
        }

        private boolean mEnableTrackballScroll;

        /**
         * Only the center page is enabled in initFullScreenView. When disabled, arrow keys go to
         * the base class and trackball events are refused.
         */
        public void setEnableTrackballScroll(boolean enable) {
            mEnableTrackballScroll = enable;
        }

        /**
         * Arrow keys pan by 7 px. Left or right switches images when at scale 1 or below, or when
         * the image edge has moved more than the tolerance inside the view: 0 at the first or last
         * item, sHysteresis (10) otherwise. The switch or recenter happens in finally, so it also
         * runs if a pan throws. D-pad center zooms by 1.2 without consuming the key. Back at scale
         * above 1 resets the zoom and is consumed; otherwise the base class gets it.
         */
        public boolean handleKeyEvent(KeyEvent event) {

            boolean handled = false;

            int keyCode = event.getKeyCode();

            if (!mEnableTrackballScroll) {
                if (keyCode >= KeyEvent.KEYCODE_DPAD_UP
                        && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return super.onKeyDown(keyCode, event);
                }
            }

            FullScreenView big = mViewImage;
            if (big == null) {
                Log.e(TAG, "[handleKeyEvent] full screen view doesn't assign to Image view touch");
                return handled;
            }
            int oc = big.mCurrentPosition;
            // -2 means no image change was requested
            int nextImagePos = -2;

            try {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        panBy(7f, 0F);
                        int tolerance = (oc == 0) ? 0 : sHysteresis;
                        if (getScale() <= 1.0f || isShiftedToNextImage(true, tolerance)) {
                            nextImagePos = oc - 1;
                        } else {
                            center(true, true, true);
                        }
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        panBy(0F, -7f);
                        center(true, true, false);
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        panBy(-7f, 0F);
                        int tol = (big.mAdapter != null && oc == (big.mAdapter.getCount() - 1)) ? 0
                                : sHysteresis;
                        if (getScale() <= 1.0f || isShiftedToNextImage(false, tol)) {
                            nextImagePos = oc + 1;
                        } else {
                            center(true, true, true);
                        }
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        panBy(0F, 7f);
                        center(true, true, false);
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (canZoom()) {
                            zoomIn(1.2f);
                            big.loadQualityImage(true, true);
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if (getScale() > 1.0f) {
                            if (mFlingHandler != null && false == mFlingHandler.isFinished()) {
                                mFlingHandler.stopScroll();
                            }
                            zoomTo(1.0f);
                            switchBitmap(0);
                            mSubTouchStateX = -1;
                            handled = true;
                        }
                    default:
                        break;
                }
            } finally {
                // Valid targets animate to the new image while holding the pager's lock. An
                // out-of-range request, at either end, just recenters. -2 means nothing was asked.
                if (big != null && !big.mLeaveFullScreen) {
                    int count = -1;
                    if (big.mAdapter != null)
                        count = big.mAdapter.getCount();

                    if (nextImagePos >= 0 && nextImagePos < count) {
                        synchronized (big) {
                            big.setImage(nextImagePos, true);
                        }
                    } else if (nextImagePos != -2) {
                        center(true, true, false);
                    }
                }
            }
            if (!handled) {
                handled = super.onKeyDown(keyCode, event);
            }
            return handled;
        }

        /**
         * Only moves are handled, and they are ignored while the outer scroller animates. The
         * trackball delta is amplified 40 times into a pan. Positive x goes to the next item and
         * negative x to the previous one. The tolerance is 0 only on the last item, whichever way
         * the ball turns. Other actions go to the base dispatch.
         */
        public boolean handleTrackballEvent(MotionEvent m) {

            if (!mEnableTrackballScroll) {
                return false;
            }

            FullScreenView big = mViewImage;
            if (big == null) {
                Log.e(TAG,
                        "[handleTrackballEvent] full screen view doesn't assign to Image view touch");
                return false;
            }

            int oc = big.mCurrentPosition;
            // -2 means no image change was requested
            int nextImagePos = -2;
            boolean handled = true;

            ScrollHandler scroller = scrollHandler();
            if (scroller == null) {
                return true;
            }

            try {
                switch (m.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (scroller.isScrolling()) {
                            // Returning here still runs the finally block, but nextImagePos is
                            // still -2 there, so nothing happens.
                            return true;
                        }
                        float x = m.getX();
                        float y = m.getY();

                        final float factor = 40;
                        panBy(-x * factor, -y * factor);
                        int tolerance = (oc == (big.mAdapter.getCount() - 1)) ? 0 : sHysteresis;
                        if (getScale() <= 1.0f || isShiftedToNextImage(!(x > 0.f), tolerance)) {

                            if (x > 0.f) {
                                nextImagePos = oc + 1;
                            } else if (x < 0.f) {
                                nextImagePos = oc - 1;
                            }
                        }
                        center(true, true, false);
                        break;
                    default:
                        handled = false;
                        break;

                }
            } finally {
                int count = big.mAdapter.getCount();
                if (nextImagePos >= 0 && nextImagePos < count) {
                    synchronized (big) {
                        big.setImage(nextImagePos, true);
                    }
                } else if (nextImagePos != -2) {
                    center(true, true, false);
                }
            }

            if (!handled) {
                return super.dispatchTrackballEvent(m);
            }
            return true;
        }

        /**
         * Tests whether a gap has opened on one side. On the left, the mapped left edge must be
         * past the tolerance. On the right, the right edge plus the tolerance must stay short of
         * the view width. Example: width 480, tolerance 10 and right edge 465 give 475 < 480,
         * which is true.
         */
        protected boolean isShiftedToNextImage(boolean onLeft, int tolerance) {
            Bitmap bitmap = mBitmapDisplayed;
            Matrix m = getImageViewMatrix();
            if (onLeft) {
                float[] t1 = {
                        0, 0
                };
                m.mapPoints(t1);
                return t1[0] > tolerance;
            } else {
                int w = bitmap != null ? bitmap.getWidth() : getWidth();
                float[] t1 = {
                        w, 0
                };
                m.mapPoints(t1);
                return t1[0] + tolerance < getWidth();
            }
        }

        private float[] mPanCurrLeftTop = {
                0, 0
        };

        private float[] mPanCurrRightBottom = new float[2];

        private boolean mOnDown = false;

        /**
         * Uses the codes listed in drawLoadedIndicator: 6 shows the loading icon. reset and
         * copyFrom restore 6.
         */
        private int mOnlineLoadingIndicator = 6;

        /**
         * The DRM file name is drawn first on every frame. A corrupt item draws only the failure
         * icon. A disabled page stops there. A missing bitmap draws the expired-DRM lock and the
         * loading indicator. A normal draw runs both bounce steps before the base draw. While fast
         * drawing is on, the bitmap is drawn straight with the display matrix and the bounce
         * steps, which also refresh the mapped corners, are skipped.
         */
        @Override
        public void onDraw(Canvas canvas) {
            if (mViewImage == null)
                return;

            drawDrmFileName(canvas);

            if (mType == TYPE_CORRUPT) {
                drawCorruptIndicator(canvas);
                return;
            }

            if (disableDrawing) {
                return;
            }

            if (mBitmapDisplayed == null || mBitmapDisplayed.isRecycled()) {

                if (mbDrm) {
                    drawDrmBigIndicator(canvas);
                }
                drawLoadedIndicator(canvas);
                return;
            }

            if (ScaleFastBitmapDrawble.mUsingFastDrawble == 0L) {
                doPinchZoomBouceBack();
                doScrollBounceBack(canvas);

                super.onDraw(canvas);
            }

            else if (!drawZoomImgDirectlyByMatrix(canvas, mBitmapDisplayed, mDisplayMatrix))
                super.onDraw(canvas);

            drawVideoIndicator(canvas);
            drawDrmSmallIndicator(canvas);
            drawLoadedIndicator(canvas);
        }

        /**
         * Draws without a Paint, so no filtering is applied; this is the fast path used during
         * scrolls and flings.
         */
        private boolean drawZoomImgDirectlyByMatrix(Canvas canvas, Bitmap bitmp, Matrix mx) {
            if (bitmp == null || canvas == null || mx == null) {
                return false;
            }
            canvas.drawBitmap(bitmp, mx, null);
            return true;
        }

        /**
         * The icon is centered, using integer division before the conversion to float.
         */
        private void drawCorruptIndicator(Canvas canvas) {
            FullScreenView big = mViewImage;
            if (big == null || big.mCorruptIndicator == null || big.mCorruptIndicator.isRecycled()) {
                return;
            }
            float x = (getWidth() - big.mCorruptIndicator.getWidth()) / 2;
            float y = (getHeight() - big.mCorruptIndicator.getHeight()) / 2;
            canvas.drawBitmap(big.mCorruptIndicator, x, y, null);
        }

        /**
         * Below scale 1, each draw grows the scale by 7% and replaces the supplementary matrix
         * with a plain scale about the screen center. Above the maximum, each draw shrinks it by
         * 7% about the last zoom center. Example: max 4 and scale 4.5 give 4.185, then 3.89, which
         * is capped at 4 and ends the bounce.
         */
        private void doPinchZoomBouceBack() {
            if (mDoPinchZoomBounce) {

                if (getScale() < 1.0f) {
                    float i = getScale();
                    i += i * mPinchZoomBounceInterval;
                    float scale = i >= 1.0f ? 1.0f : i <= 1.0f ? i : i;
                    if (i >= 1.0f) {
                        mDoPinchZoomBounce = false;
                    }
                    mSuppMatrix.setScale(scale, scale, FullScreenView.mScreenW / 2,
                            FullScreenView.mScreenH / 2);
                    center(false, true, false);
                } else if (getScale() > getMaxZoom()) {
                    float i = getScale();
                    float j = i - mPinchZoomBounceInterval * i;
                    float scale = j <= getMaxZoom() ? getMaxZoom() : j > getMaxZoom() ? j : j;
                    if (j <= getMaxZoom()) {
                        mDoPinchZoomBounce = false;
                    }
                    float s = scale / i;
                    float oldScale = i;
                    i *= s;
                    mSuppMatrix.postScale(s, s, mLastZoomCenterX, mLastZoomCenterY);
                    center(false, true, false);
                }

            }
        }

        /**
         * Always refreshes mTopLeft, mBotRight and mCurBitmapWidth for the panning code, even when
         * no bounce is active. With a bounce active, each draw closes 40% of the vertical gap: a
         * short image moves toward center, a tall one toward the nearest edge. The int cast leaves
         * gaps under 2.5 px in place.
         */
        private void doScrollBounceBack(Canvas canvas) {

            Matrix mat = getImageViewMatrix();
            mTopLeft = new float[] {
                    0, 0
            };
            mBotRight = new float[] {
                    mBitmapDisplayed.getWidth(), mBitmapDisplayed.getHeight()
            };
            mat.mapPoints(mTopLeft);
            mat.mapPoints(mBotRight);
            mCurBitmapWidth = Math.abs(mBotRight[0] - mTopLeft[0]);
            if (mDoScrollBounce) {

                float skewX = getSkewX(mat);
                float skewY = getSkewY(mat);

                float delta = 0;
                final float viewHeight = getHeight();

                if (skewX == 0 && skewY == 0) {
                    mCurBitmapHeight = mBotRight[1] - mTopLeft[1];
                    mCurBitmapWidth = mBotRight[0] - mTopLeft[0];
                    if (mCurBitmapHeight < viewHeight) {
                        delta = (viewHeight - mCurBitmapHeight) / 2 - mTopLeft[1];
                    } else if (mTopLeft[1] > 0) {
                        delta = -mTopLeft[1];
                    } else if (mBotRight[1] < viewHeight) {
                        delta = viewHeight - mBotRight[1];
                    }
                } else {

                    // With skew in the matrix the mapped corners swap roles, so the bottom-right
                    // point is used where the top-left one is used above.
                    mCurBitmapWidth = Math.abs(mBotRight[0] - mTopLeft[0]);
                    mCurBitmapHeight = Math.abs(mBotRight[1] - mTopLeft[1]);
                    if (mCurBitmapHeight < viewHeight) {
                        delta = (viewHeight - mCurBitmapHeight) / 2 - mBotRight[1];
                    } else if (mBotRight[1] > 0) {
                        delta = -mBotRight[1];
                    } else if (mTopLeft[1] < viewHeight) {
                        delta = viewHeight - mTopLeft[1];
                    }
                }
                if (delta != 0) {
                    if (delta > 0) {
                        delta = delta * sBounceBackInterval < 0.0f ? 0.0f : delta
                                * sBounceBackInterval;
                        panBy(0, (int)(delta));
                    } else {
                        delta = delta * sBounceBackInterval > 0.0f ? 0.0f : delta
                                * sBounceBackInterval;
                        panBy(0, (int)(delta));
                    }
                }
            }
        }

        /**
         * The play icon is centered over any animated item, which covers videos and multi-frame
         * GIFs.
         */
        private void drawVideoIndicator(Canvas canvas) {
            FullScreenView big = mViewImage;
            if (mType == TYPE_ANIMATED && big != null && big.mVideoIndicator != null
                    && !big.mVideoIndicator.isRecycled()) {
                float x = (getWidth() - big.mVideoIndicator.getWidth()) / 2;
                float y = (getHeight() - big.mVideoIndicator.getHeight()) / 2;
                canvas.drawBitmap(big.mVideoIndicator, x, y, null);
            }
        }

        /**
         * A small lock sits 40 px from the right and 10 px from the top. For DRM thumbnails, the
         * tap-to-view lines from measureDrmText are drawn from 70 px below center at 20 px
         * spacing, using the portrait or landscape split depending on screen shape. WMV DRM video
         * skips the text when that flag is on.
         */
        private void drawDrmSmallIndicator(Canvas canvas) {
            FullScreenView big = mViewImage;
            if (big != null && mbDrm && big.mDrmSmallLock != null
                    && !big.mDrmSmallLock.isRecycled()) {
                canvas.drawBitmap(big.mDrmSmallLock, getWidth() - 40, 10, null);
                if (Constants.ENABLE_WMDRM && "video/x-wmv-drm".equals(mMimeType)) {
                    // do nothing
                } else {
                    if (mbDrmThumb) {
                        if (FullScreenView.mScreenH > FullScreenView.mScreenW) {
                            for (int i = 0; i < big.mDrmTapToViewMsgPortrait.length; i++) {
                                canvas.drawText((String)big.mDrmTapToViewMsgPortrait[i],
                                        big.mDrmTapViewPortraitX, (getHeight() / 2) + 70 + i * 20,
                                        big.mDrmMsgPaint);
                            }
                        } else {
                            for (int i = 0; i < big.mDrmTapToViewMsgLandscape.length; i++) {
                                canvas.drawText((String)big.mDrmTapToViewMsgLandscape[i],
                                        big.mDrmTapViewLandscapeX, (getHeight() / 2) + 70 + i * 20,
                                        big.mDrmMsgPaint);
                            }
                        }
                    }
                }
            }
        }

        /**
         * The large centered lock and tap-to-view text appear only for expired DRM items whose
         * bitmap is missing, since onDraw calls this only in that case.
         */
        private void drawDrmBigIndicator(Canvas canvas) {
            FullScreenView big = mViewImage;

            if (big != null && mbDrm && big.mDrmBigLock != null && !big.mDrmBigLock.isRecycled()
                    && mbExpire) {
                float x = (getWidth() - big.mDrmBigLock.getWidth()) / 2;
                float y = (getHeight() - big.mDrmBigLock.getHeight()) / 2;
                canvas.drawBitmap(big.mDrmBigLock, x, y, null);

                if (Constants.ENABLE_WMDRM && "video/x-wmv-drm".equals(mMimeType)) {
                    // do nothing
                } else {
                    if (FullScreenView.mScreenH > FullScreenView.mScreenW) {
                        for (int i = 0; i < big.mDrmTapToViewMsgPortrait.length; i++) {
                            canvas.drawText((String)big.mDrmTapToViewMsgPortrait[i],
                                    big.mDrmTapViewPortraitX, (getHeight() / 2) + 70 + i * 20,
                                    big.mDrmMsgPaint);
                        }
                    } else {
                        for (int i = 0; i < big.mDrmTapToViewMsgLandscape.length; i++) {
                            canvas.drawText((String)big.mDrmTapToViewMsgLandscape[i],
                                    big.mDrmTapViewLandscapeX, (getHeight() / 2) + 70 + i * 20,
                                    big.mDrmMsgPaint);
                        }
                    }

                }

            }
        }

        /**
         * Drawn at (10, 30) on every frame for DRM items; mFileName comes from setDrmInfo.
         */
        private void drawDrmFileName(Canvas canvas) {
            FullScreenView big = mViewImage;
            if (mbDrm && big != null && big.mDrmMsgPaint != null) {
                canvas.drawText(mFileName, 10, 30, big.mDrmMsgPaint);
            }
        }

        private void drawLoadedIndicator(Canvas canvas) {
            // 6: loading, 7: error, 8: disabled
            if (mOnlineLoadingIndicator == 8) {
                return;
            }
            FullScreenView big = mViewImage;
            if (big != null && big.mLoadingIndicator != null && !big.mLoadingIndicator.isRecycled()
                    && mOnlineLoadingIndicator != 8) {

                Bitmap indicator = null;

                if (mOnlineLoadingIndicator == 6) {
                    indicator = big.mLoadingIndicator;
                } else if (mOnlineLoadingIndicator == 7) {
                    indicator = big.mCorruptIndicator;
                }
                // The position is always computed from the loading icon's size, even when the
                // corrupt icon is drawn.
                float x = (getWidth() - big.mLoadingIndicator.getWidth()) / 2;
                float y = (getHeight() - big.mLoadingIndicator.getHeight()) / 2;
                canvas.drawBitmap(indicator, x, y, null);
            }
        }

        @Override
        public void release() {
            super.release();

            if (mViewImage != null) {
                mViewImage = null;
            }

            if (mMimeType != null) {
                mMimeType = null;
            }
        }

    }

    /**
     * Carries a corrected bitmap for one adapter position. run swaps it into whichever page
     * currently shows that index as a thumbnail and clears the EXIF flag, so the result still
     * lands after pages have shifted.
     */
    private class ChangeExifToFitRunnable implements Runnable {
        private Bitmap mBitmap;

        private int mPostPosition;

        public void execute(Bitmap b, int position) {
            mBitmap = b;
            mPostPosition = position;
        }

        @Override
        public void run() {
            if (mImageViews != null) {
                for (ImageViewTouch iv : mImageViews) {
                    if (iv != null && iv.mIndex == mPostPosition) {
                        iv.setImageBitmapResetBase(mBitmap, false, true);
                        iv.mbExif = false;
                    }
                }
            }
        }
    }

    /**
     * execute runs on the decode thread. It removes any queued run before posting, so only the
     * newest result is applied. run happens on the Handler's thread and applies the bitmap only if
     * the center page is still zoomed in past 1.
     */
    private class HQDecodeCB implements Runnable {
        Bitmap b;

        public void execute(Bitmap b) {
            this.b = b;

            if (mHandler != null) {
                mHandler.removeCallbacks(this);
                mHandler.post(this);
            }
        }

        @Override
        public void run() {
            if (mImageViews != null && mImageViews[CENTER] != null
                    && mImageViews[CENTER].getScale() > 1.0f) {
                mImageViews[CENTER].setHQBitmap(b);
            }
        }

    }

    private static final String TAG = "FullScreen";

    protected static final int DURATION = 1000;

    protected static final int IMAGE_VIEW_SIZE = 320;

    protected static final long ZOOM_BUTTON_UPDATE_UI_DURATION = 750L;

    private static final boolean sUseBounce = false;

    private static final boolean sEnableMultiTouch = true;

    private static final boolean sEnablePanning = !sUseBounce;

    /**
     * Gap between pages in pixels. sHysteresis, the key tolerance, is derived from it as 10.
     */
    private static int sPadding = 5;

    private static final int sHysteresis = 2 * sPadding;

    /**
     * Scroll x that shows the center page, mScreenW + sPadding. It is set by computeCurrScreenSize
     * and used as the bounce-back target.
     */
    private static int sScrollOffset;

    /**
     * Base page-switch time: 1200 ms in portrait and 1000 ms in landscape, set by
     * computeCurrScreenSize. startScrollTo scales it by distance, and getScrollDuration multiplies
     * it by 1.5 for wide pages.
     */
    private static int sBaseScrollDuration = 1200;

    /**
     * Static, so the zoom controller is shared by every pager instance until release clears it.
     */
    private static ZoomButtonsController mZoomButtonsController = null;

    /**
     * One GIF parser shared by all pages for counting frames in setImageInfo.
     */
    private static GIFImageParser sGIFParser = new GIFImageParser();

    private SharedPreferences mPrefs;

    /**
     * Adapter index shown by the center page. release saves it to preferences under "position".
     */
    private int mCurrentPosition = 0;

    private int mCurrentDirection = 0;

    private static final int DIR_LEFT = -1;

    private static final int DIR_RIGHT = +1;

    private static final int DIR_RETAIN = 0;

    /**
     * True until the first setImage. That call skips the page shift and only clears a missing edge
     * neighbour.
     */
    private boolean mFirst = true;

    /**
     * setImage does nothing until the layout callback has set this, because page widths are needed
     * for scrolling.
     */
    private boolean mLayoutComplete = false;

    private boolean mViewSingleImage;

    private static final int LEFT = 0;

    private static final int CENTER = 1;

    private static final int RIGHT = 2;

    /**
     * Pages indexed by LEFT, CENTER and RIGHT; setImage shifts content between them instead of
     * moving the views.
     */
    private ImageViewTouch mImageViews[] = new ImageViewTouch[3];

    private Bitmap mVideoIndicator;

    private Bitmap mLoadingIndicator = null;

    private RelativeLayout mTagGroup = null;

    private Bitmap mDrmBigLock;

    private Bitmap mCorruptIndicator;

    private Bitmap mDrmSmallLock;

    private ScrollHandler mScroller;

    protected int mLastOrientation = -1;

    /**
     * Static; updated by onConfigurationChanged and copied into mLastOrientation by the layout
     * callback.
     */
    protected static int mNewOrientation = -1;

    private Activity mContext;

    private static final float SMART_ZOOM_DURATION = 100 * 6;

    /**
     * Static screen size shared with nested classes. It is taken from this view's size on every
     * layout change.
     */
    private static int mScreenH;

    private static int mScreenW;

    private Object[] mDrmTapToViewMsgPortrait;

    private Object[] mDrmTapToViewMsgLandscape;

    private int mDrmTapViewPortraitX;

    private int mDrmTapViewLandscapeX;

    private boolean mIsFromOutSideAp = false;

    /**
     * While true, the touch, key and trackball handlers and the layout callback stop acting.
     */
    private boolean mLeaveFullScreen = false;

    private HQDecodeThread mHQDecodeTh;

    private boolean mAllowScroll = true;

    private ChangeExifToFitRunnable mChangeExifToFitRunnable = new ChangeExifToFitRunnable();

    private HQDecodeCB mHQDecodeCB = new HQDecodeCB();

    private EaseOutCubic mPhysics = new EaseOutCubic();

    /**
     * The Handler must be non-null: sharp-decode results are posted to it, and release calls
     * removeCallbacks on it directly.
     */
    public FullScreenView(Activity context, Handler h) {
        super(context);
        mIsFromOutSideAp = true;
        mHandler = h;
        initLocalPhoto(context);
    }

    private Paint mDrmMsgPaint = new Paint();

    private Handler mHandler = null;

    /**
     * Splits the DRM message into lines that fit the portrait and landscape
     * widths and computes their horizontal offsets.
     */
    private void measureDrmText(String fileName) {
        if (fileName == null) {
            return;
        }

        if (mDrmMsgPaint == null) {
            return;
        }

        mDrmMsgPaint.setColor(Color.WHITE);
        mDrmMsgPaint.setTextSize(LayoutConstants.DRM_MESSAGE_SIZE);
        mDrmMsgPaint.setAntiAlias(true);
        int strlen = fileName.length();

        // Portrait lines use the shorter screen side minus 10 px, landscape lines the longer side
        // minus 10 px.
        int screenW = (mScreenW < mScreenH ? mScreenW : mScreenH) - 10;
        int screenH = (mScreenW < mScreenH ? mScreenH : mScreenW) - 10;

        if (strlen > 0) {
            int l = (int)mDrmMsgPaint.measureText(fileName);
            int charW = l / strlen;

            ArrayList<String> array = new ArrayList<String>();

            boolean done = false;
            if (l < screenW) {
                mDrmTapViewPortraitX = (screenW - l) / 2;
            }
            if (l >= screenW) {
                // The split point is estimated from the average character width. Example: text 600
                // px wide with 40 characters gives 15 px per character; with screenW 470, (600 -
                // 470) / 15 = 8 characters move to a second line, which is kept only if it then
                // fits.
                int charCount = (l - screenW) / charW;
                int end = strlen - charCount;
                end = end < 0 ? 0 : end;
                String name = fileName.substring(0, end);
                array.add(name);

                if (!done) {
                    int txtW = (int)mDrmMsgPaint.measureText(name);
                    mDrmTapViewPortraitX = (screenW - txtW) / 2;
                }

                String name1 = fileName.substring(end, strlen);
                int txtW1 = (int)mDrmMsgPaint.measureText(name1);
                if (txtW1 < screenW) {
                    array.add(name1);
                }
                done = true;
            }
            if (!done) {
                array.add(fileName);
            }
            mDrmTapToViewMsgPortrait = array.toArray();

            array.clear();
            if (l < screenH) {
                mDrmTapViewLandscapeX = (screenH - l) / 2;
            }

            done = false;
            if (l >= screenH) {
                int charCount = (l - screenH) / charW;
                int end = strlen - charCount;
                end = end < 0 ? 0 : end;
                String name = fileName.substring(0, end);
                array.add(name);

                if (!done) {
                    int txtW = (int)mDrmMsgPaint.measureText(name);
                    mDrmTapViewLandscapeX = (screenH - txtW) / 2;
                }

                String name1 = fileName.substring(end, strlen);
                if ((int)mDrmMsgPaint.measureText(name1) < screenH) {
                    array.add(name1);
                }
                done = true;
            }
            if (!done) {
                array.add(fileName);
            }
            mDrmTapToViewMsgLandscape = array.toArray();
        }
    }

    /**
     * Clears any leftover fast-drawing flags before building the view. A null context is rejected
     * before anything is inflated.
     */
    private void initLocalPhoto(Activity context) {
        ScaleFastBitmapDrawble.ClearUsingFastDrawble();
        if (context == null) {
            throw new IllegalArgumentException("You must sepcify context when you call this function");
        }
        initFullScreenView(context, null);
        mPrefs.getInt("position", -1);

        Log.d(TAG, "is it view single image? " + mViewSingleImage);
    }

    /**
     * Inflates the layout into this view and wires the three pages with the names image1 to
     * image3; setImageBitmapResetBase checks the name "image2". Only the center page takes focus
     * and trackball scrolling. It then installs the scroller callbacks, clears all bitmaps and
     * starts the decode thread, which release later stops.
     */
    private void initFullScreenView(Activity context, Handler handler) {
        mLeaveFullScreen = false;
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        LayoutInflater factory = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.fullscreen_view, this, true);

        useBestFit(false);

        mVideoIndicator = BitmapFactory.decodeResource(getResources(),
                R.drawable.playback_fullscreen);

        mDrmBigLock = BitmapFactory.decodeResource(getResources(),
                R.drawable.drm_fullscreen_no_thumb);
        mDrmSmallLock = BitmapFactory.decodeResource(getResources(), R.drawable.drm_small);

        mTagGroup = (RelativeLayout)findViewById(R.id.tagGroup);

        mCorruptIndicator = BitmapFactory.decodeResource(getResources(),
                R.drawable.photo_fail_fullscreen);

        mImageViews[LEFT] = (ImageViewTouch)findViewById(R.id.image1);
        mImageViews[LEFT].setView(this);
        mImageViews[LEFT].name = "image1";
        mImageViews[LEFT].changeMode(0);

        mImageViews[CENTER] = (ImageViewTouch)findViewById(R.id.image2);
        mImageViews[CENTER].setView(this);
        mImageViews[CENTER].name = "image2";

        // center image gets initial focus for arrow key events
        ((FrameLayout)context.getWindow().getDecorView()).clearChildFocus(null);
        mImageViews[CENTER].setFocusable(true);
        mImageViews[CENTER].setFocusableInTouchMode(true);
        mImageViews[CENTER].requestFocus();

        mImageViews[CENTER].changeMode(0);
        mImageViews[CENTER].setEnableTrackballScroll(true);

        mImageViews[RIGHT] = (ImageViewTouch)findViewById(R.id.image3);
        mImageViews[RIGHT].setView(this);
        mImageViews[RIGHT].name = "image3";

        mImageViews[RIGHT].changeMode(0);

        if (mImageViews != null) {
            mImageViews[LEFT].setUseBestFit(FullScreenView.mUseBestFit);
            mImageViews[CENTER].setUseBestFit(FullScreenView.mUseBestFit);
            mImageViews[RIGHT].setUseBestFit(FullScreenView.mUseBestFit);
        }

        mScroller = (ScrollHandler)findViewById(R.id.scroller);

        mFirst = true;

        // Fast drawing is on for the whole scroll and turned off in the finish runnable, which
        // also refills neighbours through updateViews.
        mScroller.setOnStartListener(new Runnable() {
            public void run() {
                ScaleFastBitmapDrawble.EnableUsingFastDrawble(ScaleFastBitmapDrawble.ScaleFastType.SCORLL, true);

                if (mOnScrollListener != null)
                    mOnScrollListener.onScrollAnimationBegin();
            }
        });

        mScroller.setOnFinishAnimationListener(new Runnable() {
            public void run() {
                Log.i(TAG, "Finish Animation");

                ScaleFastBitmapDrawble.EnableUsingFastDrawble(ScaleFastBitmapDrawble.ScaleFastType.SCORLL, false);
                updateViews();
                if (mOnScrollListener != null)
                    mOnScrollListener.onScrollAnimationEnd();
            }
        });

        mScroller.setOnScrollListener(new OnScrollListener() {

            public boolean canScroll() {
                return mOnScrollListener != null ? mOnScrollListener.canScroll() : false;
            }

            public void onScrollAnimationBegin() {
                if (mOnScrollListener != null)
                    mOnScrollListener.onScrollAnimationBegin();
            }

            public void onScrollAnimationEnd() {
                if (mOnScrollListener != null)
                    mOnScrollListener.onScrollAnimationEnd();
            }

            public void onScrollStateChanged(int newState) {
                if (mOnScrollListener != null)
                    mOnScrollListener.onScrollStateChanged(newState);
            }

            public void onPositionChanged(int oldPos, int newPos) {
                if (mOnScrollListener != null)
                    mOnScrollListener.onPositionChanged(oldPos, newPos);
            }

        });

        mScroller.setOnDrawCallback(new Runnable() {
            public void run() {
                final int x = mScroller.getScrollX();
                int nPadding = FullScreenView.mScreenW + sPadding;

                // reload neighbours whose bitmaps were recycled once they scroll into view
                if (getScrollState() != OnScrollListener.SCROLL_STATE_FLING) {
                    
                    if (x > nPadding && mCurrentPosition > 0
                            && mImageViews[LEFT].isBitmapRecycled()) {
                        mAdapter.getView(mCurrentPosition - 1, mImageViews[LEFT], null);
                        mImageViews[LEFT].disableDrawing = false;
                    }

                    else if (x < nPadding && mCurrentPosition < (mAdapter.getCount() - 1)
                            && mImageViews[RIGHT].isBitmapRecycled()) {
                        mAdapter.getView(mCurrentPosition + 1, mImageViews[RIGHT], null);
                        mImageViews[RIGHT].disableDrawing = false;
                    }
                } else {
                    if (mCurrentPosition > 0 && (mImageViews[CENTER].isBitmapRecycled() || mImageViews[CENTER].disableDrawing)) {
                        mAdapter.getView(mCurrentPosition, mImageViews[CENTER], null);
                        mImageViews[CENTER].disableDrawing = false;
                    }
                }
            }

        });

        mScroller.setLayoutCompletedCallback(new Runnable() {

            // Re-run on every layout change. It re-measures the screen and DRM text, marks the
            // layout complete and records the orientation. An animation caught mid-flight restarts
            // from half a page away from the center. Then setImage is called for the same position
            // and every page's matrices are rebuilt for the new size.
            public void run() {
                if (mLeaveFullScreen || mScroller == null || mImageViews == null
                        || mImageViews[CENTER] == null) {
                    return;
                }

                computeCurrScreenSize();
                final String drmMsg = getResources().getString(R.string.tap_to_view_protected_file);
                measureDrmText(drmMsg);
                mLayoutComplete = true;

                mLastOrientation = mNewOrientation;
                if (mScroller.isScrolling()) {
                    int curOuterScrollerPosX = mScroller.getCurX();
                    int finalX = mScroller.getFinalX();

                    // Only the sign of the old travel is kept. Example: an 800 px center page at
                    // left 805 restarts from 405 or 1205 and animates to 805.
                    int deltaX = curOuterScrollerPosX - finalX;
                    mScroller.abortAnimation();

                    if (deltaX < 0) {
                        deltaX = -mImageViews[CENTER].getWidth() / 2;
                    } else {
                        deltaX = mImageViews[CENTER].getWidth() / 2;
                    }

                    mScroller.startScroll(mImageViews[CENTER].getLeft() + deltaX, 0, mImageViews[CENTER]
                            .getLeft(), 0,
                            getScrollDuration(mImageViews[CENTER].getWidth(), mImageViews[CENTER]
                                    .getHeight()), mPhysics);
                } else {

                    mScroller.scrollTo(mImageViews[CENTER].getLeft(), mImageViews[CENTER].getTop());
                }
                // Same position, so this does not shift pages; on the first call mFirst makes it
                // clear a missing edge neighbour.
                setImage(mCurrentPosition, false);
                if (mImageViews == null) {
                    Log.e(TAG, "full screen ImageViewTouch set is null, is released called before layout?");
                    return;
                }
                for (ImageViewTouch iv : mImageViews) {
                    if (iv != null) {
                        iv.mSuppMatrix.reset();
                        iv.setBaseMatrix(iv.mBitmapDisplayed, iv.mBaseMatrix);
                        iv.updateImageMatrix();
                    }
                }
            }
        });

        if (mImageViews != null) {
            for (ImageViewTouch iv : mImageViews) {
                if (iv != null) {
                    iv.setImageBitmap(null, true);
                }
            }
        }

        mHQDecodeTh = new HQDecodeThread();
        mHQDecodeTh.start();

        if (Constants.ENABLE_ZOOM_CONTROLS) {
            Log.d(TAG, "Enable Zoom Controls");
            setupZoomButtonController(findViewById(R.id.rootLayout));
        }

    }

    /**
     * Auto-dismiss is turned off, so the controls stay until hidden. Zooming in also requests the
     * sharp decode.
     */
    private void setupZoomButtonController(View root) {
        mZoomButtonsController = new ZoomButtonsController(root);
        View controls = mZoomButtonsController.getZoomControls();
        ImageButton zoomIn = (ImageButton)controls.findViewById(com.android.internal.R.id.zoomIn);
        zoomIn.setBackgroundResource(17302008);
        ImageButton zoomOut = (ImageButton)controls.findViewById(com.android.internal.R.id.zoomOut);
        zoomOut.setBackgroundResource(17302017);
        mZoomButtonsController.setAutoDismissed(false);
        mZoomButtonsController.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    updateZoomButtonsEnabled();
                }
            }

            public void onZoom(boolean zoomIn) {
                if (mZoomButtonsController.isVisible()) {
                    if (zoomIn) {
                        mImageViews[CENTER].zoomIn();
                        loadQualityImage(true, true);
                    } else {
                        mImageViews[CENTER].zoomOut();
                    }
                    updateZoomButtonsEnabled();
                }
            }
        });
    }

    private void showOnScreenControls() {
        if (mZoomButtonsController != null) {
            mZoomButtonsController.setVisible(true);
            updateZoomButtonsEnabled();

        }
    }

    /**
     * Zoom in is enabled below the maximum scale and zoom out above 1, both only when the center
     * page can zoom.
     */
    private void updateZoomButtonsEnabled() {
        if (mZoomButtonsController == null || !mZoomButtonsController.isVisible() || mImageViews == null || mImageViews[CENTER] == null) {
            return;
        }

        ImageViewTouch ivt = mImageViews[CENTER];
        float scale = ivt.getScale();

        mZoomButtonsController.setZoomInEnabled(scale < ivt.getMaxZoom() && ivt.canZoom());
        mZoomButtonsController.setZoomOutEnabled(scale > 1.0f && ivt.canZoom());
    }

    private static boolean mUseBestFit = false;

    private void useBestFit(boolean flag) {
        mUseBestFit = flag;
    }

    private Intent getIntent() {
        if (mContext == null) {
            return null;
        } else {
            return mContext.getIntent();
        }
    }

    private void cancelHQDecode() {
        if (mHQDecodeTh != null) {
            mHQDecodeTh.cancel();
        }
    }

    /**
     * These getters read the center page directly and are valid only between construction and
     * release, which sets mImageViews to null.
     */
    public View getCurrView() {
        return mImageViews[CENTER];
    }

    public int getCurrPosition() {
        return mCurrentPosition;
    }

    public float getCurrScale() {
        return mImageViews[CENTER].getScale();
    }

    public int getCurrOffsetX() {
        return (int)mImageViews[CENTER].getTranslateX();
    }

    public int getCurrOffsetY() {
        return (int)mImageViews[CENTER].getTranslateY();
    }

    /**
     * Scaled on-screen size, for example 800 px at scale 1.5 gives 1200; 0 when no bitmap is
     * shown.
     */
    public int getCurrImageWidth() {
        return (int)(mImageViews[CENTER].mBitmapDisplayed == null ? 0
                : mImageViews[CENTER].mBitmapDisplayed.getWidth()
                        * mImageViews[CENTER].getScale());
    }

    public int getCurrImageHeight() {
        return (int)(mImageViews[CENTER].mBitmapDisplayed == null ? 0
                : mImageViews[CENTER].mBitmapDisplayed.getHeight()
                        * mImageViews[CENTER].getScale());
    }

    public int getScrollState() {
        return mScroller.getState();
    }

    private BaseAdapter mAdapter = null;

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    private boolean mDown = false;

    /**
     * Children see the event first, but their result is ignored and the pager always returns true.
     * A down on the strip of a neighbour still showing beside the center is ignored. Example:
     * screen 320 and scroll x 300 give ox -25, so downs with x < 30 are dropped. After an accepted
     * down, events reach the center page, after the zoom controls, until ACTION_UP.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {

        super.dispatchTouchEvent(m);
        if (m.getAction() == MotionEvent.ACTION_DOWN) {
            // ignore downs on the strip of a neighbour image that is still visible
            int ox = mScroller.getScrollX() - mScreenW - 5;
            if (ox < 0) {// handle left
                int tx = -ox + 5;
                if (m.getX() < tx) {
                    return true;
                }
            } else if (ox > 0) {// handle right
                int tx = mScreenW - ox - 5;
                if (m.getX() > tx) {
                    return true;
                }
            }
            mDown = true;
        }

        if (mDown) {
            if (mAllowScroll && !mLeaveFullScreen && mImageViews != null
                    && mImageViews[CENTER] != null) {

                if (Constants.ENABLE_ZOOM_CONTROLS) {
                    if (mZoomButtonsController != null && mZoomButtonsController.onTouch(this, m)) {
                        return true;
                    }
                }
                mImageViews[CENTER].handleTouchEvent(m);
            }

            if (MotionEvent.ACTION_UP == m.getAction()) {
                mDown = false;
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are forwarded to the center page. Blocked states return false so
        // the activity can handle the key.
        return !mAllowScroll || mLeaveFullScreen || mImageViews == null || mImageViews[CENTER] == null ? false
                : event.getAction() == KeyEvent.ACTION_DOWN ? mImageViews[CENTER]
                        .handleKeyEvent(event) : false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent m) {
        if (mAllowScroll && !mLeaveFullScreen && mImageViews != null && mImageViews[CENTER] != null) {
            mImageViews[CENTER].handleTrackballEvent(m);
        }

        return true;
    }

    private void loadQualityImage(boolean bFull, boolean bHQ) {

        loadHQImage(bHQ);
    }

    /**
     * true queues the sharp decode of the center page's file; false cancels any pending one.
     */
    private void loadHQImage(boolean load) {
        if (load) {
            mImageViews[CENTER].startDecodeHQ();
        } else {
            mHQDecodeTh.cancel();
        }
    }

    private void animateScrollTo(int xNew, int yNew) {
        mScroller.startScrollTo(xNew, yNew);
    }

    private void storeIndex() {
        if (mPrefs != null) {
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putInt("position", mCurrentPosition);
            // apply writes asynchronously, so release does not wait on disk.
            edit.apply();
        }
    }

    /**
     * This view's own size is used as the screen size. A square view leaves the scroll duration
     * unchanged.
     */
    private void computeCurrScreenSize() {
        if (mContext != null) {
            mScreenW = getWidth();
            mScreenH = getHeight();
            sScrollOffset = mScreenW + sPadding;
            if (mScreenW > mScreenH) {
                // for landscape transition animation
                sBaseScrollDuration = 1000;
            } else if (mScreenW < mScreenH) {
                sBaseScrollDuration = 1200;
            }
        }
    }

    private boolean isOrientationChanged() {
        return mLastOrientation != -1 && mLastOrientation != mNewOrientation;
    }

    /**
     * An explicit orientation extra in the launching intent wins. Otherwise the preference
     * "nuorientation" is used, defaulting to 2.
     */
    private void setOrientation() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("android.intent.extra.screenOrientation")) {
            int orientation = intent.getIntExtra("android.intent.extra.screenOrientation", -1);
            if (orientation != mContext.getRequestedOrientation()) {
                mContext.setRequestedOrientation(orientation);
            }
        } else {
            requestOrientation(mContext, mPrefs);
        }
    }

    private void recalcMatrix() {
        if (mImageViews != null && mImageViews[CENTER] != null) {
            ImageViewTouch ivt = mImageViews[CENTER];
            if (ivt.mFullBitmap != null && !ivt.mFullBitmap.isRecycled()) {
                ivt.setImageBitmapResetBase(ivt.mFullBitmap, true, false);
            } else if (ivt.mThumbBitmap != null && !ivt.mThumbBitmap.isRecycled()) {
                ivt.setImageBitmapResetBase(ivt.mThumbBitmap, true, true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig != null) {
            mNewOrientation = newConfig.orientation;
        }
    }

    private static void requestOrientation(Activity activity, SharedPreferences prefs) {
        requestOrientation(activity, prefs, false);
    }

    private static void requestOrientation(Activity activity, SharedPreferences prefs,
            boolean ignoreIntentExtra) {
        int req = prefs.getInt("nuorientation", -1);
        if (req == -1) {
            req = 2;
        }
        if (!ignoreIntentExtra) {
            req = activity.getIntent().getIntExtra("android.intent.extra.screenOrientation", req);
        }
        activity.setRequestedOrientation(req);
    }

    /**
     * Ignored before layout. The new position is stored before any null checks, so a missing page
     * still leaves the position updated. Pages are shifted in copy order: going left, RIGHT takes
     * CENTER and CENTER takes LEFT; going right, the mirror. The emptied page is recycled and
     * hidden until updateViews or the draw callback reloads it. The listener hears only real
     * position changes.
     */
    private void setImage(int pos, boolean animation) {
        if (!mLayoutComplete) {
            return;
        }

        int direction = DIR_RETAIN;

        if (mCurrentPosition > pos) {
            direction = DIR_LEFT;
        } else if (mCurrentPosition < pos) {
            direction = DIR_RIGHT;
        }

        mCurrentDirection = direction;

        int oldPos = mCurrentPosition;
        mCurrentPosition = pos;

        if (mImageViews == null) {
            return;
        }
        for (ImageViewTouch v : mImageViews) {
            if (v == null) {
                return;
            }
            v.disableDrawing = false;
        }

        long t1 = System.currentTimeMillis();

        if (!mFirst) {
            // shift the three views so the new current image ends up in the center
            switch (direction) {
                case DIR_LEFT:
                    mImageViews[RIGHT].copyFrom(mImageViews[CENTER]);
                    mImageViews[CENTER].copyFrom(mImageViews[LEFT]);
                    if (mCurrentPosition <= 0)
                    {
                        mImageViews[LEFT].recycleBitmaps();
                        mImageViews[LEFT].disableDrawing = true;
                    }
                    break;
                case DIR_RIGHT:
                    mImageViews[LEFT].copyFrom(mImageViews[CENTER]);
                    mImageViews[CENTER].copyFrom(mImageViews[RIGHT]);
                    // Every position of -1 or more meets this, so after a right move the right
                    // page is recycled and hidden each time.
                    if (mCurrentPosition >= -1)
                    {
                        mImageViews[RIGHT].recycleBitmaps();
                        mImageViews[RIGHT].disableDrawing = true;
                    }
                    break;
                default:
                    break;
            }
        } else // mFirst is true (e.g. first image load)
        {
            if (mCurrentPosition <= 0)
            {
                mImageViews[LEFT].recycleBitmaps();
                mImageViews[LEFT].disableDrawing = true;
            } else if (mAdapter == null || mCurrentPosition >= mAdapter.getCount() - 1)
            {
                mImageViews[RIGHT].recycleBitmaps();
                mImageViews[RIGHT].disableDrawing = true;
            }

        }

        long t2 = System.currentTimeMillis();
        for (ImageViewTouch v : mImageViews) {
            v.mIsZooming = false;
        }

        scrollToView(direction, animation);
        if (Constants.ENABLE_ZOOM_CONTROLS) {
            showOnScreenControls();
        }
        mFirst = false;

        if (oldPos != mCurrentPosition && mOnScrollListener != null) {
            mOnScrollListener.onPositionChanged(oldPos, mCurrentPosition);
        }
    }

    /**
     * The target is always the center page at iw + sPadding. After a shift, the animation starts
     * one page away so the motion continues from where the finger left it. Example: iw 320 and a
     * left move released at scroll 40 start at 365; a right move released at 600 starts at 275.
     * Both animate to 325. DIR_RETAIN does not scroll at all.
     */
    private void scrollToView(int dir, boolean anim) {
        // compute image view size
        int iw = mImageViews[CENTER].getWidth();
        int ih = mImageViews[CENTER].getHeight();

        int xDest = iw + sPadding;
        int yDest = 0;

        int xSrc;
        int ySrc;

        if (!mFirst && dir != DIR_RETAIN) {
            // start from where the previous image was so the move is animated
            if (dir == DIR_LEFT) {
                xSrc = sPadding + iw + mScroller.getScrollX();
            } else {
                xSrc = mScroller.getScrollX() - (sPadding + iw);
            }
            ySrc = 0;
        } else {
            xSrc = xDest;
            ySrc = yDest;
        }

        if (dir != DIR_RETAIN) {

            if (anim) {
                int duration = getScrollDuration(iw, ih);
                mScroller.startScroll(xSrc, ySrc, xDest, yDest, duration, mPhysics);
            } else {

                mScroller.scrollTo(xDest, yDest);
            }
        }
    }

    /**
     * Wider-than-tall pages get 1.5 times the base, for example 1000 ms in landscape becomes 1500.
     */
    private int getScrollDuration(int w, int h) {
        int scrollDuration = sBaseScrollDuration;
        if (w > h) {
            scrollDuration = sBaseScrollDuration * 3 / 2;
        }
        return scrollDuration;
    }

    /**
     * Shutdown order: save the position, drop any queued sharp result, stop and join the decode
     * thread, then release controls, scroller, pages and indicator bitmaps. mImageViews is null
     * afterwards, so the getters and event handlers must not be called again.
     */
    public void release() {
        storeIndex();

        if (mHQDecodeTh != null) {
            mHandler.removeCallbacks(mHQDecodeCB);
            mHQDecodeTh.preStop();
            try {
                mHQDecodeTh.join();
            } catch (InterruptedException e) {
            }
            mHQDecodeTh.exit();
            mHQDecodeTh = null;
            mHQDecodeCB = null;
        }

        if (mChangeExifToFitRunnable != null) {
            mChangeExifToFitRunnable = null;
        }

        if (mZoomButtonsController != null) {
            mZoomButtonsController.setVisible(false);
            mZoomButtonsController = null;
        }

        if (mScroller != null) {
            mScroller.release();
            mScroller = null;
        }

        if (mImageViews != null) {
            mImageViews[CENTER].release();
            mImageViews[LEFT].release();
            mImageViews[RIGHT].release();
            mImageViews = null;
        }

        if (mPrefs != null) {
            mPrefs = null;
        }

        if (mDrmMsgPaint != null) {
            mDrmMsgPaint = null;
        }

        if (mVideoIndicator != null) {
            mVideoIndicator.recycle();
            mVideoIndicator = null;
        }

        if (mLoadingIndicator != null) {
            mLoadingIndicator.recycle();
            mLoadingIndicator = null;
        }

        if (mDrmBigLock != null) {
            mDrmBigLock.recycle();
            mDrmBigLock = null;
        }

        if (mCorruptIndicator != null) {
            mCorruptIndicator.recycle();
            mCorruptIndicator = null;
        }

        if (mDrmSmallLock != null) {
            mDrmSmallLock.recycle();
            mDrmSmallLock = null;
        }

        if (mContext != null) {
            mContext = null;
        }
        System.gc();
    }

    private void pauseThread() {
        cancelHQDecode();
    }

    /**
     * set an ImageViewTouchBase adapter
     * 
     * @param adapter {@link android.widget.Adapter} object
     */
    public void setAdapter(BaseAdapter adapter) {

        // The observer is unregistered from the old adapter and registered on the new one. A null
        // adapter empties the pager.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }

        mAdapter = adapter;

        // A null adapter empties every page, cancels decoding, stops any scroll and jumps back to
        // the center page; mScroller must still exist here.
        if (adapter == null) {
            mImageViews[LEFT].forceRecycleBitmaps();
            mImageViews[CENTER].forceRecycleBitmaps();
            mImageViews[RIGHT].forceRecycleBitmaps();

            if (mHQDecodeTh != null) {
                mHQDecodeTh.cancel();
            }
            if (mScroller.isScrolling()) {
                mScroller.abortAnimation();
            }
            mScroller.scrollTo(mImageViews[CENTER].getLeft(), mImageViews[CENTER].getTop());

        } else {
            updateViews(true);
        }
    }

    /**
     * No range check is done here; updateViews clamps to count - 1. Example: with 10 items,
     * setPosition(12) loads position 9 and the listener receives (old, 9). The view does not
     * scroll.
     */
    public void setPosition(int position) {
        final int oldPos = mCurrentPosition;
        mCurrentPosition = position;

        if (oldPos != position) {
            updateViews(true);
        }
        if (oldPos != mCurrentPosition && mOnScrollListener != null) {
            mOnScrollListener.onPositionChanged(oldPos, mCurrentPosition);
        }

    }

    public void showTagGroup(boolean show) {
        if (mTagGroup != null) {
            final int visiablty = show ? View.VISIBLE : View.GONE;
            mTagGroup.setVisibility(visiablty);
        }
    }

    public void addViewToTagGroup(View view, AbsoluteLayout.LayoutParams lp) {
        if (view != null && mTagGroup != null) {
            mTagGroup.addView(view, lp);
        }
    }

    public void removeViewFromTagGroup(View view) {
        if (view != null && mTagGroup != null) {
            mTagGroup.removeView(view);
        }
    }

    public void clearTagGroup() {
        if (mTagGroup != null) {
            mTagGroup.removeAllViews();
        }
    }

    public boolean isZoom() {
        return mImageViews[CENTER].getScale() > 1.0f;
    }

    /**
     * For animated items the play icon's size is used, for DRM items the thumbnail's size. A hit
     * is a point inside that size centered in the view, borders included. Example: view 480x800
     * and a 100x100 icon give x 190..290 and y 350..450.
     */
    public boolean isHitIndicator(int x, int y) {
        ImageViewTouch iv = mImageViews[CENTER];
        if (iv.mbDrm || iv.mType == ImageViewTouch.TYPE_ANIMATED) {
            Bitmap b = null;
            if (iv.mType == ImageViewTouch.TYPE_ANIMATED) {
                b = mVideoIndicator;
            } else if (iv.mbDrm) {
                b = iv.mThumbBitmap;
            }
            if (b != null) {
                int w = getWidth();
                int h = getHeight();
                if (w <= 0 || h <= 0) {
                    return false;
                }
                int ww = b.getWidth();
                int wh = b.getHeight();
                if (ww <= 0 || wh <= 0) {
                    return false;
                }
                ww = (w - ww) >> 1;
                wh = (h - wh) >> 1;
                if (x < ww || x > w - ww || y < wh || y > h - wh) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    public void setOnHighQualityPhotoHandler(OnHighQualityPhotoListener handler) {
        mOnHighQualityPhotoListener = handler;
    }

    /**
     * You can listen to the scroll states and positions
     * 
     * @param l
     */
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    public void setOnZoomListener(OnZoomListener l) {
        mOnZoomListener = l;
    }

    public void setOnPanListener(OnPanListener l) {
        mOnPanListener = l;
    }

    /**
     * Clamps the position to the adapter size. With an empty adapter that gives -1, which is still
     * passed to getView for the center page, so adapters must handle it. The center reloads only
     * at scale 1 or below. Neighbours reload on demand or when recycled or waiting for an EXIF
     * fix. Each page is passed to getView as the view to fill, with this pager as parent.
     */
    private void updateViews(boolean enterNow) {
        if (mAdapter != null) {
            if (mCurrentPosition >= mAdapter.getCount()) {
                mCurrentPosition = mAdapter.getCount() - 1;
            }
            if (mImageViews[CENTER].getScale() <= 1.0f
                    && (enterNow || mImageViews[CENTER].mbExif)) {
                mAdapter.getView(mCurrentPosition, mImageViews[CENTER], this);
            }

            if (mCurrentPosition > 0
                    && (enterNow || mImageViews[LEFT].isBitmapRecycled() || mImageViews[LEFT].mbExif)) {
                // set up left img
                mAdapter.getView(mCurrentPosition - 1, mImageViews[LEFT], this);
                mImageViews[LEFT].disableDrawing = false;
            }

            if (mCurrentPosition < mAdapter.getCount() - 1
                    && (enterNow || mImageViews[RIGHT].isBitmapRecycled() || mImageViews[RIGHT].mbExif)) {
                // set up right img
                mAdapter.getView(mCurrentPosition + 1, mImageViews[RIGHT], this);
                mImageViews[RIGHT].disableDrawing = false;
            }

        }
    }

    private void updateViews() {
        updateViews(false);
    }

    /**
     * Reloads the current item from the adapter.
     */
    public void notifyDataChanged(int position) {
        // Reloads the center page for the given position even while zoomed in; the position is not
        // checked against the adapter.
        if (mAdapter != null) {
            mAdapter.getView(position, mImageViews[CENTER], this);
        }
    }

    /**
     * Set latest loaded indicator
     */
    public void setLoadedIndicator(Bitmap bitmap) {
        mLoadingIndicator = bitmap;
    }

    public void setDisplayBitmap(Bitmap btm, Matrix matrix) {
        mImageViews[CENTER].setDisplayBitmap(btm, matrix);

    }

    /**
     * The return value of onItemClick decides whether a confirmed single tap consumes the touch
     * event.
     */
    public interface OnItemClickListener {
        /**
         * Called when the current image is tapped.
         */
        public boolean onItemClick(View parent, View view, int position, MotionEvent m);

    }

    private OnItemClickListener mItemClickListener = null;

    private OnHighQualityPhotoListener mOnHighQualityPhotoListener = null;

    private OnScrollListener mOnScrollListener = null;

    private OnZoomListener mOnZoomListener = null;

    private OnPanListener mOnPanListener = null;

    /**
     * A single observer reused across adapters; setAdapter moves it from the old adapter to the
     * new one.
     */
    private ViewDataSetObserver mDataSetObserver = new ViewDataSetObserver();

}
