/*
 * Turns a list of native ads into banner pages. initBanner sizes the container, builds one image
 * URL per ad in the same order and starts the banner turning. The banner then calls createView for
 * each page and onPageShow when a page appears, and position is the shared index into ads and
 * images. Every element of ads must be either an e or a NativeADDataRef, since anything that is
 * not an e is cast to NativeADDataRef.
 */
package com.seldeno.next.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.a.a.e;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;
import com.seldeno.next.common.commonwidget.banner.CustomBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 把百度或广点通的广告填进轮播：每页一条广告（图片、标题、广告标识），展示时上报曝光，点击交给广告
 */
public class BannerAdAdapter<T> implements CustomBanner.ViewCreator<String>, CustomBanner.OnPageShowListener {
    private final Context context;
    private final CustomBanner<String> banner;
    private final LinearLayout container;
    private final List<T> ads;
    private final boolean showAdMark;
    private boolean isVideo = false;

    public BannerAdAdapter(Context context, CustomBanner<String> banner, LinearLayout container, List<T> ads, boolean showAdMark) {
        this.context = context;
        this.banner = banner;
        this.container = container;
        this.ads = ads;
        this.showAdMark = showAdMark;
    }

    /**
     * 视频页的广告是通栏大图
     */
    public BannerAdAdapter<T> setDisplayType(boolean isVideo) {
        this.isVideo = isVideo;
        return this;
    }

    public void initBanner() {
        Resources res = context.getResources();
        // Video mode uses a 16:9 strip of the full screen width, e.g. 1080 px wide gives 1080 * 9
        // / 16 = 607 px after integer division; otherwise a fixed dimension is used.
        container.getLayoutParams().height = isVideo ? res.getDisplayMetrics().widthPixels * 9 / 16
                : res.getDimensionPixelSize(R.dimen.banner_ad_height);
        container.requestLayout();
        List<String> images = new ArrayList<>();
        for (T ad : ads) {
            String image = ad instanceof e ? ((e) ad).getImageUrl() : ((NativeADDataRef) ad).getImgUrl();
            // Falls back to the icon URL when the ad has no image. The list still gets one entry
            // per ad, possibly empty, so indexes stay aligned with ads.
            if (TextUtils.isEmpty(image)) {
                image = ad instanceof e ? ((e) ad).getIconUrl() : ((NativeADDataRef) ad).getIconUrl();
            }
            images.add(image);
        }
        banner.setPages(this, images).setOnPageShowListener(this).startTurning(4000);
    }

    @Override
    public View createView(Context ctx, int position, final String imageUrl) {
        View page = LayoutInflater.from(ctx).inflate(isVideo ? R.layout.item_banner_ad_video : R.layout.item_banner_ad, null);
        final T ad = ads.get(position);
        ((TextView) page.findViewById(R.id.banner_ad_title))
                .setText(ad instanceof e ? ((e) ad).getTitle() : ((NativeADDataRef) ad).getTitle());
        page.findViewById(R.id.banner_ad_mark).setVisibility(showAdMark ? View.VISIBLE : View.GONE);
        ImageLoaderUtils.displayImage((ImageView) page.findViewById(R.id.banner_ad_img), imageUrl);
        // The click goes to the ad object itself, with the page view passed in.
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad instanceof e) {
                    ((e) ad).handleClick(v);
                } else {
                    ((NativeADDataRef) ad).onClicked(v);
                }
            }
        });
        return page;
    }

    @Override
    public void onPageShow(int position, View page) {
        T ad = ads.get(position);
        // Exposure is recorded against the page view each time the banner reports that page shown.
        if (ad instanceof e) {
            ((e) ad).recordImpression(page);
        } else {
            ((NativeADDataRef) ad).onExposured(page);
        }
    }
}
