/*
 * Serializable data holder for one search-widget entry: a code, title, numeric type, link URL,
 * description, icon type and icon URL, plus an ad flag. SearchWidgetServiceModel emits lists of
 * these, and SearchWidgetServicePresenter hands each list unchanged to the view.
 */
package com.seldeno.next.service.widget.bean;

import java.io.Serializable;

/**
 * 搜索widget实体类
 */
public class WidgetDataBean implements Serializable {
    private String Code;
    private String Title;   // 名称
    /**
     * Numeric fields start at 0 until a setter is called.
     */
    private int Type;    // 类别
    private String Url;  // 链接地址
    private String Description; // 内容描述
    private int IcoType; // 图标地址类型
    private String IcoUrl; // 图标地址
    /**
     * Starts true, so an instance whose setter is never called reports the ad as shown.
     */
    private boolean ShowAd=true;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getIcoType() {
        return IcoType;
    }

    public void setIcoType(int icoType) {
        IcoType = icoType;
    }

    public String getIcoUrl() {
        return IcoUrl;
    }

    public void setIcoUrl(String icoUrl) {
        IcoUrl = icoUrl;
    }

    public boolean isShowAd() {
        return ShowAd;
    }

    public void setShowAd(boolean showAd) {
        ShowAd = showAd;
    }

    @Override
    public String toString() {
        // Prints every field, with Code last, string fields in single quotes, and a null string
        // printed as null.
        return "WidgetDataBean{" +
                "Title='" + Title + '\'' +
                ", Type=" + Type +
                ", Url='" + Url + '\'' +
                ", Description='" + Description + '\'' +
                ", IcoType=" + IcoType +
                ", IcoUrl='" + IcoUrl + '\'' +
                ", ShowAd=" + ShowAd +
                ", Code='" + Code + '\'' +
                '}';
    }
}
