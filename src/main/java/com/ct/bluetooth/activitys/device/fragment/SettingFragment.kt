/*
 * Settings tab of DeviceActivity: shows the device's type and name, and wires three cards to help,
 * the product manual and unbinding. It reads homeBean from the host activity, so it must run
 * inside DeviceActivity after homeBean is set. The manual card posts the device id to the
 * deviceinfo endpoint and opens the returned content in WebViewActivity. The unbind card asks for
 * confirmation, then posts the record id to devicedel. On success it clears the cached BLE device,
 * announces the disconnect over EventBus and closes the activity.
 */
package com.ct.bluetooth.activitys.device.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.WebViewActivity
import com.ct.bluetooth.activitys.device.DeviceActivity
import com.ct.bluetooth.activitys.device.help.HelpActivity
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.bean.JsonBean
import com.ct.bluetooth.fragments.Fragment1
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.DeviceManager

import org.greenrobot.eventbus.EventBus

class SettingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.titleView).text = getString(R.string.setting)
        // Back finishes the host activity, not just this fragment.
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            activity?.finish()
        }

        // The cast throws ClassCastException under any other host activity, and the !! on the next
        // line throws if homeBean is null.
        val homeBean = (activity as DeviceActivity).homeBean

        requireView().findViewById<TextView>(R.id.tv_type).text = homeBean!!.devicetype
        requireView().findViewById<TextView>(R.id.tv_deviceName).text = homeBean!!.device_name

        requireView().findViewById<CardView>(R.id.cv_help).setOnClickListener {
            // 帮助
            var intent = Intent(requireActivity(), HelpActivity::class.java)
            // HelpActivity receives the same record as a JSON string under the "homeBean" key, the
            // same format DeviceActivity decodes.
            intent.putExtra("homeBean",JSONObject.toJSONString(homeBean))
            startActivity(intent)
        }

        requireView().findViewById<CardView>(R.id.cv_shuomingshu).setOnClickListener {
            // 产品说明书
            deviceInfo(homeBean!!.device_id)
        }

        requireView().findViewById<CardView>(R.id.cv_unbind).setOnClickListener {
            // 解绑
            val dialog = AlertDialog.Builder(requireActivity())
                .setTitle(R.string.unbinding_device)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok){dialog, which ->
                    unbindDevice(homeBean)
                }
                .show()
            // getButton is called only after show(), because the dialog's buttons exist only once
            // it is shown. The negative button is greyed and the positive one is set to black.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(resources.getColor(android.R.color.darker_gray))
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.black))

        }
    }

    /**
     * Deletes the device on the server by homeBean.id. On success (code 1 only), the local BLE link
     * and cache entry are dropped and the screen closes.
     */
    fun unbindDevice(homeBean: HomeBean){
        // The body carries only the server-side record id, not the device serial.
        val params = HashMap<Any, Any>()
        params["id"] = homeBean.id
        HttpClient.getInstance().postUpJson(HttpUrl.devicedel, params, "devicedel")
            .execute(object : HttpCallback(requireActivity(), true) {
                // Failures are ignored: the screen stays open and nothing local is cleared.
                override fun onRequestFailed(throwable: Throwable) {

                }

                override fun onSuccess(code: Int, msg: String, data: String) {
                    if (code != 1) return
                    // device_sn may be null, so a fallback key is used for the cache lookup.
                    val deviceSn = homeBean.device_sn ?: ""
                    val bleDevice: BleDevice? = DeviceManager.getInstance().get(deviceSn)
                    if (bleDevice != null) {
                        // The cache entry is removed before the link is closed. The posted event
                        // then carries the same BleDevice to subscribers of
                        // Fragment1.DeviceDisconnectEvent.
                        DeviceManager.getInstance().remove(deviceSn)
                        BleManager.getInstance().disconnect(bleDevice)
                        EventBus.getDefault().post(Fragment1.DeviceDisconnectEvent(bleDevice))
                    }

                    // Runs on any code-1 reply, even when no cached device was found, and closes
                    // DeviceActivity along with this fragment.
                    requireActivity().finish()

                }
            })
    }

    private fun deviceInfo(deviceId: String) {
        val params = HashMap<Any, Any>()
        // This sends device_id, whereas unbindDevice sends homeBean.id.
        params["id"] = deviceId
        HttpClient.getInstance()
            .postUpJson(HttpUrl.deviceinfo, params, "deviceinfo")
            .execute(object : HttpCallback(requireActivity(),false) {
                override fun onRequestFailed(throwable: Throwable) {

                }

                // data is parsed as a JSON object whose "content" field holds the manual. A null
                // or empty content, or any code other than 1, shows no_manual instead.
                override fun onSuccess(code: Int, msg: String, data: String) {
                    if (code == 1) {
                        val json = JSON.parseObject(data)
                        val content = json.getString("content")
                        if (TextUtils.isEmpty(content)) {
                            Toast.makeText(requireContext(), R.string.no_manual, Toast.LENGTH_SHORT).show()
                        } else {
                            // The content string is passed on together with the product_manual
                            // string.
                            WebViewActivity.forwardByContent(requireContext(), content, getString(R.string.product_manual))
                        }
                    } else {
                        Toast.makeText(requireContext(), R.string.no_manual, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }
}
