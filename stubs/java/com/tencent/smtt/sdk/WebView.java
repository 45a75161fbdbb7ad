// Stand-in for the Tencent X5 SDK's WebView: a view holding an android.webkit.WebView and
// handing each call on to it; the X5 clients, settings and download listener are adapted to
// the android.webkit ones.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    private final android.webkit.WebView web;
    private final WebSettings settings;

    /**
     * This holds nothing in this stub, unlike android.webkit's HitTestResult, which gives the type
     * and extra of what was touched.
     */
    public static class HitTestResult {
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new android.webkit.WebView(context);
        settings = new WebSettings(web.getSettings());
        addView(web, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setWebChromeClient(final WebChromeClient client) {
        // Only onProgressChanged reaches the X5 client; every other callback keeps
        // android.webkit's default.
        web.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }
        });
    }

    public void setWebViewClient(final WebViewClient client) {
        web.setWebViewClient(client == null ? null : new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
                client.doUpdateVisitedHistory(WebView.this, url, isReload);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, SslError error) {
                // Every call on the handler the client gets cancels, so the client cannot proceed
                // as android.webkit's SslErrorHandler allows; the error handed over is always
                // null.
                client.onReceivedSslError(WebView.this, handler::cancel, null);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }
        });
    }

    public void setDownloadListener(DownloadListener listener) {
        web.setDownloadListener(listener::onDownloadStart);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        web.setOnKeyListener(l);
    }

    @Override
    public void setBackgroundColor(int color) {
        web.setBackgroundColor(color);
    }

    public WebSettings getSettings() {
        return settings;
    }

    public HitTestResult getHitTestResult() {
        return web.getHitTestResult() == null ? null : new HitTestResult();
    }

    public void loadUrl(String url) {
        web.loadUrl(url);
    }

    public void reload() {
        web.reload();
    }

    public void stopLoading() {
        web.stopLoading();
    }

    public String getUrl() {
        return web.getUrl();
    }

    public int getProgress() {
        return web.getProgress();
    }

    public boolean canGoBack() {
        return web.canGoBack();
    }

    public void goBack() {
        web.goBack();
    }

    public boolean canGoForward() {
        return web.canGoForward();
    }

    public void goForward() {
        web.goForward();
    }

    public void clearHistory() {
        web.clearHistory();
    }

    public void clearCache(boolean includeDiskFiles) {
        web.clearCache(includeDiskFiles);
    }

    public void onResume() {
        web.onResume();
    }

    public void onPause() {
        web.onPause();
    }

    public void destroy() {
        web.destroy();
    }
}
