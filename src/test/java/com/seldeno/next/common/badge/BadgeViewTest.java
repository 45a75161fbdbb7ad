/*
 * Tests dragging a BadgeView bound to a 200 px target in a FrameLayout. A short drag lets the
 * badge go back, and a long one dismisses it. A dismissed or hidden badge stops taking touches.
 * Raw MotionEvents go to the root, so every check runs through the view's own touch handling, and
 * the drag state is read from the listener.
 */
package com.seldeno.next.common.badge;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BadgeViewTest {
    private FrameLayout root;

    /**
     * Returns whether the root consumed the event, which tells whether the badge took the touch.
     */
    private boolean touch(int action, float x, float y) {
        return root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags the badge (a 10 px dot with its centre at (194, 6)) by (d, d) and lets go. */
    private void drag(float d) {
        // The down must land on the badge, or the move that follows is no drag of it.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 194, 6));
        touch(MotionEvent.ACTION_MOVE, 194 - d, 6 + d);
        touch(MotionEvent.ACTION_UP, 194 - d, 6 + d);
    }

    @Test
    public void dragPastTwiceItsSizeDismissesAShorterDragPutsItBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        View target = new View(activity);
        root.addView(target, 200, 200);
        activity.setContentView(root);
        // A one-element array lets the lambda keep the last drag state.
        final int[] state = {0};
        Badge badge = new BadgeView(activity).bindTarget(target).setBadgeText("").setDraggable(true);
        badge.setOnDragStateChangedListener((dragState, b, v) -> state[0] = dragState);
        shadowOf(Looper.getMainLooper()).idle();

        drag(10); // 14 px
        // The distance is d times the square root of 2. At 14 px, under 20 px (twice the 10 px
        // dot), the state stays 0; at 42 px, over 20, it becomes 5.
        assertEquals(0, state[0]);
        drag(30); // 42 px
        assertEquals(5, state[0]);

        // a dismissed badge leaves touches to the target; a new text shows it again
        assertFalse(touch(MotionEvent.ACTION_DOWN, 194, 6));
        // New text shows the badge again, which drag(0) proves by asserting the down is taken;
        // after hide(false), touches pass it by.
        badge.setBadgeText("");
        drag(0);
        badge.hide(false);
        assertFalse(touch(MotionEvent.ACTION_DOWN, 194, 6));
    }
}
