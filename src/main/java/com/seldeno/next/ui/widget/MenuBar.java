/*
 * Bottom tab bar with news, video and "mine" tabs. It tracks the selected tab in curPage. A tap
 * sends an analytics event and tells the listener the previous and the tapped tab. It then
 * recolours the tab icons and titles. Tapping news or video again, or while that tab has a
 * recommendation badge, counts as a refresh: the tab icon spins and the matching RefreshCallback
 * is called. Badges are BadgeView instances created lazily and kept in fields. The fields are
 * nulled when a badge is hidden for good or when its drag listener reports state 5, so a null
 * field means "no badge".
 */
package com.seldeno.next.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.nav.PageTab;
import com.seldeno.next.listener.MenuBarClickListener;
import com.seldeno.next.listener.RefreshCallback;
import com.seldeno.next.listener.RefreshableBar;
import com.seldeno.next.common.badge.Badge;
import com.seldeno.next.common.badge.BadgeView;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.util.AnalyticsUtil;

import static com.seldeno.next.nav.PageTab.PAGE_MINE;
import static com.seldeno.next.nav.PageTab.PAGE_NEWS;
import static com.seldeno.next.nav.PageTab.PAGE_VIDEO;

public class MenuBar extends LinearLayout implements View.OnClickListener, RefreshableBar {

    /**
     * onClick passes this as the "from" tab before updating it. The stop branches of the refresh
     * animations read it to choose the restored icon.
     */
    private PageTab curPage = PageTab.PAGE_NEWS; // current page selected
    private LinearLayout newsButton;
    private LinearLayout videoButton;
    private LinearLayout  mineButton;
    public ImageView newsIcon;
    public ImageView newsRefreshingIcon;
    /**
     * Replaced on each start. After end() it is kept, not nulled, so a later stop call still finds
     * it.
     */
    private ObjectAnimator newsRefreshAnimator;
    public ImageView videoIcon;
    public ImageView videoRefreshingIcon;
    private ObjectAnimator videoRefreshAnimator;
    public ImageView mineIcon;
    public TextView newsTitle;
    public TextView videoTitle;
    public TextView  mineTitle;
    /**
     * Created by setMenuDownloadNub. Tapping the mine tab clears it, and so does its drag listener
     * on state 5.
     */
    private Badge downloadBadge; //下载图标

    /**
     * Non-null means a news recommendation badge is shown. onClick then refreshes news even when
     * news is not the current tab.
     */
    private Badge newsRecmmdBadge;
    private Badge videoRecmmdBadge;
    /**
     * onClick calls these without a null check whenever a refresh is triggered, so they must be
     * set before such a tap.
     */
    private RefreshCallback newsRefreshCallback;
    private RefreshCallback videoRefreshCallback;
    private MenuBarClickListener menuBarClickListener;
    private Context context;

    private Badge newVersionBadge; //设置新版本通知图标

