/*
 * Shows one URL from the launching intent in an embedded WebView, with a bottom menu for back,
 * refresh and share, plus a banner ad. initView wires the views, clients, settings and listeners,
 * then calls searchUrl, which sets the flags urlInvalid and needsReload. The refresh button and
 * the reload tip read those flags later to choose between a fresh searchUrl and a plain reload. In
 * parallel, initPresenter requests the ad config. Its callbacks resolve an ad placement, try each
 * ad source in list order until one succeeds, and add the first successful result as a banner.
 */
package com.seldeno.next.search.web.ui;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.ad.AdProviderManager;
import com.seldeno.next.ad.AdSourceHelper;
import com.seldeno.next.ad.baidu.model.BaiduAdModelImpl;
import com.seldeno.next.ad.baidu.presenter.BaiduAdPresenterImpl;
import com.seldeno.next.ad.baidu.view.BaiduAdView;
import com.seldeno.next.ad.config.contract.AdConfigContract;
import com.seldeno.next.ad.config.model.AdConfigModel;
import com.seldeno.next.ad.config.presenter.AdConfigPresenter;
import com.seldeno.next.ad.gdt.model.GdtAdModelImpl;
import com.seldeno.next.ad.gdt.presenter.GdtAdPresenterImpl;
import com.seldeno.next.ad.gdt.view.GdtAdView;
import com.seldeno.next.adapter.BannerAdAdapter;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.bean.type.AdSourceType;
import com.seldeno.next.listener.AdLoadListener;
import com.seldeno.next.callback.SearchMenuClickListener;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.common.commonwidget.NormalTitleBar;
import com.seldeno.next.common.commonwidget.banner.CustomBanner;
import com.seldeno.next.search.web.contract.WebSearchContract;
import com.seldeno.next.search.web.model.WebSearchModelImpl;
import com.seldeno.next.search.web.presenter.WebSearchPresenterImpl;
import com.seldeno.next.ui.HomeActivity;
import com.seldeno.next.ui.widget.SearchMenuBar;
import com.seldeno.next.util.AnalyticsUtil;
import com.seldeno.next.util.AppContext;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 网页浏览的Activity
 */
