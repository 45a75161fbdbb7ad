/*
 * Holds the app's private files directory path in a static field, which stays null until it is
 * set.
 */
package com.seldeno.next.util;

/**
 * 应用的存储目录
 */
public class StoragePaths {
    public static class StorageDirs {
        /** 应用私有文件目录，由 AggHomeApplication 启动时设置 */
        public static String dirPath;
    }
}
