/*
 * Main screen. It hosts the news, video and mine fragments in home_child_layout and switches
 * between them with hide/show transactions driven by the bottom MenuBar. On creation it restores
 * fragments and the saved tab, registers package and connectivity receivers, and subscribes to
 * RxBus events. Those events update MenuBar badges, hide the bar while the sliding menu is open,
 * and queue a channel-change notice that runs on the next onResume. When the window gains focus it
 * starts the widget and push services, checks for upgrades when TimeUtil.isNextDay allows, and
 * forwards a search bean from a widget-opened intent.
 */
package com.seldeno.next.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.seldeno.next.AggHomeApplication;
import com.seldeno.next.AppUpdateManager;
import com.seldeno.next.R;
import com.seldeno.next.nav.PageTab;
import com.seldeno.next.broadcast.ApkInstallerReceiver;
import com.seldeno.next.broadcast.NetWorkReceiver;
import com.seldeno.next.callback.ChannelUpdateListener;
import com.seldeno.next.listener.MenuBarClickListener;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonutils.TimeUtil;
import com.seldeno.next.mine.ui.MineFragment;
import com.seldeno.next.news.NewsParentFragment;
import com.seldeno.next.service.CustomPushService;
import com.seldeno.next.service.widget.SearchWidgetService;
import com.seldeno.next.ui.widget.MenuBar;
import com.seldeno.next.video.main.ui.VideoMainFragment;
import com.baidu.mobads.production.BaiduXAdSDKContext;

import io.reactivex.functions.Consumer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页面 BaseActivity
 */
public class HomeActivity extends BaseActivity {
    private NewsParentFragment newsFragment;
    private VideoMainFragment videoFragment;
    private MineFragment mineFragment;
    private MenuBar menuBar;
    /**
     * Created with the activity, registered in doAfterCreate and unregistered in onDestroy.
     */
    private ApkInstallerReceiver apkInstallerReceiver = new ApkInstallerReceiver();
    private NetWorkReceiver netWorkReceiver = new NetWorkReceiver();

