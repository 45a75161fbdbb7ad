/*
 * Menu-bar side of refreshing: a page reports one button by id, or stops all.
 */
package com.seldeno.next.listener;

/**
 * 显示刷新动画的菜单栏，页面刷新结束时通知它停止
 */
public interface RefreshableBar {
    void onBtnRefresh(int btnId, boolean isRotate);

    void stopAllRefresh();
}
