/*
 * Lists scanned BleDevice entries, one row per device showing its name and MAC address, with no
 * click handling set here.
 */
package com.ct.bluetooth.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.clj.fastble.data.BleDevice
import com.ct.bluetooth.R

class NearAdapter(datas: List<BleDevice>) :
    BaseQuickAdapter<BleDevice, BaseViewHolder>(R.layout.adapter_near, datas) {

    override fun convert(helper: BaseViewHolder, item: BleDevice) {
        helper.setText(R.id.tv_name,item.name)
        helper.setText(R.id.tv_sn,item.mac)
    }

}
