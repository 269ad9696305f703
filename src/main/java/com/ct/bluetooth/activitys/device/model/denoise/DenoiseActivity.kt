/*
 * Shows and switches the listening mode of a BLE device, indexed 0, 1 and 2, and shows its left
 * and right battery levels. At start it looks up the connected BleDevice by device_sn in
 * DeviceManager and subscribes to its notifications. Once subscribed, it writes a query (getInfo2)
 * that chains into a second write (getANCmode2). Replies arrive in onCharacteristicChanged, which
 * updates the battery bars or selectIndex. Tapping a mode row writes a 0xBA 0x34 command carrying
 * that index and redraws the three icons through changemode. selectIndex is shared by
 * notifications, clicks and onBackPressed, which returns it to the caller.
 */
package com.ct.bluetooth.activitys.device.model.denoise

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.fragments.Fragment1
import com.ct.bluetooth.utils.DeviceManager
import com.ct.bluetooth.utils.write
import com.fingerth.supdialogutils.SYSDiaLogUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val i = 0

class DenoiseActivity : BaseActivity() {
    /**
     * Labels ordered to match selectIndex: 0 is normal, 1 is denoise, 2 is the bridge mode, the
     * same order as the rows in lls.
     */
    val mode by lazy {
        mutableListOf(
            getString(R.string.mode_normal),
            getString(R.string.mode_denoise),
            getString(R.string.mode_bridge)
        )
    }

    private var homeBean: HomeBean? = null
    /**
     * Current mode index, always 0, 1 or 2 when set from the clicks. It starts from the "index"
     * extra, defaulting to 0, and is overwritten by device replies.
     */
    private var selectIndex = 0

    /**
     * setMode indexes this list with the mode index, so it needs one entry for each mode.
     */
    private val cmd by lazy {
        mutableListOf("", "", "")
    }

    /**
     * Mode rows in index order 0, 1, 2, resolved on first access after the layout is set.
     */
    private val lls: List<RelativeLayout> by lazy {
        mutableListOf(
            findViewById(R.id.ll_normal1),
            findViewById(R.id.ll_denoise1),
            findViewById(R.id.ll_bridge1),

            )
    }
    /**
     * Subscribes on the device looked up again from DeviceManager by device_sn. The device
     * parameter is only used for the follow-up writes to getInfo2.
     */
    private fun getInfoNotify(device:BleDevice){
        val mBleDevice = DeviceManager.getInstance().get(homeBean!!.device_sn)
        BleManager.getInstance().notify(
            mBleDevice,
            "",
            "",
            object : BleNotifyCallback() {
                override fun onNotifySuccess() {
                    Log.i("BleManager", "notify success_手势")
                    getInfo2(device)

                }

                override fun onNotifyFailure(exception: BleException) {
                    Log.i("BleManager", "notify failure")
                }

                override fun onCharacteristicChanged(data: ByteArray) {
                    val dataHex = HexUtil.formatHexString(data)
                    Log.i("BleManager", "onCharacteristicChanged-123, data:$dataHex")
                    // A reply shorter than 6 hex characters (3 bytes) is not parsed. Instead the
                    // query is resent, which also keeps the substring calls below within range.
                    if (dataHex.length < 6) {
                        getInfo2(device)
                        return
                    }
                    // The second byte selects how the rest is read. For example, "ba0250" gives
                    // mode 0x02 and a battery of 0x50 = 80.
                    val mode = dataHex.substring(2, 4).toInt(16)
                    if (mode == 2) {
                        if (homeBean!!.device_name.contains("")) {
                            val battery = dataHex.substring(4, 6).toInt(16)
                            findViewById<ProgressBar>(R.id.pb_left1).progress = battery
                            findViewById<ProgressBar>(R.id.pb_right1).progress = battery

                            findViewById<TextView>(R.id.tv_left1).text = "$battery%"
                            findViewById<TextView>(R.id.tv_right1).text = "$battery%"
                        } else {
                            // In this layout the left level is the third byte and the right level
                            // is the fifth, so the reply needs at least 10 hex characters.
                            val batteryLeft = dataHex.substring(4, 6).toInt(16)
                            val batteryRight = dataHex.substring(8, 10).toInt(16)
                            findViewById<ProgressBar>(R.id.pb_left1).progress = batteryLeft
                            findViewById<ProgressBar>(R.id.pb_right1).progress = batteryRight

                            findViewById<TextView>(R.id.tv_left1).text = "$batteryLeft%"
                            findViewById<TextView>(R.id.tv_right1).text = "$batteryRight%"
                        }
                    }

                    // With a second byte of 0x33, the third byte is the current mode index. For
                    // example, "ba3301" sets selectIndex to 1 and lights the denoise icon. Values
                    // above 2 leave the icons as they were.
                    if (mode == 0x33) {
                        val index = dataHex.substring(4, 6).toInt(16)
                        selectIndex = index
                        changemode()

                    }

                }
            })
    }

