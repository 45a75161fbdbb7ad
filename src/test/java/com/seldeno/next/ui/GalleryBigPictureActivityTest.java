/*
 * Robolectric test of the full-screen picture pager. It opens the page with a list of urls and a
 * start index and checks the looping adapter layout. It then drags the pager past both ends with
 * synthetic touch events and checks that a plain tap closes the page. touch and swipe share the
 * gesture's down time through a static field, so every gesture must begin with ACTION_DOWN.
 */
package com.seldeno.next.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.seldeno.next.R;
import com.seldeno.next.common.commonwidget.BannerCarouselView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalleryBigPictureActivityTest {

    @Test
    public void opensAtIndexLoopsAtBothEndsAndClosesOnTap() {
        String u = "http://127.0.0.1:1/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryBigPictureActivity.class)
                .putExtra("urls", new ArrayList<>(Arrays.asList(u + "a", u + "b", u + "c")))
                .putExtra("index", 1);
        GalleryBigPictureActivity activity = Robolectric.buildActivity(GalleryBigPictureActivity.class, intent).setup().get();
        ViewPager pager = ((BannerCarouselView) activity.findViewById(R.id.pics_pager)).getmViewPager();
        // Three pictures give five adapter pages, one extra at each end for looping. Picture index
        // n sits at position n + 1, so index 1 opens at position 2.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        // back past the first picture shows the last; on past the last shows the first
        pager.setCurrentItem(1, false);
        // Position 1 is the first picture, so a drag back settles on position 3, the last real
        // picture. The drag on from position 3 then settles on position 1.
        swipe(activity, pager, 1);
        assertEquals(3, pager.getCurrentItem());
        swipe(activity, pager, -1);
        assertEquals(1, pager.getCurrentItem());

        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag, and the
        // tap finishes the activity.
        touch(activity, MotionEvent.ACTION_DOWN, 200, 200, 0);
        touch(activity, MotionEvent.ACTION_UP, 200, 200, 50);
        assertTrue(activity.isFinishing());
    }

    /**
     * Down time of the gesture in progress. ACTION_DOWN sets it, and every later event reuses it
     * until the next down.
     */
    private static long down;

    private static void touch(GalleryBigPictureActivity a, int action, float x, float y, long at) {
        if (action == MotionEvent.ACTION_DOWN) {
            down = SystemClock.uptimeMillis();
        }
        // Each event is stamped at down + at milliseconds, so the offsets give the pager a drag
        // speed; for example, the swipe's up comes 60 ms after its down.
        a.dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, x, y, 0));
    }

    /** Drags a third of a page right (dir 1: back) or left (-1: on) and lets it settle. */
    private static void swipe(GalleryBigPictureActivity a, ViewPager pager, int dir) {
        // d is a third of the width, signed by dir. With a 480 pixel wide pager and dir -1, the
        // finger moves 160 pixels left in five 32 pixel steps, 10 ms apart.
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f, d = dir * pager.getWidth() / 3f;
        touch(a, MotionEvent.ACTION_DOWN, x, y, 0);
        for (int i = 1; i <= 5; i++) {
            touch(a, MotionEvent.ACTION_MOVE, x + d * i / 5, y, i * 10);
        }
        touch(a, MotionEvent.ACTION_UP, x + d, y, 60);
        for (int frame = 0; frame < 2; frame++) { // the frames of the settling scroll
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // Nothing draws the view here, so computeScroll is called by hand after each idle to
            // move the pager to where its scroller has got to.
            pager.computeScroll();
        }
        // A last idle runs work posted after the scroll ends, before the caller reads the current
        // item.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
