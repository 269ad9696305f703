/*
 * Shows day, week and month sleep pages in a tabbed pager and takes a device address and a date
 * from the intent. With no date, or a date of 0, it uses the current time and shows the history
 * button, which opens SleepDataActivity with the same address. When a date is given, the history
 * button is hidden.
 */
package com.ct.watch.activitys.health

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.watch.activitys.health.sleep.SleepDayFragment
import com.ct.watch.activitys.health.sleep.SleepMonthFragment
import com.ct.watch.activitys.health.sleep.SleepWeekFragment
import kotlinx.android.synthetic.main.watch_activity_sleep.*

class SleepActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_sleep
    }
    var address:String? = null
    var date :Long = 0
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        address = intent.getStringExtra("address")
        date = intent.getLongExtra("date",0)
        // A date of 0 means none was passed, because 0 is the getLongExtra default.
        if(date == 0L){
            date = System.currentTimeMillis()
            iv_history.visibility = View.VISIBLE
        }else{
            iv_history.visibility = View.GONE
        }
        val mData = mutableListOf(getString(R.string.day),getString(R.string.week),getString(R.string.month))
        val fragments = mutableListOf<Fragment>()
        val sleepDayFragment = SleepDayFragment()

        fragments.add(sleepDayFragment)
        fragments.add(SleepWeekFragment())
        fragments.add(SleepMonthFragment())
        // The three fragments are made once, and the adapter hands back the same instances by
        // position, in the same order as the titles in mData.
        mViewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {

            override fun getCount(): Int {
                return fragments.size
            }
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence {
                return mData[position]
            }
        }
        // Tab titles come from getPageTitle; false stops the tabs from rebuilding when the adapter
        // changes.
        mTabLayout.setupWithViewPager(mViewPager, false)
        // With three pages, this keeps every page alive while the user swipes.
        mViewPager.offscreenPageLimit = 3
        // Opens on index 1, the week tab, without animation.
        mViewPager.setCurrentItem(1,false)
        iv_history.setOnClickListener {
            var intent = Intent(this, SleepDataActivity::class.java)
            intent.apply {
                putExtra("address",address)
            }
            startActivity(intent)
        }
    }

}
