/*
 * Binds device records to adapter_apply rows, loading each device image through ImgLoader. The
 * examine field picks the state text and the button action. When examine is "1", the row shows the
 * warranty line with the expiry value colored, and the button opens CardCheckActivity with the
 * whole item. Otherwise it shows a not-applied state, and the button opens ApplyActivity with only
 * the item id. The button listener is replaced on every bind, so a recycled row does not keep the
 * previous item's action.
 */
package com.ct.bluetooth.adapters

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.home.ApplyActivity
import com.ct.bluetooth.activitys.home.CardCheckActivity
import com.ct.bluetooth.bean.HomeBean

class ApplyListAdapter(datas: MutableList<HomeBean>) :
    BaseQuickAdapter<HomeBean, BaseViewHolder>(R.layout.adapter_apply, datas) {
    override fun convert(helper: BaseViewHolder, item: HomeBean) {
        helper.setText(R.id.tv_name, item.device_name)
        helper.setText(R.id.tv_type, item.devicetype + " ID：" + item.device_id)
        val btnApply = helper.getView<Button>(R.id.btn_apply)
        val logo = item.image
        val ivLogo = helper.getView<ImageView>(R.id.iv_logo)
        ImgLoader.display(mContext, logo, ivLogo)
        // Only the exact string "1" counts as applied; every other examine value takes the else
        // branch.
        if (item.examine == "1") {
            val overdue = item.overdue.toString()
            var text = mContext.getString(R.string.warranty) + " " + overdue + " " + mContext.getString(R.string.expired)
            val styled = SpannableStringBuilder(text)
            // highlight the expiry date
            val startPos = styled.indexOf(overdue)
            val span = ForegroundColorSpan(Color.parseColor("#3492FE"))
            // The span starts at the first match of overdue in the text and covers overdue's
            // length. For example, warranty text "Valid" and overdue "ABC" give "Valid ABC ...",
            // with the span from 6 to 9.
            styled.setSpan(span, startPos, startPos + item.overdue.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            helper.setText(
                R.id.tv_state, styled
            )
            helper.setText(R.id.btn_apply, R.string.view)
            btnApply.setOnClickListener {
                CardCheckActivity.forward(mContext, item)
            }
        } else {
            helper.setText(R.id.tv_state, R.string.not_applied)
            helper.setText(R.id.btn_apply, R.string.apply)
            btnApply.setOnClickListener {
                ApplyActivity.forward(mContext, item.id)
            }
        }
    }
}
