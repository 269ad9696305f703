/*
 * Binds warranty records to adapter_guarantee rows: title, device id, device type, an expiry line,
 * a state label, and the image loaded through ImgLoader. The examine value "0" means to be
 * received, "1" received and "2" not received. setGone shows the order-number row for "0" and "2"
 * and hides it for "1". Taps on that row go to the base adapter's child click listener.
 */
package com.ct.bluetooth.adapters

import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.GuaranteeBean

class GuaranteeAdapter(datas: List<GuaranteeBean>) :
    BaseQuickAdapter<GuaranteeBean, BaseViewHolder>(R.layout.adapter_guarantee, datas) {
    override fun convert(helper: BaseViewHolder, item: GuaranteeBean) {
        helper.setText(R.id.tv_title, item.title)
        helper.setText(R.id.tv_id, "ID：" + item.device_id)
        helper.setText(R.id.tv_devicetype, mContext.getString(R.string.name) + "：" + item.devicetype)
        // An empty or null overdue drops the date, leaving only the label and the expired text.
        if (!TextUtils.isEmpty(item.overdue)){
            helper.setText(R.id.tv_overdue, mContext.getString(R.string.warranty_card) + "：" + item.overdue + " " + mContext.getString(R.string.expired))
        }else{
            helper.setText(R.id.tv_overdue, mContext.getString(R.string.warranty_card) + "：" + mContext.getString(R.string.expired))
        }
        // Any examine value other than these three leaves the state text, color and order-row
        // visibility as the recycled view last had them.
        if (item.examine == "0") {
            helper.setText(R.id.tv_state, R.string.to_be_received)
            helper.setTextColor(R.id.tv_state, Color.parseColor("#fffe5034"))
            helper.setGone(R.id.ll_order_no, true)
        } else if (item.examine == "1") {
            helper.setText(R.id.tv_state, R.string.received)
            helper.setTextColor(R.id.tv_state, Color.parseColor("#3492FE"))
            helper.setGone(R.id.ll_order_no, false)
        } else if (item.examine == "2") {
            helper.setText(R.id.tv_state, R.string.not_received)
            helper.setTextColor(R.id.tv_state, Color.parseColor("#3492FE"))
            helper.setGone(R.id.ll_order_no, true)
        }
        val img = item.image
        val ivImg = helper.getView<ImageView>(R.id.img)
        ImgLoader.display(mContext, img, ivImg)
        helper.addOnClickListener(R.id.ll_order_no)
    }
}
