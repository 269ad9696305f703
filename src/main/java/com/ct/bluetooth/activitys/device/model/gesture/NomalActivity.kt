/*
 * Lets the user assign one of eight options to a gesture slot; the slot is picked by the title
 * extra, and the side extra decides whether three extra rows appear. initViewsAndEvents derives
 * selectId, shows or hides the ANC, kongjian and normal rows, and ticks the incoming "check"
 * index. onClick keeps a single box ticked. onBackPressed returns the new index under "check", and
 * its result code depends on selectId.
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

class NomalActivity : BaseActivity(), View.OnClickListener {
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_nomral_choose
    }

    private var checkPos: Int = 0
    /**
     * Slot number from 0 to 8, read from the title; it is used only to choose the result code in
     * onBackPressed.
     */
    private var selectId: Int = 0
    private var checkBoxs: MutableList<CheckBox>? = null
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        // A missing "side" extra reads as 0, which takes the hiding branch below.
        val side = intent.getIntExtra("side",0)
        findViewById<TextView>(R.id.titleView).text = title

        // The title extra carries a string resource id as text
        when(title){
            "2131886290" -> selectId = 0
            "2131886293" -> selectId = 1
            "2131886292" -> selectId = 2

            "2131886494" -> selectId = 3
            "2131886497" -> selectId = 4
            "2131886496" -> selectId = 5

            "2131886810" -> selectId = 6
            "2131886812" -> selectId = 7
            "2131886811" -> selectId = 8
        }

        // Side 0 hides the ll_ANC, ll_kongjian and ll_normal rows together with view_5 to view_7;
        // any other value shows them, and only then can those rows be tapped.
        if(side == 0) {
            findViewById<LinearLayout>(R.id.ll_ANC).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_kongjian).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_normal).visibility = View.GONE
            findViewById<View>(R.id.view_5).visibility = View.GONE
            findViewById<View>(R.id.view_6).visibility = View.GONE
            findViewById<View>(R.id.view_7).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.ll_ANC).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_kongjian).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_normal).visibility = View.VISIBLE

            findViewById<View>(R.id.view_5).visibility = View.VISIBLE
            findViewById<View>(R.id.view_6).visibility = View.VISIBLE
            findViewById<View>(R.id.view_7).visibility = View.VISIBLE
        }

        checkPos = intent.getIntExtra("check", 0)
        // Index order is fixed here: cb_none9 is 0, cb_play1 is 1, and so on up to cb_kongjian7 at
        // 7; onClick uses each row's tag as an index into this list.
        checkBoxs = arrayOf(
            findViewById<CheckBox>(R.id.cb_none9),
            findViewById<CheckBox>(R.id.cb_play1),
            findViewById<CheckBox>(R.id.cb_pre2),
            findViewById<CheckBox>(R.id.cb_next3),
            findViewById<CheckBox>(R.id.cb_active4),
            findViewById<CheckBox>(R.id.cb_normal5),
            findViewById<CheckBox>(R.id.cb_anc6),
            findViewById<CheckBox>(R.id.cb_kongjian7)
        ).toMutableList()

        val len = checkBoxs!!.size
        // A check such as 8 or -1 ticks nothing; if no row is then tapped, position stays equal to
        // checkPos and back exits the default way.
        if(checkPos >= 0 && len > checkPos) {
            checkBoxs!![checkPos].isChecked = true
        }

        findViewById<LinearLayout>(R.id.ll_play).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_pre).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_next1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_active1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_normal).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_ANC).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_kongjian).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_none).setOnClickListener(this)
    }

    /**
     * Parses the tapped row's string tag as an index, clears every box, then ticks that one.
     */
    override fun onClick(v: View?) {
        val tag: Int = (v?.tag as String).toInt()
        for (checkBox in checkBoxs!!) {
            checkBox.isChecked = false
        }
        checkBoxs!![tag].isChecked = true
    }

    /**
     * position is the last ticked index, or checkPos if none is ticked; with checkPos 1 and
     * cb_anc6 ticked, 6 is returned under "check".
     */
    override fun onBackPressed() {
        var position = checkPos
        checkBoxs?.let {
            for ((index, value) in it.withIndex()) {
                if (value.isChecked) {
                    position = index
                }
            }
        }
        if (position == checkPos) {
            super.onBackPressed()
        } else {
            val intent = Intent()
            intent.putExtra("check", position)
            // The result code is (selectId + 1) * 100; selectId 4 gives 500. A title matching no
            // case keeps selectId 0 and so returns 100.
            when(selectId){
                0 -> setResult(100, intent)
                1 -> setResult(200, intent)
                2 -> setResult(300, intent)
                3 -> setResult(400, intent)
                4 -> setResult(500, intent)
                5 -> setResult(600, intent)

                6 -> setResult(700, intent)
                7 -> setResult(800, intent)
                8 -> setResult(900, intent)
            }
            // finish follows setResult; selectId only ever holds 0 to 8, so one of the cases above
            // always applies.
            finish()
        }
    }
}
