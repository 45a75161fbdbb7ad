// Stand-in for the Tencent X5 SDK's DownloadListener: told when a page link is a download
// (handed on from android.webkit.DownloadListener by the WebView stand-in).
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
