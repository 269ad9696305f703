/*
 * Callback that receives a possibly null selected ListItem and its position.
 */
package com.ct.watch.activitys.my

interface OnSelectListener {

    fun onSelect(listItem: ListItem?, position: Int)
}
