/*
 * Tests the app's custom views and touch helpers under Robolectric: each test builds views in
 * code, lays them out at fixed sizes and drives them with synthetic touch events or typed text.
 * The private helpers carry that work, with settle waiting for animation threads before running
 * the main looper, which the pager test needs after each swipe.
 */
package ru.meltario.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.meltario.adapters.LoadMoreAdapter;
import ru.meltario.baseapp.R;
import ru.meltario.viewutils.Animation;
import ru.meltario.viewutils.Finger;
import ru.meltario.viewutils.FingerAdapter;
import ru.meltario.viewutils.FingerManager;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measure with EXACTLY specs comes first, since layout places children from the sizes measure
     * stored; the view ends at (0, 0, width, height).
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * A single-pointer event, pointer id 0, with down and event times of 0.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /**
     * Down, a halfway move, the end move, then up; drag(scroll, 200, 250, 50) passes y 150 then
     * 50.
     */
    private static void drag(View view, float x, float fromY, float toY) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, fromY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) / 2));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, toY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, toY));
    }

    /** The pager settles on its animation's thread and posts the selected page to the main looper. */
    private static void settle() throws InterruptedException {
        // Joins each live thread whose class name starts with Animation's, covering Animation and
        // its nested classes; the 5 s cap keeps a stuck thread from hanging the test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(Animation.class.getName())) {
                thread.join(5000);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * No ACTION_UP, so the caller decides when to lift; swipe(pager, 400, 100) moves through x 300
     * then 100.
     */
    private static void swipe(View view, float fromX, float toX) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, 400));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) / 3, 400));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, 400));
    }

    @Test
    public void pagerLaysPagesOutInItsOwnFrameAndSwipesToTheNextPage() throws Exception {
        FrameLayout parent = new FrameLayout(context);
        PagerLayout pager = new PagerLayout(context);
        for (int i = 0; i < 3; i++) {
            pager.addView(new View(context));
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(480, 800);
        params.leftMargin = 40;
        params.topMargin = 60;
        parent.addView(pager, params);
        layout(parent, 600, 900);
        assertEquals(40, pager.getLeft());
        View first = pager.getChildAt(0), second = pager.getChildAt(1);
        // Pages sit in the pager's own coordinates, so the 40 and 60 margins don't shift them, and
        // page 1 starts one width to the right.
        assertEquals(Arrays.asList(0, 0, 480, 800), Arrays.asList(first.getLeft(), first.getTop(), first.getRight(), first.getBottom()));
        assertEquals(480, second.getLeft());

        final List<Integer> selected = new ArrayList<>();
        pager.setPagerListener(selected::add);
        swipe(pager, 400, 100);
        // Lifting 300 px left of the down point makes the pager animate to page 1.
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 400));
        settle();
        assertEquals(Arrays.asList(1), selected);
        // Layout then shifts pages by selected index × width: page 1 at 0, page 0 at -480.
        layout(parent, 600, 900);
        assertEquals(0, second.getLeft());
        assertEquals(-480, first.getLeft());

        // A resize, as on rotation, keeps the page swiped to.
        params.width = 400;
        pager.setLayoutParams(params);
        layout(parent, 600, 900);
        assertEquals(0, second.getLeft());

        pager.setSelectedIndex(2);
        assertEquals(2, pager.getSelectedIndex());
        layout(parent, 600, 900);
        assertEquals(0, pager.getChildAt(2).getLeft());
        // setSelectedIndex reported 2 to the listener without any settle call.
        assertEquals(Arrays.asList(1, 2), selected);
    }

    @Test
    public void animationRestartedWhileItsOldThreadFinishesKeepsRunning() throws Exception {
        // finishing tells the test the first thread has left its loop; release keeps that thread
        // inside run until after the restart.
        final CountDownLatch finishing = new CountDownLatch(1), release = new CountDownLatch(1);
        final List<Thread> threads = new ArrayList<>();
        Animation animation = new Animation() {
            @Override
            public void run() {
                while (isStarted()) {
                    sleep(1);
                }
                // Only the first thread to get here pauses; the restarted thread returns as soon
                // as it is stopped.
                if (finishing.getCount() > 0) {
                    threads.add(Thread.currentThread());
                    finishing.countDown();
                    while (release.getCount() > 0) {
                        sleep(1);
                    }
                }
            }
        };
        animation.start();
        animation.stop();
        finishing.await();
        animation.start();
        release.countDown();
        // Once the old thread has returned, the newer start must still hold: the old thread's end
        // must not clear it.
        threads.get(0).join();
        assertTrue(animation.isStarted());
        animation.stop();
    }

    @Test
    public void untouchScrollViewLeavesGesturesOnRegisteredViewsAlone() {
        UntouchScrollView scroll = new UntouchScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        View map = new View(context);
        content.addView(map, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        content.addView(new View(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        scroll.addView(content);
        scroll.addUntouchedView(map);
        // The map covers y 0..300 of 2300 px of content, taller than the 800 px viewport.
        layout(scroll, 480, 800);

        // Starting at y 250, inside the map, this drag must not scroll.
        drag(scroll, 200, 250, 50);
        assertEquals(0, scroll.getScrollY());
        // Starting at y 600, below the map, the same drag scrolls.
        drag(scroll, 200, 600, 400);
        assertTrue(scroll.getScrollY() > 0);
    }

    @Test
    public void phoneTextWatcherFormatsTheNumberAsItIsTyped() {
        EditText edit = new EditText(context);
        edit.addTextChangedListener(new PhoneTextWatcher(edit, "(###) ###-##-##"));
        // One digit per edit, so each keystroke is reformatted.
        for (char c : "9161234567".toCharArray()) {
            edit.append(String.valueOf(c));
        }
        assertEquals("(916) 123-45-67", edit.getText().toString());
        assertEquals(15, edit.getSelectionStart());
    }

    @Test
    public void fingerManagerTracksEachFingersPathAndDirection() {
        FingerManager manager = new FingerManager();
        final List<String> events = new ArrayList<>();
        FingerAdapter listener = new FingerAdapter() {
            @Override
            public boolean onPresent(Finger finger) {
                return events.add("present " + finger.getId());
            }

            @Override
            public boolean onMoved(Finger finger) {
                return events.add("moved " + finger.getId());
            }

            @Override
            public boolean onRemoved(Finger finger) {
                return events.add("removed " + finger.getId());
            }

            @Override
            public boolean onCancel(Finger finger) {
                return events.add("cancel " + finger.getId());
            }
        };
        assertTrue(manager.decodeEvent(touch(MotionEvent.ACTION_DOWN, 10, 50), listener));
        manager.decodeEvent(touch(MotionEvent.ACTION_MOVE, 40, 20), listener);
        manager.decodeEvent(touch(MotionEvent.ACTION_MOVE, 70, 0), listener);
        // Down at (10, 50), then moves to (40, 20) and (70, 0): fullStep runs from the down point,
        // giving (60, -50), while step is the last move only, 70 - 40 = 30.
        Finger finger = manager.getFingers().get(0);
        assertEquals(60, finger.fullStep().x, 0);
        assertEquals(-50, finger.fullStep().y, 0);
        assertEquals(30, finger.step().x, 0);
        // y fell on each move, which counts as going up; x has only grown, so
        // isSingleDirection().x is 1.
        assertTrue(finger.isGoingRight() && finger.isGoingUp() && finger.isSwipeRight());
        assertEquals(1, finger.isSingleDirection().x, 0);
        // Turning back to x 20 breaks the single x direction; pathLength().x is then 10, the x
        // distance from the down point at 10.
        manager.decodeEvent(touch(MotionEvent.ACTION_MOVE, 20, 10), listener);
        assertEquals(0, finger.isSingleDirection().x, 0);
        assertEquals(10, finger.pathLength().x, 0);
        assertTrue(finger.isGoingLeft() && finger.isGoingDown());

        manager.decodeEvent(touch(MotionEvent.ACTION_CANCEL, 20, 10), listener);
        assertTrue(manager.getFingers().isEmpty());
        // A cancel reports onCancel, not onRemoved, and empties the list.
        assertEquals(Arrays.asList("present 0", "moved 0", "moved 0", "moved 0", "cancel 0"), events);

        // A cancelled two-finger gesture leaves no finger behind.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        manager.decodeEvent(touch(MotionEvent.ACTION_DOWN, 0, 0), listener);
        // ACTION_POINTER_DOWN with index 1 shifted into the action reports pointer id 1 going
        // down; the cancel below carries both pointers.
        manager.decodeEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0), listener);
        manager.decodeEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0), listener);
        assertTrue(manager.getFingers().isEmpty());
    }

    @Test
    public void loadMoreAdapterAddsARowThatAsksForMore() {
        ArrayAdapter<String> items = new ArrayAdapter<>(context, R.layout.item_list, R.id.text, new ArrayList<>(Arrays.asList("a", "b")));
        LoadMoreAdapter adapter = new LoadMoreAdapter(context, items, R.layout.item_progress);
        final int[] loads = {0};
        adapter.setListener(() -> loads[0]++);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        layout(list, 480, 800);
        // Two item rows plus the extra row; by now the listener has asked for more at least once.
        assertEquals(3, list.getChildCount());
        assertTrue(loads[0] > 0);
        // Position 2 is the extra row, disabled and without an item; position 1 reaches the
        // wrapped adapter.
        assertFalse(adapter.isEnabled(2));
        assertNull(adapter.getItem(2));
        assertEquals("b", adapter.getItem(1));

        items.add("c");
        layout(list, 480, 800);
        // The wrapped adapter's change reaches the list through the wrapper: three items plus the
        // extra row.
        assertEquals(4, list.getChildCount());

        adapter.setVisible(false);
        layout(list, 480, 800);
        assertEquals(3, list.getChildCount());
    }
}
