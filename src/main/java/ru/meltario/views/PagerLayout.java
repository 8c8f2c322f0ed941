/*
 * Shows its children as full-width pages laid side by side and lets the user drag between them
 * horizontally. A single offset, zero or negative, shifts every child in onLayout. Touch drags
 * change the offset directly, and on release one of two eased animations moves it to a page edge,
 * then stores and reports the selected index. onInterceptTouchEvent takes a gesture from a child
 * once it travels far enough sideways, after which onTouchEvent drives the drag. The selected
 * index is kept apart from the offset so that resizes and instance-state save and restore can
 * rebuild the position.
 */
package ru.meltario.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import ru.meltario.Log;
import ru.meltario.Utils;
import ru.meltario.viewutils.Animation;
import ru.meltario.viewutils.Finger;
import ru.meltario.viewutils.FingerListener;
import ru.meltario.viewutils.FingerManager;
import ru.meltario.viewutils.FingerPoint;

public class PagerLayout extends FrameLayout {

    static {
        Log.ignore(PagerLayout.class);
    }

    /**
     * Horizontal shift in pixels applied to all pages; 0 shows page 0 and -width*n shows page n,
     * while values in between leave two pages partly visible.
     */
    private float offset = 0;

    /**
     * Shared tracker of finger positions used by both touch handlers; onTouchEvent reads its
     * finger list to drive and finish the drag.
     */
    private FingerManager fingerManager = new FingerManager();

    /**
     * Last page set or settled on; onSizeChanged rebuilds the offset from it, because a pixel
     * offset taken at the old width would point between pages at a new width.
     */
    private int selectedIndex = 0;

    public PagerLayout(Context context) {
        super(context, null);
        init();
    }

    public PagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public PagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public int getSelectedIndex() {
        // Truncates toward the left page, so with width 100 an offset of -130 gives 1 even though
        // 30 px of page 2 show. Before layout the width is 0; an offset of 0 then yields NaN,
        // which casts to 0.
        return (int) Math.abs(offset / getWidth());
    }


    /**
     * Stores the index, moves the offset to its page and relayouts.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // With no width yet this leaves the offset at 0, and onSizeChanged later moves it to the
        // stored index.
        offset = -selectedIndex * getWidth();
        if (pagerListener != null) {
            pagerListener.onPageSelected(this.selectedIndex);
        }
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the pixel offset from the page index for the new width, so the same page
        // stays in view.
        offset = -selectedIndex * getWidth();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("PagerLayout:super", super.onSaveInstanceState());
        // The index is read from the offset, so a page caught mid-drag is saved as its left page.
        bundle.putInt("PagerLayout:selectedIndex", getSelectedIndex());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("PagerLayout:super"));
        // Only the index is restored and reported; the offset is derived from it when
        // onSizeChanged runs.
        selectedIndex = bundle.getInt("PagerLayout:selectedIndex");
        if (pagerListener != null) {
            pagerListener.onPageSelected(selectedIndex);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return fingerManager.decodeEvent(event, new FingerListener() {
            @Override
            public boolean onPresent(Finger finger) {
                Log.d("onInterceptTouchEvent onPresent");
                // Returning false on down and up leaves the gesture with the child until a
                // horizontal move crosses the threshold.
                return false;
            }

            @Override
            public boolean onRemoved(Finger finger) {
                Log.d("onInterceptTouchEvent finger");
                return false;
            }

            @Override
            public boolean onMoved(Finger finger) {
                Log.d("onInterceptTouchEvent onMoved");
                // Take over the gesture once the horizontal drag exceeds 30dp
                return Math.abs(finger.pathLength().x) > Utils.convertDP2PX(getContext(), 30);
            }

            @Override
            public boolean onCancel(Finger finger) {
                Log.d("onInterceptTouchEvent onCancel");
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return fingerManager.decodeEvent(event, new FingerListener() {
            @Override
            public boolean onPresent(Finger finger) {
                Log.d("onTouchEvent onPresent");
                // A new touch halts any settle in progress, so the finger catches the pages where
                // they are.
                showRightChild.stop();
                showLeftChild.stop();
                return true;
            }

            @Override
            public boolean onRemoved(Finger finger) {
                Log.d("onTouchEvent onRemoved");
                // Only the last finger lifting settles the pager; while others remain, the offset
                // stays where dragging left it.
                if (fingerManager.getFingers().isEmpty()) {
                    // A swipe, as judged by the finger against the display metrics, goes straight
                    // to the page in its direction however far the pages have moved.
                    if (finger.isSwipe(Utils.getDisplayMetrics(getContext()))) {
                        if (finger.isSwipeRight()) {
                            showLeftChild.start();
                        } else if (finger.isSwipeLeft()) {
                            showRightChild.start();
                        }
                    } else {
                        if (finger.isSwipeRight()) {
                            // For a slow rightward drag the left page wins once at least 30% of it
                            // shows; with width 100 and offset -130 the left part is 70, so page 1
                            // is kept.
                            if (getLeftChildPart() < getWidth() * 0.3) {
                                showRightChild.start();
                            } else {
                                showLeftChild.start();
                            }
                        } else if (finger.isSwipeLeft()) {
                            // Mirror rule for a leftward drag: the right page is chosen once 30%
                            // of it shows, so a short drag in either direction still commits.
                            if (getRightChildPart() < getWidth() * 0.3) {
                                showLeftChild.start();
                            } else {
                                showRightChild.start();
                            }
                        } else {
                            // With no direction the nearer page wins: under half of the right page
                            // visible settles to the left page.
                            if (getRightChildPart() < getWidth() * 0.5) {
                                showLeftChild.start();
                            } else {
                                showRightChild.start();
                            }
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onMoved(Finger finger) {
                Log.d("onTouchEvent onMoved");
                // A drag taken over from a page comes without onPresent, so it halts the settle
                // here.
                showRightChild.stop();
                showLeftChild.stop();
                // Only the first tracked finger moves the pages; the x of its step is added to the
                // offset, and a null step leaves the layout unchanged.
                FingerPoint fingerPoint = fingerManager.getFingers().get(0).step();
                if (fingerPoint != null) {
                    PagerLayout.this.offset += fingerPoint.x;

                    // The offset is clamped to 0 for the first page and to -width*(count-1) for
                    // the last, for example -200 for three pages of width 100, so dragging stops
                    // at both ends.
                    if (PagerLayout.this.offset > 0) {
                        PagerLayout.this.offset = 0;
                    }

                    int minOffset = -getWidth() * (getChildCount() - 1);
                    if (PagerLayout.this.offset < minOffset) {
                        PagerLayout.this.offset = minOffset;
                    }

                    requestLayout();
                }
                return true;
            }

            @Override
            public boolean onCancel(Finger finger) {
                Log.d("onTouchEvent onCancel");
                // A cancelled gesture settles exactly as a release would.
                return onRemoved(finger);
            }
        });
    }

    /**
     * The page whose left part is on screen; it matches getSelectedIndex, and getRightChildIndex
     * is always one higher.
     */
    private int getLeftChildIndex() {
        return (int) Math.abs(offset / getWidth());
    }

