/*
 * Hook through which the menu bar triggers a page's own refresh.
 */
package com.seldeno.next.listener;

/**
 * 底部菜单栏再次点击当前 tab 时的手动刷新
 */
public interface RefreshCallback {
    void onManualRefresh();
}
