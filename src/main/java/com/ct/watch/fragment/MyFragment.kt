/*
 * Shows the signed-in user's profile and the watch's goal step count, and opens the watch's
 * settings screens. onViewCreated registers with EventBus, takes the device serial from the host
 * WatchActivity's homeBean, asks that device's connection for the goal and shows it in tv_desk. It
 * then wires the click listeners and loads the profile through my(). A GoalStep event updates the
 * label and the newest record in the step history stored under "StepHistory_" plus the serial. A
 * result code of 200 re-queries the goal, and onDestroyView undoes the EventBus registration.
 */
package com.ct.watch.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.activitys.WatchActivity
import com.ct.watch.activitys.my.AboutActivity
import com.ct.watch.activitys.my.BackgroundProtectionActivity
import com.ct.watch.activitys.my.FeedBackActivity
import com.ct.watch.activitys.my.InfoSettingActivity
import com.ct.watch.activitys.my.RunDeskActivity
import com.ct.watch.activitys.my.SettingActivity
import com.ct.watch.activitys.my.WeChatSportActivity
import com.ct.watch.utils.DeviceConnectManager
import com.ct.watch.utils.StepInfo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : Fragment() {
    /**
     * Null until onViewCreated sets it; later `deviceSn!!` uses throw if homeBean had no
     * device_sn.
     */
    private var deviceSn: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.watch_fragment_my, container, false)
    }

    /**
     * Events arrive on the main thread only while registered, between onViewCreated and
     * onDestroyView, which is what keeps `view!!` from failing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setGoalStep(goalStep: HealthFragment.GoalStep) {
        val tvDesk = view!!.findViewById<TextView>(R.id.tv_desk)
        tvDesk.text = goalStep.step.toString()

        //更新本地最新一条步数记录的目标步数
        val stepHistoryJson = SpUtil.instance.getStringValue("StepHistory_" + deviceSn)
        // A missing or empty stored value leaves an empty list, so max finds nothing and "[]" is
        // written back.
        var beans: MutableList<StepInfo> = ArrayList()
        if (!TextUtils.isEmpty(stepHistoryJson)) beans =
            JSONObject.parseArray(stepHistoryJson, StepInfo::class.java)
        // Only the record with the greatest date gets the new goal, and the whole list is saved
        // again even when no record was found.
        val bean = beans.stream().max(Comparator.comparing { it.date }).orElse(null)
        bean?.goalStep = goalStep.step
        SpUtil.instance.setStringValue("StepHistory_" + deviceSn, JSONObject.toJSONString(beans))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Registration happens only in onViewCreated, so this guard keeps a view torn down without
        // registering from failing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // EventBus throws when the same subscriber registers twice, for example when the view is
        // recreated without being destroyed.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        // The cast throws if the fragment is hosted by any activity other than WatchActivity.
        var homeBean: HomeBean? = (activity as WatchActivity).homeBean

         // For example, "X::26" becomes "X".
         deviceSn = homeBean?.device_sn?.replace("::26", "")

        // With no connection for this serial, nothing is queried and tv_desk keeps its layout
        // text.
        var connection = DeviceConnectManager.instance[deviceSn!!]
        connection?.queryGoalStep {
            // Posting to a view runs the label update on the UI thread, whatever thread the
            // callback uses.
            this@MyFragment.view!!.findViewById<LinearLayout>(R.id.ll_desk).post(Runnable {
                val tvDesk = this@MyFragment.view!!.findViewById<TextView>(R.id.tv_desk)
                tvDesk.text = it.toString()
            })


        }
        view.findViewById<LinearLayout>(R.id.ll_desk).setOnClickListener {
            val intent = Intent(requireContext(), RunDeskActivity::class.java)
            // Passes whatever tv_desk currently shows, which is the layout text if the query has
            // not answered yet.
            intent.putExtra("step", view.findViewById<TextView>(R.id.tv_desk).text.toString())
            intent.putExtra("address", deviceSn)
            startActivityForResult(intent, 200)

        }
        //消息推送
        view.findViewById<LinearLayout>(R.id.ll_msg).setOnClickListener {
            val intent = Intent(requireContext(), InfoSettingActivity::class.java)
            intent.putExtra("address", deviceSn)
            startActivity(intent)
        }
        //设置
        view.findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            val intent = Intent(requireContext(), SettingActivity::class.java)
            intent.putExtra("address", deviceSn)
            startActivity(intent)
        }


        //后台保护
        view.findViewById<LinearLayout>(R.id.ll_background_protection).setOnClickListener {
            startActivity(Intent(requireContext(), BackgroundProtectionActivity::class.java))
        }
        //微信运动
        view.findViewById<LinearLayout>(R.id.ll_wechat_sport).setOnClickListener {
            startActivity(Intent(requireContext(), WeChatSportActivity::class.java))
        }
        //意见反馈
        view.findViewById<LinearLayout>(R.id.ll_feedback).setOnClickListener {
            startActivity(Intent(requireContext(), FeedBackActivity::class.java))
        }
        //关于手表
        view.findViewById<LinearLayout>(R.id.ll_about).setOnClickListener {
            startActivity(Intent(requireContext(), AboutActivity::class.java))
        }

        // Called last, after all listeners are in place.
        my()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not the request code 200, so any activity started for
        // result that returns 200 refreshes the goal.
        if (resultCode == 200) {
            val connection = DeviceConnectManager.instance[deviceSn!!]
            connection?.queryGoalStep {
                // `view!!` throws if the reply comes after the view is destroyed.
                val tvDesk = view!!.findViewById<TextView>(R.id.tv_desk)
                tvDesk.post { tvDesk.text = it.toString() }
            }
        }




    }

    fun my() {
        // Sends an empty parameter map with the tag "my".
        val post = HttpClient.instance.postUpJson(HttpUrl.my, HashMap<String, Any>(), "my")
        post.execute(object : HttpCallback(requireContext()) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                // Either field can be null when the key is absent from the response.
                val jsonObject = com.alibaba.fastjson.JSON.parseObject(data)
                val nickname = jsonObject.getString("nickname")
                val avatar = jsonObject.getString("avatar")
                // Nothing is shown if the view is gone before the response arrives.
                (view ?: return).findViewById<TextView>(R.id.tv_name).text = nickname
                // A null or empty avatar falls back to the default logo; otherwise the avatar is
                // drawn as a circle, with the same logo passed as well.
                if(TextUtils.isEmpty(avatar)){
                    ImgLoader.display(
                        activity,
                        R.mipmap.ic_me_logo,
                        requireView().findViewById<ImageView>(R.id.iv_avatar)
                    )
                }else{
                    ImgLoader.displayCircleImageView(
                        activity,
                        avatar,
                        requireView().findViewById<ImageView>(R.id.iv_avatar),
                        R.mipmap.ic_me_logo
                    )
                }

            }

        })
    }
}
