/*
 * Shows the watch's name and a three-column grid of its watch faces, and opens each device screen
 * for the watch the host WatchActivity holds. The address worked out once in onViewCreated is both
 * the extra every opened screen receives and the key the face query is looked up by, so both rely
 * on the same stripped form of device_sn.
 */
package com.ct.watch.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ct.bluetooth.R
import com.ct.watch.activitys.WatchActivity
import com.ct.watch.activitys.device.CardActivity
import com.ct.watch.activitys.device.DailyAlarmActivity
import com.ct.watch.activitys.device.FirmwareUpdateActivity
import com.ct.watch.activitys.device.PushActivity
import com.ct.watch.activitys.device.QuickContactActivity
import com.ct.watch.utils.DeviceConnectManager

/** The watch's functions: alarms, cards, quick contacts, push, firmware and its watch faces. */
class DeviceFragment : Fragment() {
    private var address: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.watch_fragment_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val homeBean = (activity as WatchActivity).homeBean
        // Dropping the suffix gives the key DeviceConnectManager uses; with no homeBean the
        // address stays null and no connection will be found.
        address = homeBean?.device_sn?.replace("::26", "")
        view.findViewById<TextView>(R.id.tv_device_name).text = homeBean?.device_name
        view.findViewById<View>(R.id.ll_alarm).setOnClickListener { open(DailyAlarmActivity::class.java) }
        view.findViewById<View>(R.id.ll_card).setOnClickListener { open(CardActivity::class.java) }
        view.findViewById<View>(R.id.ll_contact).setOnClickListener { open(QuickContactActivity::class.java) }
        view.findViewById<View>(R.id.ll_push).setOnClickListener { open(PushActivity::class.java) }
        view.findViewById<View>(R.id.ll_firmware).setOnClickListener { open(FirmwareUpdateActivity::class.java) }

        val dialAdapter = DialAdapter(ArrayList())
        val rvDial = view.findViewById<RecyclerView>(R.id.rv_dial)
        // The adapter starts empty and is filled only when the watch answers, so the grid is blank
        // until then.
        rvDial.layoutManager = GridLayoutManager(requireContext(), 3)
        rvDial.adapter = dialAdapter
        // With no live connection for this address the lookup gives null and no query is sent,
        // leaving the grid empty.
        DeviceConnectManager.getInstance()[address]?.queryWatchFaceStore {
            dialAdapter.setNewData(it.list)
        }
    }

    /**
     * Each screen finds its watch through the "address" extra, which may be null.
     */
    private fun open(cls: Class<*>) {
        startActivity(Intent(requireContext(), cls).putExtra("address", address))
    }
}
