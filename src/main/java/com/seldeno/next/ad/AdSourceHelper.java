/*
 * Turns the ad configuration and the cached providers into news-list items and reports when those
 * ads are shown or clicked. startAdRequests passes each configured source to its provider through
 * restoreAdInfo. isEnableToInsertAd and getAdsourceConfigForIndepentdent choose a place from a
 * small config and fall back to a big one. getNewsAdBean produces one list item for a source:
 * either it takes the first item from the given news or video list, or it builds an item from the
 * provider's ad data. reportAdDisplay and handlePlatformAd pass impressions and clicks to the
 * native ad object stored on the item and send an advert statistics event.
 */
package com.seldeno.next.ad;

import android.text.TextUtils;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.ad.baidu.presenter.BaiduAdPresenterImpl;
import com.seldeno.next.ad.gdt.presenter.GdtAdPresenterImpl;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.bean.type.AdSourceType;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.util.StatisticsReporter;
import com.baidu.a.a.e;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public class AdSourceHelper {
    private static AdSourceHelper instance = new AdSourceHelper();

    private AdSourceHelper() {
    }

    public static AdSourceHelper getInstance() {
        return instance;
    }

    public void startAdRequests(AdConfigBean adConfigBean) {
        if (adConfigBean != null) {
            for (AdConfigBean.AdPlaceInfo place : adConfigBean.getList()) {
                //配置文件的广告对象列表
                for (AdSourceBean bean : place.getList()) {
                    // Null while the manager is rebuilding or for unsupported source types, so
                    // those sources are skipped.
                    AdInfoProvider infoProvider = AdProviderManager.getInstance().getAdProvider(bean);
                    if (infoProvider != null) {
                        infoProvider.restoreAdInfo(bean);
                    }
                }
            }
        }
    }

    /**
     * 判断是否可插入广告
     */
    public AdConfigBean.AdPlaceInfo isEnableToInsertAd(AdConfigBean bigAdConfig, AdConfigBean smallAdConfig, int placeId, int position) {
        //取出小的，没有可以取大的
        AdConfigBean.AdPlaceInfo placeInfo = findPlaceInfo(smallAdConfig, placeId, position);
        // The small config is searched first. A missing, closed or not-yet-reached place there all
        // give null, and in each of those cases the big config is searched.
        if (placeInfo == null) {
            placeInfo = findPlaceInfo(bigAdConfig, placeId, position);
        }

        return placeInfo;
    }

    private AdConfigBean.AdPlaceInfo findPlaceInfo(AdConfigBean adConfigBean, int placeId, int position) {
        if (adConfigBean == null || adConfigBean.getList() == null) {
            return null;
        }
        for (AdConfigBean.AdPlaceInfo place : adConfigBean.getList()) {
            // Only the first place with this stub is considered; the break stops the search even
            // if a later place has the same stub.
            if (place.getStub() == placeId) {
                // The position counts from 0 and the index from 1. For example, index 3 matches
                // position 2 and every position after it, while an index of 0 or less never
                // matches.
                if (place.getIsClosed() == 0 &&
                        (position + 1) >= place.getIndex() && place.getIndex() > 0) {
                    return place;
                }

                break;
            }
        }

        return null;
    }

    public NewsMixedListBean.NewsMixedBean getNewsAdBean(AdSourceBean adbean, List<NewsMixedListBean.NewsMixedBean> newsBeanList, List<NewsMixedListBean.NewsMixedBean> videoBeanList, boolean hasVideo) {
        NewsMixedListBean.NewsMixedBean newsBean = null;
        // The type decides where the item comes from: types 0 and 3 take an item from the supplied
        // lists, and GDT and Baidu build one from their provider. Any other type returns null.
        switch (adbean.getType()) {
            case 0:
                //先获取一条新闻数据
                if (newsBeanList != null && newsBeanList.size() > 0) {
                    newsBean = newsBeanList.get(0);
                    // Removing the taken item mutates the caller's list, so each call consumes the
                    // next news item. An empty or null list gives null.
                    newsBeanList.remove(0);
                }
                break;
            case AdSourceType.AD_GDT:
                //广点通
                newsBean = buildGdtAdBean(adbean, hasVideo);
                break;
            case AdSourceType.AD_BAIDU:
                newsBean = buildBaiduAdBean(adbean, hasVideo);
                break;
            case 3:
                //获取一条视频
                if (videoBeanList != null && videoBeanList.size() > 0) {
                    newsBean = videoBeanList.get(0);
                    videoBeanList.remove(0);
                }
                break;
            default:
                break;
        }

        return newsBean;
    }

    private NewsMixedListBean.NewsMixedBean buildBaiduAdBean(AdSourceBean adbean, boolean hasVideo) {
        NewsMixedListBean.NewsMixedBean newsBean = null;
        AdInfoProvider adProvider = AdProviderManager.getInstance().getAdProvider(adbean);
        if (adProvider == null) {
            return newsBean;
        }
        BaiduAdPresenterImpl baiduAdPresenter = (BaiduAdPresenterImpl) adProvider;
        // A null result means the provider has no ad ready, and no item is built.
        e ad = baiduAdPresenter.prepareAdInfo();
        if (ad == null) {
            return newsBean;
        }

        newsBean = new NewsMixedListBean.NewsMixedBean();
        newsBean.setmNativeAd(ad);
        newsBean.setAdvert(true);
        newsBean.setType("baidu");
        // Title and description both come from getDesc, while the source line shows getTitle.
        newsBean.setTitle(ad.getDesc());
        newsBean.setSource(ad.getTitle());
        newsBean.setDescription(ad.getDesc());
        if (hasVideo) {
            newsBean.setHasVideo(true);
        }

        // Multi-picture ads come first: 3 or more URLs give image type 2 with the first three, for
        // example 5 URLs give the first three, and 1 or 2 URLs give type 3 with the first one.
        // Without them, the main image gives type 1 plus the logo URL, an icon gives type 3, and
        // nothing gives type 4.
        if (ad.getMultiPicUrls() != null && ad.getMultiPicUrls().size() > 0) {
            if (ad.getMultiPicUrls().size() >= 3) {
                newsBean.setImageType(2);
                newsBean.setImgRes(new String[]{ad.getMultiPicUrls().get(0), ad.getMultiPicUrls().get(1), ad.getMultiPicUrls().get(2)});
            } else {
                newsBean.setImageType(3);
                newsBean.setImageUrl(ad.getMultiPicUrls().get(0));
            }
        } else {
            //否则根据图片url和小尺寸图片url判断广告是多大图还是小图
            if (!TextUtils.isEmpty(ad.getImageUrl())) {
                //当广告有图片时，显示为广告的默认样式，无论大小和视频是否存在。
                newsBean.setAdLogoUrl(ad.getBaiduLogoUrl());
                newsBean.setImageType(1);
                newsBean.setImageUrl(ad.getImageUrl());
            } else if (!TextUtils.isEmpty(ad.getIconUrl())) {
                newsBean.setImageType(3);
                newsBean.setImageUrl(ad.getIconUrl());
            } else {
                newsBean.setImageType(4);
            }
        }

        return newsBean;
    }

    private NewsMixedListBean.NewsMixedBean buildGdtAdBean(AdSourceBean adbean, boolean hasVideo) {
        NewsMixedListBean.NewsMixedBean newsBean = null;
        AdInfoProvider adProvider = AdProviderManager.getInstance().getAdProvider(adbean);
        if (adProvider == null) {
            return newsBean;
        }

        GdtAdPresenterImpl gdtAdPresenter = (GdtAdPresenterImpl) adProvider;
        NativeADDataRef ad = gdtAdPresenter.prepareAdInfo();
        if (ad == null) {
            return newsBean;
        }

        newsBean = new NewsMixedListBean.NewsMixedBean();
        newsBean.setmNativeAd(ad);
        newsBean.setAdvert(true);
        newsBean.setType("gdt");
        newsBean.setTitle(ad.getDesc());
        newsBean.setSource(ad.getTitle());
        newsBean.setDescription(ad.getDesc());
        if (hasVideo) {
            newsBean.setHasVideo(true);
        }

        //当广告有图片时，显示为广告的默认样式，无论大小和视频是否存在。
        if (!TextUtils.isEmpty(ad.getImgUrl())) {
            newsBean.setImageType(1);
            newsBean.setImageUrl(ad.getImgUrl());
        } else if (!TextUtils.isEmpty(ad.getIconUrl())) {
            newsBean.setImageType(3);
            newsBean.setImageUrl(ad.getIconUrl());
        } else {
            newsBean.setImageType(4);
        }

        return newsBean;
    }

    /**
     * Returns the first place with stub 1 that is open. The big config is consulted only when the
     * small one is null or has no stub-1 place; a closed stub-1 place in the small config returns
     * null at once.
     */
    public AdConfigBean.AdPlaceInfo getAdsourceConfigForIndepentdent(AdConfigBean adConfigBean, AdConfigBean bigAdSourceForVideo) {
        if (adConfigBean != null && adConfigBean.getList() != null) {
            for (AdConfigBean.AdPlaceInfo place : adConfigBean.getList()) {
                //配置文件的广告对象列表
                if (place.getStub() != 1) {
                    continue;
                }
                if (place.getIsClosed() == 0) {
                    return place;
                }

                return null;
            }
        }

        //小配置里没发现，大配置里找
        if (bigAdSourceForVideo == null || bigAdSourceForVideo.getList() == null) {
            return null;
        }
        for (AdConfigBean.AdPlaceInfo place : bigAdSourceForVideo.getList()) {
            //配置文件的广告对象列表
            if (place.getStub() != 1) {
                continue;
            }
            if (place.getIsClosed() == 0) {
                return place;
            }

            // Only the first stub-1 place of the big config decides; a closed one ends the search.
            break;
        }
        return null;
    }

    /**
     * Returns true only when an advert statistics event was sent. For native ads, the impression
     * call runs on every invocation, but the statistics event is sent once per item, guarded by
     * hasReport.
     */
    public static boolean reportAdDisplay(ViewHolderHelper holderHelper, NewsMixedListBean.NewsMixedBean itemBean, String piecetype) {
        //上报曝光
        if (itemBean.isAdvert()) {
            int statisAdType = -1;
            String statexdid = null;
            if (itemBean.getmNativeAd() != null) {
                if ("baidu".equals(itemBean.getType())) {
                    e baiduAdinfo = (e) itemBean.getmNativeAd();
                    statexdid = "$" + baiduAdinfo.getTitle();
                    //百度广告曝光
                    baiduAdinfo.recordImpression(holderHelper.getView(R.id.layout_root));
                    statisAdType = 4;
                } else if ("gdt".equals(itemBean.getType())) {
                    NativeADDataRef gdtAdinfo = (NativeADDataRef) itemBean.getmNativeAd();
                    statexdid = "$" + gdtAdinfo.getTitle();
                    //广点通广告曝光
                    gdtAdinfo.onExposured(holderHelper.getView(R.id.layout_root));
                    statisAdType = 2;
                }

                // A native ad whose type is neither "baidu" nor "gdt" keeps -1 and sends nothing.
                if (statisAdType != -1 && !itemBean.isHasReport()) {
                    itemBean.setHasReport(true);
                    StatisticsReporter.reportAdvertStatistics(1000029, piecetype, statisAdType, statexdid, 0);
                    return true;
                }
            }

            // Items without a native ad are marked reported after the first pass even when no
            // statistics event follows. Only items not typed "local_AD" also send the news page
            // report.
            if (itemBean.getmNativeAd() == null && !itemBean.isHasReport()) {
                //本地广告
                if ("local_AD".equals(itemBean.getType())) {
                    statisAdType = itemBean.getAdSourceType();
                    statexdid = itemBean.getNid();
                } else {
                    //展示上报
                    StatisticsReporter.newsPageReport(itemBean.getCallbackExtra(), 1);
                    statisAdType = itemBean.getAdSourceType();
                    statexdid = itemBean.getNid();
                }
                itemBean.setHasReport(true);

                // An item whose source type is -1 sends no advert event but stays marked as
                // reported.
                if (statisAdType != -1) {
                    StatisticsReporter.reportAdvertStatistics(1000029, piecetype, statisAdType, statexdid, 0);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles clicks only for items that carry a native ad, with no once-only guard, so every
     * click is forwarded and reported. Returns false for other items.
     */
    public static boolean handlePlatformAd(ViewHolderHelper holderHelper, NewsMixedListBean.NewsMixedBean itemBean, View view, int eventID, String piecetype) {
        //处理平台广告
        if (itemBean.isAdvert()
                && itemBean.getmNativeAd() != null) {
            int statisAdType = -1;
            String statexdid = null;
            if ("baidu".equals(itemBean.getType())) {
                e baiduAdinfo = (e) itemBean.getmNativeAd();
                statexdid = "$" + baiduAdinfo.getTitle();
                //百度广告点击
                baiduAdinfo.handleClick(view);
                statisAdType = 4;
            } else if ("gdt".equals(itemBean.getType())) {
                NativeADDataRef gdtAdinfo = (NativeADDataRef) itemBean.getmNativeAd();
                statexdid = "$" + gdtAdinfo.getTitle();
                //广点通广告点击
                gdtAdinfo.onClicked(view);
                statisAdType = 2;
            }

            if (statisAdType != -1) {
                // The caller supplies the event ID. The last argument is 1 here and 0 in the
                // display report.
                StatisticsReporter.reportAdvertStatistics(eventID, piecetype, statisAdType, statexdid, 1);
                return true;
            }
        }

        return false;
    }
}
