/*
 * Feeds every touch on a view to a GestureDetector and turns a finished fling into one of three
 * callbacks, which are empty unless overridden. onTouch returns the detector's result, so the view
 * keeps receiving a gesture's events as long as the detector accepts them.
 */
package com.brivolin.checkin;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a view into swipe calls: a horizontal fling calls onSwipeRight or onSwipeLeft, a
 * downward one onSwipeBottom. Subclasses override the ones they need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Both thresholds are in raw MotionEvent units: pixels of travel and pixels per second of
     * fling speed.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context, SharedPreferences prefs) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A fling is reported only for a gesture whose down event was accepted.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector missed the gesture's down event.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The larger axis decides: dx 150, dy 40 and velocityX 300 call onSwipeRight,
                // while dx 150 with velocityX 80 is ignored.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                        if (dx > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        return true;
                    }
                } else if (dy > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    // Only downward flings count here: dy must be positive and over 100, so an
                    // upward fling returns false.
                    onSwipeBottom();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeBottom() {
    }
}
