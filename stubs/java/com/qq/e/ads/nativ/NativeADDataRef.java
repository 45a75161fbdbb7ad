// Stand-in for the GDT (Tencent ads) SDK's native ad: the fields a test gives, and a count of
// the exposures and clicks handed to it.
package com.qq.e.ads.nativ;

import android.view.View;

public class NativeADDataRef {
    private final String title;
    private final String desc;
    private final String imgUrl;
    private final String iconUrl;
    public int exposures;
    public int clicks;

    public NativeADDataRef(String title, String desc, String imgUrl, String iconUrl) {
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void onExposured(View view) {
        exposures++;
    }

    public void onClicked(View view) {
        clicks++;
    }
}
