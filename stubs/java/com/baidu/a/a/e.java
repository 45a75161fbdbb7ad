// Stand-in for the Baidu Mobads SDK's native ad (obfuscated name e; NativeResponse-like): the
// fields a test gives, and a count of the impressions and clicks handed to it.
package com.baidu.a.a;

import android.view.View;

import java.util.List;

public class e {
    private final String title;
    private final String desc;
    private final String imageUrl;
    private final String iconUrl;
    private final String logoUrl;
    private final List<String> multiPicUrls;
    public int impressions;
    public int clicks;

    public e(String title, String desc, String imageUrl, String iconUrl, String logoUrl, List<String> multiPicUrls) {
        this.title = title;
        this.desc = desc;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.logoUrl = logoUrl;
        this.multiPicUrls = multiPicUrls;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBaiduLogoUrl() {
        return logoUrl;
    }

    public List<String> getMultiPicUrls() {
        return multiPicUrls;
    }

    public void recordImpression(View view) {
        impressions++;
    }

    public void handleClick(View view) {
        clicks++;
    }
}
