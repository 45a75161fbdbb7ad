/*
 * Read-only holder filled from app/detail JSON by field name; size is a string, so any arithmetic
 * on it needs parsing first.
 */
package com.seldeno.next.bean;

/**
 * 后台返回的应用详情
 */
public class AppDetailBean {
    private String name;
    private String icon;
    private String size;        // 单位 MB
    private String versionName;
    private String description;
    private String downloadUrl;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getSize() {
        return size;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
