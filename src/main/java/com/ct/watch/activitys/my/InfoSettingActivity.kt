/*
 * Lets the user edit one watch's wearer profile (gender, birthday, height, weight, step length)
 * and pushes each change to that watch. initViewsAndEvents loads the InfoSetting stored under the
 * device address from the intent and copies each field into a TextView, as display text and as a
 * raw string tag. Each row's click opens a bottom dialog that starts from that tag. Confirming
 * updates the tag, the text and infoSetting, then calls handleUserInfo, which saves the whole
 * object and sends either the full user info or only the step length.
 */
package com.ct.watch.activitys.my

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.crrepa.ble.conn.bean.CRPUserInfo
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.DpUtil
import com.ct.bluetooth.utils.ScreenDimenUtil
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.bluetooth.widget.CustomDialog
import com.ct.watch.utils.getSdfYMD
import com.ct.watch.utils.DeviceConnectManager
import kotlinx.android.synthetic.main.watch_activity_info_setting.*

import java.time.YearMonth
import java.util.Calendar
import java.util.Date

class InfoSettingActivity : BaseActivity() {
    /**
     * Read from the "address" intent extra, it is used both in the storage key and to look up the
     * device connection; handleUserInfo needs it to be non-null.
     */
    private var address: String? = null

    /**
     * Shared by all the dialogs: each confirm changes one field here, then handleUserInfo saves
     * and sends the whole object.
     */
    private var infoSetting: InfoSetting? = null

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_info_setting
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        address = intent.getStringExtra("address")
        // The key is the prefix plus the address, so each watch keeps its own profile; an empty or
        // missing value falls back to InfoSetting defaults.
        val json = SpUtil.getInstance().getStringValue("info_setting_" + address)
        infoSetting = if (!TextUtils.isEmpty(json)) {
            JSONObject.parseObject(json, InfoSetting::class.java)
        } else {
            InfoSetting()
        }

        // Only gender 1 shows as male; 0 or any other value shows as female.
        tv_sex.text = if (infoSetting?.gender == 1) { getString(R.string.male) } else { getString(R.string.female) }
        // The tags hold the raw values as strings, and the dialogs parse them back to set their
        // starting state.
        tv_sex.tag = infoSetting?.gender.toString()
        tv_birthday.text = getSdfYMD().format(infoSetting?.birthday!!)
        // The birthday tag is epoch milliseconds written as a decimal string, which
        // showBirthdayDialog reads back with toLong.
        tv_birthday.tag = infoSetting?.birthday!!.toString()
        tv_height.text = "${infoSetting?.height}cm"
        tv_height.tag = infoSetting?.height.toString()
        tv_weight.text = "${infoSetting?.weight}kg"
        tv_weight.tag = infoSetting?.weight.toString()
        tv_step.text = "${infoSetting?.stepLength}cm"
        tv_step.tag = infoSetting?.stepLength.toString()

