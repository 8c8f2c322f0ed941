/*
 * Stops the ScrollView from taking gestures that start on registered views. On ACTION_DOWN both
 * the intercept and touch handlers test the touch against those views' bounds and return false on
 * a hit; every other event goes to the ScrollView as usual.
 */
package ru.meltario.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class UntouchScrollView extends ScrollView {

    /**
     * Views added here are never removed; a view added twice is just tested twice.
     */
    private List<View> untouchedViews = new ArrayList<View>();

    public UntouchScrollView(Context context) {
        super(context);
    }

    public UntouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UntouchScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addUntouchedView(View view) {
        untouchedViews.add(view);
    }

    // Returns true when the touch lands inside one of the untouched views
    private boolean check(MotionEvent motionEvent) {
        getChildAt(0).getTop();
        // Adding the scroll position turns the touch point into content coordinates for comparison
        // with each view's left, top, right and bottom, which are relative to its parent; a touch
        // at y 50 with scrollY 400 is tested as y 450.
        float x = motionEvent.getX() + getScrollX();
        float y = motionEvent.getY() + getScrollY();
        for (View view : untouchedViews) {
            // Strict bounds: a touch exactly on an edge does not count as inside.
            if (view.getLeft() < x && view.getRight() > x && view.getTop() < y && view.getBottom() > y) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only the first event of a gesture is checked; a gesture that began outside keeps
        // scrolling even when it crosses an untouched view.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && check(motionEvent)) {
            return false;
        } else {
            return super.onTouchEvent(motionEvent);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Not intercepting lets the touched child receive the down event, so it can start handling
        // the gesture itself.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && check(motionEvent)) {
            return false;
        } else {
            return super.onInterceptTouchEvent(motionEvent);
        }
    }
}