    /**
     * 0 means no earlier back press.
     */
    private long lastBackPressTime = 0;
    /**
     * showPage keeps this and currentTab in step: 0 is news, 1 is video and 2 is mine. Only
     * currentTab is saved across recreation.
     */
    private PageTab currentPage = PageTab.PAGE_NEWS;
    //记录当前显示的 导航Tab
    private int currentTab=0;
    /**
     * A pending channel-change listener is held only through this soft reference. If the collector
     * clears it before onResume, that notice is dropped.
     */
    private SoftReference<ChannelUpdateListener> channelUpdateRef = null;
    private boolean openedFromWidget=false;// 是否从 widget 搜索打开

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so getIntent returns the new intent. The flag is cleared in
        // onWindowFocusChanged once the bean has been forwarded.
        super.setIntent(intent);
        int widgetFlag = getIntent().getIntExtra("widgetFlag",-1);
        if ( widgetFlag==4386){
            openedFromWidget = true;
        }
        super.onNewIntent(intent);
    }

    @Override
    public void doAfterCreate() {
        setSwipeBackEnable(false);
        AggHomeApplication.setHomeMain(this);

        //App安装管理
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package: URI, so the filter needs this
        // scheme to match them.
        packageFilter.addDataScheme("package");
        registerReceiver(apkInstallerReceiver, packageFilter);
        //监听网络连接状况
        IntentFilter netWorkChangeFilter = new IntentFilter();
        netWorkChangeFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netWorkReceiver,netWorkChangeFilter);
    }

    private void registerRxBusEvents() {
        // true stores a listener to run on the next onResume, and false discards any pending one.
        mRxManager.on("NEWS_CHANNEL_UPDATE",new Consumer<Boolean>(){
            @Override
            public void accept(Boolean isChannelUpdate) throws Exception {
                if (isChannelUpdate){
                    ChannelUpdateListener listener = new ChannelUpdateListener() {
                        @Override
                        public void onUpdate() {
                            List<String> data = new ArrayList<String>();
                            data.clear();
                            // Posts an empty list on NEWS_CHANNEL_CHANGED.
                            mRxManager.post("NEWS_CHANNEL_CHANGED",data);
                        }
                    };
                    channelUpdateRef = new SoftReference<>(listener);
                }else {
                    cancleChannelUpdate();
                }
            }
        });
        mRxManager.on("RX_BUS_DOWNLOAD_ADD_BADGE", new Consumer<Object>() {
            @Override
            public void accept(Object status) throws Exception {
                // Stores the flag that addDownloadBadge(false) checks, then shows the download
                // badge.
                PrefsUtil.getInstance().putBoolean("bottom_download__add_badge", true);
                addDownloadBadge(true);
            }
        });

        mRxManager.on("NEWS_REFRESH_TIPS", new Consumer<Integer>() {
            @Override
            public void accept(Integer count) throws Exception {
                // The handlers check menuBar because it is assigned only in initView.
                if (menuBar != null) {
                    menuBar.toAddNewsRecmmdBadge(count);
                }
            }
        });

        mRxManager.on("NEWS_REFRESH_TIPS_HIDE", new Consumer<Integer>() {
            @Override
            public void accept(Integer count) throws Exception {
                if (menuBar != null) {
                    // hideNewsBadgeWithAnim receives whether the count is zero.
                    menuBar.hideNewsBadgeWithAnim(count == 0);
                }
            }
        });

        mRxManager.on("VIDEO_REFRESH_TIPS", new Consumer<Integer>() {
            @Override
            public void accept(Integer count) throws Exception {
                if (menuBar != null) {
                    menuBar.toAddVideoRecmmdBadge(count);
                }
            }
        });
        mRxManager.on("VIDEO_REFRESH_TIPS_HIDE", new Consumer<Integer>() {
            @Override
            public void accept(Integer count) throws Exception {
                if (menuBar != null) {
                    menuBar.hideVideoRecmmdBadge();
                }
            }
        });

        mRxManager.on("SLIDE_MENU_HIDDEN", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean status) throws Exception {
                if (menuBar != null) {
                    // SlidingMenu posts true when its menu opens, so the bar is gone while the
                    // menu is open and visible when it closes.
                    menuBar.setVisibility(status ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //频道改变通知生成index通知view，同时销毁通知
        if (channelUpdateRef != null && channelUpdateRef.get() != null) {
            // Runs the pending listener once and drops it, so later resumes don't repeat it.
            channelUpdateRef.get().onUpdate();
            channelUpdateRef.clear(); //也要设置为null
            channelUpdateRef = null;
        }
        // Re-reads the version badge flag from prefs on every resume.
        refreshNewVersionBadge();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on each focus change, gained or lost, but checkUpgradeOnFocus itself requires the
        // window to have focus.
        if (TimeUtil.isNextDay("upgrade_request_time_tag")){
            checkUpgradeOnFocus();
        }
        if (hasFocus) {
            // Both services are started on every focus gain, and a service that is already running
            // receives another start command.
            startSearchWidgetService();
            startService(new Intent(this, CustomPushService.class));
        }
        // 如果是 widget 打开的主界面，把 widget 传来的搜索数据转发出去
        if (hasFocus && openedFromWidget){
            // The flag is cleared before posting, so the bean from the current intent, possibly
            // null, is forwarded only once per widget launch.
            openedFromWidget = false;
            mRxManager.post("widgetFlag",getIntent().getSerializableExtra("searchBeanFromWidgetAndHomeActive"));
        }
    }

    // 保存存储变量
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存当前页面
        outState.putInt("HOME_CURRENT_TAB_POSITION",currentTab);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initPresenter() {
        registerRxBusEvents();
    }

    @Override
    public void initView() {
        menuBar = (MenuBar) findViewById(R.id.home_bottom_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restoreFragments and bindMenuBarClick dereference menuBar, so they must run after
        // super.onCreate has set it through initView.
        restoreFragments(savedInstanceState);
        bindMenuBarClick();
    }

    // 恢复已经保存的引用
    private void restoreFragments(Bundle savedInstanceState){
        if (savedInstanceState!=null){
            // These tags are the ones showPage uses when it adds each fragment, so a recreated
            // activity reuses the restored fragments instead of adding duplicates.
            newsFragment = (NewsParentFragment) getSupportFragmentManager().findFragmentByTag("newsParentFragment");
            videoFragment = (VideoMainFragment) getSupportFragmentManager().findFragmentByTag("videoMainFragment");
            mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("mineFragment");

            if (newsFragment!=null) {
                // Restored fragments get the same MenuBar links that showPage makes for newly
                // created ones.
                newsFragment.setMenuBar(menuBar);
            }
            if (videoFragment!=null) {
                videoFragment.setRefreshFinishCb(menuBar);
                menuBar.setVideoRefreshCb(videoFragment);
            }

            // 取出之前显示的页面
            currentTab = savedInstanceState.getInt("HOME_CURRENT_TAB_POSITION");
            // 0 maps to news, 1 to video and any other value to mine; getInt returns 0 when the
            // key is missing.
            if (currentTab == 1) {
                currentPage = PageTab.PAGE_VIDEO;
            } else if (currentTab == 0) {
                currentPage = PageTab.PAGE_NEWS;
            } else {
                currentPage = PageTab.PAGE_MINE;
            }
        }
        // Also runs on a first start, which shows the news tab by default.
        showPage(currentPage);
        menuBar.setCurPage(currentPage);
    }

    /**
     * 功能：底部导航按钮点击事件
     */
    private void bindMenuBarClick() {
        menuBar.setOnMenuBarClickListener(new MenuBarClickListener() {
            @Override
            public void onMenuBtnClick(PageTab oldTab, PageTab newTab) {
                //比较如果是点击了相同的Tab则不刷新数据
                if (oldTab != newTab) {
                    showPage(newTab);
                }
            }
        });
    }
    /**
     * 功能：清空频道改变通知
     */
    public void cancleChannelUpdate(){
        // Clears the soft reference and drops it, so onResume finds nothing to run.
        if (channelUpdateRef != null) {
            channelUpdateRef.clear(); //也要设置为null
            channelUpdateRef = null;
        }
    }

    /**
     * 功能：显示指定模块布局
     */
    private void showPage(final PageTab tab) {
        // Each call hides every existing fragment, then shows or creates only the requested one.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        //隐藏所有的Fragment
        if (newsFragment != null) {
            fragmentTransaction.hide(newsFragment);
        }
        if (videoFragment != null) {
            fragmentTransaction.hide(videoFragment);
        }
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }

        switch (tab) {
            //指定tab为新闻
            case PAGE_NEWS:
                currentPage = PageTab.PAGE_NEWS;
                currentTab=0;
                if (newsFragment == null) {
                    newsFragment = new NewsParentFragment();
                    newsFragment.setMenuBar(menuBar);
                    // Widget arguments are attached only when the news fragment is first created.
                    // A widget launch that arrives later through onNewIntent goes through the
                    // widgetFlag RxBus post instead.
                    int widgetFlag = getIntent().getIntExtra("widgetFlag",-1);
                    // 如果是 widget 搜索打开
                    if (widgetFlag == 4386) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("searchBeanFromWidgetAndHomeActive",getIntent().getSerializableExtra("searchBeanFromWidgetAndHomeActive"));
                        bundle.putBoolean("widgetFlag",true);
                        newsFragment.setArguments(bundle);
                    }
                    fragmentTransaction.add(R.id.home_child_layout, newsFragment, "newsParentFragment");
                }
                fragmentTransaction.show(newsFragment);

                break;
            //指定tab为视频
            case PAGE_VIDEO:
                currentPage = PageTab.PAGE_VIDEO;
                currentTab=1;
                if (videoFragment == null) {
                    videoFragment = new VideoMainFragment();
                    videoFragment.setRefreshFinishCb(menuBar);
                    menuBar.setVideoRefreshCb(videoFragment);
                    fragmentTransaction.add(R.id.home_child_layout, videoFragment, "videoMainFragment");
                }
                fragmentTransaction.show(videoFragment);
                break;
            //指定tab为我的
            case PAGE_MINE:
                currentPage = PageTab.PAGE_MINE;
                    currentTab=2;
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.home_child_layout, mineFragment, "mineFragment");
                }
                fragmentTransaction.show(mineFragment);
                // These prefs are written elsewhere: show_new_version_badge by checkUpgradeOnFocus
                // and show_add_download_badge by addDownloadBadge.
                if (PrefsUtil.getInstance().getBoolean("show_new_version_badge", false)) {
                    mineFragment.setMineNewVersionBadge();
                }
                if (PrefsUtil.getInstance().getBoolean("show_add_download_badge", false)) {
                    mineFragment.setMineDownloadNumBadge();
                }
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after the state has been saved,
        // but a change made then may not be restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        //新闻页自己处理了返回键时不再退出
        if ((currentTab == 0) && (newsFragment != null) && (newsFragment.onBackPressed())){
            return;
        }
        long currentTime = System.currentTimeMillis();
        // A first press, or one more than 2000 ms after the last, only shows the toast. A second
        // press within 2000 ms finishes the activity: presses at t=1000 and t=2500 exit, while
        // t=1000 and t=3500 just show the toast again.
        if (lastBackPressTime == 0 || currentTime - lastBackPressTime > 2000L) {
            lastBackPressTime = currentTime;
            showLongToast("再按一次退出应用");
        } else if (currentTime - lastBackPressTime <= 2000L) {
            lastBackPressTime = currentTime;
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The MenuBar is paused before the activity's own onPause.
        menuBar.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each receiver's onDestory runs before it is unregistered.
        apkInstallerReceiver.onDestory();
        netWorkReceiver.onDestory();
        unregisterReceiver(apkInstallerReceiver);
        unregisterReceiver(netWorkReceiver);
        AppUpdateManager.getInstance(this).unRegistRxBus();
        BaiduXAdSDKContext.exit();
    }


    /**
     * 只有在主窗口有焦点的时候拉取服务器升级信息
     */
    private boolean upgradeChecking;

    private void checkUpgradeOnFocus() {
        // upgradeChecking is set here and never reset in this class, so at most one check runs per
        // activity instance.
        if (hasWindowFocus() && !upgradeChecking) {
            upgradeChecking = true;
                //检查app升级
            AppUpdateManager.getInstance(this).checkUpgrade(true, new AppUpdateManager.UpgradeCallback() {
                @Override
                public void haveNewVersion(boolean haveNewVer) {
                    // Both flags store the result, so a false result clears the badges on the bar
                    // and on the mine page.
                    PrefsUtil.getInstance().putBoolean("show_new_version_badge", haveNewVer);
                    PrefsUtil.getInstance().putBoolean("bottom_news_version_add_badge", haveNewVer);
                    if (haveNewVer && menuBar != null) {
                        refreshNewVersionBadge();
                    }
                }
            });
        }
    }


    private void refreshDownloadBadge() {
        menuBar.setMenuDownloadNub();
    }

    private void refreshNewVersionBadge() {
        // The MenuBar badge follows bottom_news_version_add_badge, which checkUpgradeOnFocus
        // writes.
        if (PrefsUtil.getInstance().getBoolean("bottom_news_version_add_badge")) {
            menuBar.setNewVersionBadge();
        } else {
            menuBar.hideNewVersionBadge();
        }
    }

    public void addDownloadBadge(boolean isCanAdd) {
        // With true, it refreshes the download count and records show_add_download_badge. With
        // false, it hides the badge only when bottom_download__add_badge is not set.
        if (isCanAdd) {
            refreshDownloadBadge();
            PrefsUtil.getInstance().putBoolean("show_add_download_badge", true);
        } else if (!PrefsUtil.getInstance().getBoolean("bottom_download__add_badge", false)) {
            menuBar.hideAddDownloadBadge();
        }
    }

    /**
     * 功能：开启WidgetService
     */
    private void startSearchWidgetService() {
        LogUtils.loge(" Home --> do checkStartWidgetService method");
        Intent intent = new Intent(getApplicationContext(), SearchWidgetService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
    }

    /**
     * Both methods post the same RX_BUS_DOWNLOAD_ADD_BADGE event, which registerRxBusEvents
     * handles by storing the flag and calling addDownloadBadge(true).
     */
    public void addBadgeForNewDownloadTask() {
        mRxManager.post("RX_BUS_DOWNLOAD_ADD_BADGE","");
    }

    public void addNewDownloadTask() {
        mRxManager.post("RX_BUS_DOWNLOAD_ADD_BADGE","");
    }

}
