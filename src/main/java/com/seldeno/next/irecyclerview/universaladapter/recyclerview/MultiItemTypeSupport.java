/*
 * Maps each item to a view type, then each view type to its layout.
 */
package com.seldeno.next.irecyclerview.universaladapter.recyclerview;

/**
 * 多类型列表：条目的类型及每种类型的布局
 */
public interface MultiItemTypeSupport<T> {
    int getLayoutId(int itemType);

    int getItemViewType(int position, T t);
}
