/*
 * Shows long toasts through the app's shared context, translating a fixed set of Chinese status
 * messages into English when the app's lang string resource is "en". The singleton reads that
 * language once when it is first accessed. show() then uses the lookup table and two mutable
 * fields holding the last text and time to drop repeats. myApplication.sInstance must already be
 * set before the first access, because the init block dereferences it with !!.
 */
package com.ct.bluetooth.utils

import android.text.TextUtils
import android.widget.Toast
import com.ct.bluetooth.R
import com.ct.bluetooth.application.myApplication

object ToastUtil {
    /**
     * Time in milliseconds of the last toast shown. Starting at 0 means the first call always
     * passes the 2000 ms check, since the current time is far larger than 2000.
     */
    private var sLastTime: Long = 0
    /**
     * Holds the text of the last toast after translation. show() compares against it to drop
     * repeats.
     */
    private var sLastString: String? = null
    /**
     * Exact-match table from a Chinese message to its English text, filled in the anonymous
     * subclass's init block. A key only matches if the incoming string is identical, including
     * punctuation. Strings not in the table are shown unchanged.
     */
    private val map: MutableMap<String, String> = object : HashMap<String, String>() {
        init {
            put("token为空，请重新获取", "The token is empty, please get it again")
            put("token错误，请重新获取", "The token is wrong, please get it again")
            put("账号已被删除", "The account has been deleted")
            put("注销成功", "Logout successful")
            put("手机号不能为空", "The phone number cannot be empty")
            put("密码不能为空", "Password cannot be empty")
            put("密码错误", "The password is incorrect")
            put("登录成功", "Login successful")
            put("请发送验证码", "Please send a verification code")
            put("验证码不能为空", "The verification code cannot be empty")
            put("验证码错误", "Captcha error")
            put("手机号未注册", "The mobile phone number is not registered")
            put("手机号格式不正确", "The phone number is not formatted correctly")
            put("今天发送次数太多", "Too many sends today")
            put("发送成功", "Send successfully")
            put("发送失败", "Send failed")
            put("两次密码不一致", "The two passwords are inconsistent")
            put("验证码ID不能为空", "The CAPTCHA ID cannot be empty")
            put("8-20位数字+字母组合", "8-20 digits + letter combination")
            put("确认密码不能为空", "The confirm password cannot be empty")
            put("手机号已注册", "The mobile phone number is registered")
            put("注册成功", "Registration successful")
            put("成功", "Succeed")
            put("失败", "Fail")
            put("提交的手机号有误", "The phone number submitted is incorrect")
            put("验证码失效", "The captcha is invalid")
            put("参数错误，发送类型不匹配", "The parameters are wrong, the send type does not match")
            put("验证码错误，请重新获取", "The captcha is wrong, please obtain it again")
            put("平台名称错误", "The platform name is wrong")
            put("唯一标识不能为空", "The unique ID cannot be empty")
            put("该账号锁定中，无法使用", "The account is locked and cannot be used")
            put("获取成功", "Get successful")
            put("反馈内容不能为空", "Feedback content cannot be empty")
            put("反馈成功", "Feedback is successful")
            put("反馈失败", "Feedback failed")
            put("物流信息暂无", "Logistics information is not available")
            put(
                "订单未找到或订单状态已改变",
                "The order was not found or the order status has changed"
            )
            put("姓名不能为空", "Name cannot be empty")
            put("电话/手机不能为空", "Phone cannot be empty")
            put("省不能为空", "Province cannot be empty")
            put("市不能为空", "The city cannot be empty")
            put("区不能为空", "The area cannot be empty")
            put("详细地址不能为空", "The detailed address cannot be empty")
            put("新增成功", "Added success")
            put("新增失败", "Added failures")
            put("保存成功", "Save successfully")
            put("保存失败", "Save failed")
            put("删除成功", "Delete successfully")
            put("删除失败", "Delete failed")
            put("地址ID参数错误", "The address ID parameter is incorrect")
            put("用户设备ID不能为空", "The user device ID cannot be empty")
            put("设备不存在", "The device does not exist")
            put("正在审核，请等待...", "Under review, please wait...")
            put("已审核通过", "Approved")
            put("付款凭证不能为空", "The payment voucher cannot be empty")
            put("申请成功", "The application was successful")
            put("申请失败", "The application failed")
            put("UDID不能为空", "UDID cannot be empty")
            put("设备名称不能为空", "The device name cannot be empty")
            put("参数不能为空", "The parameter cannot be empty")
            put("解绑成功", "Unbinding successful")
            put("解绑失败", "Unbind failed")
            put("device_sn不能为空", "device_sn cannot be empty")
            put("经度不能为空", "Longitude cannot be empty")
            put("纬度不能为空", "The latitude cannot be empty")
            put("未找到", "Not found")
            put("家庭名称不能为空", "The family name cannot be empty")
            put("账号不能为空", "Account cannot be empty")
            put("账号已添加", "Account added")
            put("账号不存在", "he account does not exist")
            put("家庭ID参数错误", "The family ID parameter is incorrect")
            put("用户设备ID不能为空", "The user device ID cannot be empty")
            put("请申请质保卡", "Please apply for a warranty card")
            put("质保卡到期", "The warranty card expires")
            put("具体问题不能为空", "Specific questions cannot be empty")
            put("设备问题不能为空", "Device issues cannot be empty")
            put("照片/视频不能为空", "Photos/videos cannot be empty")
            put("地址ID不能为空", "The address ID cannot be empty")
            put("地址不存在", "The address does not exist")
            put("物流公司不能为空", "The logistics company cannot be empty")
            put("物流单号不能为空", "The tracking number cannot be empty")
            put("音乐ID不能为空", "The music ID cannot be empty")
            put("已删除", "Deleted")
            put("收藏成功", "Collection success")
            put("收藏失败", "Collection failed")
            put("取消收藏成功", "Uncollection successful")
            put("取消收藏失败", "Uncollection failed")
            put("数据流为空", "The data flow is empty")
            put("清空成功", "Emptying successful")
            put("清空失败", "Emptying failed")
        }
    }
    /**
     * Assigned once in init. Only the value "en" turns on translation; any other value shows
     * messages as given.
     */
    private val lang: String

