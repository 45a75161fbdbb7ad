/*
 * Robolectric tests of the news tab, run against a TestBackend that serves fixed answers for the
 * active banner, the channel list and the news list. start() seeds the channel table and the
 * stored update time, then builds the parent fragment inside a bare FragmentActivity and takes its
 * first child. strip(), holder() and rows() read the channel strip and the list rows by scrolling
 * and idling the main looper, and reported() scans recorded requests for statistics calls.
 * tearDown() clears the ad singleton, the ad queue, the backend and the channel table so that one
 * test's state never reaches the next.
 */
package com.seldeno.next.news.main.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.seldeno.next.AggHomeApplication;
import com.seldeno.next.R;
import com.seldeno.next.ad.AdProviderManager;
import com.seldeno.next.TestBackend;
import com.seldeno.next.adapter.NewListAdapter;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.bean.NewsChannelBean.ChannelBean;
import com.seldeno.next.common.baserx.RxBus;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.db.ChannelDbHelper;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.news.NewsParentFragment;
import com.seldeno.next.ui.widget.MenuBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsMainFragmentTest {
    /**
     * The channel answer lists channel 2 before channel 1, with indexes 1 and 0, and leaves
     * channel 3 unselected, so the expected strip "推荐* 科技" shows sorting by index and skipping of
     * unselected channels. The four list items, a plain article, an imageType 3 item, a video and
     * a local ad, map to the four layouts asserted in listsRefreshesAndOpensItems.
     */
    private final TestBackend backend = TestBackend.start().on("home/active", "[{\"Code\":\"7\",\"Title\":\"热门活动\",\"Type\":0}]")
            .on("news/channels", "{\"updateDT\":\"t1\",\"group\":[{\"channelId\":2,\"channelName\":\"科技\",\"channelIndex\":1,\"channelSelect\":true},"
                    + "{\"channelId\":1,\"channelName\":\"推荐\",\"channelIndex\":0,\"channelSelect\":true},"
                    + "{\"channelId\":3,\"channelName\":\"体育\",\"channelIndex\":2,\"channelSelect\":false}]}")
            .on("news/list", "{\"hasMore\":true,\"data\":[{\"title\":\"A1\",\"detailUrl\":\"http://x/a1\"},"
                    + "{\"title\":\"A2\",\"imageType\":3,\"imageUrl\":\"http://127.0.0.1:1/i.png\"},"
                    + "{\"title\":\"V1\",\"imageType\":1,\"imageUrl\":\"http://127.0.0.1:1/i.png\",\"hasVideo\":true},"
                    + "{\"title\":\"AD\",\"type\":\"local_AD\",\"isAdvert\":true,\"adSourceType\":3,\"nid\":\"n9\",\"detailUrl\":\"http://x/ad\"}]}");
    private NewsMainFragment fragment;
    private MenuBar menuBar;
    /**
     * Kept as a field so that both tearDown() and the next start() can destroy the previous
     * activity.
     */
    private ActivityController<FragmentActivity> activity;

    @After
    public void tearDown() {
        if (activity != null) {
            activity.destroy();
        }
        // Clears the static provider so that a test which re-ran application startup does not
        // leave its provider for later tests.
        AdProviderManager.instance = null;
        NativeAD.QUEUE.clear();
        backend.stop();
        // The helper is a singleton, so rows saved by this test would otherwise already be in the
        // table when the next test's start() runs.
        ChannelDbHelper.getSingleton().getWritableDatabase().delete("news_channel_table", null, null);
    }

    /** The saved rows and time stamp, then the news tab as HomeActivity builds it; the one before is closed, so no late answer of it lands here. */
    private void start(String storedTime, ChannelBean... saved) {
        if (activity != null) {
            activity.destroy();
        }
        // Collects the insert's emission so the test can block until the rows are written, before
        // the fragment reads them.
        final List<Object> done = new ArrayList<>();
        ChannelDbHelper.getSingleton().insertChannelList(Arrays.asList(saved)).subscribe(done::add);
        // start("") passes no channels, so the first test relies on insertChannelList emitting
        // even for an empty list.
        TestBackend.waitFor(() -> !done.isEmpty());
        // The fragment compares this stamp with the backend's updateDT "t1" to decide whether the
        // backend's channels replace the saved ones.
        PrefsUtil.getInstance().putString("channel_updata_time_key", storedTime);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        menuBar = new MenuBar(activity.get());
        menuBar.setOnMenuBarClickListener((oldTab, newTab) -> { });
        NewsParentFragment parent = new NewsParentFragment();
        parent.setMenuBar(menuBar);
        activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, parent).commitNow();
        // Runs the fragment work and the posted main-looper tasks first, so the parent already
        // holds its child fragment at index 0 when it is looked up.
        ShadowLooper.idleMainLooper();
        fragment = (NewsMainFragment) parent.getChildFragmentManager().getFragments().get(0);
    }

    private String strip() {
        // Builds a space-separated list of channel names with "*" after the selected one, for
        // example "推荐* 科技".
        LinearLayout strip = (LinearLayout) fragment.rootView.findViewById(R.id.b_channel_strip);
        String names = "";
        for (int i = 0; i < strip.getChildCount(); i++) {
            names += ((TextView) strip.getChildAt(i)).getText() + (strip.getChildAt(i).isSelected() ? "* " : " ");
        }
        return names.trim();
    }

    @Test
    public void channelsFromDatabaseThenFromBackend() {
        // Delays the channel answer by 300 ms so it lands after the saved channels are shown; the
        // second phase idles through that delay before checking that the saved channel stays.
        backend.delay("news/channels", 300);
        // empty table: the backend's kept channels are saved and shown in order, the first one loads
        start("");
        // Waits until both the sorted strip is shown and the first channel's page 1 is requested.
        TestBackend.waitFor(() -> strip().equals("推荐* 科技") && backend.requests().contains("/news/list?channelId=1&page=1"));
        // Three rows are saved, including the unselected channel, even though the strip shows only
        // two.
        assertEquals(3, ChannelDbHelper.getSingleton().queryTableCount("news_channel_table"));
        assertEquals("t1", PrefsUtil.getInstance().getString("channel_updata_time_key", ""));

        // same time stamp: the saved channels stay
        start("t1", new ChannelBean(9, "本地", 0, true));
        // The list request goes to channel 9, the one saved row, because the stored stamp already
        // equals the backend's.
        TestBackend.waitFor(() -> backend.requests().contains("/news/list?channelId=9&page=1"));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("本地*", strip());
        assertEquals(1, ChannelDbHelper.getSingleton().queryTableCount("news_channel_table"));

        // new time stamp: saved with red dot + NEWS_CHANNEL_UPDATE, shown on NEWS_CHANNEL_CHANGED
        final List<Boolean> updates = new ArrayList<>();
        // Subscribes before start() so that the update event posted during startup is not missed.
        new RxManager().on("NEWS_CHANNEL_UPDATE", (Consumer<Boolean>) updates::add);
        // "t0" differs from the backend's "t1", so the backend's channels are saved but not yet
        // shown.
        start("t0", new ChannelBean(9, "本地", 0, true));
        TestBackend.waitFor(() -> !updates.isEmpty());
        // The strip keeps the old saved channel until NEWS_CHANNEL_CHANGED arrives; only the table
        // and the red dot change at once.
        assertEquals("本地*", strip());
        assertEquals(3, ChannelDbHelper.getSingleton().queryTableCount("news_channel_table"));
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.b_channel_dot).getVisibility());
        RxBus.getInstance().post("NEWS_CHANNEL_CHANGED", new ArrayList<String>());
        // Posting the change event reloads the strip from the table, which now holds the backend's
        // channels.
        TestBackend.waitFor(() -> strip().equals("推荐* 科技"));
    }

    @Test
    public void listsRefreshesAndOpensItems() {
        start("t1", new ChannelBean(1, "推荐", 0, true));
        final IRecyclerView list = (IRecyclerView) fragment.rootView.findViewById(R.id.b_news_list);
        // Seven adapter items are expected: the four news items sit at positions 2 to 5, and the
        // header container holds the single active entry.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7 && list.getHeaderContainer().getChildCount() == 1);
        assertEquals("热门活动", ((TextView) list.getHeaderContainer().getChildAt(0)).getText().toString());
        // An item with no imageType, and the local ad, use the article layout; imageType 3 uses
        // item_news, and hasVideo uses the video layout.
        assertEquals("A1 item_news_article, A2 item_news, V1 item_news_video, AD item_news_article, ", rows(list, 2, 6));

        // second tap on the news tab: new page, refresh row, earlier items; spinner stops
        backend.on("news/list", "{\"hasMore\":false,\"data\":[{\"title\":\"N1\"}]}");
        menuBar.findViewById(R.id.btn_news).performClick();
        // Nine items: the seven from before, plus the new N1 row and a refresh row that separates
        // new items from earlier ones.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 9);
        // Row 3 has no title view, so rows() prints "-" for it.
        assertEquals("N1 item_news_article, - item_news_refresh_layout, A1 item_news_article, ", rows(list, 2, 5));
        assertEquals(View.INVISIBLE, menuBar.newsRefreshingIcon.getVisibility());

        // a news row opens its detail page; a local ad goes through LocalAdHandler
        holder(list, 4).itemView.performClick();
        Intent detail = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("com.seldeno.next.search.web.ui.WebSearchActivity", detail.getComponent().getClassName());
        assertEquals("http://x/a1", detail.getStringExtra("webUrl"));
        assertTrue(detail.getBooleanExtra("FromHomeNews", false));
        // Position 7 is the local ad: 4 A1, 5 A2, 6 V1, 7 AD.
        holder(list, 7).itemView.performClick();
        assertEquals("http://x/ad", shadowOf(fragment.getActivity()).getNextStartedActivity().getStringExtra("webUrl"));
        // The ad click must send an advert statistics report carrying the ad's nid, and the
        // earlier article click a news report for channel 1.
        TestBackend.waitFor(() -> reported("event=reportAdvertStatistics", "action=1", "exdid=n9", "piecetype=youlike.5")
                && reported("event=reportNewsClick", "channelId=1"));

        // the refresh row asks for the next page
        holder(list, 3).itemView.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        TestBackend.waitFor(() -> backend.requests().contains("/news/list?channelId=1&page=3"));
    }

    @Test
    public void storedAdConfigPutsQueuedGdtAdAtItsPlaceAfterRestart() {
        String gdt = "'list':[{'Type':1,'AppID':'a','PlaceID':'P'}]";
        // Single quotes are swapped for double quotes to form JSON; the news_ad_config entry has
        // index 3 and the default entry index 1.
        PrefsUtil.getInstance().putString("hot_news_ad_config_key", ("[{'name':'default','list':[{'stub':9,'index':1," + gdt + "}]},"
                + "{'name':'news_ad_config','list':[{'stub':1,'index':3," + gdt + "}]}]").replace('\'', '"'));
        NativeADDataRef ad = new NativeADDataRef("GT", "GD", "http://127.0.0.1:1/i.png", "");
        // Queues one native ad that the provider receives once it loads.
        NativeAD.QUEUE.add(Collections.singletonList(ad));
        ((AggHomeApplication) RuntimeEnvironment.getApplication()).onCreate();
        start("t1", new ChannelBean(1, "推荐", 0, true));
        final IRecyclerView list = (IRecyclerView) fragment.rootView.findViewById(R.id.b_news_list);
        // Eight items: the seven from the plain list, plus one ad row.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        // The ad lands as the third news row, not the first, which shows that the news_ad_config
        // entry wins over the default one.
        assertEquals("A1 item_news_article, A2 item_news, GD item_native_ad, V1 item_news_video, AD item_news_article, ", rows(list, 2, 7));
        // Binding the ad row reports exactly one exposure.
        assertEquals(1, ad.exposures);
    }

    @Test
    public void recycledAdRowShowsTheImageOfItsNextAd() {
        NewsMixedBean bean = new NewsMixedBean();
        // An ad with an empty image address is bound first, so its image layout must be hidden.
        bean.setmNativeAd(new NativeADDataRef("GT", "GD", "", ""));
        bean.setImageType(1);
        NewListAdapter adapter = new NewListAdapter(RuntimeEnvironment.getApplication(), 1, "youlike", null);
        adapter.addAll(Collections.singletonList(bean));
        ViewHolderHelper row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.getView(R.id.ad_img_layout).getVisibility());
        bean.setImageUrl("http://127.0.0.1:1/i.png");
        // Rebinding the same holder after an image address is set must show the layout again, so
        // each bind has to reset visibility rather than keep the last state.
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.getView(R.id.ad_img_layout).getVisibility());
    }

    /**
     * True if any request starts with the statistics path and contains every given part; with no
     * parts, any statistics request matches.
     */
    private boolean reported(String... parts) {
        for (String r : backend.requests()) {
            boolean all = r.startsWith("/report/statistics");
            for (String part : parts) {
                all &= r.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private ViewHolderHelper holder(IRecyclerView list, int position) {
        // Scrolling and then idling lets the RecyclerView lay out and bind the row; the result can
        // be null if the position is still not bound.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return (ViewHolderHelper) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Covers positions from `from` up to but not including `to`, as "title layout, " pairs, with
     * "-" for rows that have no title view.
     */
    private String rows(IRecyclerView list, int from, int to) {
        String rows = "";
        for (int i = from; i < to; i++) {
            TextView title = (TextView) holder(list, i).itemView.findViewById(R.id.news_title_tv);
            rows += (title == null ? "-" : title.getText()) + " " + list.getResources().getResourceEntryName(holder(list, i).getLayoutId()) + ", ";
        }
        return rows;
    }
}
