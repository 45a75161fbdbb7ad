/*
 * A fixed search-entry row; the constructor sets beanType to 4 so it is typed as an entrance.
 */
package com.seldeno.next.bean;

/**
 * 搜索入口：入口类型 0 搜索新闻，1 网页搜索
 */
public class SearchEntranceBean extends BaseSearchBean {
    private String entranceTitle;
    private int entranceType;

    public SearchEntranceBean(String entranceTitle, int entranceType) {
        this.beanType = 4;
        this.entranceTitle = entranceTitle;
        this.entranceType = entranceType;
    }

    public String getEntranceTitle() {
        return entranceTitle;
    }

    public int getEntranceType() {
        return entranceType;
    }
}
