/*
 * Loads a server-hosted HTML document (terms of use, privacy, contact or about) and shows it in a
 * WebView. Callers pass a title through forward, and initViewsAndEvents puts that title into the
 * title view. privacy then reads the title back to choose the endpoint and document name, so the
 * title must be set before privacy runs. The callback's data string is rendered directly as HTML.
 */
package com.ct.bluetooth.activitys.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil

class AgreementActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int = R.layout.activity_me_agreement

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = intent.getStringExtra("name")

        privacy()
    }

    /**
     * The defaults are HttpUrl.use and "use_en", and any title matching none of the three strings
     * keeps them. For example, a title equal to privacy_agreement gives HttpUrl.privacy with name
     * "privacy_en".
     */
    fun privacy() {
        val par = hashMapOf<String,String>()
        var url = HttpUrl.use
        par["name"]="use_en"
        // The document to load is chosen by the page title
        if (findViewById<TextView>(R.id.titleView).text.toString() == getString(R.string.privacy_agreement)){
            url = HttpUrl.privacy
            par["name"]="privacy_en"
        }else if (findViewById<TextView>(R.id.titleView).text.toString() == getString(R.string.contact_us)){
            url = HttpUrl.contactus
            par["name"]="contactus_en"
        }else if (findViewById<TextView>(R.id.titleView).text.toString() == getString(R.string.about_us)){
            url = HttpUrl.aboutus
            par["name"]="aboutus_en"
        }
        // When the lang resource is "en", every title is sent to HttpUrl.getdoc, and only the name
        // parameter set above distinguishes the documents.
        if ("en" == getString(R.string.lang)){
            url=HttpUrl.getdoc
        }
        HttpClient.getInstance()
                .postUpJson(url, par, "privacy")
                .execute(object :
                        HttpCallback(this, true) {
                    override fun onSuccess(code: Int, msg: String, data: String) {
                        // A null base URL is passed, and data is treated as a UTF-8 HTML page.
                        findViewById<WebView>(R.id.webview).loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
                    }
                    override fun onRequestFailed(exception: Throwable) {
                        ToastUtil.show(exception.message)
                    }
                })
    }

    companion object {
        fun forward(context: Context?, name: String?) {
            val intent = Intent(context, AgreementActivity::class.java)
            intent.putExtra("name", name)
            context?.startActivity(intent)
        }
    }
}
