/*
 * Shows and edits the earbud gesture mappings for one device, which arrives as a JSON "homeBean"
 * intent extra. The saved choices are read from SpUtil under "headSet_" plus the device id into
 * gestureBean, and each one is shown as a label. Each row opens a chooser activity with its own
 * request code. When the chooser returns, onActivityResult updates gestureBean and the label,
 * sends a hex command over BLE and saves the bean back as JSON. initViewsAndEvents must set
 * homeBean before init runs, because init dereferences it with !!.
 */
package com.ct.bluetooth.activitys.device.model.gesture

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.bean.GestureBean
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.utils.DeviceManager
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.bluetooth.utils.write

class GestureSettingActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_gesture
    }


    /**
     * Parsed in initViewsAndEvents. Its id builds the storage key, device_sn is used for the
     * connection check and the device lookup, and img supplies the header image.
     */
    private var homeBean: HomeBean? = null
    /**
     * Labels are matched to doubleClickCmds by position: the stored index picks both the text and
     * the byte code. For example, index 3 gives the voice-assistant label and code "04".
     */
    private val doubleClickWorks by lazy { mutableListOf<String>(getString(R.string.play_pause), getString(R.string.previous), getString(R.string.next), getString(R.string.activate_voice_Assistant), getString(R.string.none)) }
    private val doubleClickCmds by lazy { mutableListOf<String>("01", "02", "03", "04", "00") }
    // Command prefixes: [0] double click, [1] triple click, [2] long press
    private val bluetoothCmd by lazy { mutableListOf<String>("BA2200", "BA2201", "BA2202") }
    /**
     * There is no play/pause entry here, so the same index means a different action than in the
     * double-click lists: index 0 is previous, with code "02".
     */
    private val longClickWorks by lazy { mutableListOf<String>(getString(R.string.previous), getString(R.string.next), getString(R.string.activate_voice_Assistant), getString(R.string.none)) }
    private val longClickCmds by lazy { mutableListOf<String>("02", "03", "04", "00") }
    /**
     * Only two three-click options exist. Index 1 is low-latency mode, with code "05".
     */
    private val threeClickWorks by lazy { mutableListOf<String>(getString(R.string.activate_voice_Assistant), getString(R.string.low_latency_mode)) }
    private val threeClickCmds by lazy { mutableListOf<String>("04", "05") }
    /**
     * Null until init runs. Its fields are indexes into the label and command lists, and an index
     * outside a list's size throws when it is looked up.
     */
    private var gestureBean: GestureBean? = null

    private fun init() {
        // An empty stored string falls back to the default GestureBean(); otherwise the saved JSON
        // is parsed into a GestureBean.
        val headSet = SpUtil.getInstance().getStringValue("headSet_" + homeBean!!.id)
        gestureBean = if (TextUtils.isEmpty(headSet)) {
            GestureBean()
        } else {
            JSONObject.parseObject(headSet, GestureBean::class.java)
        }
        // Each label is looked up by the stored index in the list for its gesture type.
        findViewById<TextView>(R.id.tv_doubleClickLeft).text = doubleClickWorks[gestureBean!!.doubleClickLeft]
        findViewById<TextView>(R.id.tv_doubleClickRight).text = doubleClickWorks[gestureBean!!.doubleClickRight]
        findViewById<TextView>(R.id.tv_longClickLeft).text = longClickWorks[gestureBean!!.longClickLeft]
        findViewById<TextView>(R.id.tv_longClickRight).text = longClickWorks[gestureBean!!.longClickRight]
        findViewById<TextView>(R.id.tv_threeClick).text = threeClickWorks[gestureBean!!.threeClick]
        // Loads homeBean.img into the header ImageView, passing R.mipmap.ic_shiyitu to
        // displayWithError.
        ImgLoader.displayWithError(this@GestureSettingActivity, homeBean!!.img, findViewById<ImageView>(R.id.iv_shiyitu), R.mipmap.ic_shiyitu)
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.gesture_settings)
        // This runs before init because init reads homeBean.id and homeBean.img.
        homeBean = JSONObject.parseObject(intent.getStringExtra("homeBean"), HomeBean::class.java)
        init()
        // Request codes map to rows: 100 is double-click left, 200 double-click right, 300
        // long-press left, 400 long-press right and 500 three-click. onActivityResult branches on
        // these codes. The "check" extra passes the current index so the chooser can mark it.
        findViewById<LinearLayout>(R.id.doubleClickLeft).setOnClickListener {
            val intent = Intent(this, DoubleClickChooseActivity::class.java)
            intent.putExtra("title", getString(R.string.double_click_left_ear))
            intent.putExtra("check", gestureBean!!.doubleClickLeft)
            startActivityForResult(intent, 100)
        }
        findViewById<LinearLayout>(R.id.doubleClickRight).setOnClickListener {
            val intent = Intent(this, DoubleClickChooseActivity::class.java)
            intent.putExtra("title", getString(R.string.double_click_right_ear))
            intent.putExtra("check", gestureBean!!.doubleClickRight)
            startActivityForResult(intent, 200)
        }
        findViewById<LinearLayout>(R.id.longClickLeft).setOnClickListener {
            val intent = Intent(this, LongClickChooseActivity::class.java)
            intent.putExtra("title", getString(R.string.long_press_left_ear))
            intent.putExtra("check", gestureBean!!.longClickLeft)
            startActivityForResult(intent, 300)
        }
        findViewById<LinearLayout>(R.id.longClickRight).setOnClickListener {
            val intent = Intent(this, LongClickChooseActivity::class.java)
            intent.putExtra("title", getString(R.string.long_press_right_ear))
            intent.putExtra("check", gestureBean!!.longClickRight)
            startActivityForResult(intent, 400)
        }
        // Unlike the other rows, no "title" extra is sent.
        findViewById<LinearLayout>(R.id.threeClick).setOnClickListener {
            val intent = Intent(this, ThreeClickChooseActivity::class.java)
            intent.putExtra("check", gestureBean!!.threeClick)
            startActivityForResult(intent, 500)
        }
    }

    /**
     * Only resultCode 200 is handled, and any other result leaves everything unchanged. The
     * connection check comes before the result is read, so while the device is disconnected the
     * choice is dropped after a toast and nothing is stored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            200 -> {
                if (!BleManager.getInstance().isConnected(homeBean!!.device_sn)) {
                    ToastUtil.show(getString(R.string.no_connection))
                    return
                }
                // Throws if data is null. If the "check" extra is missing, the index defaults to
                // 0.
                val check = data!!.getIntExtra("check", 0)
                var cmd = ""
                when (requestCode) {
                    100 -> {
                        gestureBean!!.doubleClickLeft = check
                        findViewById<TextView>(R.id.tv_doubleClickLeft).text = doubleClickWorks[gestureBean!!.doubleClickLeft]
                        // The command is the prefix, then the left code, then the right code. Both
                        // ears are always sent, so changing one side resends the other side's
                        // current value. For example, left 0 and right 2 give "BA2200" + "01" +
                        // "03" = "BA22000103".
                        cmd = bluetoothCmd[0] + doubleClickCmds[gestureBean!!.doubleClickLeft] + doubleClickCmds[gestureBean!!.doubleClickRight]
                        // When no device is registered under device_sn, the write is skipped. The
                        // bean is still changed and saved further down.
                        val bleDevice = DeviceManager.getInstance().get(homeBean!!.device_sn)
                        if (null != bleDevice) {
                            // Both callbacks only log. A failed write neither reverts the label
                            // nor stops the save.
                            write(bleDevice, cmd, object : BleWriteCallback() {
                                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                                    Log.i("BleManager", "onCharacteristicChanged, data:" + HexUtil.formatHexString(justWrite))
                                }

                                override fun onWriteFailure(exception: BleException?) {
                                    Log.i("BleManager", "onWriteFailure, data:$exception")
                                }
                            })
                        }
                    }
                    200 -> {
                        gestureBean!!.doubleClickRight = check
                        findViewById<TextView>(R.id.tv_doubleClickRight).text = doubleClickWorks[gestureBean!!.doubleClickRight]
                        cmd = bluetoothCmd[0] + doubleClickCmds[gestureBean!!.doubleClickLeft] + doubleClickCmds[gestureBean!!.doubleClickRight]
                        val bleDevice = DeviceManager.getInstance().get(homeBean!!.device_sn)
                        if (null != bleDevice) {
                            write(bleDevice, cmd, object : BleWriteCallback() {
                                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                                    // Logs the written bytes twice, once decoded as UTF-8 text and
                                    // once as hex.
                                    Log.i("BleManager", "" + String(justWrite!!, Charsets.UTF_8) + ":onCharacteristicChanged, data:" + HexUtil.formatHexString(justWrite))
                                }

                                override fun onWriteFailure(exception: BleException?) {
                                    Log.i("BleManager", "onWriteFailure, data:$exception")
                                }
                            })
                        }

                    }
                    300 -> {
                        gestureBean!!.longClickLeft = check
                        findViewById<TextView>(R.id.tv_longClickLeft).text = longClickWorks[gestureBean!!.longClickLeft]
                        // Long press uses the third prefix. For example, left 0 and right 3 give
                        // "BA2202" + "02" + "00" = "BA22020200".
                        cmd = bluetoothCmd[2] + longClickCmds[gestureBean!!.longClickLeft] + longClickCmds[gestureBean!!.longClickRight]
                        val bleDevice = DeviceManager.getInstance().get(homeBean!!.device_sn)
                        if (null != bleDevice) {
                            write(bleDevice, cmd, object : BleWriteCallback() {
                                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                                    Log.i("BleManager", "" + String(justWrite!!, Charsets.UTF_8) + ":onCharacteristicChanged, data:" + HexUtil.formatHexString(justWrite))
                                }

                                override fun onWriteFailure(exception: BleException?) {
                                    Log.i("BleManager", "onWriteFailure, data:$exception")
                                }
                            })
                        }
                    }
                    400 -> {
                        gestureBean!!.longClickRight = check
                        findViewById<TextView>(R.id.tv_longClickRight).text = longClickWorks[gestureBean!!.longClickRight]
                        cmd = bluetoothCmd[2] + longClickCmds[gestureBean!!.longClickLeft] + longClickCmds[gestureBean!!.longClickRight]
                        val bleDevice = DeviceManager.getInstance().get(homeBean!!.device_sn)
                        if (null != bleDevice) {
                            write(bleDevice, cmd, object : BleWriteCallback() {
                                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                                    Log.i("BleManager", "" + String(justWrite!!, Charsets.UTF_8) + ":onCharacteristicChanged, data:" + HexUtil.formatHexString(justWrite))
                                }

                                override fun onWriteFailure(exception: BleException?) {
                                    Log.i("BleManager", "onWriteFailure, data:$exception")
                                }
                            })
                        }
                    }
                    500 -> {
                        gestureBean!!.threeClick = check
                        findViewById<TextView>(R.id.tv_threeClick).text = threeClickWorks[gestureBean!!.threeClick]
                        // Three-click is a single setting, so its code fills both the left and
                        // right slots. For example, index 1 gives "BA2201" + "05" + "05" =
                        // "BA22010505".
                        cmd = bluetoothCmd[1] + threeClickCmds[gestureBean!!.threeClick] + threeClickCmds[gestureBean!!.threeClick]
                        val bleDevice = DeviceManager.getInstance().get(homeBean!!.device_sn)
                        if (null != bleDevice) {
                            write(bleDevice, cmd, object : BleWriteCallback() {
                                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                                    Log.i("BleManager", "" + String(justWrite!!, Charsets.UTF_8) + ":onCharacteristicChanged, data:" + HexUtil.formatHexString(justWrite))
                                }

                                override fun onWriteFailure(exception: BleException?) {
                                    Log.i("BleManager", "onWriteFailure, data:$exception")
                                }
                            })
                        }
                    }
                }
                // Runs after every resultCode-200 branch, including request codes not listed
                // above. The bean is then saved unchanged, whatever the BLE write outcome, and
                // init reads it back on the next launch.
                SpUtil.getInstance().setStringValue("headSet_" + homeBean!!.id, JSONObject.toJSONString(gestureBean))
            }
        }
    }


}
