/*
 * Shows step history in three swipeable pages (day, week, month) with matching tabs, for the
 * device address passed in the Intent. If no date is passed, it uses the current time and shows a
 * history button that opens StepDataActivity. If a date is passed, for example from a calendar
 * tap, the button is hidden.
 */
package com.ct.watch.activitys.health

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.watch.activitys.health.step.StepDayFragment
import com.ct.watch.activitys.health.step.StepMonthFragment
import com.ct.watch.activitys.health.step.StepWeekFragment
import kotlinx.android.synthetic.main.watch_activity_step.*

/**
 *步数历史记录
 */
class StepActivity : BaseActivity() {
    // These are set from the Intent in initViewsAndEvents; date is 0 until then.
    var address: String? = null
    var date: Long = 0
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        this.address = intent.getStringExtra("address")
        this.date = intent.getLongExtra("date", 0)
        // A missing "date" extra reads as 0, so 0 means "no date given". In that case the current
        // time is used and the history shortcut is shown.
        if (date == 0L) {
            date = System.currentTimeMillis()
            findViewById<ImageView>(R.id.iv_history).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_history).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.iv_history).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@StepActivity, StepDataActivity::class.java)
                intent.putExtra("address", address)
                startActivity(intent)
            }
        })

        // The titles and fragments lists are matched by index, so position 0 is day, 1 is week and
        // 2 is month; reordering one list requires reordering the other.
        val titles: MutableList<String> = mutableListOf(
            getString(R.string.day),
            getString(R.string.week),
            getString(R.string.month),
        )

        val fragments: MutableList<Fragment> = mutableListOf(
            StepDayFragment(),
            StepWeekFragment(),
            StepMonthFragment(),
        )


        mViewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        // Passing false means the tabs are not rebuilt automatically when the adapter's data
        // changes.
        mTabLayout.setupWithViewPager(mViewPager, false)

        // A limit equal to the page count keeps all three fragments alive instead of recreating
        // them on swipe.
        mViewPager.offscreenPageLimit = fragments.size
        // The pager opens on index 1, the week page, without a scroll animation.
        mViewPager.setCurrentItem(1, false)
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_step
    }
}
