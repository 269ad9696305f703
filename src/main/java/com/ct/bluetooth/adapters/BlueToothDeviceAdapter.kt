package com.ct.bluetooth.adapters

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.DeviceBean

class BlueToothDeviceAdapter(datas: MutableList<DeviceBean>) :
    BaseQuickAdapter<DeviceBean, BaseViewHolder>(R.layout.adapter_bluetooth_device, datas) {
    override fun convert(helper: BaseViewHolder, item: DeviceBean) {
        helper.setText(R.id.tv_title, item.title)
        // A selected row shows the line on a white background.
        // Other rows hide the line and use gray2.
        if (item.isSel) {
            helper.setVisible(R.id.line, true)
            helper.setBackgroundColor(R.id.ll_root, Color.WHITE)
        } else {
            helper.setVisible(R.id.line, false)
            helper.setBackgroundRes(R.id.ll_root, R.color.gray2)
        }
    }
}
