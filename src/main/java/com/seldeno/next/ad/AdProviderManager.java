/*
 * Builds and caches one ad provider per place ID from the ad configuration list, and serves those
 * providers and the configs by name. notifyAdConfigChanged clears both maps and stores every named
 * config, keeping the one named "default" separately. It then collects the ad sources of all
 * configs except the news and video ones and creates providers for the default sources before the
 * others. While a rebuild runs, the updating flag makes both getters return null and
 * isManagerEmpty return false. Because clearCache leaves defaultConfig alone, a new list without a
 * "default" entry keeps the previous default config.
 */
package com.seldeno.next.ad;

import android.text.TextUtils;

import com.seldeno.next.AggHomeApplication;
import com.seldeno.next.ad.baidu.model.BaiduAdModelImpl;
import com.seldeno.next.ad.baidu.presenter.BaiduAdPresenterImpl;
import com.seldeno.next.ad.baidu.view.BaiduAdView;
import com.seldeno.next.ad.gdt.model.GdtAdModelImpl;
import com.seldeno.next.ad.gdt.presenter.GdtAdPresenterImpl;
import com.seldeno.next.ad.gdt.view.GdtAdView;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.bean.type.AdSourceType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告源供应商管理类
 */
public class AdProviderManager {
    /**
     * Double-checked locking in getInstance depends on this field being volatile, so no thread
     * sees a partly built manager.
     */
    public static volatile AdProviderManager instance = null;
    //<广告位ID，广告源对象>
    private ConcurrentHashMap<String, AdInfoProvider> adProviders = new ConcurrentHashMap<>();
    //<广告配置名，广告配置>
    private ConcurrentHashMap<String, AdConfigBean> adConfigs = new ConcurrentHashMap<>();
    private AdConfigBean defaultConfig = null;

    private boolean updating = false;

    private AdProviderManager() {
        adProviders.clear();
        adConfigs.clear();
    }

    public static AdProviderManager getInstance() {
        if (instance == null) {
            synchronized (AdProviderManager.class) {
                if (instance == null) {
                    instance = new AdProviderManager();
                }
            }
        }

        return instance;
    }

    public boolean isManagerEmpty() {
        // True only before the first successful rebuild or after one that stored nothing, and
        // never while a rebuild is running.
        return !updating && adProviders.size() == 0 && adConfigs.size() == 0;
    }

    public void notifyAdConfigChanged(List<AdConfigBean> configBeans) {
        if (configBeans != null) {
            // Raised before the maps are cleared, so getAdProvider and getAdConfig return null
            // instead of reading half-built maps.
            updating = true;
            //先清除之前的所有配置
            clearCache();

            List<AdSourceBean> adSourceList = new ArrayList<>();
            List<AdSourceBean> adSourceListDefault = new ArrayList<>();
            adSourceList.clear();
            adSourceListDefault.clear();
            for (AdConfigBean adConfigBean : configBeans) {
                if (!TextUtils.isEmpty(adConfigBean.getName())) {
                    adConfigs.put(adConfigBean.getName(), adConfigBean);
                }
                // A config named "default" is kept both in adConfigs and in defaultConfig.
                if ("default".equals(adConfigBean.getName())) {
                    defaultConfig = adConfigBean;
                }

                //新闻和视频配置不在此创建广告对象
                if (isExcludedConfig(adConfigBean.getName())) {
                    // News and video configs are still stored in adConfigs above and can be read
                    // through getAdConfig; only their providers are skipped.
                    continue;
                }

                for (AdConfigBean.AdPlaceInfo placeInfo : adConfigBean.getList()) {
                    if ("default".equals(adConfigBean.getName())) {
                        adSourceListDefault.addAll(placeInfo.getList());
                    } else {
                        adSourceList.addAll(placeInfo.getList());
                    }
                }
            }

            //创建默认广告对象
            createAdProviders(adSourceListDefault, true);
            //创建实际广告对象
            createAdProviders(adSourceList, false);
        }
        // Reset even when configBeans is null, in which case nothing was cleared.
        updating = false;
    }

    //创建单个广告对象
    private void createAdProvider(AdSourceBean bean, boolean isDefault) {
        if (bean == null) {
            return;
        }

        // One provider per place ID: a later source with a known place ID is ignored. Types other
        // than Baidu and GDT create nothing.
        if (adProviders.get(bean.getPlaceID()) == null) {
            if (bean.getType() == AdSourceType.AD_BAIDU) {
                //百度
                BaiduAdPresenterImpl presenter = new BaiduAdPresenterImpl();
                // The view and model are attached first, then the application context is set, and
                // restoreAdInfo runs last with the source bean.
                presenter.setVM(new BaiduAdView(), new BaiduAdModelImpl());
                presenter.mContext = AggHomeApplication.getAppContext();
                presenter.restoreAdInfo(bean);

                adProviders.put(bean.getPlaceID(), presenter);
            } else if (bean.getType() == AdSourceType.AD_GDT) {
                //广点通SDK
                GdtAdPresenterImpl presenter = new GdtAdPresenterImpl();
                presenter.setVM(new GdtAdView(), new GdtAdModelImpl());
                presenter.mContext = AggHomeApplication.getAppContext();
                presenter.restoreAdInfo(bean);

                adProviders.put(bean.getPlaceID(), presenter);
            }
        }
    }

    private void createAdProviders(List<AdSourceBean> adSourceList, boolean isDefault) {
        if (adSourceList == null) {
            return;
        }

        for (final AdSourceBean adSource : adSourceList) {
            createAdProvider(adSource, isDefault);
        }
    }

    private void clearCache() {
        adProviders.clear();
        adConfigs.clear();
    }

    //是否为新闻或视频广告配置
    private boolean isExcludedConfig(String adconfigName) {
        return "news_ad_config".equals(adconfigName) ||
                "video_ad_config".equals(adconfigName);
    }

    public AdInfoProvider getAdProvider(AdSourceBean bean) {
        //获取单个广告对象
        if (updating || bean == null ||
                (bean.getType() != AdSourceType.AD_BAIDU &&
                        bean.getType() != AdSourceType.AD_GDT)
                ) {
            // Unsupported types return null even when their place ID has a cached provider.
            return null;
        }

        return adProviders.get(bean.getPlaceID());
    }

    public AdConfigBean getAdConfig(String adconfigName) {
        if (updating) {
            return null;
        }

        if ("default".equals(adconfigName)) {
            // "default" is answered from the separate field, so it survives a clearCache that
            // emptied adConfigs.
            return defaultConfig;
        }

        if (!TextUtils.isEmpty(adconfigName)) {
            AdConfigBean adConfigBean = adConfigs.get(adconfigName);
            if (adConfigBean != null) {
                return adConfigBean;
            }
        }

        return null;
    }
}
