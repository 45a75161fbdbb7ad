/*
 * Binds a mixed news feed of articles, photo sets, videos, native ads, search entrances and a
 * refresh tip row, choosing a layout from each bean's type code and filling views by layout.
 * convert binds views and reports ad display for every row except the refresh tip, then always
 * attaches click handling. Row clicks mark the item read, send ads to platform or local ad
 * handling, and otherwise report the click and open WebSearchActivity with flags taken from the
 * bean and from whether a parent fragment was given. pageType and the adjusted data position are
 * joined into the position string used by ad reports and per-position analytics.
 */
package com.seldeno.next.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.ad.AdSourceHelper;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.baserx.RxBus;
import com.seldeno.next.common.commonutils.MathUtil;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemRecycleViewAdapter;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemTypeSupport;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.util.AnalyticsUtil;
import com.seldeno.next.util.AppContext;
import com.seldeno.next.util.LocalAdHandler;
import com.seldeno.next.util.StatisticsReporter;
import com.seldeno.next.video.page.ui.VideoFragment;
import com.baidu.a.a.e;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * 新闻列表页面的adapter
 */
public class NewListAdapter extends MultiItemRecycleViewAdapter<NewsMixedListBean.NewsMixedBean> {

    /**
     * Zero means no channel; news clicks are reported with the channel only when this is non-zero.
     */
    private int channelId = 0;
    /**
     * Prefix of the "pageType.position" strings sent with ad reports; its values "youlike" and
     * "topics" also select the per-position click events.
     */
    private String pageType = null;
    /**
     * When non-null, refresh taps post an event chosen by whether it is a VideoFragment, and
     * detail pages open with FromHomeNews instead of FromHotWords. When null, refresh taps do
     * nothing.
     */
    private Fragment parentFragment = null;

    /**
     * One handler per adapter, consulted for clicked adverts that carry no native ad object.
     */
    private LocalAdHandler localAdHandler = null;


    public NewListAdapter(Context context, int channelId, String pageType, Fragment parentFragment) {
        super(context, new MultiItemTypeSupport<NewsMixedListBean.NewsMixedBean>() {
            @Override
            public int getLayoutId(int viewType) {
                // Several type codes share layouts: 3 and 4 both use item_news_video, 6 uses
                // item_news and 8 uses item_news_photo. Any unlisted code falls back to
                // item_news_article, which gets no image binding in bindViews.
                int layoutId;
                switch (viewType) {
                    case -1:    //刷新布局
                        layoutId = R.layout.item_news_refresh_layout;
                        break;
                    case 1:    //文章类型
                        layoutId = R.layout.item_news;
                        break;
                    case 2:     //图集
                        layoutId = R.layout.item_news_photo;
                        break;
                    case 3:    //视频类型--自动播放
                        layoutId = R.layout.item_news_video;
                        break;
                    case 4:    //视频类型--不自动播放
                        layoutId = R.layout.item_news_video;
                        break;
                    case 5:    //第三方广告
                        layoutId = R.layout.item_native_ad;
                        break;
                    case -2:  //搜索入口
                        layoutId = R.layout.item_entrance;
                        break;
                    case 6:   //自制文章类型
                        layoutId = R.layout.item_news;
                        break;
                    case 8:  //自制新闻图集
                        layoutId = R.layout.item_news_photo;
                        break;
                    default:
                        layoutId = R.layout.item_news_article;
                }
                return layoutId;
            }

            @Override
            public int getItemViewType(int position, NewsMixedListBean.NewsMixedBean newsBean) {
                return newsBean.getBeanType();
            }
        });

        this.channelId = channelId;
        this.pageType = pageType;
        this.parentFragment = parentFragment;
        localAdHandler = new LocalAdHandler();

    }

    @Override
    public void convert(ViewHolderHelper helper, final NewsMixedListBean.NewsMixedBean newsBean) {
        // The refresh tip row skips view binding and the ad-display report but still gets its
        // click handler below.
        if (helper.getLayoutId() != R.layout.item_news_refresh_layout) {
            bindViews(helper, newsBean);

            //上报广告的有效展示
            AdSourceHelper.reportAdDisplay(helper, newsBean, pageType + "." + getDataPosition(helper));
        }

        bindClickListener(helper, newsBean);
    }


