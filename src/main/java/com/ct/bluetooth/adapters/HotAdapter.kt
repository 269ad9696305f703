/*
 * Binds MusicBean items into a ranked list row. Each row shows the title, label, count, cover
 * image and a rank badge counted from one.
 */
package com.ct.bluetooth.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.MusicBean

class HotAdapter(datas: List<MusicBean>) :
    BaseQuickAdapter<MusicBean, BaseViewHolder>(R.layout.adapter_hot, datas) {

    override fun convert(helper: BaseViewHolder, item: MusicBean) {
        helper.setText(R.id.tv_title, item.title)
        helper.setText(R.id.tv_label, item.label)
        helper.setText(R.id.tv_num, item.num)
        helper.setText(R.id.tv_postion, (helper.position+1).toString())
        // Positions 0 to 2 are shown as ranks 1 to 3 and get the red badge. Position 3 onward is
        // shown as rank 4 and up and gets the yellow badge.
        if(helper.position>2){
            helper.setBackgroundRes(R.id.tv_postion,R.mipmap.ic_yellow_paiming)
        }else{
            helper.setBackgroundRes(R.id.tv_postion,R.mipmap.ic_red_paiming)
        }

        ImgLoader.display(mContext, item.image, helper.getView(R.id.img))
    }

}