    /**
     * Order matters. homeBean must be parsed before the device lookup, and EventBus registration
     * here is paired with the unregister in onDestroy. A missing "homeBean" extra makes the !!
     * below throw. Notifications are only set up if the device is connected when the screen opens.
     */
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.mode_anc)
        val home = intent.getStringExtra("homeBean")
        selectIndex = intent.getIntExtra("index", 0)
        homeBean = JSONObject.parseObject(home, HomeBean::class.java)
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.tv_name).text = homeBean!!.device_name
        val device = DeviceManager.getInstance().get(homeBean?.device_sn!!)
        if (device != null) {
            getInfoNotify(device)
        }
        findViewById<RelativeLayout>(R.id.ll_normal1).setOnClickListener {
            selectIndex = 0
            // Reuses the device found at startup, so the device must already have been connected
            // then. The icons are redrawn right away, without waiting for the write to complete.
            setAncode2(device!!, selectIndex)
            changemode()
        }
        findViewById<RelativeLayout>(R.id.ll_bridge1).setOnClickListener {
            selectIndex = 2
            val device = DeviceManager.getInstance().get(homeBean?.device_sn!!)
            setAncode2(device!!, selectIndex)
            changemode()
        }
        findViewById<RelativeLayout>(R.id.ll_denoise1).setOnClickListener {
            selectIndex = 1
            val device = DeviceManager.getInstance().get(homeBean?.device_sn!!)
            setAncode2(device!!, selectIndex)
            changemode()
        }
        // setOnClickListener keeps only the last listener, so this one is what runs for the bridge
        // row. It does the same as the earlier one.
        findViewById<RelativeLayout>(R.id.ll_bridge1).setOnClickListener {
            selectIndex = 2
            val device = DeviceManager.getInstance().get(homeBean?.device_sn!!)
            setAncode2(device!!, selectIndex)
            changemode()
        }
    }


    /**
     * justWrite in onWriteSuccess holds the bytes this side sent, not a device reply. Replies only
     * arrive through the notify callback, so this method just logs, and failures are ignored.
     */
    private fun getANCmode2(device: BleDevice) {
        //发数据
        val cmd = byteArrayOf()
        BleManager.getInstance().write(
            device,
            "",
            "",
            cmd,
            object : BleWriteCallback() {
                override fun onWriteSuccess(
                    current: Int,
                    total: Int,
                    justWrite: ByteArray
                ) {
                    val dataHex = HexUtil.formatHexString(justWrite)
                    Log.i("BleManager", "onCharacteristicChanged-查询anc模式, data:$dataHex")

                }

                override fun onWriteFailure(exception: BleException?) {
                }
            })
    }

    /**
     * Parses the third byte of the bytes just written. An exception from short data is caught and
     * dropped, so nothing else happens here.
     */
    private fun getMode(device: BleDevice) {
        write(device, "", object : BleWriteCallback() {
            override fun onWriteSuccess(
                current: Int,
                total: Int,
                justWrite: ByteArray
            ) {
                val dataHex = HexUtil.formatHexString(justWrite)
                Log.i("BleManager", "onCharacteristicChanged-BA33, data:$dataHex")
                try {
                    val substring = dataHex.substring(4, 6)
                    val toInt = substring.toInt(16)
                } catch (e: Exception) {
                }


            }

            override fun onWriteFailure(exception: BleException?) {
                Log.i("BleManager", "onWriteFailure-BA33, data:$exception")
            }
        })
    }


    /**
     * Builds a 4-byte command with the mode index in the third position. For example, index 2
     * gives BA 34 02 FF. Success only formats the written bytes, and failure is silent.
     */
    private fun setAncode2(device: BleDevice, index: Int) {
        val cmd = byteArrayOf(
            0xBA.toByte(),
            0x34.toByte(),
            index.toByte(),
            0xFF.toByte()
        )
        BleManager.getInstance().write(
            device,
            "",
            "",
            cmd,
            object : BleWriteCallback() {
                override fun onWriteSuccess(
                    current: Int,
                    total: Int,
                    justWrite: ByteArray
                ) {
                    val dataHex = HexUtil.formatHexString(justWrite)
                }

                override fun onWriteFailure(exception: BleException?) {
                }
            })
    }


    /**
     * Runs after the notify subscription succeeds, after a too-short reply and on each connect
     * event. getANCmode2 is only called from its success callback, so the two writes run one after
     * another rather than overlapping.
     */
    private fun getInfo2(device: BleDevice) {
        val cmd = byteArrayOf()
        BleManager.getInstance().write(
            device,
            "",
            "",
            cmd,
            object : BleWriteCallback() {
                override fun onWriteSuccess(
                    current: Int,
                    total: Int,
                    justWrite: ByteArray
                ) {
                    getANCmode2(device)
                }

                override fun onWriteFailure(exception: BleException?) {
                    Log.i("BleManager", "")
                }
            })

    }


    /**
     * Reads the written bytes the way a battery reply is read. If the parse throws, both labels
     * show "100%" and the progress bars stay as they were. For example, "ba0201" throws on
     * substring(8, 10), shows 100%, and then, being exactly 6 characters, sets selectIndex to 1.
     */
    fun getInfo(device: BleDevice) {
        write(device, "", object : BleWriteCallback() {
            override fun onWriteSuccess(
                current: Int,
                total: Int,
                justWrite: ByteArray
            ) {
                val dataHex = HexUtil.formatHexString(justWrite)
                Log.i("BleManager", "onCharacteristicChanged-121212, data:$dataHex")
                try {
                    val batteryLeft = dataHex.substring(4, 6).toInt(16)
                    val batteryRight = dataHex.substring(8, 10).toInt(16)
                    findViewById<ProgressBar>(R.id.pb_left1).progress = batteryLeft
                    findViewById<ProgressBar>(R.id.pb_right1).progress = batteryRight

                    findViewById<TextView>(R.id.tv_left1).text = "$batteryLeft%"
                    findViewById<TextView>(R.id.tv_right1).text = "$batteryRight%"
                } catch (e: Exception) {
                    findViewById<TextView>(R.id.tv_left1).text = "100%"
                    findViewById<TextView>(R.id.tv_right1).text = "100%"

                }
                if (dataHex.length == 6) {
                    val index = dataHex.substring(4, 6).toInt(16)
                    when (index) {
                        0 -> {
                            selectIndex = 0
                            changemode()
                        }

                        1 -> {
                            selectIndex = 1
                            changemode()
                        }

                        2 -> {
                            selectIndex = 2
                            changemode()
                        }
                    }
                }


            }

            override fun onWriteFailure(exception: BleException?) {
                Log.i("BleManager", "onWriteFailure-BA02, data:$exception")
            }
        })
    }

    /**
     * Exactly one icon is shown as on for index 0, 1 or 2: btn_off for 0, btn_noise for 1 and
     * btn_transport for 2. Any other value leaves all three icons unchanged.
     */
    private fun changemode() {
        if (selectIndex == 0) {
            findViewById<TextView>(R.id.btn_noise).setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.iv_noise_off,
                0,
                0
            )
            findViewById<TextView>(R.id.btn_off).setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.iv_off_on,
                0,
                0
            )
            findViewById<TextView>(R.id.btn_transport).setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.iv_transpot_off,
                0,
                0
            )
        }
        if (selectIndex == 1) {
            findViewById<TextView>(R.id.btn_noise).setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.iv_noise_on,
                0,
                0
            )
            findViewById<TextView>(R.id.btn_off).setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.iv_off_off,
                0,
                0
            )
            findViewById<TextView>(R.id.btn_transport).setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.iv_transpot_off,
                0,
                0
            )
        }
        if (selectIndex == 2) {
            findViewById<TextView>(R.id.btn_noise).setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.iv_noise_off,
                0,
                0
            )
            findViewById<TextView>(R.id.btn_off).setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.iv_off_off,
                0,
                0
            )
            findViewById<TextView>(R.id.btn_transport).setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.iv_transpot_on,
                0,
                0
            )
        }
    }

    override fun getContentViewLayoutID(): Int {
       return R.layout.activity_denoise
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Runs on the main thread and re-queries whichever device the event carries, without checking
     * it against device_sn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceConnect(event: Fragment1.DeviceConnectEvent) {
        getInfo2(event.device)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceDisconnect(event: Fragment1.DeviceDisconnectEvent) {
        handleDisconnect(event.device)
    }
    /**
     * Only reacts when the event's MAC equals device_sn. It clears both battery readouts to "--"
     * and 0, then starts MainActivity.
     */
    private fun handleDisconnect(device: BleDevice) {
        if (device.mac == homeBean?.device_sn){
            findViewById<TextView>(R.id.tv_left1).text = "--"
            findViewById<TextView>(R.id.tv_right1).text = "--"
            findViewById<ProgressBar>(R.id.pb_left1).progress = 0
            findViewById<ProgressBar>(R.id.pb_right1).progress = 0
            startActivity(Intent(mContext, MainActivity::class.java))
        }
    }
    /**
     * A progress dialog is shown before the write and dismissed in both callbacks, so it never
     * stays open after a result. index must be 0 to 2 to stay within cmd.
     */
    private fun setMode(device: BleDevice, index: Int) {
        SYSDiaLogUtils.showProgressDialog(
            this,
            SYSDiaLogUtils.SYSDiaLogType.IosType,
            getString(R.string.loading),
            false,
            null
        )



        write(device, cmd[index], object : BleWriteCallback() {
            override fun onWriteSuccess(
                current: Int,
                total: Int,
                justWrite: ByteArray
            ) {
                SYSDiaLogUtils.dismissProgress()
                val dataHex = HexUtil.formatHexString(justWrite)
                Log.i(
                    "BleManager",
                    "onCharacteristicChanged-${cmd[index]}, data:$dataHex"
                )


            }

            override fun onWriteFailure(exception: BleException?) {
                SYSDiaLogUtils.dismissProgress()
                Log.i("BleManager", "onWriteFailure-BA33, data:$exception")
            }
        })
    }

    /**
     * Returns the current mode to the caller under "selectIndex" with result code 200 and finishes
     * directly, without calling super.onBackPressed.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("selectIndex", selectIndex)
        setResult(200, intent);
        finish();
    }
}
