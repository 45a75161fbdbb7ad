/*
 * One method that stores a single search word.
 */
package com.seldeno.next.callback;

/**
 * 搜索历史存储
 */
public interface HistoryHelper {
    void saveHistory(String word);
}
