/*
 * Shows an equalizer screen with two three-column grids, one for twelve built-in presets and one
 * for user-saved custom curves, and sends the chosen curve to a BLE headset. On start it
 * subscribes to a notify characteristic and asks the device for its current mode. The reply sets
 * selectId, and initCustomer followed by initList turns that value into highlighted tiles. A tap
 * in either grid clears every flag in both lists, saves the choice under eq_select_id, and builds
 * a BA31 command that sendCmd or sendCmd2 writes, depending on whether the device name contains
 * AT20. Custom curves are stored as JSON in shared preferences and reloaded when the custom editor
 * returns result 200, and a Bluetooth-off broadcast opens MainActivity.
 */
package com.ct.bluetooth.activitys.device.model.eq

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.activitys.device.model.eq.customeq.CustomEqActivity
import com.ct.bluetooth.adapters.EqAdapter
import com.ct.bluetooth.bean.EqBaseData
import com.ct.bluetooth.bean.EqBean
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.utils.DeviceManager
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.bluetooth.utils.toHex
import com.ct.bluetooth.utils.toHex2Byte
import com.ct.bluetooth.utils.write

class EqModelActivity : BaseActivity() {

    /**
     * Preset grid adapter, assigned only in initList, which runs only after a mode reply has been
     * parsed. Code outside that path must check isInitialized before it touches this adapter.
     */
    lateinit var mAdapter: EqAdapter
    /**
     * Custom grid adapter, replaced by a new instance each time initCustomer runs. The preset
     * click handler reads it without a check, which holds because initList is only ever called
     * right after initCustomer.
     */
    private lateinit var mCustomAdapter: EqAdapter
    /**
     * Holds the selection taken from the device or from eq_select_id. The saved value is a preset
     * id from 0 to 11 or, for a custom curve, 20 plus its list index, and the comparisons against
     * 13 tell the two ranges apart.
     */
    private var selectId = 0
    /**
     * Pairs with the registerReceiver call in initViewsAndEvents, so the receiver is unregistered
     * when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(bluetoothStateReceiver)
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_eq
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        findViewById<TextView>(R.id.titleView).text = getString(R.string.eq_mode)
        findViewById<ImageView>(R.id.btn_back).setImageResource(R.mipmap.ic_chevron_left_48px)
        findViewById<TextView>(R.id.titleView).setTextColor(resources.getColor(R.color.white))
        findViewById<FrameLayout>(R.id.fl).setBackgroundResource(R.color.black)
        // Opens the custom-curve editor with request code 200, the same code onActivityResult
        // checks before it reloads the custom grid.
        findViewById<LinearLayout>(R.id.ll_addCustom).setOnClickListener {
           val intent =  Intent(this,CustomEqActivity::class.java)
            startActivityForResult(intent,200)

        }
        // homeBean is parsed before getEQnotify runs because that call, and every later BLE call
        // here, reads homeBean!!.device_sn.
        homeBean = JSONObject.parseObject(
            intent.getStringExtra("homeBean"),
            HomeBean::class.java
        )
        // The subscription is requested before any mode query, so the reply to that query can
        // arrive through onCharacteristicChanged.
        getEQnotify()
        // The saved id is applied here and read again by initCustomer. When a saved value exists,
        // it overrides the selection parsed from the device each time the grids are built.
        val savedSelectId = SpUtil.getInstance().getStringValue("eq_select_id")
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(bluetoothStateReceiver, filter)
        if (!TextUtils.isEmpty(savedSelectId)) {
            // toInt throws on a non-numeric string. Only the decimal ids written by the click
            // handlers, such as 5 or 22, are expected under this key.
            selectId = savedSelectId.toInt()
        }
        if (null != homeBean){
            val deviceName = homeBean?.device_name
            if (deviceName != null) {
                // Devices whose name contains AT20 get a second raw-characteristic query after one
                // second, and all other devices get getEQmode. A null name sends neither, leaving
                // only the query triggered by onNotifySuccess.
                when {
                    deviceName.contains("AT20") -> {
                        Handler(Looper.getMainLooper()).postDelayed({
                            getEQmode2()
                        }, 1000)
                    }
                    else -> {
                        getEQmode()
                    }
                }
            }
        }

    }

    /**
     * Subscribes to characteristic FAFE000B under service FAFE0001 on the device looked up by
     * serial. In this class, onCharacteristicChanged is the only place that reads a mode answer
     * back from that characteristic.
     */
    private fun getEQnotify(){
        BleManager.getInstance().notify(
            DeviceManager.getInstance().get(homeBean!!.device_sn),
            "FAFE0001-0000-0001-8000-000000001AFB",
            "FAFE000B-0000-0001-8000-000000001AFB",
            object : BleNotifyCallback() {
                // The mode query is sent only after the subscription succeeds, so an answer cannot
                // arrive before notifications are on.
                override fun onNotifySuccess() {
                    getEQmode2()


                }

                override fun onNotifyFailure(exception: BleException) {
                    Log.i("BleManager", "notify failure")
                }

                override fun onCharacteristicChanged(data: ByteArray) {
                    val dataHex = HexUtil.formatHexString(data)
                    // With fewer than six hex characters there is no third byte, so the query is
                    // sent again instead of being parsed. For example, a one-byte notification
                    // formats to two characters and triggers another getEQmode2.
                    if (dataHex.length < 6) {
                        getEQmode2()
                        return
                    }
                    // The third byte is parsed as hexadecimal and shifted up by one. For example,
                    // a notification formatted as ba3004 gives the substring 04, index 4 and
                    // selectId 5, which initCustomer then replaces if a saved id exists.
                    val index = dataHex.substring(4, 6).toInt(16)
                    selectId = index + 1
                    // initCustomer runs before initList because the preset click handler uses
                    // mCustomAdapter without an initialization check.
                    initCustomer()
                    initList()

                }

            })
    }
    /**
     * Writes the two bytes BA 30 directly to characteristic FAFE000A. Nothing here reads an
     * answer; parsing happens only in the FAFE000B notify callback set up by getEQnotify.
     */
    private fun getEQmode2(){
        BleManager.getInstance().write(
            DeviceManager.getInstance().get(homeBean!!.device_sn),
            "FAFE0001-0000-0001-8000-000000001AFB",
            "FAFE000A-0000-0001-8000-000000001AFB",
            byteArrayOf(0xba.toByte(), 0x30.toByte()),
            object : BleWriteCallback() {
                // Success only logs the written bytes, and the selection is updated only from the
                // notify callback.
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                    Log.i(
                        "BleManager",
                        "onCharacteristicChanged-" + "FAFE000A-0000-0001-8000-000000001AFB" + ", data:" + HexUtil.formatHexString(
                            justWrite
                        )
                    )
                }

                // A failed write is dropped without a retry or a message, so the grids stay
                // unbuilt until a later reply is parsed.
                override fun onWriteFailure(exception: BleException) {
                }
            })
    }
    /**
     * Receives the adapter state changes registered in initViewsAndEvents. A null intent gives a
     * null state, and only STATE_OFF acts, so the turning-on, on and turning-off states are
     * ignored.
     */
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            if (state == BluetoothAdapter.STATE_OFF) {
                startActivity(Intent(application, MainActivity::class.java))
            }
        }
    }

    /**
     * Sends BA30 through the write extension on the device looked up by serial, and sends nothing
     * when DeviceManager has no device for that serial. The parse below reads the bytes handed to
     * onWriteSuccess, not a notification.
     */
    private fun getEQmode() {
        val device = DeviceManager.getInstance().get(homeBean!!.device_sn)
        if (device != null) {
            device.write(
                "BA30",
                object : BleWriteCallback() {
                    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                        val dataHex = HexUtil.formatHexString(justWrite)
                        Log.i(
                            "BleManager",
                            "onCharacteristicChanged-BA30" + ", data:" + dataHex
                        )
                        // When the hex has fewer than six characters, substring throws and the
                        // empty catch swallows the error, so neither grid is built on this path.
                        // Otherwise the third byte is used directly, without the +1 the notify
                        // path adds; for example, 03 sets selectId to 3.
                        try {
                            selectId = dataHex.substring(4, 6).toInt(16)
                            initCustomer()
                            initList()
                        } catch (e: Exception) {

                        }
                    }

                    override fun onWriteFailure(exception: BleException) {
                        Log.i("BleManager", "onWriteFailure-BA02" + ", data:" + exception)
                    }
                }
            )
        }
    }

    /**
     * Device record parsed from the homeBean extra. Its device_sn keys both the DeviceManager
     * lookup and the connection checks, and its device_name chooses between the two command paths.
     */
    var homeBean: HomeBean? = null

    /**
     * Only the editor's result code 200 reloads the custom list from preferences; the preset grid
     * and the current highlight are left as they are.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == 200) {
            initCustomer()
        }
    }

    /**
     * Rebuilds the custom grid from the JSON stored under custom_eq_list_data_temp, attaching a
     * new adapter and new listeners on every call. An empty or missing string gives an empty grid.
     */
    private fun initCustomer() {
        val customEqList =
            SpUtil.getInstance().getStringValue("custom_eq_list_data_temp")
        val savedSelectId = SpUtil.getInstance().getStringValue("eq_select_id")
        // The saved selection overrides whatever selectId held, including a value just parsed from
        // the device.
        if (!TextUtils.isEmpty(savedSelectId)) {
            selectId = savedSelectId.toInt()
        }

        mCustomAdapter = if (TextUtils.isEmpty(customEqList)) {
            EqAdapter(mutableListOf())
        } else {
            val customEqs = JSONObject.parseArray(
                customEqList,
                EqBean::class.java
            )
            // A custom tile is marked only when selectId is above 13 and its index equals selectId
            // minus 20. For example, a saved 22 marks index 2, while a saved 5 marks nothing
            // because 5 is a preset id.
            customEqs.forEachIndexed { i, bean ->
                bean.isSelect = i == selectId - 20 && selectId > 13
            }
            EqAdapter(customEqs)
        }
        val gridLayoutManager = GridLayoutManager(mContext, 3)
        gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_custome).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.rv_custome).adapter = mCustomAdapter
        // A long press asks for confirmation, then removes the entry from the adapter's list and
        // writes the remaining list back as JSON under the same key. This means the deletion still
        // holds the next time initCustomer reloads the grid.
        mCustomAdapter.setOnItemLongClickListener { adapter, view, i ->
            val eqBean = mCustomAdapter.getItem(i)
            val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.delete_reminder)
                .setMessage("${getString(R.string.sure_delete)} ${eqBean?.title} ？")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { _, _ ->
                    val data = mCustomAdapter.data
                    data.remove(eqBean)
                    SpUtil.getInstance().setStringValue(
                        "custom_eq_list_data_temp",
                        JSONObject.toJSONString(data)
                    )
                    // notifyItemRemoved animates only this row, and the rows after position i move
                    // up one place.
                    mCustomAdapter.notifyItemRemoved(i)
                }
                .show()
            // The dialog buttons exist only after show(), so their colors are set after the dialog
            // is built.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(android.R.color.darker_gray))
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.black))

            true
        }
        // Tapping a custom curve needs a live connection and ignores a tile that is already
        // selected. It then clears every flag in both lists, so exactly one tile stays highlighted
        // across the two grids.
        mCustomAdapter.setOnItemClickListener { adapter, view, i ->
            if (!BleManager.getInstance().isConnected(homeBean!!.device_sn)) {
                ToastUtil.show(getString(R.string.no_connection))
                return@setOnItemClickListener
            }
            val eqBean = mCustomAdapter.getItem(i)!!
            if (eqBean.isSelect) {
                return@setOnItemClickListener
            }
            mCustomAdapter.data.forEach {
                it.isSelect = false
            }
            eqModels.forEach {
                it.isSelect = false
            }
            eqBean.isSelect = true
            // The saved value is 20 plus the list position, which keeps it above the 13 threshold
            // used by initList and initCustomer. For example, the first custom tile saves 20.
            SpUtil.getInstance().setStringValue("eq_select_id", (20+i).toString())
            // selectId takes the bean's own id here, while the stored value is based on the
            // position, so the two can differ until initCustomer reads the stored value back.
            selectId = eqBean.id
            mCustomAdapter.notifyDataSetChanged()
            // The preset grid exists only once a headset answer has built it.
            if (::mAdapter.isInitialized) mAdapter.notifyDataSetChanged()
            // Uses the same device-name split as at startup: AT20 names go through sendCmd2 and
            // all others through sendCmd. A null name sends nothing.
            homeBean?.let {
                val deviceName = it.device_name
                if (deviceName != null) {
                    when {
                        deviceName.contains("AT20") -> {
                            sendCmd2(eqBean)
                        }
                        else -> {
                            sendCmd(eqBean)
                        }
                    }
                }
            }

        }

    }


    /**
     * Builds the BA31 set command as a hex string. It starts with the prefix and the curve id
     * through toHex, then adds each band's prepared cmdStr, or, when a band has no cmdStr, a
     * computed group of frequency, gain, Q and filter type, each passed through toHex2Byte. Every
     * built-in preset band has a non-empty cmdStr, so only bands without one use the computed
     * branch.
     */
    private fun sendCmd(
        eqBean: EqBean
    ) {
        val sb = StringBuffer("BA31")
        sb.append(eqBean.id.toHex())
        eqBean.eqData.forEach {
            if (!TextUtils.isEmpty(it.cmdStr)){
                sb.append(it.cmdStr)
            }else{
                //动态频率
                sb.append(it.freq.toHex2Byte()) //频率
                // Gain is multiplied by ten and offset by 120 before encoding, so a gain of -2
                // gives 100, 0 gives 120 and 3 gives 150.
                sb.append((((it.gain * 10) + 120)).toHex2Byte()) //增益
                // Q is multiplied by ten and truncated to an Int, so 0.3 becomes 3 and 0.5 becomes
                // 5.
                sb.append(((it.qValue * 10).toInt()).toHex2Byte()) // Q值
                sb.append(it.filter.toHex2Byte()) // 类型
            }

        }
        // Written through the device's write extension as a hex string. When the serial has no
        // device in DeviceManager, nothing is sent and no message is shown.
        val device = DeviceManager.getInstance().get(homeBean!!.device_sn)
        if (device != null) {
            device.write(
                sb.toString(),
                object : BleWriteCallback() {
                    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                        Log.i(
                            "BleManager",
                            "onCharacteristicChanged, data:" + HexUtil.formatHexString(justWrite)
                        )
                    }
                    override fun onWriteFailure(exception: BleException) {
                        Log.i("BleManager", "onWriteFailure, data:$exception")
                    }
                }
            )
        }
    }
    /**
     * Builds the same BA31 payload as sendCmd, converts it to bytes with HexUtil, and writes it
     * directly to characteristic FAFE000A. This is the path used for devices whose name contains
     * AT20.
     */
    private fun sendCmd2(
        eqBean: EqBean
    ) {
        val sb = StringBuffer("BA31")
        sb.append(eqBean.id.toHex())
        eqBean.eqData.forEach {
            if (!TextUtils.isEmpty(it.cmdStr)){
                sb.append(it.cmdStr)
            }else{
                //动态频率
                sb.append(it.freq.toHex2Byte()) //频率
                sb.append((((it.gain * 10) + 120)).toHex2Byte()) //增益
                sb.append(((it.qValue * 10).toInt()).toHex2Byte()) // Q值
                sb.append(it.filter.toHex2Byte()) // 类型
            }

        }
        BleManager.getInstance().let {
            // The device is looked up twice by serial, once for the null check and once for the
            // write itself.
            if (DeviceManager.getInstance().get(homeBean!!.device_sn) != null) {
                it.write(
                    DeviceManager.getInstance().get(homeBean!!.device_sn),
                    "FAFE0001-0000-0001-8000-000000001AFB",
                    "FAFE000A-0000-0001-8000-000000001AFB",
                    HexUtil.hexStringToBytes(sb.toString()),

                    object : BleWriteCallback() {
                        override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                            Log.i(
                                "BleManager",
                                "onCharacteristicChanged-设置EQ2, data:" + HexUtil.formatHexString(justWrite)
                            )
                        }

                        override fun onWriteFailure(exception: BleException) {
                        }
                    }
                )
            }
        }
    }

    /**
     * Marks the preset whose id equals selectId when selectId is below 13, then binds a new
     * adapter and click handler to the preset grid. It only sets flags and never clears them, so
     * an earlier highlight in eqModels remains unless a click handler has cleared it.
     */
    private fun initList() {
        eqModels.forEach {
            if (it.id == selectId && selectId < 13) {
                it.isSelect = true
            }
        }

        // The cast holds because eqModels is built with mutableListOf, so the adapter and both
        // click handlers read and change the same list.
        mAdapter = EqAdapter(eqModels as MutableList<EqBean>)
        val gridLayoutManager = GridLayoutManager(mContext, 3)
        gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // Follows the same steps as the custom click handler: check the connection, skip a tile
        // that is already selected, clear both lists, mark this preset, then send its curve.
        mAdapter.setOnItemClickListener { adapter, view, i ->
            if (!BleManager.getInstance().isConnected(homeBean!!.device_sn)) {
                ToastUtil.show(getString(R.string.no_connection))
                return@setOnItemClickListener
            }
            val eqBean = mAdapter.getItem(i)!!
            if (eqBean.isSelect) {
                return@setOnItemClickListener
            }
           mCustomAdapter.data.forEach {
                it.isSelect = false
            }
            eqModels.forEach {
                it.isSelect = false
            }
            eqBean.isSelect = true
            // Preset ids 0 to 11 are saved unchanged and stay below 13, so initList highlights
            // them on the next build and initCustomer leaves every custom tile unmarked.
            SpUtil.getInstance().setStringValue("eq_select_id", eqBean.id.toString())
            selectId = eqBean.id
            mAdapter.notifyDataSetChanged()
            mCustomAdapter.notifyDataSetChanged()
            homeBean?.let {
                val deviceName = it.device_name
                if (deviceName != null) {
                    when {
                        deviceName.contains("AT20") -> {
                            sendCmd2(eqBean)
                        }
                        else -> {
                            sendCmd(eqBean)
                        }
                    }
                }
            }
        }
    }

    /**
     * Twelve built-in presets with ids 0 to 11, each listing ten bands from 32 to 16000. The list
     * is built lazily because getString needs the activity's resources, and its isSelect flags
     * persist for the lifetime of the activity.
     */
    private val eqModels: List<EqBean> by lazy {
        mutableListOf(
            //原音
            EqBean(
                0,
                getString(R.string.original_sound),
                R.mipmap.ic_yuanyin_normal,
                R.mipmap.ic_yuanyin_select, mutableListOf(
                    EqBaseData(32, -2, 0.3f, 2, "2000780003000200"),
                    EqBaseData(62, -2, 0.2f, 2, "3E00780002000200"),
                    EqBaseData(125, -2, 0.3f, 2, "7D00780003000200"),
                    EqBaseData(250, -2, 0.3f, 2, "FA00780003000200"),
                    EqBaseData(500, -2, 0.3f, 2, "10FA780003000200"),
                    EqBaseData(1000, -2, 0.3f, 2, "30E8780003000200"),
                    EqBaseData(2000, -2,0.3f, 2, "70D0780003000200"),
                    EqBaseData(4000, -2, 0.3f, 2, "F0A0780003000200"),
                    EqBaseData(8000, -2, 0.5f,  2, "1F40780005000200"),
                    EqBaseData(16000, -2, 0.5f, 2, "3E80780005000200")
                )
            ),

            //JingDian 经典
            EqBean(
                1,
                getString(R.string.baseua_classic),
                R.mipmap.ic_jingdian_normal,
                R.mipmap.ic_jingdian_select, mutableListOf(
                    EqBaseData(32, -4, 0.3f, 2, "2000500003000200"),
                    EqBaseData(62, -3, 0.2f, 2, "3E005a0002000200"),
                    EqBaseData(125, -5, 0.3f, 2, "7D00460003000200"),
                    EqBaseData(250, -3, 0.3f, 2, "FA00640003000200"),
                    EqBaseData(500, -2, 0.3f, 2, "10FA640003000200"),
                    EqBaseData(1000, -2, 0.3f,2, "30E8500003000200"),
                    EqBaseData(2000, -1, 0.3f,  2, "70D0780003000200"),
                    EqBaseData(4000, -1, 0.3f,  2, "F0A0780003000200"),
                    EqBaseData(8000, 3, 0.5f,  2, "1F40B40005000200"),
                    EqBaseData(16000, 3, 0.5f,2, "3E80B40005000200")
                )
            ),

            //DiYin 低音
            EqBean(
                2,
                getString(R.string.super_bass),
                R.mipmap.ic_diyin_normal,
                R.mipmap.ic_diyin_select, mutableListOf(
                    EqBaseData(32, 0, 0.3f, 2, "2000780003000200"),
                    EqBaseData(62, 1, 0.2f, 2, "3E008C0002000200"),
                    EqBaseData(125, -1, 0.3f,  2, "7D008C0003000200"),
                    EqBaseData(250, -1,  0.3f, 2, "FA00780003000200"),
                    EqBaseData(500, -4, 0.3f,  2, "10FA460003000200"),
                    EqBaseData(1000, -5,  0.3f, 2, "30E83C0003000200"),
                    EqBaseData(2000, -5, 0.3f, 2, "70D0460003000200"),
                    EqBaseData(4000, -3, 0.3f,  2, "F0A05A0003000200"),
                    EqBaseData(8000, 2, 0.5f, 2, "1F408C0005000200"),
                    EqBaseData(16000, 4, 0.5f, 2, "3E80AA0005000200")
                )
            ),

            //YingYuan 影院
            EqBean(
                3,
                getString(R.string.theater),
                R.mipmap.ic_yingyuan_normal,
                R.mipmap.ic_yingyuan_select, mutableListOf(
                    EqBaseData(32, -3, 0.3f, 2, "2000820003000200"),
                    EqBaseData(62, -3, 0.2f, 2, "3E00780002000200"),
                    EqBaseData(125, -3, 0.3f,  2, "7D00780003000200"),
                    EqBaseData(250, -1,  0.3f,  2, "FA00A00003000200"),
                    EqBaseData(500, -1, 0.3f,  2, "10FAAA0003000200"),
                    EqBaseData(1000, -1, 0.3f, 2, "30E8960003000200"),
                    EqBaseData(2000, -1, 0.3f, 2, "70D0B40003000200"),
                    EqBaseData(4000, 1,  0.3f, 2, "F0A0960003000200"),
                    EqBaseData(8000, 0,  0.5f, 2, "1F40780005000200"),
                    EqBaseData(16000, 1, 0.5f, 2, "3E80820005000200"),
                )
            ),

            //HiFi 场地
            EqBean(
                4,
                getString(R.string.hifi_site),
                R.mipmap.ic_hifi_normal,
                R.mipmap.ic_hifi_select, mutableListOf(
                    EqBaseData(32, -2,  0.3f, 2, "20005A0003000200"),
                    EqBaseData(62, 0,  0.2f, 2, "3E00780002000200"),
                    EqBaseData(125, -2,  0.3f,  2, "7D006E0003000200"),
                    EqBaseData(250, -3, 0.3f, 2, "FA00780003000200"),
                    EqBaseData(500, -1, 0.3f,  2, "10FA6E0003000200"),
                    EqBaseData(1000, 0, 0.3f, 2, "30E8780003000200"),
                    EqBaseData(2000, 1,0.3f, 2, "70D08C0003000200"),
                    EqBaseData(4000, 1, 0.3f, 2, "F0A0960003000200"),
                    EqBaseData(8000, 2, 0.5f, 2, "1F40A00005000200"),
                    EqBaseData(16000, 3, 0.5f, 2, "3E80AA0005000200")
                )
            ),

            //QingXi 清晰
            EqBean(
                5,
                getString(R.string.clear_voice),
                R.mipmap.ic_rensheng_normal,
                R.mipmap.ic_rensheng_select, mutableListOf(
                    EqBaseData(32, -6,  0.3f, 2, "20003C0003000200"),
                    EqBaseData(62, -3,  0.2f, 2, "3E005A0002000200"),
                    EqBaseData(125, -5, 0.3f,  2, "7D00640003000200"),
                    EqBaseData(250, -2,  0.3f, 2, "FA00640003000200"),
                    EqBaseData(500, 1, 0.3f,  2, "10FA780003000200"),
                    EqBaseData(1000, 2, 0.3f, 2, "30E8780003000200"),
                    EqBaseData(2000, 1, 0.3f,  2, "70D0780003000200"),
                    EqBaseData(4000, 1, 0.3F,  2, "F0A0780003000200"),
                    EqBaseData(8000, -4, 0.5f,  2, "1F40500005000200"),
                    EqBaseData(16000, -6, 0.5f, 2, "3E803C0005000200")
                )
            ),

            //DJ
            EqBean(
                6,
                getString(R.string.dj),
                R.mipmap.ic_dj_normal,
                R.mipmap.ic_dj_select, mutableListOf(
                    EqBaseData(32, -3, 0.3f, 2, "2000780003000200"),
                    EqBaseData(62, 0, 0.2f, 2, "3E00820002000200"),
                    EqBaseData(125, -1, 0.3f, 2, "7D00820003000200"),
                    EqBaseData(250, -1,0.3f,  2, "FA00A00003000200"),
                    EqBaseData(500, -1, 0.3f, 2, "10FA780003000200"),
                    EqBaseData(1000, -3, 0.3f, 2, "30E8780003000200"),
                    EqBaseData(2000, -3,  0.3f, 2, "70D05A0003000200"),
                    EqBaseData(4000, 1, 0.3f, 2, "F0A0780003000200"),
                    EqBaseData(8000, 2,  0.5f, 2, "1F408C0005000200"),
                    EqBaseData(16000, 4, 0.5f, 2, "3E80AA0005000200")
                )
            ),

            //Gudian 古典
            EqBean(
                7,
                getString(R.string.classical_allusion),
                R.mipmap.ic_gudian_normal,
                R.mipmap.ic_gudian_select, mutableListOf(
                    EqBaseData(32, -1, 0.3f, 2, "2000820003000200"),
                    EqBaseData(62, -1, 0.2f, 2, "3E00780002000200"),
                    EqBaseData(125, -3, 0.3f,  2, "7D00640003000200"),
                    EqBaseData(250, 2, 0.3f,  2, "FA00A00003000200"),
                    EqBaseData(500, -1, 0.3f,  2, "10FA780003000200"),
                    EqBaseData(1000, -1,0.3f, 2, "30E8780003000200"),
                    EqBaseData(2000, 1,  0.3f, 2, "70D0780003000200"),
                    EqBaseData(4000, 1,  0.3f, 2, "F0A0780003000200"),
                    EqBaseData(8000, 2, 0.5f, 2, "1F408C0005000200"),
                    EqBaseData(16000, 2,  0.5f,2, "3E808C0005000200")
                )
            ),

            //JueShi 爵士
            EqBean(
                8,
                getString(R.string.knight),
                R.mipmap.ic_jueshi_normal,
                R.mipmap.ic_jueshi_select, mutableListOf(
                    EqBaseData(32, 0,  0.3f, 2, "2000960003000200"),
                    EqBaseData(62, -3, 0.2f, 2, "3E00640002000200"),
                    EqBaseData(125, -1,  0.3f, 2, "7D00780003000200"),
                    EqBaseData(250, -1, 0.3f, 2, "FA00780003000200"),
                    EqBaseData(500, -3, 0.3f, 2, "10FA640003000200"),
                    EqBaseData(1000, -2, 0.3f,  2, "30E86E0003000200"),
                    EqBaseData(2000, -1,  0.3f, 2, "70D0780003000200"),
                    EqBaseData(4000, 0, 0.3f, 2,  "F0A0960003000200"),
                    EqBaseData(8000, -1,  0.5f,2, "1F40AA0005000200"),
                    EqBaseData(16000, -2, 0.5f,2, "3E80B40005000200")
                )
            ),

            //GaoYin 高音
            EqBean(
                9,
                getString(R.string.treble_boost),
                R.mipmap.ic_gaoyin_normal,
                R.mipmap.ic_gaoyin_select, mutableListOf(
                    EqBaseData(32, -5, 0.3f, 2, "2000460003000200"),
                    EqBaseData(62, -4, 0.2f, 2, "3E00500002000200"),
                    EqBaseData(125, -5,  0.3f, 2, "7D00460003000200"),
                    EqBaseData(250, -2,  0.3f, 2, "FA00640003000200"),
                    EqBaseData(500, 0,  0.3f, 2, "10FA780003000200"),
                    EqBaseData(1000, 0, 0.3f, 2, "30E8780003000200"),
                    EqBaseData(2000, 2,  0.3f, 2, "70D0980003000200"),
                    EqBaseData(4000, 2,  0.3f, 2, "F0A0A00003000200"),
                    EqBaseData(8000, 3,  0.5f, 2, "1F40AA0005000200"),
                    EqBaseData(16000, 4,  0.5f,2, "3E80B40005000200")
                )
            ),

            //LiuXing 流行
            EqBean(
                10,
                getString(R.string.prevalent),
                R.mipmap.ic_liuxing_normal,
                R.mipmap.ic_liuxing_select, mutableListOf(
                    EqBaseData(32, -3,  0.3f, 2, "2000A00003000200"),
                    EqBaseData(62, -2,  0.2f, 2, "3E00820002000200"),
                    EqBaseData(125, -3, 0.3f,  2, "7D00780003000200"),
                    EqBaseData(250, -2, 0.3f, 2, "FA00640003000200"),
                    EqBaseData(500, -4, 0.3f, 2, "10FA500003000200"),
                    EqBaseData(1000, -4, 0.3f,  2, "30E8500003000200"),
                    EqBaseData(2000, -2, 0.3f,2, "70D0640003000200"),
                    EqBaseData(4000, 0, 0.3f,  2, "F0A0780003000200"),
                    EqBaseData(8000, 1, 0.5f,  2, "1F40820005000200"),
                    EqBaseData(16000, 2,  0.5f,2, "3E808C0005000200")
                )
            ),

            // Yaogun 摇滚经典
            EqBean(
                11,
                getString(R.string.rock_classic),
                R.mipmap.ic_yaoguang_normal,
                R.mipmap.ic_yaogun_select, mutableListOf(
                    EqBaseData(32, -4, 0.3f, 2, "20006E0003000200"),
                    EqBaseData(62, -3, 0.2f, 2, "3E00780002000200"),
                    EqBaseData(125, -3,  0.3f, 2, "7D008C0003000200"),
                    EqBaseData(250, 1, 0.3f, 2, "FA00A00003000200"),
                    EqBaseData(500, -3, 0.3f,  2, "10FA640003000200"),
                    EqBaseData(1000, -2, 0.3f,  2, "30E8640003000200"),
                    EqBaseData(2000, -1,  0.3f,2, "70D0780003000200"),
                    EqBaseData(4000, 0,  0.3f, 2, "F0A0780003000200"),
                    EqBaseData(8000, 4,  0.5f, 2, "1F40B40005000200"),
                    EqBaseData(16000, 4, 0.5f, 2, "3E80B40005000200")
                )
            )
        )
    }

}
