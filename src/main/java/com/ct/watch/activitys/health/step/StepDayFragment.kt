/*
 * Reads the watch's step history through stepHistory, fills the date, steps and goal from its last
 * entry, and hands the seven-day range to setSteps for the bar chart.
 */
package com.ct.watch.activitys.health.step

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ct.bluetooth.R
import com.ct.watch.activitys.health.StepActivity
import com.ct.watch.utils.DAY
import com.ct.watch.utils.dayOf
import com.ct.watch.utils.sdfMD
import com.ct.watch.utils.sdfYMD
import com.github.mikephil.charting.charts.BarChart
import java.util.Date

/** The latest day's steps and goal up to the chosen date, and the seven days ending on it. */
class StepDayFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.watch_fragment_step_day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val history = stepHistory()
        // history is in date order and stops at the chosen day, so its last value is the newest
        // record up to then; with no records the three texts stay as inflated.
        history.values.lastOrNull()?.let {
            view.findViewById<TextView>(R.id.tv_date).text = sdfYMD.format(Date(it.date))
            view.findViewById<TextView>(R.id.tv_steps).text = it.steps.toString()
            view.findViewById<TextView>(R.id.tv_goal).text = it.goalStep.toString()
        }
        val last = dayOf((requireActivity() as StepActivity).date)
        // E.g. chosen day 100 gives days 94 to 100; days with no record draw a zero bar.
        view.findViewById<BarChart>(R.id.bar_chart).setSteps((last - 6..last).toList(), history) {
            sdfMD.format(Date(it * DAY - 1))
        }
    }
}
