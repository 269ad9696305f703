/*
 * Lets the user pick one of four options shown as checkboxes, titled by the "title" extra and
 * starting from the index in the "check" extra. Fields set up in initViewsAndEvents are shared by
 * onClick, which moves the single tick, and by onBackPressed. onBackPressed returns the new index
 * under "check" with result code 200, but only if it changed.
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

class LongClickChooseActivity  :BaseActivity(), View.OnClickListener {
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_long_click_choose
    }
    private var checkPos:Int = 0
    private var checkBoxs:MutableList<CheckBox>? = null
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        findViewById<TextView>(R.id.titleView).text = title

        checkPos = intent.getIntExtra("check",0)
        // Indices run cb_pre 0, cb_next 1, cb_active 2, cb_none 3, so a caller sending "check" 2
        // opens with cb_active ticked.
        checkBoxs = arrayOf(
            findViewById<CheckBox>(R.id.cb_pre),
            findViewById<CheckBox>(R.id.cb_next),
            findViewById<CheckBox>(R.id.cb_active),
            findViewById<CheckBox>(R.id.cb_none)
        ).toMutableList()
        checkBoxs!![checkPos].isChecked = true

        findViewById<LinearLayout>(R.id.ll_pre).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_next).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_active).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_none).setOnClickListener(this)
    }

    /**
     * Clears every box, then ticks the one at the index parsed from the row's string tag, so only
     * one box stays ticked.
     */
    override fun onClick(v: View?) {
        val tag: Int = (v?.tag as String).toInt()
        checkBoxs?.let {
            for (checkBox in it){
                checkBox.isChecked = false
            }
        }
        checkBoxs!![tag].isChecked = true
    }

    /**
     * Takes the last ticked index: with check 0 passed in and cb_none ticked, position becomes 3
     * and the result intent carries 3. If the index is unchanged, default back handling runs and
     * no result is set here.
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
