/*
 * Binds each alarm to a list row showing its time, an on/off checkbox and a repeat-days label.
 * Checkbox toggles go to one optional listener set through setmCheckListener, which receives the
 * row's alarm and its new state; with no listener set, toggles are ignored. The repeat label is
 * rebuilt from the weekday bit mask on every bind.
 */
package com.ct.watch.activitys.device

import android.widget.CompoundButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.crrepa.ble.conn.bean.CRPAlarmInfo
import com.ct.bluetooth.R

class AlarmAdapter(datas: List<CRPAlarmInfo>) : BaseQuickAdapter<CRPAlarmInfo, BaseViewHolder>(R.layout.watch_activity_alarm_list_item, datas) {

    private var mChecklistener: OnChildCheckChangeListener? = null

    fun setmCheckListener(mChecklistener: OnChildCheckChangeListener) {
        this.mChecklistener = mChecklistener
    }

    override fun convert(helper: BaseViewHolder, item: CRPAlarmInfo) {
        // Neither field is zero-padded, so hour 7 and minute 5 show as "7:5".
        helper.setText(R.id.tv_alarm_time ,item.hour.toString() + ":" + item.minute.toString())
        // A recycled row's listener would take this check for a toggle of its old alarm.
        helper.setOnCheckedChangeListener(R.id.cb_alarm, null)
        helper.setChecked(R.id.cb_alarm ,item.isEnable)
        // The lambda captures this bind's item, so a toggle reports the alarm the row currently
        // shows, not one it showed before recycling.
        helper.setOnCheckedChangeListener(R.id.cb_alarm, CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (null != mChecklistener) {
                mChecklistener!!.onCheckedChanged(item, isChecked)
            }
        })
        // repeatMode is a weekday bit mask: bit 0 = Sunday ... bit 6 = Saturday, 127 = every day
        if (item.repeatMode == 127){
            helper.setText(R.id.tv_day, mContext.resources.getString(R.string.everyday))
        } else {
            var repeat = item.repeatMode
            var dayText: String = ""
            // Bits are tested from highest to lowest and each day found is prepended, so the label
            // reads Sunday first. For example, mask 65 gives "Saturday，" and then
            // "Sunday，Saturday，".
            if (repeat >= 64) {
                dayText = mContext.resources.getString(R.string.saturday) + "，"
                repeat -= 64
            }
            if (repeat >= 32) {
                dayText = mContext.resources.getString(R.string.friday) + "，" + dayText
                repeat -= 32
            }
            if (repeat >= 16) {
                dayText = mContext.resources.getString(R.string.thursday) + "，" + dayText
                repeat -= 16
            }
            if (repeat >= 8) {
                dayText = mContext.resources.getString(R.string.wednesday) + "，" + dayText
                repeat -= 8
            }
            if (repeat >= 4) {
                dayText = mContext.resources.getString(R.string.tuesday) + "，" + dayText
                repeat -= 4
            }
            if (repeat >= 2) {
                dayText = mContext.resources.getString(R.string.monday) + "，" + dayText
                repeat -= 2
            }
            // A mask of 0 matches no day and leaves an empty label.
            if (repeat >= 1) {
                dayText = mContext.resources.getString(R.string.sunday) + "，" + dayText
            }
            // drop the trailing separator
            helper.setText(R.id.tv_day, if (dayText.isNotEmpty()) dayText.substring(0, dayText.length - 1) else dayText)
        }
    }

    /**
     * Callers must update the alarm themselves; the adapter does not change the item.
     */
    interface OnChildCheckChangeListener {
        fun onCheckedChanged(item: CRPAlarmInfo, checked: Boolean)
    }

}
