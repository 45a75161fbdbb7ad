// Stand-in for the Tencent X5 SDK's SslErrorHandler: cancel() cancels the load that met a
// certificate error (handed on to android.webkit.SslErrorHandler by the WebView stand-in).
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void cancel();
}