    private int getRightChildIndex() {
        return ((int) Math.abs(offset / getWidth())) + 1;
    }

    /**
     * Visible width of the left page: with width 100 and offset -130 it spans -30 to 70, giving
     * 70, the distance showRightChild must still move.
     */
    private float getLeftChildPart() {
        return Math.abs(offset + getWidth() * getLeftChildIndex() + getWidth());
    }

    /**
     * Visible width of the right page: at offset -130 it spans 70 to 170, giving 100 - 70 = 30,
     * the distance showLeftChild must move back.
     */
    private float getRightChildPart() {
        return getWidth() - Math.abs(offset + getWidth() * getRightChildIndex());
    }

    /**
     * Each frame covers 40% of the remaining distance and then waits ANIMATION_TIME milliseconds,
     * so 30 px shrink to 18, 10.8, 6.48 and 3.89 before the final snap.
     */
    private float STEP = 0.4f;
    private int ANIMATION_TIME = 20;

    // Eases the offset towards the left page, then reports the selected page
    private Animation showLeftChild =
            new Animation() {
                @Override
                public void run() {
                    if (getLeftChildIndex() < 0)
                        return;

                    while (isStarted()) {
                        float offs = getRightChildPart();
                        // Under 5 px the rest is added at once and the loop ends, so the offset
                        // lands exactly on the page edge instead of approaching it forever.
                        if (offs < 5) {
                            stop();
                            offset += offs;
                        } else {
                            offset += offs * STEP;
                        }
                        // The relayout is posted to the handler rather than called here, so
                        // onLayout runs on the handler's looper thread while this loop sleeps.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestLayout();
                            }
                        });
                        try {
                            Thread.sleep(ANIMATION_TIME);
                        } catch (InterruptedException e) {
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The settled page is stored, so a resize keeps it.
                            selectedIndex = getSelectedIndex();
                            if (pagerListener != null) {
                                pagerListener.onPageSelected(getSelectedIndex());
                            }
                        }
                    });
                }
            };

    // Eases the offset towards the right page, then reports the selected page
    private Animation showRightChild =
            new Animation() {
                @Override
                public void run() {
                    // At the last page there is no right page to move to, so the settle ends at
                    // once without reporting a page.
                    if (getRightChildIndex() > getChildCount() - 1)
                        return;

                    while (isStarted()) {
                        float offs = getLeftChildPart();
                        if (offs < 5) {
                            offset -= offs;
                            stop();
                        } else {
                            offset -= offs * STEP;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestLayout();
                            }
                        });
                        try {
                            Thread.sleep(ANIMATION_TIME);
                        } catch (InterruptedException e) {
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The settled page is stored, so a resize keeps it.
                            selectedIndex = getSelectedIndex();
                            if (pagerListener != null) {
                                pagerListener.onPageSelected(getSelectedIndex());
                            }
                        }
                    });
                }
            };

    /**
     * Bound to the looper of the thread that builds the view; both animations post relayouts and
     * listener calls through it.
     */
    private Handler handler = new Handler();

    private void init() {

    }

    /**
     * Optional; while null, page changes go unreported. It is called from setSelectedIndex, from
     * state restore and after each finished settle.
     */
    private PagerListener pagerListener;

    public void setPagerListener(PagerListener pagerListener) {
        this.pagerListener = pagerListener;
    }

    public interface PagerListener {
        void onPageSelected(int pageNum);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int width = getWidth();

        // Children are placed side by side, one page width apart, shifted by the offset
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Child i spans width*i+offset to width*(i+1)+offset over the full height; at width
            // 100 and offset -130, child 1 covers -30 to 70.
            child.layout((width * i) + Math.round(offset), 0, width * (i + 1)
                    + Math.round(offset), b - t);
        }
    }
}
