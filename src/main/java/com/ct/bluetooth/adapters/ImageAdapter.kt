/*
 * Binds UploadBean items as image slots. An item with a path shows its picture and a delete
 * button, while an item with an empty or null path shows only the add placeholder.
 */
package com.ct.bluetooth.adapters

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.UploadBean

class ImageAdapter(datas: MutableList<UploadBean>) :
    BaseQuickAdapter<UploadBean, BaseViewHolder>(R.layout.adapter_img, datas) {

    override fun convert(helper: BaseViewHolder, item: UploadBean) {
        if (!TextUtils.isEmpty(item.path)) {
            ImgLoader.display(mContext, item.path, helper.getView(R.id.img_add))
            helper.setGone(R.id.iv_add,false)
            helper.setGone(R.id.img_add,true)
            helper.setGone(R.id.iv_del,true)
        } else {
            helper.setGone(R.id.iv_add,true)
            helper.setGone(R.id.img_add,false)
            helper.setGone(R.id.iv_del,false)
        }
        // Clicks on the delete button and on the image go to the adapter's item-child click
        // listener, where the owning screen handles them by position.
        helper.addOnClickListener(R.id.iv_del)
            .addOnClickListener(R.id.img_add)
    }

}