    private void bindViews(final ViewHolderHelper helper, NewsMixedListBean.NewsMixedBean newsBean) {

        // A null title or source becomes an empty string; non-null values are trimmed before
        // display.
        String title = newsBean.getTitle() != null ? newsBean.getTitle().trim() : "";
        String source = newsBean.getSource() != null ? newsBean.getSource().trim() : "";
        String comment = buildCommentText(newsBean);

        helper.setText(R.id.news_title_tv, title);
        helper.setText(R.id.news_comments_tv, comment);
        helper.setText(R.id.news_source_tv, source);

        TextView lableView = (TextView) helper.getView(R.id.news_lable_tv);
        TextView adView = (TextView) helper.getView(R.id.news_ad_tv);

        // The label and ad tag start hidden on every bind because holders are reused; only the
        // branches below turn them back on.
        lableView.setVisibility(View.GONE);
        adView.setVisibility(View.GONE);

        //显示已读
        if (newsBean.isHasRead()) {
            // Read rows grey out title, comments and source with alpha_20_black, and unread rows
            // restore the normal colors, so a reused holder never keeps the previous row's state.
            helper.setTextColorRes(R.id.news_title_tv, R.color.alpha_20_black);
            helper.setTextColorRes(R.id.news_comments_tv, R.color.alpha_20_black);
            helper.setTextColorRes(R.id.news_source_tv, R.color.alpha_20_black);
        } else {
            helper.setTextColorRes(R.id.news_title_tv, R.color.text_color_important_title_black);
            helper.setTextColorRes(R.id.news_comments_tv, R.color.item_news_source_color);
            helper.setTextColorRes(R.id.news_source_tv, R.color.item_news_source_color);
        }

        // An item counts as an ad when it is flagged as an advert or carries a native ad object.
        // Ads hide the comment text and show the ad tag only if isShowAdFlag is set.
        if (newsBean.isAdvert() || newsBean.getmNativeAd() != null) {
            adView.setVisibility(newsBean.isShowAdFlag() ? View.VISIBLE : View.GONE);
            helper.setVisible(R.id.news_comments_tv, false);
        } else {

            // Entrance rows hide the comment text and other news rows show it; only type "HotNews"
            // gets the hot label.
            if (helper.getLayoutId() == R.layout.item_entrance) {
                helper.setVisible(R.id.news_comments_tv, false);
            } else {
                helper.setVisible(R.id.news_comments_tv, true);
            }

            // 以下显示热点标签
            if ("HotNews".equals(newsBean.getType())) {
                lableView.setVisibility(View.VISIBLE);
                lableView.setText(AppContext.getString(R.string.news_lable_hot));
                lableView.setTextColor(AppContext.getResource().getColor(R.color.hot_lable_color));
                lableView.setBackground(AppContext.getDrawable(R.drawable.hot_news_lable_backgroud));
            }
        }

        //显示图片
        if (helper.getLayoutId() == R.layout.item_news_photo) { // 处理多图
            // Photo sets fill up to three slots from getImgRes, and a missing index passes an
            // empty string with the gray placeholder. With two images, left and middle load them
            // and the right slot gets "".
            helper.setImageUrl(R.id.news_photo_img_left, newsBean.getImgRes().length > 0 ? newsBean.getImgRes()[0] : "", R.drawable.default_gray_rectangle, R.drawable.default_gray_rectangle);
            helper.setImageUrl(R.id.news_photo_img_middle, newsBean.getImgRes().length > 1 ? newsBean.getImgRes()[1] : "", R.drawable.default_gray_rectangle, R.drawable.default_gray_rectangle);
            helper.setImageUrl(R.id.news_photo_img_right, newsBean.getImgRes().length > 2 ? newsBean.getImgRes()[2] : "", R.drawable.default_gray_rectangle, R.drawable.default_gray_rectangle);
        } else if (helper.getLayoutId() == R.layout.item_news || helper.getLayoutId() == R.layout.item_news_video) {
            // The cover falls back to the first entry of getImgRes when getImageUrl is empty.
            String url = newsBean.getImageUrl();
            if (TextUtils.isEmpty(url) && newsBean.getImgRes() != null && newsBean.getImgRes().length > 0) {
                url = newsBean.getImgRes()[0];
            }

            //显示视频标志
            if (helper.getItemViewType() == 3) {
                // View type 3 shows the play icon and 4 hides it. They share item_news_video, so
                // in this binding the icon is the only difference between them.
                helper.getView(R.id.news_video_play).setVisibility(View.VISIBLE);
            } else if (helper.getItemViewType() == 4) {
                helper.getView(R.id.news_video_play).setVisibility(View.GONE);
            }
            helper.setImageUrl(R.id.news_photo_img, url, R.drawable.default_gray_rectangle, R.drawable.default_gray_rectangle);
        } else if (helper.getLayoutId() == R.layout.item_native_ad) {

            // Without an image URL the image area and play icon are hidden. Otherwise the image
            // loads with a blurred background and the play icon follows isHasVideo.
            if (TextUtils.isEmpty(newsBean.getImageUrl())) {
                helper.getView(R.id.ad_img_play).setVisibility(View.GONE);
                helper.getView(R.id.ad_img_layout).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.ad_img_layout).setVisibility(View.VISIBLE);

                //显示视频标志
                helper.getView(R.id.ad_img_play).setVisibility(newsBean.isHasVideo() ? View.VISIBLE : View.GONE);

                helper.setImageUrlWithBlurBg(R.id.news_photo_img, R.id.ad_photo_blur_bg, newsBean.getImageUrl(), R.drawable.default_gray_rectangle, R.drawable.default_gray_rectangle);

                // The source logo shows only when isShowAdFlag is set: R.mipmap.gdt for a
                // NativeADDataRef, R.mipmap.baidu for an instance of e, and hidden for any other
                // object.
                if (newsBean.isShowAdFlag()) {
                    if (newsBean.getmNativeAd() != null && newsBean.getmNativeAd() instanceof NativeADDataRef) {
                        helper.getView(R.id.ad_logo_img).setVisibility(View.VISIBLE);
                        helper.setImageDrawable(R.id.ad_logo_img, mContext.getResources().getDrawable(R.mipmap.gdt));
                    } else if (newsBean.getmNativeAd() != null && newsBean.getmNativeAd() instanceof e) {
                        helper.getView(R.id.ad_logo_img).setVisibility(View.VISIBLE);
                        helper.setImageDrawable(R.id.ad_logo_img, mContext.getResources().getDrawable(R.mipmap.baidu));
                    } else {
                        helper.getView(R.id.ad_logo_img).setVisibility(View.GONE);
                    }
                } else {
                    helper.getView(R.id.ad_logo_img).setVisibility(View.GONE);
                }

            }

        }
    }



    private void bindClickListener(final ViewHolderHelper helper, final NewsMixedListBean.NewsMixedBean bean) {
        //点击事件
        if (helper.getLayoutId() == R.layout.item_news_refresh_layout) {   //刷新布局
            helper.setOnClickListener(R.id.news_refresh_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refresh event is posted 200 ms after the tap. VideoFragment parents get
                    // VIDEO_START_REFRESH and other parents NEWS_START_REFRESH, each with its own
                    // analytics event.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (parentFragment != null) {
                                if (parentFragment instanceof VideoFragment) {
                                    AnalyticsUtil.onEvent(AppContext.getContext(), "um_video_page_refresh_tips_click_1070");
                                    RxBus.getInstance().post("VIDEO_START_REFRESH", "");
                                } else {
                                    AnalyticsUtil.onEvent(AppContext.getContext(), "um_news_page_refresh_tips_click_1070");
                                    RxBus.getInstance().post("NEWS_START_REFRESH", "");
                                }
                            }
                        }
                    }, 200);
                }
            });

        } else if (helper.getLayoutId() == R.layout.item_entrance) {
            helper.setOnClickListener(R.id.layout_root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entrance rows open WebSearchActivity on the bean's detail URL with
                    // FromHotWords set.
                    Intent intent = new Intent();
                    intent.putExtra("FromHotWords", true);
                    intent.putExtra("webUrl", bean.getDetailUrl());
                    intent.setClass(mContext, WebSearchActivity.class);
                    mContext.startActivity(intent);

                    AnalyticsUtil.onEvent(mContext, "um_topics_news_web_entrance_click_1071");
                }
            });
        } else {
            helper.setOnClickListener(R.id.layout_root, new View.OnClickListener() {    //整个item布局点击
                @Override
                public void onClick(View v) {

                    // Marks the bean read and greys the texts at once, so the current row changes
                    // without a rebind and later binds keep the read colors through isHasRead.
                    bean.setHasRead(true);
                    helper.setTextColorRes(R.id.news_title_tv, R.color.alpha_20_black);
                    helper.setTextColorRes(R.id.news_comments_tv, R.color.alpha_20_black);
                    helper.setTextColorRes(R.id.news_source_tv, R.color.alpha_20_black);


                    if (bean.isAdvert()) {
                        // Ads with a native ad object go to AdSourceHelper. Otherwise the local
                        // handler goes first, and a true result ends the click here, skipping the
                        // reports, the detail page and the position report below.
                        if (bean.getmNativeAd() != null) {
                            AdSourceHelper.handlePlatformAd(helper, bean, v, 1000029, pageType + "." + getDataPosition(helper));
                        } else {

                            if (localAdHandler.handleLocalAd(mContext, bean, 1000029, pageType + "." + getDataPosition(helper), parentFragment != null)) {
                                return;
                            }

                            // Local ads the handler did not consume are reported with code 2 and
                            // as an advert click with the "pageType.position" string, then open
                            // like regular news.
                            StatisticsReporter.newsPageReport(bean.getCallbackExtra(), 2);
                            StatisticsReporter.reportAdvertStatistics(1000029, pageType + "." + getDataPosition(helper), bean.getAdSourceType(), bean.getNid(), 1);

                            openDetailPage(mContext, bean, parentFragment == null ? false : true);
                        }
                    } else {
                        StatisticsReporter.newsPageReport(bean.getCallbackExtra(), 2);

                        // Non-ad clicks always send the news-page report; the channel click report
                        // is added only for a non-zero channelId.
                        if (channelId != 0) {
                            StatisticsReporter.reportNewsClick("新闻", bean.getTitle(), channelId, bean.getType());
                        }

                        openDetailPage(mContext, bean, parentFragment == null ? false : true);
                    }


                    //添加不同频，新闻条目具体位置点击统计
                    reportPositionClick(helper);
                }
            });

        }
    }

    /**
     * 进入详情页面
     */
    private void openDetailPage(Context context, NewsMixedListBean.NewsMixedBean bean, boolean isHome) {
        // Every detail page gets webUrl. isVideo and from360 are added only when true, and exactly
        // one of FromHomeNews or FromHotWords is set, depending on isHome.
        Intent intent = new Intent(context, WebSearchActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("webUrl", bean.getDetailUrl()); //必须传入的URl
        if (bean.isHasVideo()) {
            bundle.putBoolean("isVideo", true);
        }
        if ("_360".equals(bean.getType())) {
            bundle.putBoolean("from360", true);
        }
        if (isHome) {
            bundle.putBoolean("FromHomeNews", true);
        } else {
            bundle.putBoolean("FromHotWords", true);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /***** 按条目位置上报点击统计 ******/
    private void reportPositionClick(ViewHolderHelper helper) {
        // Only the first four "youlike" positions and the first two "topics" positions fire
        // events; other pages and positions report nothing.
        if ("youlike".equals(pageType)) {
            switch (getDataPosition(helper)) {
                case 0:
                    AnalyticsUtil.onEvent(mContext, "um_news_recommend_pos_1_click_1070");
                    break;
                case 1:
                    AnalyticsUtil.onEvent(mContext, "um_news_recommend_pos_2_click_1070");
                    break;
                case 2:
                    AnalyticsUtil.onEvent(mContext, "um_news_recommend_pos_3_click_1070");
                    break;
                case 3:
                    AnalyticsUtil.onEvent(mContext, "um_news_recommend_pos_4_click_1070");
                    break;
            }
        } else if ("topics".equals(pageType)) {
            switch (getDataPosition(helper)) {
                case 0:
                    AnalyticsUtil.onEvent(mContext, "um_topics_news_pos_1_click_1071");
                    break;
                case 1:
                    AnalyticsUtil.onEvent(mContext, "um_topics_news_pos_2_click_1071");
                    break;
            }
        }
    }

    /**
     * 根据评论数配置显示评论文字或阅读文字
     */
    private String buildCommentText(NewsMixedListBean.NewsMixedBean newsBean) {
        String commentStr;
        // Below 50 comments a view or read count is shown instead. A number from
        // MathUtil.getRandomNumber(1000, 10000) is stored on the bean the first time, with 0
        // meaning unset, so it stays the same across rebinds. For example, 12 comments and a
        // stored 4321 give "4321阅读", or "4321观看" for a video, while 120 comments give "120评论".
        if (newsBean.getCommentCount() < 50) {
            if (newsBean.getRandomNumber() == 0) {
                newsBean.setRandomNumber(MathUtil.getRandomNumber(1000, 10000));
            }
            commentStr = newsBean.getRandomNumber() + (newsBean.isHasVideo() ? "观看" : "阅读");
        } else {
            commentStr = newsBean.getCommentCount() + "评论";
        }
        return commentStr;
    }

    private int getDataPosition(ViewHolderHelper helper) {
        // Subtracts two from the adapter position, so adapter position 5 is data item 3. This
        // index goes into every "pageType.position" string and into reportPositionClick.
        return getPosition(helper) - 2;

    }
}
