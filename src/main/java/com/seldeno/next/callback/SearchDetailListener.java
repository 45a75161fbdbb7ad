/*
 * Single method that takes the whole input string as its argument.
 */
package com.seldeno.next.callback;

/**
 * 输入框内容变化后的搜索
 */
public interface SearchDetailListener {
    void onSearchWithInput(String input);
}
