/*
 * Turns a stream of Android touch events into gesture codes and listener callbacks. recognize
 * copies each MotionEvent into an Event recycled from a three-slot RingQueue. It passes that Event
 * to each IBehavior in mBehaviorChain, in priority order, until one stops bubbling, then stores
 * the event as history and returns that behavior's gesture code. Behaviors call the
 * GestureListener directly and share state through outer fields: mLastEvt holds the previous
 * event, the click flags are read later by GestureHandler, and DragBehavior reads and resets
 * ZoomBehavior's gesture. RingQueue's obtain and put must run in pairs, as recognize does.
 */
package com.htc.home.personalize.opensense;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.htc.htcjavaflag.HtcBuildFlag;

import java.util.ArrayList;

import junit.framework.Assert;

////////////////////////////////////////////////////////////////////////////////
///                              Gesture                                    ///
///  Predefined gestures; further ones can be added through                ///
///  IBehavior.analysis via addBehavior                                     ///
///----------------------------------------------------------------------////
public class Gesture {
    /**
     * Codes returned by recognize; GESTURE_NONE comes from DefaultBehavior, which ends the chain.
     */
    public static final int GESTURE_NONE = 1;

    public static final int GESTURE_CLICK = 6;

    public static final int GESTURE_DOUBLE_CLICK = 7;

    /**
     * Direct Manipulate
     */
    public static final int TAP = 0x00;
    public static final int GESTURE_SELECT = 0x02;
    public static final int GESTURE_SELECT_HOLD = 0x03;

    public static final int GESTURE_DRAG = 0x04;
    public static final int GESTURE_MULTI_DRAG = 0x05;

    public static final int GESTURE_ZOOM_IN = 0x08;
    public static final int GESTURE_ZOOM_OUT = 0x09;
    public static final int GESTURE_ROTATE = 0x0b;
    /**
     * The second finger codes are stored in ZoomBehavior.gesture, and DragBehavior treats
     * GESTURE_SECOND_FINGER_UP as a new drag anchor.
     */
    public static final int GESTURE_SECOND_FINGER_DOWN = 0xc;
    public static final int GESTURE_SECOND_FINGER_UP = 0xd ;
    public static final int GESTURE_BOTH_FINGER_UP = 0xe;
    
    private static final String TAG = "Gesture";
    
    /**
     * System timeouts in milliseconds, read once when the class loads.
     */
    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final long DOUBLE_TAP_TIMEOUT = getDoubleTapTimeOut();
    private MotionEvent mCurMotionEvent;
    
    /**
     * Priority order, highest first: any added behaviors, click, double click, zoom (only with the
     * multi-touch flag), drag, default.
     */
    protected ArrayList<IBehavior> mBehaviorChain = new ArrayList<IBehavior>();
    /**
     * Behavior that stopped bubbling on the latest event, or the last one in the chain if none
     * did.
     */
    protected IBehavior mActiveBehavior = null;
    protected final IBehavior mDefaultBehavior = new DefaultBehavior();
    protected RingQueue mHistory = new RingQueue();
    /**
     * Event that came before the one being analysed; null when there is no history yet, as on the
     * first event fed in.
     */
    private Gesture.Event mLastEvt;
    
    GestureListener mListener;
    GestureListener mDefaultListener = new DefaultListener();
    private Handler mHandler = new GestureHandler();
    private Gesture.ClickBehavior mClickBehavior;
    /**
     * Set by DoubleClickBehavior on a matched second up and cleared on an unmatched up; it
     * suppresses the delayed single click.
     */
    private boolean mDoubleTap;
    /**
     * Cleared on each down and set on a quick, short up by ClickBehavior, then read by
     * GestureHandler.
     */
    public boolean mClickTap;
    private Gesture.ZoomBehavior mZoomBehavior;
    private Gesture.DragBehavior mDragBehavior;
    
    /**
     * Uses 400 ms for one device flag value and the system double tap timeout for every other.
     */
    private static long getDoubleTapTimeOut() {
		long timeOut;
		switch (HtcBuildFlag.Htc_DEVICE_flag) {
		case 8:
			timeOut = 400;
			break;
		default:
			timeOut = ViewConfiguration.getDoubleTapTimeout();
		}

        return timeOut;
	}
    
    public Gesture() {
        this(null);
    }
    
