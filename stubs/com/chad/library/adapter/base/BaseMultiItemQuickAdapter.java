// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves:
// only the members this app calls. Rows pick their layout from the item's getItemType().
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private final SparseIntArray mLayouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(@Nullable List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        mLayouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        int layout = mLayouts.get(viewType, 0);
        if (layout == 0) {
            throw new IllegalStateException("no layout added for item type " + viewType);
        }
        return layout;
    }
}
