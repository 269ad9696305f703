/*
 * Lets the user pick a drink reminder count from 1 to 64 in a wheel dialog. The choice is stored
 * as tv_drink_count's tag and text, and setDrinkInfo is then called.
 */
package com.ct.watch.activitys.my

import android.view.View
import android.widget.TextView

import com.ct.bluetooth.R

internal class DrinkCountClickListener(private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val countList = ArrayList<ListItem>()
        for (i in 1..64) {
            countList.add(ListItem(i.toString(), i))
        }

        // The current count is read back from the view's tag, falling back to 1 when no tag has
        // been set yet.
        var count: Int = activity.findViewById<TextView>(R.id.tv_drink_count).getTag() as Int?
                ?: 1
        val index = countList.indexOf(ListItem(count.toString(), count))
        val title = activity.getString(R.string.drink_count)
        activity.showWheelDialog(countList, index, title, object : OnSelectListener {
            override fun onSelect(value: ListItem?, position: Int) {
                // A null selection leaves the view and the settings untouched.
                if (value != null) {
                    activity.findViewById<TextView>(R.id.tv_drink_count).setTag(value.value)
                    activity.findViewById<TextView>(R.id.tv_drink_count)
                            .setText(value.value.toString())
                    activity.setDrinkInfo()
                }
            }

        })
    }
}
