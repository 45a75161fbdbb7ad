/*
 * Local-app row built in code with beanType 2; the constructor never sets appIcon, so getAppIcon
 * returns null for beans built here.
 */
package com.seldeno.next.bean;

import android.graphics.drawable.Drawable;

/**
 * 名称匹配输入的本机应用；图标为空时由列表按包名读取
 */
public class SearchLocalAppBean extends BaseSearchBean {
    private String appName;
    private String packName;
    private Drawable appIcon;

    public SearchLocalAppBean(String appName, String packName) {
        this.beanType = 2;
        this.appName = appName;
        this.packName = packName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getPackName() {
        return packName;
    }

    public String getAppName() {
        return appName;
    }
}