    /**
     * Null or empty input returns with no toast. Example with lang "en": show("登录成功") at t=10000
     * shows "Login successful". The same call at 11500 is within 2000 ms and equal to sLastString,
     * so it is dropped and sLastTime stays 10000. A third call at 12100 is 2100 ms later, so it
     * shows again.
     */
    fun show(s: String?) {
        var s = s
        if (TextUtils.isEmpty(s)) return
        // Replaces the text only when the table yields a non-empty value, so an unknown message
        // keeps its original wording instead of becoming null.
        if ("en" == lang) if (!TextUtils.isEmpty(map[s])) {
            s = map[s]
        }
        val currentTimes = System.currentTimeMillis()
        // The check uses the translated text, so a Chinese message and its English form count as
        // the same toast. After more than 2000 ms any text shows and restarts the window.
        if (currentTimes - sLastTime > 2000) {
            sLastTime = currentTimes
            sLastString = s
            Toast.makeText(myApplication.sInstance, s, Toast.LENGTH_LONG).show()
        } else {
            // Within the window, a different text still shows at once and restarts the 2000 ms
            // window from now. This means alternating messages are never suppressed.
            if (s != sLastString) {
                sLastTime = currentTimes
                sLastString = s
                Toast.makeText(myApplication.sInstance, s, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Runs on the first access to ToastUtil. It throws a NullPointerException if the application
     * instance has not been set yet, and then no toast can be shown.
     */
    init {
        lang = myApplication.sInstance!!.getString(R.string.lang)
    }
}