public class WebSearchActivity extends BaseActivity<WebSearchPresenterImpl, WebSearchModelImpl>
        implements AdConfigContract.View,
        SearchMenuClickListener, WebSearchContract.View {

  // 网页显示的容器
  private WebView webView;
  private LinearLayout webviewContainer;
  private ProgressBar progressBar;
  private LoadingTip loadingTip;
  private LinearLayout netTipsLayout;
  private TextView tipsText;
  private SearchMenuBar searchMenuBar;

  // 广告容器
  private LinearLayout adContainerTop;
  private LinearLayout adContainerHead;
  private LinearLayout adContainerBottom;
  private CustomBanner<String> banner;

  // 用来判断url正确与否
  private Pattern urlPattern = Pattern
          .compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)+(.*)");
  /**
   * Set by searchUrl when the URL fails isValidUrl. Refresh then only shows a toast.
   */
  private boolean urlInvalid = false;   //标示 webUrl 不合法的url
  //  网络不好的时候点击刷新处理
  private boolean needsReload = false;

  //待加载的地址
  private String webUrl = null;
  //搜索的关键字
  private String searchWord = null;
  /**
   * Kept as a string and compared with "true"; it is null when the extra is absent, which counts
   * as false.
   */
  private String fromUM = "false"; // 是否来自于UM的消息推送
  private boolean fromSearch = false; // 是否是来自于搜索
  private boolean fromHotWords = false; // 是否来自于热词
  private boolean fromHomeNews = false;
  private boolean from360 = false;
  private boolean isVideo = false;


  /**
   * Pending delayed tasks on netTipsLayout, kept so they can be cancelled before a new tip is
   * shown and in onDestroy.
   */
  private Runnable slowLoadTask = null;
  private Runnable tipHideTask = null;
  private AdConfigPresenter adConfigPresenter = null;

  /**
   * Resolved ad placement whose source list getNextAdSourceData walks in order; it also decides
   * whether the ad mark is shown.
   */
  private AdConfigBean.AdPlaceInfo adPlaceInfo = null;
  /**
   * Position of the next ad source to try. It only grows and is never reset, so a later
   * loadAdConfig resumes after the last source tried.
   */
  private int adIndex = 0;

  @Override
  public void onResume() {
    super.onResume();
    try {
      if (webView != null) {
        // The WebView's onResume is invoked by reflection; any failure is printed and ignored.
        Method m = webView.getClass().getMethod("onResume");
        m.invoke(webView, (Object[]) null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPause() {
    // Resets the refresh button state before pausing, as onProgressChanged does at 80%.
    searchMenuBar.onBtnRefresh(R.id.ib_index_refresh, false);
    super.onPause();
    try {
      if (webView != null) {
        Method m = webView.getClass().getMethod("onPause");
        m.invoke(webView, (Object[]) null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy() {
    // Detaches the WebView from its parent before stopping and destroying it.
    if (webviewContainer != null) {
      webviewContainer.removeAllViews();
    }
    if (webView != null) {
      webView.stopLoading();
      webView.setWebChromeClient(null);
      webView.setWebViewClient(null);
      webView.getSettings().setJavaScriptEnabled(false);

      webView.removeAllViews();
      webView.clearHistory();
      webView.clearCache(true);
      webView.destroy();
    }
    // Cancels the stored delayed tip tasks so they do not run after the views are released.
    if (netTipsLayout != null) {
      netTipsLayout.removeCallbacks(tipHideTask);
      netTipsLayout.removeCallbacks(slowLoadTask);
    }

    if (adConfigPresenter != null) {
      adConfigPresenter.onDestroy();
      adConfigPresenter = null;
    }
    // The references are cleared before super.onDestroy. The null checks in goBack, searchUrl and
    // the slow-load task then see no WebView.
    webView = null;
    webviewContainer = null;
    super.onDestroy();
  }

  @Override
  public void doAfterCreate() {
    super.doAfterCreate();
    fromHomeNews = getIntent().getBooleanExtra("FromHomeNews", false);
    fromSearch = getIntent().getBooleanExtra("FromSearch", false);
    fromHotWords = getIntent().getBooleanExtra("FromHotWords", false);
    fromUM = getIntent().getStringExtra("fromUM");
    from360 = getIntent().getBooleanExtra("from360", false);
    isVideo = getIntent().getBooleanExtra("isVideo", false);

    // 获得要显示的地址
    webUrl = getIntent().getStringExtra("webUrl");
    searchWord = getIntent().getStringExtra("searchWord");

    // Swipe-back is disabled for launches from search or from fromUM "true", and for hot-word
    // launches that carry a non-empty search word.
    if (fromSearch || "true".equals(fromUM)
            || (fromHotWords && !TextUtils.isEmpty(searchWord))) {
      // 不需要滑动返回功能
      setSwipeBackEnable(false);
    }
  }

  @Override
  public int getLayoutId() {
    // Makes the status bars transparent before the layout id is returned.
    setTransparentStateBars();
    return R.layout.activity_search_web;
  }

  @Override
  public void initPresenter() {
    mPresenter.setVM(this, mModel);
    adConfigPresenter = new AdConfigPresenter();
    adConfigPresenter.setVM(this, new AdConfigModel());
    adConfigPresenter.mContext = this;

    // Ad config is requested only when the "flagNoAd" extra is false or absent.
    boolean showAd = getIntent().getBooleanExtra("flagNoAd", false);
    if (!showAd) {
      adConfigPresenter.requestForAdConfigInfo(null, false);
    }
  }

  @Override
  public void initView() {
    webviewContainer = (LinearLayout) findViewById(R.id.webview_container);
    progressBar = (ProgressBar) findViewById(R.id.webview_progress);
    loadingTip = (LoadingTip) findViewById(R.id.loadedTip);

    netTipsLayout = (LinearLayout) findViewById(R.id.net_tips_layout);
    tipsText = (TextView) findViewById(R.id.tips_tv);

    searchMenuBar = (SearchMenuBar) findViewById(R.id.web_bottom_menu);

    //banner容器
    adContainerTop = (LinearLayout) findViewById(R.id.ad_container_top);
    adContainerBottom = (LinearLayout) findViewById(R.id.ad_container_bottom);
    adContainerHead = (LinearLayout) findViewById(R.id.ad_container_head);

    NormalTitleBar titleBar = (NormalTitleBar) findViewById(R.id.ntb_news_detail);

    searchMenuBar.setVisibility(View.VISIBLE);
    titleBar.setVisibility(View.GONE);

    webView = (WebView) findViewById(R.id.tencent_webview);

    searchMenuBar.setOnMenuClickCallback(this);
    // Must run after every findViewById above: the clients and searchUrl use progressBar,
    // loadingTip, netTipsLayout and tipsText.
    initWebView();
    initWebSettings();

    initListeners();

    //搜索网址
    searchUrl(this.webUrl);
  }

  public void initWebView() {
    webView.setBackgroundColor(Color.parseColor("#00000000"));
    webView.setWebChromeClient(new WebChromeClient() {// 辅助WebView处理Javascript的对话框，网站图标，网站标题等等
      @Override
      public void onProgressChanged(WebView view, int newProgress) {    //载入进度改变而触发
        // At 80% or more the refresh button is reset. At 100 the bar is hidden and any visible tip
        // is hidden with its pending hide task cancelled.
        if (newProgress >= 80) {
          searchMenuBar.onBtnRefresh(R.id.ib_index_refresh, false);
        }

        if (newProgress == 100) {
          progressBar.setVisibility(View.GONE);
          if (tipsText.getVisibility() == View.VISIBLE) {
            netTipsLayout.removeCallbacks(tipHideTask);
            tipsText.setVisibility(View.GONE);
          }
        } else {
          progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
      }

      @Override
      public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                           WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the requested size: a request for 5 MB sets the quota to 10 MB.
        quotaUpdater.updateQuota(requiredStorage * 2);
      }
    });

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        WebView.HitTestResult result = webView.getHitTestResult();
        boolean back;
        // With a non-empty URL and no hit-test result, the client loads the URL in this WebView
        // itself and returns true. Every other case goes to the default handling.
        if (!TextUtils.isEmpty(url) && result == null) {
          webView.loadUrl(url);
          back = true;
        } else {
          back = super.shouldOverrideUrlLoading(webView, url);
        }
        return back;
      }

      @Override
      public void doUpdateVisitedHistory(WebView webView, String url, boolean cache) {
        super.doUpdateVisitedHistory(webView, url, cache);
        LogUtils.logi("================doUpdateVisitedHistory=================");
      }

      @Override
      public void onPageFinished(WebView webView, String url) { //在页面加载结束时调用（加载失败也会调用）
        LogUtils.logi("===============网页数据加载完了！==============");
        // initWebSettings turns image loading off before KitKat, so on those devices images are
        // switched on only once the page finishes.
        if (!webView.getSettings().getLoadsImagesAutomatically()) {//是否显示img图片
          webView.getSettings().setLoadsImagesAutomatically(true);
        }
        progressBar.setVisibility(View.GONE);
        webviewContainer.setVisibility(View.VISIBLE);
        if (netTipsLayout.getVisibility() == View.VISIBLE) {
          netTipsLayout.removeCallbacks(tipHideTask);
          tipsText.setVisibility(View.GONE);
        }
        super.onPageFinished(webView, url);
      }

      @Override
      public void onPageStarted(WebView webView, String url, Bitmap favicon) {//在页面开始加载时调用
        progressBar.setVisibility(View.VISIBLE);
        webviewContainer.setVisibility(View.VISIBLE);
        // Resets the container scroll so each new page starts at the top.
        webviewContainer.scrollTo(0, 0);
        super.onPageStarted(webView, url, favicon);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the load instead of proceeding.
        handler.cancel();// 证书有误时不继续加载
      }

      @Override
      public void onReceivedError(WebView view,
                                  int errorCode,
                                  String description,
                                  String failingUrl) {
        // The page is hidden and the network error tip shown only when the device has no network;
        // other load errors keep the default handling.
        if (!NetWorkUtils.hasNetwork(WebSearchActivity.this)) {
          webviewContainer.setVisibility(View.GONE);
          loadingTip.setLoadingTip(LoadingTip.LoadStatus.netError,
                  getString(R.string.connect_error));
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
      }
    });
    /**
     * 点击下载
     */
    webView.setDownloadListener(new ApkDownloadListener(mContext, new ApkDownloadListener.StartCallback() {
      @Override
      public void onStart() {
        mRxManager.post("RX_BUS_DOWNLOAD_ADD_BADGE", "");
      }
    }));
  }

  public void initWebSettings() {
    String cacheDirPath = AppContext.getContext().getCacheDir().getAbsolutePath();
    WebSettings webSettings = webView.getSettings();
    // 设置加载图片
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Images load automatically only from KitKat on; older versions enable them in
      // onPageFinished.
      webSettings.setLoadsImagesAutomatically(true);
    } else {
      webSettings.setLoadsImagesAutomatically(false);
    }
    webSettings.setJavaScriptEnabled(true);// 支持js
    // 允许js弹出窗口
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    // 可任意比例缩放
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    // 让js可以弹出新窗口
    webSettings.setSupportMultipleWindows(true);
    // 支持缓存
    webSettings.setAppCacheEnabled(true);
    // 缓存大小
    webSettings.setAppCacheMaxSize(1024 * 1024 * 10);

    // Database and app cache both use the application cache directory. The app cache max size
    // above is 10 × 1024 × 1024 = 10,485,760 bytes.
    webSettings.setDatabaseEnabled(true);
    // 设置缓存文件路径
    webSettings.setDatabasePath(cacheDirPath);
    webSettings.setAppCachePath(cacheDirPath);
    webSettings.setDomStorageEnabled(true);// 启用DomStorage

    webSettings.setGeolocationEnabled(true);// 地理定位允许

    webSettings.setUseWideViewPort(true);// 使用推荐窗口
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setPluginState(WebSettings.PluginState.ON);
    // The cache mode is chosen once, at setup. Offline it prefers cached content and falls back to
    // the network.
    if (NetWorkUtils.hasNetwork(this)) {// 判断网络是否连接
      webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//LOAD_DEFAULT
    } else {
      webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//LOAD_CACHE_ELSE_NETWORK
    }
  }

  /**
   * 广告数据加载成功进行展示广告
   *
   * @param objects 广告数据
   */
  private <T> void showAdBanner(List<T> objects) {
    // Only the first non-empty ad list creates the banner; once banner is set, later successes are
    // ignored.
    if (objects != null && objects.size() > 0 && banner == null) {
      banner = new CustomBanner<>(this);
      LinearLayout container;
      // Container choice: video from 360 uses the head slot, other video uses the top slot, and
      // anything else uses the bottom slot.
      if (isVideo && from360) {
        container = adContainerHead;
      } else {
        if (isVideo) {
          container = adContainerTop;
        } else {
          container = adContainerBottom;
        }
      }
      // The ad mark is shown by default, or when no placement is resolved. A resolved placement
      // shows it only when its showFlag is 1.
      boolean showAdMark = true;
      if (null != adPlaceInfo) {
        showAdMark = adPlaceInfo.getShowFlag() == 1;
      }
      container.addView(banner, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      container.setVisibility(View.VISIBLE);
      new BannerAdAdapter<>(this, banner, container, objects, showAdMark).setDisplayType(isVideo).initBanner();
    }
  }

  private void initListeners() {

    webView.setOnKeyListener(new View.OnKeyListener() {// webview可以后退
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only back-key presses are handled, and they are always consumed by returning true. Key
        // releases and other keys return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
          // In-page history is walked back only for search or hot-word launches. Otherwise the
          // activity closes, going to HomeActivity first for home-news, search or fromUM "true"
          // launches.
          if ((fromSearch || fromHotWords) && webView.canGoBack()) {
            webView.goBack();
          } else {
            if (fromHomeNews || fromSearch || "true".equals(fromUM)) {
              startActivity(HomeActivity.class);
            }
            finish();
          }
          return true;
        }
        return false;
      }
    });
    //点击屏幕重新加载
    loadingTip.setOnReloadListener(new LoadingTip.onReloadListener() {
      @Override
      public void reload() {
        if (NetWorkUtils.hasNetwork(WebSearchActivity.this)) {
          // A bad URL cannot be fixed by reloading, so only a toast is shown.
          if (urlInvalid) {
            ToastUitl.showShort(R.string.url_error);
          } else {
            // needsReload means searchUrl never loaded anything because it found no network, so
            // the full searchUrl path runs. Otherwise the current page is reloaded.
            if (needsReload) {
              needsReload = false;
              loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
              searchUrl(webUrl);
            } else {
              loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
              webviewContainer.setVisibility(View.VISIBLE);
              reloadWeb();
            }
          }
        } else {
          // Offline, any pending hide is cancelled so the new no-network tip stays for the full
          // 2000 ms.
          if (null != netTipsLayout) {
            netTipsLayout.removeCallbacks(tipHideTask);
          }
          tipsText.setText(getResources().getString(R.string.no_net));
          tipsText.setVisibility(View.VISIBLE);
          tipHideTask = new Runnable() {
            @Override
            public void run() {
              if (tipsText != null) {
                tipsText.setVisibility(View.GONE);
              }
            }
          };
          netTipsLayout.postDelayed(tipHideTask, 2000);
        }
      }
    });
  }

  /**
   * Entry point for loading webUrl. It requires initView to have assigned the views and does
   * nothing when webView is null but the network is up.
   */
  public void searchUrl(String url) {
    //再次搜索时重置状态
    urlInvalid = false;
    // Both flags are cleared first, so only the outcome of this call decides how refresh behaves.
    needsReload = false;
    progressBar.setVisibility(View.GONE);
    if (NetWorkUtils.hasNetwork(WebSearchActivity.this)) {// 判断网络是否连接
      if (webView != null) {
        LogUtils.logi("===============本次访问的地址是=============="
                + url);
        if (!TextUtils.isEmpty(url) && isValidUrl(url)) {// 合法的url，进行加载
          loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
          webView.loadUrl(url);
          startSlowLoadCheck();
        } else {
          LogUtils.logi("=========Url 地址不合格============");
          // Recorded so refresh and reload show a toast instead of retrying.
          urlInvalid = true;
          webviewContainer.setVisibility(View.GONE);
          loadingTip.setLoadingTip(LoadingTip.LoadStatus.urlError);
        }
      }
    } else {
      // Recorded so the next refresh or reload with network calls searchUrl again instead of
      // reloading an empty page.
      needsReload = true;
      webviewContainer.setVisibility(View.GONE);
      loadingTip.setLoadingTip(LoadingTip.LoadStatus.netError,
              getString(R.string.connect_error));
    }
  }

  private void startSlowLoadCheck() {
    // Ten seconds after a load starts, if progress is still at or below 80 and the device is
    // online, a slow-network tip is shown for five seconds.
    slowLoadTask = new Runnable() {
      @Override
      public void run() {
        if (webView != null && webView.getProgress() <= 80
                && NetWorkUtils.hasNetwork(WebSearchActivity.this)) {
          tipsText.setText(getResources().getString(R.string.net_not_well));
          tipsText.setVisibility(View.VISIBLE);
          tipHideTask = new Runnable() {
            @Override
            public void run() {
              tipsText.setVisibility(View.GONE);
            }
          };
          netTipsLayout.postDelayed(tipHideTask, 5000);
        }
      }
    };
    netTipsLayout.postDelayed(slowLoadTask, 10000);
  }

  /**
   * WebView 返回上一个页面
   */
  public boolean goBack() {
    // Returns true only when there was history to go back to; a null WebView or empty history
    // returns false.
    boolean result = false;
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
      result = true;
    }
    return result;
  }

  /**
   * WebView 前进到下一个页面
   */
  public boolean goForward() {
    boolean result = false;
    if (webView != null && webView.canGoForward()) {
      webView.goForward();
      result = true;
    }
    return result;
  }

  /**
   * WebView刷新页面
   */
  public boolean reloadWeb() {
    // Returns false only when the WebView has already been released.
    boolean result = false;
    if (webView != null) {
      webView.reload();
      result = true;
    }
    return result;
  }

  //停止加载网页
  public void stopLoading() {
    if (webView != null) {
      webView.stopLoading();
    }
  }

  /**
   * The system back button follows the same path as the menu's back button.
   */
  @Override
  public void onBackPressed() {
    onBackCallback();
  }

  @Override
  public boolean onBackCallback() {
    // goBack is tried only for search or hot-word launches, because of short-circuiting. The
    // activity finishes when that does not apply or history is empty. The method always returns
    // true.
    if (!(fromSearch || fromHotWords) || !goBack()) {
      if (fromHomeNews || fromSearch || "true".equals(fromUM)) {
          startActivity(HomeActivity.class);
      }
      // The analytics event is sent only for home-news or fromUM "true" launches.
      if (fromHomeNews || "true".equals(fromUM)) {
        AnalyticsUtil.onEvent(this, "um_news_detail_back_click_1070");
      }
      finish();
    }
    return true;
  }

  @Override
  public void onRefreshCallback() {
    AnalyticsUtil.onEvent(this, "um_news_detail_refresh_click_1070");
    // Same decision as the reload listener in initListeners: toast for a bad URL, searchUrl after
    // an offline start, otherwise a plain reload.
    if (NetWorkUtils.hasNetwork(this)) {
      if (urlInvalid) {
        ToastUitl.showShort(R.string.url_error);
      } else {
        if (needsReload) {
          needsReload = false;
          searchUrl(webUrl);
          loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
        } else {
          loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
          webviewContainer.setVisibility(View.VISIBLE);
          reloadWeb();
        }
      }
    } else {
      // Offline, a no-network tip replaces any pending one and hides after 2000 ms.
      if (null != netTipsLayout) {
        netTipsLayout.removeCallbacks(tipHideTask);
      }

      tipsText.setText(getResources().getString(R.string.no_net));
      tipsText.setVisibility(View.VISIBLE);
      tipHideTask = new Runnable() {
        @Override
        public void run() {
          if (tipsText != null) {
            tipsText.setVisibility(View.GONE);
          }
        }
      };
      netTipsLayout.postDelayed(tipHideTask, 2000);
    }
  }

  @Override
  public void onShareCallback() {
    if (webView != null) {
      ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      // Copies the WebView's current URL, which may differ from webUrl after navigation.
      cmb.setText(webView.getUrl());
      ToastUitl.showLong("链接已复制到粘贴板");
    }
  }

  private boolean isValidUrl(String url) {
    // matches() must cover the whole string; the trailing (.*) accepts anything after the scheme.
    return urlPattern.matcher(url).matches();
  }

  @Override
  public void saveAdConfigInfo(List<AdConfigBean> adConfigs) {
    // The new config is serialized to JSON and compared with the stored JSON. It is stored and the
    // manager notified only when the two differ, but ads are loaded either way.
    String adStr = JsonUtils.toJson(adConfigs);
    String oldAdStr = PrefsUtil.getInstance().getString("hot_news_ad_config_key", "");
    if (!oldAdStr.equals(adStr)) {
      PrefsUtil.getInstance().putString("hot_news_ad_config_key", adStr);
      AdProviderManager.getInstance().notifyAdConfigChanged(adConfigs);
    }
    loadAdConfig();
  }


  @Override
  public void getAdConfigFailed(boolean isNetError) {
    LogUtils.logw("请求广告配置失败了！");
    String oldAdStr = PrefsUtil.getInstance().getString("hot_news_ad_config_key", "");
    // On failure, ads still load when a config was stored earlier; an empty stored string means no
    // config exists and nothing is shown.
    if (!TextUtils.isEmpty(oldAdStr)) {
      loadAdConfig();
    }
  }

  private void loadAdConfig() {
    // Takes the video or news config by launch type, with the "default" config passed alongside.
    // The helper resolves the placement from both.
    AdConfigBean config = AdProviderManager.getInstance().getAdConfig(isVideo ? "video_ad_config" : "news_ad_config");
    AdConfigBean defaultConfig = AdProviderManager.getInstance().getAdConfig("default");
    adPlaceInfo = AdSourceHelper.getInstance().getAdsourceConfigForIndepentdent(config, defaultConfig);
    // Without a placement or source list there is nothing to try, and getNextAdSourceData must not
    // run because it reads the list unguarded.
    if (adPlaceInfo == null || adPlaceInfo.getList() == null) {
      return;
    }
    getNextAdSourceData();
  }

  /**
   * Waterfall over the placement's sources. A failure, a null entry or an unknown type moves on to
   * the next index, and a success shows the banner. For [null, AD_GDT, AD_BAIDU]: index 0 is
   * skipped, then AD_GDT is tried, then AD_BAIDU if it fails. The walk stops when adIndex reaches
   * 3.
   */
  public void getNextAdSourceData() {
    if (adIndex < adPlaceInfo.getList().size()) {
      AdSourceBean data = adPlaceInfo.getList().get(adIndex);
      // Advanced before the request starts, so the failure callback's recursive call picks up the
      // following source.
      adIndex++;
      if (data != null) {
        if (data.getType() == AdSourceType.AD_BAIDU) {
          BaiduAdPresenterImpl presenter = new BaiduAdPresenterImpl();
          presenter.setVM(new BaiduAdView(), new BaiduAdModelImpl());
          presenter.mContext = this;
          // The presenter's callback drives the waterfall: failure recurses to the next source and
          // success hands the data to showAdBanner.
          presenter.setOnAdResponseCallback(new AdLoadListener<com.baidu.a.a.e>() {
            @Override
            public void OnAdFailed() {
              getNextAdSourceData();
            }

            @Override
            public void OnAdSuccess(List<com.baidu.a.a.e> data) {
              showAdBanner(data);
            }
          });
          presenter.restoreAdInfo(data);
        } else if (data.getType() == AdSourceType.AD_GDT) {
          GdtAdPresenterImpl presenter = new GdtAdPresenterImpl();
          presenter.setVM(new GdtAdView(), new GdtAdModelImpl());
          presenter.mContext = this;
          presenter.setOnAdResponseCallback(new AdLoadListener<NativeADDataRef>() {
            @Override
            public void OnAdFailed() {
              getNextAdSourceData();
            }

            @Override
            public void OnAdSuccess(List<NativeADDataRef> data) {
              showAdBanner(data);
            }
          });
          presenter.restoreAdInfo(data);
        }else {
          getNextAdSourceData();
        }
      } else {
        // Null entries in the source list are skipped the same way.
        getNextAdSourceData();
      }
    }
  }
}
