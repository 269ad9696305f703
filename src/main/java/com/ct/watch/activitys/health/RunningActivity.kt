/*
 * Runs a workout screen: a map that follows the user's location, a draggable bottom sheet of
 * training figures, and start, pause, resume and stop buttons that send movement commands to the
 * watch connection found under the "address" extra. The iv_running tag holds the workout state.
 * The click handler advances it, and onBackPressed reads it to ignore Back once a workout has
 * started. Starting a workout posts a countdown message to mHandler, which re-posts itself each
 * second until it ends. Training updates from the connection's listener are posted to the UI
 * thread to fill the text views, and onDestroy removes the listener.
 */
package com.ct.watch.activitys.health

import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.MyLocationStyle
import com.alibaba.fastjson.JSONObject
import com.crrepa.ble.conn.bean.CRPHistoryTrainingInfo
import com.crrepa.ble.conn.bean.CRPTrainingInfo
import com.crrepa.ble.conn.listener.CRPTrainingChangeListener
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.watch.utils.DeviceConnectManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.watch_activity_running.*

class RunningActivity : BaseActivity() {

    // Device address from the launching intent; every DeviceConnectManager lookup on this screen
    // uses it as the key.
    private var address:String? = null

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        // The MapView must get onCreate with the saved state before its map is used, and the
        // overrides below pass on the other lifecycle calls.
        mMapview.onCreate(savedInstanceState)
        mMapview.map.apply {
            onMapInit(this)
        }
        address = intent.getStringExtra("address")
        val mBottomSheetBehavior = BottomSheetBehavior.from<View>(bottom_sheet)
        mBottomSheetBehavior.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                //这里是bottomSheet 状态的改变回调
                Log.i("onStateChanged", newState.toString())
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                //这里是拖拽中的回调，slideOffset为0-1
                Log.i("onSlide", slideOffset.toString())
                // Past the half-way point the big timer replaces the info row, and the alphas
                // below fade them across each other.
                if(slideOffset > 0.5){
                    tv_time.visibility = View.VISIBLE
                    ll_info.visibility = View.INVISIBLE
                }else{
                    tv_time.visibility = View.INVISIBLE
                    ll_info.visibility = View.VISIBLE
                }
                // Worked example: at slideOffset 0.3, ll_info alpha is 1-0.6=0.4 and tv_time alpha
                // is 0.3; at 0.75, tv_time alpha is 0.75 and ll_info is already INVISIBLE.
                ll_info.alpha = 1-slideOffset*2
                tv_time.alpha = slideOffset
                tv_km.alpha = slideOffset
                ll_count.alpha = slideOffset
                ll_danwei.alpha = slideOffset
                rl_opt.alpha = slideOffset
                tv_danwei.alpha = slideOffset

            }
        })
        // The sheet starts fully expanded.
        mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        iv_stop.setOnClickListener {
            // Stop sends state -1 if a connection exists, and the screen finishes either way.
            val connection = DeviceConnectManager.instance.get(address!!)
            connection?.apply {
                setMovementState(-1)
            }
            finish()
        }
        // iv_running tag: null/0 = not started, 1 = running, 2 = paused
        iv_running.setOnClickListener {
            // Start sends startMovement(0x01), shows the stop button, hides the back arrow and
            // begins the countdown with obj 4 after one second.
            if(iv_running.tag == null || iv_running.tag == 0){
                val connection = DeviceConnectManager.instance.get(address!!)
                connection?.apply {
                    startMovement(0x01)
                }
                iv_running.tag = 1
                iv_stop.visibility = View.VISIBLE
                iv_running.setImageResource(R.mipmap.watch_ic_stop)
                iv_back.visibility = View.GONE
                var message = Message()
                message.what = 200
                message.obj = 4
                mHandler.sendMessageDelayed(message,1000)
            }else if(iv_running.tag == 1){
                // From running (1), this moves to paused (2); the branch below resumes with -3 and
                // returns to 1.
                val connection = DeviceConnectManager.instance.get(address!!)
                connection?.apply {
                    setMovementState(-2)
                }
                iv_running.tag = 2
                iv_running.setImageResource(R.mipmap.new_ic_running)
            }else if(iv_running.tag == 2){
                val connection = DeviceConnectManager.instance.get(address!!)
                connection?.apply {
                    setMovementState(-3)
                }
                iv_running.tag = 1
              iv_running.setImageResource(R.mipmap.watch_ic_stop)
            }
        }
        val connection = DeviceConnectManager.instance.get(address!!)
        connection?.apply {

            // Both callbacks log the received data, and only live training updates reach the UI.
            setTrainingListener(object : CRPTrainingChangeListener{
                override fun onHistoryTrainingChange(infos: MutableList<CRPHistoryTrainingInfo>?) {
                    Log.i("onTrainingChange1", JSONObject.toJSONString(infos))
                }

                override fun onTrainingChange(info: CRPTrainingInfo?) {
                    Log.i("onTrainingChange1", JSONObject.toJSONString(info))
                    // Posting through the view runs the update on the UI thread, so the listener's
                    // calling thread does not matter.
                    iv_running.post(object :Runnable{
                        override fun run() {
                            // If info is null, each field shows the text "null".
                            tv_time.text = info?.validTime.toString()
                            tv_kcal.text = info?.calories.toString()
                            tv_km.text = info?.distance.toString()
                            tv_step.text = info?.steps.toString()
                            tv_pacing.text = info?.validTime.toString()
                        }

                    })
                }
            })
        }
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_running
    }

    override fun onResume() {
        super.onResume()
        if(mMapview!=null)mMapview.onResume()
    }

    // Sets continuous location with a rotating marker, refreshed every 2000 ms, and turns on the
    // location layer and the compass.
    private fun onMapInit(aMap: AMap) {
        Log.d("HuaweiMap", "onMapReady: ")
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE)
        myLocationStyle.interval(2000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        aMap.setMyLocationStyle(myLocationStyle)
        aMap.uiSettings.isMyLocationButtonEnabled = false //隐藏定位按钮
        aMap.isMyLocationEnabled = true
        aMap.uiSettings.isZoomControlsEnabled = false //隐藏缩放图标按钮
        aMap.uiSettings.isCompassEnabled = true
        aMap.uiSettings.isMyLocationButtonEnabled = true
        // Zooms to level 17 one second after setup rather than at once.
        mMapview.postDelayed(object :Runnable{
            override fun run() {
                val zoomTo = CameraUpdateFactory.zoomTo(17f)
                aMap.animateCamera(zoomTo)

            }

        }, 1000)

    }

    // Bound to the main looper so that handleMessage can change views directly.
    private var mHandler = object : android.os.Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Countdown trace from the start value 4: it shows 3, 2 and 1, then "Go" when time is
            // 1, then hides the text at 0, about five seconds in total.
            if(msg.what == 200){
                var time = msg.obj as Int
                if(time>1){
                    tv_cut_time.visibility = View.VISIBLE
                    tv_cut_time.text = (time-1).toString()
                    var message = Message()
                    message.what = 200
                    message.obj = time-1
                    sendMessageDelayed(message,1000)
                }else  if(time == 1){
                    tv_cut_time.visibility = View.VISIBLE
                    tv_cut_time.text = "Go"
                    var message = Message()
                    message.what = 200
                    message.obj = time-1
                    sendMessageDelayed(message,1000)
                }
                else{
                    tv_cut_time.visibility = View.GONE
                }

            }

        }

    }

    override fun onPause() {
        super.onPause()
        if(mMapview!=null)mMapview.onPause()
    }

    override fun onBackPressed() {
        // The tag is null only before the first start and is never reset to null, so after
        // starting, the stop button is the only way out.
        if(iv_running.tag == null){
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if(mMapview!=null)mMapview.onDestroy()
        // Removing the listener stops training callbacks from posting to views of a destroyed
        // activity.
        DeviceConnectManager.instance.get(address)?.setTrainingListener(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if(mMapview!=null)mMapview.onSaveInstanceState(outState)

    }
}
