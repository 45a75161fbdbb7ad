package com.seldeno.next.ui;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.TestBackend;
import com.seldeno.next.ui.widget.MenuBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity home;

    /** Taps a tab; then only the fragment with tag shown is visible. */
    private void tap(int button, String shown) {
        home.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = home.getSupportFragmentManager();
        for (String tag : new String[]{"newsParentFragment", "videoMainFragment", "mineFragment"}) {
            if (fm.findFragmentByTag(tag) != null) {
                assertEquals(tag, tag.equals(shown), !fm.findFragmentByTag(tag).isHidden());
            }
        }
    }

    @Test
    public void tabsSwitchASecondTapRefreshesAndBackTwiceExits() {
        TestBackend backend = TestBackend.start();
        try {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            tap(R.id.btn_video, "videoMainFragment");
            tap(R.id.btn_mine, "mineFragment");
            tap(R.id.btn_news, "newsParentFragment");
            MenuBar bar = home.findViewById(R.id.home_bottom_layout);
            home.findViewById(R.id.btn_news).performClick();
            assertEquals(View.VISIBLE, bar.newsRefreshingIcon.getVisibility());
            // the backend has no news: the refresh ends and the spinner stops
            TestBackend.waitFor(() -> bar.newsRefreshingIcon.getVisibility() != View.VISIBLE);

            home.onBackPressed();
            assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
            assertFalse(home.isFinishing());
            home.onBackPressed();
            assertTrue(home.isFinishing());
        } finally {
            backend.stop();
        }
    }
}
