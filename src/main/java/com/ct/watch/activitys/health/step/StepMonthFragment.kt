/*
 * Covers the calendar month of the chosen date: the month's total steps, the goal of the newest
 * record, and one bar per day labelled from 1 to the month's length.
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
import com.ct.watch.utils.dayOf
import com.ct.watch.utils.sdfYM
import com.github.mikephil.charting.charts.BarChart
import java.util.Calendar
import java.util.Date

/** The chosen date's month: its steps together, the latest goal, a bar for each day of it. */
class StepMonthFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.watch_fragment_step_month, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val history = stepHistory()
        val cal = Calendar.getInstance()
        cal.timeInMillis = (requireActivity() as StepActivity).date
        // Moving to the 1st keeps month and year, so first is that month's opening day.
        cal[Calendar.DAY_OF_MONTH] = 1
        val first = dayOf(cal.timeInMillis)
        // E.g. a 30-day month starting on day 200 gives days 200 to 229, labelled 1 to 30.
        val days = (first until first + cal.getActualMaximum(Calendar.DAY_OF_MONTH)).toList()
        view.findViewById<TextView>(R.id.tv_date).text = sdfYM.format(cal.time)
        // history stops at the chosen date, so later days of the month add nothing.
        view.findViewById<TextView>(R.id.tv_steps).text = days.sumOf { history[it]?.steps ?: 0 }.toString()
        history.values.lastOrNull()?.let { view.findViewById<TextView>(R.id.tv_goal).text = it.goalStep.toString() }
        view.findViewById<BarChart>(R.id.bar_chart).setSteps(days, history) { (it - first + 1).toString() }
    }
}