    /**
     * A null listener is replaced by the no-op DefaultListener, so behaviors can call mListener
     * without checks. The default behavior is added last because it always stops bubbling.
     */
    public Gesture(GestureListener listener) {
        if (listener == null) {
            mListener = mDefaultListener;
        } else {
            mListener = listener;
        }
        mClickBehavior = new ClickBehavior();
        mBehaviorChain.add(mClickBehavior);
        mBehaviorChain.add(new DoubleClickBehavior());
        mZoomBehavior = new ZoomBehavior();
        if (HtcBuildFlag.HtcMultiTouchFlag) {
            mBehaviorChain.add(mZoomBehavior);
        }
        mDragBehavior = new DragBehavior();
        mBehaviorChain.add(mDragBehavior);
        mBehaviorChain.add(mDefaultBehavior); // default
        
        mActiveBehavior = mDefaultBehavior;
    }

    /**
     * Same null rule as the constructor: null restores the no-op listener.
     */
    public void setListener(GestureListener gl) {
        mListener = (gl == null) ? mDefaultListener : gl;
    }
    
    /**
     * Inserts at index 0, so the newest added behavior runs before all others and the default
     * stays last.
     */
    public void addBehavior(IBehavior behavior) {
        mBehaviorChain.add(0, behavior);
	}

    /**
     * Debug text for an action code; unmatched codes are masked to their low four bits to spot
     * non-primary pointer down and up.
     */
    private String action2Str(int action) {
        String str = "unknown action (" + action + ")";

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            str = "action down";
            break;
        case MotionEvent.ACTION_UP:
            str = "action up";
            break;
        case MotionEvent.ACTION_CANCEL:
            str = "action cancel";
            break;
        case MotionEvent.ACTION_OUTSIDE:
            str = "action outside";
            break;
        case MotionEvent.ACTION_MOVE:
            str = "action move";
            break;
        default:

            if ((action & 0xF) == MotionEvent.ACTION_POINTER_1_DOWN) {
                str = "action non-primary pointer down " + action;
            }

            if ((action & 0xF) == MotionEvent.ACTION_POINTER_1_UP) {
                str = "action non-primary pointer up " + action;
            }
            break;
        }

