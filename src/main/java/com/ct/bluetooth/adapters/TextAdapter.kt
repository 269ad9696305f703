/*
 * Shows a list of plain strings, one per row, each placed directly into the row's single text
 * view.
 */
package com.ct.bluetooth.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.R

class TextAdapter(datas: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_txt, datas) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_text,item)
    }

}
