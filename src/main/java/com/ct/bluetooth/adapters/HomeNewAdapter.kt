/*
 * Binds each HomeBean to a home list row. The row shows the title, an image loaded through
 * ImgLoader, and a status icon with a bottom marker that follow whether BleManager reports a
 * connection for the item's device_sn.
 */
package com.ct.bluetooth.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.clj.fastble.BleManager
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.HomeBean

class HomeNewAdapter(datas: List<HomeBean>) :
    BaseQuickAdapter<HomeBean, BaseViewHolder>(R.layout.adapter_home_new, datas) {

    override fun convert(helper: BaseViewHolder, item: HomeBean) {
        helper.setText(R.id.tv_name, item.title)
        ImgLoader.display(mContext, item.image, helper.getView(R.id.iv_device))
        // Connection state is read only at bind time, so the icon changes after a connect or
        // disconnect only when the row is rebound.
        if (BleManager.getInstance().isConnected(item.device_sn)) {
            helper.setImageResource(R.id.iv_status,R.mipmap.ic_on)
            helper.setVisible(R.id.v_botton,true)
        }else{
            helper.setImageResource(R.id.iv_status,R.mipmap.ic_off)
            helper.setVisible(R.id.v_botton,false)
        }
    }

}
