/*
 * Receives a bottom-bar tab switch as the previous tab and the chosen tab.
 */
package com.seldeno.next.listener;

import com.seldeno.next.nav.PageTab;

/**
 * 底部菜单栏 tab 点击
 */
public interface MenuBarClickListener {
    void onMenuBtnClick(PageTab oldTab, PageTab newTab);
}
