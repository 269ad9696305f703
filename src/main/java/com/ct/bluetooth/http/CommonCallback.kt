/*
 * Shows a spinner ProgressDialog for the life of one OkGo request and reports a result code other
 * than 200. The dialog is built in the constructor and shown in onStart. Whichever of onSuccess,
 * onError or onFinish first finds it showing dismisses it and clears the field, so the same
 * instance shows no dialog on a later request.
 */
package com.ct.bluetooth.http

import android.app.ProgressDialog
import android.content.Context
import android.view.Window

import com.ct.bluetooth.R
import com.ct.bluetooth.bean.JsonBean
import com.ct.bluetooth.utils.ToastUtil
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

abstract class CommonCallback<T> : AbsCallback<T> {
    private var dialog: ProgressDialog? = null

    constructor(activity: Context) {
        initDialog(activity)
    }

    private fun initDialog(activity: Context) {
        if (dialog == null) {
            dialog = ProgressDialog(activity)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            dialog!!.setMessage(activity.getString(R.string.loading))
        }
    }

    override fun onStart(request: Request<T, out Request<*, *>>?) {
        super.onStart(request)
        dialog?.let {
            if(!it.isShowing){
                it.show()
            }
        }
    }

    override fun onFinish() {
        super.onFinish()
        dialog?.let {
            if(it.isShowing){
                it.dismiss()
                dialog = null
            }
        }
    }

    override fun onSuccess(response: Response<T>) {
        dialog?.let {
            if(it.isShowing){
                it.dismiss()
                dialog = null
            }
        }
        // The body is cast to JsonBean whatever T is, so a body of another type throws
        // ClassCastException here. Only a code other than 200 shows the server's msg as a toast.
        val bean = response.body() as JsonBean
        if(200 != bean.code){
            ToastUtil.show(bean.msg)
        }
    }

    override fun onError(response: Response<T>) {
        super.onError(response)
        if (dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
        ToastUtil.show(response.message())
    }
}
