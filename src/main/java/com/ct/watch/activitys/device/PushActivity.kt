/*
 * Lets the user choose which phone events (calls, SMS, QQ, WeChat and other app notifications) are
 * pushed for the device whose address arrives in the "address" intent extra. The choices are kept
 * as PushConfig JSON in SpUtil under "push_config_" plus that address. initPushConfig fills the
 * check boxes from that JSON on create and on every restart. Each row tap flips its box and
 * rewrites one flag. Call and SMS boxes need runtime permissions first, granted asynchronously
 * through EasyPermissions. The app-notification boxes need notification-listener access, which
 * only the system settings screen can grant.
 */
package com.ct.watch.activitys.device

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil

import kotlinx.android.synthetic.main.watch_activity_push.*

import pub.devrel.easypermissions.EasyPermissions

class PushActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Needed for the phone box, both when restoring its state and before switching it on; it has
     * three entries, which onPermissionsGranted relies on.
     */
    private var callPermsList = arrayOf(
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.READ_PHONE_STATE
    )

    /**
     * Needed for the message box; READ_CONTACTS is shared with the call list. It also has three
     * entries.
     */
    private var messagePermsList = arrayOf(
        Manifest.permission.READ_SMS,
        Manifest.permission.RECEIVE_SMS,
        Manifest.permission.READ_CONTACTS
    )

    /**
     * Part of every storage key; if the extra is missing it stays null and the key becomes
     * "push_config_null".
     */
    private var address: String? = null


    /**
     * Returns true only if every permission in the list is already held. Otherwise it starts an
     * asynchronous request under REQUEST_CODE and returns false, so the caller stops. The outcome
     * arrives later through onRequestPermissionsResult and the EasyPermissions callbacks.
     */
    private fun havaPermissions(permsList: Array<String>, REQUEST_CODE: Int): Boolean {

        val hasPermissions = EasyPermissions.hasPermissions(this, *permsList)
        if (!hasPermissions) {
            EasyPermissions.requestPermissions(
                this, "Permission required for program operation",
                REQUEST_CODE, *permsList
            )
        }
        return hasPermissions
    }

    /**
     * Re-syncs the boxes when the user comes back from a settings screen, where access may have
     * been granted or revoked.
     */
    override fun onRestart() {
        super.onRestart()
        initPushConfig(address)
    }

    /**
     * A box shows checked only when its stored flag is true and its access is held now. For
     * example, stored phone=true with READ_CALL_LOG revoked shows unchecked, while the stored JSON
     * is left as it is.
     */
    private fun initPushConfig(address: String?) {

        val json = SpUtil.getInstance().getStringValue("push_config_${address}")
        val config: PushConfig
        // A missing or empty value yields a PushConfig with every flag false.
        if (TextUtils.isEmpty(json)) config = PushConfig() else
            config = JSONObject.parseObject(json, PushConfig::class.java)


        cb_phone.isChecked =
            if (config.phone) EasyPermissions.hasPermissions(
                this,
                *callPermsList
            ) else false

        cb_message.isChecked =
            if (config.sms) EasyPermissions.hasPermissions(
                this,
                *messagePermsList
            ) else false

        // All three app boxes depend on the same notification-listener access, so they are cleared
        // together when it is off.
        if (notificationListenerEnable()) {
            cb_qq.isChecked = config.qq
            cb_wechat.isChecked = config.wechat
            cb_other.isChecked = config.other
        } else {
            cb_qq.isChecked = false
            cb_wechat.isChecked = false
            cb_other.isChecked = false
        }
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {

        setUseFullScreenMode(true)

        address = intent.getStringExtra("address")

        initPushConfig(address)

        val message_push_tips = getString(R.string.message_push_tips)

        val notification = getString(R.string.notification)

        val spanStr = SpannableString(message_push_tips)

        // The underline, click and colour spans all cover the first occurrence of the notification
        // string inside the tips text, so the tips text must contain it.
        val spanPosition = message_push_tips.indexOf(notification)

        spanStr.setSpan(UnderlineSpan(), spanPosition, spanPosition + notification.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        spanStr.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                gotoNotificationAccessSetting(this@PushActivity)
            }
        },spanPosition,spanPosition+notification.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        spanStr.setSpan(ForegroundColorSpan(Color.RED),spanPosition,spanPosition+notification.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tv_warn.setText(spanStr)
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan.
        tv_warn.movementMethod = LinkMovementMethod.getInstance()

        var ll_phone = findViewById<LinearLayout>(R.id.ll_phone)
        ll_phone.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {

                // A checked box is always turned off and saved. An unchecked box is turned on only
                // if the permissions are already held. Otherwise the handler returns without
                // saving while the request is pending.
                if (cb_phone.isChecked)
                    cb_phone.isChecked = false
                else {
                    if (!havaPermissions(callPermsList, 201)) {
                        return
                    } else
                        cb_phone.isChecked = true
                }

                // The config is re-read just before writing, so only this flag changes and the
                // flags stored by the other rows are kept.
                val json = SpUtil.getInstance().getStringValue("push_config_${address}")
                val config: PushConfig
                if (TextUtils.isEmpty(json)) config = PushConfig() else
                    config = JSONObject.parseObject(json, PushConfig::class.java)

                config.phone = cb_phone.isChecked

                SpUtil.getInstance().setStringValue("push_config_${address}", JSONObject.toJSONString(config))
            }
        })

        var ll_message = findViewById<LinearLayout>(R.id.ll_message)
        ll_message.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {


                if (cb_message.isChecked)
                    cb_message.isChecked = false
                else {
                    // Request code 202 lets onPermissionsGranted tell this request apart from the
                    // call request (201).
                    if (!havaPermissions(messagePermsList, 202)) {
                        return
                    } else
                        cb_message.isChecked = true
                }

                val json = SpUtil.getInstance().getStringValue("push_config_${address}")
                val config: PushConfig
                if (TextUtils.isEmpty(json)) config = PushConfig() else
                    config = JSONObject.parseObject(json, PushConfig::class.java)

                config.sms = cb_message.isChecked

                SpUtil.getInstance().setStringValue("push_config_${address}", JSONObject.toJSONString(config))
            }

        })

        var ll_qq = findViewById<LinearLayout>(R.id.ll_qq)
        ll_qq.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {

                if (cb_qq.isChecked)
                    cb_qq.isChecked = false
                else {

                    // Listener access cannot be requested at runtime, so the user is sent towards
                    // settings and the box stays off.
                    if (!notificationListenerEnable()) {
                        showWarnDialog()
                        return
                    } else
                        cb_qq.isChecked = true

                }

                val json = SpUtil.getInstance().getStringValue("push_config_${address}")
                val config: PushConfig
                if (TextUtils.isEmpty(json)) config = PushConfig() else
                    config = JSONObject.parseObject(json, PushConfig::class.java)

                config.qq = cb_qq.isChecked

                SpUtil.getInstance().setStringValue("push_config_${address}", JSONObject.toJSONString(config))

            }

        })

        var ll_wechat = findViewById<LinearLayout>(R.id.ll_wechat)
        ll_wechat.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {

                if (cb_wechat.isChecked)
                    cb_wechat.isChecked = false
                else {

                    if (!notificationListenerEnable()) {
                        showWarnDialog()
                        return
                    } else
                        cb_wechat.isChecked = true

                }

                val json = SpUtil.getInstance().getStringValue("push_config_${address}")
                val config: PushConfig
                if (TextUtils.isEmpty(json)) config = PushConfig() else
                    config = JSONObject.parseObject(json, PushConfig::class.java)

                config.wechat = cb_wechat.isChecked

                SpUtil.getInstance().setStringValue("push_config_${address}", JSONObject.toJSONString(config))
            }

        })

        var ll_other = findViewById<LinearLayout>(R.id.ll_other)
        ll_other.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {

                if (cb_other.isChecked)
                    cb_other.isChecked = false
                else {

                    if (!notificationListenerEnable()) {
                        showWarnDialog()
                        return
                    } else
                        cb_other.isChecked = true

                }


                val json = SpUtil.getInstance().getStringValue("push_config_${address}")
                val config: PushConfig
                if (TextUtils.isEmpty(json)) config = PushConfig() else
                    config = JSONObject.parseObject(json, PushConfig::class.java)

                config.other = cb_other.isChecked

                SpUtil.getInstance().setStringValue("push_config_${address}", JSONObject.toJSONString(config))
            }

        })

    }

    /**
     * First tries the standard notification-listener settings action. If no activity handles it,
     * it falls back to the settings app's notification-access component by explicit name. Returns
     * false only when both attempts throw.
     */
    private fun gotoNotificationAccessSetting(context: Context): Boolean {
        try {
            val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            // NEW_TASK lets startActivity work even if the given context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        } catch (e: ActivityNotFoundException) {

            // Fall back to opening the settings screen component directly
            try {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val cn = ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings\$NotificationAccessSettingsActivity"
                )
                intent.component = cn
                // This extra asks the settings app to open straight at its notification-access
                // fragment.
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings")
                context.startActivity(intent)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

    }

    /**
     * The secure setting lists enabled listener components. A plain substring match against this
     * package name counts any entry containing it as enabled. A null setting means no listener is
     * enabled.
     */
    private fun notificationListenerEnable(): Boolean {
        var enable = false
        val flat = Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
        if (flat != null) {
            enable = flat.contains(packageName)
        }
        return enable
    }

    /**
     * The positive button shows a toast with the app name formatted into the open_service text,
     * then opens notification access settings. Cancel only dismisses the dialog.
     */
    private fun showWarnDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.tips)
        builder.setMessage(getString(R.string.need_open_notification))
        builder.setPositiveButton(
            getString(R.string.on),
            object : DialogInterface.OnClickListener {
                override fun onClick(
                    dialog: DialogInterface,
                    which: Int
                ) {
                    val openService = getString(R.string.open_service)
                    ToastUtil.show(
                        String.format(
                            openService,
                            getString(R.string.app_name)
                        )
                    )
                    gotoNotificationAccessSetting(this@PushActivity)

                }
            })
        builder.setNegativeButton(R.string.cancel, null)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Nothing to do on denial, since the row's click already returned with the box unchecked.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    /**
     * perms holds the permissions granted in this request, and each list has three entries, so a
     * size of at least 3 means all were granted. Otherwise the user is pointed to the app's
     * settings page.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

        if (requestCode == 201) {
            // With the permissions granted, the row's tap turns the box on and keeps it.
            if (perms.size >= 3)
                // with the permissions granted, the row's tap turns the box on and keeps it
                findViewById<View>(R.id.ll_phone).performClick()
            else
                showPermissionDialog("Please Open Read Contacts And Read Phone State Permission")
        } else if (requestCode == 202) {
            if (perms.size >= 3)
                // with the permissions granted, the row's tap turns the box on and keeps it
                findViewById<View>(R.id.ll_message).performClick()
            else
                showPermissionDialog("Please Open Receive Sms And Read Sms Permission")
        }

    }

    /**
     * "Set" opens this package's application details screen, where the remaining permissions can
     * be switched on by hand.
     */
    private fun showPermissionDialog(content: String?) {
        val builder = android.app.AlertDialog.Builder(this).apply {
            setTitle("Permissions Tip")
            setMessage(content)
            setPositiveButton("Set", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
            })
            setNegativeButton("Cancel", null)
        }
        builder.create().show()
    }



    /**
     * EasyPermissions turns the raw result into onPermissionsGranted and onPermissionsDenied calls
     * on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this)
    }

    override fun getContentViewLayoutID() = R.layout.watch_activity_push

    /**
     * fastjson serializes these mutable properties to form the stored JSON and reads them back the
     * same way. Every flag starts false, which is also the state when nothing has been stored yet.
     */
    class PushConfig {

        var phone = false
        var sms = false
        var qq = false
        var wechat = false
        var other = false


    }

}
