// Stand-in for the Tencent X5 SDK's WebStorage, as far as this app uses it: the QuotaUpdater
// given to WebChromeClient.onReachedMaxAppCacheSize.
package com.tencent.smtt.sdk;

public class WebStorage {
    public interface QuotaUpdater {
        void updateQuota(long newQuota);
    }
}
