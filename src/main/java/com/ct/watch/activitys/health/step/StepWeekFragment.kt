/*
 * Covers the seven days ending on the chosen date: a date range header, their total steps, the
 * newest record's goal, and one bar per day labelled with sdfE.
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
import com.ct.watch.utils.sdfE
import com.ct.watch.utils.sdfMD
import com.github.mikephil.charting.charts.BarChart
import java.util.Date

/** The seven days ending on the chosen date: their steps together, the latest goal, a bar a day. */
class StepWeekFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.watch_fragment_step_week, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val history = stepHistory()
        val last = dayOf((requireActivity() as StepActivity).date)
        // E.g. chosen day 100 gives 94 to 100, always seven days whether or not records exist.
        val days = (last - 6..last).toList()
        view.findViewById<TextView>(R.id.tv_date).text =
            sdfMD.format(Date(days.first() * DAY - 1)) + " - " + sdfMD.format(Date(last * DAY - 1))
        // Missing days count as zero in the total.
        view.findViewById<TextView>(R.id.tv_steps).text = days.sumOf { history[it]?.steps ?: 0 }.toString()
        // The goal comes from the newest record up to the date, which may fall before this week.
        history.values.lastOrNull()?.let { view.findViewById<TextView>(R.id.tv_goal).text = it.goalStep.toString() }
        view.findViewById<BarChart>(R.id.bar_chart).setSteps(days, history) {
            sdfE.format(Date(it * DAY - 1))
        }
    }
}
