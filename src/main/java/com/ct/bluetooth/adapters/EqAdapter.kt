/*
 * Renders equalizer entries, choosing the icon, icon tint, text color and background from the
 * item's isSelect flag. A selected item shows selectImgRes untinted, or, when that is null, the
 * default custom icon tinted with the selected text color. An unselected item clears the tint and
 * shows imgRes, or the custom icon when selectImgRes is null.
 */
package com.ct.bluetooth.adapters

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.EqBean

class EqAdapter(datas: MutableList<EqBean>) :
    BaseQuickAdapter<EqBean, BaseViewHolder>(R.layout.adapter_eq, datas) {
    override fun convert(helper: BaseViewHolder, item: EqBean) {
        helper.setText(R.id.tv_name, item.title)
        val img = helper.getView<AppCompatImageView>(R.id.iv_icon)
        if (item.isSelect) {
            if (item.selectImgRes == null) {
                helper.setImageResource(R.id.iv_icon, R.mipmap.ic_eq_custom_normal)
                img.imageTintList = ContextCompat.getColorStateList(mContext, R.color.eq_text_select_color)
            } else {
                // The tint is cleared because a recycled view may still carry the tint set for a
                // custom row.
                img.imageTintList = null
                helper.setImageResource(R.id.iv_icon, item.selectImgRes!!)
            }

            helper.setTextColor(R.id.tv_name, mContext.resources.getColor(R.color.eq_text_select_color))
            helper.setBackgroundRes(R.id.ll_bg, R.drawable.eq_bg_select)
        } else {
            img.imageTintList = null
            if (item.selectImgRes == null) {
                helper.setImageResource(R.id.iv_icon, R.mipmap.ic_eq_custom_normal)
            } else {
                helper.setImageResource(R.id.iv_icon, item.imgRes!!)
            }
            helper.setTextColor(R.id.tv_name, mContext.resources.getColor(R.color.eq_text_normal_color))
            helper.setBackgroundRes(R.id.ll_bg, R.drawable.eq_bg_normal)
        }
    }
}
