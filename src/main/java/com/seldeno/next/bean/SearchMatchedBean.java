/*
 * Suggestion row from search/suggest, filled by field name. beanType is not set in this class, so
 * it comes from the response JSON along with the other fields.
 */
package com.seldeno.next.bean;

import com.seldeno.next.util.AppInstallChecker;

import io.reactivex.disposables.Disposable;

/**
 * 后台返回的联想结果：类型 1 为词或网址，类型 3 为网络应用
 */
public class SearchMatchedBean extends BaseSearchBean {
    private String title;
    private String clickUrl;    // 网址，为空时按关键字搜索
    private int lableID;        // 角标，见 LableType
    private String icon;
    private String size;        // 单位 MB
    private String packName;
    private String source;
    private String classCode;
    private String appName;
    private String downlink;    // 下载地址

    /**
     * transient keeps Gson from reading or writing it; it holds a subscription tied to this single
     * row.
     */
    public transient Disposable disposable;

    public String getTitle() {
        return title;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getLableID() {
        return lableID;
    }

    public String getIcon() {
        return icon;
    }

    public String getSize() {
        return size;
    }

    /**
     * Asks AppInstallChecker on every call instead of caching, so the answer follows installs and
     * removals.
     */
    public boolean isInstalled() {
        return AppInstallChecker.isAppInstall(packName);
    }

    public String getPackName() {
        return packName;
    }

    public String getSource() {
        return source;
    }

    public String getClassCode() {
        return classCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getDownlink() {
        return downlink;
    }
}
