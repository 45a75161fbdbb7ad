/*
 * Close and open take an animated flag; locking and touch interception are separate switches.
 */
package com.seldeno.next.callback;

/**
 * 左侧滑动菜单（搜索面板）的控制
 */
public interface SlideMenuControl {
    void toggleMenu();

    void lockMenu(boolean locked);

    void interceptTouch(boolean enabled);

    void closeMenu(boolean animated);

    void openMenu(boolean animated);

    boolean isMenuOpened();
}
