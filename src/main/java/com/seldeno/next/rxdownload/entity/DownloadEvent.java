/*
 * Immutable snapshot of one download's state flag and byte counts, with a progress percentage
 * derived from the counts.
 */
package com.seldeno.next.rxdownload.entity;

/**
 * 某个下载的状态和进度
 */
public class DownloadEvent {
    private final int flag;
    private final long downloadSize;
    private final long totalSize;

    public DownloadEvent(int flag, long downloadSize, long totalSize) {
        this.flag = flag;
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * 进度百分比，总大小未知时为 0
     */
    public int getPercent() {
        // Integer division rounds down: 512 of 2048 bytes gives 51200 / 2048 = 25. A total of 0 or
        // less gives 0 instead of dividing by zero.
        return totalSize > 0 ? (int) (downloadSize * 100 / totalSize) : 0;
    }
}
