/*
 * Hooks carried by DownloadBean: DownloadMission sends the start report, RxDownload the completion
 * report.
 */
package com.seldeno.next.rxdownload;

/**
 * 下载开始、下载完成时的上报
 */
public interface AppReportInterface {
    void startDownloadReport(String source, String packName, String appName, String classCode);

    void completeDownloadReport(String source, String packName, String appName, String classCode);
}
