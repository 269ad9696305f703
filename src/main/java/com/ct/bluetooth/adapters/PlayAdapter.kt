/*
 * Binds the play list and marks the row whose music_id equals the MUSIC_ID stored through SpUtil.
 */
package com.ct.bluetooth.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.MusicBean
import com.ct.bluetooth.utils.SpUtil

class PlayAdapter(datas: MutableList<MusicBean>) :
    BaseQuickAdapter<MusicBean, BaseViewHolder>(R.layout.adapter_play_list, datas) {

    override fun convert(helper: BaseViewHolder, item: MusicBean) {
        helper.setText(R.id.tv_title, item.title)
        val music_id = SpUtil.getInstance().getStringValue(SpUtil.MUSIC_ID)
        // The marker is first set invisible so that a recycled row does not keep a marker shown
        // for an earlier item.
        helper.setVisible(R.id.img_is_show,false)
        if(item.music_id.equals(music_id)){
            helper.setVisible(R.id.img_is_show,true)
        }
        // Taps on the delete icon go to the item-child click listener set by the owning screen.
        helper.addOnClickListener(R.id.img_del)
    }

}
