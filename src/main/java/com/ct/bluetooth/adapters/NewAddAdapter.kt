/*
 * Binds DeviceBean items into a single layout whose look depends on item.type. Type 0 shows the
 * parentName header above the device, while every other type hides the header. All types load the
 * image through ImgLoader.
 */
package com.ct.bluetooth.adapters

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.DeviceBean

class NewAddAdapter(data: MutableList<DeviceBean>) :
    BaseQuickAdapter<DeviceBean, BaseViewHolder>(
        R.layout.adapter_home_new_title,
        data
    ) {


    override fun convert(helper: BaseViewHolder, item: DeviceBean) {
        // Type 0 always shows the card. For type 1 and any other type, an empty title makes the
        // card invisible, so such items still take up their space in the layout.
        when (item.type) {
            0 -> {
                helper.setText(R.id.tv_title, item.parentName)
                helper.setText(R.id.tv_name, item.title)
                helper.setVisible(R.id.tv_title,true)
                ImgLoader.display(mContext, item.image, helper.getView(R.id.iv_device))
                helper.setVisible(R.id.card,true)
            }
            1 -> {
                helper.setText(R.id.tv_name, item.title)
                helper.setVisible(R.id.tv_title,false)
                ImgLoader.display(mContext, item.image, helper.getView(R.id.iv_device))
                if (TextUtils.isEmpty(item.title)) {
                    helper.setVisible(R.id.card,false)
                }else{
                    helper.setVisible(R.id.card,true)
                }
            }
            else->
            {
                helper.setText(R.id.tv_name, item.title)
                // Type 1 uses setVisible, which keeps the hidden header's space. Here setGone is
                // used, so the header takes no space at all.
                helper.setGone(R.id.tv_title,false)
                ImgLoader.display(mContext, item.image, helper.getView(R.id.iv_device))
                if (TextUtils.isEmpty(item.title)) {
                    helper.setVisible(R.id.card,false)
                }else{
                    helper.setVisible(R.id.card,true)
                }
            }
        }
    }


}
