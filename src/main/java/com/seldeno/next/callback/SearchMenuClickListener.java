/*
 * onBackCallback returns a boolean result; the other two buttons return nothing.
 */
package com.seldeno.next.callback;

/**
 * 网页底部菜单栏的按钮回调
 */
public interface SearchMenuClickListener {
    boolean onBackCallback();

    void onRefreshCallback();

    void onShareCallback();
}