    /**
     * Both constructors inflate with attachToRoot true, so the layout's views become children of
     * this bar. They then bind those views and block touches from passing through.
     */
    public MenuBar(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.home_menubar_layout, this, true);
        bindViews(this);
        disableTouchThrough();
    }
    public MenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.home_menubar_layout, this, true);
        bindViews(this);
        disableTouchThrough();
    }

    /**
     * Each of the three buttons gets this bar as its click listener, which sends every tab tap to
     * onClick.
     */
    private void bindViews(View view) {
        // menu item
        newsIcon = (ImageView) view.findViewById(R.id.img_news);
        newsRefreshingIcon = (ImageView) view.findViewById(R.id.img_news_refreshing);
        newsTitle = (TextView) view.findViewById(R.id.news_page_title);
        videoIcon = (ImageView) view.findViewById(R.id.img_video);
        videoRefreshingIcon = (ImageView) view.findViewById(R.id.img_video_refreshing);
        videoTitle = (TextView) view.findViewById(R.id.video_page_title);
        mineIcon = (ImageView) view.findViewById(R.id.img_mine);
        mineTitle = (TextView) view.findViewById(R.id.mine_page_title);

        // menu button
        newsButton = (LinearLayout) view.findViewById(R.id.btn_news);
        videoButton = (LinearLayout) view.findViewById(R.id.btn_video);
        mineButton = (LinearLayout) view.findViewById(R.id.btn_mine);
        view.findViewById(R.id.btn_news).setOnClickListener(this);
        view.findViewById(R.id.btn_video).setOnClickListener(this);
        view.findViewById(R.id.btn_mine).setOnClickListener(this);
    }

    /**
     * Changes the tab without analytics, without the listener and without any refresh.
     */
    public void setCurPage(PageTab page) {
        curPage = page;
        setMenuBarSate(curPage);
    }

    /**
     * The given tab's title gets search_main_color and the other two get item_news_source_color.
     * Example: PAGE_MINE shows the selected mine icon and the unselected news and video icons.
     */
    private void setMenuBarSate(PageTab pageTab) {
        mineIcon.setImageResource(pageTab==PAGE_MINE ? R.mipmap.img_mine_selected : R.mipmap.img_mine_unselected);
        newsIcon.setImageResource(pageTab==PAGE_NEWS ? R.mipmap.img_news_refreshing : R.mipmap.img_news_unselected);
        videoIcon.setImageResource(pageTab==PAGE_VIDEO ? R.mipmap.img_news_refreshing : R.mipmap.img_video_unselected);

        newsTitle.setTextColor(pageTab==PAGE_NEWS  ? getResources().getColor(R.color.search_main_color) : getResources().getColor(R.color.item_news_source_color));
        videoTitle.setTextColor( pageTab==PAGE_VIDEO  ? getResources().getColor(R.color.search_main_color) : getResources().getColor(R.color.item_news_source_color));
        mineTitle.setTextColor( pageTab==PAGE_MINE ? getResources().getColor(R.color.search_main_color) : getResources().getColor(R.color.item_news_source_color));
    }

    public void setOnMenuBarClickListener(MenuBarClickListener listener) {
        this.menuBarClickListener = listener;
    }

    public void setNewsRefreshCb(RefreshCallback newsRefreshCallback) {
        this.newsRefreshCallback = newsRefreshCallback;
    }

    public void setVideoRefreshCb(RefreshCallback videoRefreshCallback) {
        this.videoRefreshCallback = videoRefreshCallback;
    }

    /**
     * Returning true consumes touch events that reach the bar itself and are not taken by a child
     * button, so they do not fall through to views behind it.
     */
    private void disableTouchThrough() {
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 展示新闻刷新动画
     */
    public void showNewsRefreshAnim(boolean isRefreshing) {
        // Starting swaps the static icon for the refreshing icon. It ends any spin still running
        // before creating a new one, so only one animator runs per tab.
        if (isRefreshing) {
            newsIcon.setVisibility(View.INVISIBLE);
            newsRefreshingIcon.setVisibility(View.VISIBLE);
            if (newsRefreshAnimator != null) {
                newsRefreshAnimator.end();
            }
            // Linear rotation from 0 to 359 degrees every 1000 ms, repeated until end() is called.
            newsRefreshAnimator = ObjectAnimator.ofFloat(newsRefreshingIcon, "rotation", new float[]{0.0F, 359.0F});
            newsRefreshAnimator.setRepeatCount(ValueAnimator.INFINITE);
            newsRefreshAnimator.setDuration(1000);
            newsRefreshAnimator.setInterpolator(new LinearInterpolator());
            newsRefreshAnimator.start();
        } else {
            // Stopping does anything only if an animator was ever created. The animator is not
            // nulled, so repeated stop calls repeat this reset. The restored icon depends on
            // curPage, so callers update curPage first.
            if (newsRefreshAnimator != null) {
                newsRefreshAnimator.end();
                newsRefreshingIcon.setVisibility(View.INVISIBLE);
                newsIcon.setVisibility(View.VISIBLE);
                // If news is the current tab this shows img_news_refreshing; otherwise it shows
                // the unselected news icon.
                newsIcon.setImageResource(curPage == PAGE_NEWS ? R.mipmap.img_news_refreshing : R.mipmap.img_news_unselected);
            }
        }

    }

    /**
     * 展示视频刷新动画
     */
    public void showVideoRefreshAnim(boolean isRefreshing) {
        if (isRefreshing) {
            videoRefreshingIcon.setVisibility(View.VISIBLE);
            videoIcon.setVisibility(View.INVISIBLE);
            if (videoRefreshAnimator != null) {
                videoRefreshAnimator.end();
            }
            videoRefreshAnimator = ObjectAnimator.ofFloat(videoRefreshingIcon, "rotation", new float[]{0.0F, 359.0F});
            videoRefreshAnimator.setRepeatCount(ValueAnimator.INFINITE);
            videoRefreshAnimator.setDuration(1000);
            videoRefreshAnimator.setInterpolator(new LinearInterpolator());
            videoRefreshAnimator.start();
        } else {
            if (videoRefreshAnimator != null) {
                videoRefreshAnimator.end();
                videoRefreshingIcon.setVisibility(View.INVISIBLE);
                videoIcon.setVisibility(View.VISIBLE);
                videoIcon.setImageResource(curPage == PAGE_VIDEO ? R.mipmap.img_news_refreshing : R.mipmap.img_video_unselected);
            }
        }

    }

    @Override
    public void onBtnRefresh(int btnId, boolean isRotate) {
        // Matches the ids of the two icon views. Any other id is ignored.
        if (btnId == R.id.img_news) {
            showNewsRefreshAnim(isRotate);
        } else if (btnId == R.id.img_video) {
            showVideoRefreshAnim(isRotate);
        }
    }

    @Override
    public void stopAllRefresh() {
        // Delegates to onPause, which stops both spins.
        onPause();
    }

    @Override
    public void onClick(View v) {
        //点击不同tab 的时候
        if (v.getId() == R.id.btn_news) {
            AnalyticsUtil.onEvent(getContext(), "um_search_home_news_click_1070");
            // The listener gets the previous tab and then the tapped one. It is called without a
            // null check, so it must be set before any tap.
            menuBarClickListener.onMenuBtnClick(curPage, PAGE_NEWS);
            // 两次点击新闻tab，刷新新闻
            if (curPage == PAGE_NEWS || newsRecmmdBadge != null) {
                AnalyticsUtil.onEvent(getContext(), "um_news_icon_refresh_click_1070");
                hideNewsRecmmdBadge();
                showNewsRefreshAnim(true);
                newsRefreshCallback.onManualRefresh();
            }
            // curPage is updated after the refresh test, so that test sees the previous tab. It is
            // updated before showVideoRefreshAnim(false), so the restored video icon is the
            // unselected one.
            setMenuBarSate(PAGE_NEWS);
            curPage = PAGE_NEWS;
            showVideoRefreshAnim(false);
        } else if (v.getId() == R.id.btn_video) {
            AnalyticsUtil.onEvent(getContext(), "um_search_home_video_click_1070");
            menuBarClickListener.onMenuBtnClick(curPage, PAGE_VIDEO);
            // Mirrors the news branch: a repeat tap or a video badge hides the badge, starts the
            // spin and calls videoRefreshCallback.
            if (curPage == PAGE_VIDEO || videoRecmmdBadge != null) {
                AnalyticsUtil.onEvent(getContext(), "um_video_icon_refresh_click_1070");
                hideVideoRecmmdBadge();
                showVideoRefreshAnim(true);
                videoRefreshCallback.onManualRefresh();
            }
            setMenuBarSate(PAGE_VIDEO);
            curPage = PAGE_VIDEO;
            showNewsRefreshAnim(false);
        }else if (v.getId() == R.id.btn_mine){
            AnalyticsUtil.onEvent(getContext(), "um_search_manager_tab_click_1070");
            menuBarClickListener.onMenuBtnClick(curPage, PAGE_MINE);
            setMenuBarSate(PAGE_MINE);
            curPage = PAGE_MINE;
            showVideoRefreshAnim(false);
            showNewsRefreshAnim(false);
            // Opening the mine tab drops the download badge and the new-version badge. Both
            // preference flags are then written as false whether or not a badge existed.
            if (downloadBadge!=null){
                downloadBadge.hide(true);
                downloadBadge =null;
            }

            //去掉右下角的badge
            if (newVersionBadge != null){
                newVersionBadge.hide(true);
                newVersionBadge = null;
            }
            //去掉红点提示
            PrefsUtil.getInstance().putBoolean("bottom_news_version_add_badge", false);
            PrefsUtil.getInstance().putBoolean("bottom_download__add_badge", false);


        }
    }
    //设置下载 badge
    public void setMenuDownloadNub() {
        // Creates the badge only once, so repeat calls do nothing while it exists. It is bound to
        // mineIcon and has empty text.
        if (downloadBadge == null) {
            downloadBadge = new BadgeView(context).bindTarget(mineIcon)//绑定到具体的位置
                    .setBadgePadding(8f, false)//设置边界
                    .setBadgeText("")//设置文字
                    .setGravityOffset(0f, 2f, false)//设置偏移量
                    .setDraggable(true)//是否打开拖动
                    .setBadgeGravity(Gravity.TOP | Gravity.END)
                    .setBadgeBackgroundColor(context.getResources().getColor(R.color.search_main_color));

            downloadBadge.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                @Override
                public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                    // On drag state 5 the reference and its preference flag are cleared, so the
                    // next call builds a fresh badge.
                    switch (dragState) {
                        case 5:
                            downloadBadge = null;
                            PrefsUtil.getInstance().putBoolean("bottom_download__add_badge", false);

                            break;
                    }
                }
            });
        }
    }

    //设置新版本通知
    public void setNewVersionBadge() {
        // Any exception while building the badge is printed and swallowed. If the build fails,
        // newVersionBadge can stay null.
        try {
            if (newVersionBadge == null) {
                // Bound to the whole mine button with the text "新", not to the icon as the
                // download badge is.
                newVersionBadge = new BadgeView(context).bindTarget(mineButton)//绑定到具体的位置
                .setBadgeText("新")//设置文字
                        .setBadgePadding(6f, false)//设置边界
                        .setBadgeTextSize(20f, false)//设置文字大小
                         .setDraggable(true)//是否打开拖动
                        .setGravityOffset(0f, 2f, false)//设置偏移量
                        .setBadgeTextColor(context.getResources().getColor(R.color.white))
                        .setBadgeBackgroundColor(context.getResources().getColor(R.color.search_main_color))
                        .stroke(context.getResources().getColor(R.color.white), 1f, false);

                newVersionBadge.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                    @Override
                    public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                        switch (dragState) {
                            case 5:
                                newVersionBadge = null;
                                PrefsUtil.getInstance().putBoolean("bottom_news_version_add_badge", false);
                                break;
                        }
                    }
                });

            } else {
                //如果View 已经存在  则修改文字
                newVersionBadge.setBadgeText("新");
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    //隐藏新版本通知
    public void hideNewVersionBadge(){
        // Hides without animation but keeps the reference. The next setNewVersionBadge therefore
        // only resets the text on this same badge.
        if (newVersionBadge != null){
            newVersionBadge.hide(false);
        }

    }

    //隐藏下载更新图标
    public void hideAddDownloadBadge(){
        // Hides without animation and keeps the reference, so setMenuDownloadNub will not build a
        // new badge while this one is held.
        if (downloadBadge != null){
            downloadBadge.hide(false);
        }

    }

    //添加新闻推荐的badge
    public void toAddNewsRecmmdBadge(int count) {
        // The count is shown as decimal text, for example 7 becomes "7". If a badge already
        // exists, only its text is updated.
        if (newsRecmmdBadge == null) {
            newsRecmmdBadge = new BadgeView(context).bindTarget(newsButton).setBadgeText(count + "")//外层的父控件
                    .setBadgePadding(5f, false)//设置边界
                    .setBadgeTextSize(12, true)//设置文字大小
                    .setGravityOffset(0f, -3f, false)//设置偏移量
                    .setDraggable(true)//是否打开拖动
                    .setBadgeTextColor(context.getResources().getColor(R.color.white))
                    .stroke(context.getResources().getColor(R.color.white), 1, true)
                    .setBadgeBackgroundColor(context.getResources().getColor(R.color.new_version_badge_bg_color));

            newsRecmmdBadge.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                @Override
                public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                    switch (dragState) {
                        case 5:
                            newsRecmmdBadge = null;
                            break;
                    }
                }
            });
        } else {
            //如果View 已经存在  则修改文字
            newsRecmmdBadge.setBadgeText(count + "");
        }
    }

    public void hideNewsRecmmdBadge() {
        hideNewsBadgeWithAnim(true);
    }

    /**
     * The reference is cleared even when it was already null. onClick's badge test stays false
     * until toAddNewsRecmmdBadge runs again.
     */
    public void hideNewsBadgeWithAnim(boolean isAnim) {
        if (newsRecmmdBadge != null) {
            newsRecmmdBadge.hide(isAnim);
        }

        newsRecmmdBadge = null;
    }

    //添加视频推荐的badge
    public void toAddVideoRecmmdBadge(int count) {
        // Same as the news badge but bound to videoButton. The badge itself is passed to onClick's
        // video refresh test.
        if (videoRecmmdBadge == null) {
            videoRecmmdBadge = new BadgeView(context).bindTarget(videoButton).setBadgeText(count + "")//设置文字
                    .setBadgePadding(5f, false)//设置边界
                    .setBadgeTextSize(12, true)//设置文字大小
                    .setGravityOffset(0, -3, false)//设置偏移量
                    .setDraggable(true)//是否打开拖动
                    .setBadgeTextColor(context.getResources().getColor(R.color.white))
                    .stroke(context.getResources().getColor(R.color.white), 1, true)
                    .setBadgeBackgroundColor(context.getResources().getColor(R.color.new_version_badge_bg_color));
            videoRecmmdBadge.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                @Override
                public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                    switch (dragState) {
                        case 5:
                            videoRecmmdBadge = null;
                            break;
                    }
                }
            });
        } else {
            //如果View 已经存在  则修改文字
            videoRecmmdBadge.setBadgeText(count + "");
        }
    }

    public void hideVideoRecmmdBadge() {
        // Like the news variant, the reference is cleared, so onClick's badge test sees null
        // afterwards.
        if (videoRecmmdBadge != null) {
            videoRecmmdBadge.hide(true);
        }
        videoRecmmdBadge = null;
    }

    /**
     * Stops both refresh spins. Each stop restores that tab's icon according to curPage.
     */
    public void onPause() {
        showNewsRefreshAnim(false);
        showVideoRefreshAnim(false);
    }


}
