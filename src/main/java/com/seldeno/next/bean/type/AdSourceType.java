/*
 * Int codes 0 to 3 naming the source an ad comes from.
 */
package com.seldeno.next.bean.type;

public class AdSourceType {

    public static final int AD_SHYZ = 0;
    public static final int AD_GDT = 1;  // 广点通
    public static final int AD_BAIDU = 2; // 百度
    public static final int AD_NEWS = 3; // 新闻
}
