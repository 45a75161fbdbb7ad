/*
 * Tests the ad layer, where the SDK classes in use expose static QUEUEs holding the ad batches
 * that loads will receive. It covers how AdProviderManager swaps configs and creates providers per
 * place, and how AdSourceHelper picks an insertion rule from a small and a big config. It also
 * covers how AdSourceHelper builds list beans from news or SDK ads and reports displays and
 * clicks, and how the type-1 presenter caches, refills and expires ads. The Config line makes
 * Robolectric instrument the app's ad package.
 */
package com.seldeno.next.ad;

import android.view.View;
import android.widget.FrameLayout;

import com.baidu.a.a.a_2;
import com.baidu.a.a.e;
import com.google.gson.reflect.TypeToken;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.seldeno.next.ad.baidu.presenter.BaiduAdPresenterImpl;
import com.seldeno.next.ad.gdt.model.GdtAdModelImpl;
import com.seldeno.next.ad.gdt.presenter.GdtAdPresenterImpl;
import com.seldeno.next.ad.gdt.view.GdtAdView;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.seldeno.next.ad")
public class AdRulesTest {
    private final AdSourceHelper h = AdSourceHelper.getInstance();
    private AdProviderManager m;

    @Before
    public void reset() {
        // Dropping the singleton gives each test a fresh, empty manager. The queues are emptied so
        // batches left by one test are not delivered in another.
        AdProviderManager.instance = null;
        m = AdProviderManager.getInstance();
        a_2.QUEUE.clear();
        NativeAD.QUEUE.clear();
    }

    /**
     * Single quotes keep the JSON readable inside Java strings and become double quotes before
     * parsing, so no value may itself contain a quote.
     */
    private static List<AdConfigBean> configs(String json) {
        return JsonUtils.fromJson(json.replace('\'', '"'), new TypeToken<List<AdConfigBean>>() {
        }.getType());
    }

    /**
     * Source JSON for a config; AppID is always a, so only type and place vary.
     */
    private static String src(int type, String place) {
        return "{'Type':" + type + ",'AppID':'a','PlaceID':'" + place + "'}";
    }

    /**
     * The same fields as src, built directly to serve as a lookup key.
     */
    private static AdSourceBean bean(int type, String place) {
        AdSourceBean b = new AdSourceBean();
        b.setType(type);
        b.setAppID("a");
        b.setPlaceID(place);
        return b;
    }

