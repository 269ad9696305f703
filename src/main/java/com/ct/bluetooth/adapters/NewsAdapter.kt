/*
 * Binds each NewBean to a news row showing its title, creation time and content exactly as given,
 * with no formatting or click handling.
 */
package com.ct.bluetooth.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.NewBean

class NewsAdapter(datas: List<NewBean>) :
    BaseQuickAdapter<NewBean, BaseViewHolder>(R.layout.adapter_new, datas) {

    override fun convert(helper: BaseViewHolder, item: NewBean) {
        helper.setText(R.id.tv_title, item.title)
        helper.setText(R.id.tv_createtime, item.createtime)
        helper.setText(R.id.tv_content, item.content)
    }

}
