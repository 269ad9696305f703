/*
 * Binds each QuickContactActivity.ContactInfo to a watch_activity_contact_list_item row and shows
 * only its name in tv_name, with the base adapter holding the list.
 */
package com.ct.watch.activitys.device

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.R

class ContactAdapter(datas: MutableList<QuickContactActivity.ContactInfo>) :
    BaseQuickAdapter<QuickContactActivity.ContactInfo, BaseViewHolder>(R.layout.watch_activity_contact_list_item, datas) {
    override fun convert(helper: BaseViewHolder, item: QuickContactActivity.ContactInfo) {
        helper.setText(R.id.tv_name, item.name)
    }
}
