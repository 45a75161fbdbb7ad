/*
 * Gives every caller the RxDownload instance obtained for the application context.
 */
package com.seldeno.next.download;

import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.util.AppContext;

/**
 * 下载引擎入口
 */
public class DownloadManager {
    public static RxDownload getRxDownLoad() {
        return RxDownload.getInstance(AppContext.getContext());
    }
}
