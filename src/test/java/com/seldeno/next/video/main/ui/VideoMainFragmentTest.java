/*
 * Robolectric test of the video list page, hosted in a bare activity with a menu bar wired to it
 * by hand. The first load fills the list from the test backend. A tap on the already current video
 * tab refreshes the list and stops the bar's spinner, and a tap on the list's refresh row loads
 * again. holder and title read rows by adapter position, scrolling first so the row is bound.
 */
package com.seldeno.next.video.main.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.TestBackend;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.nav.PageTab;
import com.seldeno.next.ui.widget.MenuBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoMainFragmentTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own backend, which tearDown
     * stops.
     */
    private final TestBackend backend = TestBackend.start();

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void listsVideosAndRefreshesFromBarAndRefreshRow() {
        backend.on("news/list", "{\"hasMore\":true,\"data\":[{\"title\":\"V1\",\"imageType\":1,\"imageUrl\":\"http://127.0.0.1:1/v.png\",\"hasVideo\":true}]}");
        VideoMainFragment fragment = new VideoMainFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MenuBar menuBar = new MenuBar(activity);
        menuBar.setOnMenuBarClickListener((oldTab, newTab) -> { });
        // With video as the current page, the btn_video click below is a second tap, which asks
        // the fragment to refresh instead of switching tabs.
        menuBar.setCurPage(PageTab.PAGE_VIDEO);
        // The wiring goes both ways: the bar asks the fragment to refresh, and the fragment tells
        // the bar when a refresh ends, which hides the spinner.
        fragment.setRefreshFinishCb(menuBar);
        menuBar.setVideoRefreshCb(fragment);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        final IRecyclerView list = (IRecyclerView) ((ViewGroup) activity.findViewById(R.id.b_video_container)).getChildAt(0);
        // One video gives a count of 4, so the list holds three rows besides the videos.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("/news/list?channelId=100&page=1", backend.requests().get(0));

        backend.on("news/list", "{\"hasMore\":true,\"data\":[{\"title\":\"V2\"}]}");
        menuBar.findViewById(R.id.btn_video).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 6);
        // After the refresh, the new V2 sits above a refresh row with no title, read as "-", and
        // then comes the earlier V1.
        assertEquals("V2 - V1", title(list, 2) + " " + title(list, 3) + " " + title(list, 4));
        assertEquals(View.INVISIBLE, menuBar.videoRefreshingIcon.getVisibility());

        // the refresh row of the video list posts VIDEO_START_REFRESH, which loads the next page
        holder(list, 3).itemView.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 7);
        // The second answer is V2 again. It goes in below the refresh row and above V1, so the
        // count grows by one to 7.
        assertEquals("V2 - V2 V1", title(list, 2) + " " + title(list, 3) + " " + title(list, 4) + " " + title(list, 5));
    }

    private ViewHolderHelper holder(IRecyclerView list, int position) {
        // Rows off the screen have no holder, so the list is scrolled to the position and the
        // looper idled to lay the row out first.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return (ViewHolderHelper) list.findViewHolderForAdapterPosition(position);
    }

    private String title(IRecyclerView list, int position) {
        TextView title = (TextView) holder(list, position).itemView.findViewById(R.id.news_title_tv);
        // Rows without a title view, such as the refresh row, read as "-".
        return title == null ? "-" : title.getText().toString();
    }
}
