/*
 * Shows a connected Bluetooth LE headset's battery levels and settings entry points, and sends it
 * single-byte-coded commands. onViewCreated takes homeBean from the host DeviceActivity, picks the
 * layout variant from the device name, and either subscribes to notifications (getInfoNotify) or
 * queries battery with getInfo. Notification frames are dispatched on their command byte to update
 * the progress bars, labels and switch. EventBus connect and disconnect events, delivered only
 * between onStart and onStop, re-query the device or reset the views. The top-right icon leads
 * through showfindDialog, showPop and showLeftDialog or showRightDialog to the find-earphone
 * writes.
 */
package com.ct.bluetooth.activitys.device.fragment

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSONObject
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.ct.bluetooth.R
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.activitys.device.DeviceActivity
import com.ct.bluetooth.activitys.device.model.denoise.DenoiseActivity
import com.ct.bluetooth.activitys.device.model.eq.EqModelActivity
import com.ct.bluetooth.activitys.device.model.gesture.GestureSetting2Activity
import com.ct.bluetooth.activitys.device.model.gesture.GestureSettingActivity
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.fragments.Fragment1
import com.ct.bluetooth.utils.DeviceManager
import com.ct.bluetooth.utils.ToastUtil
import com.ct.bluetooth.utils.write

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HeadSetFragment : Fragment() {


    /**
     * Built lazily because getString needs the fragment attached to a context, so the first access
     * must happen after attachment.
     */
    val mode by lazy {
        mutableListOf(
            getString(R.string.mode_normal),
            getString(R.string.mode_denoise),
            getString(R.string.mode_bridge)
        )
    }


    /**
     * Subscribes on the device that DeviceManager holds for homeBean's serial, not on the device
     * argument; that argument is only handed on to getInfo2 when a short frame arrives. homeBean
     * must already be set by onViewCreated, or the !! throws.
     */
    private fun getInfoNotify(device: BleDevice) {
        val bleDevice = DeviceManager.getInstance().get(homeBean!!.device_sn)
        BleManager.getInstance().notify(
            bleDevice,
            "",
            "",
            object : BleNotifyCallback() {
                override fun onNotifySuccess() {
                    Log.i("BleManager", "notify success_手势")
                }

                override fun onNotifyFailure(exception: BleException?) {
                    Log.i("BleManager", "notify failure")
                }

                override fun onCharacteristicChanged(data: ByteArray?) {
                    // The substring offsets below read the hex text as two characters per byte, so
                    // chars 2–4 are byte 1 (the command) and chars 4–6 are byte 2 (its value).
                    val dataHex = HexUtil.formatHexString(data)
                    Log.i("BleManager", "onCharacteristicChanged-, data:$dataHex")
                    // Frames under three bytes carry no value; they trigger the getInfo2 query
                    // chain instead of a UI update.
                    if (dataHex.length < 6) {
                        getInfo2(device)
                        return
                    }
                    val cmd = dataHex.substring(2, 4).toInt(16)
                    if (cmd == 0x02) {
                        // Example: a frame with bytes BA 02 50 gives cmd 0x02 and battery 0x50 =
                        // 80, so both bars are set to 80 and both labels read "80%". The frame
                        // holds a single level, so left and right always show the same value.
                        val battery = dataHex.substring(4, 6).toInt(16)
                        // Each update needs the fragment's view to exist, and requireView throws
                        // if a notification arrives when there is no view.
                        val pb_left = requireView().findViewById<ProgressBar>(R.id.pb_left)
                        pb_left.progress = battery ?: 0
                        val pb_right = requireView().findViewById<ProgressBar>(R.id.pb_right)
                        pb_right.progress = battery ?: 0
                        val tv_left = requireView().findViewById<TextView>(R.id.tv_left)
                        tv_left.text = "${battery}%"
                        val tv_right = requireView().findViewById<TextView>(R.id.tv_right)
                        tv_right.text = "${battery}%"
                    }
                    // Example: bytes BA 35 00 uncheck switch_kongjian, and any nonzero value
                    // checks it.
                    if (cmd == 0x35) {
                        // 解析状态
                        val isOpen = dataHex.substring(4, 6).toInt(16)
                        if (isOpen == 0x00) {
                            val switch = requireView().findViewById<Switch>(R.id.switch_kongjian)
                            // Setting isChecked in code does not fire the click listener set in
                            // onViewCreated, so this sync never sends sendCMD back to the device.
                            switch.isChecked = false
                        } else {
                            val switch = requireView().findViewById<Switch>(R.id.switch_kongjian)
                            switch.isChecked = true
                        }
                    }

                }
            })
    }

    /**
     * Chains two writes: getkongjian is sent only after this write succeeds, which keeps them in
     * order. A failure only logs, and the chain stops there.
     */
    private fun getInfo2(device: BleDevice) {
        BleManager.getInstance().write(
            device,
            "",
            "",
            byteArrayOf(),
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    getkongjian(device)
                }

                override fun onWriteFailure(exception: BleException?) {
                    Log.i("BleManager", "")
                }
            })
    }

    /**
     * The UI is not touched here; switch_kongjian changes only through 0x35 frames handled in
     * getInfoNotify.
     */
    private fun getkongjian(device: BleDevice) {
        BleManager.getInstance().write(
            device,
            "",
            "",
            byteArrayOf(),
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    val dataHex = HexUtil.formatHexString(justWrite)
                }

                override fun onWriteFailure(exception: BleException?) {
                }
            })
    }

    /**
     * 设备断开连接
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceDisconnect(event: Fragment1.DeviceDisconnectEvent) {
        // EventBus calls this on the main thread, and only while the fragment is registered
        // (onStart to onStop).
        handleDisconnect(event.device)
    }

    private fun handleDisconnect(device: BleDevice) {
        // device_sn holds the MAC address, which is also the key for DeviceManager and
        // BleManager.isConnected. Events for other devices are ignored, and so is any event when
        // homeBean is null, because null never equals the MAC.
        if (device.mac == homeBean?.device_sn) {
            requireView().findViewById<TextView>(R.id.tv_left).text = "--"
            requireView().findViewById<TextView>(R.id.tv_right).text = "--"
            requireView().findViewById<ProgressBar>(R.id.pb_left).progress = 0
            requireView().findViewById<ProgressBar>(R.id.pb_right).progress = 0
            // The views are reset before navigating away. The host activity is not finished here;
            // only the back button finishes it.
            val intent = Intent(requireActivity(), MainActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.titleView).setText("")

        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.rightImgView)
            .setImageResource(R.mipmap.ic_brocast)

        // Requires the host to be DeviceActivity, otherwise the cast throws. Every later !! on
        // homeBean relies on this assignment yielding a non-null bean.
        this.homeBean = ((activity as DeviceActivity).homeBean)
        requireView().findViewById<TextView>(R.id.tv_name).setText(homeBean!!.device_name)

        // The same device-name test chooses the variant throughout: which card is shown here, the
        // denoise card, notify versus getInfo, the gesture screen, and the find flow. Changing the
        // test here means changing it at each of those places.
        if (homeBean!!.device_name.contains("")) {
            requireView().findViewById<CardView>(R.id.cv_kongjian).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.ll_right).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.ll_right).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.cv_kongjian).visibility = View.GONE
        }


        ImgLoader.display(requireContext(), homeBean?.image, requireView().findViewById(R.id.iv_device))

        if (homeBean!!.device_name.contains("")) {
            requireView().findViewById<CardView>(R.id.cv_denoise).visibility = View.VISIBLE
        } else {
            requireView().findViewById<CardView>(R.id.cv_denoise).visibility = View.GONE
        }

        // Every card handler below first checks the live connection by serial and shows a toast
        // instead of acting when disconnected.
        requireView().findViewById<ImageView>(R.id.rightImgView).setOnClickListener {
            if (!BleManager.getInstance().isConnected(homeBean!!.device_sn)) {
                ToastUtil.show(getString(R.string.no_connection))
                return@setOnClickListener
            }
            showfindDialog()
        }
        // A device missing from DeviceManager gets no subscription here. Battery stays as set
        // below until a DeviceConnectEvent triggers a query.
        if (homeBean != null) {
            val device = DeviceManager.getInstance().get(homeBean!!.device_sn)
            if (device != null) {
                if (homeBean!!.device_name.contains("")) {
                    getInfoNotify(device)
                }
            }
        }
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)

        requireView().findViewById<CardView>(R.id.cv_eq).setOnClickListener {
            if (!BleManager.getInstance().isConnected(homeBean!!.device_sn)) {
                ToastUtil.show(getString(R.string.no_connection))
                return@setOnClickListener
            }
            val intent = Intent(requireActivity(), EqModelActivity::class.java)
            // Target activities receive the bean serialized as a JSON string under the "homeBean"
            // extra.
            intent.putExtra("homeBean", JSONObject.toJSONString(homeBean))
            startActivity(intent)
        }
        requireView().findViewById<CardView>(R.id.cv_gesture).setOnClickListener {
            if (!BleManager.getInstance().isConnected(homeBean!!.device_sn)) {
                ToastUtil.show(getString(R.string.no_connection))
                return@setOnClickListener
            }
            if (homeBean!!.device_name.contains("")) {
                val intent = Intent(requireActivity(), GestureSetting2Activity::class.java)
                intent.putExtra("homeBean", JSONObject.toJSONString(homeBean))
                startActivity(intent)
            } else {
                val intent = Intent(requireActivity(), GestureSettingActivity::class.java)
                intent.putExtra("homeBean", JSONObject.toJSONString(homeBean))
                startActivity(intent)
            }
        }
        // A click listener fires only on user taps. isChecked already holds the new state when it
        // runs, so turning the switch on sends 1 and turning it off sends 0.
        requireView().findViewById<Switch>(R.id.switch_kongjian).setOnClickListener {
            val switch = requireView().findViewById<Switch>(R.id.switch_kongjian)
            if (switch.isChecked) {
                sendCMD(1)
            } else {
                sendCMD(0)
            }
        }

        requireView().findViewById<CardView>(R.id.cv_denoise).setOnClickListener {
            if (!BleManager.getInstance().isConnected(homeBean!!.device_sn)) {
                ToastUtil.show(getString(R.string.no_connection))
                return@setOnClickListener
            }
            val intent = Intent(requireActivity(), DenoiseActivity::class.java)
            // The tag holds the last denoise index stored by onActivityResult. It is passed only
            // once set, and the cast requires it to be an Int.
            if (requireView().findViewById<TextView>(R.id.tv_mode).tag != null) {
                val tag = requireView().findViewById<TextView>(R.id.tv_mode).tag
                intent.putExtra("index", tag as Int)
            }
            intent.putExtra("homeBean", JSONObject.toJSONString(homeBean))
            // onActivityResult reacts to resultCode 200, not to this request code.
            startActivityForResult(intent, 200)
        }
        // Initial battery display: connected but unknown to DeviceManager shows "100%"
        // placeholders; connected, known and of the other name variant runs getInfo; not connected
        // shows "--". The marker variant gets its values from the notify subscription made above.
        if (BleManager.getInstance().isConnected(homeBean?.device_sn)) {
            val bleDevice=DeviceManager.getInstance().get(homeBean?.device_sn!!)
            if (bleDevice==null){
                requireView().findViewById<TextView>(R.id.tv_left).text = "100%"
                requireView().findViewById<TextView>(R.id.tv_right).text ="100%"
            }else{
                if (homeBean!=null){
                    val device = DeviceManager.getInstance().get(homeBean!!.device_sn)
                    if (device!=null){
                        if (!homeBean!!.device_name.contains("")){
                            getInfo(device)
                        }
                    }
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_left).text = "--"
            requireView().findViewById<TextView>(R.id.tv_right).text ="--"
        }
    }

    /**
     * 打开/关闭空间音频
     * @param index 1-open 0-close
     */
    private fun sendCMD(index: Int) {
        // The device may be absent from DeviceManager, in which case it reaches write as null.
        // Example frame: sendCMD(1) writes BA 36 01.
        val device = DeviceManager.getInstance().get(homeBean?.device_sn!!)
        BleManager.getInstance().write(
            device,
            "",
            "",
            byteArrayOf(0xBA.toByte(), 0x36.toByte(), index.toByte()),
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    // Results are only logged; on failure switch_kongjian keeps the user's
                    // position.
                    Log.i("BleManager", "" + HexUtil.formatHexString(justWrite))
                }

                override fun onWriteFailure(exception: BleException?) {
                }
            })
    }

    /**
     * 查找耳机
     * @param index 1-开始响 0-停止
     */
    private fun findearphone(index: Int) {
        val device = DeviceManager.getInstance().get(homeBean?.device_sn!!)
        // Example: findearphone(1) writes BA 10 00 01. showLeftDialog sends it when the dialog
        // opens and sends index 0 from its close, cancel and find paths.
        BleManager.getInstance().write(
            device,
            "",
            "",
            byteArrayOf(0xBA.toByte(), 0x10.toByte(), 0x00.toByte(), index.toByte()),
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    Log.i("BleManager", "" + HexUtil.formatHexString(justWrite))
                }

                override fun onWriteFailure(exception: BleException?) {
                }
            })
    }

    /**
     * Acts only when DeviceManager has an entry for the serial; otherwise nothing happens and no
     * toast is shown.
     */
    private fun disconnectBle() {
        val device = DeviceManager.getInstance().get(homeBean?.device_sn!!)
        if (device != null) {
            BleManager.getInstance().disconnect(device)
            ToastUtil.show("")
        }
    }


    /**
     * Null until onViewCreated runs. Most methods use !! on it, so calling them earlier throws.
     */
    private var homeBean: HomeBean? = null


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceConnect(event: Fragment1.DeviceConnectEvent) {
        // Re-queries using event.device: the name-marker variant runs getInfo2, which chains to
        // getkongjian, and the other variant runs getInfo.
        if (homeBean?.device_name!=null){
            if (homeBean?.device_name!!.contains("")) {
                getInfo2(event.device)

            } else {
                getInfo(event.device)
            }
        }
    }

    fun getInfo(device: BleDevice) {
        // Sends the command through the utils write helper. Battery is parsed from justWrite, the
        // bytes handed back to onWriteSuccess.
        write(device, "", object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                val dataHex = HexUtil.formatHexString(justWrite)
                Log.i("BleManager", "onCharacteristicChanged-BA02, data:$dataHex")
                try {
                    // Left is byte 2 (chars 4–6) and right is byte 4 (chars 8–10). Example: bytes
                    // BA 02 5A 00 64 give left 0x5A = 90 and right 0x64 = 100.
                    val battery = dataHex.substring(4, 6).toInt(16)
                    val battery_r = dataHex.substring(8, 10).toInt(16)
                    requireView().findViewById<ProgressBar>(R.id.pb_left)
                        .setProgress(battery ?: 0)
                    requireView().findViewById<ProgressBar>(R.id.pb_right)
                        .setProgress(battery_r ?: 0)
                    requireView().findViewById<TextView>(R.id.tv_left).text = "${battery}%"
                    requireView().findViewById<TextView>(R.id.tv_right).text = "${battery_r}%"
                } catch (e: Exception) {
                    requireView().findViewById<TextView>(R.id.tv_left).text = "100%"
                    requireView().findViewById<TextView>(R.id.tv_right).text ="100%"
                }

            }

            override fun onWriteFailure(exception: BleException?) {
                Log.i("BleManager", "onWriteFailure-BA02, data:$exception")
                // A dropped link is not retried: onDeviceConnect queries again on reconnecting.
                if (BleManager.getInstance().isConnected(device.mac)) getInfo(device)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // selectIndex defaults to 0 when the extra is missing and is null only when data is null.
        // An unchanged index returns early. Otherwise the tag is replaced, and a null value clears
        // it; tv_mode's text is not changed here.
        if (resultCode == 200) {
            val selectIndex = data?.getIntExtra("selectIndex", 0)
            if (requireView().findViewById<TextView>(R.id.tv_mode).tag != null) {
                val tag = requireView().findViewById<TextView>(R.id.tv_mode).tag as Int
                if (selectIndex != null) {
                    if (tag == selectIndex) {
                        return
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.tv_mode).tag = selectIndex
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_headset, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Events posted while the fragment is stopped are not delivered; these subscriptions are
        // not sticky.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Needs a DeviceManager entry. The command is sent when the dialog opens and again on find;
     * close and cancel send it only for the non-marker name. dismiss() does not fire the cancel
     * listener, so a close tap never sends twice.
     */
    private fun showRightDialog() {
        val bleDevice = DeviceManager.getInstance().get(homeBean?.device_sn!!)
        if (bleDevice == null) {
            ToastUtil.show(getString(R.string.no_connection))
            return
        }
        val view = layoutInflater.inflate(R.layout.dialog_headset_find, null)
        val dialog = AlertDialog.Builder(requireActivity(), R.style.dialog).setView(view)
            .setCancelable(true)
            .show()
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
            bleDevice?.apply {
                if (!homeBean!!.device_name.contains("")) {
                    sendFindEarphoneCmd(this,"")
                }
            }
        }
        dialog.setOnCancelListener {
            bleDevice?.apply {
                if (!homeBean!!.device_name.contains("")) {
                    sendFindEarphoneCmd(this,"")
                }
            }
        }
        view.findViewById<Button>(R.id.btn_find).setOnClickListener {
            dialog.dismiss()
            bleDevice?.apply {
                sendFindEarphoneCmd(this,"")
            }
        }
        sendFindEarphoneCmd(bleDevice!!,"")
    }

    private fun showLeftDialog() {
        val bleDevice = DeviceManager.getInstance().get(homeBean?.device_sn!!)
        if (bleDevice == null) {
            ToastUtil.show(getString(R.string.no_connection))
            return
        }
        val view = layoutInflater.inflate(R.layout.dialog_headset_find, null)
        val dialog = AlertDialog.Builder(requireActivity(), R.style.dialog)
            .setView(view)
            .setCancelable(true)
            .show()
        // The name is captured once, so every listener below follows the same branch as the
        // opening send.
        val deviceName = homeBean?.device_name ?: ""
        dialog.setOnCancelListener {
            if (bleDevice == null) return@setOnCancelListener
            if (deviceName.contains("")) {
                findearphone(0)
            } else {
                sendFindEarphoneCmd(bleDevice,"")
            }
        }
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
            if (bleDevice == null) return@setOnClickListener
            if (deviceName.contains("")) {
                findearphone(0)
            } else {
                sendFindEarphoneCmd(bleDevice,"")
            }
        }
        view.findViewById<Button>(R.id.btn_find).setOnClickListener {
            dialog.dismiss()
            if (bleDevice == null) return@setOnClickListener
            if (deviceName.contains("")) {
                findearphone(0)
            } else {
                sendFindEarphoneCmd(bleDevice,"")
            }
        }
        // The marker variant starts ringing with findearphone(1), matched by findearphone(0) on
        // every exit path. The other variant sends the same command string on open and on each
        // exit.
        if (deviceName.contains("")) {
            findearphone(1)
        } else {
            sendFindEarphoneCmd(bleDevice,"")
        }

    }

    private fun sendFindEarphoneCmd(device: BleDevice,cmd:String) {
        // The cmd string goes unchanged to the utils write helper; results are only logged.
        write(device,cmd, object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                val dataHex = HexUtil.formatHexString(justWrite)
                Log.i("BleManager", "onCharacteristicChanged, data:" + dataHex)
            }

            override fun onWriteFailure(exception: BleException?) {
                Log.i("BleManager", "onWriteFailure, data:$exception")
            }
        })
    }

    private fun showfindDialog() {
        // Only the positive button continues to showPop. The negative button has no listener, so
        // it just closes the dialog.
        AlertDialog.Builder(requireActivity())
            .setTitle("")
            .setMessage("")
            .setNegativeButton("", null)
            .setPositiveButton("") { dialog, _ ->
                dialog.dismiss()
                showPop()
            }.show()
    }

    private fun showPop() {
        val view = layoutInflater.inflate(R.layout.pop_headset_opt, null)
        // Measured with UNSPECIFIED specs to get the view's natural size, because this PopupWindow
        // constructor needs explicit width and height.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            (View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        )
        val width = view.measuredWidth
        val height = view.measuredHeight
        // focusable true together with isOutsideTouchable lets a tap outside dismiss the popup,
        // which runs the listener that restores full opacity.
        val popupWindow = PopupWindow(view, width, height, true)
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener(PopupWindow.OnDismissListener {
            activity?.apply {
                backgroundAlpha(this, 1f)
            }
        })

        // The marker variant shows a single "call earphone" entry leading to showLeftDialog. The
        // other shows left and right entries for the two dialogs.
        if (homeBean!!.device_name.contains("")) {
            view.findViewById<TextView>(R.id.tv_call_l).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_call_r).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_call_l)
                .setText(getString(R.string.call_earphone))
        } else {
            view.findViewById<TextView>(R.id.tv_call_l).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_call_r).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_call_l).setText(getString(R.string.call_l))
        }
        view.findViewById<TextView>(R.id.tv_call_l).setOnClickListener {
            popupWindow.dismiss()
            showLeftDialog()
        }
        view.findViewById<TextView>(R.id.tv_call_r).setOnClickListener {
            popupWindow.dismiss()
            showRightDialog()
        }
        popupWindow.showAsDropDown(requireView().findViewById(R.id.rightImgView))
        // Dims the whole activity window to 60% while the popup is up; only the dismiss listener
        // undoes it.
        activity?.apply {
            backgroundAlpha(this, 0.6f)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The subscription made in getInfoNotify ends with the fragment, whose view it updates.
        BleManager.getInstance().stopNotify(DeviceManager.getInstance().get(homeBean?.device_sn ?: return), "", "")
    }

    private fun backgroundAlpha(activity: Activity, bgAlpha: Float) {
        // The attributes object is changed and then assigned back, because the window applies new
        // attributes only through that setter.
        val lp = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }
}
