/*
 * Binds each electronic card to a watch_activity_card_list_item row and shows only its title in
 * tv_name; CardActivity attaches the click handlers and swaps the data.
 */
package com.ct.watch.activitys.device

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.crrepa.ble.conn.bean.CRPElectronicCardInfo
import com.ct.bluetooth.R

class CardAdapter(datas: List<CRPElectronicCardInfo>) :
    BaseQuickAdapter<CRPElectronicCardInfo, BaseViewHolder>(R.layout.watch_activity_card_list_item, datas) {
    override fun convert(helper: BaseViewHolder, item: CRPElectronicCardInfo) {
        helper.setText(R.id.tv_name, item.title)
    }

}
