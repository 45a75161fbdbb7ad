/*
 * Carries the parameters of one download to the download code: the address, where to save it, the
 * app's name, package, icon and category, and flags for auto-install and for whether the download
 * has started. Fields are set only through the nested Builder, whose setters return the builder
 * for chaining. build hands out the same instance the builder filled. After that, only
 * startDownloaded can change, through its public setter.
 */
package com.seldeno.next.rxdownload.entity;

import com.seldeno.next.rxdownload.AppReportInterface;

/**
 * 一次下载的参数，由 Builder 创建
 */
public class DownloadBean {
    private String url;
    private String saveName;
    private String savePath;    // 为空时存到应用的外部下载目录
    private String iconUrl;
    private String appName;
    private String packName;
    private String classCode;
    private String md5;
    private String source;
    private String versionName;
    private String versionCode;
    /**
     * Held by reference and returned unchanged; nothing in this class calls it.
     */
    private AppReportInterface appReportInterface;
    private boolean autoInstall;
    /**
     * The only field with a public setter, so it is the only value that can change after build.
     */
    private boolean startDownloaded;

    public String getUrl() {
        return url;
    }

    public String getSaveName() {
        return saveName;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackName() {
        return packName;
    }

    public String getClassCode() {
        return classCode;
    }

    public String getSource() {
        return source;
    }

    public AppReportInterface getAppReportInterface() {
        return appReportInterface;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public boolean isStartDownloaded() {
        return startDownloaded;
    }

    public void setStartDownloaded(boolean startDownloaded) {
        this.startDownloaded = startDownloaded;
    }

    public static class Builder {
        /**
         * The builder writes straight into this single instance; any field left unset stays null
         * or false.
         */
        private final DownloadBean bean = new DownloadBean();

        public Builder(String url) {
            // The url is the only constructor argument, so every bean receives one at creation,
            // although null is not rejected.
            bean.url = url;
        }

        public Builder setSaveName(String saveName) {
            bean.saveName = saveName;
            return this;
        }

        public Builder setSavePath(String savePath) {
            bean.savePath = savePath;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            bean.iconUrl = iconUrl;
            return this;
        }

        public Builder setAppName(String appName) {
            bean.appName = appName;
            return this;
        }

        public Builder setPackName(String packName) {
            bean.packName = packName;
            return this;
        }

        public Builder setClassCode(String classCode) {
            bean.classCode = classCode;
            return this;
        }

        public Builder setMD5(String md5) {
            bean.md5 = md5;
            return this;
        }

        public Builder setSource(String source) {
            bean.source = source;
            return this;
        }

        public Builder setAppReportInterface(AppReportInterface appReportInterface) {
            bean.appReportInterface = appReportInterface;
            return this;
        }

        public Builder setAutoInstall(boolean autoInstall) {
            bean.autoInstall = autoInstall;
            return this;
        }

        public Builder setVersionName(String versionName) {
            bean.versionName = versionName;
            return this;
        }

        public Builder setVersionCode(String versionCode) {
            bean.versionCode = versionCode;
            return this;
        }

        public DownloadBean build() {
            // Returns the same object every time, so a setter called after build still changes a
            // bean already handed out, and two build calls share one bean.
            return bean;
        }
    }
}
