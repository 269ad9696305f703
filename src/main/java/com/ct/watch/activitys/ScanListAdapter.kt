/*
 * Binds each scanned BluetoothDevice to a row showing its name and address, and picks a model icon
 * from the name.
 */
package com.ct.watch.activitys

import android.bluetooth.BluetoothDevice

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.R

class ScanListAdapter : BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {
    constructor(datas: List<BluetoothDevice>) : super(R.layout.adapter_near, datas) {}

    override fun convert(helper: BaseViewHolder, item: BluetoothDevice) {
        helper.setText(R.id.tv_name, item.name)
        helper.setText(R.id.tv_sn, item.address)
        // The name is checked for one marker and then the other; a name containing neither leaves
        // iv_icon unchanged by this call.
        if (item.name.contains("H25")) {
            helper.setImageResource(R.id.iv_icon, R.mipmap.h25)
        }else   if (item.name.contains("H32")){
            helper.setImageResource(R.id.iv_icon, R.mipmap.h32)
        }

    }
}
