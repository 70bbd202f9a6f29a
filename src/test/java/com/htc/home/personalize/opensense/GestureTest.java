/*
 * Feeds a Gesture synthetic touches and counts the clicks its listener receives. touch sends a
 * down at (100, 100) and an up 40 ms later at upX, then advances the main looper one second so any
 * posted click runs before the assertions.
 */
package com.htc.home.personalize.opensense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The photo viewer's gesture recogniser: which touches it reports as a click. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GestureTest {
    /**
     * Counts onClick calls across all touches of a test.
     */
    private int mClicks;

    private void touch(Gesture gesture, long downTime, float upX) {
        gesture.recognize(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, 100, 0));
        gesture.recognize(MotionEvent.obtain(downTime, downTime + 40, MotionEvent.ACTION_UP, upX, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTapIsAClickAndAFastSwipeIsNot() {
        Gesture gesture = new Gesture();
        gesture.setListener(gesture.new DefaultListener() {
            @Override
            public boolean onClick(Gesture.ClickBehavior click) {
                mClicks++;
                return true;
            }
        });
        // The first event a gesture sees only starts its history.
        touch(gesture, 1000, 100);

        // Starts and ends at x = 100, so the tap is reported as one click.
        touch(gesture, 5000, 100);
        assertEquals(1, mClicks);
        // Moves 300 pixels in 40 ms, a fast swipe, so the count stays at 1.
        touch(gesture, 9000, 400);
        assertEquals(1, mClicks);
    }
}
