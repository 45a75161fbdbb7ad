/*
 * Tests of NewsTopicsActivity opened with the keyword "天气". It requests news/search page 1 and
 * shows a web-search entrance row ahead of the found news; tapping the entrance opens the web page
 * at the engine address plus the encoded keyword. An empty or failed answer shows a tip, and
 * tapping the tip searches again.
 */
package com.seldeno.next.search.searcher.server.newstopics.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.TestBackend;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTopicsActivityTest {
    /**
     * One result, with no further pages.
     */
    private static final String FOUND = "{\"hasMore\":false,\"data\":[{\"title\":\"天气预报\",\"detailUrl\":\"http://x/w\"}]}";
    private final TestBackend backend = TestBackend.start();

    @After
    public void tearDown() {
        backend.stop();
    }

    private NewsTopicsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsTopicsActivity.class).putExtra("NewsTopicsKey", "天气");
        return Robolectric.buildActivity(NewsTopicsActivity.class, intent).setup().get();
    }

    /**
     * Idles so pending binds run; the lookup returns null until that position has been laid out.
     */
    private ViewHolderHelper row(NewsTopicsActivity activity, int position) {
        ShadowLooper.idleMainLooper();
        return (ViewHolderHelper) ((IRecyclerView) activity.findViewById(R.id.b_topics_list)).findViewHolderForAdapterPosition(position);
    }

    private String title(NewsTopicsActivity activity, int position) {
        return ((TextView) row(activity, position).getView(R.id.news_title_tv)).getText().toString();
    }

    @Test
    public void listsWebEntranceThenFoundNews() {
        backend.on("news/search", FOUND);
        final NewsTopicsActivity activity = open();
        TestBackend.waitFor(() -> row(activity, 3) != null);
        // The keyword is sent percent-encoded as UTF-8.
        assertEquals("/news/search?keyword=%E5%A4%A9%E6%B0%94&page=1", backend.requests().get(0));
        // Position 2 holds the entrance layout, and the first found item follows it at 3.
        assertEquals(R.layout.item_entrance, row(activity, 2).getLayoutId());
        assertEquals("网页搜索：天气 天气预报", title(activity, 2) + " " + title(activity, 3));

        row(activity, 2).itemView.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The web address is the default engine address with the encoded keyword appended.
        assertEquals(activity.getString(R.string.c_default_engine_address) + "%E5%A4%A9%E6%B0%94", web.getStringExtra("webUrl"));
    }

    @Test
    public void emptyOrFailedSearchShowsTipThatReloads() {
        // An answer with an empty data list is treated as "nothing found", not as a failure.
        backend.on("news/search", "{\"hasMore\":false,\"data\":[]}");
        final NewsTopicsActivity empty = open();
        final View emptyTip = empty.findViewById(R.id.b_topics_tip);
        TestBackend.waitFor(() -> emptyTip.getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.b_topics_empty), ((TextView) emptyTip.findViewById(R.id.loading_tip_text)).getText().toString());

        // Only the second activity sees the failure; the backend is shared by both activities.
        backend.fail("news/search");
        final NewsTopicsActivity failed = open();
        final View tip = failed.findViewById(R.id.b_topics_tip);
        TestBackend.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        backend.on("news/search", FOUND);
        // Tapping the tip repeats the search, now against FOUND, which hides the tip and fills row
        // 3.
        tip.performClick();
        TestBackend.waitFor(() -> tip.getVisibility() == View.GONE);
        assertEquals("天气预报", title(failed, 3));
    }
}
