/*
 * Binds device records to adapter_bluetooth rows, showing each title and loading the image value
 * into the row's ImageView through ImgLoader; no click handling is registered.
 */
package com.ct.bluetooth.adapters

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.DeviceBean

class BlueToothAdapter(datas: MutableList<DeviceBean>) :
    BaseQuickAdapter<DeviceBean, BaseViewHolder>(R.layout.adapter_bluetooth, datas) {
    override fun convert(helper: BaseViewHolder, item: DeviceBean) {
        helper.setText(R.id.tv_name, item.title)
        val img = item.image
        val ivImg = helper.getView<ImageView>(R.id.img)
        ImgLoader.display(mContext, img, ivImg)
    }
}
