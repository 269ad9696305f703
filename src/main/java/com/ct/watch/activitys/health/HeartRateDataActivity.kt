/*
 * Shows a device's stored heart rate history as an expandable list of months, and opens
 * HeartRateActivity for the tapped record. Stored JSON is parsed into records, sorted by time, and
 * grouped into month titles plus a map from each title to its records. The click handler and the
 * adapter share those two collections and index them the same way. Both collections are filled
 * completely before the listener and adapter are set.
 */
package com.ct.watch.activitys.health

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.utils.HistoryHeartRateInfo
import com.ct.watch.utils.sdfMDHM
import com.ct.watch.utils.sdfYM
import java.util.Date

class HeartRateDataActivity : BaseActivity() {

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        useFullScreenMode = true

        // A missing address makes the preference key end in the text null.
        val address = intent.getStringExtra("address")

        val heartRateHistoryToJsonString = SpUtil.getInstance()
            .getStringValue("HeartRateHistory_$address")
        // A null or empty stored string yields an empty list and no groups; otherwise fastjson
        // builds the records from a JSON array.
        val historyInfos: MutableList<HistoryHeartRateInfo> = if (heartRateHistoryToJsonString.isNullOrEmpty()) {
            mutableListOf<HistoryHeartRateInfo>()
        } else {
            JSONObject.parseArray(
                heartRateHistoryToJsonString,
                HistoryHeartRateInfo::class.java
            )
        }

        // Records are put in ascending time order first, so that the front insertion below leaves
        // each month newest first.
        if (historyInfos.size > 1) {
            historyInfos.sortBy { it.date }
        }

        val titles = mutableListOf<String>()
        val infoMap = mutableMapOf<String, MutableList<HistoryHeartRateInfo>>()

        // Group records by month; inserting at the front keeps each month newest first
        historyInfos.forEach {
            val date = sdfYM.format(Date(it.date))
            if (!titles.contains(date)) {
                titles.add(date)
            }
            val list = infoMap[date] ?: mutableListOf()
            // Records with times 1, 2 and 3 in one month are inserted in that order and end up
            // stored as [3, 2, 1].
            list.add(0, it)
            infoMap[date] = list
        }

        // This is a descending string sort of the formatted month titles, not a sort by timestamp.
        titles.sortDescending()

        findViewById<ExpandableListView>(R.id.mExpandableListView).setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(
                parent: ExpandableListView?,
                v: View?,
                groupPosition: Int,
                childPosition: Int,
                id: Long
            ): Boolean {
                Log.i("onChildClick", "$groupPosition,$childPosition")
                // Each title has a matching map entry from the grouping loop, so the !! lookup
                // finds a list whose order matches the displayed rows.
                val heartRateInfo = infoMap[titles[groupPosition]]!![childPosition]
                val intent = Intent(
                    this@HeartRateDataActivity, HeartRateActivity::class.java
                )
                intent.putExtra("address", address)
                // A fixed 0 is passed under enable, followed by the record's timestamp and heart
                // rate value.
                intent.putExtra("enable", 0);
                intent.putExtra("startTime", heartRateInfo.date)
                intent.putExtra("heartRate", heartRateInfo.hr)
                startActivity(intent)

                // Returning true consumes the click.
                return true;
            }

        })

        // Group and child counts come straight from titles and infoMap, so the adapter and click
        // handler agree on positions.
        findViewById<ExpandableListView>(R.id.mExpandableListView).setAdapter(object : BaseExpandableListAdapter() {
            override fun getGroupCount(): Int {
                return titles.size
            }

            override fun getChildrenCount(groupPosition: Int): Int {
                return infoMap[titles[groupPosition]]!!.size
            }

            override fun getGroup(groupPosition: Int): Any {
                return titles[groupPosition]
            }

            override fun getChild(groupPosition: Int, childPosition: Int): Any {
                return infoMap[titles[groupPosition]]!![childPosition]
            }

            // Positions double as ids, and hasStableIds returns false accordingly.
            override fun getGroupId(groupPosition: Int): Long {
                return groupPosition.toLong()
            }

            override fun getChildId(groupPosition: Int, childPosition: Int): Long {
                return childPosition.toLong()
            }

            override fun hasStableIds(): Boolean {
                return false
            }

            override fun getGroupView(
                position: Int,
                isExpanded: Boolean,
                convertView: View?,
                parent: ViewGroup?
            ): View {
                // A recycled header is reused when one is given; the month text and arrow rotation
                // are reset on every call, so no stale state remains.
                var view: View? = convertView;
                if (view == null) {
                    view = LayoutInflater.from(parent?.context)
                        .inflate(R.layout.watch_activity_heart_rate_data_list_item, parent, false);
                }
                val groupName: String = getGroup(position) as String
                view?.findViewById<TextView>(R.id.tv_month)?.text = groupName

                val ivArrow = view?.findViewById<ImageView>(R.id.iv_arrow)

                // The arrow is rotated to 270 degrees while the month is expanded and to 90
                // degrees while it is collapsed.
                if (isExpanded) {
                    ivArrow?.rotation = 270f
                } else {
                    ivArrow?.rotation = 90f
                }

                return view!!;
            }

            override fun getChildView(
                groupPosition: Int,
                childPosition: Int,
                isLastChild: Boolean,
                convertView: View?,
                parent: ViewGroup?
            ): View {
                var view: View? = convertView;
                if (view == null) {
                    view = LayoutInflater.from(parent?.context)
                        .inflate(
                            R.layout.watch_activity_heart_rate_data_list_child_item,
                            parent,
                            false
                        );
                }

                val child = getChild(
                    groupPosition, childPosition
                ) as HistoryHeartRateInfo
                view?.findViewById<TextView>(R.id.tv_date)?.text = sdfMDHM.format(Date(child.date))
                // The time is formatted through sdfMDHM, and the value cell shows hr alone, for
                // example 72.
                view?.findViewById<TextView>(R.id.tv_value)?.text = "${child.hr}"

                return view!!;
            }

            // Rows report as selectable so that the child click handler receives taps.
            override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
                return true
            }

        })
    }

    /**
     * The returned layout must provide mExpandableListView, which initViewsAndEvents looks up by
     * id.
     */
    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_heart_rate_data
    }
}
