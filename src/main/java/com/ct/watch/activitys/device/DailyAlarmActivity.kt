/*
 * Shows the alarms of one watch, picked by the "address" extra, and lets the user add, edit,
 * switch on or off and delete them. getAllAlarm first draws the list cached in SpUtil under
 * "Alarm_<address>". It then asks the device connection for its alarms, and redraws and re-caches
 * the list when the callback answers. initAlarmList builds the adapter and its listeners once and
 * later only swaps the data. Adding and editing both open AddAlarmActivity with request code 200
 * and a CRPAlarmInfo as JSON, and a result code of 200 reloads the list.
 */
package com.ct.watch.activitys.device

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.crrepa.ble.conn.bean.CRPAlarmInfo
import com.crrepa.ble.conn.callback.CRPAlarmCallback
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.watch.utils.queryAllAlarm
import com.ct.watch.utils.DeviceConnectManager
import java.util.ArrayList
import java.util.Date
import java.util.stream.Collectors

class DailyAlarmActivity : BaseActivity() {

    private var address: String? = null
    /**
     * Null until the first initAlarmList call; the add button then treats no slot as taken.
     */
    private var mAlarmAdapter: AlarmAdapter? = null


    override fun getContentViewLayoutID() = R.layout.watch_activity_daily_alarm

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        address = intent.getStringExtra("address")
        findViewById<Button>(R.id.btn_add).setOnClickListener {
            val intent = Intent(this, AddAlarmActivity::class.java)
            intent.putExtra("address", address)
            val alarmInfo = CRPAlarmInfo()
            alarmInfo.repeatMode = 0
            alarmInfo.id = -1
            // Ids of the alarms on screen; with no adapter yet the list is empty, so slot 0 is
            // chosen.
            val list = if(mAlarmAdapter==null) ArrayList<Int>() else mAlarmAdapter!!.data.stream().map { it.id }.collect(Collectors.toList())
            // Pick the first alarm slot id (0..7) that is not in use yet
            for(i  in 0 until 8){
                if(!list.contains(i)){
                    alarmInfo.id = i
                    break
                }
            }
            // The id stays -1 only when every id from 0 to 7 is taken, for example with eight
            // alarms, so the editor is not opened.
            if(alarmInfo.id==-1){
                ToastUtil.show(getString(R.string.alarm_max_add))
                return@setOnClickListener
            }
            // New alarm defaults are 6:30, switched off, with repeatMode 0 set above.
            alarmInfo.date = Date()
            alarmInfo.hour = 6
            alarmInfo.minute = 30
            alarmInfo.enable = false
            intent.putExtra("address", address)
            intent.putExtra("CRPAlarmInfo", JSONObject.toJSONString(alarmInfo))
            startActivityForResult(intent, 200)
        }

        getAllAlarm(address)

    }

    private fun getAllAlarm(address: String?) {
        // The cache is keyed per device address; a missing or empty value gives an empty list, so
        // the empty image shows until the device answers.
        val sp = SpUtil.getInstance().getStringValue("Alarm_$address")
        var list: MutableList<CRPAlarmInfo> = if(TextUtils.isEmpty(sp)) {
            ArrayList()
        } else{
            JSONObject.parseArray(sp, CRPAlarmInfo::class.java);
        }
        initAlarmList(list)
        // address!! throws if the activity was started without an "address" extra.
        val connection = DeviceConnectManager.getInstance().get(address!!)
        connection.queryAllAlarm(object : CRPAlarmCallback{
            override fun onAlarmList(alarms: MutableList<CRPAlarmInfo>) {
                Log.i("queryAllAlarm", "size:${alarms.size}")
                // post puts the UI redraw on the RecyclerView's UI queue, while the cache write
                // below runs directly in the callback.
                findViewById<RecyclerView>(R.id.mRecyclerView).post {
                    initAlarmList(alarms)
                }
                SpUtil.getInstance().setStringValue("Alarm_$address", JSONObject.toJSONString(alarms))
            }

            override fun onNewAlarmList(alarms: MutableList<CRPAlarmInfo>) {
                Log.i("queryAllAlarm_1", "size:${alarms.size}")
                // A list from this callback is handled exactly like one from onAlarmList.
                onAlarmList(alarms)
            }
        })
    }

    fun initAlarmList(list: MutableList<CRPAlarmInfo>?) {
        // A null list throws here; an empty list hides the RecyclerView and shows the empty image
        // instead.
        if (list!!.isEmpty()) {
            findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
        }
        if (mAlarmAdapter == null) {
            mAlarmAdapter = AlarmAdapter(list)
            val linearLayoutManager = LinearLayoutManager(mContext)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = linearLayoutManager
            findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAlarmAdapter
            mAlarmAdapter?.setOnItemClickListener { adapter, view, position ->
                val intent = Intent(this, AddAlarmActivity::class.java)
                intent.putExtra("address", address)
                intent.putExtra("CRPAlarmInfo", JSONObject.toJSONString(mAlarmAdapter?.getItem(position)))
                startActivityForResult(intent, 200)
            }
            mAlarmAdapter!!.setmCheckListener(object : AlarmAdapter.OnChildCheckChangeListener{
                override fun onCheckedChanged(info: CRPAlarmInfo, checked: Boolean) {
                    // Switching changes the adapter's item in place and sends the whole alarm to
                    // the device; the SpUtil cache is not rewritten here, so it keeps the old
                    // enable flag until the next query.
                    info.enable = checked
                    val connection = DeviceConnectManager.getInstance().get(address!!)
                    connection?.sendNewAlarm(info)
                }

            })
            mAlarmAdapter!!.setOnItemLongClickListener { adapter, view, position ->
                val alarmInfo = adapter?.data?.get(position) as CRPAlarmInfo
                // The id is needed to delete the alarm on the device, and the position to remove
                // it from the adapter.
                showDelDialog(alarmInfo.id,position)
                true
            }
        } else {
            mAlarmAdapter!!.setNewData(list)
        }
    }

    fun showDelDialog(alarmId: Int,position:Int){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.delete_alarm))
        builder.setMessage(getString(R.string.del_alarm_sure))
        builder.setPositiveButton(
            R.string.ok
        ) { dialog, which ->
            val connection = DeviceConnectManager.getInstance().get(address!!)
            connection?.deleteNewAlarm(alarmId)
            // Removing the alarm before saving keeps it out of the cached JSON written on the next
            // line.
            mAlarmAdapter?.remove(position)
            SpUtil.getInstance().setStringValue("Alarm_$address",JSONObject.toJSONString(mAlarmAdapter?.data))
            if (mAlarmAdapter!!.data.isEmpty()) {
                findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
            }
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, so any screen that returns 200 reloads the list from the
        // cache and from the device.
        if (resultCode == 200) {
            getAllAlarm(address)
        }
    }
}
