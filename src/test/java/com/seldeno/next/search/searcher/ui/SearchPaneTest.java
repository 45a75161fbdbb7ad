/*
 * Tests of SearchFragment. setUp runs Rx io work on the calling thread, and the backend serves two
 * canned suggestions for every keyword. startPane() adds the pane to a bare activity; the detail
 * list and the history list are read from child fragments found by tag. The tests cover row order,
 * a failed or superseded reply, the 500 ms input throttle, history order and limit, choice of
 * engine address, and the handling of each widget bean type.
 */
package com.seldeno.next.search.searcher.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.TestBackend;
import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.search.searcher.server.engine.manager.EngineManager;
import com.seldeno.next.service.widget.bean.WidgetDataBean;
import com.seldeno.next.util.AppContext;

import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchPaneTest {
    /**
     * beanType 1 is a web suggestion with a click address; beanType 3 is an app with a package
     * name and a size.
     */
    private static final String SUGGEST = "[{\"beanType\":1,\"title\":\"微博\",\"clickUrl\":\"https://weibo.com\"},"
            + "{\"beanType\":3,\"title\":\"微视\",\"packName\":\"com.x.weishi\",\"size\":\"12.5\"}]";
    private TestBackend backend;

    @Before
    public void setUp() {
        // Requests run at once on the caller; replies still reach the main looper as in the app.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        backend = TestBackend.start().on("search/suggest", SUGGEST);
    }

    @After
    public void tearDown() {
        backend.stop();
        // Restores the real schedulers so that later tests are unaffected.
        RxJavaPlugins.reset();
    }

    private SearchFragment startPane(Bundle args) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchFragment pane = new SearchFragment();
        pane.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pane).commitNow();
        idle();
        return pane;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SearchDetailFragment detail(SearchFragment pane) {
        return (SearchDetailFragment) pane.getChildFragmentManager().findFragmentByTag("detailFragment");
    }

    /** Titles of the detail list's rows as the RecyclerView binds them. */
    private static List<String> rows(SearchFragment pane) {
        idle();
        RecyclerView list = (RecyclerView) detail(pane).getView();
        // A fixed 480 x 5000 layout gives the RecyclerView room to bind every row in these tests,
        // so the child order is the row order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.recycler_item_title)).getText().toString());
        }
        return titles;
    }

    private static void type(SearchFragment pane, String text) {
        ((EditText) pane.getView().findViewById(R.id.search_using_edittext)).setText(text);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static List<String> history(SearchFragment pane) {
        idle();
        ListView list = (ListView) pane.getChildFragmentManager().findFragmentByTag("defaultFragment").getView().findViewById(R.id.c_history_list);
        List<String> words = new ArrayList<>();
        // The history adapter holds plain strings, newest first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) words.add((String) list.getAdapter().getItem(i));
        return words;
    }

    @Test
    public void typingListsEntrancesLocalAppsAndSuggestions() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.tencent.mm";
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "微信";
        // Installs an app labelled "微信" so that local app matching has one hit for "微".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        SearchFragment pane = startPane(null);

        type(pane, "微");
        // The order is the news entrance, the web entrance, matching local apps, then the backend
        // suggestions.
        assertEquals(Arrays.asList("搜索新闻：微", "网页搜索：微", "微信", "微博", "微视"), rows(pane));
        assertTrue(backend.requests().contains("/search/suggest?keyword=%E5%BE%AE"));
    }

    @Test
    public void lateReplyForOldTextIsDroppedAndFailureKeepsLocalRows() {
        SearchFragment pane = startPane(null);
        detail(pane).onSearchWithInput("old");
        detail(pane).onSearchWithInput("new");
        // Both requests return the same canned suggestions, yet the rows show the entrances for
        // "new" and each suggestion only once.
        assertEquals(Arrays.asList("搜索新闻：new", "网页搜索：new", "微博", "微视"), rows(pane));

        backend.fail("search/suggest");
        detail(pane).onSearchWithInput("x");
        // A failed request clears the earlier suggestions and leaves only the two entrance rows;
        // no local app matches "x".
        assertEquals(Arrays.asList("搜索新闻：x", "网页搜索：x"), rows(pane));
    }

    @Test
    public void inputIsThrottledTo500ms() {
        SearchFragment pane = startPane(null);
        type(pane, "a");
        type(pane, "ab");
        type(pane, "abc");
        // Only the first edit is sent at once; the next two fall inside the 500 ms window.
        assertEquals(1, backend.requests().stream().filter(r -> r.startsWith("/search/suggest")).count());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // When the delay runs out, the latest text "abc" is sent and shown.
        assertEquals("搜索新闻：abc", rows(pane).get(0));

        // Text that equals the last sent text is not sent again when the delayed check fires.
        type(pane, "abcd");
        type(pane, "abc");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // "abcd" was replaced by "abc", the last text sent, before the delay ended, so no third
        // request is made.
        assertEquals(2, backend.requests().stream().filter(r -> r.startsWith("/search/suggest")).count());
    }

    @Test
    public void searchSavesHistoryNewestFirstWithoutDuplicatesAtMostTen() {
        SearchFragment pane = startPane(null);
        type(pane, "w0");
        // The search button opens the topics page with the typed word and the FromSearch flag.
        pane.getView().findViewById(R.id.search_btn).performClick();
        Intent topics = nextStarted();
        assertEquals("w0", topics.getStringExtra("NewsTopicsKey"));
        assertTrue(topics.getBooleanExtra("FromSearch", false));

        for (int i = 1; i <= 11; i++) pane.saveHistory("w" + i);
        pane.saveHistory("w5");
        // w0 through w11 make 12 words; saving w5 again moves it to the front without a duplicate,
        // and the cap of ten drops the oldest, w0 and w1.
        assertEquals(Arrays.asList("w5", "w11", "w10", "w9", "w8", "w7", "w6", "w4", "w3", "w2"), history(pane));

        ListView list = (ListView) pane.getChildFragmentManager().findFragmentByTag("defaultFragment").getView().findViewById(R.id.c_history_list);
        // Position 3 is w9 (w5, w11, w10, w9); clicking it searches w9 and moves it to the front.
        list.performItemClick(null, 3, 3);
        assertEquals("w9", nextStarted().getStringExtra("NewsTopicsKey"));
        assertEquals("w9", history(pane).get(0));
    }

    @Test
    public void engineAddressFromStoredListDefaultFlagAndFallback() {
        EngineManager manager = new EngineManager();
        // With no stored engine list, the address comes from the string resource.
        assertEquals(AppContext.getString(R.string.c_default_engine_address), manager.getEngineAddress());

        backend.on("search/engines", "{\"list\":[{\"address\":\"https://a/?q=\"},{\"address\":\"https://b/?q=\",\"isDefault\":true}]}");
        startPane(null);
        // The same manager reports the address fetched when the pane starts, so it reads the
        // shared stored state on each call; the entry flagged isDefault wins over the first one.
        assertEquals("https://b/?q=", manager.getEngineAddress());

        List<EngineListBean.EngineBean> noDefault = JsonUtils.fromJson("[{\"address\":\"https://c/?q=\"},{\"address\":\"https://d/?q=\"}]",
                new TypeToken<List<EngineListBean.EngineBean>>() {}.getType());
        manager.updateEngineData(noDefault);
        // With no default flag, the first entry is used.
        assertEquals("https://c/?q=", manager.getEngineAddress());

        backend.fail("search/engines");
        startPane(null);
        // A failed fetch keeps the list stored earlier.
        assertEquals("https://c/?q=", manager.getEngineAddress());
    }

    private static WidgetDataBean bean(int type, String title, String url, boolean showAd) {
        WidgetDataBean bean = new WidgetDataBean();
        bean.setType(type);
        bean.setTitle(title);
        bean.setUrl(url);
        bean.setShowAd(showAd);
        return bean;
    }

    @Test
    public void handleWidgetInfoForEachBeanType() {
        // A widget word handed in as arguments is searched before the history page exists.
        Bundle args = new Bundle();
        // A bean of type 0 passed in the arguments is searched as the pane starts, with the
        // FromHotWords flag, and the word is saved to history.
        args.putSerializable("searchBeanFromWidgetAndHomeActive", bean(0, "hot", null, true));
        SearchFragment pane = startPane(args);
        Intent intent = nextStarted();
        assertEquals("hot", intent.getStringExtra("NewsTopicsKey"));
        assertTrue(intent.getBooleanExtra("FromHotWords", false));
        assertEquals(Arrays.asList("hot"), history(pane));

        pane.handleWidgetInfo(bean(2, "hot2", null, true));
        assertEquals("hot2", nextStarted().getStringExtra("NewsTopicsKey"));

        // Type 3 opens the bean's address in the web page; flagNoAd is the opposite of showAd.
        pane.handleWidgetInfo(bean(3, "t", "https://u/1", true));
        intent = nextStarted();
        assertEquals("https://u/1", intent.getStringExtra("webUrl"));
        assertFalse(intent.getBooleanExtra("flagNoAd", false));
        pane.handleWidgetInfo(bean(3, "t", "https://u/2", false));
        assertTrue(nextStarted().getBooleanExtra("flagNoAd", false));
        // Type 6 always sets flagNoAd, even when showAd is true.
        pane.handleWidgetInfo(bean(6, "t", "https://u/3", true));
        assertTrue(nextStarted().getBooleanExtra("flagNoAd", false));
        // An empty address starts nothing.
        pane.handleWidgetInfo(bean(3, "t", "", true));
        assertNull(nextStarted());

        // Type 4 splits the address on ';', using field 2 as the package, field 3 as the source
        // and field 4 as the class code; with fewer fields nothing starts.
        pane.handleWidgetInfo(bean(4, "t", "x;com.a.b;src;cc", true));
        intent = nextStarted();
        assertEquals("com.a.b", intent.getStringExtra("packageName"));
        assertEquals("src", intent.getStringExtra("source"));
        assertEquals("cc", intent.getStringExtra("classCode"));
        pane.handleWidgetInfo(bean(4, "t", "x;com.a.b", true));
        assertNull(nextStarted());

        // Type 5 opens the engine address with the word appended and passes the word as
        // searchWord.
        pane.handleWidgetInfo(bean(5, "kw", null, true));
        intent = nextStarted();
        assertEquals(AppContext.getString(R.string.c_default_engine_address) + "kw", intent.getStringExtra("webUrl"));
        assertEquals("kw", intent.getStringExtra("searchWord"));
        // Only the type 0 and type 2 words reached the history; the address types and type 5 left
        // it unchanged.
        assertEquals(Arrays.asList("hot2", "hot"), history(pane));
    }
}
