/*
 * Reads and edits which action a BLE device runs for double-click, triple-click and long-press
 * gestures. Each gesture has three slots: left, right and more. On start the screen subscribes to
 * notifications on characteristic 000B, then queries the three gesture groups by writing BA 38 and
 * the group number to characteristic 000A. Each complete reply is parsed into gestureBean2, and
 * the nine labels are redrawn from it. Tapping a row opens NomalActivity with a request code from
 * 100 to 900; its result updates one slot, writes that whole group back as a four-byte command and
 * stores gestureBean2 as JSON in preferences. homeBean must be set from the intent before any
 * other method runs, because every device lookup keys on its device_sn.
 */
package com.ct.bluetooth.activitys.device.model.gesture

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.bean.GestureBean2
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.utils.DeviceManager
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil

/**
 * 手势操作设置界面
 */
class GestureSetting2Activity : BaseActivity() {
    /**
     * Parsed from the "homeBean" intent extra in initViewsAndEvents. Its device_sn is the key for
     * every DeviceManager lookup and connection check, and its id forms the preferences key, so
     * each !! in this class assumes that parse produced a value.
     */
    private var homeBean: HomeBean? = null
    /**
     * Holds nine slot values, each an index into the matching label list (0 to 7). It is filled
     * from device replies and from picker results, and serialized whole on every accepted result.
     */
    private var gestureBean2: GestureBean2? = null

    private val TAG = "GestureSetting2Activity"