    /**
     * Runs everything posted to the main looper, such as results of ad loads.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void managerSwapsConfigsKeepsDefaultAndMakesOneProviderPerPlace() {
        assertTrue(m.isManagerEmpty());
        // default lists type-2 P1 and type-1 P2, news_ad_config lists type-2 P3, and x lists
        // type-1 P1.
        m.notifyAdConfigChanged(configs("[{'name':'default','list':[{'list':[" + src(2, "P1") + "," + src(1, "P2") + "]}]},"
                + "{'name':'news_ad_config','list':[{'list':[" + src(2, "P3") + "]}]},{'name':'x','list':[{'list':[" + src(1, "P1") + "]}]}]"));
        assertTrue(m.getAdProvider(bean(2, "P1")) instanceof BaiduAdPresenterImpl);
        // Providers are per place: P1 appears as type 2 in default and as type 1 in x, yet both
        // lookups return the same provider.
        assertSame(m.getAdProvider(bean(2, "P1")), m.getAdProvider(bean(1, "P1")));
        assertTrue(m.getAdProvider(bean(1, "P2")) instanceof GdtAdPresenterImpl);
        // P3, named only under news_ad_config, gets no provider, and the unknown type 3 finds none
        // even at P1.
        assertNull(m.getAdProvider(bean(2, "P3")));
        assertNull(m.getAdProvider(bean(3, "P1")));
        assertNotNull(m.getAdConfig("news_ad_config"));
        AdConfigBean def = m.getAdConfig("default");

        final List<Object> during = new ArrayList<>();
        // getName runs while notifyAdConfigChanged processes the new list, so the probe records
        // the manager's state in the middle of the swap.
        AdConfigBean probe = new AdConfigBean() {
            @Override
            public String getName() {
                during.addAll(Arrays.asList(m.getAdConfig("video_ad_config"), m.getAdProvider(bean(1, "P2")), m.isManagerEmpty()));
                return "video_ad_config";
            }
        };
        m.notifyAdConfigChanged(Collections.singletonList(probe));
        // At that point the old providers and non-default configs are already gone, but default
        // keeps the manager non-empty. Only the first three entries are checked because getName
        // may be called more than once.
        assertEquals(Arrays.asList(null, null, false), during.subList(0, 3));
        assertSame(probe, m.getAdConfig("video_ad_config"));
        // After the swap default is the very same object, news_ad_config has been dropped, and the
        // probe is stored under the name it returned.
        assertSame(def, m.getAdConfig("default"));
        assertNull(m.getAdConfig("news_ad_config"));
        assertNull(m.getAdProvider(bean(1, "P2")));
    }

    @Test
    public void placeLookupTakesSmallBeforeBigWithIndexAndClosedRules() {
        // small: stub 2 at index 3, and stub 1 at index 1, closed. big: stub 2 at index 1, stub 1
        // at index 1, stub 3 at index 0.
        List<AdConfigBean> c = configs("[{'list':[{'stub':2,'index':3},{'stub':1,'index':1,'isClosed':1}]},"
                + "{'list':[{'stub':2,'index':1},{'stub':1,'index':1},{'stub':3,'index':0}]}]");
        AdConfigBean small = c.get(0), big = c.get(1);
        // With stub 2, the int pair (2,1) yields big's entry but (2,2) yields small's. (1,5) gets
        // big's stub-1 entry, passing over small's closed one.
        assertSame(big.getList().get(0), h.isEnableToInsertAd(big, small, 2, 1));
        assertSame(small.getList().get(0), h.isEnableToInsertAd(big, small, 2, 2));
        assertSame(big.getList().get(1), h.isEnableToInsertAd(big, small, 1, 5));
        // A null big config gives null even though small has entries; stub 3 also gives null.
        assertNull(h.isEnableToInsertAd(null, small, 1, 5));
        assertNull(h.isEnableToInsertAd(big, small, 3, 10));
        // With small present the independent lookup answers null; with null in its place it
        // answers big's stub-1 entry.
        assertNull(h.getAdsourceConfigForIndepentdent(small, big));
        assertSame(big.getList().get(1), h.getAdsourceConfigForIndepentdent(null, big));
    }

    @Test
    public void buildsNewsVideoAndAdBeansReportsDisplayOnceAndHandsOnClicks() {
        List<NewsMixedBean> news = new ArrayList<>(Arrays.asList(new NewsMixedBean(), new NewsMixedBean()));
        NewsMixedBean first = news.get(0);
        // A type-0 source takes the first news item and removes it from the list, which drops from
        // 2 items to 1.
        assertSame(first, h.getNewsAdBean(bean(0, "x"), news, null, false));
        assertEquals(1, news.size());
        // Type 3 with an empty list, and type 2 before any provider exists, both give null.
        assertNull(h.getNewsAdBean(bean(3, "x"), news, new ArrayList<NewsMixedBean>(), false));
        assertNull(h.getNewsAdBean(bean(2, "P1"), news, null, false));

        e baidu = new e("t", "d", "img", "icon", "logo", null);
        NativeADDataRef gdt = new NativeADDataRef("gt", "gd", "", "gicon");
        // One single-ad batch per SDK is queued before the config creates providers, so their
        // first loads pick the ads up when the looper idles.
        a_2.QUEUE.add(Collections.singletonList(baidu));
        NativeAD.QUEUE.add(Collections.singletonList(gdt));
        m.notifyAdConfigChanged(configs("[{'name':'x','list':[{'list':[" + src(2, "P1") + "," + src(1, "P2") + "]}]}]"));
        idle();
        // In the type-2 bean the SDK's second string becomes the title and the first the source,
        // with image type 1. Its video flag follows the last argument, true here.
        NewsMixedBean b = h.getNewsAdBean(bean(2, "P1"), null, null, true);
        assertEquals(Arrays.asList("baidu", "d", "t", 1, "img", "logo", true),
                Arrays.asList(b.getType(), b.getTitle(), b.getSource(), b.getImageType(), b.getImageUrl(), b.getAdLogoUrl(), b.isHasVideo()));
        // The type-1 bean takes its title from the second string; since the image string is empty,
        // its image URL is the icon value, with image type 3.
        NewsMixedBean g = h.getNewsAdBean(bean(1, "P2"), null, null, false);
        assertEquals(Arrays.asList("gdt", "gd", 3, "gicon"), Arrays.asList(g.getType(), g.getTitle(), g.getImageType(), g.getImageUrl()));

        View root = new FrameLayout(RuntimeEnvironment.getApplication());
        // The root carries layout_root as its id, so lookups of that id through the holder resolve
        // to it.
        root.setId(com.seldeno.next.R.id.layout_root);
        ViewHolderHelper holder = new ViewHolderHelper(RuntimeEnvironment.getApplication(), root, 0);
        // Display is reported once per bean, so the second call returns false. After it the type-2
        // impression counter reads 2 and the type-1 exposure counter reads 1.
        assertTrue(AdSourceHelper.reportAdDisplay(holder, b, "p"));
        assertFalse(AdSourceHelper.reportAdDisplay(holder, b, "p"));
        assertEquals(2, baidu.impressions);
        assertTrue(AdSourceHelper.reportAdDisplay(holder, g, "p"));
        assertEquals(1, gdt.exposures);
        // Clicks are handled every time and each one is counted: two on the type-2 ad and one on
        // the type-1 ad.
        assertTrue(AdSourceHelper.handlePlatformAd(holder, b, root, 1, "p"));
        assertTrue(AdSourceHelper.handlePlatformAd(holder, b, root, 1, "p"));
        assertTrue(AdSourceHelper.handlePlatformAd(holder, g, root, 1, "p"));
        assertEquals(Arrays.asList(2, 1), Arrays.asList(baidu.clicks, gdt.clicks));
        NewsMixedBean local = new NewsMixedBean();
        local.setAdvert(true);
        // A local advert bean carries no SDK ad, so handlePlatformAd declines it with false.
        assertFalse(AdSourceHelper.handlePlatformAd(holder, local, root, 1, "p"));
    }

    @Test
    public void presenterCacheConsumesRefillsAndExpires() {
        GdtAdPresenterImpl p = new GdtAdPresenterImpl();
        // The presenter is wired by hand with a view, a model and a context before use.
        p.setVM(new GdtAdView(), new GdtAdModelImpl());
        p.mContext = RuntimeEnvironment.getApplication();
        NativeADDataRef a1 = new NativeADDataRef("1", "", "", ""), a2 = new NativeADDataRef("2", "", "", ""),
                a3 = new NativeADDataRef("3", "", "", "");
        NativeAD.QUEUE.add(Arrays.asList(a1, a2));
        // restoreAdInfo starts a load for place P, and the idle delivers the queued [a1, a2]
        // batch.
        p.restoreAdInfo(bean(1, "P"));
        idle();
        // Ads come out in batch order, each only once.
        assertSame(a1, p.prepareAdInfo());
        assertSame(a2, p.prepareAdInfo());
        idle();
        NativeAD.QUEUE.add(Arrays.asList(a3, a1));
        // [a3, a1] is queued only after the cache ran dry. The empty cache answers null, and the
        // following idle fills it.
        assertNull(p.prepareAdInfo());
        idle();
        assertSame(a3, p.prepareAdInfo());
        // prepareAllAdInfo hands over everything left, here [a1], and null once the cache is
        // empty.
        assertEquals(Collections.singletonList(a1), new ArrayList<>(p.prepareAllAdInfo()));
        assertNull(p.prepareAllAdInfo());

        NativeAD.QUEUE.add(Arrays.asList(a1, a2));
        // This call finds the cache empty again, and the idle then loads the fresh [a1, a2].
        p.prepareAdInfo();
        idle();
        // 44 minutes after the load the cached a1 is still served.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(44));
        assertSame(a1, p.prepareAdInfo());
        // At 46 minutes the remaining a2 is discarded: the call answers null, and the next idle
        // brings a3. The cache lifetime therefore lies between 44 and 46 minutes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        NativeAD.QUEUE.add(Collections.singletonList(a3));
        assertNull(p.prepareAdInfo());
        idle();
        assertSame(a3, p.prepareAdInfo());
    }
}
