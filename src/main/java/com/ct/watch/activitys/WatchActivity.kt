/*
 * Hosts the watch screens as three tabs (health, device and my) inside one container, and starts
 * the watch connection for the device passed in. Setup parses the HomeBean JSON extra, recovers
 * any tab fragments the fragment manager restored, shows the health tab and then calls bindGatt
 * with the device's serial stripped of "::26". Every tab switch runs in the same order: one
 * transaction hides each added fragment, the tab bar is repainted, and a second transaction either
 * adds the chosen fragment on first use or shows the existing one. The fragment fields are created
 * on demand and kept, so each tab keeps its state while hidden.
 */
package com.ct.watch.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.bean.HomeBean
import com.ct.watch.fragment.DeviceFragment
import com.ct.watch.fragment.HealthFragment
import com.ct.watch.fragment.MyFragment
import com.ct.watch.utils.bindGatt

class WatchActivity : BaseActivity() {


    /**
     * Parsed from the "homeBean" extra in initViewsAndEvents; its device_sn supplies the address
     * passed to bindGatt.
     */
    var homeBean: HomeBean? =null
    /**
     * Index of the visible tab (0 health, 1 device, 2 my); it is written only when an existing
     * fragment is shown again and is not read within this class.
     */
    private var mCurrentFragment = 0
    /**
     * Null until the tab is first opened or recovered after recreation; once set, the same
     * instance is reused and only hidden or shown.
     */
    private var healthFragment: HealthFragment? = null
    private var deviceFragment: DeviceFragment? = null
    private var myFragment: MyFragment? = null
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {

        setUseFullScreenMode(true)
        homeBean = JSONObject.parseObject(
            intent.getStringExtra("homeBean"),
            HomeBean::class.java
        )
        // After a recreation the fragment manager has restored the tabs' fragments: take them back.
        healthFragment = supportFragmentManager.fragments.filterIsInstance<HealthFragment>().firstOrNull()
        deviceFragment = supportFragmentManager.fragments.filterIsInstance<DeviceFragment>().firstOrNull()
        myFragment = supportFragmentManager.fragments.filterIsInstance<MyFragment>().firstOrNull()
        // Must run after the recovery above, otherwise a restored HealthFragment would be added a
        // second time on top of the restored one.
        changeToHealthFragment()
        //开启手环连接服务bindGatt(“手环mac”)
        bindGatt(homeBean!!.device_sn.replace("::26", ""))
    }

    /**
     * Resets all three tabs to their normal icon and black text; changeTextColor calls it first so
     * only the chosen tab ends up highlighted.
     */
    private fun initTextColre() {
        val img_1 = findViewById<ImageView>(R.id.img_1)
        img_1.setImageDrawable(resources.getDrawable(R.mipmap.watch_tab_health_normal))
        val tv_1 = findViewById<TextView>(R.id.tv_1)
        tv_1.setTextColor(resources.getColor(R.color.black))

        val img_3 = findViewById<ImageView>(R.id.img_3)
        img_3.setImageDrawable(resources.getDrawable(R.mipmap.watch_tab_device_normal))
        val tv_3 = findViewById<TextView>(R.id.tv_3)
        tv_3.setTextColor(resources.getColor(R.color.black))

        val img_4 = findViewById<ImageView>(R.id.img_4)
        img_4.setImageDrawable(resources.getDrawable(R.mipmap.watch_tab_my_normal))
        val tv_4 = findViewById<TextView>(R.id.tv_4)
        tv_4.setTextColor(resources.getColor(R.color.black))
    }

    /**
     * Maps a clicked tab view to its tab by id; any other id does nothing.
     */
    fun changeFragment(v: View) {
        when (v.id) {
            R.id.home_rb0 -> changeToHealthFragment()
            R.id.home_rb1 -> changeToDeviceFragment()
            R.id.home_rb2 -> changeToMyFragment()
            else -> {
            }
        }
    }

