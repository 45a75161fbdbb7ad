/*
 * Hosts the news page and the search panel as child fragments inside a sliding menu, adding each
 * one lazily and at most once. initView finds the sliding menu and, depending on the "widgetFlag"
 * argument, adds either the search fragment (with its widget data) or the news fragment. The event
 * handlers registered in registerRxEvent add whichever child is still missing when a later event
 * asks for it. If the search fragment already exists, widget data is posted to it and the menu is
 * opened instead. The menu controller sits in a static field that getMenuController exposes and
 * onDestroyView clears.
 */
package com.seldeno.next.news;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.callback.SlideMenuControl;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.news.main.ui.NewsMainFragment;
import com.seldeno.next.search.searcher.ui.SearchFragment;
import com.seldeno.next.service.widget.bean.WidgetDataBean;
import com.seldeno.next.swipeback.SlidingMenu;
import com.seldeno.next.ui.widget.MenuBar;
import com.seldeno.next.util.AnalyticsUtil;

import io.reactivex.functions.Consumer;

/**
 * 新闻碎片父碎片类
 */
public class NewsParentFragment extends BaseFragment {

    /**
     * Static, so every instance shares it and getMenuController returns whichever instance ran
     * initView last; it is null before initView and after onDestroyView.
     */
    private static SlideMenuControl menuController = null;
    /**
     * Null until addSearchFragment runs; the null checks in the event handlers keep the child from
     * being added twice.
     */
    private SearchFragment searchFragment = null;
    private NewsMainFragment newsMainFragment = null;

    /**
     * Only wired to the news fragment if it is set before addNewsMainFragment runs; a later call
     * to setMenuBar does not reach a fragment that was already added.
     */
    private MenuBar menuBar;

    public void registerRxEvent() {
        // Only the first true event adds the news fragment; later events find the field non-null
        // and do nothing.
        mRxManager.on("ENABLE_LOAD_NEWS", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean enabled) throws Exception {
                if (enabled && newsMainFragment == null) {
                    addNewsMainFragment();
                }
            }
        });

        // This handler and the "SLIDE_MENU_HIDDEN" one act the same way: either one adds the
        // search fragment without widget data, and only if none exists yet.
        mRxManager.on("ENABLE_LOAD_SEARCH", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean enabled) throws Exception {
                if (enabled && searchFragment == null) {
                    addSearchFragment(false, null);
                }
            }
        });

        mRxManager.on("SLIDE_MENU_HIDDEN", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean slidMenuHidden) throws Exception {
                if (slidMenuHidden && searchFragment == null) {
                    addSearchFragment(false, null);
                }
            }
        });

        //接收桌面搜索按钮启动
        mRxManager.on("widgetFlag", new Consumer<WidgetDataBean>() {
            @Override
            public void accept(WidgetDataBean bean) throws Exception {
                // With no search panel yet, the widget data travels in the new fragment's
                // arguments; otherwise it is posted as "HANDLER_CUSTOM_INFO" so the existing panel
                // can handle it, and the menu is opened to show it.
                if(searchFragment == null)
                    addSearchFragment(true,bean);
                else {
                    AnalyticsUtil.onEvent(getActivity(),"um_search_desktop_widget_box_click_1070");
                    mRxManager.post("HANDLER_CUSTOM_INFO", bean);
                    menuController.openMenu(true);
                }
            }
        });

    }


    @Override
    public void onDestroyView() {
        menuController = null;
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when closing an open menu used up the back press, and false so the caller
        // can handle it otherwise.
        boolean isBack = false;
        //左侧菜单打开时，先收缩
        if (menuController.isMenuOpened()) {
            menuController.closeMenu(true);
            AnalyticsUtil.onEvent(getActivity(), "um_search_return_out_10730");
            isBack = true;
        } else {
            isBack = false;
        }
        return isBack;
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_news_parent;
    }

    @Override
    public void initPresenter() {
        registerRxEvent();
    }

    @Override
    protected void initView(View view) {
        // The view is cast to SlidingMenu but kept only through the SlideMenuControl interface.
        menuController = (SlidingMenu) view.findViewById(R.id.news_parent_layout);
        boolean widgetFlag = false;
        WidgetDataBean homeActiveBean = null;
        // Without arguments the flag stays false and the bean stays null, so the news fragment is
        // shown by default.
        if (getArguments() != null) {
            widgetFlag = getArguments().getBoolean("widgetFlag", false);
            homeActiveBean = (WidgetDataBean) getArguments().getSerializable("searchBeanFromWidgetAndHomeActive");
        }
        // When the flag is set, the news fragment is not added here; it is added later, when
        // "ENABLE_LOAD_NEWS" arrives.
        if (widgetFlag == true) {
            addSearchFragment(widgetFlag, homeActiveBean);
        } else {
            //默认addNewsMainFragment
            addNewsMainFragment();
        }
    }

    private void addNewsMainFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After a restore the fragment manager already holds the news fragment; it is reused.
        newsMainFragment = (NewsMainFragment) fm.findFragmentById(R.id.news_main_layout);
        if (newsMainFragment == null) {
            newsMainFragment =  new NewsMainFragment();
            ft.add(R.id.news_main_layout,newsMainFragment);
        }
        // The transaction is committed even when the fragment was reused and nothing was added.
        ft.commit();
        // The menu is unlocked only once the news fragment is in place.
        menuController.lockMenu(false);

        // The refresh callbacks are linked both ways, so the menu bar can start a news refresh and
        // hear when it finishes.
        if(menuBar != null){
            newsMainFragment.setRefreshFinishCb(menuBar);
            menuBar.setNewsRefreshCb(newsMainFragment);
        }
    }

    private void addSearchFragment(boolean widgetFlag, WidgetDataBean homeActiveBean) {
        FragmentManager fm = getChildFragmentManager();
        // After a restore the fragment manager already holds the search fragment; it is kept.
        searchFragment = (SearchFragment) fm.findFragmentById(R.id.left_search_layout);
        // Returning early drops the flag and bean passed to this call, so a restored panel keeps
        // its original arguments.
        if (searchFragment != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        searchFragment = new SearchFragment();
        Bundle args = new Bundle();
        // The bean is optional, but the flag is always written so the search fragment can read it.
        if(homeActiveBean != null){
            args.putSerializable("searchBeanFromWidgetAndHomeActive",homeActiveBean);
        }
        args.putBoolean("widgetFlag", widgetFlag);
        searchFragment.setArguments(args);
        ft.add(R.id.left_search_layout, searchFragment);
        ft.commit();
    }

    public static SlideMenuControl getMenuController() {
        return menuController;
    }

    public void setMenuBar(MenuBar menuBar) {
        this.menuBar = menuBar;
    }
}
