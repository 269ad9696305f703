/*
 * Binds family titles to rows and shows the img_jia marker only on the row whose position equals
 * mCurrentPostion. The initial -1 matches no row, so nothing is marked until a caller sets it and
 * refreshes.
 */
package com.ct.bluetooth.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.FamilyBean

class HomeFamilyAdapter(datas: List<FamilyBean>) :
    BaseQuickAdapter<FamilyBean, BaseViewHolder>(R.layout.adapter_home_family, datas) {
    var mCurrentPostion = -1
    override fun convert(helper: BaseViewHolder, item: FamilyBean) {
        helper.setText(R.id.tv_jia, item.title)
        helper.setGone(R.id.img_jia, false)
        if (mCurrentPostion == helper.position) {
            helper.setGone(R.id.img_jia, true)
        }
    }
}
