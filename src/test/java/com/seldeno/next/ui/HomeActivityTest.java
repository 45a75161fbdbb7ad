/*
 * Robolectric tests of the home page against a local test backend. Tab taps switch which of the
 * three page fragments is shown. A second tap on the current tab, or a tap on a badged video tab,
 * starts a refresh that the menu bar shows with a spinner, and two back presses exit. Recreating
 * the activity rebuilds each fragment once and keeps the search page that was showing. tap and
 * tree read the fragment managers to check what is shown, and the backend is stopped in finally so
 * a failing test does not leave it running.
 */
package com.seldeno.next.ui;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import com.seldeno.next.R;
import com.seldeno.next.TestBackend;
import com.seldeno.next.common.baserx.RxBus;
import com.seldeno.next.search.searcher.ui.SearchFragment;
import com.seldeno.next.ui.widget.MenuBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Set by the first test before it calls tap, which reads it.
     */
    private HomeActivity home;

    /** Taps a tab; then only the fragment with tag shown is visible. */
    private void tap(int button, String shown) {
        home.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = home.getSupportFragmentManager();
        for (String tag : new String[]{"newsParentFragment", "videoMainFragment", "mineFragment"}) {
            if (fm.findFragmentByTag(tag) != null) {
                // Only tabs already created are checked. The tag is the assertion message, and a
                // tab counts as shown when its fragment is not hidden.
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
            // The news tab is already current here, so this click is a second tap and starts a
            // refresh instead of a switch.
            home.findViewById(R.id.btn_news).performClick();
            assertEquals(View.VISIBLE, bar.newsRefreshingIcon.getVisibility());
            // the backend has no news: the refresh ends and the spinner stops
            TestBackend.waitFor(() -> bar.newsRefreshingIcon.getVisibility() != View.VISIBLE);

            // a video badge makes one tap refresh; once it is gone, coming back to the tab does not
            RxBus.getInstance().post("VIDEO_REFRESH_TIPS", 3);
            // The badge count is posted through the bus and takes effect only once the main looper
            // runs.
            shadowOf(Looper.getMainLooper()).idle();
            home.findViewById(R.id.btn_video).performClick();
            assertEquals(View.VISIBLE, bar.videoRefreshingIcon.getVisibility());
            TestBackend.waitFor(() -> bar.videoRefreshingIcon.getVisibility() != View.VISIBLE);
            tap(R.id.btn_news, "newsParentFragment");
            home.findViewById(R.id.btn_video).performClick();
            // The earlier refresh cleared the badge, so returning to the video tab only switches
            // pages and the spinner stays invisible.
            assertEquals(View.INVISIBLE, bar.videoRefreshingIcon.getVisibility());
            tap(R.id.btn_news, "newsParentFragment");

            // The first back press only shows the exit hint toast; the second one finishes the
            // activity.
            home.onBackPressed();
            assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
            assertFalse(home.isFinishing());
            home.onBackPressed();
            assertTrue(home.isFinishing());
        } finally {
            backend.stop();
        }
    }

    /** The fragments under fm, a level deeper indented, each with a * when shown. */
    private static List<String> tree(FragmentManager fm, String indent) {
        // Walks depth-first, with parents before children and two more spaces of indent per level.
        // For example, a shown NewsParentFragment holding a hidden SearchDefaultFragment two
        // levels down gives "NewsParentFragment*" and then "    SearchDefaultFragment".
        List<String> names = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            names.add(indent + f.getClass().getSimpleName() + (f.isHidden() ? "" : "*"));
            names.addAll(tree(f.getChildFragmentManager(), indent + "  "));
        }
        return names;
    }

    @Test
    public void recreatingKeepsEachPageOnceAndTheShownSearchPage() {
        // The backend answers the news list with one item and the channel list with one selected
        // channel, which is enough for the news page to build itself.
        TestBackend backend = TestBackend.start().on("news/list", "{\"hasMore\":true,\"data\":[{\"title\":\"A1\"}]}")
                .on("news/channels", "{\"updateDT\":\"t1\",\"group\":[{\"channelId\":1,\"channelName\":\"推荐\",\"channelIndex\":0,\"channelSelect\":true}]}");
        try {
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
            FragmentManager fm = controller.get().getSupportFragmentManager();
            // Five fragments means the whole news tree has been created, down to both search child
            // pages, before the search box is used.
            TestBackend.waitFor(() -> tree(fm, "").size() == 5);
            // Child index 1 of the news parent is the search pane. Typing one letter there
            // switches it to its detail page, whose state must survive the recreation.
            SearchFragment pane = (SearchFragment) fm.findFragmentByTag("newsParentFragment").getChildFragmentManager().getFragments().get(1);
            ((EditText) pane.getView().findViewById(R.id.search_using_edittext)).setText("a");
            shadowOf(Looper.getMainLooper()).idle();

            controller.recreate();
            FragmentManager again = controller.get().getSupportFragmentManager();
            // Each creation makes one news list request, so a count of 2 means the recreated page
            // has loaded.
            TestBackend.waitFor(() -> backend.requests().stream().filter(r -> r.startsWith("/news/list")).count() == 2);
            // Idling 300 ms runs delayed main-thread work, so the hidden and shown flags are final
            // before the tree is read.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            // Each fragment appears once, so recreation added no copies. The detail page, not the
            // default page, is the shown search page.
            assertEquals("[NewsParentFragment*,   NewsMainFragment*,   SearchFragment*,     SearchDefaultFragment,     SearchDetailFragment*]",
                    tree(again, "").toString());
        } finally {
            backend.stop();
        }
    }
}
