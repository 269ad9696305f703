/*
 * Lists a device's stored blood-oxygen history as an expandable list with one group per month and
 * newest readings first. The history is read once as JSON from SpUtil, sorted by timestamp, then
 * split into a list of month labels and a map from each label to that month's readings. The
 * adapter and the child-click listener both read from these two collections, so they must be fully
 * built before the list is shown. Tapping a reading opens Spo2Activity with that reading's time,
 * value and the device address.
 */
package com.ct.watch.activitys.health

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.utils.HistoryBloodOxygenInfo
import com.ct.watch.utils.sdfMDHM
import com.ct.watch.utils.sdfYM
import kotlinx.android.synthetic.main.watch_activity_spo2_data.*

import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap

/**
 * 血氧数据
 */
class Spo2DataActivity : BaseActivity() {

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        val address = intent.getStringExtra("address")
        // The storage key is per device, so each address keeps its own history; a missing or empty
        // value gives an empty list and no groups.
        val json = SpUtil.getInstance().getStringValue("BloodOxygenHistory_$address")

        val list = if (TextUtils.isEmpty(json)) {
            ArrayList<HistoryBloodOxygenInfo>()
        } else {
            JSONObject.parseArray(json, HistoryBloodOxygenInfo::class.java)
        }
        // Sorting oldest to newest here is what lets the grouping loop below put the newest
        // reading first in each month; a list of 0 or 1 items needs no sort.
        if (list.size > 1) {
            list.sortBy { historyBloodOxygenInfo -> historyBloodOxygenInfo.date }
        }

        // dates keeps each month label once, in first-seen order, and map holds the readings under
        // the same label; every label in dates has a map entry.
        val dates = ArrayList<String>()
        val map = LinkedHashMap<String, MutableList<HistoryBloodOxygenInfo>>()
        for (historyBloodOxygenInfo in list) {
            val dateStr = sdfYM.format(Date(historyBloodOxygenInfo.date))
            if (!dates.contains(dateStr)) {
                dates.add(dateStr)
            }
            var infos = map[dateStr]
            if (infos == null) {
                infos = ArrayList()
            }
            // Inserting at index 0 reverses the ascending order. For example, readings on the 5th
            // and 20th of one month arrive as [5th, 20th] and end up stored as [20th, 5th].
            infos.add(0, historyBloodOxygenInfo)
            map[dateStr] = infos
        }

        // This sorts the formatted label strings by text, not by parsed date, so the group order
        // depends on the sdfYM format.
        dates.sortDescending()

        mExpandableListView.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            Log.i("onChildClick", "$groupPosition,$childPosition")
            // The !! cannot fail, because each label in dates was added to map in the same loop
            // pass.
            val infos = map[dates[groupPosition]]!!
            val info = infos[childPosition]
            val intent = Intent(this@Spo2DataActivity, Spo2Activity::class.java)
            intent.putExtra("startTime", info.date)
            intent.putExtra("xieYang", info.bo)
            intent.putExtra("address", address)
            startActivity(intent)
            // Returning true marks the click as handled.
            true
        }

        // Groups are indexed through dates and children through map[dates[group]], so both
        // collections must stay unchanged while the adapter is in use.
        val adapter = object : BaseExpandableListAdapter() {
            override fun getGroup(groupPosition: Int): Any {
                return dates[groupPosition]
            }

            override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
                return true
            }

            override fun hasStableIds(): Boolean {
                return false
            }

            override fun getChild(groupPosition: Int, childPosition: Int): Any {
                return map[dates[groupPosition]]!![childPosition]
            }

            // IDs are only positions, which is why hasStableIds returns false.
            override fun getChildId(groupPosition: Int, childPosition: Int): Long {
                return childPosition.toLong()
            }

            override fun getChildrenCount(groupPosition: Int): Int {
                return map[dates[groupPosition]]!!.size
            }

            override fun getGroupCount(): Int {
                return dates.size
            }

            override fun getGroupId(groupPosition: Int): Long {
                return groupPosition.toLong()
            }

            @SuppressLint("StringFormatInvalid", "StringFormatMatches")
            override fun getChildView(
                groupPosition: Int,
                childPosition: Int,
                isLastChild: Boolean,
                convertView: View?,
                parent: ViewGroup?
            ): View {
                // A recycled row is reused as it is, so both text fields are written again on
                // every call.
                val view = convertView
                    ?: LayoutInflater.from(parent?.context)
                        .inflate(R.layout.watch_activity_spo2_data_list_child_item, parent, false)
                val info = getChild(groupPosition, childPosition) as HistoryBloodOxygenInfo
                view.findViewById<TextView>(R.id.tv_time)?.text = sdfMDHM.format(Date(info.date))
                view.findViewById<TextView>(R.id.tv_value)?.text = "${info.bo}"
                return view
            }

            override fun getGroupView(
                groupPosition: Int,
                isExpanded: Boolean,
                convertView: View?,
                parent: ViewGroup?
            ): View {
                val view = convertView ?: LayoutInflater.from(parent?.context)
                    .inflate(R.layout.watch_activity_spo2_data_list_item, parent, false)
                val dateStr = getGroup(groupPosition) as String
                view.findViewById<TextView>(R.id.tv_month)?.text = dateStr

                val iv = view.findViewById<ImageView>(R.id.iv_arrow)

                // The arrow is turned to 270 degrees while the group is open and 90 degrees while
                // it is closed.
                if (isExpanded) {
                    iv?.rotation = 270f
                } else {
                    iv?.rotation = 90f
                }
                return view
            }
        }
        mExpandableListView.setAdapter(adapter)
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_spo2_data
    }

}
