/*
 * Reads each kind of record saved for the watch and writes today's steps and the newest sleep,
 * heart rate, blood pressure and SpO2 into the dashboard. It redraws from storage whenever one of
 * those record types is posted on EventBus, so the posted object itself is ignored; only the goal
 * event writes its text directly. The latest readings are also kept in fields so a row click can
 * pass them to its detail screen. Registration follows the view: it is taken in onViewCreated and
 * dropped in onDestroyView.
 */
package com.ct.watch.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.activitys.WatchActivity
import com.ct.watch.activitys.health.BloodPressureActivity
import com.ct.watch.activitys.health.HeartRateActivity
import com.ct.watch.activitys.health.RunningActivity
import com.ct.watch.activitys.health.SleepActivity
import com.ct.watch.activitys.health.Spo2Activity
import com.ct.watch.activitys.health.StepActivity
import com.ct.watch.utils.HistoryBloodOxygenInfo
import com.ct.watch.utils.HistoryBloodPressureInfo
import com.ct.watch.utils.HistoryHeartRateInfo
import com.ct.watch.utils.SleepInfo
import com.ct.watch.utils.StepInfo
import com.ct.watch.utils.dayOf
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The health dashboard: today's steps against the goal, the latest sleep, heart rate, blood
 * pressure and SpO2, from what WatchService keeps; each row opens its screen.
 */
class HealthFragment : Fragment() {

    /** A new step goal, posted when it is sent to the watch. */
    class GoalStep(val step: Int, val time: Long)

    /**
     * Set from the host's device_sn with the suffix removed; it is also the suffix of every
     * storage key read in history.
     */
    private var address: String? = null
    /**
     * Filled by refresh and null until a reading is stored, in which case the screens get 0
     * values.
     */
    private var heartRate: HistoryHeartRateInfo? = null
    private var bloodPressure: HistoryBloodPressureInfo? = null
    private var bloodOxygen: HistoryBloodOxygenInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.watch_fragment_health, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check avoids a second registration when the view is created again while the fragment
        // is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        address = (activity as WatchActivity).homeBean?.device_sn?.replace("::26", "")
        view.findViewById<View>(R.id.ll_step).setOnClickListener { open(StepActivity::class.java) }
        view.findViewById<View>(R.id.ll_sleep).setOnClickListener { open(SleepActivity::class.java) }
        view.findViewById<View>(R.id.ll_running).setOnClickListener { open(RunningActivity::class.java) }
        view.findViewById<View>(R.id.ll_heart_rate).setOnClickListener {
            // The lambda runs on the intent after "address" is put, so a missing reading is sent
            // as 0 with a start time of 0.
            open(HeartRateActivity::class.java) {
                putExtra("heartRate", heartRate?.hr ?: 0)
                putExtra("startTime", heartRate?.date ?: 0L)
            }
        }
        view.findViewById<View>(R.id.ll_blood_pressure).setOnClickListener {
            open(BloodPressureActivity::class.java) {
                putExtra("sbp", bloodPressure?.sbp ?: 0)
                putExtra("dbp", bloodPressure?.dbp ?: 0)
                putExtra("startTime", bloodPressure?.date ?: 0L)
            }
        }
        view.findViewById<View>(R.id.ll_spo2).setOnClickListener {
            open(Spo2Activity::class.java) {
                putExtra("xieYang", bloodOxygen?.bo ?: 0)
                putExtra("startTime", bloodOxygen?.date ?: 0L)
            }
        }
        refresh()
    }

    /** Opens a health screen for this watch; the latest reading goes along where it has one. */
    private fun open(cls: Class<*>, extras: Intent.() -> Unit = {}) {
        startActivity(Intent(requireContext(), cls).putExtra("address", address).apply(extras))
    }

    /**
     * The key plus the address names one stored list per watch; nothing stored yields an empty
     * list instead of a parse.
     */
    private fun <T> history(key: String, type: Class<T>): List<T> {
        val json = SpUtil.getInstance().getStringValue(key + address)
        return if (TextUtils.isEmpty(json)) ArrayList() else JSONObject.parseArray(json, type)
    }

    private fun refresh() {
        // Events can arrive after the view is gone, and then there is nothing to draw.
        val view = view ?: return
        val day = dayOf(System.currentTimeMillis())
        // Today's record is the one whose dayOf matches the current time's; with none, 0 steps and
        // an empty goal are shown.
        val today = history("StepHistory_", StepInfo::class.java).find { dayOf(it.date) == day }
        view.findViewById<TextView>(R.id.tv_step).text = (today?.steps ?: 0).toString()
        view.findViewById<TextView>(R.id.tv_goal).text = today?.let { "/" + it.goalStep } ?: ""
        // Newest by date; totalTime is split by 60, so 135 shows as 2h15m. With no sleep stored,
        // the text is left as it was.
        history("SleepHistory_", SleepInfo::class.java).maxByOrNull { it.date }?.let {
            view.findViewById<TextView>(R.id.tv_sleep).text = "${it.totalTime / 60}h${it.totalTime % 60}m"
        }
        // Kept in the field as well as shown, so the click handlers send the same reading that is
        // on screen.
        heartRate = history("HeartRateHistory_", HistoryHeartRateInfo::class.java).maxByOrNull { it.date }
        heartRate?.let { view.findViewById<TextView>(R.id.tv_heart_rate).text = it.hr.toString() }
        bloodPressure = history("BloodPressureHistory_", HistoryBloodPressureInfo::class.java).maxByOrNull { it.date }
        bloodPressure?.let { view.findViewById<TextView>(R.id.tv_blood_pressure).text = "${it.sbp}/${it.dbp}" }
        bloodOxygen = history("BloodOxygenHistory_", HistoryBloodOxygenInfo::class.java).maxByOrNull { it.date }
        bloodOxygen?.let { view.findViewById<TextView>(R.id.tv_spo2).text = "${it.bo}%" }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStep(info: StepInfo) = refresh()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSleep(info: SleepInfo) = refresh()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHeartRate(info: HistoryHeartRateInfo) = refresh()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBloodPressure(info: HistoryBloodPressureInfo) = refresh()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBloodOxygen(info: HistoryBloodOxygenInfo) = refresh()

    /**
     * Only the text changes here; nothing is stored, so the next refresh shows the goal saved in
     * today's step record.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoalStep(goalStep: GoalStep) {
        view?.findViewById<TextView>(R.id.tv_goal)?.text = "/" + goalStep.step
    }

    /**
     * Unregistering with the view keeps events from reaching a fragment that has no view to
     * update.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
