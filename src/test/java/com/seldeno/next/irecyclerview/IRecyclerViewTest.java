/*
 * Checks that IRecyclerView, filled with 40 empty news items through NewListAdapter, calls its
 * refresh listener only after a long downward drag at the top. Its load-more listener must fire
 * only once scrolling reaches the end. Touches are fed as raw MotionEvents, and the main looper is
 * idled after each gesture so posted callbacks run before the calls list is checked.
 */
package com.seldeno.next.irecyclerview;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.seldeno.next.adapter.NewListAdapter;
import com.seldeno.next.bean.NewsMixedListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IRecyclerViewTest {

    @Test
    public void pullDownAtTopRefreshesAndScrollingToTheEndLoadsMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IRecyclerView list = new IRecyclerView(activity, null);
        activity.setContentView(list);
        NewListAdapter adapter = new NewListAdapter(activity, 0, "topics", null);
        list.setIAdapter(adapter);
        final List<String> calls = new ArrayList<>();
        list.setOnRefreshListener(() -> calls.add("refresh"));
        list.setOnLoadMoreListener(() -> calls.add("more"));
        // nCopies repeats one bean instance 40 times, enough rows for the 300 px scroll below to
        // stay short of the end.
        adapter.addAll(Collections.nCopies(40, new NewsMixedListBean.NewsMixedBean()));
        list.setLoadMoreEnabled(true);
        ShadowLooper.idleMainLooper();

        // a short pull does nothing, a pull past the refresh row's height refreshes
        drag(list, 100, 130);
        // The 300 px drag passes the refresh row's height where the 30 px one did not, so exactly
        // one refresh is recorded.
        drag(list, 100, 400);
        assertEquals(Collections.singletonList("refresh"), calls);

        // The refreshing state is cleared before scrolling starts.
        list.setRefreshing(false);
        // A 300 px scroll stays short of the end and adds no call; scrolling to the end plus one
        // more scroll must add exactly one load-more.
        list.scrollBy(0, 300);
        assertEquals(Collections.singletonList("refresh"), calls);
        list.scrollBy(0, 100000);
        list.scrollBy(0, 100);
        assertEquals(Arrays.asList("refresh", "more"), calls);
    }

    /**
     * Simulates a finger: down at fromY, a move to the midpoint, a move to toY and up, 10 ms
     * apart; drag(100, 400) passes through 250 to 400.
     */
    private static void drag(IRecyclerView list, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
        ShadowLooper.idleMainLooper();
    }
}
