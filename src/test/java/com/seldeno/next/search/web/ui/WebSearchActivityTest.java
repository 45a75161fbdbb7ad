/*
 * Tests of WebSearchActivity. open() builds it with a page address, a flag naming where it was
 * opened from, and flagNoAd. The tests cover address and network checks before loading, the
 * progress bar, the back behaviour for each source, copying the address on share, and the bottom
 * ad filled from the configured sources. setNetwork() switches the shadow connectivity state that
 * the activity checks before loading.
 */
package com.seldeno.next.search.web.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.a.a.a_2;
import com.baidu.a.a.e;
import com.seldeno.next.R;
import com.seldeno.next.TestBackend;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebSearchActivityTest {
    private static final String URL = "http://127.0.0.1:8765/page";
    private TestBackend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info stands for being offline; the non-null case reports a connected
        // Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static WebSearchActivity open(String url, String flag, boolean noAd) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebSearchActivity.class)
                .putExtra("webUrl", url).putExtra(flag, true).putExtra("flagNoAd", noAd);
        return Robolectric.buildActivity(WebSearchActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(WebSearchActivity a) {
        // The WebView is the first child of the container view.
        return shadowOf((android.webkit.WebView) ((ViewGroup) a.findViewById(R.id.tencent_webview)).getChildAt(0));
    }

    private static String tipText(WebSearchActivity a) {
        return ((TextView) a.findViewById(R.id.loading_tip_text)).getText().toString();
    }

    @Test
    public void loadsValidAddressElseShowsAddressOrNetworkError() {
        WebSearchActivity a = open(URL, "FromHomeNews", true);
        assertEquals(URL, web(a).getLastLoadedUrl());
        web(a).getWebChromeClient().onProgressChanged(null, 50);
        assertEquals(50, ((android.widget.ProgressBar) a.findViewById(R.id.webview_progress)).getProgress());
        // onPageStarted shows the progress bar, and progress 100 hides it again.
        web(a).getWebViewClient().onPageStarted(null, URL, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.webview_progress).getVisibility());
        web(a).getWebChromeClient().onProgressChanged(null, 100);
        assertEquals(View.GONE, a.findViewById(R.id.webview_progress).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.loadedTip).getVisibility());

        // An address without a scheme is never loaded; the url_error tip is shown instead.
        a = open("www.example.com", "FromHomeNews", true);
        assertNull(web(a).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.loadedTip).getVisibility());
        assertEquals(a.getString(R.string.url_error), tipText(a));

        setNetwork(false);
        a = open(URL, "FromHomeNews", true);
        assertNull(web(a).getLastLoadedUrl());
        assertEquals(a.getString(R.string.connect_error), tipText(a));
        // While still offline, tapping the tip loads nothing.
        a.findViewById(R.id.loadedTip).performClick();
        assertNull(web(a).getLastLoadedUrl());
        setNetwork(true);
        // Once the network is up, tapping the tip loads the address and hides the tip.
        a.findViewById(R.id.loadedTip).performClick();
        assertEquals(URL, web(a).getLastLoadedUrl());
        assertEquals(View.GONE, a.findViewById(R.id.loadedTip).getVisibility());
    }

    @Test
    public void backStepsThroughHistoryForSearchElseClosesToHome() {
        WebSearchActivity a = open(URL, "FromSearch", true);
        web(a).setCanGoBack(true);
        // For FromSearch, the back button steps back in the page history while the WebView can go
        // back, without closing.
        a.findViewById(R.id.ib_index_back).performClick();
        assertEquals(1, web(a).getGoBackInvocations());
        assertFalse(a.isFinishing());
        web(a).setCanGoBack(false);
        // With no history left, back closes the page and starts HomeActivity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a = open(URL, "FromHotWords", true);
        // For FromHotWords, back only closes the page.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shareCopiesPageAddress() {
        WebSearchActivity a = open(URL, "FromHomeNews", true);
        a.findViewById(R.id.ib_index_share).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, cm.getText().toString());
        assertEquals("链接已复制到粘贴板", ShadowToast.getTextOfLatestToast());
    }

    private static String config(String name, String sources) {
        // Builds a single open, shown entry at stub 1, index 1, with the given sources spliced in;
        // the quotes are swapped to make JSON.
        return ("[{'name':'" + name + "','list':[{'stub':1,'index':1,'isClosed':0,'showFlag':1,'list':[" + sources + "]}]}]")
                .replace('\'', '"');
    }

    @Test
    public void adSourcesTriedInOrderUntilOneFills() {
        e ad = new e("百度广告", "desc", "", "", "", null);
        a_2.QUEUE.add(Collections.singletonList(ad));
        // Three sources are listed in order, with Type 1 first and Type 2 last.
        backend.on("ad/config", config("news_ad_config",
                "{'Type':1,'AppID':'g','PlaceID':'p1'},{'Type':7,'AppID':'x','PlaceID':'p2'},{'Type':2,'AppID':'b','PlaceID':'p3'}"));
        WebSearchActivity a = open(URL, "FromHomeNews", false);
        final ViewGroup bottom = (ViewGroup) a.findViewById(R.id.ad_container_bottom);
        TestBackend.waitFor(() -> bottom.getChildCount() > 0);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Showing the queued ad counts one impression, and clicking its title's parent counts one
        // click and empties the queue.
        assertEquals(1, ad.impressions);
        TextView title = (TextView) bottom.findViewById(R.id.banner_ad_title);
        assertEquals("百度广告", title.getText().toString());
        ((View) title.getParent()).performClick();
        assertEquals(1, ad.clicks);
        assertTrue(a_2.QUEUE.isEmpty());

        backend.on("ad/config", config("video_ad_config", "{'Type':1,'AppID':'g','PlaceID':'p1'}"));
        Intent video = new Intent(a, WebSearchActivity.class).putExtra("webUrl", URL).putExtra("isVideo", true);
        final WebSearchActivity v = Robolectric.buildActivity(WebSearchActivity.class, video).setup().get();
        // Waits until the fetched video config has been stored under the shared key, then idles so
        // the activity handles it.
        TestBackend.waitFor(() -> PrefsUtil.getInstance().getString("hot_news_ad_config_key", "").contains("video"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only a Type 1 source is configured for video, and the top container stays hidden.
        assertEquals(View.GONE, v.findViewById(R.id.ad_container_top).getVisibility());

        int asked = backend.requests().size();
        open(URL, "FromHomeNews", true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With flagNoAd set, opening the page sends no request to the backend at all.
        assertEquals(asked, backend.requests().size());
    }
}