    /**
     * The group the notification handler queries next: 0 is double click, 1 triple click and 2
     * long press. It starts at 0, rises by one after each complete reply whatever group that reply
     * carries, and stops at 2.
     */
    private var currentType = 0

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_gesture2
    }

    /**
     * Relies on homeBean being set, as initViewsAndEvents does when the screen is created.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The subscription made in initGesture ends with the screen.
        BleManager.getInstance().stopNotify(
            DeviceManager.getInstance().get(homeBean!!.device_sn),
            "FAFE0001-0000-0001-8000-000000001AFB",
            "FAFE000B-0000-0001-8000-000000001AFB"
        )
    }

    private fun init(){
        SpUtil.getInstance().getStringValue("headSet_" + homeBean!!.id)

        // A fresh bean is created before the subscription so the notify handler always has one to
        // write into.
        gestureBean2 = GestureBean2()
        initGesture()

        // The group queries start one second after the notify request in initGesture, since
        // replies reach this screen only through that subscription.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                sendGestureCommands()
            },
            1000
        )

        ImgLoader.displayWithError(
            this,
            homeBean!!.img,
            findViewById<ImageView>(R.id.iv_shiyitu),
            R.mipmap.ic_shiyitu
        )
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.gesture_settings)

        // Must run before init(), which reads homeBean's device_sn and id.
        homeBean = JSONObject.parseObject(intent.getStringExtra("homeBean"), HomeBean::class.java)
        init()

        // Each row opens NomalActivity with the slot's current value as "check". The request code
        // (100 to 900) tells onActivityResult which slot to update, and "side" is 1 only for the
        // three "more" rows and 0 for the rest.
        findViewById<LinearLayout>(R.id.doubleClickLeft).setOnClickListener {
            val intent = Intent(this, NomalActivity::class.java)
            intent.putExtra("title", getString(R.string.double_click_left))
            intent.putExtra("check", gestureBean2!!.doubleClickvoiceup)
            intent.putExtra("side", 0)
            startActivityForResult(intent, 100)
        }
        findViewById<LinearLayout>(R.id.doubleClickRight).setOnClickListener {
            val intent = Intent(this, NomalActivity::class.java)
            intent.putExtra("title", getString(R.string.double_click_right))
            intent.putExtra("check", gestureBean2!!.doubleClickvoicedown)
            intent.putExtra("side", 0)
            startActivityForResult(intent, 200)
        }
        findViewById<LinearLayout>(R.id.doubleClickMore).setOnClickListener {
            val intent = Intent(this, NomalActivity::class.java)
            intent.putExtra("title", getString(R.string.double_click_more))
            intent.putExtra("check", gestureBean2!!.doubleClickmore)
            intent.putExtra("side", 1)
            startActivityForResult(intent, 300)
        }
        findViewById<LinearLayout>(R.id.longClickLeft).setOnClickListener {
            val intent = Intent(this, NomalActivity::class.java)
            intent.putExtra("title", getString(R.string.long_press_left))
            intent.putExtra("check", gestureBean2!!.longClickvocieup)
            intent.putExtra("side", 0)
            startActivityForResult(intent, 400)
        }
        findViewById<LinearLayout>(R.id.LongClickRight).setOnClickListener {
            val intent = Intent(this, NomalActivity::class.java)
            intent.putExtra("title", getString(R.string.long_press_right))
            intent.putExtra("check", gestureBean2!!.longClickdown)
            intent.putExtra("side", 0)
            startActivityForResult(intent, 500)
        }
        // The long-press "more" row is hidden, so its picker can't be reached from the screen;
        // longClickmore is still included in every long-press command built in onActivityResult.
        findViewById<LinearLayout>(R.id.LongClickMore).visibility = View.GONE
        findViewById<LinearLayout>(R.id.LongClickMore).setOnClickListener {
            val intent = Intent(this, NomalActivity::class.java)
            intent.putExtra("title", getString(R.string.long_press_more))
            intent.putExtra("check", gestureBean2!!.longClickmore)
            intent.putExtra("side", 1)
            startActivityForResult(intent, 600)
        }
        findViewById<LinearLayout>(R.id.threeClick).setOnClickListener {
            val intent = Intent(this, NomalActivity::class.java)
            intent.putExtra("title", getString(R.string.three_click_left))
            intent.putExtra("side", 0)
            intent.putExtra("check", gestureBean2!!.threeClickvocieup)
            startActivityForResult(intent, 700)
        }
        findViewById<LinearLayout>(R.id.ThreeClickRight).setOnClickListener {
            val intent = Intent(this, NomalActivity::class.java)
            intent.putExtra("title", getString(R.string.three_click_right))
            intent.putExtra("side", 0)
            intent.putExtra("check", gestureBean2!!.threeClickviocedown)
            startActivityForResult(intent, 800)
        }
        findViewById<LinearLayout>(R.id.ThreeClickMore).setOnClickListener {
            val intent = Intent(this, NomalActivity::class.java)
            intent.putExtra("title", getString(R.string.three_click_more))
            intent.putExtra("check", gestureBean2!!.threeClickmore)
            intent.putExtra("side", 1)
            startActivityForResult(intent, 900)
        }
    }

    private fun sendGestureCommands() {
        // device may be null here; it is looked up once and shared by all three queued writes.
        val device = DeviceManager.getInstance().get(homeBean!!.device_sn)
        val commandRunnables = listOf(
            sendGestureCommandRunnable(device, 0),
            sendGestureCommandRunnable(device, 1),
            sendGestureCommandRunnable(device, 2)
        )
        // With index * 1000 the three queries go out at 0, 1000 and 2000 ms, that is 1, 2 and 3
        // seconds after init. They run independently of the follow-up queries the notify handler
        // sends.
        for ((index, commandRunnable) in commandRunnables.withIndex()) {
            Handler(Looper.getMainLooper()).postDelayed(commandRunnable, (index * 1000).toLong())  // 连续序列，首个没有延迟
        }
    }

    /**
     * 查询指定类型的手势设置
     */
    private fun sendGestureCommandRunnable(device: BleDevice?, type: Int): Runnable {
        // The write is wrapped in a Runnable so the caller decides when it runs. The payload is
        // three bytes: BA, 38, then the group number (0, 1 or 2).
        return Runnable {
            BleManager.getInstance().write(
                device,
                "FAFE0001-0000-0001-8000-000000001AFB",
                "FAFE000A-0000-0001-8000-000000001AFB",
                byteArrayOf(0xBA.toByte(), 0x38.toByte(), type.toByte()),
                object : BleWriteCallback() {
                    // Write callbacks only log; neither the bean nor any label changes on write
                    // success or failure.
                    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                        Log.i("BleManager", "write success")
                    }

                    override fun onWriteFailure(exception: BleException?) {
                        Log.i("BleManager", "write failure")
                    }
                }
            )
        }
    }

    /**
     * Subscribes to characteristic 000B and parses every notification as a gesture-group reply. It
     * is the only place gestureBean2 is filled from the device and the only place currentType
     * advances.
     */
    private fun initGesture() {
        val device = DeviceManager.getInstance().get(homeBean!!.device_sn)
        BleManager.getInstance().notify(
            device,
            "FAFE0001-0000-0001-8000-000000001AFB",
            "FAFE000B-0000-0001-8000-000000001AFB",
            object : BleNotifyCallback() {
                override fun onNotifySuccess() {
                    Log.i("BleManager", "notify success_手势")
                }

                // A failed subscription only logs, so the queries still go out but no reply is
                // ever parsed.
                override fun onNotifyFailure(exception: BleException) {
                    Log.i("BleManager", "notify failure")
                }

                override fun onCharacteristicChanged(data: ByteArray) {
                    // The length checks below count two hex characters per byte.
                    val dataHex = HexUtil.formatHexString(data)
                    Log.i("BleManager", "onCharacteristicChanged-查询手势模式, data:" + dataHex)


                    // Fewer than five characters means at most two bytes arrived, so the query for
                    // currentType is sent again without changing it.
                    if (dataHex.length < 5) {
                        getGesture(currentType)
                        return;
                    }
                    // A reply of three to five bytes holds no full settings, so it is ignored
                    // without advancing currentType.
                    if (dataHex.length < 12) {
                        return
                    }
                    // Bytes 0 and 1 are skipped, byte 2 is the group and bytes 3 to 5 are the
                    // left, right and more slots; anything after byte 5 is ignored. For example,
                    // hex "AABB01020300" gives group 1, so threeClickvocieup becomes 2,
                    // threeClickviocedown 3 and threeClickmore 0.
                    val group = dataHex.substring(4, 6).toInt(16)
                    val voiceUp = dataHex.substring(6, 8).toInt(16)
                    val voiceDown = dataHex.substring(8, 10).toInt(16)
                    val more = dataHex.substring(10, 12).toInt(16)

                    // Group 1 is the triple-click group and 2 the long-press group, the same order
                    // as the BAF1 and BAF2 prefixes in bluetoothCmd. Any other group number
                    // changes no field but still advances currentType below.
                    when (group) {
                        0 -> {
                            gestureBean2!!.doubleClickvoicedown = voiceDown
                            gestureBean2!!.doubleClickvoiceup = voiceUp
                            gestureBean2!!.doubleClickmore = more
                        }
                        1 -> {
                            gestureBean2!!.threeClickviocedown = voiceDown
                            gestureBean2!!.threeClickvocieup = voiceUp
                            gestureBean2!!.threeClickmore = more
                        }
                        2 -> {
                            gestureBean2!!.longClickdown = voiceDown
                            gestureBean2!!.longClickvocieup = voiceUp
                            gestureBean2!!.longClickmore = more
                        }
                        else -> {

                        }
                    }
                    // Chains the next query from the reply: after replies seen with currentType at
                    // 0 and 1 it asks for groups 1 and 2. Once currentType is 2, no further query
                    // is sent from here.
                    if (currentType < 2) {
                        getGesture(++currentType)
                    }

                    // All nine labels are redrawn from the bean after every complete reply,
                    // including groups that no reply has filled yet.
                    changeKeysetting(gestureBean2);
                }
            })
    }


    /**
     * Each slot value is used directly as a list index, so any value outside 0 to 7, such as a raw
     * reply byte of 0x10, throws IndexOutOfBoundsException here.
     */
    private fun changeKeysetting(gestureBean2: GestureBean2?) {
        Log.i(TAG, "changeKeysetting--->$gestureBean2");
        findViewById<TextView>(R.id.tv_doubleClickLeft).text =
            doubleClickWorks[gestureBean2!!.doubleClickvoiceup]
        findViewById<TextView>(R.id.tv_doubleClickRight).text =
            doubleClickWorks[gestureBean2.doubleClickvoicedown]
        findViewById<TextView>(R.id.tv_doubleClickMore).text =
            doubleClickWorks[gestureBean2.doubleClickmore];

        findViewById<TextView>(R.id.tv_longClickLeft).text =
            longClickWorks[gestureBean2.longClickvocieup]
        findViewById<TextView>(R.id.tv_longClickRight).text = longClickWorks[gestureBean2.longClickdown]
        findViewById<TextView>(R.id.tv_longClickMore).text =
            longClickWorks[gestureBean2.longClickmore]
        findViewById<TextView>(R.id.tv_threeClick).text = threeClickWorks[gestureBean2.threeClickvocieup]
        findViewById<TextView>(R.id.tv_ThreeClickRight).text =
            threeClickWorks[gestureBean2.threeClickviocedown]
        findViewById<TextView>(R.id.tv_ThreeClickMore).text =
            threeClickWorks[gestureBean2.threeClickmore]
    }



    /**
     * Command prefixes; onActivityResult uses only the first three: BAF0 for double click, BAF1
     * for triple click and BAF2 for long press.
     */
    private val bluetoothCmd by lazy {
        listOf(
            "BAF0",
            "BAF1",
            "BAF2",
            "BAF3",
            "BAC3",
            "BAA0",
            "BAA4",
            "BAA5"
        )
    }

    /**
     * Labels in picker-index order. Position i here pairs with position i in doubleClickCmds, so
     * picker index 3 shows R.string.next and is sent as "04".
     */
    private val doubleClickWorks by lazy {
        mutableListOf(
            getString(R.string.none),
            getString(R.string.play_pause),
            getString(R.string.previous),
            getString(R.string.next),
            getString(R.string.activate_voice_Assistant),
            getString(R.string.Normal_mode),
            getString(R.string.mode_anc),
            getString(R.string.spatial_audio)
        )
    }
    /**
     * Two-hex-digit codes written for each picker index. Values read back from a device reply are
     * not translated through this list; they are used as indices as they arrive.
     */
    private val doubleClickCmds by lazy {
        listOf(
            "10",
            "01",
            "02",
            "04",
            "08",
            "16",
            "17",
            "18"
        )
    }

    /**
     * Same entries in the same order as doubleClickWorks. changeKeysetting reads this list for
     * long-press labels, while onActivityResult labels long-press rows from doubleClickWorks, so
     * the two lists must stay equal.
     */
    private val longClickWorks by lazy {
        mutableListOf(
            getString(R.string.none),
            getString(R.string.play_pause),
            getString(R.string.previous),
            getString(R.string.next),
            getString(R.string.activate_voice_Assistant),
            getString(R.string.Normal_mode),
            getString(R.string.mode_anc),
            getString(R.string.spatial_audio)
        )
    }

    /**
     * Same codes as doubleClickCmds, which is the list onActivityResult reads when building
     * long-press commands.
     */
    private val longClickCmds by lazy {
        listOf(
            "10",
            "01",
            "02",
            "04",
            "08",
            "16",
            "17",
            "18"
        )
    }

    /**
     * Same entries as doubleClickWorks. changeKeysetting uses this list for triple-click labels,
     * while onActivityResult uses doubleClickWorks for the same rows.
     */
    private val threeClickWorks by lazy {
        mutableListOf(
            getString(R.string.none),
            getString(R.string.play_pause),
            getString(R.string.previous),
            getString(R.string.next),
            getString(R.string.activate_voice_Assistant),
            getString(R.string.Normal_mode),
            getString(R.string.mode_anc),
            getString(R.string.spatial_audio)
        )
    }

    /**
     * Same codes as doubleClickCmds, which is the list onActivityResult reads when building
     * triple-click commands.
     */
    private val threeClickCmds by lazy {
        listOf(
            "10",
            "01",
            "02",
            "04",
            "08",
            "16",
            "17",
            "18"
        )
    }

    /**
     * Sends the same three-byte query as sendGestureCommandRunnable, but immediately. The notify
     * handler calls it to repeat a short reply's query or to ask for the next group.
     */
    private fun getGesture(type: Int) {
        val device = DeviceManager.getInstance().get(homeBean!!.device_sn)

        BleManager.getInstance().write(
            device,
            "FAFE0001-0000-0001-8000-000000001AFB",
            "FAFE000A-0000-0001-8000-000000001AFB",
            byteArrayOf(0xBA.toByte(), 0x38.toByte(), type.toByte()),
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    Log.i("BleManager", "write success")
                }

                override fun onWriteFailure(exception: BleException?) {
                    Log.i("BleManager", "write failure")
                }
            }
        )

    }


    /**
     * 发送手势命令
     * @param cmd
     */
    fun sendCmd(cmd: String) {
        // Unlike the other writers, this skips the write when DeviceManager has no device for
        // device_sn. cmd must be even-length hex, since HexUtil.hexStringToBytes reads two
        // characters per byte.
        val device = DeviceManager.getInstance().get(homeBean!!.device_sn)
        if (device != null)
            BleManager.getInstance().write(
                device,
                "FAFE0001-0000-0001-8000-000000001AFB",
                "FAFE000A-0000-0001-8000-000000001AFB",
                HexUtil.hexStringToBytes(cmd),
                object : BleWriteCallback() {
                    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                        Log.i("BleManager", "write success: $cmd")
                    }

                    override fun onWriteFailure(exception: BleException?) {
                        Log.i("BleManager", "write failure: $cmd")
                    }
                }
            )
    }



    /**
     * resultCode is not checked; only a null data or a lost connection stops the update.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        val bleManager: BleManager = BleManager.getInstance()
        // device_sn is passed as the connection key. When the device is not connected, the pick is
        // dropped and nothing is saved.
        if (!bleManager.isConnected(homeBean!!.device_sn)) {
            ToastUtil.show(getString(R.string.no_connection))
            return
        }
        // A result without "check" counts as index 0, the "none" entry.
        val check = data.getIntExtra("check", 0)
        // Each case sets one slot, refreshes that label and resends the slot's whole group, so all
        // three values of a group are always written together.
        when (requestCode) {
            100 -> {
                gestureBean2!!.doubleClickvoiceup = check
                findViewById<TextView>(R.id.tv_doubleClickLeft).text =
                    doubleClickWorks[gestureBean2!!.doubleClickvoiceup]
                // Worked example: left pick 1 with right 0 and more 3 gives "BAF0" + "01" + "10" +
                // "04" = "BAF0011004", four bytes written to characteristic 000A.
                val command =
                    bluetoothCmd[0] + doubleClickCmds[gestureBean2!!.doubleClickvoiceup] + doubleClickCmds[gestureBean2!!.doubleClickvoicedown] + doubleClickCmds[gestureBean2!!.doubleClickmore]
                if (DeviceManager.getInstance().get(homeBean!!.device_sn) != null) {
                    sendCmd(command)
                }
            }

            200 -> {
                gestureBean2!!.doubleClickvoicedown = check
                findViewById<TextView>(R.id.tv_doubleClickRight).text =
                    doubleClickWorks[gestureBean2!!.doubleClickvoicedown]
                val command =
                    bluetoothCmd[0] + doubleClickCmds[gestureBean2!!.doubleClickvoiceup] + doubleClickCmds[gestureBean2!!.doubleClickvoicedown] + doubleClickCmds[gestureBean2!!.doubleClickmore]
                if (DeviceManager.getInstance().get(homeBean!!.device_sn) != null) {
                    sendCmd(command)
                }
            }

            300 -> {
                gestureBean2!!.doubleClickmore = check
                findViewById<TextView>(R.id.tv_doubleClickMore).text =
                    doubleClickWorks[gestureBean2!!.doubleClickmore]
                val command =
                    bluetoothCmd[0] + doubleClickCmds[gestureBean2!!.doubleClickvoiceup] + doubleClickCmds[gestureBean2!!.doubleClickvoicedown] + doubleClickCmds[gestureBean2!!.doubleClickmore]
                if (DeviceManager.getInstance().get(homeBean!!.device_sn) != null) {
                    sendCmd(command)
                }
            }

            400 -> {
                gestureBean2!!.longClickvocieup = check
                findViewById<TextView>(R.id.tv_longClickLeft).text =
                    doubleClickWorks[gestureBean2!!.longClickvocieup]
                // Long-press commands use prefix index 2 (BAF2), and triple-click ones below use
                // index 1 (BAF1), matching the group numbers in device replies.
                val command =
                    bluetoothCmd[2] + doubleClickCmds[gestureBean2!!.longClickvocieup] + doubleClickCmds[gestureBean2!!.longClickdown] + doubleClickCmds[gestureBean2!!.longClickmore]
                if (DeviceManager.getInstance().get(homeBean!!.device_sn) != null) {
                    sendCmd(command)
                }
            }

            500 -> {
                gestureBean2!!.longClickdown = check
                findViewById<TextView>(R.id.tv_longClickRight).text =
                    doubleClickWorks[gestureBean2!!.longClickdown]
                val command =
                    bluetoothCmd[2] + doubleClickCmds[gestureBean2!!.longClickvocieup] + doubleClickCmds[gestureBean2!!.longClickdown] + doubleClickCmds[gestureBean2!!.longClickmore]
                if (DeviceManager.getInstance().get(homeBean!!.device_sn) != null) {
                    sendCmd(command)
                }
            }

            600 -> {
                gestureBean2!!.longClickmore = check
                findViewById<TextView>(R.id.tv_longClickMore).text =
                    doubleClickWorks[gestureBean2!!.longClickmore]
                val command =
                    bluetoothCmd[2] + doubleClickCmds[gestureBean2!!.longClickvocieup] + doubleClickCmds[gestureBean2!!.longClickdown] + doubleClickCmds[gestureBean2!!.longClickmore]
                if (DeviceManager.getInstance().get(homeBean!!.device_sn) != null) {
                    sendCmd(command)
                }
            }

            700 -> {
                gestureBean2!!.threeClickvocieup = check
                findViewById<TextView>(R.id.tv_threeClick).text =
                    doubleClickWorks[gestureBean2!!.threeClickvocieup]
                val command =
                    bluetoothCmd[1] + doubleClickCmds[gestureBean2!!.threeClickvocieup] + doubleClickCmds[gestureBean2!!.threeClickviocedown] + doubleClickCmds[gestureBean2!!.threeClickmore]
                if (DeviceManager.getInstance().get(homeBean!!.device_sn) != null) {
                    sendCmd(command)
                }
            }

            800 -> {
                gestureBean2!!.threeClickviocedown = check
                findViewById<TextView>(R.id.tv_ThreeClickRight).text =
                    doubleClickWorks[gestureBean2!!.threeClickviocedown]
                val command =
                    bluetoothCmd[1] + doubleClickCmds[gestureBean2!!.threeClickvocieup] + doubleClickCmds[gestureBean2!!.threeClickviocedown] + doubleClickCmds[gestureBean2!!.threeClickmore]
                if (DeviceManager.getInstance().get(homeBean!!.device_sn) != null) {
                    sendCmd(command)
                }
            }

            900 -> {
                gestureBean2!!.threeClickmore = check
                findViewById<TextView>(R.id.tv_ThreeClickMore).text =
                    doubleClickWorks[gestureBean2!!.threeClickmore]
                val command =
                    bluetoothCmd[1] + doubleClickCmds[gestureBean2!!.threeClickvocieup] + doubleClickCmds[gestureBean2!!.threeClickviocedown] + doubleClickCmds[gestureBean2!!.threeClickmore]
                if (DeviceManager.getInstance().get(homeBean!!.device_sn) != null) {
                    sendCmd(command)
                }
            }
        }

        // Stored as JSON under "headSet_" plus homeBean.id after any request code, including one
        // that no case matched.
        SpUtil.getInstance().setStringValue(
            "headSet_" + homeBean!!.id,
            JSONObject.toJSONString(gestureBean2)
        )
    }

}