        ll_sex.setOnClickListener {
            showSexDialog()
        }
        ll_birthday.setOnClickListener {
            showBirthdayDialog()
        }
        ll_height.setOnClickListener {
            // The tags are set above, so the empty-string branch is only reached if a tag has been
            // cleared.
            showInputDialog(getString(R.string.set_height), getString(R.string.enter_height), if (tv_height.tag == null) {
                ""
            } else {
                tv_height.tag as String
            }, object : OnSureCallback {
                override fun onSure(content: Int) {
                    tv_height.text = "${content}cm"
                    tv_height.tag = content.toString()
                    infoSetting?.height = content
                    // A null step length makes handleUserInfo send the full user info (weight,
                    // height, gender, age).
                    handleUserInfo(infoSetting!!, null)
                }
            })
        }
        ll_weight.setOnClickListener {
            showInputDialog(getString(R.string.set_weight), getString(R.string.enter_weight), if (tv_weight.tag == null) {
                ""
            } else {
                tv_weight.tag as String
            }, object : OnSureCallback {
                override fun onSure(content: Int) {
                    tv_weight.text = "${content}kg"
                    tv_weight.tag = content.toString()
                    infoSetting?.weight = content
                    handleUserInfo(infoSetting!!, null)
                }
            })
        }
        ll_step.setOnClickListener {
            showInputDialog(getString(R.string.set_step), getString(R.string.enter_step), if (tv_step.tag == null) {
                ""
            } else {
                tv_step.tag as String
            }, object : OnSureCallback {
                override fun onSure(content: Int) {
                    tv_step.text = "${content}cm"
                    tv_step.tag = content.toString()
                    infoSetting?.stepLength = content
                    // Passing the value makes handleUserInfo send only the step length, but the
                    // whole profile is still saved.
                    handleUserInfo(infoSetting!!, content)
                }
            })
        }
    }

    private fun showSexDialog() {
        val view = View.inflate(this, R.layout.watch_dialog_sex, null)
        val dialog = CustomDialog(this, view, Gravity.BOTTOM, ScreenDimenUtil.screenWdith - DpUtil.dp2px(this, 20), ViewGroup.LayoutParams.WRAP_CONTENT, R.style.sheetdialog)
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        val cb_woman = view.findViewById<CheckBox>(R.id.cb_woman)
        val cb_man = view.findViewById<CheckBox>(R.id.cb_man)
        // Tag "0" checks the woman box, and any other number checks the man box.
        if (tv_sex.tag != null) {
            val sex = (tv_sex.tag as String).toInt()
            if (sex == 0) {
                cb_woman.isChecked = true
            } else {
                cb_man.isChecked = true
            }
        }
        // Tapping a row checks its box and clears the other, so the rows act like a single choice.
        view.findViewById<LinearLayout>(R.id.ll_woman).setOnClickListener {
            cb_woman.isChecked = true
            cb_man.isChecked = false
        }
        view.findViewById<LinearLayout>(R.id.ll_man).setOnClickListener {
            cb_woman.isChecked = false
            cb_man.isChecked = true
        }
        view.findViewById<Button>(R.id.btn_sure).setOnClickListener {
            // Covers the case where neither box is checked, for example when no tag was set.
            if (!(cb_woman.isChecked || cb_man.isChecked)) {
                ToastUtil.show(getString(R.string.choose_sex))
                return@setOnClickListener
            }
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            // If both boxes are checked, the woman branch is taken.
            if (cb_woman.isChecked) {
                tv_sex.text = getString(R.string.female)
                tv_sex.tag = "0"
                infoSetting?.gender = 0
            } else if (cb_man.isChecked) {
                tv_sex.text = getString(R.string.male)
                tv_sex.tag = "1"
                infoSetting?.gender = 1
            }
            // Saved and sent to the watch with the rest of the user info.
            handleUserInfo(infoSetting!!, null)
        }
        dialog.show()
    }

    private fun showBirthdayDialog() {
        val view = View.inflate(this, R.layout.watch_dialog_date_time, null)
        val dialog = CustomDialog(this, view, Gravity.BOTTOM, ScreenDimenUtil.screenWdith - DpUtil.dp2px(this, 20), ViewGroup.LayoutParams.WRAP_CONTENT, R.style.sheetdialog)
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        // Starts at the current time and is then replaced by the stored birthday. At confirm it is
        // reused, so the time of day it holds stays in the saved milliseconds.
        val calendar = Calendar.getInstance()
        val np_year = view.findViewById<NumberPicker>(R.id.np_year)
        // Years range from 1970 to the current year.
        np_year.minValue = 1970
        np_year.maxValue = calendar.get(Calendar.YEAR)
        val np_month = view.findViewById<NumberPicker>(R.id.np_month)
        np_month.minValue = 1
        np_month.maxValue = 12
        val np_date = view.findViewById<NumberPicker>(R.id.np_date)
        if (tv_birthday.tag != null) {
            calendar.time = Date((tv_birthday.tag as String).toLong())
        }
        np_year.value = calendar.get(Calendar.YEAR)
        np_month.value = calendar.get(Calendar.MONTH) + 1
        // The day picker's maximum is the length of the chosen month, e.g. 2024 and 2 give 29.
        val day = YearMonth.of(np_year.value, np_month.value).lengthOfMonth() //该月的天数
        np_date.minValue = 1
        np_date.maxValue = day
        np_date.value = calendar.get(Calendar.DAY_OF_MONTH)
        // Changing the year or month only resets the day maximum, e.g. moving to February 2023
        // caps it at 28.
        np_year.setOnValueChangedListener { picker, oldVal, newVal ->
            val day = YearMonth.of(np_year.value, np_month.value).lengthOfMonth() //该月的天数
            np_date.maxValue = day
        }
        np_month.setOnValueChangedListener { picker, oldVal, newVal ->
            val day = YearMonth.of(np_year.value, np_month.value).lengthOfMonth() //该月的天数
            np_date.maxValue = day
        }
        view.findViewById<Button>(R.id.btn_sure).setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            // The day cannot exceed the chosen month's length, because the picker's maximum
            // matches it.
            calendar.set(Calendar.YEAR, np_year.value)
            calendar.set(Calendar.MONTH, np_month.value - 1)
            calendar.set(Calendar.DAY_OF_MONTH, np_date.value)
            tv_birthday.text = getSdfYMD().format(calendar.time)
            tv_birthday.tag = calendar.time.time.toString()
            infoSetting?.birthday = calendar.time.time
            handleUserInfo(infoSetting!!, null)
        }
        dialog.show()
    }

    /**
     * A blank entry, or one that is not an Int (such as a digit string too long for one), shows the
     * hint as a toast and keeps the dialog open. Any other text is passed to the callback as an Int.
     */
    private fun showInputDialog(title: String, hint: String, content: String, callback: OnSureCallback) {
        val view = View.inflate(this, R.layout.watch_dialog_input, null)
        val dialog = CustomDialog(this, view, Gravity.BOTTOM, ScreenDimenUtil.screenWdith - DpUtil.dp2px(this, 20), ViewGroup.LayoutParams.WRAP_CONTENT, R.style.sheetdialog)
        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        val et_content = view.findViewById<EditText>(R.id.et_content)
        et_content.hint = hint
        // Prefilled with the current value taken from the row's tag.
        et_content.setText(content)
        view.findViewById<Button>(R.id.btn_sure).setOnClickListener {
            val content = et_content.text.toString().trim()
            if (TextUtils.isEmpty(content) || content.toIntOrNull() == null) {
                ToastUtil.show(hint)
                return@setOnClickListener
            }
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            // toInt cannot throw here, since toIntOrNull already succeeded.
            callback.onSure(content.toInt())
        }
        dialog.show()
    }

    /**
     * Saves first, then sends, so the stored profile is updated even when no connection exists for
     * the address.
     */
    internal fun handleUserInfo(infoSetting: InfoSetting, stepLength: Int?) {
        SpUtil.getInstance().setStringValue("info_setting_" + address, JSONObject.toJSONString(infoSetting))

        if (stepLength == null) {
            val calendar = Calendar.getInstance()
            calendar.time = Date(infoSetting.birthday!!)
            // Age is the difference of calendar years, ignoring month and day: a birthday in
            // December 2000 gives 24 in January 2024.
            val date = calendar.get(Calendar.YEAR)
            calendar.time = Date()
            val now = calendar.get(Calendar.YEAR)
            // Arguments go in the order weight, height, gender, age, and the !! calls need those
            // fields to be non-null.
            val userInfo = CRPUserInfo(infoSetting.weight!!, infoSetting.height!!, infoSetting.gender!!, now - date)
            // If get returns null for this address, nothing is sent.
            DeviceConnectManager.getInstance().get(address!!)?.sendUserInfo(userInfo)
        } else {
            // toByte keeps only the low 8 bits, so values above 127 wrap round, e.g. 200 becomes
            // -56.
            DeviceConnectManager.getInstance().get(address!!)?.sendStepLength(stepLength.toByte())
        }
    }

    /**
     * Receives the entered number only after showInputDialog has checked that it parses as an Int.
     */
    interface OnSureCallback {
        fun onSure(content: Int)
    }

    /**
     * Defaults used when nothing is stored: weight 0, height 0, gender 1 (male), birthday now,
     * step length 0. Because every parameter has a default, Kotlin generates a no-argument
     * constructor that JSONObject.parseObject can use.
     */
    class InfoSetting(
            var weight: Int? = 0,
            var height: Int? = 0,
            var gender: Int? = 1,
            var birthday: Long? = System.currentTimeMillis(),
            var stepLength: Int? = 0
    )
}
