/*
 * Lets the user pick between two options, cb_active at index 0 and cb_none at index 1, with the
 * title taken from the three_strikes string instead of an extra. The first tick comes from the
 * "check" extra, and onClick moves the single tick. onBackPressed sends the new index as "check"
 * with result code 200, or backs out normally if the index is unchanged.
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

class ThreeClickChooseActivity  :BaseActivity(), View.OnClickListener {
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_three_click_choose
    }
    private var checkPos:Int = 0
    private var checkBoxs:MutableList<CheckBox>? = null
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.three_strikes)

        checkPos = intent.getIntExtra("check",0)
        checkBoxs = arrayOf(
            findViewById<CheckBox>(R.id.cb_active),
            findViewById<CheckBox>(R.id.cb_none)
        ).toMutableList()
        // A check of 0 ticks cb_active and 1 ticks cb_none; the list holds only these two indices.
        checkBoxs!![checkPos].isChecked = true

        findViewById<LinearLayout>(R.id.ll_active).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_none).setOnClickListener(this)
    }

    /**
     * Unticks both boxes, then ticks the one at the index parsed from the tapped row's string tag.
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
     * With check 1 passed in and cb_active ticked, the scan ends at 0, which differs from 1, so
     * the intent returns 0 with code 200.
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
