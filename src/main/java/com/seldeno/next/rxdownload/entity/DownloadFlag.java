/*
 * Integer constants for the states stored in a download record's flag column and carried by
 * download events.
 */
package com.seldeno.next.rxdownload.entity;

/**
 * 下载状态
 */
public class DownloadFlag {
    public static final int NORMAL = 9990;     //未下载
    public static final int WAITING = 9991;    //等待中
    public static final int STARTED = 9992;    //下载中
    public static final int PAUSED = 9993;     //已暂停
    public static final int COMPLETED = 9995;  //已完成
    public static final int FAILED = 9996;     //下载失败
    public static final int INSTALLED = 9998;  //已安装
    /**
     * These numbers are written into stored rows, so changing a value here makes existing rows
     * read as a different state, or as no state.
     */
    public static final int DELETED = 9999;    //已删除
}
