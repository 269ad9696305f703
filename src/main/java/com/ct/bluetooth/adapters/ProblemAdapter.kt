/*
 * Shows question-and-answer pairs, each prefixed with a localized label. Tapping a question shows
 * or hides its answer.
 */
package com.ct.bluetooth.adapters

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.ProblemBean

class ProblemAdapter(datas: MutableList<ProblemBean>) :
    BaseQuickAdapter<ProblemBean, BaseViewHolder>(R.layout.adapter_question, datas) {

    override fun convert(helper: BaseViewHolder, item: ProblemBean) {
        helper.setText(R.id.tv_question, "${mContext.getString(R.string.question)}：${item.title}")
        helper.setText(R.id.tv_content, "${mContext.getString(R.string.answer)}：${item.content}")
        // The toggle keeps no state per item. It flips whatever visibility the answer view has at
        // the moment of the tap.
        helper.setOnClickListener(R.id.tv_question, View.OnClickListener {
            // Toggle the answer between visible and gone
            if(helper.getView<TextView>(R.id.tv_content).visibility == View.VISIBLE){
                helper.setGone(R.id.tv_content,false)
            }else{
                helper.setGone(R.id.tv_content,true)
            }
        })
    }

}
