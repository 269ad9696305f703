/*
 * Binds family entries to adapter_family rows, showing the title and the account prefixed by the
 * localized home_account label and a full-width colon.
 */
package com.ct.bluetooth.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.FamilyBean

class FamilyAdapter(datas: List<FamilyBean>) :
    BaseQuickAdapter<FamilyBean, BaseViewHolder>(R.layout.adapter_family, datas) {
    override fun convert(helper: BaseViewHolder, item: FamilyBean) {
        helper.setText(R.id.tv_title, item.title)
        helper.setText(R.id.tv_account, mContext.getString(R.string.home_account) + "：" + item.account)
    }
}
