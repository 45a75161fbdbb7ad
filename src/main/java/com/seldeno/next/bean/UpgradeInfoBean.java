/*
 * Filled by field name; versionCode is an int, so AppUpdateManager compares it directly with the
 * parsed local code.
 */
package com.seldeno.next.bean;

/**
 * 升级接口 app/upgrade 返回的最新版本信息
 */
public class UpgradeInfoBean {
    private int versionCode;
    private String versionName;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
