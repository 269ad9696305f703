// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves:
// only the members this app calls. An item that says which row type (layout) it needs.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