    /**
     * 隐藏我们所有的Fragment
     */
    private fun hideFrag() {
        // Collects hide operations for every created and added tab fragment into one transaction,
        // so the previous tab is hidden before the chosen one is shown.
        val fragmentManager = supportFragmentManager
        val transaction =
            fragmentManager.beginTransaction() // FragmentTransaction事物调用hide()，show()方法
        // 需要通过FragmentManager的beginTransaction方法获得，改对象只能使用一次，再次使用需要再次调用beginTransaction方法
        // 调用hide()方法
        if (healthFragment != null && healthFragment!!.isAdded) {
            transaction.hide(healthFragment!!)
        }
        if (deviceFragment != null && deviceFragment!!.isAdded) {
            transaction.hide(deviceFragment!!)
        }
        if (myFragment != null && myFragment!!.isAdded) {
            transaction.hide(myFragment!!)
        }
        // Committed separately from the add-or-show transaction that each changeTo method starts
        // next; the two are queued in call order.
        transaction.commit()
    }

    /**
     * 选中健康的fragment
     */
    private fun changeToHealthFragment() {

        hideFrag()
        changeTextColor(0)
        val transaction = supportFragmentManager.beginTransaction()
        // First visit creates the fragment and adds it to R.id.framelayout, which also makes it
        // visible; later visits only show the kept instance.
        if (healthFragment == null) {
            healthFragment = HealthFragment()
            transaction.add(R.id.framelayout, healthFragment!!).commit()
        } else {
            transaction.show(healthFragment!!).commit()
            mCurrentFragment = 0
        }
    }

    /**
     * 选中设备的fragment
     */
    private fun changeToDeviceFragment() {

        // Same hide, repaint, add-or-show sequence as the health tab, using index 1.
        hideFrag()
        changeTextColor(1)
        // 1.得到FragmentManager，FragmentManager管理这个Activity上的所有Fragment
        val fragmentManager = supportFragmentManager
        // 2.得到一个FragmentTransaction,开启一个事务
        val transaction = fragmentManager.beginTransaction()
        // 3. 往事务中添加一个Fragment
        if (deviceFragment == null) {
            deviceFragment = DeviceFragment()
            transaction.add(R.id.framelayout, deviceFragment!!).commit()
        } else {
            transaction.show(deviceFragment!!).commit()
            mCurrentFragment = 1
        }
    }

    /**
     * 选中我的fragment
     */
    private fun changeToMyFragment() {

        // Same sequence again for the my tab, using index 2.
        hideFrag()
        changeTextColor(2)
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        if (myFragment == null) {
            myFragment = MyFragment()
            transaction.add(R.id.framelayout, myFragment!!).commit()
        } else {
            transaction.show(myFragment!!).commit()
            mCurrentFragment = 2
        }
    }

    /**
     * 改变状态
     *
     * @param i 选中的标签序号
     */
    private fun changeTextColor(i: Int) {
        initTextColre()
        // E.g. i = 1 leaves health and my black and paints tv_3 and img_3 in text_select_color
        // with the pressed device icon; an index outside 0..2 leaves every tab in its normal
        // state.
        when (i) {
            0 -> {
                val tv_1 = findViewById<TextView>(R.id.tv_1)
                tv_1.setTextColor(resources.getColor(R.color.text_select_color))
                val img_1 = findViewById<ImageView>(R.id.img_1)
                img_1.setImageDrawable(resources.getDrawable(R.mipmap.watch_tab_health_pressed))
            }
            1 -> {
                val tv_3 = findViewById<TextView>(R.id.tv_3)
                tv_3.setTextColor(resources.getColor(R.color.text_select_color))
                val img_3 = findViewById<ImageView>(R.id.img_3)
                img_3.setImageDrawable(resources.getDrawable(R.mipmap.watch_tab_device_pressed))
            }
            2 -> {
                val tv_4 = findViewById<TextView>(R.id.tv_4)
                tv_4.setTextColor(resources.getColor(R.color.text_select_color))
                val img_4 = findViewById<ImageView>(R.id.img_4)
                img_4.setImageDrawable(resources.getDrawable(R.mipmap.watch_tab_my_pressed))
            }
        }

    }


    /**
     * Layout handed to BaseActivity; it has to contain framelayout and the tab views img_1/tv_1,
     * img_3/tv_3 and img_4/tv_4 looked up above.
     */
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_watch
    }
}
