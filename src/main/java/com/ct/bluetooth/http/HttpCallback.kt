/*
 * Base OkGo callback that parses each response body into a JsonBean with fastjson and routes it by
 * its code field. The result goes to the abstract onSuccess(code, msg, data), to a token reset and
 * the login screen, or to a toast. An optional spinner dialog is created lazily in onStart and
 * dismissed in onSuccess, onError and onFinish, but only when a context is set and the dialog flag
 * is on. Transport failures are logged, toasted when they are network exceptions, and then passed
 * to onRequestFailed.
 */
package com.ct.bluetooth.http

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils
import android.view.Window
import android.view.inputmethod.InputMethodManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ct.blue.utils.L
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.login.LoginActivity
import com.ct.bluetooth.bean.JsonBean
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.request.base.Request

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException

import okhttp3.Response

/**
 * 网络请求回调
 */
abstract class HttpCallback : AbsCallback<JsonBean> {

    private var mContext: Context? = null
    private var mIsShowDialog: Boolean = false//是否显示加载框
    private var mLoadingDialog: Dialog? = null//加载框


    /**
     * 构造器
     *
     * @param context      上下文
     * @param isShowDialog 是否显示加载框
     */
    constructor(context: Context, isShowDialog: Boolean) : super() {
        mContext = context
        // Only this constructor can turn the dialog on, and it does not hide the keyboard.
        mIsShowDialog = isShowDialog
    }

    /**
     * 构造器
     *
     * @param context 上下文
     */
    constructor(context: Context) : super() {
        mContext = context
        // This constructor leaves mIsShowDialog false, so no dialog is ever shown. Instead, when
        // the context is an Activity, it hides the soft keyboard using the decor view's window
        // token, which is null if the decor view has not been created yet.
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager//输入法管理类
        if (context is Activity) {
            inputMethodManager.hideSoftInputFromWindow(context.window.peekDecorView()?.windowToken, 0)
        }

    }

    @Throws(Throwable::class)
    override fun convertResponse(response: Response): JsonBean {
        // Reads the whole body into one string, so malformed JSON throws from here.
        return JSON.parseObject(response.body()!!.string(), JsonBean::class.java)
    }

    /**
     * 请求成功的回调
     */
    override fun onSuccess(response: com.lzy.okgo.model.Response<JsonBean>) {
        if (showLoadingDialog() && mLoadingDialog != null) {
            mLoadingDialog!!.dismiss()
        }
        val bean = response.body()
        if (bean != null) {
            // Code 0 hands the whole bean, re-serialized as JSON, to the subclass rather than just
            // its data field.
            if (bean.code == 0) {//请求成功
                onSuccess(bean.code, bean.msg, JSONObject.toJSONString(bean))                //判断返回的结果集是否为空
            } else if (1 == bean.code) {
                // For code 1, a null, empty or "[]" data string is passed on as "", so subclasses
                // only need to test for empty; data such as "[{...}]" goes through unchanged.
                if (!TextUtils.isEmpty(bean.data) && "[]" != bean.data) {
                    onSuccess(bean.code, bean.msg, bean.data!!)
                } else {
                    onSuccess(bean.code, bean.msg, "")
                }
            } else if (2 == bean.code) {//token过期
                // Code 2 clears the stored token and opens the login screen, and the subclass's
                // onSuccess is not called.
                SpUtil.getInstance().removeValue(SpUtil.TOKEN)
                LoginActivity.forward(mContext)
            } else {
                // Any other code toasts msg and calls onError(), which has an empty body and is
                // not open, so subclasses cannot override it.
                ToastUtil.show(bean.msg)
                onError()
            }
        } else {
            L.e("服务器返回值异常--->bean = null")
        }

    }

    /**
     * 请求失败
     */
    override fun onError(response: com.lzy.okgo.model.Response<JsonBean>) {
        val throwable = response.exception
        L.e("网络请求错误---->" + throwable.javaClass + " : " + throwable.message)
        // Only these socket and host failures show the generic network message; other exceptions
        // are just logged and passed on.
        if (throwable is SocketTimeoutException ||
            throwable is ConnectException ||
            throwable is UnknownHostException ||
            throwable is UnknownServiceException ||
            throwable is SocketException
        ) {
            ToastUtil.show(mContext!!.getString(R.string.network_request_failed))
        }
        if (showLoadingDialog() && mLoadingDialog != null) {
            mLoadingDialog!!.dismiss()
        }

        onRequestFailed(throwable)
    }

    /**
     * 准备请求之前
     */
    override fun onStart(request: Request<JsonBean, out Request<*, *>>?) {
        onStart()
    }

    fun onStart() {
        if (showLoadingDialog()) {
            // The dialog is built once per callback instance and reused on later starts. Because
            // showLoadingDialog() is true here, createLoadingDialog returns a non-null dialog.
            if (mLoadingDialog == null) {
                mLoadingDialog = createLoadingDialog()
            }
            mLoadingDialog!!.show()
        }
    }

    /**
     * 请求结束之后
     */
    override fun onFinish() {
        // Dismiss can run twice, once after onSuccess or onError and again here. The field is
        // kept, so the next onStart reuses the same dialog.
        if (showLoadingDialog() && mLoadingDialog != null) {
            mLoadingDialog!!.dismiss()
        }
    }

    /**
     * 请求成功的回调
     *
     * @param code 处理好的数据1
     * @param msg  服务器返回信息
     * @param data 处理好的数据2
     */
    abstract fun onSuccess(code: Int, msg: String, data: String)

    /**
     * 请求失败
     *
     * @param throwable 异常结果
     */
    open fun onRequestFailed(throwable: Throwable) {}

    /**
     * 请求错误情况
     */
    fun onError() {}

    /**
     * 创建加载框
     *
     * @return
     */
    fun createLoadingDialog(): Dialog? {
        // Stays null when there is no context or the dialog flag is off.
        var loadingDialog: ProgressDialog? = null
        mContext?.let {
            if (mIsShowDialog) {
                loadingDialog = ProgressDialog(it)
                loadingDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                loadingDialog!!.setCanceledOnTouchOutside(false)
                loadingDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                loadingDialog!!.setMessage(it.getString(R.string.loading))
            }
        }
        return loadingDialog
    }

    /**
     * 是否显示加载框
     */
    fun showLoadingDialog(): Boolean {
        return mContext != null && mIsShowDialog
    }
}
