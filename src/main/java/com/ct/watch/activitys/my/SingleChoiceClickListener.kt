package com.ct.watch.activitys.my

import android.view.View
import android.widget.CheckBox

/**
 * Checks only the box at checkedIndex and unchecks all others. An out-of-range index unchecks every
 * box.
 */
internal class SingleChoiceClickListener(private val checkedIndex: Int, private val cbs: List<CheckBox>) : View.OnClickListener {
    override fun onClick(view: View) {
        cbs.forEachIndexed { index, cb ->
            cb.isChecked = checkedIndex == index
        }
    }
}
