// Stand-in for the Tencent X5 SDK's WebChromeClient. The WebView stand-in hands the page
// progress of its android.webkit.WebView on to onProgressChanged. The app cache whose limit
// onReachedMaxAppCacheSize raises does not exist in android.webkit of this SDK level, so nothing
// calls it.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(quota);
    }
}
