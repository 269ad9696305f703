/*
 * Binds device records to home rows, filling the title, id, type, a warranty line, a connection
 * switch and the device image. examine decides between two states: a highlighted expiry value with
 * a view action, or a not-applied state with an apply action. is_sel picks the switch icon, the
 * connection texts and the status color. Taps on the apply and create labels go to the base
 * adapter's child click listener, so the hosting screen decides what each does.
 */
package com.ct.bluetooth.adapters

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.HomeBean

class HomeAdapter(datas: MutableList<HomeBean>) :
    BaseQuickAdapter<HomeBean, BaseViewHolder>(R.layout.adapter_home, datas) {
    override fun convert(helper: BaseViewHolder, item: HomeBean) {
        helper.setText(R.id.tv_name, item.title)
        helper.setText(R.id.tv_id, "ID：" + item.device_id)
        helper.setText(R.id.tv_devicetype, item.devicetype)

        if (item.examine == "1") {
            var text = mContext.getString(R.string.warranty) + " " + item.overdue + " " + mContext.getString(R.string.expired)
            val styled = SpannableStringBuilder(text)
            val span = ForegroundColorSpan(Color.parseColor("#3492FE"))
            // highlight the expiry date
            val overdue = item.overdue.toString()
            // The highlight starts at the first match of overdue in the built text and is skipped
            // when there is no match. For example, warranty "Valid" and overdue "ABC" put the span
            // at 6 to 9.
            val startPos = styled.indexOf(overdue)
            if (startPos >= 0) {
                styled.setSpan(span, startPos, startPos + overdue.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            helper.setText(
                R.id.tv_overdue, styled
            )
            helper.setText(R.id.tv_apply, R.string.view)
        } else {
            helper.setText(R.id.tv_overdue, R.string.not_applied)
            helper.setText(R.id.tv_apply, R.string.apply)
        }

        if (item.is_sel) {
            helper.setImageResource(R.id.img_sw, R.mipmap.ic_off)
            helper.setText(R.id.tv_sw, R.string.connected)
            helper.setText(R.id.tv_create, R.string.operate)
            helper.setTextColor(R.id.tv_sw, Color.parseColor("#333333"))
        } else {
            helper.setImageResource(R.id.img_sw, R.mipmap.ic_on)
            helper.setText(R.id.tv_sw, mContext.getString(R.string.disconnect))
            helper.setText(R.id.tv_create, mContext.getString(R.string.connect))
            helper.setTextColor(R.id.tv_sw, Color.parseColor("#ffffff"))
        }

        val img = item.image
        val ivImg = helper.getView<ImageView>(R.id.img)
        ImgLoader.display(mContext, img, ivImg)

        helper.addOnClickListener(R.id.tv_apply)
        helper.addOnClickListener(R.id.tv_create)
    }

    var mCurrentPostion = 0
}