        return str;
    }
    
    /**
     * Motion recognition procedure
     * 1. transform to internal event MotionEvent => Event 
     * 2. do motion analysis in Behavior.analysis(Event) 
     * 3. backup every event to RingQueue for history use 
     * 4. return highest priority Behavior's gesture()
     */
    public int recognize(MotionEvent me) {
        // Convert 'me' to 'Event'.
        // Do analysis
        mCurMotionEvent = me;

        // Returns null only when obtain is called twice without a put; then nothing is analysed
        // and GESTURE_NONE is returned.
        Event evt = mHistory.obtain(me);
        if (evt != null) {
        	// Read after obtain but before put, so index 0 is the previous event, not the slot now
        	// being reused.
        	mLastEvt = mHistory.getLastEvt();
        	IBehavior behaviorCurrent = mDefaultBehavior;
			// Each behavior sees the event until one clears its bubble flag; if none does,
			// behaviorCurrent ends as the last behavior in the chain.
			for (IBehavior behavior : mBehaviorChain) {
				behaviorCurrent = behavior;
				behaviorCurrent.analysis(evt);
				if (!behaviorCurrent.isBubble()) {
					break;
				}
			}
			mActiveBehavior = behaviorCurrent; // Store the current behavior
			// Completes the obtain/put pair; skipping it would make the next obtain find the ring
			// full and return null.
			mHistory.put(evt);
            return mActiveBehavior.gesture();
        }
        return mDefaultBehavior.gesture();
    }

    /**
     * Logs the action, the first pointer's coordinates and the pointer count at debug level.
     */
    public static void dumpEvent(MotionEvent me) {
        StringBuilder sb = new StringBuilder();
        int action = me.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            sb.append("Action: Down");
            break;
        case MotionEvent.ACTION_UP:
            sb.append("Action: Up");
            break;
        case MotionEvent.ACTION_MOVE:
            sb.append("Action: Move");
            break;
        case MotionEvent.ACTION_CANCEL:
            sb.append("Action: Cancel");
            break;
        case MotionEvent.ACTION_OUTSIDE:
            sb.append("Action: Outside");
            break;
        default:
            if ((me.getAction() & 0xF) == MotionEvent.ACTION_POINTER_DOWN) {
                sb.append("Action: Non-primary pointer down");
            } else {
                sb.append("Action: Unknown ");
                sb.append(me.getAction());
            }
        }
        sb.append(" , x: ");
        sb.append(me.getX());
        sb.append(" , y: ");
        sb.append(me.getY());
        sb.append(", Fingers: ");
        sb.append(me.getPointerCount());
        Log.d(TAG, sb.toString());
    }
    
    /**
     * Index 0 is the most recent stored event; see RingQueue.getHisotry for when this yields null.
     */
    public Event getHistory(int index) {
        return mHistory.getHisotry(index);
    }
    
    public IBehavior getActiveBehavior() {
        return mActiveBehavior;
    }

    /**
     * Offset from the drag's down point to the latest drag position, as DragBehavior computes it.
     */
    public float getDragDistanceX() {
    	return mDragBehavior.getDragDistanceX();
    }
    
    public float getDragDistanceY() {
    	return mDragBehavior.getDragDistanceY();
    }

    /**
     * No-op listener used when none is supplied; every callback returns false.
     */
    public class DefaultListener implements GestureListener {
        @Override public boolean onDown(Gesture.DefaultBehavior none) { return false; }

        @Override public boolean onUp(Gesture.DefaultBehavior none) { return false; }

        @Override public boolean onClick(Gesture.ClickBehavior click) { return false; }
        
        @Override public boolean onDoubleTap(Gesture.DoubleClickBehavior doubleTap) { return false; }
        
        @Override public boolean onDrag(Gesture.DragBehavior drag) { return false; }
        
        @Override public boolean onZoomIn(Gesture.ZoomBehavior zoom) { return false; }

        @Override public boolean onZoomOut(Gesture.ZoomBehavior zoom) { return false; }
        
        @Override public boolean onSecondFingerDown(Gesture.ZoomBehavior zoom) { return false; }

        @Override public boolean onSecondFingerUp(Gesture.ZoomBehavior zoom) { return false; }
        
        @Override public boolean onBothFingerUp(ZoomBehavior zoomBehavior) { return false; }
    }
    
    /**
     * Callbacks made from inside behavior analysis, on the thread calling recognize, except
     * onClick, which arrives later through GestureHandler. The behaviors in this class ignore the
     * returned boolean.
     */
    public interface GestureListener {
    	public boolean onBothFingerUp(ZoomBehavior zoomBehavior);
        public boolean onDown(Gesture.DefaultBehavior none);
        public boolean onUp(Gesture.DefaultBehavior none);
        public boolean onClick(Gesture.ClickBehavior click);
        public boolean onDoubleTap(Gesture.DoubleClickBehavior doubleTap);
        public boolean onDrag(Gesture.DragBehavior drag);
        public boolean onZoomIn(Gesture.ZoomBehavior zoom);
        public boolean onZoomOut(Gesture.ZoomBehavior zoom);
        public boolean onSecondFingerDown(Gesture.ZoomBehavior zoom);
        public boolean onSecondFingerUp(Gesture.ZoomBehavior zoom);
    }
    
    /**
     * gesture is read by recognize after analysis; isBubble decides whether lower-priority
     * behaviors also see the event.
     */
    interface IBehavior {
        public String gestureStr();
        public int gesture();
        public void analysis(Event me);
        public boolean isBubble();
    }
    
    /**
     * Base for behaviors; subclasses call super.analysis first so that each event starts with
     * bubbling on.
     */
    abstract class Behavior implements IBehavior {
        protected final int OFFSET_X = 8;
        protected final int OFFSET_Y = 8;
        protected boolean mBubble = true;    // event will bubble to low priority behavior 
        
        /**
         * Resets the flag so a stop from an earlier event does not carry over.
         */
        public void analysis(Event me) {
            mBubble = true;
        }

        public boolean isBubble() {
            return mBubble;
        }
        
        public void stopBubble() {
            mBubble = false;
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    ///                              Default Behavior                            ///
    ////////////////////////////////////////////////////////////////////////////////
    class DefaultBehavior extends Behavior {
        public String gestureStr() {
            return "Gesture_None";     
        }
        
        public int gesture() {
            return GESTURE_NONE;  
        }

        /**
         * Calls onUp on an up with at most one finger and onDown on a single-finger down.
         */
        public void analysis(Event me) {
            super.analysis(me);
            int fingers = me.mFingers;
            if(me.mAction == MotionEvent.ACTION_UP){
	            if(fingers<=1){
	            	mListener.onUp(this);
	            }
            }else if(me.mAction == MotionEvent.ACTION_DOWN && fingers == 1){
            	mListener.onDown(this);
            }
            // Always stops, so any behavior after this one in the chain is never reached.
            stopBubble();
        }
    }
    ////////////////////////////////////////////////////////////////////////////////
    ///                              Select Behavior                            ///
    ////////////////////////////////////////////////////////////////////////////////
    class SelectBehavior extends Behavior {
        int gesture = GESTURE_SELECT;
        
        public String gestureStr() {
            return ((gesture== GESTURE_SELECT) ?
                "Gesture_Select" : "Gesture_Select_Holad") ;
        }
        
        public int gesture() {
            return gesture;
        }

        public void analysis(Event me) {
            super.analysis(me);
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    ///                              Click Behavior                            ///
    ////////////////////////////////////////////////////////////////////////////////
    class ClickBehavior extends Behavior {
        
        public String gestureStr() {
            return "Gesture_Click";
        }

        public int gesture() {
            return GESTURE_CLICK;
        }

        /**
         * Time and position of the last down; the up is measured against these.
         */
        private long lastTime = 0L;
        private float mDownX;
        private float mDownY;

        public void analysis(Event me) {
            super.analysis(me);
            // Returns with nothing recorded when there is no previous event, such as the very
            // first event.
            if (mLastEvt == null) {
                return;
            }
            if (me.mAction == MotionEvent.ACTION_DOWN) {
            	lastTime = me.mTime;
            	mDownX = me.mX;
            	mDownY = me.mY;
            	mClickTap = false;
            	// Each down schedules one check after DOUBLE_TAP_TIMEOUT. Example with a 300 ms
            	// timeout: down 0, up 100, down 200, up 300. The message at 300 finds mClickTap
            	// cleared by the second down, and the one at 500 finds mDoubleTap set, so no click
            	// is reported.
            	mHandler.sendEmptyMessageDelayed(0, DOUBLE_TAP_TIMEOUT);
            } else if (me.mAction == MotionEvent.ACTION_UP) {
            	// A tap counts only if the up comes within TAP_TIMEOUT of the down and within the
            	// double tap's slop of it. GestureHandler reads the result later; recognize does
            	// not return it.
            	if (((me.mTime - lastTime) < TAP_TIMEOUT)
            	        && (Math.abs(me.mX - mDownX) < DoubleClickBehavior.DoubleTapSlopX)
            	        && (Math.abs(me.mY - mDownY) < DoubleClickBehavior.DoubleTapSlopY)) {
            		mClickTap = true;
            		lastTime = 0L;
            	} else {
            		mClickTap = false;
            	}
            }
        }

		public float getX() {
			return mDownX;
		}
		
		public float getY() {
			return mDownY;
		}
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///                              Double Click Behavior                 ///
    ////////////////////////////////////////////////////////////////////////////////
    class DoubleClickBehavior extends Behavior {

		public String gestureStr() {
            return "Gesture_Double_Click";
        }

        public int gesture() {
            return GESTURE_DOUBLE_CLICK;  
        }
        
        /**
         * Pixel tolerance on each axis between the two ups of a double tap; ClickBehavior also
         * uses it for a single tap.
         */
        private static  final int DoubleTapSlopX = 75;
        private static  final int DoubleTapSlopY = 75;

        /**
         * Time of the stored first up; 0 means no first tap is waiting.
         */
        private long lastTime = 0L;
		private float tapX;
		private float tapY;

        public void analysis(Event me) {
            super.analysis(me);
            
            if (me.mAction == MotionEvent.ACTION_UP) {
                // Compares this up with the stored one. For example, ups at 1000 and 1250 ms with
                // a 300 ms timeout, 40 px apart on each axis, count as a double tap.
                if (((me.mTime - lastTime) < DOUBLE_TAP_TIMEOUT)
                        && (Math.abs(me.mX - tapX) < DoubleTapSlopX)
                        && (Math.abs(me.mY - tapY) < DoubleTapSlopY)) {
                    
                    if (me.mAction == MotionEvent.ACTION_UP) {
                        mDoubleTap = true;
                        mListener.onDoubleTap(this);
                        stopBubble();
                        // Clearing the time stops a third quick up from pairing with the second
                        // one.
                        lastTime = 0L;              
                    }
                }
                else {
                    // An unmatched up becomes the first tap of a possible double tap.
                    tapX = me.mX;
                    tapY = me.mY;
                    lastTime = me.mTime;
                    mDoubleTap = false;
                }
            }
        }
        
		public float getX() {
			return tapX;
		}
		
		public float getY() {
			return tapY;
		}
    }
            
    ///////////////////////////////////////////////////////////////////////////////
    ///                              Drag Behavior                             ///
    ////////////////////////////////////////////////////////////////////////////////
    class DragBehavior extends Behavior {
        int gesture = GESTURE_DRAG;
        float mLastX =  0, mLastY = 0;
        float mDeltaX = 0, mDeltaY = 0;
        /**
         * Holds a copy, because RingQueue reuses its Event objects and a kept reference would
         * later show other data.
         */
        Event mDownEvt = new Event();
        
        public int gesture() {
            return GESTURE_DRAG;  
        }
        
        public String gestureStr() {
            return "GESTURE_DRAG";     
        }

        public void analysis(Event me) {
            super.analysis(me);
            // A second finger lifting re-anchors the drag at the remaining finger's position, so
            // the next move's delta doesn't jump.
            if ((me.mAction == MotionEvent.ACTION_DOWN) || mZoomBehavior.gesture == GESTURE_SECOND_FINGER_UP) {
            	mDownEvt.copy(me);
            	mLastX = me.mX;
            	mLastY = me.mY;
                if (mZoomBehavior.gesture == GESTURE_SECOND_FINGER_UP) {
                    // Resetting the zoom code makes the re-anchor happen only once per finger
                    // lift.
                    mZoomBehavior.gesture = GESTURE_ZOOM_IN;
                }
            } else if ((me.mAction == MotionEvent.ACTION_MOVE) && (mLastEvt == null || mLastEvt.mFingers < 2)) {
            	// Without a previous event the deltas keep their old values; the last position is
            	// still updated.
            	if (mLastEvt!=null) {
	            	mDeltaX = me.mX-mLastX;
	            	mDeltaY = me.mY-mLastY;
            	}
            	mLastX = me.mX;
            	mLastY = me.mY;
            	mListener.onDrag(this);
            	// Only a single-finger move stops the chain; moves right after a two-finger event
            	// fall through to the default behavior.
            	stopBubble();
            }
        }
        
        public float getDistanceX() {
        	return mDeltaX;
        }

        public float getDistanceY() {
        	return mDeltaY;
        }
        
        /**
         * Down point minus current point, so a finger moving from x=100 to x=40 gives 60.
         */
        public float getDragDistanceX() {
        	return mDownEvt.mX - mLastX;
        }
        
        public float getDragDistanceY() {
        	return mDownEvt.mY - mLastY;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///                              Zoom Behavior                              ///
    ////////////////////////////////////////////////////////////////////////////////
    class ZoomBehavior extends Behavior {
        /**
         * Minimum change, in pixels, in the distance between the two pointers for a move to count
         * as a zoom.
         */
        private static final float Threhold = 2.01f;
        int gesture = GESTURE_ZOOM_IN;
		/**
		 * Copy of the event where the second finger came down or lifted; the center getters
		 * average its two pointers.
		 */
		Event mLast2DownEvt = new Event();
		private float mMoveX;
		private float mMoveY;
		/**
		 * Absolute distance change of the last accepted zoom step.
		 */
		private float mWeight = 1;
        
        public String gestureStr() {
            return ((gesture==GESTURE_ZOOM_IN) ?
                    "Gesture_Zoom_In" : "Gesture_Zoom_Out");     
        }

        public int gesture() {
            return gesture;  
        }

        public void analysis(Event me) {
            super.analysis(me);
            if (mLastEvt == null) {
                return;
            }
            // The action is masked to its low four bits to drop the pointer index. A pointer up
            // with two fingers after a two-finger move marks the second finger lifting.
            if (mLastEvt.mAction == MotionEvent.ACTION_MOVE
            		&& mLastEvt.mFingers == 2 && (me.mAction & 0xF) == MotionEvent.ACTION_POINTER_UP && me.mFingers == 2) {
            	mLast2DownEvt.copy(me);
            	gesture = GESTURE_SECOND_FINGER_UP;
            	mListener.onSecondFingerUp(this);
                stopBubble();
            } else if (me.mAction == MotionEvent.ACTION_MOVE) {
                // The first move with two or more fingers, after a single-finger event or a
                // pointer down, reports the second finger landing instead of a zoom.
                if (((mLastEvt.mFingers == 1) ||
                        (((mLastEvt.mAction & 0xF) == MotionEvent.ACTION_POINTER_DOWN) && 
                                (mLastEvt.mFingers == 2))) && me.mFingers >= 2) {
                    mLast2DownEvt.copy(me);
                    gesture = GESTURE_SECOND_FINGER_DOWN;
                    mListener.onSecondFingerDown(this);
                    stopBubble();
                } else if (me.mFingers >= 2) {
                    // Distance between the first two pointers in the previous and current event.
                    // Example: (0,0),(100,0) then (0,0),(105,0) gives lengths 100 and 105, a
                    // change of 5, so zoom in with weight 5.
                    float lastDeltaX = mLastEvt.mX - mLastEvt.mX2;
                    float lastDeltaY = mLastEvt.mY - mLastEvt.mY2;
                    float deltaX = me.mX - me.mX2;
                    float deltaY = me.mY - me.mY2;
                    float curLen = (float) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)); // cur_len
                    float lastLen = (float) Math.sqrt(Math.pow(lastDeltaX, 2) + Math.pow(lastDeltaY, 2));
                    float lenChange = (curLen - lastLen);
                    // Changes under the threshold return with bubbling still on, so drag and
                    // default behaviors still see the event.
                    if (Math.abs(lenChange) < Threhold) {
                    	return;
                    }
                    mWeight = Math.abs(lenChange);
                    // Per-axis change of the pointer-to-pointer vector, not of either pointer's
                    // position.
                    mMoveX = Math.abs(deltaX - lastDeltaX);
                    mMoveY = Math.abs(deltaY - lastDeltaY);
                    if (lenChange > 0) {
                        gesture = GESTURE_ZOOM_IN;
                        mListener.onZoomIn(this);
                        stopBubble();
                    } else if (lenChange < 0) {
                        gesture = GESTURE_ZOOM_OUT;
                        mListener.onZoomOut(this);
                        stopBubble();
                    }
                }
            }
        }
        
        public float getMovementX() {
        	return mMoveX;
        }

        public float getMovementY() {
        	return mMoveY;
        }
        
        public float weight() {
        	return mWeight;
        }
        
        /**
         * Midpoint of the two pointers at the last second finger down or up.
         */
        public float getCenterX() {
			return (mLast2DownEvt.mX + mLast2DownEvt.mX2) / 2;
		}
        
        public float getCenterY() {
			return (mLast2DownEvt.mY + mLast2DownEvt.mY2) / 2;
		}
    }
    
    /**
     * Internal event representation using MotionEvent as raw inputs
     */
    class Event {
        int mAction = 0;
        int mFingers = 0;
        float mX = 0.0f;
        float mY = 0.0f;
        /**
         * Second pointer's position, or a copy of the first when only one pointer is down, which
         * makes the pointer distance 0.
         */
        float mX2 = 0.0f;
        float mY2 = 0.0f;
        long mTime = 0L;
        
        public Event() {
        }
        
        /**
         * Copies every field by value, so the copy is unaffected when the ring reuses the source.
         */
        void copy(Event src) {
            mAction = src.mAction;
            mFingers = src.mFingers;
            mX = src.mX;
            mY = src.mY;
            mX2 = src.mX2;
            mY2 = src.mY2;
            mTime = src.mTime;
        }
    }

    /**
     * Ring Buffer
     */
    class RingQueue {
        /**
         * Slots fill by add until SIZE entries exist, then are reused in place. mHead is the next
         * slot put writes, and mTail is the next slot obtain takes once the ring is filled.
         */
        ArrayList<Event> mRing = null;
        int mHead = 0;
        int mTail = 0;
        static final int SIZE = 3;
        
        RingQueue() {
            mRing = new ArrayList<Event>(RingQueue.SIZE);
        }
        
        /**
         * Is ring full
         */
        boolean isFull() {
            // True only when obtain has taken a slot and no put has followed, leaving the tail one
            // ahead of the head.
            return ( ((mHead == ((mTail+1)%SIZE)) && isRing()) ? true : false);
        }
        
        /**
         * Is ring empty
         */
        boolean isEmpty() {
            // Once the ring is filled, head and tail are equal after every completed obtain/put
            // pair and differ only between the two calls.
            return ((mHead==mTail) ? true : false);
        }
        
        /**
         * Ring is initialized
         */
        boolean isRing() {
            return ((mRing.size() >= SIZE) ? true : false);
        }
        

        Event getHisotry(int index) {
            if (index >= SIZE || isEmpty()) {
                return null;
            }
            // Walks back from the slot before the head. For example, with head 0 and a filled
            // ring, index 0 gives -1, which wraps to slot 2.
            int lastIndex = mHead - index - 1;
            if (isRing() == true) {
                if (lastIndex < 0) {
                    lastIndex += SIZE;
                }
            }
            else if (lastIndex < 0) {
                return null;
            }
            
            return mRing.get(lastIndex);
        }

        void put(Event me) {
            if (me == null) {
                Assert.assertNotNull("Event can't null", me);
                return;
            }
            
            // A full ring means put came without a matching obtain; the assertion always fails
            // with this message.
            if (isFull()) {
                Assert.assertNotNull("Ring is full can't put anymore! Check obtain, put pair", null);
                return;
            }

            if (isRing() == false ) {
                mRing.add(me);
            }
            else {
                // This slot is the one obtain just reused, so the event object is written back in
                // place.
                mRing.set(mHead, me);   // replace the oldest entry with the new one
            }
            
            mHead = (mHead + 1) % SIZE;
        }

        /**
         * Be sure paired with put, otherwise assert will prompt
         */
        public Event obtain(MotionEvent me) {
            // Until the ring has SIZE entries, each event is new; after that the slot at the tail,
            // the oldest, is overwritten, so older history shrinks to two entries during analysis.
            Event evt = null;
            if (isRing() == false) {
                evt = new Event();                
            }
            else {
                // A second obtain without a put would reach a slot that is still needed, so it
                // fails and returns null.
                if (isFull()) {
                    Assert.assertNotNull("Ring's Tail can't over exceed Head! Check obtain, put pair", null);
                    return null;
                }
                evt = mRing.get(mTail);
                mTail = (mTail + 1) % SIZE;
            }
            
            evt.mAction = me.getAction();
            evt.mFingers = me.getPointerCount();
            evt.mX = me.getX();
            evt.mY = me.getY();
            // Only the first two pointers are kept; any more are dropped.
            if(evt.mFingers>= 2){
            	evt.mX2 = me.getX(1);
                evt.mY2 = me.getY(1);
            }else{
            	evt.mX2 = evt.mX;
            	evt.mY2 = evt.mY;
            }
            evt.mTime = me.getEventTime();
            return evt;
        }
        
        /**
         * Same index rule as getHisotry(0), reached through the outer Gesture method.
         */
        public Event getLastEvt(){
        	Event evt = getHistory(0);
        	return evt;
        }
    }
    
    class Vector2 {
        int x = 0, y=0;
        
        /**
         * Returns a new vector holding this minus mv, per component.
         */
        public Vector2 sub(Vector2 mv) {
            Vector2 ret = new Vector2();
            ret.x = this.x - mv.x;
            ret.y = this.y - mv.y;
            return ret;
        }
    }

    /**
     * Built by the field initializer with the no-argument Handler constructor, so it posts to the
     * looper of the thread that creates the Gesture.
     */
    private class GestureHandler extends Handler {
    	GestureHandler() {
    		super();
    	}
    	
    	GestureHandler(Handler handler) {
    		super(handler.getLooper());
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    			case 0:
    				// A click is reported only if no double tap matched and the latest up was a
    				// quick, short tap.
    				if (!mDoubleTap && mClickTap)
    					mListener.onClick(mClickBehavior);
    				break;
    			default:
    				throw new RuntimeException("Unknown message " + msg); //never
    		}
    	}
    }
}
