/*
 * Int codes 0 to 3 for an item's corner label, with 0 meaning no label.
 */
package com.seldeno.next.bean.type;

public class LableType {

    public static final int ITEM_NONE = 0; // 不作角标
    public static final int ITEM_LATEST = 1; // 最新
    public static final int ITEM_HOT = 2; // 最热
    public static final int ITEM_RECMMD = 3; // 推荐
}
