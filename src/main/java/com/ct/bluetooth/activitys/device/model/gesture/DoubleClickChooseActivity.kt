/*
 * Lets the user pick one of five options as checkboxes, with the title taken from the "title"
 * extra and the first tick from the "check" extra. initViewsAndEvents must run first, because it
 * fills checkBoxs, which onClick and onBackPressed both read. onClick moves the single tick. On
 * back, the ticked index is sent back as "check" with result code 200, but only when it differs
 * from the starting index.
 */
package com.ct.bluetooth.activitys.device.model.gesture

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity

class DoubleClickChooseActivity :BaseActivity(), View.OnClickListener {
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_double_click_choose
    }
    /**
     * Index from the "check" extra, 0 when absent; onBackPressed compares the final tick against
     * it to decide whether to return a result.
     */
    private var checkPos:Int = 0
    private var checkBoxs:MutableList<CheckBox>? = null
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        findViewById<TextView>(R.id.titleView).text = title

        checkPos = intent.getIntExtra("check",0)
        // List order fixes what each index means: cb_play 0, cb_pre 1, cb_next 2, cb_active 3,
        // cb_none 4; the same index comes in and goes back out.
        checkBoxs = arrayOf(
            findViewById<CheckBox>(R.id.cb_play),
            findViewById<CheckBox>(R.id.cb_pre),
            findViewById<CheckBox>(R.id.cb_next),
            findViewById<CheckBox>(R.id.cb_active),
            findViewById<CheckBox>(R.id.cb_none)
        ).toMutableList()

        checkBoxs!![checkPos].isChecked = true

        findViewById<LinearLayout>(R.id.ll_play).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_pre).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_next).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_active).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_none).setOnClickListener(this)
    }

    /**
     * The tapped row's tag is a string index into checkBoxs; every box is cleared before the
     * tagged one is set, so a tag "2" leaves only cb_next ticked.
     */
    override fun onClick(v: View?) {
        val tag: Int = (v?.tag as String).toInt()
        for (checkBox in checkBoxs!!){
            checkBox.isChecked = false
        }
        checkBoxs!![tag].isChecked = true
    }

    /**
     * position ends as the last ticked index, or checkPos if none is ticked; opened with check 1
     * and with cb_none ticked, it returns 4.
     */
    override fun onBackPressed() {
        var position = checkPos
        checkBoxs?.let {
            for ((index, value) in it.withIndex()) {
                if(value.isChecked){
                    position = index
                }
            }
        }
        if(position == checkPos){
            super.onBackPressed()
        }else{
            val intent = Intent()
            intent.putExtra("check", position)
            setResult(200, intent)
            finish()
        }
    }

}
