/*
 * Generic RecyclerView adapter for rows of several layouts. MultiItemTypeSupport turns each item
 * into a view type and each view type into a layout. onCreateViewHolder inflates that layout into
 * a ViewHolderHelper, and the subclass's convert fills it with the item at the bound position.
 * This adapter owns the item list; replaceAll and addAll change it and send the matching
 * notifications.
 */
package com.seldeno.next.irecyclerview.universaladapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型条目的通用适配器，子类在 convert 中绑定数据
 */
public abstract class MultiItemRecycleViewAdapter<T> extends RecyclerView.Adapter<ViewHolderHelper> {
    protected Context mContext;
    private final MultiItemTypeSupport<T> typeSupport;
    /**
     * getAll returns this list live; changing it directly skips the notify calls that replaceAll
     * and addAll make.
     */
    private final List<T> mDatas = new ArrayList<>();

    public MultiItemRecycleViewAdapter(Context context, MultiItemTypeSupport<T> typeSupport) {
        this.mContext = context;
        this.typeSupport = typeSupport;
    }

    public abstract void convert(ViewHolderHelper helper, T t);

    @Override
    public int getItemViewType(int position) {
        return typeSupport.getItemViewType(position, mDatas.get(position));
    }

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = typeSupport.getLayoutId(viewType);
        return new ViewHolderHelper(mContext, LayoutInflater.from(mContext).inflate(layoutId, parent, false), layoutId);
    }

    @Override
    public void onBindViewHolder(ViewHolderHelper holder, int position) {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * 条目在 RecyclerView 中的位置（放在 IRecyclerView 中时包含前面的两行头部）
     */
    public int getPosition(ViewHolderHelper helper) {
        return helper.getAdapterPosition();
    }

    public List<T> getAll() {
        return mDatas;
    }

    public void replaceAll(List<T> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void addAll(List<T> datas) {
        int start = mDatas.size();
        mDatas.addAll(datas);
        // Example: with 10 items, adding 5 notifies an insertion of 5 starting at position 10.
        notifyItemRangeInserted(start, datas.size());
    }
}
